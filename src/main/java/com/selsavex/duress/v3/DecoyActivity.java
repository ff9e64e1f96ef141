package com.selsavex.duress.v3;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The ordinary-looking screen behind the second password: a phone check whose button
 * (ActionClickListener mode 0) shows a harmless result after a short wait.
 */
public final class DecoyActivity extends AuthGatedActivity {

    @Override
    protected LockMode requiredMode() {
        return LockMode.DECOY;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewFactory ui = new ViewFactory(this);
        LinearLayout root = ui.column();
        root.setPadding(ui.dp(20), ui.dp(12), ui.dp(20), ui.dp(20));
        root.addView(ui.header());
        root.addView(ui.text("Проверка телефона", 22f, -855055, ui.mediumTypeface));
        TextView result = ui.text("Нажмите «Проверить».", 14f, -5131342, ui.regularTypeface);
        Button check = ui.button("Проверить", true);
        check.setOnClickListener(new ActionClickListener(check, result, this, 0));
        root.addView(check, ui.cardLayoutParams());
        root.addView(result, ui.cardLayoutParams());
        setContentView(ui.createScreen(root));
    }
}
