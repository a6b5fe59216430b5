package ru.bralevan.lovehunter.otherLibraries.CircleProgress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * An indeterminate progress ring: an arc that turns round once startAnim() is called.
 */
public class CircleProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float angle;
    private ValueAnimator animator;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // 8 dp converted to pixels; at density 2.0 the stroke is 16 px.
        paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.parseColor("#773a90"));
    }

    public void startAnim() {
        // Cancels an earlier run, so a second call does not leave two animators writing angle.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(0, 360);
        // One full turn every 1500 ms, at a constant speed because of the linear interpolator.
        animator.setDuration(1500);
        // Runs until cancelled; onDetachedFromWindow is where it stops.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animator so it no longer invalidates a view that has left the window.
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets the oval by half the stroke so the ring is not clipped at the view's edges. A 16
        // px stroke gives an 8 px inset.
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // A 270° arc leaves a 90° gap. Angle 0 is at three o'clock, and the arc turns clockwise.
        canvas.drawArc(oval, angle, 270, false, paint);
    }
}
