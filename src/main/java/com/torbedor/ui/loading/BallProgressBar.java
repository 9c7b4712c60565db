/*
 * Draws three circles whose radii follow a sine of one shared phase. startBallAnimation runs a 900
 * ms ValueAnimator that sweeps phase from 0 to 1 forever and redraws on every frame, and onDraw
 * turns that phase into each ball's size. stopBallAnimation cancels the animator and resets the
 * phase. Detaching from the window calls it, so no animator keeps running for a view that is no
 * longer shown.
 */
package com.torbedor.ui.loading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.torbedor.ui.R;

/**
 * Three balls in a row that grow and shrink one after another while the animation runs.
 */
public class BallProgressBar extends View {
    public static final int BALL_COUNT = 3;

    public Paint paint;
    public ValueAnimator animator;
    /**
     * Position in the current cycle, from 0 to 1; 0 while stopped.
     */
    public float phase;

    public BallProgressBar(Context context) {
        this(context, null);
    }

    public BallProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BallProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.ui_ball_color));
    }

    public void startBallAnimation() {
        // Calling this again while it runs does nothing, so the balls do not jump back to phase 0.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopBallAnimation() {
        if (animator != null) {
            animator.cancel();
            // The animator is dropped after cancel, so the next start builds a new one.
            animator = null;
        }
        phase = 0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopBallAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Balls share the width in equal slots. The largest radius is 80% of half the smaller of
        // slot width and view height; for example, 300×60 gives slots of 100 and a radius of 24.
        float step = getWidth() / (float) BALL_COUNT;
        float maxRadius = Math.min(step, getHeight()) / 2f * 0.8f;
        for (int i = 0; i < BALL_COUNT; i++) {
            // Each ball is a third of a cycle behind the one before it.
            float t = (phase + (BALL_COUNT - i) / (float) BALL_COUNT) % 1f;
            // Scale runs from 0.5 at t 0 to 1 at t 0.5, so no ball shrinks below half size; t
            // 0.333 gives sin(π/3)≈0.866 and a scale of about 0.93.
            float scale = 0.5f + 0.5f * (float) Math.abs(Math.sin(Math.PI * t));
            canvas.drawCircle(step * i + step / 2f, getHeight() / 2f, maxRadius * scale, paint);
        }
    }
}
