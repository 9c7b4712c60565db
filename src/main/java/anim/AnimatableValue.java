/*
 * Holds a value of type T alongside a KeyframeList and an optional listener. getInterpolatedValue
 * hands its seven frame arguments to keyframes.set and passes the result to getValue. setValue
 * replaces the value and then notifies the listener when one is attached.
 */
package anim;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import animation.AnimationListener;

public class AnimatableValue<T> {
    @Nullable
    public AnimationListener<?, ?> listener;

    public final KeyframeList<T> keyframes = new KeyframeList<>();

    @Nullable
    public T value = null;

    public AnimatableValue() {
    }

    public AnimatableValue(@Nullable T value) {
        this.value = value;
    }

    /**
     * The base version ignores the keyframe data and returns the stored value, which may be null;
     * subclasses can override it to compute a value from the keyframes.
     */
    @Nullable
    public T getValue(KeyframeList<T> keyframes) {
        return value;
    }

    @Nullable
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public final T getInterpolatedValue(float progress, float keyframeProgress, T startValue, T endValue, float linearKeyframeProgress, float linearInnerKeyframeProgress, float overallProgress) {
        return getValue(keyframes.set(progress, keyframeProgress, startValue, endValue, linearKeyframeProgress, linearInnerKeyframeProgress, overallProgress));
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public final void setListener(@Nullable AnimationListener<?, ?> listener) {
        this.listener = listener;
    }

    public final void setValue(@Nullable T value) {
        this.value = value;
        if (listener != null) {
            listener.notifyListeners();
        }
    }
}
