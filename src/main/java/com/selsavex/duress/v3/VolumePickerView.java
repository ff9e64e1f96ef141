package com.selsavex.duress.v3;

import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import kotlin.Pair;

/**
 * The mount form: one row per volume the PC reported (a tap selects its key), the drive letter,
 * the volume password, a status line and the mount button.
 */
public final class VolumePickerView {
    public final View root;
    public final Button mountButton;
    public final TextView statusView;
    public final EditText passwordInput;
    public final EditText letterInput;
    public final byte[] pcPublicKey;
    /** The key of the chosen volume; null until one is tapped. */
    public String selectedLetter;

    /** volumes holds (key, label) pairs; pcPublicKey is the PC's 32-byte mount key. */
    public VolumePickerView(MountActivity activity, List<Pair> volumes, byte[] pcPublicKey) {
        this.pcPublicKey = pcPublicKey;
        ViewFactory ui = new ViewFactory(activity);
        LinearLayout column = ui.column();
        column.setPadding(ui.dp(16), ui.dp(12), ui.dp(16), ui.dp(16));
        column.addView(ui.text("\u041c\u043e\u043d\u0442\u0430\u0436 \u0442\u043e\u043c\u0430", 22f, -855055, ui.mediumTypeface));
        column.addView(ui.label(-34696, "\u041a\u041e\u041d\u0422\u0415\u0419\u041d\u0415\u0420\u042b"));
        for (Pair volume : volumes) {
            Button row = ui.button((String) volume.getSecond(), false);
            row.setOnClickListener(new ActionClickListener(this, volume.getFirst(), volume.getSecond(), 3));
            column.addView(row, ui.cardLayoutParams());
        }
        letterInput = new EditText(activity);
        letterInput.setHint("\u0411\u0443\u043a\u0432\u0430 \u0434\u0438\u0441\u043a\u0430, \u043d\u0430\u043f\u0440\u0438\u043c\u0435\u0440 V");
        letterInput.setSingleLine(true);
        letterInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        letterInput.setTextColor(-855055);
        letterInput.setHintTextColor(-5131342);
        column.addView(letterInput, ui.cardLayoutParams());
        passwordInput = ui.passwordField("\u041f\u0430\u0440\u043e\u043b\u044c \u0442\u043e\u043c\u0430");
        column.addView(passwordInput);
        statusView = ui.text("\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u043a\u043e\u043d\u0442\u0435\u0439\u043d\u0435\u0440", 14f, -5131342, ui.regularTypeface);
        column.addView(statusView, ui.cardLayoutParams());
        mountButton = ui.button("\u0421\u043c\u043e\u043d\u0442\u0438\u0440\u043e\u0432\u0430\u0442\u044c", true);
        column.addView(mountButton, ui.cardLayoutParams());
        root = column;
    }
}
