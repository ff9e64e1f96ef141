/*
 * A click handler that flips a panel between shown and collapsed and relabels the toggle button to
 * match. The mode picks the label pair: 0 for the button-check section, 1 for a plain
 * open/collapse, and any other value for the initial setup and re-pairing section.
 */
package com.selsavex.duress.v3;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ToggleClickListener implements View.OnClickListener {
    public final int mode;
    public final LinearLayout panel;
    public final Button toggleButton;

    public ToggleClickListener(LinearLayout layout, Button button, int mode) {
        this.mode = mode;
        this.panel = layout;
        this.toggleButton = button;
    }

    @Override
    public final void onClick(View v) {
        String text;
        View view = this.panel;
        TextView button = this.toggleButton;
        switch (this.mode) {
            case 0:
                // A GONE panel becomes visible, and any
                // other state, including INVISIBLE, becomes GONE.
                view.setVisibility(view.getVisibility() != View.GONE ? View.GONE : View.VISIBLE);
                // The label is chosen from the visibility just set, so it always matches the
                // panel's new state.
                if (view.getVisibility() == View.VISIBLE) {
                    text = "Скрыть проверку кнопок ▴";
                } else {
                    text = "Настройка и проверка кнопок ▾";
                }
                button.setText(text);
                return;
            case 1:
                // Uses the same GONE test as mode 0.
                view.setVisibility(view.getVisibility() != View.GONE ? View.GONE : View.VISIBLE);
                if (view.getVisibility() == View.VISIBLE) {
                    text = "Свернуть ▴";
                } else {
                    text = "Открыть ▾";
                }
                button.setText(text);
                return;
            default:
                // Unlike modes 0 and 1, this tests for VISIBLE, so VISIBLE becomes GONE and GONE
                // or INVISIBLE becomes VISIBLE; an INVISIBLE panel opens here but collapses in the
                // other modes.
                view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                if (view.getVisibility() == View.VISIBLE) {
                    text = "Скрыть первоначальную настройку ▴";
                } else {
                    text = "Первоначальная настройка / повторное сопряжение ▾";
                }
                button.setText(text);
                return;
        }
    }
}
