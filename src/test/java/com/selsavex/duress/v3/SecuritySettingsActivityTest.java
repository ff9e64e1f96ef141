/*
 * Drives SecuritySettingsActivity through the lock-after-signal switch and the confirmed "lock
 * now" action. The test reads what the screen shows and what is stored in the
 * duress_phone_security preferences. Setup makes device admin available and the device secure, so
 * the lock state depends only on the switch and on whether the app's admin receiver is active.
 */
package com.selsavex.duress.v3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.widget.Button;
import android.widget.Switch;

import com.selsavex.duress.DuressDeviceAdminReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Lock after a signal: the switch, and "lock now" with and without device admin. */
@RunWith(RobolectricTestRunner.class)
public class SecuritySettingsActivityTest {
    private Context app;

    /**
     * The UI is unlocked first so the settings screen opens.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ((DuressApplication) app).uiAuth.entry = LockMode.FULL;
        // With the device-admin feature and a secure screen lock in place, the only missing piece
        // the screen can report is the active admin.
        shadowOf(app.getPackageManager()).setSystemFeature("android.software.device_admin", true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
    }

    @Test
    public void lockAfterSignalSwitchTurnsTheLockOffAndOn() {
        SecuritySettingsActivity a = Robolectric.buildActivity(SecuritySettingsActivity.class).setup().get();
        Switch lock = ScreenViews.find(a, Switch.class, "Блокировать телефон после сигнала");
        // The switch starts on when nothing is stored yet.
        assertTrue(lock.isChecked());
        lock.performClick();
        assertFalse(app.getSharedPreferences("duress_phone_security", 0).getBoolean("lock_after_intent", true));
        // Turning the switch off writes false and shows the disabled state before anything else in
        // the status text.
        assertTrue(a.status.getText().toString().startsWith(LockState.DISABLED.label));
        lock.performClick();
        assertTrue(app.getSharedPreferences("duress_phone_security", 0).getBoolean("lock_after_intent", false));
        // Turning it back on without an active admin reports that admin is still needed, not that
        // lock is on.
        assertTrue(a.status.getText().toString().startsWith(LockState.NEED_ADMIN.label));
    }

    @Test
    public void lockNowNeedsDeviceAdminAndSaysSo() {
        SecuritySettingsActivity a = Robolectric.buildActivity(SecuritySettingsActivity.class).setup().get();
        lockNow(a);
        // The outcome of the lock attempt is stored as the state's label under last_lock_result.
        assertEquals(LockState.NEED_ADMIN.label, app.getSharedPreferences("duress_phone_security", 0).getString("last_lock_result", null));
        assertTrue(a.status.getText().toString().endsWith("\nПоследняя блокировка: " + LockState.NEED_ADMIN.label));

        // Makes DuressDeviceAdminReceiver an active admin, so the second attempt can reach the
        // lock call.
        shadowOf(a.getSystemService(DevicePolicyManager.class))
                .setActiveAdmin(new ComponentName(app, DuressDeviceAdminReceiver.class));
        lockNow(a);
        assertTrue(a.status.getText().toString().endsWith("Android принял блокировку; следующий вход требует кода или пароля экрана"));
    }

    /**
     * Taps the button, confirms the dialog, then idles the main looper so the result posted after
     * the lock shows up in the status.
     */
    private static void lockNow(SecuritySettingsActivity a) {
        ScreenViews.find(a, Button.class, "Заблокировать сейчас").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
