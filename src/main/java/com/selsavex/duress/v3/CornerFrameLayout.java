package com.selsavex.duress.v3;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;

/**
 * A card: a vertical column on the surface colour with rounded corners and a 1dp outline of the
 * given colour (the grey stroke when none is given).
 */
public class CornerFrameLayout extends LinearLayout {
    public CornerFrameLayout(Context context) {
        this(context, -12235952);
    }

    public CornerFrameLayout(Context context, int strokeColor) {
        super(context);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(-14012621);
        background.setCornerRadius(12 * density);
        background.setStroke(Math.round(density), strokeColor);
        setBackground(background);
    }
}
