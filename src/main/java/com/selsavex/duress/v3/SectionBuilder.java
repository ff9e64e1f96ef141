/*
 * Acts as one callback type whose mode, fixed at construction, picks what invoke does with its
 * argument. Some modes start screens for a Device. Mode 3 reloads the config and redraws. The
 * remaining modes add widgets to a card or details column passed in and store several of them on
 * the activity's fields. Button handlers either start activities or hand work to the activity's
 * executor, so the builder keeps no state of its own apart from the activity and the mode.
 */
package com.selsavex.duress.v3;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import core.NoneValue;
import functions.ResultCallback;
import widgets.ToggleSwitch;

/**
 * Builds and fills the main screen's sections. 1 and 2 open a PC's readiness or detail screen
 * (argument: the Device); 3 redraws the devices and status after a targets sync; 6, 7, 8, 9 and 0
 * fill the settings cards (argument: the card or its details column).
 */
public final class SectionBuilder implements ResultCallback {
    public final DuressV3Activity activity;
    /**
     * Values 4 and 5, and any other value not listed, fall through to the default case and do
     * nothing.
     */
    public final int mode;

    public SectionBuilder(DuressV3Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public Object invoke(Object arg) {
        DuressV3Activity a = activity;
        ViewFactory ui = a.ui;
        switch (mode) {
            case 1:
                // The cast assumes the argument is a Device, so any other argument throws
                // ClassCastException. Only the id is passed on to the screen.
                a.startActivity(new Intent(a, ReadinessActivity.class).putExtra("device_id", ((Device) arg).id));
                break;
            case 2:
                a.startActivity(new Intent(a, DeviceDetailActivity.class).putExtra("device_id", ((Device) arg).id));
                break;
            case 3:
                // If the activity is already destroyed, the redraw is skipped so that no views of
                // a finished screen are touched.
                if (a.isDestroyed()) {
                    break;
                }
                // The config is reloaded from the store before rendering, so the devices list
                // reflects what was just saved rather than the activity's older copy.
                a.config = NetwatchArmStore.INSTANCE.currentConfig(a);
                a.renderDevices(false);
                // The status section is redrawn only when page 0 is the current page.
                if (a.page == 0) {
                    a.renderStatus();
                }
                break;
            case 6: {
                LinearLayout card = (LinearLayout) arg;
                // The toggle and the spinners are kept in activity fields so that code outside
                // this builder can reach them after the card has been built.
                a.enabledSwitch = toggle("\u0417\u0430\u0449\u0438\u0442\u0430 \u0432\u043a\u043b\u044e\u0447\u0435\u043d\u0430");
                card.addView(a.enabledSwitch);
                a.triggerSpinner = a.createSpinner(Arrays.asList("\u041a\u043d\u043e\u043f\u043a\u0438 \u043d\u0435 \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u044e\u0442\u0441\u044f", "\u0413\u0440\u043e\u043c\u043a\u043e\u0441\u0442\u044c +", "\u0413\u0440\u043e\u043c\u043a\u043e\u0441\u0442\u044c \u2212", "\u041b\u044e\u0431\u0430\u044f \u043a\u043d\u043e\u043f\u043a\u0430 \u0433\u0440\u043e\u043c\u043a\u043e\u0441\u0442\u0438"));
                card.addView(a.spinnerRow("\u041a\u043d\u043e\u043f\u043a\u0430 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430", a.triggerSpinner));
                a.durationSpinner = a.createSpinner(Arrays.asList("1 \u0441\u0435\u043a.", "2 \u0441\u0435\u043a.", "3 \u0441\u0435\u043a.", "4 \u0441\u0435\u043a.", "5 \u0441\u0435\u043a."));
                card.addView(a.spinnerRow("\u0412\u0440\u0435\u043c\u044f \u0443\u0434\u0435\u0440\u0436\u0430\u043d\u0438\u044f", a.durationSpinner));
                a.watchSwitch = toggle("\u0421\u0438\u0433\u043d\u0430\u043b \u0441 \u0447\u0430\u0441\u043e\u0432");
                card.addView(a.watchSwitch);
                Button save = ui.button("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c", true);
                // Saving runs on the activity, which reads the widgets stored above.
                save.setOnClickListener(v -> a.saveSettings());
                card.addView(save, spaced());
                LinearLayout panel = ui.column();
                // The panel starts out GONE. The reveal button below is given both the panel and
                // itself through ToggleClickListener.
                panel.setVisibility(View.GONE);
                panel.addView(ViewFactory.textWithDefaults(ui, "\u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435, \u0447\u0442\u043e \u043d\u0430\u0436\u0430\u0442\u0438\u044f \u043a\u043d\u043e\u043f\u043e\u043a \u0434\u043e\u0445\u043e\u0434\u044f\u0442 \u0434\u043e \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f.", 12f, 0, 12));
                Button check = ui.button("\u041f\u0440\u043e\u0432\u0435\u0440\u043a\u0430 \u043a\u043d\u043e\u043f\u043a\u0438", false);
                check.setOnClickListener(v -> a.startActivity(new Intent(a, VolumeDiagnosticActivity.class)));
                panel.addView(check, spaced());
                Button reveal = ui.button("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430 \u0438 \u043f\u0440\u043e\u0432\u0435\u0440\u043a\u0430 \u043a\u043d\u043e\u043f\u043e\u043a \u25be", false);
                reveal.setOnClickListener(new ToggleClickListener(panel, reveal, 0));
                card.addView(reveal, spaced());
                // The panel is added after the reveal button, so it sits beneath it in the card.
                card.addView(panel);
                break;
            }
            case 7: {
                LinearLayout card = (LinearLayout) arg;
                // The status line starts out empty and is stored on the activity so it can be
                // filled in later.
                TextView status = ViewFactory.textWithDefaults(ui, "", 12f, 0, 12);
                status.setPadding(0, ui.dp(8), 0, 0);
                a.settingsPhoneStatus = status;
                card.addView(status);
                Button lock = ui.button("\u0411\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u043a\u0430", false);
                lock.setOnClickListener(v -> a.startActivity(new Intent(a, SecuritySettingsActivity.class)));
                Button reset = ui.button("\u0421\u0431\u0440\u043e\u0441 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0439", false);
                reset.setOnClickListener(v -> a.startActivity(new Intent(a, PhoneResetActivity.class)));
                card.addView(ui.createRow(lock, reset), spaced());
                break;
            }
            case 8: {
                LinearLayout card = (LinearLayout) arg;
                Button passwords = ui.button("\u0418\u0437\u043c\u0435\u043d\u0438\u0442\u044c \u043f\u0430\u0440\u043e\u043b\u0438", false);
                // The work runs on the activity's executor, not on the UI thread.
                // ActivityCheckTask mode 0 is used here and mode 1 for the other details button.
                passwords.setOnClickListener(v -> a.executor.execute(new ActivityCheckTask(a, 0)));
                Button updates = ui.button("\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u044f", false);
                updates.setOnClickListener(v -> a.startActivity(new Intent(a, UpdateSettingsActivity.class)));
                card.addView(ui.createRow(passwords, updates), spaced());
                break;
            }
            case 9: {
                LinearLayout details = (LinearLayout) arg;
                EditText server = new EditText(a);
                server.setHint("https://\u2026");
                server.setSingleLine(true);
                // The class and variation flags combine into a single-line URI field.
                server.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                server.setTextColor(-855055);
                server.setHintTextColor(-5131342);
                a.serverField = server;
                details.addView(server);
                TextView account = ViewFactory.textWithDefaults(ui, "", 12f, 0, 12);
                account.setPadding(0, ui.dp(6), 0, 0);
                a.accountStatus = account;
                details.addView(account);
                Button connect = ui.button("\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0438\u0442\u044c", true);
                // Connecting goes through ensureConnected with StartupStepTask step 4 as the
                // follow-up.
                connect.setOnClickListener(v -> DuressV3Activity.ensureConnected(a, new StartupStepTask(a, 4), 0));
                Button save = ui.button("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c", false);
                save.setOnClickListener(v -> a.saveSettings());
                details.addView(ui.createRow(connect, save), spaced());
                break;
            }
            case 0: {
                LinearLayout details = (LinearLayout) arg;
                Button fresh = ui.button("\u041d\u043e\u0432\u044b\u0439 \u0432\u0445\u043e\u0434 \u2014 \u0441\u0431\u0440\u043e\u0441 \u0432\u0441\u0435\u0433\u043e", false);
                fresh.setOnClickListener(v -> a.executor.execute(new ActivityCheckTask(a, 1)));
                details.addView(fresh, spaced());
                Button remove = ui.button("\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c \u043e\u0431 \u0443\u043d\u0438\u0447\u0442\u043e\u0436\u0435\u043d\u043d\u043e\u043c \u041f\u041a", false);
                remove.setOnClickListener(v -> chooseDestroyed());
                details.addView(remove, spaced());
                break;
            }
            default:
                break;
        }
        // Every mode returns the same NoneValue, so callers get no result from this callback.
        return NoneValue.INSTANCE;
    }

    /** Lists the bound PCs; the one picked goes on to the delete confirmation. */
    private void chooseDestroyed() {
        // Fills ids and names at matching indexes, so the picked dialog item's index selects the
        // same PC's id. If there are no devices, the dialog shows an empty list.
        DuressV3Activity a = activity;
        List devices = (List) a.devices;
        ArrayList<String> ids = new ArrayList<>();
        CharSequence[] names = new CharSequence[devices.size()];
        for (int i = 0; i < names.length; i++) {
            Device device = (Device) devices.get(i);
            ids.add(device.id);
            names[i] = device.name;
        }
        dialog.AlertDialogBuilder builder = new dialog.AlertDialogBuilder(a);
        dialog.AlertDialogParams params = (dialog.AlertDialogParams) builder.P;
        params.mTitle = "\u041a\u0430\u043a\u043e\u0439 \u041f\u041a \u0443\u043d\u0438\u0447\u0442\u043e\u0436\u0435\u043d?";
        params.mItems = names;
        // The listener receives the activity's config as it is when the dialog opens, along with
        // the parallel id list.
        params.mOnClickListener = new DialogClickListener2(a, a.config, ids);
        builder.setNegativeButton("\u041e\u0442\u043c\u0435\u043d\u0430", null);
        builder.show();
    }

    /**
     * Every settings toggle is built with the same color, text size and a minimum height of 48dp.
     */
    private ToggleSwitch toggle(String text) {
        ToggleSwitch view = new ToggleSwitch(activity);
        view.setText(text);
        view.setTextColor(-855055);
        view.setTextSize(14f);
        view.setMinHeight(activity.ui.dp(48));
        return view;
    }

    /**
     * Each call builds a fresh params object: full width, wrapped height and an 8dp top margin.
     * Because of this, no two views share one instance.
     */
    private LinearLayout.LayoutParams spaced() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = activity.ui.dp(8);
        return params;
    }
}
