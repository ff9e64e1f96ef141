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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

/** Issue 10: PC detail, unpair, dismount, mount, "no network" mode and readiness against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PcScreensTest extends StandInScreens {
    void report(String json) throws Exception { // what the PC tells the server
        server.reportDevice(pc, new JSONObject(json));
    }

    /** No receipt: the phone's 45 s wait runs out. */
    static void noReceipt() {
        ShadowLooper.idleMainLooper(46, TimeUnit.SECONDS);
    }

    @Test
    public void scopeIsTickedAndSaved() throws Exception {
        report("{inventory:[{app:'chrome',label:'Chrome',profiles:[{id:'p1',label:'Main',categories:['history','cookies']}]}]}");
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
        until(() -> dialog().startsWith("Не удалось сохранить|"));
    }

    @Test
    public void unpairIsRefusedWhileNoNetworkModeIsOn() throws Exception {
        NetwatchArmStore.INSTANCE.selectionStore(ctx).setTarget(config(), pc, true);
        report("{netwatch_enabled:true}");
        DeviceDetailActivity a = open(DeviceDetailActivity.class);
        for (String answer : new String[] {"Отвязка недоступна|", "Отвязано|"}) {
            click(a, "Отвязать ПК");
            confirm();
            until(() -> dialog().startsWith(answer));
            report("{netwatch_enabled:false}");
        }
        assertTrue(a.isFinishing());
        assertNull(api().getDevice(pc));
        assertFalse(config().targets.contains(pc));
    }

    @Test
    public void dismountShowsTheReceiptOrThatNoneCameYet() throws Exception {
        DeviceDetailActivity a = open(DeviceDetailActivity.class);
        Runnable dismount = () -> { click(a, "Размонтировать VeraCrypt"); confirm(); };
        server.postReceipt(newEvent(dismount).getString("id"), "done", "simulated");
        until(() -> dialog().startsWith("VeraCrypt|VeraCrypt: "));
        newEvent(dismount);
        noReceipt();
        until(() -> dialog().startsWith("VeraCrypt|Сервер принял команду; квитанция ПК ещё не"));
    }

    @Test
    public void mountSendsTheSealedPasswordAndShowsEachOutcome() throws Exception {
        report("{capabilities:['veracrypt_mount'], volumes:[{key:'vol1',label:'Work',size:1}], mount_key:'CQAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA='}");
        MountActivity a = open(MountActivity.class);
        until(() -> shows(a, "Work"));
        click(a, "Work");
        EditText letter = fields(a).get(0), password = fields(a).get(1);
        TextView status = ScreenViews.find(a, TextView.class, "Выбрано: Work");
        String[][] refused = {{"", "secret", "Укажите букву диска"}, {"v", "", "Введите пароль тома"}};
        for (String[] r : refused) {
            letter.setText(r[0]);
            password.setText(r[1]);
            click(a, "Смонтировать");
            confirm();
            assertEquals(r[2], status.getText().toString().substring(0, r[2].length()));
        }
        String[][] outcomes = {{"done", "veracrypt_mounted", "Том подключён как V:"}, {"error", "x", "ПК сообщил об ошибке"},
                {"expired", "x", "Срок команды истёк"}, {null, null, "Команда в очереди"}};
        for (String[] o : outcomes) {
            JSONObject event = newEvent(() -> { password.setText("secret"); click(a, "Смонтировать"); confirm(); });
            JSONObject command = event.getJSONObject("command");
            assertEquals("vol1|V", command.getString("volume") + "|" + command.getString("letter"));
            // key, nonce, 6 sealed bytes, tag: the password travels only sealed for the PC
            assertEquals(32 + 12 + 6 + 16, Base64.getDecoder().decode(command.getString("password")).length);
            if (o[0] == null) noReceipt(); else server.postReceipt(event.getString("id"), o[0], o[1]);
            until(() -> status.getText().toString().startsWith(o[2]));
        }
    }

    @Test
    public void noNetworkModeIsSwitchedOnWithBothPasswordsAndOffByReceipt() throws Exception {
        AppDefaults.storePasswords(new storage.SharedPrefsStore(ctx, "duress_v3_auth", "AXM.Duress.V3.Auth"), "main-pass", "look-pass");
        api().saveScope(pc, List.of(new ScopeSelection("chrome", "p1", List.of("cookies"))));
        NetwatchSetupActivity a = open(NetwatchSetupActivity.class);
        List<EditText> f = fields(a);
        f.get(2).setText("3600");
        String[][] tries = {{"nope-pass", "look-pass", "Введите действующие пароли"},
                {"look-pass", "main-pass", "Введите действующие пароли"}, {"main-pass", "look-pass", "ПК пока не поддерживает"}};
        for (String[] t : tries) {
            f.get(0).setText(t[0]);
            f.get(1).setText(t[1]);
            click(a, "Включить");
            TextView status = ScreenViews.find(a, TextView.class, "Отправка…");
            until(() -> status.getText().toString().startsWith(t[2]));
        }
        report("{capabilities:['netwatch']}");
        JSONObject on = newEvent(() -> { f.get(0).setText("main-pass"); f.get(1).setText("look-pass"); click(a, "Включить"); });
        assertTrue(on.getJSONObject("command").getBoolean("enabled"));
        until(() -> shows(a, "Настройка в очереди."));
        JSONObject off = newEvent(() -> click(a, "Отключить"));
        server.postReceipt(off.getString("id"), "done", "netwatch_config_applied");
        until(() -> shows(a, "ПК подтвердил отключение"));
        newEvent(() -> click(a, "Отключить"));
        noReceipt();
        until(() -> shows(a, "Отключение пока не подтверждено"));
    }

    @Test
    public void readinessShowsEachPcsVerdict() throws Exception {
        String[][] pcs = {{"service',checks:[{provider:'local_agent',state:'ok'}]}", "агент подтвердил"},
                {"simulated',checks:[]}", "режим имитации"},
                {"service',checks:[{provider:'local_agent',state:'error'}]}", "проверка выявила проблему"}, {null, "отчёта агента нет"}};
        for (String[] p : pcs) {
            pc = server.addPc("PC", List.of());
            if (p[0] != null) report("{readiness:{received_at:'" + Instant.now() + "',mode:'" + p[0] + "}");
            ReadinessActivity a = open(ReadinessActivity.class);
            until(() -> shows(a, "Итог: " + p[1]));
        }
    }
}
