// Stand-in for com.todddavies.components.progressbar.ProgressWheel (the ProgressWheel library),
// which no registry serves. Written from its callers here: a ring that draws an arc of
// getProgress() degrees (0-360) in its bar colour.
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {

    /** Bar thickness in dp. */
    private static final float BAR_WIDTH_DP = 6f;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barBounds = new RectF();
    private int progress;
    private int barColor = Color.WHITE;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.BUTT);
        barPaint.setStrokeWidth(BAR_WIDTH_DP * context.getResources().getDisplayMetrics().density);
        barPaint.setColor(barColor);
    }

    /** Sets the arc length in degrees, kept between 0 and 360. */
    public void setProgress(int degrees) {
        progress = Math.max(0, Math.min(360, degrees));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setBarColor(int color) {
        barColor = color;
        barPaint.setColor(color);
        invalidate();
    }

    public int getBarColor() {
        return barColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = barPaint.getStrokeWidth() / 2f;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float side = Math.min(width, height);
        if (side <= 2 * half) {
            return;
        }
        float left = getPaddingLeft() + (width - side) / 2f;
        float top = getPaddingTop() + (height - side) / 2f;
        barBounds.set(left + half, top + half, left + side - half, top + side - half);
        // The arc starts at 12 o'clock and runs clockwise.
        canvas.drawArc(barBounds, -90f, progress, false, barPaint);
    }
}
