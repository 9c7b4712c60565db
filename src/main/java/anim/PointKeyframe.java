/*
 * PointF specialization of BaseKeyframeValue that interpolates x and y separately with
 * MiscUtils.lerpFloat.
 */
package anim;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import utils.MiscUtils;

public class PointKeyframe extends BaseKeyframeValue<PointF> {
    public final PointF tempPoint = new PointF();

    public PointKeyframe(PointF startValue, PointF endValue) {
        super(startValue, endValue);
    }

    public PointKeyframe(PointF startValue, PointF endValue, Interpolator interpolator) {
        super(startValue, endValue, interpolator);
    }

    @Override
    public PointF interpolate(PointF startValue, PointF endValue, float progress) {
        float x = MiscUtils.lerpFloat(startValue.x, endValue.x, progress);
        float y = MiscUtils.lerpFloat(startValue.y, endValue.y, progress);
        // Every call writes into and returns the same tempPoint, so the result is overwritten by
        // the next call and must be copied if it is kept.
        tempPoint.set(x, y);
        return tempPoint;
    }
}
