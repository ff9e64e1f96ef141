/*
 * Once the built alert dialog is shown, gives its positive button a PasswordFieldClickListener in
 * mode 0, passing the input field, activity, config, dialog and enroll callback.
 */
package com.selsavex.duress.v3;

import android.content.DialogInterface;
import android.widget.EditText;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final dialog.BuiltAlertDialog dialog;
    public final EditText input;
    public final V3Config helper;
    public final DuressV3Activity activity;
    public final EnrollTarget callback;

    public DialogShowListener(dialog.BuiltAlertDialog dialog, EditText input, DuressV3Activity activity, V3Config helper, EnrollTarget callback) {
        this.dialog = dialog;
            this.input = input;
            this.activity = activity;
            this.helper = helper;
            this.callback = callback;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The click handler is attached in onShow, after the dialog is on screen, and reaches the
        // button through the dialog's alert.
        dialog.BuiltAlertDialog f = this.dialog;
        f.alert.positiveButton.setOnClickListener(new PasswordFieldClickListener(this.input, this.activity, this.helper, this.dialog, this.callback, 0));
    }
}
