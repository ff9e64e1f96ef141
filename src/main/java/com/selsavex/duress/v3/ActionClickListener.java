/*
 * Dispatches one of five click behaviours selected by which, each reading the three untyped slots
 * as different view or activity types. Case 0 disables a button, shows a checking message and
 * posts DecoyCheckDone to the main looper after 1.5 s. Case 1 lists a PC's apps in a dialog, and
 * case 2 validates a port and a six-digit pairing code before starting HelperPairTask. Case 3
 * records a volume letter choice, and any other value turns two checkbox states into a bitmask and
 * asks for confirmation before PhoneReset changes. The casts must match what the caller passed for
 * that which, or onClick throws ClassCastException.
 */
package com.selsavex.duress.v3;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick: 0 to 3 have their own cases, and every other value falls to the
     * checkbox branch.
     */
    public final int which;
    /**
     * Untyped slots whose meaning depends on which; for case 2, first and second are the port and
     * code EditTexts and third is the HelperRecoveryActivity.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The int comes last in the argument list but is stored as which; obj, obj2 and obj3 fill
     * first, second and third in that order.
     */
    public ActionClickListener(Object obj, Object obj2, Object obj3, int i) {
        this.which = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i;
        int i3 = this.which;
        // Local names run opposite to the fields: obj holds third and obj3 holds first, so read
        // each case with that mapping.
        Object obj = this.third;
        Object obj2 = this.second;
        Object obj3 = this.first;
        switch (i3) {
            case 0:
                ((Button) obj3).setEnabled(false);
                ((TextView) obj2).setText("Проверка…");
                // The same Button and TextView go to DecoyCheckDone so it can update them after
                // 1500 ms; the trailing 1 is passed through unchanged.
                new Handler(Looper.getMainLooper()).postDelayed(new DecoyCheckDone((DecoyActivity) obj, (Button) obj3, (TextView) obj2, 1), 1500L);
                return;
            case 1:
                DeviceDetailActivity deviceDetailActivity = (DeviceDetailActivity) obj3;
                dialog.AlertDialogBuilder alertBuilder = new dialog.AlertDialogBuilder(deviceDetailActivity);
                dialog.AlertDialogParams alertParams = (dialog.AlertDialogParams) alertBuilder.P;
                alertParams.mTitle = "Приложения на этом ПК";
                List<InventoryApp> list2 = (List) obj2;
                // Each row shows the app name, or its id when the name is blank. Rows keep
                // list2's order so a clicked index matches the list passed to
                // DialogClickListener2.
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list2, 10));
                for (InventoryApp inventoryApp : list2) {
                    String str = inventoryApp.label;
                    if (StringsKt.isBlank(str)) {
                        str = inventoryApp.app;
                    }
                    arrayList.add(str);
                }
                // Item order matches list2, so the index DialogClickListener2 receives selects the
                // right InventoryApp.
                alertParams.mItems = (CharSequence[]) arrayList.toArray(new String[0]);
                alertParams.mOnClickListener = new DialogClickListener2(list2, deviceDetailActivity, (DeviceInfo) obj, 0);
                alertBuilder.setNegativeButton("Закрыть", null);
                alertBuilder.show();
                return;
            case 2:
                EditText editText = (EditText) obj3;
                EditText editText2 = (EditText) obj2;
                HelperRecoveryActivity helperRecoveryActivity = (HelperRecoveryActivity) obj;
                try {
                    // The port is parsed before the code is checked, so a bad port is reported
                    // first; both failures arrive as IllegalArgumentException and land in the
                    // catch below.
                    int iParsePort = AppDefaults.parsePort(StringsKt.trim(editText.getText().toString()).toString());
                    String string = StringsKt.trim(editText2.getText().toString()).toString();
                    // The code must be exactly six ASCII digits: "123456" passes, while "12345"
                    // and "12a456" fail.
                    if (string == null || !string.matches("[0-9]{6}")) {
                        throw new IllegalArgumentException("Нужен шестизначный код из окна сопряжения Android");
                    }
                    // The field is cleared only after validation succeeds, so a rejected code
                    // stays visible for correction.
                    editText2.getText().clear();
                    helperRecoveryActivity.showBusyState(new HelperPairTask(helperRecoveryActivity, iParsePort, string));
                    return;
                } catch (IllegalArgumentException e) {
                    TextView textView = helperRecoveryActivity.statusView;
                    if (textView != null) {
                        textView.setText(e.getMessage());
                        return;
                    } else {
                        // statusView not yet set: this throws the uninitialized-property error, so
                        // throw null is never reached.
                        Intrinsics.throwUninitializedPropertyAccessException("state");
                        throw null;
                    }
                }
            case 3:
                VolumePickerView volumePickerView = (VolumePickerView) obj3;
                volumePickerView.selectedLetter = (String) obj2;
                // The stored letter comes from second while the status text shows third, so the
                // displayed text need not equal the letter.
                volumePickerView.statusView.setText("Выбрано: " + ((String) obj));
                return;
            default:
                CheckBox checkBox = (CheckBox) obj3;
                // Bit 0: Telegram, bit 1: WhatsApp.
                i = (((CheckBox) obj2).isChecked() ? 2 : 0) | (checkBox.isChecked() ? 1 : 0);
                PhoneResetActivity phoneResetActivity = (PhoneResetActivity) obj;
                // With neither box checked, selection 0 is applied at once and the screen rebuilt,
                // with no confirmation dialog.
                if (i == 0) {
                    PhoneReset.select(phoneResetActivity, 0);
                    phoneResetActivity.buildContent();
                    return;
                }
                dialog.AlertDialogBuilder alertBuilder2 = new dialog.AlertDialogBuilder(phoneResetActivity);
                dialog.AlertDialogParams alertParams2 = (dialog.AlertDialogParams) alertBuilder2.P;
                alertParams2.mTitle = "Включить сброс при сигнале?";
                // Names follow bit order: mask 3 gives "Telegram, WhatsApp" and mask 2 gives just
                // "WhatsApp".
                String[] strArr = {(i & 1) != 0 ? "Telegram" : null, (i & 2) != 0 ? "WhatsApp" : null};
                ArrayList arrayList2 = new ArrayList();
                for (int i2 = 0; i2 < 2; i2++) {
                    String str2 = strArr[i2];
                    if (str2 != null) {
                        arrayList2.add(str2);
                    }
                }
                // A limit of -1 means joinToString never truncates, so the "..." marker is not
                // used.
                alertParams2.mMessage = support.HashUtil.concat("Будут очищены: ", CollectionsKt.joinToString(arrayList2, ", ", "", "", -1, "...", null), ". Это удаление данных. Сейчас ничего не удаляется.");
                alertBuilder2.setNegativeButton("Отмена", null);
                // The mask reaches PhoneResetSelectListener only on confirmation; Cancel has no
                // listener, so nothing here changes the selection.
                alertBuilder2.setPositiveButton("Включить", new PhoneResetSelectListener(phoneResetActivity, i));
                alertBuilder2.show();
                return;
        }
    }
}
