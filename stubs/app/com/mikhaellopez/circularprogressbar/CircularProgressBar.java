// Stand-in for com.mikhaellopez's CircularProgressBar: a View that keeps its progress (0-100) and draws it
// as an arc over a background ring.
package com.mikhaellopez.circularprogressbar;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class CircularProgressBar extends View {

    private float progress;
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        // Attributes given in layout XML are ignored here, unlike the library, which reads the
        // progress, bar widths and colours from them; this stub always starts with a 4dp black arc
        // over a 2dp grey ring.
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setColor(Color.BLACK);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(2 * density);
        backgroundPaint.setColor(Color.GRAY);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = Math.min(progress, 100);
        invalidate();
    }

    public void setProgressWithAnimation(float progress, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress", progress);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    public void setColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    // The colour of the background ring, as in the library (not the View's background).
    @Override
    public void setBackgroundColor(int backgroundColor) {
        backgroundPaint.setColor(backgroundColor);
        invalidate();
    }

    public void setProgressBarWidth(float width) {
        progressPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBackgroundProgressBarWidth(float width) {
        backgroundPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = Math.max(progressPaint.getStrokeWidth(), backgroundPaint.getStrokeWidth()) / 2;
        canvas.drawOval(inset, inset, getWidth() - inset, getHeight() - inset, backgroundPaint);
        canvas.drawArc(inset, inset, getWidth() - inset, getHeight() - inset, -90, progress * 360 / 100, false, progressPaint);
    }
}
