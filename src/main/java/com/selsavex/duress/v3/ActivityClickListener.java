package com.selsavex.duress.v3;

import android.view.View;

/** A tab of the bottom bar: shows its page. */
public final class ActivityClickListener implements View.OnClickListener {
    public final DuressV3Activity activity;
    public final int tab;

    public ActivityClickListener(DuressV3Activity activity, int tab) {
        this.activity = activity;
        this.tab = tab;
    }

    @Override
    public void onClick(View view) {
        activity.showPage(tab);
    }
}
