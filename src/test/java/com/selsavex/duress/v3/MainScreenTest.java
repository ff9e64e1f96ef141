/*
 * Runs the main screen end to end under Robolectric against a DuressServerStandIn started on port
 * 0. Each test logs in with the main password, then connects through the settings page, registers
 * and targets a PC, and checks one job: home status lines, the hold ring, volume and watch
 * triggers, the direct-IP fallback, QR binding, the devices page, unbind countdowns, settings, and
 * password and record jobs. Views are found by their text through the recursive find helpers.
 * Every click or tab change is followed by settle, which pumps the main looper and polls a
 * condition, because results arrive from background work. The server is created before each test
 * and stopped after it.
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
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.wearable.MessageClient;
import com.selsavex.duress.VolumeTriggerService;
import com.selsavex.duress.WatchTriggerService;
import com.selsavex.duress.standin.DuressServerStandIn;
import com.selsavex.duress.standin.KeystoreStandIn;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import storage.SharedPrefsStore;

/** Issues 8 and 9: the main screen's jobs and the signal's triggers, from login with the main password, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MainScreenTest {
    DuressServerStandIn server;
    Context app;
    DuressV3Activity a;

    @After
    public void stopServer() {
        // Each test starts its own server in login, so this one is stopped here rather than
        // shared.
        server.stop();
    }

    /** A fresh server; login with the main password opens the main screen (it tries to connect). */
    @Before
    public void login() throws Exception {
        server = DuressServerStandIn.start(0);
        server.useTrustStore();
        KeystoreStandIn.install();
        app = RuntimeEnvironment.getApplication();
        // Writing both passwords straight into the auth store makes the gate ask for a login
        // instead of first-run setup.
        AppDefaults.storePasswords(new SharedPrefsStore(app, "duress_v3_auth", "AXM.Duress.V3.Auth"), "main-pass-1", "look-pass-2");
        LoginActivity gate = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty prefix matches the first EditText in the tree, which here is the password
        // field.
        ScreenViews.find(gate, EditText.class, "").setText("main-pass-1");
        ScreenViews.find(gate, Button.class, "Войти").performClick();
        // The main screen is built from the intent the login started, so it gets whatever extras
        // the gate put there.
        a = Robolectric.buildActivity(DuressV3Activity.class, shadowOf(gate).getNextStartedActivity()).setup().get();
        // The screen starts a connection attempt on its own; waiting for it to end keeps later
        // clicks from racing it.
        settle(() -> !a.connecting);
    }

    /** The server address saved and connected from the settings page. */
    void connect() {
        tab("НАСТРОЙКИ");
        a.serverField.setText(server.baseUrl());
        click("Сохранить");
        click("Подключить");
        // Waits both for a connected config and for the attempt to end, up to settle's ten-second
        // limit.
        settle(() -> a.config.isConnected() && !a.connecting);
    }

    /**
     * Registers a PC with two apps, marks it as seen now so it counts as online, opens the devices
     * tab and waits for its target checkbox; returns the server's id for the PC.
     */
    String pcOnDevicesPage(String name) {
        String pc = server.addPc(name, List.of("veracrypt", "telegram"));
        server.setLastSeen(pc, Instant.now());
        tab("УСТРОЙСТВА");
        settle(() -> a.devicesReady && !find(CheckBox.class, "цель").isEmpty());
        return pc;
    }

    @Test
    public void job1_protectionStatus() {
        connect();
        String pc = pcOnDevicesPage("Office");
        tab("ГЛАВНАЯ");
        // With no PC ticked the home page names no targets, and the guard title is the not-working
        // one.
        assertEquals("ПК не выбраны", a.pultTargets.getText().toString());
        assertTrue(lines().startsWith("ЗАЩИТА НЕ РАБОТАЕТ\n• Защита включена\n") && lines().contains("• ПК для сигнала не выбраны"));

        tab("УСТРОЙСТВА");
        target().performClick();
        tab("ГЛАВНАЯ");
        assertEquals("Цель: Office", a.pultTargets.getText().toString());
        assertTrue(a.pultLink.getText().toString().startsWith("Сервер на связи · "));
        // Once the only PC is targeted and online, the title drops to the remarks level and the
        // counts read one of one.
        assertTrue(lines().startsWith("ЕСТЬ ЗАМЕЧАНИЯ\n"));
        assertTrue(lines().contains("• Цели сигнала: 1 из 1 ПК\n• На связи: 1 из 1"));

        // Ten minutes back makes the PC count as offline; ten seconds of looper time let scheduled
        // refreshes run before polling for the offline line.
        server.setLastSeen(pc, Instant.now().minusSeconds(600));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        settle(() -> lines().contains("• Не на связи: Office"));
    }

    @Test
    public void job2_holdTheRing() throws Exception {
        connect();
        String pc = pcOnDevicesPage("Office");
        target().performClick();
        tab("ГЛАВНАЯ");
        // Without device admin and a secure lock screen the ring is off, and even a five-second
        // hold sends nothing.
        assertEquals("ВЫКЛЮЧЕНО", a.ring.title);
        hold(5000);
        assertEquals("Сигналов ещё не было", AppDefaults.lastSignalText(app));

        // The device_admin feature, a secure keyguard and an active admin together put the ring
        // into its three-second hold state.
        shadowOf(app.getPackageManager()).setSystemFeature("android.software.device_admin", true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        shadowOf(app.getSystemService(DevicePolicyManager.class))
                .setActiveAdmin(new ComponentName(app, com.selsavex.duress.DuressDeviceAdminReceiver.class));
        tab("ГЛАВНАЯ");
        assertEquals("УДЕРЖИВАТЬ 3 сек.", a.ring.title + " " + a.ring.subtitle);
        // Released after two seconds, short of the three needed, so progress returns to zero and
        // no signal goes out.
        hold(2000);
        assertEquals(0f, a.ring.progress, 0f);
        assertEquals("Сигналов ещё не было", AppDefaults.lastSignalText(app));

        // 3100 ms passes the three-second threshold with a small margin.
        hold(3100);
        settle(() -> AppDefaults.lastSignalText(app).endsWith("Сигнал отправлен · имя"));
        // The first pending event for the targeted PC is the signal, of kind duress.
        assertEquals("duress", server.pendingEvents(pc).get(0).getString("kind"));
    }

    @Test
    public void job9_volumeAndWatchSendTheSignal() throws Exception {
        connect();
        String pc = pcOnDevicesPage("Office");
        target().performClick();
        tab("НАСТРОЙКИ");
        // Position 1 selects the volume_up trigger, as job7 confirms through the stored config.
        a.triggerSpinner.setSelection(1);
        click("Сохранить");
        VolumeTriggerService volume = Robolectric.buildService(VolumeTriggerService.class).create().get();
        // A one-second press is shorter than the required hold, so nothing is sent.
        volumeUp(volume, 1000);
        assertEquals("Сигналов ещё не было", AppDefaults.lastSignalText(app));

        VolumeDiagnosticActivity check = Robolectric.buildActivity(VolumeDiagnosticActivity.class).setup().get();
        // While the diagnostic check runs, a full-length press is only observed and must not send
        // a signal.
        ScreenViews.find(check, Button.class, "Начать проверку").performClick();
        volumeUp(volume, 3100);
        assertEquals("Сигналов ещё не было", AppDefaults.lastSignalText(app));
        ScreenViews.find(check, Button.class, "Завершить проверку").performClick();

        // Only the feature and a secure keyguard are set here, with no active admin, so the signal
        // still goes out but the stored lock result is NEED_ADMIN.
        shadowOf(app.getPackageManager()).setSystemFeature("android.software.device_admin", true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        volumeUp(volume, 3100);
        settle(() -> AppDefaults.lastSignalText(app).endsWith("Сигнал отправлен · имя") && lockResult() != null);
        assertEquals("volume_up", server.pendingEvents(pc).get(0).getString("source"));
        assertEquals(LockState.NEED_ADMIN.label, lockResult());

        WatchTriggerService watch = Robolectric.buildService(WatchTriggerService.class).create().get();
        // The watch switch is still off, so the watch gets a single final F line refusing the
        // request.
        assertEquals("F|Duress|Сигнал с часов выключен в настройках", fromWatch(watch));
        a.watchSwitch.setChecked(true);
        click("Сохранить");
        // With an admin active, the watch request gets a progress P line, then the final sent
        // line, and the keyguard ends up locked.
        shadowOf(app.getSystemService(DevicePolicyManager.class))
                .setActiveAdmin(new ComponentName(app, com.selsavex.duress.DuressDeviceAdminReceiver.class));
        assertEquals("P|Duress|Сигнал отправляется\nF|Duress|Сигнал отправлен · имя", fromWatch(watch));
        assertEquals("watch", server.pendingEvents(pc).get(1).getString("source"));
        settle(() -> app.getSystemService(KeyguardManager.class).isKeyguardLocked());

        tab("УСТРОЙСТВА");
        // Unticking the only target makes the next watch request fail for lack of PCs, and the
        // same text becomes the last signal record.
        target().performClick();
        assertEquals("F|Duress|Сигнал не отправлен: не выбраны ПК", fromWatch(watch));
        assertTrue(AppDefaults.lastSignalText(app).endsWith("Сигнал не отправлен: не выбраны ПК"));
    }

    @Test
    public void job10_signalTakesADirectIpWhenTheNameGetsNoAnswer() throws Exception {
        connect();
        String pc = pcOnDevicesPage("Office");
        target().performClick();
        // The loopback address and the server's port build direct addresses; for a base URL ending
        // in :43210, the text after the last colon is 43210.
        String ip = java.net.InetAddress.getLoopbackAddress().getHostAddress();
        String port = server.baseUrl().substring(server.baseUrl().lastIndexOf(':') + 1);
        VolumeTriggerService volume = Robolectric.buildService(VolumeTriggerService.class).create().get();
        // Each case points the config's server at localhost:1 and passes the JSON as copy's tenth
        // argument. The empty object leaves no other route, so the first case expects the HTTP 0
        // failure. The second lists port 1, then the real port, and a LAN entry on port 2, so
        // delivery can only succeed through the real port, which reports direct IP.
        String[][] cases = {{"{}", "Сигнал не доставлен: HTTP 0"},
                {"{\"ips\":[\"" + ip + ":1\",\"" + ip + ":" + port + "\"],\"lan\":[\"" + ip + ":2\"]}", "Сигнал отправлен · прямой IP"}};
        for (String[] c : cases) {
            NetwatchArmStore.INSTANCE.updateConfig(app, a.config, (Function1<Object, Object>) old ->
                    V3Config.copy((V3Config) old, "https://localhost:1", null, null, "volume_up", 0L, false, false, false, c[0], null, null, false, 3830));
            volumeUp(volume, 3100);
            settle(() -> AppDefaults.lastSignalText(app).endsWith(c[1]));
        }
        // Only the second case delivered, so the first pending event is that one, with source
        // volume_up.
        assertEquals("volume_up", server.pendingEvents(pc).get(0).getString("source"));
    }

    /** Presses volume up for millis, then lets it go. */
    static void volumeUp(VolumeTriggerService service, long millis) throws Exception {
        // onKeyEvent is not public, so reflection calls it; down and up are separated by looper
        // time, so the service sees the hold in that virtual time.
        java.lang.reflect.Method onKey = VolumeTriggerService.class.getDeclaredMethod("onKeyEvent", KeyEvent.class);
        onKey.setAccessible(true);
        onKey.invoke(service, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        onKey.invoke(service, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        // Waits for the delivery service to finish, so callers can read the last signal text right
        // away.
        settle(() -> !SignalDeliveryService.isPending());
    }

    /** The watch's signal message, then the lines the watch gets back, up to the final one. */
    static String fromWatch(WatchTriggerService service) {
        // Clears earlier replies so that only this request's answers are collected.
        MessageClient.OUTBOX.clear();
        // The request is an empty payload on the signal path, sent from the node watch-node.
        service.onMessageReceived(new wear.ReceivedMessageEvent("/axm/duress/signal", new byte[0], "watch-node"));
        List<String> lines = new ArrayList<>();
        // && binds tighter than ||, so while the last line is not a final F line, read drains the
        // outbox and returns false, and the next poll checks again.
        settle(() -> !lines.isEmpty() && lines.get(lines.size() - 1).startsWith("F|") || read(lines));
        return String.join("\n", lines);
    }

    /** Moves the watch's replies out of the outbox into lines; always false. */
    static boolean read(List<String> lines) {
        while (!MessageClient.OUTBOX.isEmpty()) {
            MessageClient.SentMessage reply = MessageClient.OUTBOX.remove(0);
            // Every reply must go back to the requesting node on the result path.
            assertEquals(List.of("watch-node", "/axm/duress/result"), List.of(reply.nodeId, reply.path));
            lines.add(new String(reply.data, java.nio.charset.StandardCharsets.UTF_8));
        }
        return false;
    }

    /**
     * Reads the lock outcome kept in the duress_phone_security prefs; null until a lock attempt
     * has been recorded.
     */
    String lockResult() {
        return app.getSharedPreferences("duress_phone_security", 0).getString("last_lock_result", null);
    }

    @Test
    public void job3_connectHttpsOnly() {
        assertEquals("Не подключено", title());
        tab("НАСТРОЙКИ");
        // A plain http address is refused before saving, so the stored server stays empty.
        a.serverField.setText("http://localhost:1");
        click("Сохранить");
        assertEquals("Адрес: Нужен HTTPS-адрес.", dialog());
        assertEquals("", stored().server);

        connect();
        // connect saves the HTTPS base URL, and the success dialog and account status follow.
        assertEquals("Подключено: Телефон подключён к серверу.", dialog());
        assertTrue(a.accountStatus.getText().toString().startsWith("● Подключено"));
    }

    @Test
    public void job4_bindPcByQr() throws Exception {
        connect();
        tab("УСТРОЙСТВА");
        // openEnrollment returns the QR JSON. Three variants are refused, each with its own dialog
        // title: one without its pin, text that is not JSON, and one whose base_url names another
        // server.
        String qr = server.openEnrollment("Laptop", List.of("veracrypt"));
        JSONObject old = new JSONObject(qr);
        old.remove("pin");
        String[][] refused = {{old.toString(), "Обновите клиент ПК"}, {"{not a qr", "QR не подходит"},
                {new JSONObject(qr).put("base_url", "https://other.example").toString(), "Другой сервер"}};
        for (String[] c : refused) {
            scan(c[0]);
            assertEquals(c[1], title());
        }
        // The unchanged QR opens the add dialog; confirming it binds the PC, and the device list
        // then shows Laptop.
        scan(qr);
        assertEquals("Добавить ПК", title());
        positive();
        settle(() -> "Привязка ПК".equals(title()) && find(TextView.class, "Laptop").size() > 0);
        assertEquals("Привязка ПК: ПК привязан: Laptop", dialog());
    }

    @Test
    public void job5_devicesPage() {
        connect();
        String pc = pcOnDevicesPage("Office");
        // The panel's first extra row is the card key for the only PC.
        DeviceCardKey key = (DeviceCardKey) a.panel.extraRows.get(0);
        assertEquals(-6422588, key.color);
        assertTrue(key.status.endsWith(" · Событий не было") && key.readiness.text.startsWith("Готовность: "));
        assertEquals(1, find(TextView.class, "Приложения: veracrypt, telegram · область: ").size());

        target().performClick();
        // Ticking stores the PC id as the only target.
        assertEquals(List.of(pc), stored().targets);

        // Changed behind the screen: the next choice cannot be saved.
        NetwatchArmStore.INSTANCE.updateConfig(app, a.config, (Function1<Object, Object>) c ->
                V3Config.copy((V3Config) c, null, null, null, "volume_up", 0L, false, false, false, null, null, null, false, 4087));
        // The stored config no longer matches the screen's, so this untick is refused and the box
        // stays ticked.
        target().performClick();
        assertEquals("Выбор ПК не сохранён", title());
        assertTrue(target().isChecked());
    }

    @Test
    public void job6_unbindRequests() throws Exception {
        connect();
        String pc = pcOnDevicesPage("Office");
        // A 30-second unbind request shows one countdown row; denying it queues an event with
        // source unbind_denied.
        CountdownRow row = unbind(pc, 30);
        assertEquals("Office: подтвердите, иначе сработает Duress", row.statusView.getText().toString());
        click("Запретить (Duress)");
        settle(() -> "Отвязка запрещена".equals(title()));
        assertEquals("unbind_denied", server.pendingEvents(pc).get(0).getString("source"));

        // A one-second request is left to run out: the real 1.5 s sleep moves the wall clock past
        // its deadline, and the looper idle lets the row show the timeout and disable its
        // controls.
        row = unbind(pc, 1);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Office: время вышло — сервер запускает Duress", row.statusView.getText().toString());
        assertFalse(((View) row.disabledViews.get(0)).isEnabled());

        // Allowing the third request removes the PC, so no device rows remain.
        unbind(pc, 30);
        click("Разрешить отвязку");
        settle(() -> "Отвязка разрешена".equals(title()) && a.panel.extraRows.isEmpty());
    }

    /**
     * Opens an unbind request on the server, reloads the device list and waits until exactly one
     * countdown row shows that request id.
     */
    CountdownRow unbind(String pc, long seconds) throws Exception {
        String id = server.openUnbind(pc, seconds);
        a.loadDevices();
        settle(() -> a.panel.countdowns.size() == 1 && ((CountdownRow) a.panel.countdowns.get(0)).unbind.unbindId.equals(id));
        return (CountdownRow) a.panel.countdowns.get(0);
    }

    @Test
    public void job7_settings() {
        connect();
        // Position 4 of the duration spinner is stored as 5000 ms, as the assertion below shows.
        a.enabledSwitch.setChecked(false);
        a.triggerSpinner.setSelection(1);
        a.durationSpinner.setSelection(4);
        a.watchSwitch.setChecked(true);
        click("Сохранить");
        assertEquals("Сохранено", title());
        V3Config c = stored();
        assertEquals(List.of(false, "volume_up", 5000L, true), List.of(c.enabled, c.trigger, c.holdMillis, c.watch));
        tab("ГЛАВНАЯ");
        // With protection switched off, the guard title says the signal will not go out.
        assertTrue(lines().startsWith("ЗАЩИТА НЕ РАБОТАЕТ\n• Защита выключена — сигнал не уйдёт"));

        // Once an armed source is remembered for the config, changing the server is refused and
        // the stored address stays as it was.
        NetwatchArmStore.rememberArmedSource(app, c, "0123456789abcdef0123456789abcdef");
        tab("НАСТРОЙКИ");
        a.serverField.setText("https://other.example");
        click("Сохранить");
        assertEquals("Смена сервера недоступна", title());
        assertEquals(server.baseUrl(), stored().server);
    }

    @Test
    public void job8_passwordsResetAndRecord() {
        connect();
        String pc = pcOnDevicesPage("Old PC");
        tab("НАСТРОЙКИ");
        click("Изменить пароли");
        // In the dialog the first EditText takes the new main password and the second the new look
        // password.
        List<EditText> fields = find(dialogView(), EditText.class, "");
        fields.get(0).setText("new-main-1");
        fields.get(1).setText("new-look-2");
        positive();
        assertEquals("Готово: Пароли обновлены.", dialog());

        // Deleting the record needs the main password: the look password is refused, the main one
        // succeeds, and the server then returns no device.
        deleteRecord("new-look-2");
        assertEquals("Запись не удалена", title());
        deleteRecord("new-main-1");
        assertEquals("Запись удалена", title());
        assertNull(new DuressApiClient(server.baseUrl(), a.config.token).getDevice(pc));

        // With the PC remembered as armed source, both the password change and the full reset are
        // refused.
        NetwatchArmStore.rememberArmedSource(app, a.config, pc);
        click("Изменить пароли");
        settle(() -> "Смена паролей недоступна".equals(title()));
        click("Новый вход — сброс всего");
        settle(() -> "Сброс недоступен".equals(title()));
    }

    /** Chooses the PC, ticks the checkbox, types the password and confirms. */
    void deleteRecord(String password) {
        click("Удалить запись об уничтоженном ПК");
        // The first ListView in the dialog is the PC chooser, and its first row is chosen.
        ListView chooser = find(dialogView(), ListView.class, null).get(0);
        chooser.performItemClick(chooser.getChildAt(0), 0, 0);
        find(dialogView(), EditText.class, "").get(0).setText(password);
        find(dialogView(), CheckBox.class, "Подтверждаю").get(0).setChecked(true);
        positive();
        // Both the deleted and the not-deleted titles start with the same word, so either result
        // ends the wait.
        settle(() -> title().startsWith("Запись"));
    }

    static View dialogView() {
        return ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
    }

    static void positive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(() -> true);
    }

    void hold(long millis) {
        touch(MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // The hold length is the looper time between press and release, not wall time.
        touch(MotionEvent.ACTION_UP);
    }

    void touch(int action) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime; the point (5, 5) sits inside the
        // ring.
        a.ring.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
    }

    void scan(String text) {
        // The next scan result is set before the bind button opens the scanner.
        QrScannerStandIn.nextScan = text;
        click("Привязать ПК");
    }

    void tab(String name) {
        ScreenViews.find(a, TextView.class, name).performClick();
        settle(() -> true);
    }

    void click(String text) {
        find(Button.class, text).get(0).performClick();
        settle(() -> true);
    }

    <T extends View> List<T> find(Class<T> type, String text) {
        return find(a.getWindow().getDecorView(), type, text);
    }

    V3Config stored() {
        return NetwatchArmStore.INSTANCE.currentConfig(app);
    }

    CheckBox target() {
        // The first checkbox whose text starts with the target word; these tests register one PC
        // per screen.
        return find(CheckBox.class, "цель").get(0);
    }

    static <T extends View> List<T> find(View v, Class<T> type, String text) {
        return find(v, type, text, new ArrayList<>());
    }

    /** Views of the type whose text starts with text (any when null). */
    static <T extends View> List<T> find(View v, Class<T> type, String text, List<T> out) {
        // The TextView cast runs only for a non-null text, so a null text finds any View type,
        // such as a ListView; matches come parent first, depth first.
        if (type.isInstance(v) && (text == null || ((TextView) v).getText().toString().startsWith(text))) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), type, text, out);
            }
        }
        return out;
    }

    /** Runs the main looper, letting background tasks finish, until done; fails after 10 s. */
    static void settle(BooleanSupplier done) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Skipping the first four passes means even a condition that is always true gets five
            // idles and four 50 ms sleeps, about 200 ms for background work; 200 passes of 50 ms
            // make the ten-second limit.
            if (i > 3 && done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt stops polling and falls through to the failure.
                break;
            }
        }
        fail("not reached in 10 s");
    }

    static String title() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown yet.
        return d == null ? null : String.valueOf(shadowOf(d).getTitle());
    }

    static String dialog() {
        // Joins title and message with a colon, the form the assertions compare.
        return title() + ": " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    }

    String lines() {
        // The guard title, then each status line on a line of its own, matched with startsWith and
        // contains.
        StringBuilder s = new StringBuilder(a.guardTitle.getText());
        for (int i = 0; i < a.guardLines.getChildCount(); i++) {
            s.append('\n').append(((TextView) a.guardLines.getChildAt(i)).getText());
        }
        return s.toString();
    }
}
