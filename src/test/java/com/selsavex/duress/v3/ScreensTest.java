/*
 * Opens the detail, mount, no-network, readiness, history, login and decoy screens under
 * Robolectric against one DuressServerStandIn shared by the class. Before each test the entry mode
 * is set to FULL, the app connects with a fresh key, and a DeferredBinder stores the token and
 * config. A PC named Office is then added, and its id in pc is what open passes as device_id.
 * Tests drive the screens by view text, post reports and receipts on the server, and poll with
 * until. The server lives across tests, so PCs added by earlier tests stay registered.
 */
package com.selsavex.duress.v3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selsavex.duress.standin.DuressServerStandIn;
import com.selsavex.duress.standin.KeystoreStandIn;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Screen jobs; before each, the app is unlocked and connected as ConnectTask does, with PC "Office". */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ScreensTest {
    /**
     * Static, so it is started once for the class and stopped after the last test.
     */
    static DuressServerStandIn server;
    Context ctx;
    String pc;

    @BeforeClass
    public static void startServer() throws Exception {
        server = DuressServerStandIn.start(0);
        server.useTrustStore();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void connectAndBind() {
        KeystoreStandIn.install();
        ctx = RuntimeEnvironment.getApplication();
        auth().entry = LockMode.FULL;
        // The connect reply supplies both the token and the server config that the binder writes
        // into the stored config.
        HttpReply r = new DuressApiClient(server.baseUrl(), null).connect(new EcKeyStore().generate());
        NetwatchArmStore.INSTANCE.updateConfig(ctx, config(),
                new DeferredBinder(server.baseUrl(), DuressApiClient.connectToken(r), DuressApiClient.connectConfig(r), 1));
        pc = server.addPc("Office", List.of());
    }

    V3Config config() {
        return NetwatchArmStore.INSTANCE.currentConfig(ctx);
    }

    DuressApiClient api() {
        return new DuressApiClient(config().server, config().token);
    }

    <T extends Activity> T open(Class<T> cls) {
        // Each screen gets the current pc as its device_id extra; tests reassign pc to switch to
        // another PC.
        return Robolectric.buildActivity(cls, new Intent(ctx, cls).putExtra("device_id", pc)).setup().get();
    }

    /** The PC's new unfinished event after action. */
    JSONObject newEvent(Runnable action) throws Exception {
        // Counts pending events before the action, waits for one more, pauses 300 ms before
        // reading the list again, and returns the newest.
        int before = server.pendingEvents(pc).size();
        action.run();
        until(() -> { try { return server.pendingEvents(pc).size() > before; } catch (Exception e) { return false; } });
        Thread.sleep(300);
        List<JSONObject> events = server.pendingEvents(pc);
        return events.get(events.size() - 1);
    }

    static void until(BooleanSupplier done) throws Exception {
        // Up to 600 rounds of a 50 ms sleep and a looper idle, about 30 seconds; the final assert
        // fails if the condition never held.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // An empty string when there is no dialog, so startsWith can be polled before one appears;
        // otherwise title and message are joined by a bar.
        return d == null ? "" : shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage();
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static List<TextView> views(Object v) {
        List<TextView> out = new ArrayList<>();
        // Takes an activity or a view and collects every TextView, parent before children.
        if (v instanceof Activity) v = ((Activity) v).getWindow().getDecorView();
        if (v instanceof TextView) out.add((TextView) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    static TextView view(Activity a, String text) {
        return views(a).stream().filter(v -> v.getText().toString().startsWith(text)).findFirst().orElse(null);
    }

    static boolean shows(Activity a, String text) {
        return view(a, text) != null;
    }

    static void click(Activity a, String text) {
        view(a, text).performClick();
    }

    static EditText field(Activity a, int n) {
        // The n-th EditText in tree order; screens with several fields depend on that order.
        return (EditText) views(a).stream().filter(v -> v instanceof EditText).toArray()[n];
    }

    void report(String json) throws Exception {
        server.reportDevice(pc, new JSONObject(json));
    }

    /** The phone's 45 s wait for a receipt runs out. */
    static void noReceipt() {
        // One second past that wait, and only in looper time.
        ShadowLooper.idleMainLooper(46, TimeUnit.SECONDS);
    }

    @Test
    public void scopeTickedAndSaved() throws Exception {
        // The report uses unquoted keys and single quotes, which org.json accepts.
        report("{inventory:[{app:'chrome',label:'Chrome',profiles:[{id:'p1',label:'Main',categories:['history','cookies']}]}]}");
        DeviceDetailActivity a = open(DeviceDetailActivity.class);
        until(() -> a.scopeState != null);
        click(a, "\u25b8 Chrome");
        click(a, "cookies");
        assertEquals("Есть несохранённый выбор", a.note.getText().toString());
        click(a, "Сохранить действия");
        until(() -> dialog().startsWith("Действия сохранены"));
        assertEquals("[ScopeSelectionV3(app=chrome, profile=p1, categories=[cookies])]", api().getDevice(pc).selections.toString());
        // Once the PC is revoked on the server, saving again must fail.
        assertTrue(api().revoke(pc));
        click(a, "Сохранить действия");
        until(() -> dialog().startsWith("Не удалось сохранить|"));
    }

    @Test
    public void unpairRefusedWhileNoNetworkModeIsOn() throws Exception {
        // Office is made a target, and a new PC, Home, reports no-network mode on. Unpairing Home
        // is refused, while unpairing Office succeeds and also drops it from the stored targets.
        NetwatchArmStore.INSTANCE.selectionStore(ctx).setTarget(config(), pc, true);
        String fresh = pc;
        pc = server.addPc("Home", List.of());
        report("{netwatch_enabled:true}");
        for (String[] t : new String[][] {{pc, "Отвязка недоступна|"}, {fresh, "Отвязано|"}}) {
            pc = t[0];
            DeviceDetailActivity a = open(DeviceDetailActivity.class);
            click(a, "Отвязать ПК");
            confirm();
            until(() -> dialog().startsWith(t[1]));
        }
        assertNull(api().getDevice(pc));
        assertFalse(config().targets.contains(pc));
    }

    @Test
    public void dismountReceiptOrNone() throws Exception {
        DeviceDetailActivity a = open(DeviceDetailActivity.class);
        Runnable dismount = () -> { click(a, "Размонтировать VeraCrypt"); confirm(); };
        // The first dismount gets a receipt, and the dialog shows the VeraCrypt result; the second
        // gets none, and after the wait the dialog says the server accepted the command.
        server.postReceipt(newEvent(dismount).getString("id"), "done", "simulated");
        until(() -> dialog().startsWith("VeraCrypt|VeraCrypt: "));
        newEvent(dismount);
        noReceipt();
        until(() -> dialog().startsWith("VeraCrypt|Сервер принял команду; квитанция ПК ещё не"));
    }

    @Test
    public void mountSealedAndEachOutcome() throws Exception {
        report("{capabilities:['veracrypt_mount'], volumes:[{key:'vol1',label:'Work',size:1}], mount_key:'CQAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA='}");
        MountActivity a = open(MountActivity.class);
        until(() -> shows(a, "Work"));
        click(a, "Work");
        // Fields are taken by order: the drive letter first, the password second.
        EditText letter = field(a, 0), password = field(a, 1);
        TextView status = view(a, "Выбрано: Work");
        String[][] refused = {{"", "secret", "Укажите букву диска"}, {"v", "", "Введите пароль тома"}};
        for (String[] r : refused) {
            letter.setText(r[0]);
            password.setText(r[1]);
            click(a, "Смонтировать");
            confirm();
            assertTrue(status.getText().toString().startsWith(r[2]));
        }
        // Each outcome posts one receipt state, or none followed by the wait, and checks how the
        // status line begins.
        String[][] outcomes = {{"done", "veracrypt_mounted", "Том подключён как V:"}, {"error", "x", "ПК сообщил об ошибке"},
                {"expired", "x", "Срок команды истёк"}, {null, null, "Команда в очереди"}};
        for (String[] o : outcomes) {
            JSONObject event = newEvent(() -> { password.setText("secret"); click(a, "Смонтировать"); confirm(); });
            JSONObject command = event.getJSONObject("command");
            // The letter field still holds v from the last refusal, and the command carries it as
            // V.
            assertEquals("vol1|V", command.getString("volume") + "|" + command.getString("letter"));
            // key, nonce, 6 sealed bytes, tag: the password travels only sealed for the PC
            assertEquals(32 + 12 + 6 + 16, Base64.getDecoder().decode(command.getString("password")).length);
            if (o[0] == null) noReceipt(); else server.postReceipt(event.getString("id"), o[0], o[1]);
            until(() -> status.getText().toString().startsWith(o[2]));
        }
    }

    @Test
    public void noNetworkModeOnAndOff() throws Exception {
        // Stores known passwords so the screen can check the pair that is typed.
        AppDefaults.storePasswords(new storage.SharedPrefsStore(ctx, "duress_v3_auth", "AXM.Duress.V3.Auth"), "main-pass", "look-pass");
        api().saveScope(pc, List.of(new ScopeSelection("chrome", "p1", List.of("cookies"))));
        NetwatchSetupActivity a = open(NetwatchSetupActivity.class);
        // The third field is set once and kept through every try.
        field(a, 2).setText("3600");
        // A wrong main password and a swapped pair are both refused; the right pair gets through
        // to the capability check, which fails until the PC reports netwatch.
        String[][] tries = {{"nope-pass", "look-pass", "Введите действующие пароли"},
                {"look-pass", "main-pass", "Введите действующие пароли"}, {"main-pass", "look-pass", "ПК пока не поддерживает"}};
        for (String[] t : tries) {
            field(a, 0).setText(t[0]);
            field(a, 1).setText(t[1]);
            click(a, "Включить");
            TextView status = view(a, "Отправка…");
            until(() -> status.getText().toString().startsWith(t[2]));
        }
        report("{capabilities:['netwatch']}");
        JSONObject on = newEvent(() -> { field(a, 0).setText("main-pass"); field(a, 1).setText("look-pass"); click(a, "Включить"); });
        assertTrue(on.getJSONObject("command").getBoolean("enabled"));
        // With no receipt, the enable command stays queued.
        until(() -> shows(a, "Настройка в очереди."));
        // A done receipt for the off command shows it confirmed; a second off with no receipt
        // shows it as not yet confirmed after the wait.
        JSONObject off = newEvent(() -> click(a, "Отключить"));
        server.postReceipt(off.getString("id"), "done", "netwatch_config_applied");
        until(() -> shows(a, "ПК подтвердил отключение"));
        newEvent(() -> click(a, "Отключить"));
        noReceipt();
        until(() -> shows(a, "Отключение пока не подтверждено"));
    }

    @Test
    public void readinessVerdicts() throws Exception {
        // Each entry is the tail after mode:' and closes that quote itself, so the first becomes
        // {readiness:{received_at:'…',mode:'service',checks:[…]}}. The last case sends no report
        // at all.
        String[][] pcs = {{"service',checks:[{provider:'local_agent',state:'ok'}]}", "агент подтвердил"},
                {"simulated',checks:[]}", "режим имитации"},
                {"service',checks:[{provider:'local_agent',state:'error'}]}", "проверка выявила проблему"}, {null, "отчёта агента нет"}};
        for (String[] p : pcs) {
            // A new PC for each case keeps the reports apart, and open uses the updated pc.
            pc = server.addPc("PC", List.of());
            if (p[0] != null) report("{readiness:{received_at:'" + Instant.now() + "',mode:'" + p[0] + "}");
            ReadinessActivity a = open(ReadinessActivity.class);
            until(() -> shows(a, "Итог: " + p[1]));
        }
    }

    @Test
    public void eventsOfPcsAndLocalSignals() throws Exception {
        api().getDevices().stream().filter(d -> !d.id.equals(pc)).forEach(d -> api().revoke(d.id)); // other tests' PCs
        EventHistoryActivity a = open(EventHistoryActivity.class);
        until(() -> shows(a, "Событий пока нет"));

        NetwatchArmStore.INSTANCE.selectionStore(ctx).setTarget(config(), pc, true);
        // With the PC targeted, a button signal creates a server event; after its receipt the
        // signal appears in local history.
        JSONObject event = newEvent(() -> DuressTrigger.dispatchSignal(ctx, "button", config(), null, 0));
        server.postReceipt(event.getString("id"), "done", null);
        until(() -> HistoryStore.load(ctx).size() == 1);
        click(a, "Обновить");
        until(() -> shows(a, "Office · Duress ("));
        assertTrue(shows(a, "СИГНАЛ · ") && shows(a, "Office · Duress: выполнено"));
        assertEquals("done", ((MonitorEvent) HistoryStore.load(ctx).get(0).events.get(0)).state);
        click(a, "Квитанции и этапы");
        assertTrue(dialog(), dialog().startsWith("Квитанции и этапы|Duress: ") && dialog().endsWith("\n\nКвитанций нет"));

        // The PC posts a progress stage and a receipt with its self-removal and offline reports; they are kept with the signal.
        event = newEvent(() -> DuressTrigger.dispatchSignal(ctx, "button", config(), null, 0));
        server.postReceipt(event.getString("id"), "done", null, new JSONObject("{progress:{phase:'wipe',sequence:2,steps:[{provider:'chrome',state:'ok'}]},"
                + "receipts:[{purpose:'duress',state:'done',removal:{state:'removed',code:'agent_gone',checks:{service:'gone'}},"
                + "offline:{entries:3,wrong_attempts:1,scope_items:4,action_errors:0,simulated:true}}]}"));
        until(() -> HistoryStore.load(ctx).size() == 2);
        String selfDelete = "Самоудаление агента: removed (agent_gone); Нет сети: записей 3, неверных паролей 1, объектов 4, ошибок 0 (имитация)";
        click(a, "Обновить");
        until(() -> shows(a, selfDelete));
        // ReportParser yields the same text, so the screen and the parser agree.
        assertEquals(selfDelete, ReportParser.describeSelfDelete((MonitorEvent) HistoryStore.load(ctx).get(0).events.get(0)));
        assertTrue(shows(a, "Office · Duress: выполнено · этап wipe (1 шаг.)"));
        click(a, "Квитанции и этапы");
        assertEquals("Квитанции и этапы|Duress: выполнено · этап wipe (1 шаг.)\n\nЭтап: wipe (№2)\n• chrome: ok\n\nduress: done"
                + "\nСамоудаление: removed (agent_gone)\n• service: gone\nНет сети: записей 3, неверных паролей 1, объектов 4, ошибок 0 (имитация)", dialog());

        // Binding the config to an unreachable address makes the refresh fail, and history is
        // shown as unavailable.
        NetwatchArmStore.INSTANCE.bindAddress(ctx, config(), "https://localhost:1");
        click(a, "Обновить");
        until(() -> shows(a, "История недоступна"));
    }

    PendingSelection auth() {
        return ((DuressApplication) ctx).uiAuth;
    }

    /**
     * The short class name, such as .v3.LoginActivity; null when nothing was started.
     */
    static String opened(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName();
    }

    @Test
    public void firstRunPasswordsAndLoginByRole() {
        Activity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Too short and identical passwords are refused on screen; the valid pair saves, opens the
        // main screen and sets entry to FULL.
        String[][] pairs = {{"abc", "other1", "Пароль слишком короткий"}, {"same1", "same1", "Пароли должны различаться"},
                {"main-pass", "look-pass", null}};
        for (String[] p : pairs) {
            field(first, 0).setText(p[0]);
            field(first, 1).setText(p[1]);
            click(first, "Сохранить");
            assertTrue(p[2] == null || shows(first, p[2]));
        }
        assertEquals(".v3.DuressV3Activity", opened(first));
        assertEquals(LockMode.FULL, auth().entry);

        // Each login starts from NONE: a wrong password opens nothing, look-pass opens the decoy,
        // and main-pass opens the main screen.
        String[][] logins = {{"wrong-pass", null, "NONE"}, {"look-pass", ".v3.DecoyActivity", "DECOY"},
                {"main-pass", ".v3.DuressV3Activity", "FULL"}};
        for (String[] l : logins) {
            auth().entry = LockMode.NONE;
            Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            field(login, 0).setText(l[0]);
            click(login, "Войти");
            assertEquals(l[1], opened(login));
            assertEquals(l[2], auth().entry.name());
            // The error text is shown exactly when nothing was opened.
            assertEquals(l[1] == null, shows(login, "Неверный пароль"));
        }
    }

    @Test
    public void decoyCheckAndGate() {
        auth().entry = LockMode.DECOY;
        ActivityController<DecoyActivity> decoy = Robolectric.buildActivity(DecoyActivity.class).setup();
        click(decoy.get(), "Проверить");
        assertTrue(shows(decoy.get(), "Проверка…"));
        // 1.5 s of looper time lets the check finish and the button become enabled again.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(shows(decoy.get(), "Проверка завершена"));
        assertTrue(view(decoy.get(), "Проверить").isEnabled());

        // Stopping the decoy resets entry to NONE, so restarting it sends the user to login and
        // finishes it; another gated screen does the same.
        decoy.pause().stop();
        assertEquals(LockMode.NONE, auth().entry);
        decoy.restart();
        assertEquals(".v3.LoginActivity", opened(decoy.get()));
        assertTrue(decoy.get().isFinishing());
        Activity gated = Robolectric.buildActivity(EventHistoryActivity.class).setup().get();
        assertEquals(".v3.LoginActivity", opened(gated));
        assertTrue(gated.isFinishing());
    }
}
