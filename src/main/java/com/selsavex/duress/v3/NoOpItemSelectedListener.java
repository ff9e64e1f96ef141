package com.selsavex.duress.v3;

import android.view.View;
import android.widget.AdapterView;

/** The settings spinners act only when the form is saved, so a selection does nothing here. */
public final class NoOpItemSelectedListener implements AdapterView.OnItemSelectedListener {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
