/*
 * Integer specialization of BaseKeyframeValue: the constructors forward the start and end values
 * and an optional interpolator, and interpolate hands the blend at the given progress to
 * MiscUtils.lerpInt.
 */
package anim;

import android.view.animation.Interpolator;

import utils.MiscUtils;

public class IntKeyframe extends BaseKeyframeValue<Integer> {

    public IntKeyframe(Integer startValue, Integer endValue) {
        super(startValue, endValue);
    }

    public IntKeyframe(Integer startValue, Integer endValue, Interpolator interpolator) {
        super(startValue, endValue, interpolator);
    }

    @Override
    public Integer interpolate(Integer startValue, Integer endValue, float progress) {
        return MiscUtils.lerpInt(startValue, endValue, progress);
    }
}
