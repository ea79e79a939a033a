/*
 * Computes points on a cubic Bezier curve for a property animation: the two control points given
 * at construction bend the path, and each evaluate call maps the animator's fraction and the start
 * and end points to a new point on that curve.
 */
package com.galmeto.meshow.room.widget;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

/**
 * Custom type evaluator for tween between two points based on bezier curve.
 */
public class BezierPointEvaluator implements TypeEvaluator<PointF> {

    private PointF control1;
    private PointF control2;

    public BezierPointEvaluator(PointF control1, PointF control2) {
        super();
        this.control1 = control1;
        this.control2 = control2;
    }

    @Override
    public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
        float percent = 1 - fraction;
        PointF point = new PointF();
        // The four weights are (1-t)^3, 3t(1-t)^2, 3t^2(1-t) and t^3, and they always sum to 1. At
        // fraction 0.5 they are 0.125, 0.375, 0.375 and 0.125.
        point.x = percent * percent * percent * startValue.x
                + 3 * fraction * percent * percent * control1.x
                + 3 * fraction * fraction * percent * control2.x
                + fraction * fraction * fraction * endValue.x;
        point.y = percent * percent * percent * startValue.y
                + 3 * fraction * percent * percent * control1.y
                + 3 * fraction * fraction * percent * control2.y
                + fraction * fraction * fraction * endValue.y;

        return point;
    }
}
