/*
 * View click handler with three behaviours chosen by mode; each branch casts the generic fields
 * back to the types it needs. Mode 0 opens or closes an app's box on the device detail screen and
 * refreshes its label. Mode 1 saves the login id and password and opens the main duress screen.
 * Any other mode asks for confirmation before mounting a volume.
 */
package com.selsavex.duress.v3;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import storage.SharedPrefsStore;

public final class MultiActionClickListener implements View.OnClickListener {

    public final int mode;
    public final KeyEvent.Callback target;
    public final Object context;
    public final Object item;
    public final Object label;

    /**
     * Arguments fill target, context, item and label in order; the parameter names fit mode 1
     * only, and the caller must pass the types the chosen mode casts to, or onClick fails with
     * ClassCastException.
     */
    public MultiActionClickListener(KeyEvent.Callback base, Object id, Object password, Object status, int no) {
        this.mode = no;
        this.target = base;
        this.context = id;
        this.item = password;
        this.label = status;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                LinearLayout box = (LinearLayout) this.target;
                int visibility = box.getVisibility();
                DeviceDetailActivity activity = (DeviceDetailActivity) this.context;
                InventoryApp item = (InventoryApp) this.item;
                // A visible box collapses and its app leaves expandedApps; otherwise it opens and
                // is added, so the set mirrors what is open.
                if (visibility == View.VISIBLE) {
                    box.setVisibility(View.GONE);
                    activity.expandedApps.remove(item.app);
                } else {
                    box.setVisibility(View.VISIBLE);
                    activity.expandedApps.add(item.app);
                }

                // Runs after the toggle, so the label is built from the box in its new state.
                String labelText = DeviceDetailActivity.buildAppLabel(activity, box, item);
                ((TextView) this.label).setText(labelText);
                return;
            case 1:
                LoginActivity activity1 = (LoginActivity) this.target;
                EditText id = (EditText) this.context;
                EditText password = (EditText) this.item;
                try {
                    // Same store arguments as the password dialog in DialogClickListener2, so both
                    // paths write the same credentials.
                    AppDefaults.storePasswords(new SharedPrefsStore(activity1, "duress_v3_auth", "AXM.Duress.V3.Auth"), id.getText().toString(), password.getText().toString());
                    // Reached only when storePasswords returns normally; invalid input keeps the
                    // user on the login screen with the exception message shown in the label.
                    activity1.openMode(DuressV3Activity.class);
                    return;
                } catch (IllegalArgumentException illegalArgumentException) {
                    String message = illegalArgumentException.getMessage();
                    ((TextView) this.label).setText(message);
                    return;
                }
            default:
                MountActivity activity2 = (MountActivity) this.target;
                // The title and message are written straight into the builder's params instead of
                // through setters; the dialog warns to continue only if the PC is safe.
                dialog.AlertDialogBuilder alertDialogBuilder = new dialog.AlertDialogBuilder(activity2);
                dialog.AlertDialogParams params = (dialog.AlertDialogParams) alertDialogBuilder.P;
                params.mTitle = "Открыть данные на этом ПК?";
                params.mMessage = "Продолжайте, только если ПК сейчас в безопасности.";
                alertDialogBuilder.setNegativeButton("Отмена", null);
                VolumePickerView volumePicker = (VolumePickerView) this.context;
                String status = (String) this.label;
                V3Config config = (V3Config) this.item;
                // Only the positive button starts the mount, through MountClickListener with the
                // picker, config and status; Cancel just dismisses.
                alertDialogBuilder.setPositiveButton("Смонтировать", new MountClickListener(volumePicker, activity2, config, status));
                alertDialogBuilder.show();
                return;
        }
    }
}
