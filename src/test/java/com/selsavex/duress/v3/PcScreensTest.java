package com.selsavex.duress.v3;

import static org.junit.Assert.*;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Instant;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

/** Issue 10: a PC's detail, unpair, dismount, mount, "no network" mode and readiness, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PcScreensTest extends StandInScreens {
    @Before
    public void reportPc() throws Exception {
        com.selsavex.duress.standin.KeystoreStandIn.install();
        server.reportDevice(pc, new JSONObject("{capabilities:['veracrypt_mount','netwatch'], netwatch_enabled:false,"
                + "inventory:[{app:'chrome',label:'Chrome',profiles:[{id:'p1',label:'Default',categories:['history','cookies']}]}],"
                + "volumes:[{key:'vol1',label:'Work',size:1}], mount_key:'CQAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA='}"));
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
        NetwatchArmStore.INSTANCE.selectionStore(ctx).setTarget(config(), pc, true);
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
        assertFalse(config().targets.contains(pc));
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
