package com.selsavex.duress.v3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Choosing the messengers a signal wipes, and running that reset now through the helper. */
@RunWith(RobolectricTestRunner.class)
public class PhoneResetActivityTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ((DuressApplication) app).uiAuth.entry = LockMode.FULL;
    }

    @Test
    public void noneIsStoredAtOnceOthersOnlyAfterConfirm() {
        PhoneReset.select(app, 2);
        PhoneResetActivity a = Robolectric.buildActivity(PhoneResetActivity.class).setup().get();
        assertTrue(ScreenViews.find(a, CheckBox.class, "WhatsApp").isChecked());
        ScreenViews.find(a, CheckBox.class, "WhatsApp").setChecked(false);
        ScreenViews.find(a, Button.class, "Применить").performClick();
        assertEquals(0, PhoneReset.snapshot(app));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(ScreenViews.find(a, Button.class, "Очистить сейчас").isEnabled());

        ScreenViews.find(a, CheckBox.class, "Telegram").setChecked(true);
        ScreenViews.find(a, CheckBox.class, "WhatsApp").setChecked(true);
        ScreenViews.find(a, Button.class, "Применить").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Будут очищены: Telegram, WhatsApp."));
        assertEquals(0, PhoneReset.snapshot(app));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, PhoneReset.snapshot(app));
        assertTrue(ScreenViews.find(a, CheckBox.class, "Telegram").isChecked());
        assertTrue(ScreenViews.find(a, Button.class, "Очистить сейчас").isEnabled());
    }
}
