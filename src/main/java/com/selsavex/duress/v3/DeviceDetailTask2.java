/*
 * Runnable for the device detail screen with two behaviours chosen by mode. Mode 0 scrolls to the
 * group view registered under text. Any other mode ends a pending save and shows text both in the
 * note and in an info dialog titled VeraCrypt.
 */
package com.selsavex.duress.v3;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import kotlin.jvm.internal.Intrinsics;

public final class DeviceDetailTask2 implements Runnable {

    public final int mode;

    public final DeviceDetailActivity activity;
    /**
     * Group key in mode 0 and the message to display otherwise.
     */
    public final String text;

    public DeviceDetailTask2(DeviceDetailActivity deviceDetailActivity, String str, int i) {
        this.mode = i;
        this.activity = deviceDetailActivity;
        this.text = str;
    }

    @Override
    public final void run() {

        switch (this.mode) {
            case 0: {
                View view = this.activity.groupViews.get(this.text);
                // An unknown key leaves the scroll position unchanged.
                if (view != null) {
                    ScrollView scrollView = activity.scrollView;
                    if (scrollView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("scroller");
                        throw null;
                    }
                    View body = activity.body;
                    if (body == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("body");
                        throw null;
                    }
                    // The group view's top is measured inside body, so body's own offset in the
                    // scroll view is added; a view at 300 inside a body at 120 scrolls to 420.
                    scrollView.smoothScrollTo(0, view.getTop() + body.getTop());
                    return;
                }
                return;
            }
            default: {
                // Cleared before the destroyed check, so the pending flag resets even when the
                // screen is gone and nothing is shown.
                this.activity.pendingSave = false;
                if (!this.activity.isDestroyed()) {
                    TextView note = this.activity.note;
                    if (note == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("note");
                        throw null;
                    }
                    note.setText(this.text);
                    this.activity.showInfo("VeraCrypt", this.text);
                    return;
                }
                return;
            }
        }
    }
}
