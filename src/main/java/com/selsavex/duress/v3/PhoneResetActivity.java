package com.selsavex.duress.v3;

import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import android.view.WindowManager;


/**
 * Which messenger data a signal wipes ({@link PhoneReset}), a run of the reset now through the
 * helper, the helper's state, and the way to its recovery.
 */
public final class PhoneResetActivity extends AuthGatedActivity {
    public final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        buildContent();
    }

    @Override
    public final void onDestroy() {
        worker.shutdownNow();
        super.onDestroy();
    }

    /** Builds the whole screen from the stored mask and starts the helper check. */
    public final void buildContent() {
        int mask = PhoneReset.snapshot(this);
        ViewFactory ui = new ViewFactory(this);
        LinearLayout root = ui.column();
        root.setBackgroundColor(0xFF24272A);
        root.setPadding(ui.dp(16), ui.dp(12), ui.dp(16), ui.dp(16));
        TextView title = ui.text("\u0421\u0431\u0440\u043e\u0441 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439", 22f, 0xFFF2F3F1, ui.mediumTypeface);
        title.setPadding(0, ui.dp(12), 0, ui.dp(12));
        root.addView(title);
        CornerFrameLayout card = new CornerFrameLayout(this);
        card.setPadding(ui.dp(12), ui.dp(12), ui.dp(12), ui.dp(12));
        card.addView(ui.label(0xFFFF7878, "\u0427\u0422\u041e \u041e\u0427\u0418\u0421\u0422\u0418\u0422\u042c \u041f\u0420\u0418 \u0421\u0418\u0413\u041d\u0410\u041b\u0415"));
        CheckBox telegram = new CheckBox(this);
        telegram.setText("Telegram");
        telegram.setTextColor(0xFFF2F3F1);
        telegram.setChecked((mask & 1) != 0);
        card.addView(telegram);
        CheckBox whatsapp = new CheckBox(this);
        whatsapp.setText("WhatsApp");
        whatsapp.setTextColor(0xFFF2F3F1);
        whatsapp.setChecked((mask & 2) != 0);
        card.addView(whatsapp);
        card.addView(ViewFactory.textWithDefaults(ui, mask == 0 ? "\u0421\u0431\u0440\u043e\u0441 \u0432\u044b\u043a\u043b\u044e\u0447\u0435\u043d" : "\u0421\u0431\u0440\u043e\u0441 \u0432\u043a\u043b\u044e\u0447\u0451\u043d", 14f, 0xFFF2F3F1, 8));
        Button apply = ui.button("\u041f\u0440\u0438\u043c\u0435\u043d\u0438\u0442\u044c", false);
        apply.setOnClickListener(new ActionClickListener(telegram, whatsapp, this, 4));
        card.addView(apply);
        TextView helperLine = ViewFactory.textWithDefaults(ui, "\u041f\u0440\u043e\u0432\u0435\u0440\u043a\u0430 \u043f\u043e\u043c\u043e\u0449\u043d\u0438\u043a\u0430\u2026", 14f, 0xFFF2F3F1, 8);
        helperLine.setPadding(0, ui.dp(12), 0, 0);
        card.addView(helperLine);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(-1, -2);
        cardParams.bottomMargin = ui.dp(12);
        root.addView(card, cardParams);
        Button run = ui.button("\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c \u0441\u0435\u0439\u0447\u0430\u0441", true);
        run.setEnabled(mask != 0);
        run.setOnClickListener(view -> {
            dialog.AlertDialogBuilder alertBuilder = new dialog.AlertDialogBuilder(this);
            dialog.AlertDialogParams alertParams = (dialog.AlertDialogParams) alertBuilder.P;
            alertParams.mTitle = "\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0435 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f \u0441\u0435\u0439\u0447\u0430\u0441?";
            alertParams.mMessage = "\u0414\u0430\u043d\u043d\u044b\u0435 \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0445 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439 \u0431\u0443\u0434\u0443\u0442 \u0443\u0434\u0430\u043b\u0435\u043d\u044b.";
            alertBuilder.setNegativeButton("\u041e\u0442\u043c\u0435\u043d\u0430", null);
            alertBuilder.setPositiveButton("\u041e\u0447\u0438\u0441\u0442\u0438\u0442\u044c", new PhoneResetConfirmListener(run, this));
            alertBuilder.show();
        });
        root.addView(run, spaced(ui));
        Button recovery = ui.button("\u0412\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c \u043f\u043e\u043c\u043e\u0449\u043d\u0438\u043a\u0430", false);
        recovery.setOnClickListener(new PhoneResetClickListener(this, 0));
        root.addView(recovery, spaced(ui));
        Button back = ui.button("\u041d\u0430\u0437\u0430\u0434", false);
        back.setOnClickListener(new PhoneResetClickListener(this, 1));
        root.addView(back, spaced(ui));
        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(0xFF24272A);
        scrollView.addView(root);
        setContentView(ui.createScreen(scrollView));
        worker.execute(() -> runOnUiThread(new PendingActionTask(this, helperLine, LocalAdbRecovery.ping(this), 2)));
    }

    private static LinearLayout.LayoutParams spaced(ViewFactory ui) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = ui.dp(8);
        return params;
    }
}
