/*
 * Runnable with three behaviours chosen by mode, each finishing some earlier work. Mode 0 reports
 * whether saving the detail screen's selections succeeded and syncs its dirty flag. Mode 1 sends
 * an allow or deny decision for an unbind request and posts the result to the UI thread. Any other
 * mode updates a helper-readiness label.
 */
package com.selsavex.duress.v3;

import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class PendingActionTask implements Runnable {
    public final int mode;
    public final AuthGatedActivity activity;
    public final Object payload;
    public final boolean flag;

    /**
     * Always mode 0: flag tells whether the save succeeded, and collectSelections is the list that
     * was sent.
     */
    public PendingActionTask(DeviceDetailActivity activity_res, boolean flag_res, ArrayList collectSelections) {
        this.mode = 0;
        this.activity = activity_res;
        this.flag = flag_res;
        this.payload = collectSelections;
    }

    public PendingActionTask(AuthGatedActivity authGatedActivity, Object obj, boolean flag_res, int mode) {
        this.mode = mode;
        this.activity = authGatedActivity;
        this.payload = obj;
        this.flag = flag_res;
    }

    @Override
    public final void run() {
        try {
            switch (this.mode) {
                case 0:
                    DeviceDetailActivity activity = (DeviceDetailActivity) this.activity;
                    // Skipped once the activity is destroyed, so a finished screen's views are not
                    // touched.
                    if (activity.isDestroyed()) {
                        return;
                    }
                    boolean flag = this.flag;
                    if (flag) {
                        ArrayList expected = (ArrayList) this.payload;
                        // Choices may change while the save runs, so the current selections are
                        // compared with those sent; sent [a] but now [a, b] leaves scopeDirty true
                        // and the note reports a new unsaved choice.
                        boolean equals = activity.collectSelections().equals(expected);
                        activity.scopeDirty = !equals;
                        DeviceInfo current = activity.scopeState;
                        // The stored state takes the selections that were saved, not the current
                        // ones; with no state yet it stays null.
                        activity.scopeState = current != null
                                ? current.withSelections(expected)
                                : null;
                        TextView textView = activity.note;
                        if (textView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("note");
                            throw null;
                        }
                        textView.setText(!equals ? "Есть новый несохранённый выбор" : "Действия сохранены");
                    }
                    // On failure only the dialog appears and scopeDirty keeps its value; on
                    // success the dialog body is empty.
                    activity.showInfo(!flag ? "Не удалось сохранить" : "Действия сохранены", flag ? "" : "Проверьте связь и повторите.");
                    return;
                case 1:
                    DuressV3Activity activity2 = (DuressV3Activity) this.activity;
                    // The request is sent from whichever thread runs this task; only the outcome
                    // is moved to the UI thread through runOnUiThread.
                    DuressApiClient apiClient = new DuressApiClient(activity2.config.server, activity2.config.token);
                    String unbindId = (String) this.payload;
                    boolean z = this.flag;
                    Intrinsics.checkNotNullParameter(unbindId, "unbindId");
                    // For example, id u1 with flag false sends
                    // {"unbind_id":"u1","decision":"deny"}.
                    String decision = z ? "allow" : "deny";
                    String body = new JSONObject().put("unbind_id", unbindId).put("decision", decision).toString();
                    Intrinsics.checkNotNullExpressionValue(body, "toString(...)");
                    // Any response that isOk rejects counts as failure; both the attempted
                    // decision and whether it succeeded go to ShowResultTask.
                    boolean succeeded = apiClient.post("/unbind/resolve", body).isOk();
                    activity2.runOnUiThread(new ShowResultTask(activity2, this.flag, succeeded));
                    return;
                default:
                    if (!((PhoneResetActivity) this.activity).isDestroyed()) {
                        boolean z2 = this.flag;
                        ((TextView) this.payload).setText(z2 ? "Помощник готов" : "Помощник не готов — восстановите его с этого телефона.");
                        return;
                    }
                    return;
            }
        } catch (Throwable thrown) {
            // JSONObject.put declares the checked JSONException, and rethrow lets it leave run()
            // without being wrapped.
            throw rethrow(thrown);
        }
    }

    // Propagates checked exceptions unchanged, since run() cannot declare them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
