package forms;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/** The "no network" form of NetwatchSetupActivity: both app passwords, its two buttons and the PC status line. */
public final class SetupFormViews {
    public final EditText mainPassword;
    public final EditText duressPassword;
    public final View saveAction;
    public final View disableAction;
    public final TextView deviceStatus;

    public SetupFormViews(EditText mainPassword, EditText duressPassword, View saveAction, View disableAction, TextView deviceStatus) {
        this.mainPassword = mainPassword;
        this.duressPassword = duressPassword;
        this.saveAction = saveAction;
        this.disableAction = disableAction;
        this.deviceStatus = deviceStatus;
    }

    /** Clears both password fields. */
    public final void noPasswords() {
        mainPassword.getText().clear();
        duressPassword.getText().clear();
    }
}
