package com.selsavex.duress.v3;

import static com.selsavex.duress.v3.StandInScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.selsavex.duress.standin.KeystoreStandIn;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Issue 7: first-run passwords, login by role, the gate on every screen, the decoy check. */
@RunWith(RobolectricTestRunner.class)
public class LoginGateTest {
    static PendingSelection auth() {
        return ((DuressApplication) RuntimeEnvironment.getApplication()).uiAuth;
    }

    static String opened(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName();
    }

    @Test
    public void firstRunPasswordsThenLoginByRole() {
        KeystoreStandIn.install();
        Activity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        List<EditText> f = fields(first);
        String[][] pairs = {{"abc", "other1", "Пароль слишком короткий"}, {"same1", "same1", "Пароли должны различаться"},
                {"main-pass", "look-pass", null}};
        for (String[] p : pairs) {
            f.get(0).setText(p[0]);
            f.get(1).setText(p[1]);
            click(first, "Сохранить");
            assertTrue(p[2] == null || shows(first, p[2]));
        }
        assertEquals(".v3.DuressV3Activity", opened(first));
        assertEquals(LockMode.FULL, auth().entry);

        String[][] logins = {{"wrong-pass", null, "NONE"}, {"look-pass", ".v3.DecoyActivity", "DECOY"},
                {"main-pass", ".v3.DuressV3Activity", "FULL"}};
        for (String[] l : logins) {
            auth().entry = LockMode.NONE;
            Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            fields(login).get(0).setText(l[0]);
            click(login, "Войти");
            assertEquals(l[1], opened(login));
            assertEquals(l[2], auth().entry.name());
            assertEquals(l[1] == null, shows(login, "Неверный пароль"));
        }
    }

    @Test
    public void decoyCheckAndTheGateClosingWhenTheLastScreenStops() {
        auth().entry = LockMode.DECOY;
        ActivityController<DecoyActivity> decoy = Robolectric.buildActivity(DecoyActivity.class).setup();
        click(decoy.get(), "Проверить");
        assertTrue(shows(decoy.get(), "Проверка…"));
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(shows(decoy.get(), "Проверка завершена"));
        assertTrue(ScreenViews.find(decoy.get(), android.widget.Button.class, "Проверить").isEnabled());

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
