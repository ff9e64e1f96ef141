/*
 * One click handler whose behaviour depends on mode. Mode 0 validates a PC name typed in a dialog.
 * If the activity's server and token still match the config captured with the dialog, it queues an
 * ActionTask and closes the dialog. Any other mode flips a shared shown flag, switches password
 * masking on a set of fields and relabels a TextView. The Object fields are cast to different
 * types per mode, so constructor arguments must match the mode.
 */
package com.selsavex.duress.v3;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import dialog.BuiltAlertDialog;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.text.Regex;

public final class PasswordFieldClickListener implements View.OnClickListener {
    /**
     * In mode 0: target is the EditText, owner the DuressV3Activity, state the V3Config, text1 the
     * BuiltAlertDialog and text2 the EnrollTarget. Otherwise: target is a Ref.BooleanRef, owner an
     * EditText array, state a TextView, and text1/text2 the labels for shown/hidden.
     */
    public final int mode;
    public final Object target;
    public final Object owner;
    public final Object state;
    public final Object text1;
    public final Object text2;

    public PasswordFieldClickListener(Object target, Object owner, Object state, Object text1, Object text2, int mode) {
        this.mode = mode;
        this.target = target;
        this.owner = owner;
        this.state = state;
        this.text1 = text1;
        this.text2 = text2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        String label;
        switch (this.mode) {
            case 0:
                Object config = this.state;
                Object input = this.target;
                Object owner = this.owner;
                Regex pattern = JsonParsers.hexIdPattern;
                EditText editText = (EditText) input;
                String text = editText.getText().toString();
                Intrinsics.checkNotNullParameter(text, "text");
                // Reject control characters; blank names fall back to "ПК", longer than 64 chars are rejected.
                int index = 0;
                while (true) {
                    if (index < text.length()) {
                        char ch = text.charAt(index);
                        // The character scan runs on the untrimmed text. A tab or newline
                        // anywhere, even at the edges, rejects the name.
                        if (ch >= ' ' && ch != '\u007f') {
                            index++;
                            continue;
                        }
                    } else {
                        label = StringsKt.trim(text).toString();
                        if (StringsKt.isBlank(label)) {
                            label = "ПК";
                        }
                        // The 64-char limit applies to the trimmed string, including the
                        // "ПК" fallback.
                        if (label.length() <= 64) {
                            break;
                        }
                    }
                    // This line is reached on a control character or on a trimmed label over 64
                    // chars. A null label marks the input as rejected.
                    label = null;
                    break;
                }
                if (label == null) {
                    editText.setError("Название: до 64 символов без переносов строки");
                    return;
                }
                DuressV3Activity activity = (DuressV3Activity) owner;
                // The config captured when the dialog opened is compared with the activity's
                // current one. If the server or token changed in between, the name is not sent.
                if (!Intrinsics.areEqual(activity.config.server, ((V3Config) config).server) || !Intrinsics.areEqual(activity.config.token, ((V3Config) config).token)) {
                    ((BuiltAlertDialog) this.text1).dismiss();
                    activity.showInfo("Настройки изменились", "Отсканируйте QR ещё раз после подключения телефона.");
                    return;
                } else {
                    BuiltAlertDialog dialog = (BuiltAlertDialog) this.text1;
                    // The positive button is disabled before the task is queued, so the same name
                    // cannot be queued twice.
                    dialog.alert.positiveButton.setEnabled(false);
                    activity.executor.execute(new ActionTask((V3Config) config, (EnrollTarget) this.text2, label, activity, 2));
                    dialog.dismiss();
                    return;
                }
            default:
                Ref.BooleanRef shown = (Ref.BooleanRef) this.target;
                // The flag lives in a shared BooleanRef, so every field in the array, and any
                // other holder of the same ref, follows one state.
                shown.element = !shown.element;
                EditText[] editTexts = (EditText[]) this.owner;
                int count = editTexts.length;
                for (int i = 0; i < count; i++) {
                    EditText field = editTexts[i];
                    // Changing the transformation method resets the cursor, so the previous
                    // selection end is restored. It is skipped when the value is -1 (no
                    // selection).
                    int selectionEnd = field.getSelectionEnd();
                    field.setTransformationMethod(shown.element ? null : PasswordTransformationMethod.getInstance());
                    if (selectionEnd >= 0) {
                        field.setSelection(selectionEnd);
                    }
                }
                ((TextView) this.state).setText(shown.element ? (String) this.text1 : (String) this.text2);
                return;
        }
    }
}
