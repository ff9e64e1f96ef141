package com.selsavex.duress.v3;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;


/**
 * Press and hold on the signal ring: a press on an armed ring starts a HoldProgressTask; lifting
 * the finger or a cancelled gesture stops it before it completes.
 */
public final class ArmTouchListener implements View.OnTouchListener {
    public final ProgressRingView ring;
    public final DuressV3Activity activity;

    public ArmTouchListener(ProgressRingView ring, DuressV3Activity activity) {
        this.ring = ring;
        this.activity = activity;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!ring.armed) {
                    return false;
                }
                // Keeps the scrolling page from taking over the gesture while the ring is held.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                DuressV3Activity.access$cancelHold(activity);
                HoldState hold = DuressV3Activity.access$getHold$p(activity);
                hold.active = true;
                HoldProgressTask task = new HoldProgressTask(activity, SystemClock.uptimeMillis());
                activity.holdTask = task;
                hold.task = task;
                DuressV3Activity.access$getHandler$p(activity).post(task);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                DuressV3Activity.access$cancelHold(activity);
                return true;
            default:
                return true;
        }
    }
}
