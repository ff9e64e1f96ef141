/*
 * Tests the messenger-reset screen. A choice is stored at once only when it is empty; otherwise it
 * is stored after a confirm dialog. Run-now sends the reset through LocalAdbRecovery to an
 * AdbdStandIn whose app data lives in a temporary folder, and a dialog shows the result for each
 * messenger. Finally a dispatched signal clears the chosen messengers as well.
 */
package com.selsavex.duress.v3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;

import com.selsavex.duress.standin.AdbdStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Choosing the messengers a signal wipes, and running that reset now through the helper. */
@RunWith(RobolectricTestRunner.class)
public class PhoneResetActivityTest {
    private Context app;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ((DuressApplication) app).uiAuth.entry = LockMode.FULL;
    }

    @Test
    public void noneIsStoredAtOnceOthersOnlyAfterConfirm() {
        // Starts from a stored selection of 2, under which WhatsApp shows ticked.
        PhoneReset.select(app, 2);
        PhoneResetActivity a = Robolectric.buildActivity(PhoneResetActivity.class).setup().get();
        assertTrue(ScreenViews.find(a, CheckBox.class, "WhatsApp").isChecked());
        ScreenViews.find(a, CheckBox.class, "WhatsApp").setChecked(false);
        // Unticking everything applies at once: the stored value becomes 0, no dialog opens and
        // run-now is disabled.
        ScreenViews.find(a, Button.class, "Применить").performClick();
        assertEquals(0, PhoneReset.snapshot(app));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(ScreenViews.find(a, Button.class, "Очистить сейчас").isEnabled());

        ScreenViews.find(a, CheckBox.class, "Telegram").setChecked(true);
        ScreenViews.find(a, CheckBox.class, "WhatsApp").setChecked(true);
        ScreenViews.find(a, Button.class, "Применить").performClick();
        // A non-empty choice opens a dialog listing it and stores nothing until the positive
        // button is pressed; then the value becomes 3 and run-now is enabled.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Будут очищены: Telegram, WhatsApp."));
        assertEquals(0, PhoneReset.snapshot(app));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, PhoneReset.snapshot(app));
        assertTrue(ScreenViews.find(a, CheckBox.class, "Telegram").isChecked());
        assertTrue(ScreenViews.find(a, Button.class, "Очистить сейчас").isEnabled());
    }

    @Test
    public void runNowShowsEachTargetsStatusFromTheHelper() throws Exception {
        // Telegram installed with data (cleared); WhatsApp not installed, so pm clear fails.
        AdbdStandIn phone = AdbdStandIn.start(tmp.getRoot(), app).install("org.telegram.messenger", 10123, true);
        // The app listens for the helper first, then sends the reset command, built from the APK
        // path and package name, to the phone's port.
        LocalAdbRecovery.listen(app);
        LocalAdbRecovery.shell(app, phone.port(), AppDefaults.buildResetCommand(app.getApplicationInfo().sourceDir, app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        PhoneReset.select(app, 3);
        PhoneResetActivity a = Robolectric.buildActivity(PhoneResetActivity.class).setup().get();

        Button run = ScreenViews.find(a, Button.class, "Очистить сейчас");
        run.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for an empty task on the activity's worker, then idles the looper so results
        // posted back to the main thread reach the dialog.
        a.worker.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Telegram: очищено\nWhatsApp: ошибка", shadowOf(shown).getMessage().toString());
        assertTrue(run.isEnabled());
        // Telegram's data directory under the temporary root is left with no files.
        assertEquals(0, tmp.getRoot().toPath().resolve("data/user/0/org.telegram.messenger").toFile().list().length);

        // WhatsApp installed but still being stopped: pm clear does not end within the helper's 10 s.
        phone.install("com.whatsapp", 10124, true);
        // The busy file keeps WhatsApp's clear from finishing, so its status comes back as no
        // answer.
        java.nio.file.Files.write(tmp.getRoot().toPath().resolve("data/user/0/com.whatsapp/busy"), new byte[0]);
        run.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.worker.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Telegram: очищено\nWhatsApp: нет ответа", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With the reset on, the ring's signal (HoldProgressTask) clears the chosen messengers too.
        java.nio.file.Files.delete(tmp.getRoot().toPath().resolve("data/user/0/com.whatsapp/busy"));
        phone.install("org.telegram.messenger", 10123, true);
        // Telegram is reinstalled with data; after the signal, polling runs for up to ten seconds
        // until the phone reports no package still holding data.
        DuressTrigger.dispatchSignal(app, "button", NetwatchArmStore.INSTANCE.currentConfig(app), null, 8);
        for (int i = 0; i < 100 && !phone.holdingData().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(java.util.List.of(), phone.holdingData());
    }
}
