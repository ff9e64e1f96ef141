/*
 * Dialog button handler with three behaviours chosen by mode, which share the generic fields. Mode
 * 0 expands the chosen app on the device detail screen and scrolls to it, and mode 1 asks to
 * confirm deleting the chosen id. Any other mode saves a new id and password into the auth
 * preference store. In modes 0 and 1 the clicked index picks the entry from the list held in
 * items, and the casts in onClick assume the fields were filled to match the mode.
 */
package com.selsavex.duress.v3;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import storage.SharedPrefsStore;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {

    public final int mode;
    public final Object items;
    public final KeyEvent.Callback target;
    public final Object payload;

    /**
     * Always builds a mode 1 listener: names holds the ids shown in the dialog and cfg is passed
     * on to the delete confirmation.
     */
    public DialogClickListener2(DuressV3Activity target, V3Config cfg, List names) {
        this.mode = 1;
        this.target = target;
        this.payload = cfg;
        this.items = names;
    }

    /**
     * Field meanings depend on mode; in the last mode items is the activity, and target and
     * payload are the id and password EditTexts.
     */
    public DialogClickListener2(Object items, KeyEvent.Callback target, Object payload, int mode) {
        this.mode = mode;
        this.items = items;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Object target = this.payload;
        KeyEvent.Callback view = this.target;
        Object obj = this.items;
        switch (this.mode) {
            case 0:
                // i is the position clicked, so it must index the same list the dialog was built
                // from.
                String pkg = ((InventoryApp) ((List) obj).get(i)).app;
                ((DeviceDetailActivity) view).expandedApps.add(pkg);
                // The activity's current scope state is used first; payload is only the fallback
                // when none is set yet.
                DeviceInfo current = ((DeviceDetailActivity) view).scopeState;
                if (current == null) {
                    current = (DeviceInfo) target;
                }
                ((DeviceDetailActivity) view).render(current, false);
                View textView = ((DeviceDetailActivity) view).body;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("body");
                    throw null;
                }
                // Posted to body so the scroll runs on a later UI pass, after render has rebuilt
                // the views; the task finds the group by package name.
                textView.post(new DeviceDetailTask2((DeviceDetailActivity) view, pkg, 0));
                return;
            case 1:
                String id = (String) ((List) obj).get(i);
                DuressV3Activity activity = (DuressV3Activity) view;
                V3Config config = (V3Config) target;
                StartupStepTask onConfirm = new StartupStepTask(activity, 3);
                AppDefaults.showDeleteConfirm(activity, config, id, onConfirm);
                return;
            default:
                DuressV3Activity parent = (DuressV3Activity) obj;
                EditText newId = (EditText) view;
                EditText newPassword = (EditText) target;
                try {
                    // Uses the same store arguments as the login branch of
                    // MultiActionClickListener, so both write the same credentials.
                    AppDefaults.storePasswords(new SharedPrefsStore(parent, "duress_v3_auth", "AXM.Duress.V3.Auth"), newId.getText().toString(), newPassword.getText().toString());
                    parent.showInfo("Готово", "Пароли обновлены.");
                    return;
                } catch (IllegalArgumentException illegalArgumentException) {
                    // storePasswords reports invalid input with IllegalArgumentException; its
                    // message is shown, or a generic error word when the message is null.
                    String message = illegalArgumentException.getMessage();
                    parent.showInfo("Пароли", message == null ? "Ошибка" : message);
                    return;
                }
        }
    }
}
