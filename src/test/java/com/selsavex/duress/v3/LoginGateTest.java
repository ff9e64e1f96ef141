package com.selsavex.duress.v3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selsavex.duress.standin.KeystoreStandIn;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Issue 7: first-run passwords, login by role, the gate on every screen, the decoy check. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LoginGateTest {
    static LockMode entry() {
        return ((DuressApplication) RuntimeEnvironment.getApplication()).uiAuth.entry;
    }

    static String opened(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunPasswordsThenLoginByRole() {
        KeystoreStandIn.install();
        Activity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText main = ScreenViews.find(first, EditText.class, "");
        EditText decoy = (EditText) ((android.view.ViewGroup) main.getParent()).getChildAt(((android.view.ViewGroup) main.getParent()).indexOfChild(main) + 1);
        Button save = ScreenViews.find(first, Button.class, "Сохранить");
        TextView status = (TextView) ((android.view.ViewGroup) save.getParent()).getChildAt(((android.view.ViewGroup) save.getParent()).indexOfChild(save) + 1);
        main.setText("abc");
        decoy.setText("other1");
        save.performClick();
        assertEquals("Пароль слишком короткий", status.getText().toString());
        main.setText("same1");
        decoy.setText("same1");
        save.performClick();
        assertEquals("Пароли должны различаться", status.getText().toString());
        main.setText("main-pass");
        decoy.setText("look-pass");
        save.performClick();
        assertEquals(DuressV3Activity.class.getName(), opened(first));
        assertEquals(LockMode.FULL, entry());

        String[][] cases = {{"wrong-pass", null}, {"look-pass", DecoyActivity.class.getName()}, {"main-pass", DuressV3Activity.class.getName()}};
        for (String[] c : cases) {
            ((DuressApplication) RuntimeEnvironment.getApplication()).uiAuth.entry = LockMode.NONE;
            Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ScreenViews.find(login, EditText.class, "").setText(c[0]);
            ScreenViews.find(login, Button.class, "Войти").performClick();
            if (c[1] == null) {
                ScreenViews.find(login, TextView.class, "Неверный пароль");
                assertNull(shadowOf(login).getNextStartedActivity());
                assertEquals(LockMode.NONE, entry());
            } else {
                assertEquals(c[1], opened(login));
                assertEquals(c[1].endsWith("DecoyActivity") ? LockMode.DECOY : LockMode.FULL, entry());
            }
        }
    }

    @Test
    public void gateSendsToLoginAndClosesWhenTheLastScreenStops() {
        ((DuressApplication) RuntimeEnvironment.getApplication()).uiAuth.entry = LockMode.DECOY;
        ActivityController<DecoyActivity> decoy = Robolectric.buildActivity(DecoyActivity.class).setup();
        Button check = ScreenViews.find(decoy.get(), Button.class, "Проверить");
        check.performClick();
        ScreenViews.find(decoy.get(), TextView.class, "Проверка…");
        assertFalse(check.isEnabled());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        ScreenViews.find(decoy.get(), TextView.class, "Проверка завершена");
        assertTrue(check.isEnabled());

        decoy.pause().stop();
        assertEquals(LockMode.NONE, entry());
        decoy.restart();
        assertTrue(decoy.get().isFinishing());
        assertEquals(LoginActivity.class.getName(), opened(decoy.get()));

        Activity gated = Robolectric.buildActivity(EventHistoryActivity.class).setup().get();
        assertTrue(gated.isFinishing());
        assertEquals(LoginActivity.class.getName(), opened(gated));
    }
}
