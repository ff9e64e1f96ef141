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
        root.addView(ui.text("\u041f\u0440\u043e\u0432\u0435\u0440\u043a\u0430 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430", 22f, -855055, ui.mediumTypeface));
        TextView result = ui.text("\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \u00ab\u041f\u0440\u043e\u0432\u0435\u0440\u0438\u0442\u044c\u00bb.", 14f, -5131342, ui.regularTypeface);
        Button check = ui.button("\u041f\u0440\u043e\u0432\u0435\u0440\u0438\u0442\u044c", true);
        check.setOnClickListener(new ActionClickListener(check, result, this, 0));
        root.addView(check, ui.cardLayoutParams());
        root.addView(result, ui.cardLayoutParams());
        setContentView(ui.createScreen(root));
    }
}
