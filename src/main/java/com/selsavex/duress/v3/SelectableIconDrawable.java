/*
 * Draws one of three stroked icons, laid out on a 24-unit grid scaled to the bounds' width. The
 * stroke color follows the selected state. Because the drawable reports itself as stateful, the
 * view passes in state changes. onStateChange swaps the paint color and invalidates only when the
 * color actually changes, and draw uses that paint.
 */
package com.selsavex.duress.v3;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Tab icon drawn in code: 0 the signal ring, 1 a PC monitor, 2 settings sliders. Accent while the
 * tab is selected, grey otherwise.
 */
public final class SelectableIconDrawable extends Drawable {
    public final int tab;
    public final int size;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SelectableIconDrawable(int tab, int size) {
        this.tab = tab;
        this.size = size;
        paint.setStyle(Paint.Style.STROKE);
        // The stroke scales with the intrinsic size. For example, a size of 48 gives a 4px stroke.
        paint.setStrokeWidth(size / 12f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(-5131342);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // One grid unit is the width divided by 24. With a width of 48, u is 2, so the outer ring
        // of tab 0 has a radius of 9u, or 18px.
        float u = b.width() / 24f;
        float x = b.left;
        float y = b.top;
        if (tab == 0) {
            canvas.drawCircle(x + 12 * u, y + 12 * u, 9 * u, paint);
            canvas.drawCircle(x + 12 * u, y + 12 * u, 3 * u, paint);
        } else if (tab == 1) {
            canvas.drawRect(x + 3 * u, y + 4 * u, x + 21 * u, y + 16 * u, paint);
            canvas.drawLine(x + 12 * u, y + 16 * u, x + 12 * u, y + 20 * u, paint);
            canvas.drawLine(x + 8 * u, y + 20 * u, x + 16 * u, y + 20 * u, paint);
        } else {
            for (int i = 0; i < 3; i++) {
                // The three lines sit at 6, 12 and 18 units. The knob is at 8 units on the first
                // and last lines and at 15 on the middle one.
                float ly = y + (6 + 6 * i) * u;
                canvas.drawLine(x + 3 * u, ly, x + 21 * u, ly, paint);
                canvas.drawCircle(x + (i == 1 ? 15 : 8) * u, ly, 2 * u, paint);
            }
        }
    }

    @Override
    public boolean isStateful() {
        // Returning true is what makes the view deliver state changes to onStateChange.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean selected = false;
        for (int s : state) {
            // Any state_selected entry in the array counts as selected.
            if (s == android.R.attr.state_selected) {
                selected = true;
            }
        }
        int color = selected ? -34696 : -5131342;
        // Returning false with no invalidation skips a redraw when the color is already correct.
        if (paint.getColor() == color) {
            return false;
        }
        paint.setColor(color);
        invalidateSelf();
        return true;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The icon is only thin strokes, so most of its pixels stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
