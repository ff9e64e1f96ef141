/*
 * Drives the recovery screen under Robolectric with the app's entry mode set to FULL. The test
 * opens the setup section and reaches the pairing panel through the pair button's parent. It then
 * checks that an out-of-range port and a five-digit code each put their own message in the status
 * view.
 */
package com.selsavex.duress.v3;

import static org.junit.Assert.*;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pairing with Wireless debugging: a bad port or code is refused with its message. */
@RunWith(RobolectricTestRunner.class)
public class HelperRecoveryActivityTest {
    @Test
    public void pairingRefusesABadPortOrCode() {
        ((DuressApplication) RuntimeEnvironment.getApplication()).uiAuth.entry = LockMode.FULL;
        HelperRecoveryActivity a = Robolectric.buildActivity(HelperRecoveryActivity.class).setup().get();
        Button toggle = ScreenViews.find(a, Button.class, "Первоначальная настройка");
        toggle.performClick();
        Button pair = ScreenViews.find(a, Button.class, "Выполнить сопряжение");
        LinearLayout panel = (LinearLayout) pair.getParent();
        // Zero is View.VISIBLE, so clicking the toggle must have shown the panel holding the pair
        // button.
        assertEquals(0, panel.getVisibility());
        // The port field must be the panel's first child and the code field its second; reordering
        // the panel's layout breaks these casts.
        EditText port = (EditText) panel.getChildAt(0);
        EditText code = (EditText) panel.getChildAt(1);

        port.setText("70000");
        code.setText("123456");
        // 70000 is above 65535, so the port check fails even though the six-digit code is valid.
        pair.performClick();
        assertEquals("Порт должен быть от 1 до 65535", a.statusView.getText().toString());

        port.setText("37001");
        code.setText("12345");
        pair.performClick();
        assertEquals("Нужен шестизначный код из окна сопряжения Android", a.statusView.getText().toString());
        // The rejected code stays in its field instead of being cleared.
        assertEquals("12345", code.getText().toString());
    }
}
