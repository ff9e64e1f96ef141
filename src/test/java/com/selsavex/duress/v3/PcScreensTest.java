package com.selsavex.duress.v3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selsavex.duress.standin.DuressServerStandIn;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Issue 10: a PC's detail, unpair, dismount, mount, "no network" mode and readiness, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PcScreensTest {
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

    /** Unlocked app, connected the way ConnectTask does it, one PC that can mount and knows "no network" mode. */
    @Before
    public void connectAndBind() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        ((DuressApplication) ctx).uiAuth.entry = LockMode.FULL;
        EcKeyStore keys = new EcKeyStore();
        HttpReply reply = new DuressApiClient(server.baseUrl(), null).connect(keys.generate());
        NetwatchArmStore.INSTANCE.updateConfig(ctx, NetwatchArmStore.INSTANCE.currentConfig(ctx),
                new DeferredBinder(server.baseUrl(), DuressApiClient.connectToken(reply), DuressApiClient.connectConfig(reply), 1));
        pc = server.addPc("Office", List.of("veracrypt"));
        server.reportDevice(pc, new JSONObject("{capabilities:['veracrypt_mount','netwatch'], netwatch_enabled:false,"
                + "inventory:[{app:'chrome',label:'Chrome',profiles:[{id:'p1',label:'Default',categories:['history','cookies']}]}],"
                + "volumes:[{key:'vol1',label:'Work',size:1}], mount_key:'CQAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA='}"));
    }

    <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls, new Intent(ctx, cls).putExtra("device_id", pc)).setup().get();
    }

    DuressApiClient api() {
        V3Config c = NetwatchArmStore.INSTANCE.currentConfig(ctx);
        return new DuressApiClient(c.server, c.token);
    }

    static void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? "" : shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage();
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static void click(Activity a, String text) {
        ScreenViews.find(a, TextView.class, text).performClick();
    }

    static boolean shows(Activity a, String text) {
        try {
            ScreenViews.find(a, TextView.class, text);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    static List<EditText> fields(View view, List<EditText> out) {
        if (view instanceof EditText) out.add((EditText) view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) fields(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    static List<EditText> fields(Activity a) {
        return fields(a.getWindow().getDecorView(), new ArrayList<>());
    }

    /** Runs action, then waits for the PC's new unfinished event on the stand-in and returns it. */
    JSONObject newEvent(Runnable action) throws Exception {
        int before = server.pendingEvents(pc).size();
        action.run();
        until(() -> { try { return server.pendingEvents(pc).size() > before; } catch (Exception e) { return false; } });
        List<JSONObject> events = server.pendingEvents(pc);
        Thread.sleep(300);
        return events.get(events.size() - 1);
    }

    /** The PC lets its command run out: the phone's 45 s wait passes. */
    static void noReceipt() {
        ShadowLooper.idleMainLooper(46, TimeUnit.SECONDS);
    }

    @Test
    public void pcScopeIsTickedAndSaved() throws Exception {
        DeviceDetailActivity a = open(DeviceDetailActivity.class);
        until(() -> a.scopeState != null);
        click(a, "\u25b8 Chrome");
        ScreenViews.find(a, CheckBox.class, "cookies").performClick();
        assertEquals("Есть несохранённый выбор", a.note.getText().toString());
        click(a, "Сохранить действия");
        until(() -> dialog().startsWith("Действия сохранены"));
        assertEquals("[ScopeSelectionV3(app=chrome, profile=p1, categories=[cookies])]", api().getDevice(pc).selections.toString());
        assertTrue(api().revoke(pc));
        click(a, "Сохранить действия");
        until(() -> dialog().equals("Не удалось сохранить|Проверьте связь и повторите."));
    }

    @Test
    public void unpairIsRefusedWhileNoNetworkModeIsOn() throws Exception {
        NetwatchArmStore.INSTANCE.selectionStore(ctx).setTarget(NetwatchArmStore.INSTANCE.currentConfig(ctx), pc, true);
        server.reportDevice(pc, new JSONObject("{netwatch_enabled:true}"));
        DeviceDetailActivity a = open(DeviceDetailActivity.class);
        click(a, "Отвязать ПК");
        confirm();
        until(() -> dialog().startsWith("Отвязка недоступна"));
        server.reportDevice(pc, new JSONObject("{netwatch_enabled:false}"));
        click(a, "Отвязать ПК");
        confirm();
        until(() -> dialog().startsWith("Отвязано"));
        assertTrue(a.isFinishing());
        assertNull(api().getDevice(pc));
        assertFalse(NetwatchArmStore.INSTANCE.currentConfig(ctx).targets.contains(pc));
    }

    @Test
    public void dismountShowsTheReceiptOrThatNoneCameYet() throws Exception {
        DeviceDetailActivity a = open(DeviceDetailActivity.class);
        JSONObject event = newEvent(() -> { click(a, "Размонтировать VeraCrypt"); confirm(); });
        assertEquals("veracrypt_dismount", event.getString("kind"));
        server.postReceipt(event.getString("id"), "done", "simulated");
        until(() -> dialog().startsWith("VeraCrypt|VeraCrypt: "));
        newEvent(() -> { click(a, "Размонтировать VeraCrypt"); confirm(); });
        noReceipt();
        until(() -> dialog().startsWith("VeraCrypt|Сервер принял команду; квитанция ПК ещё не получена"));
    }

    @Test
    public void mountSendsTheSealedPasswordAndShowsEachOutcome() throws Exception {
        MountActivity a = open(MountActivity.class);
        until(() -> shows(a, "Work"));
        click(a, "Work");
        EditText letter = fields(a).get(0), password = fields(a).get(1);
        TextView status = ScreenViews.find(a, TextView.class, "Выбрано: Work");
        password.setText("secret");
        click(a, "Смонтировать");
        confirm();
        assertEquals("Укажите букву диска от A до Z", status.getText().toString());
        letter.setText("v");
        click(a, "Смонтировать");
        confirm();
        assertEquals("Введите пароль тома", status.getText().toString());
        String[][] outcomes = {{"done", "veracrypt_mounted", "Том подключён как V:"},
                {"error", "action_failed", "ПК сообщил об ошибке монтажа"}, {"expired", "", "Срок команды истёк"},
                {null, null, "Команда в очереди; монтаж пока не подтверждён ПК"}};
        for (String[] o : outcomes) {
            JSONObject event = newEvent(() -> { password.setText("secret"); click(a, "Смонтировать"); confirm(); });
            JSONObject command = event.getJSONObject("command");
            assertEquals("vol1|V", command.getString("volume") + "|" + command.getString("letter"));
            // ephemeral key, nonce, the 6 sealed bytes and the tag: the password itself never travels
            assertEquals(32 + 12 + 6 + 16, Base64.getDecoder().decode(command.getString("password")).length);
            if (o[0] == null) noReceipt(); else server.postReceipt(event.getString("id"), o[0], o[1]);
            until(() -> status.getText().toString().startsWith(o[2]));
        }
    }

    @Test
    public void noNetworkModeIsSwitchedOnWithBothPasswordsAndOffByReceipt() throws Exception {
        AppDefaults.storePasswords(new storage.SharedPrefsStore(ctx, "duress_v3_auth", "AXM.Duress.V3.Auth"), "main-pass", "look-pass");
        assertTrue(api().saveScope(pc, List.of(new ScopeSelection("chrome", "p1", List.of("cookies")))));
        NetwatchSetupActivity a = open(NetwatchSetupActivity.class);
        List<EditText> f = fields(a);
        f.get(2).setText("3600");
        String[][] tries = {{"nope-pass", "look-pass", "Введите действующие пароли приложения"},
                {"look-pass", "main-pass", "Введите действующие пароли приложения"},
                {"main-pass", "look-pass", "ПК пока не поддерживает режим нет сети"}};
        server.reportDevice(pc, new JSONObject("{capabilities:['veracrypt_mount']}"));
        for (String[] t : tries) {
            f.get(0).setText(t[0]);
            f.get(1).setText(t[1]);
            click(a, "Включить");
            TextView status = ScreenViews.find(a, TextView.class, "Отправка…");
            until(() -> status.getText().toString().equals(t[2]));
            assertEquals("", f.get(0).getText().toString() + f.get(1).getText());
        }
        server.reportDevice(pc, new JSONObject("{capabilities:['netwatch']}"));
        JSONObject on = newEvent(() -> { f.get(0).setText("main-pass"); f.get(1).setText("look-pass"); click(a, "Включить"); });
        assertTrue(on.getJSONObject("command").getBoolean("enabled"));
        until(() -> shows(a, "Настройка в очереди. Дождитесь квитанции ПК в устройствах."));
        server.postReceipt(on.getString("id"), "done", "netwatch_config_applied");

        JSONObject off = newEvent(() -> click(a, "Отключить"));
        server.postReceipt(off.getString("id"), "done", "netwatch_config_applied");
        until(() -> shows(a, "ПК подтвердил отключение"));
        assertEquals(Boolean.FALSE, api().getDevice(pc).netwatchEnabled);
        newEvent(() -> click(a, "Отключить"));
        noReceipt();
        until(() -> shows(a, "Отключение пока не подтверждено ПК"));
    }

    @Test
    public void readinessShowsEachPcsVerdict() throws Exception {
        String[][] pcs = {{"{mode:'service',checks:[{provider:'local_agent',state:'ok'}]}", "Итог: агент подтвердил"},
                {"{mode:'simulated',checks:[]}", "Итог: режим имитации"},
                {"{mode:'service',checks:[{provider:'local_agent',state:'error'}]}", "Итог: проверка выявила проблему"},
                {null, "Итог: отчёта агента нет"}};
        for (String[] p : pcs) {
            pc = server.addPc("PC", List.of());
            if (p[0] != null) {
                server.reportDevice(pc, new JSONObject().put("readiness", new JSONObject(p[0]).put("received_at", Instant.now().toString())));
            }
            ReadinessActivity a = open(ReadinessActivity.class);
            until(() -> shows(a, p[1]));
        }
    }
}
