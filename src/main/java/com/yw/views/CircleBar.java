/*
 * Draws a light gray full ring under a blue arc that starts at twelve o'clock and grows clockwise
 * by progress over max, with the progress and an M centred inside. animateProgress moves progress
 * from 0 to its target through a ValueAnimator and redraws on every frame, while setMaxStepNumber
 * changes the divisor. Every size is taken from the view's smaller side at draw time.
 */
package com.yw.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring that fills clockwise with progress out of a maximum, the progress written in its middle. */
public class CircleBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public CircleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMaxStepNumber(int max) {
        this.max = max;
        invalidate();
    }

    public void animateProgress(int progress, int durationMs) {
        ValueAnimator animator = ValueAnimator.ofInt(0, progress);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                CircleBar.this.progress = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A tenth of the smaller side, e.g. 20 px in a 200 by 300 view, which gives an oval from
        // (20,20) to (180,280) so the stroke stays inside the view.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        ringPaint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        ringPaint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        // Progress is clamped to 0..max, and a max of 0 or less draws no arc; e.g. 30 of 120
        // sweeps 90 degrees.
        float sweep = max > 0 ? 360f * Math.max(0, Math.min(progress, max)) / max : 0;
        canvas.drawArc(oval, -90, sweep, false, ringPaint);
        textPaint.setTextSize(stroke * 2);
        canvas.drawText(progress + "M", getWidth() / 2f, (getHeight() - textPaint.ascent() - textPaint.descent()) / 2f, textPaint);
    }
}
