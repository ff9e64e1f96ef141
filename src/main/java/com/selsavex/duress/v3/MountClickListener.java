/*
 * Handles the mount dialog's confirm button. It checks the container chosen in the
 * VolumePickerView and the typed password, builds a MountRequest through VolumeKeyFactory, and
 * queues a ScreenTask on the activity's executor. Any validation failure is written to the view's
 * status text and nothing is sent.
 */
package com.selsavex.duress.v3;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

public final class MountClickListener implements DialogInterface.OnClickListener {
    public final VolumePickerView state;
    public final MountActivity activity;
    public final V3Config profile;
    public final String name;

    public MountClickListener(VolumePickerView volumePickerView, MountActivity mountActivity, V3Config v3Config, String name) {
        this.state = volumePickerView;
        this.activity = mountActivity;
        this.profile = v3Config;
        this.name = name;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        VolumePickerView volumePickerView = this.state;
        String selected = volumePickerView.selectedLetter;
        TextView statusView = volumePickerView.statusView;
        MountRequest request = null;
        if (selected == null) {
            statusView.setText("Выберите контейнер");
        } else {
            EditText editText = volumePickerView.passwordInput;
            String password = editText.getText().toString();
            // The password field is cleared as soon as it is read, even when a later check fails,
            // so the user must retype it after any error.
            editText.getText().clear();
            if (password.length() == 0) {
                statusView.setText("Введите пароль тома");
            } else {
                try {
                    // VolumeKeyFactory reports bad input with IllegalArgumentException. Its
                    // message is shown as is, with a generic fallback when it has none, and
                    // request stays null so nothing is queued.
                    request = VolumeKeyFactory.create(selected, volumePickerView.letterInput.getText().toString(), password, volumePickerView.pcPublicKey);
                } catch (IllegalArgumentException e) {
                    String message = e.getMessage();
                    if (message == null) {
                        message = "Проверьте ввод";
                    }
                    statusView.setText(message);
                }
            }
        }
        // request is non-null only when a container was chosen, the password was non-empty and the
        // factory succeeded.
        if (request != null) {
            // The button is disabled before queueing, so a second tap cannot queue a duplicate
            // request.
            volumePickerView.mountButton.setEnabled(false);
            statusView.setText("Отправка…");
            MountActivity mountActivity = this.activity;
            String name = this.name;
            mountActivity.executor.execute(new ScreenTask(this.profile, name, request, mountActivity, volumePickerView, 1));
        }
    }
}
