/*
 * Float specialization of BaseKeyframeValue: the constructors forward the start and end values,
 * with an optional interpolator, and interpolate blends the two through MiscUtils.lerpFloat at the
 * given keyframe progress.
 */
package anim;

import android.view.animation.Interpolator;

import utils.MiscUtils;

public class FloatKeyframe extends BaseKeyframeValue<Float> {
    public FloatKeyframe(Float startValue, Float endValue) {
        super(startValue, endValue);
    }

    public FloatKeyframe(Float startValue, Float endValue, Interpolator interpolator) {
        super(startValue, endValue, interpolator);
    }

    @Override
    public Float interpolate(Float startValue, Float endValue, float keyframeProgress) {
        return MiscUtils.lerpFloat(startValue, endValue, keyframeProgress);
    }
}
