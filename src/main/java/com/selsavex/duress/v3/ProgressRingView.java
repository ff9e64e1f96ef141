package com.selsavex.duress.v3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The hold-to-signal ring: a track circle, a progress arc, a title in the middle (accent while
 * armed, grey otherwise) and a subtitle below it, drawn with the two paints it is given.
 */
public class ProgressRingView extends View {
    public final Paint titlePaint;
    public final Paint subtitlePaint;
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF oval = new RectF();
    public float progress;
    public boolean armed;
    public String title = "";
    public String subtitle = "";

    public ProgressRingView(Context context, Paint titlePaint, Paint subtitlePaint) {
        super(context);
        this.titlePaint = titlePaint;
        this.subtitlePaint = subtitlePaint;
        float density = context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(10 * density);
        trackPaint.setColor(-12235952);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(10 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(-34696);
        setClickable(true);
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public void setArmed(boolean armed) {
        this.armed = armed;
        invalidate();
    }

    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        invalidate();
    }

    /** Square, as wide as allowed but at most 220dp. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int max = Math.round(220 * getResources().getDisplayMetrics().density);
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? max : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, Math.min(width, max));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float inset = trackPaint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - size / 2f + inset, cy - size / 2f + inset, cx + size / 2f - inset, cy + size / 2f - inset);
        canvas.drawOval(oval, trackPaint);
        if (progress > 0f) {
            canvas.drawArc(oval, -90f, progress * 360f, false, arcPaint);
        }
        titlePaint.setColor(armed ? -34696 : -5131342);
        canvas.drawText(title, cx, cy, titlePaint);
        canvas.drawText(subtitle, cx, cy + subtitlePaint.getTextSize() * 1.6f, subtitlePaint);
    }
}
