/*
 * Describes one animation segment: start and end values, the frames where it begins and ends, and
 * the interpolators that shape it. Frame positions are turned into 0–1 progress against the owning
 * Composition on first use and then cached, and containsProgress tests a progress against that
 * half-open range. Start and end values can also be cached as primitive float or int, with
 * sentinel constants marking an unfilled cache.
 */
package anim;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import composition.Composition;

public class Keyframe<T> {
    // Sentinel values marking a cached start/end value that has not been computed yet.
    public static final float UNSET_FLOAT = -3987645.8f;
    public static final int UNSET_INT = 784923401;

    @Nullable
    public final Composition composition;
    @Nullable
    public final T startValue;
    @Nullable
    public T endValue;
    // Cached float version of startValue.
    public float cachedStartFloat = UNSET_FLOAT;
    // Cached float version of endValue.
    public float cachedEndFloat = UNSET_FLOAT;
    // Cached int version of startValue.
    public int cachedStartInt = UNSET_INT;
    // Cached int version of endValue.
    public int cachedEndInt = UNSET_INT;

    // The normalized 0-1 start progress value calculated from startFrame / composition duration.
    public float startProgress = Float.MIN_VALUE;
    // The normalized 0-1 end progress value calculated from endFrame / composition duration.
    public float endProgress = Float.MIN_VALUE;

    public final float startFrame;
    @Nullable
    public Float endFrame;

    @Nullable
    public final Interpolator interpolator;
    @Nullable
    public final Interpolator xInterpolator;
    @Nullable
    public final Interpolator yInterpolator;

    /**
     * No constructor sets these, so they stay null until they are assigned directly.
     */
    public PointF startPoint = null;
    public PointF endPoint = null;

    public Keyframe(Composition composition, @Nullable T startValue, @Nullable T endValue,
                    @Nullable Interpolator interpolator, float startFrame,
                    @Nullable Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public Keyframe(Composition composition, @Nullable T startValue, @Nullable T endValue,
                    @Nullable Interpolator xInterpolator, @Nullable Interpolator yInterpolator, float startFrame,
                    @Nullable Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public Keyframe(Composition composition, @Nullable T startValue, @Nullable T endValue,
                    @Nullable Interpolator interpolator, @Nullable Interpolator xInterpolator, @Nullable Interpolator yInterpolator, float startFrame,
                    @Nullable Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Constant-value keyframe: with no composition, getStartProgress returns 0 and getEndProgress
     * returns 1, so containsProgress is true for any progress in [0, 1). Because every
     * interpolator is null, isHold is true.
     */
    public Keyframe(T value) {
        composition = null;
        this.startValue = value;
        this.endValue = value;
        this.interpolator = null;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    /**
     * The start is inclusive and the end exclusive, so at a boundary shared by two adjacent
     * keyframes only the later one contains the progress.
     */
    public boolean containsProgress(@FloatRange(from = 0, to = 1.0) float progress) {
        return progress >= getStartProgress() && progress < getEndProgress();
    }

    public float getEndProgress() {
        if (composition == null) {
            return 1f;
        }
        // Float.MIN_VALUE is the not-yet-computed marker. A null endFrame runs the keyframe to 1.
        // Otherwise the length in frames is scaled by the duration and added to the start:
        // composition start 0, duration 100, startFrame 20 and endFrame 50 give 0.2 + 30/100 =
        // 0.5.
        if (this.endProgress == Float.MIN_VALUE) {
            if (endFrame == null) {
                endProgress = 1f;
            } else {
                float durationFrames = composition.getDurationFrames();
                endProgress = getStartProgress() + ((endFrame - this.startFrame) / durationFrames);
            }
        }
        return endProgress;
    }

    /**
     * These getters require T to be Float, or Integer for the int versions. A null value throws on
     * unboxing, and another type throws ClassCastException. A value that happens to equal the
     * sentinel is read again on each call.
     */
    public float getCachedEndFloat() {
        if (cachedEndFloat == UNSET_FLOAT) {
            cachedEndFloat = (Float) endValue;
        }
        return cachedEndFloat;
    }

    public int getCachedEndInt() {
        if (cachedEndInt == UNSET_INT) {
            cachedEndInt = (Integer) this.endValue;
        }
        return cachedEndInt;
    }

    public float getStartProgress() {
        if (composition == null) {
            return 0f;
        }
        if (startProgress == Float.MIN_VALUE) {
            // Measured from the composition's start frame rather than frame 0: with a composition
            // start of 10 and a duration of 100, a startFrame of 30 gives 0.2.
            startProgress = (startFrame - composition.getStartFrame()) / composition.getDurationFrames();
        }
        return startProgress;
    }

    public float getCachedStartFloat() {
        if (this.cachedStartFloat == UNSET_FLOAT) {
            this.cachedStartFloat = (Float) this.startValue;
        }
        return this.cachedStartFloat;
    }

    public int getCachedStartInt() {
        if (this.cachedStartInt == UNSET_INT) {
            this.cachedStartInt = (Integer) this.startValue;
        }
        return this.cachedStartInt;
    }

    /**
     * True only when all three interpolators are null, as with the single-value constructor or
     * when null is passed for every interpolator.
     */
    public boolean isHold() {
        return this.interpolator == null && this.xInterpolator == null && this.yInterpolator == null;
    }

    @Override
    public String toString() {
        return "Keyframe{" + "startValue=" + startValue + ", endValue=" + endValue + ", startFrame=" + this.startFrame + ", endFrame=" + endFrame + ", interpolator=" + interpolator + '}';
    }
}
