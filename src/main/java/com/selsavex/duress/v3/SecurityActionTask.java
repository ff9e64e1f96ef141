/*
 * Runnable that acts on the allowed result for one of two actions on DuressV3Activity: mode 0 is a
 * full reset, and any other mode changes both passwords. When allowed, it opens a confirmation or
 * edit dialog. Otherwise it shows an info message saying the action is unavailable. It builds
 * dialogs and views, so it belongs on the main thread. It returns early if the activity is already
 * destroyed.
 */
package com.selsavex.duress.v3;

import android.widget.EditText;
import android.widget.LinearLayout;
import kotlin.jvm.internal.Intrinsics;

public final class SecurityActionTask implements Runnable {
    public final int mode;
    public final DuressV3Activity activity;
    public final boolean allowed;

    public SecurityActionTask(int mode, DuressV3Activity activity, boolean allowed) {
        this.mode = mode;
        this.activity = activity;
        this.allowed = allowed;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean allowed = this.allowed;
        DuressV3Activity activity = this.activity;
        switch (this.mode) {
            case 0:
                // A result that arrives after the activity is destroyed is dropped, because a
                // dialog cannot be shown for it.
                if (activity.isDestroyed()) {
                    return;
                }
                if (allowed) {
                    dialog.AlertDialogBuilder builder = new dialog.AlertDialogBuilder(activity);
                    dialog.AlertDialogParams params = (dialog.AlertDialogParams) builder.P;
                    params.mTitle = "Новый вход — сброс всего";
                    params.mMessage = "Привязки ПК и оба пароля будут стёрты без возврата. ПК придётся привязать заново.";
                    builder.setNegativeButton("Отмена", null);
                    // Only the positive button starts the reset, via ResetClickListener mode 0.
                    // Cancel just closes the dialog.
                    builder.setPositiveButton("Сбросить", new ResetClickListener(activity, 0));
                    builder.show();
                    return;
                }
                // Shown when allowed is false; the text asks the user to turn off the offline mode
                // on every PC first.
                activity.showInfo("Сброс недоступен", "Сначала отключите режим «нет сети» на всех ПК и дождитесь квитанции.");
                return;
            default:
                if (activity.isDestroyed()) {
                    return;
                }
                if (allowed) {
                    ViewFactory ui = activity.ui;
                    if (ui == null) {
                        // ui is a lateinit property. Each read is rechecked and throws
                        // UninitializedPropertyAccessException if the activity never set it.
                        Intrinsics.throwUninitializedPropertyAccessException("ui");
                        throw null;
                    }
                    EditText masterField = ui.passwordField("Новый основной пароль");
                    ViewFactory ui2 = activity.ui;
                    if (ui2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("ui");
                        throw null;
                    }
                    EditText plainField = ui2.passwordField("Новый пароль обычного вида");
                    ViewFactory ui3 = activity.ui;
                    if (ui3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("ui");
                        throw null;
                    }
                    // Holds both password fields and one shared visibility toggle.
                    LinearLayout layout = ui3.column();
                    ViewFactory ui4 = activity.ui;
                    if (ui4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("ui");
                        throw null;
                    }
                    int left = ui4.dp(20);
                    ViewFactory ui5 = activity.ui;
                    if (ui5 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("ui");
                        throw null;
                    }
                    int top = ui5.dp(8);
                    ViewFactory ui6 = activity.ui;
                    if (ui6 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("ui");
                        throw null;
                    }
                    // Padding is 20dp on the sides and 8dp on top, converted to pixels by dp, with
                    // none at the bottom.
                    layout.setPadding(left, top, ui6.dp(20), 0);
                    layout.addView(masterField);
                    layout.addView(plainField);
                    ViewFactory ui7 = activity.ui;
                    if (ui7 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("ui");
                        throw null;
                    }
                    // A single toggle unmasks or masks both fields together.
                    layout.addView(ui7.passwordToggle(masterField, plainField));
                    dialog.AlertDialogBuilder builder2 = new dialog.AlertDialogBuilder(activity);
                    dialog.AlertDialogParams params2 = (dialog.AlertDialogParams) builder2.P;
                    params2.mTitle = "Изменить пароли";
                    params2.mView = layout;
                    builder2.setNegativeButton("Отмена", null);
                    // The Save listener gets both fields and reads their text when pressed.
                    builder2.setPositiveButton("Сохранить", new DialogClickListener2(activity, masterField, plainField, 2));
                    builder2.show();
                    return;
                }
                // Shown when allowed is false; the text asks the user to turn off the offline mode
                // on every PC first.
                activity.showInfo("Смена паролей недоступна", "Сначала отключите режим «нет сети» на всех ПК и дождитесь квитанции.");
                return;
        }
    }
}
