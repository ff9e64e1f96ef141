/*
 * Exercises the update settings screen and the volume-button check screen through their visible
 * text, their preferences and the Android services. Static helpers open the screen, press buttons
 * by label, advance the main looper by the screen's one-second refresh, and drain a background
 * executor with an empty task. Tests then cover the switches and job scheduling, the
 * install-permission request and its refusal, a check put off while a signal is still being
 * delivered, the watch version request and reply, and the 90-second button-check lease. NodeClient
 * and MessageClient keep static lists, so each test clears them afterwards.
 */
package com.selsavex.duress.v3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.NodeClient;
import com.selsavex.duress.VolumeTriggerService;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The update screen, its install-permission request, a check put off by a signal, the watch card, the button check. */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {
    Context app;

    /**
     * Opens the UI lock before each test so the screens show their content.
     */
    @Before
    public void unlock() {
        app = RuntimeEnvironment.getApplication();
        ((DuressApplication) app).uiAuth.entry = LockMode.FULL;
    }

    /**
     * CONNECTED and OUTBOX are static and shared across tests, so leftovers would change the next
     * test's watch traffic.
     */
    @After
    public void clearWatch() {
        NodeClient.CONNECTED.clear();
        MessageClient.OUTBOX.clear();
    }

    static UpdateSettingsActivity openUpdates() {
        UpdateSettingsActivity a = Robolectric.buildActivity(UpdateSettingsActivity.class).setup().get();
        // Runs whatever the screen posted while it was being created.
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** The screen's one-second refresh has run. */
    static void refresh() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Waits up to 10 seconds on an empty task queued after the work a tap started, then lets the
     * screen refresh.
     */
    static void drain(java.util.concurrent.ExecutorService executor) throws Exception {
        executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        refresh();
    }

    /**
     * ScreenViews.find locates the button by its label.
     */
    static void tap(Activity a, String label) {
        ScreenViews.find(a, Button.class, label).performClick();
    }

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, 0);
    }

    @Test
    public void screenShowsStoredStatusAndSwitchesFollowSettings() {
        // The stored status is shown as it is, without a new check.
        GateState.setStatus(app, "Версия 3.16.2 · проверено в 10:00");
        UpdateSettingsActivity a = openUpdates();
        ScreenViews.find(a, TextView.class, "Версия 3.16.2 · проверено в 10:00");
        // Before any watch reply, the watch card shows its default two-line text.
        ScreenViews.find(a, TextView.class, "Версия часов ещё не получена\nПодключите часы и запросите версию");
        CompoundButton check = ScreenViews.find(a, CompoundButton.class, "Проверять обновления автоматически");
        CompoundButton auto = ScreenViews.find(a, CompoundButton.class, "Автообновление");
        // Both switches start on when nothing is stored.
        assertTrue(check.isChecked() && auto.isChecked());
        JobScheduler jobs = app.getSystemService(JobScheduler.class);

        // Removing the stored status makes the summary fall back to the version plus the
        // not-yet-checked text once the switches change.
        prefs("duress_phone_updates").edit().remove("status").commit();
        check.performClick();
        auto.performClick();
        assertFalse(prefs("duress_phone_updates").getBoolean("enabled", true));
        assertFalse(prefs("duress_phone_updates").getBoolean("auto", true));
        assertEquals("Версия 3.16.2 · ещё не проверялось", a.summaryView.getText().toString());
        // With both switches off, no job is left scheduled.
        assertTrue(jobs.getAllPendingJobs().isEmpty());

        auto.performClick();
        assertTrue(prefs("duress_phone_updates").getBoolean("auto", false));
        assertEquals("Автообновление включено", a.summaryView.getText().toString());
        // Turning auto back on alone schedules job 360018, even though the check switch stays off.
        assertEquals(360018, jobs.getAllPendingJobs().get(0).getId());
    }

    @Test
    public void updateWithoutInstallPermissionAsksAndRefusalIsStored() {
        UpdateSettingsActivity a = openUpdates();
        tap(a, "Обновить");
        // Robolectric grants no install permission by default, so the tap opens the
        // unknown-sources settings for this package.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, asked.getAction());
        assertEquals("package:" + app.getPackageName(), asked.getDataString());
        // The button stays disabled while the permission screen is open.
        assertFalse(a.updateButton.isEnabled());

        // The user backs out: a canceled result must re-enable the button and leave a message.
        shadowOf(a).receiveResult(asked, Activity.RESULT_CANCELED, null);
        refresh();
        assertEquals("Разрешение не предоставлено, установка отменена", a.summaryView.getText().toString());
        assertTrue(a.updateButton.isEnabled());

        // An install waiting for the user: the button continues it.
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // A pending confirmation is stored as an intent URI; the next refresh reads it and
        // relabels the button.
        prefs("duress_phone_updates").edit().putString("confirmation", confirm.toUri(Intent.URI_INTENT_SCHEME)).commit();
        refresh();
        tap(a, "Продолжить обновление");
        // The button starts the stored intent again so the user can finish the install.
        assertEquals(confirm.getAction(), shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void checkWhileSignalPendingIsPutOff() throws Exception {
        CountDownLatch signal = new CountDownLatch(1);
        // The second supplier blocks on the latch, so the delivery stays pending for the whole
        // test.
        SignalDeliveryService.deliver(app, () -> null, () -> { try { signal.await(); } catch (InterruptedException e) { } return null; });
        try {
            assertTrue(SignalDeliveryService.isPending());
            // Install permission is granted so the tap reaches the check itself and is put off
            // there.
            shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
            UpdateSettingsActivity a = openUpdates();
            tap(a, "Обновить");
            drain(GateState.INSTANCE.getExecutor());
            assertEquals("Проверка отложена до завершения сигнала", a.summaryView.getText().toString());
        } finally {
            // Releases the delivery thread even if an assertion above fails.
            signal.countDown();
        }
    }

    @Test
    public void watchStatusUpdatesCardAndStrayMessagesAreDropped() throws Exception {
        // One connected node, so the request has exactly one target.
        NodeClient.CONNECTED.add("watch-1");
        UpdateSettingsActivity a = openUpdates();
        tap(a, "Обновить часы");
        drain(StatusUpdater.executor);
        MessageClient.SentMessage sent = MessageClient.OUTBOX.get(0);
        assertEquals("/axm/watch-update/request", sent.path);
        // The request carries a nonce; only a reply that echoes it is accepted below.
        String nonce = new JSONObject(new String(sent.data, StandardCharsets.UTF_8)).getString("nonce");
        assertTrue(a.watchStatusView.getText().toString().endsWith("\nЗапрос отправлен на часы"));

        String reply = "{\"node\":\"watch-1\",\"nonce\":\"" + nonce + "\",\"version\":\"2.0.1\",\"version_code\":201}";
        WatchUpdateStatusService service = Robolectric.buildService(WatchUpdateStatusService.class).create().get();
        // Both replies carry the right nonce. The first is on the wrong path. The second differs
        // from the accepted reply only by 2048 trailing spaces, so its length alone causes the
        // drop.
        String[][] dropped = {{"/axm/watch-update/other", reply}, {"/axm/watch-update/status", reply + " ".repeat(2048)}};
        for (String[] m : dropped) {
            service.onMessageReceived(new wear.ReceivedMessageEvent(m[0], m[1].getBytes(StandardCharsets.UTF_8), "watch-1"));
            drain(StatusUpdater.executor);
            // A dropped message writes nothing under "reported".
            assertFalse(prefs("duress_watch_updates").contains("reported"));
        }
        service.onMessageReceived(new wear.ReceivedMessageEvent("/axm/watch-update/status", reply.getBytes(StandardCharsets.UTF_8), "watch-1"));
        drain(StatusUpdater.executor);
        String card = a.watchStatusView.getText().toString();
        // The card shows the version name with its code, then the time of the last reply.
        assertTrue(card, card.startsWith("Версия часов: 2.0.1 (201)\nПоследний ответ: "));
        assertTrue(card, card.endsWith("\nОтвет часов получен"));
    }

    @Test
    public void buttonCheckStartsAndEndsItsLease() {
        VolumeDiagnosticActivity a = Robolectric.buildActivity(VolumeDiagnosticActivity.class).setup().get();
        // The service is built without onCreate; it serves only as the Context for reading the
        // lease.
        VolumeTriggerService trigger = Robolectric.buildService(VolumeTriggerService.class).get();
        ShadowLooper.idleMainLooper();
        assertEquals("Нажатий ещё не было", a.statusView.getText().toString());
        // No lease exists before the check starts.
        assertFalse(AppDefaults.isDiagnosticLeaseValid(trigger));

        tap(a, "Начать проверку — 90 секунд");
        assertTrue(AppDefaults.isDiagnosticLeaseValid(trigger));
        // 30 seconds into a 90-second lease, the countdown reads 60 seconds.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        String shown = a.statusView.getText().toString();
        assertTrue(shown, shown.contains("Проверка на 90 секунд. Аварийная команда от громкости подавлена.\nОсталось: 60 с"));

        tap(a, "Завершить проверку");
        // Ending the check clears the lease at once, not at the next refresh.
        assertFalse(AppDefaults.isDiagnosticLeaseValid(trigger));
        refresh();
        assertTrue(a.statusView.getText().toString().endsWith("Проверка завершена. Действуют обычные настройки защиты."));

        tap(a, "Начать проверку — 90 секунд");
        // Runs one second past the 90-second lease, so it expires on its own and the countdown
        // goes away.
        ShadowLooper.idleMainLooper(91, TimeUnit.SECONDS);
        assertFalse(AppDefaults.isDiagnosticLeaseValid(trigger));
        assertFalse(a.statusView.getText().toString().contains("Осталось"));
    }
}
