/*
 * Floats small heart images upward along curved paths inside this layout. initAttributes reads the
 * image size, travel duration, image list and interpolator choice from XML, or falls back to six
 * built-in heart drawables. onMeasure records the layout size that the path maths depends on. Each
 * addHeart call computes a start point, an end point and two control points near the right-hand
 * side. startFloatingHeart then adds a new image view with a random drawable and runs a
 * fade-and-grow entrance followed by a path animation whose update listener moves, scales and
 * rotates it. When the animation ends, the view is removed from the layout.
 */
package com.galmeto.meshow.room.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.R;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PeriscopeLayout extends RelativeLayout {

    private Interpolator linearInterpolator = new LinearInterpolator();
    private Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private Interpolator decelerateInterpolator = new DecelerateInterpolator();
    private Interpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * A single LayoutParams instance, built once in initAttributes and handed to every heart after
     * its margins are overwritten.
     */
    private LayoutParams layoutParams;
    private List<Integer> drawableIds = new ArrayList<>();
    private Random random = new Random();
    /**
     * Measured size stored by onMeasure. Both stay 0 until the first measure pass, and addHeart
     * and randomPoint read them.
     */
    private int layoutWidth;
    private int layoutHeight;
    private int imageHeight = AppUtil.dpToPx(10.0F);
    private int imageWidth = AppUtil.dpToPx(10.0F);
    /**
     * Applies to the path stage only. The entrance adds a fixed 500 ms, so the default total is
     * about 3.5 s.
     */
    private int duration = 3000; //动画运行时间

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public PeriscopeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private <T extends PathUpdateListener> Animator createHeartAnimator(View target, PointF startPoint, PointF endPoint, @Nullable PointF controlPoint1, @Nullable PointF controlPoint2, @Nullable T pathUpdateListener) {

        // The entrance runs first and the path travel starts only after it, so a heart reaches
        // full size before it moves.
        AnimatorSet enter = createAlphaScaleAnimator(target);
        Animator travel = createPathValueAnimator(target, startPoint, endPoint, controlPoint1, controlPoint2, pathUpdateListener);
        AnimatorSet bezierAnimatorSet = new AnimatorSet();
        bezierAnimatorSet.playSequentially(enter);
        bezierAnimatorSet.playSequentially(enter, travel);
        // The interpolator chosen in initAttributes is set on the whole set.
        bezierAnimatorSet.setInterpolator(interpolator);
        bezierAnimatorSet.setTarget(target);
        return bezierAnimatorSet;
    }

    private <T extends PathUpdateListener> ValueAnimator createPathValueAnimator(View target, PointF startPoint, PointF endPoint, @Nullable PointF controlPoint1, @Nullable PointF controlPoint2, @Nullable T updateListener) {
        // Missing control points are drawn at random. The first gets its y divided by 2, so it
        // lies in the upper part of the range.
        if (null == controlPoint1) {
            controlPoint1 = randomPoint(2);
        }

        if (null == controlPoint2) {
            controlPoint2 = randomPoint(1);
        }

        // Each frame yields a PointF between startPoint and endPoint, shaped by the two control
        // points.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new BezierPointEvaluator(controlPoint1,controlPoint2),startPoint,endPoint);
        // With no listener given, the base PathUpdateListener only moves the view.
        if (null == updateListener) {
            updateListener = (T) new PathUpdateListener(target);
        }
        valueAnimator.addUpdateListener(updateListener);
        valueAnimator.setTarget(target);
        valueAnimator.setDuration(duration);
        return valueAnimator;

    }

    private AnimatorSet createAlphaScaleAnimator(View target) {
        // Alpha and both scales grow together from 0.2 to 1 over 500 ms with linear timing.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(target, View.ALPHA, 0.2f, 1.0f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, View.SCALE_X, 0.2f, 1.f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, View.SCALE_Y, 0.2f, 1.f);

        AnimatorSet enter = new AnimatorSet();
        enter.setDuration(500);
        enter.setInterpolator(new LinearInterpolator());
        enter.playTogether(alpha, scaleX, scaleY);
        enter.setTarget(target);
        return enter;

    }

    /**
     * Picks x in [0, layoutWidth - 100) and y in [0, layoutHeight - 100) divided by dividing. For
     * example, a 600-pixel-high layout with dividing 2 gives y from 0 up to 249.
     */
    private PointF randomPoint(int dividing) {
        PointF pointF = new PointF();
        pointF.x = random.nextInt(layoutWidth - 100);
        pointF.y = random.nextInt(layoutHeight - 100) / dividing;
        return pointF;
    }

    private Interpolator interpolator;
    private Interpolator[] interpolators;

    private void initAttributes(Context context, AttributeSet attributeSet) {
        interpolators = new Interpolator[4];
        interpolators[0] = linearInterpolator;
        interpolators[1] = accelerateInterpolator;
        interpolators[2] = decelerateInterpolator;
        interpolators[3] = accelerateDecelerateInterpolator;

        // With XML attributes present, hearts come only from the images array. Without that array
        // the list stays empty and startFloatingHeart draws nothing.
        if (null != attributeSet) {
            TypedArray array = context.obtainStyledAttributes(attributeSet,
                    R.styleable.PeriscopeLayout);
            imageWidth = array.getDimensionPixelSize(R.styleable.PeriscopeLayout_imageWidth, imageWidth);
            imageHeight = array.getDimensionPixelSize(R.styleable.PeriscopeLayout_imageHeight, imageHeight);
            duration = array.getInt(R.styleable.PeriscopeLayout_duration, duration);
            // images must point at an array resource. Each entry whose resource id is positive is
            // kept.
            int drawableId = array.getResourceId(R.styleable.PeriscopeLayout_images, -1);
            if (drawableId > 0) {
                TypedArray array1 = getResources().obtainTypedArray(drawableId);

                if (null != array1) {
                    for (int i = 0; i < array1.length(); i++) {
                        int index = array1.getResourceId(i, -1);
                        if (index > 0) {
                            drawableIds.add(index);
                        }
                    }
                    array1.recycle();
                }

            }

            // interpolatorType indexes the four interpolators above. Values of 4 or more fall back
            // to linear.
            int index = array.getInt(R.styleable.PeriscopeLayout_interpolatorType, 0);
            if (index >= interpolators.length) {
                index = 0;
            }
            interpolator = interpolators[index];
            array.recycle();
        } else {
            // Views created with no attribute set use the six built-in heart drawables.
            setDrawableIds(getDefaultDrawableIds());

        }
        // Built after the size attributes are read, so each heart gets the configured size.
        layoutParams = new LayoutParams(imageWidth, imageHeight);

    }

    private List<Integer> getDefaultDrawableIds() {
        List<Integer> list = new ArrayList<>();
        list.add(R.drawable.kk_icon_first_charge_heart_001);
        list.add(R.drawable.kk_icon_first_charge_heart_002);
        list.add(R.drawable.kk_icon_first_charge_heart_003);
        list.add(R.drawable.kk_icon_first_charge_heart_004);
        list.add(R.drawable.kk_icon_first_charge_heart_005);
        list.add(R.drawable.kk_icon_first_charge_heart_006);
        return list;
    }

    public void addFloatView(boolean isLeftSide) {
        addHeart(isLeftSide);
    }

    /**
     * The start sits 74 dp from the right edge and 25 dp plus half an image above the bottom; the
     * end is 10 dp to the chosen side, near the top. Example at 3 px per dp in a 1080 by 900
     * layout with 30-pixel images, on the left side: start (858, 810), end (828, 15), control
     * points (678, 600) and (849, 300).
     */
    public void addHeart(boolean isLeftSide) {

        int x = layoutWidth - AppUtil.dpToPx(74.0F);
        int y = layoutHeight - AppUtil.dpToPx(25.0F) - imageHeight / 2;
        PointF p0 = new PointF(x, y);
        PointF p3 = new PointF(isLeftSide ? x - AppUtil.dpToPx(10.0F) : x + AppUtil.dpToPx(10.0F), imageHeight / 2);
        int half = AppUtil.dpToPx(60.0F);
        PointF p1 = new PointF(isLeftSide ? x - half : x + half, layoutHeight - layoutHeight * 1 / 3);
        PointF p2 = new PointF(isLeftSide ? x - AppUtil.dpToPx(3.0F) : x + AppUtil.dpToPx(3.0F), layoutHeight - layoutHeight * 2 / 3);
        // ScaleRotateUpdater is passed as a class so that a fresh instance can be bound to each
        // new heart view.
        startFloatingHeart(p0, p3, p1, p2, ScaleRotateUpdater.class);
    }

    public <T extends PathUpdateListener> void startFloatingHeart(PointF startPoint, PointF endPoint, @Nullable PointF controlPoint1, @Nullable PointF controlPoint2, Class<T> updateListenerClass) {
        // Nothing is added when there are no drawables, or when the start or end point is missing.
        if (null == drawableIds || drawableIds.size() == 0) return;
        if (null == startPoint || null == endPoint) return;
        HeartImageView heartImageView = new HeartImageView(getContext());
        heartImageView.setImageResource(drawableIds.get(random.nextInt(drawableIds.size())));
        LayoutParams params = layoutParams;
        // The margins centre the view on the start point before the path listener takes over its x
        // and y.
        params.leftMargin = (int) startPoint.x - imageWidth / 2;
        params.topMargin = (int) startPoint.y - imageHeight / 2;
        heartImageView.setLayoutParams(params);
        addView(heartImageView);
        PathUpdateListener updateListener = null;
        if (null != updateListenerClass) {
            Constructor<T> constructor;
            try {
                // The listener class needs a public constructor taking a View. If lookup or
                // creation throws, the trace is printed and the default PathUpdateListener is used
                // instead.
                constructor = updateListenerClass.getConstructor(View.class);
                constructor.setAccessible(true);
                updateListener = constructor.newInstance(heartImageView);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Animator heartAnimator = createHeartAnimator(heartImageView, startPoint, endPoint, controlPoint1, controlPoint2, updateListener);
        // Removing the view at the end keeps finished hearts from piling up in the layout.
        heartAnimator.addListener(new RemoveViewListener(heartImageView));
        heartAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for addHeart and randomPoint, which run outside measurement.
        layoutWidth = this.getMeasuredWidth();
        layoutHeight = this.getMeasuredHeight();
    }

    public void setDrawableIds(List<Integer> ids) {
        // Null or empty lists are ignored, so the current images stay. Otherwise the elements are
        // copied into the layout's own list.
        if (null == ids || ids.size() == 0) return;
        drawableIds.clear();
        drawableIds.addAll(ids);
    }

    private class RemoveViewListener extends AnimatorListenerAdapter {

        private View view;

        public RemoveViewListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Runs when the whole heart animation ends and detaches the heart view.
            PeriscopeLayout.this.removeView(view);
        }
    }

    public static class PathUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        protected View target;

        public PathUpdateListener(View target) {
            this.target = target;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animated value is the PointF from the path evaluator. setX and setY place the
            // view's visual position there on each frame.
            PointF pointF = (PointF) animation.getAnimatedValue();
            target.setX(pointF.x);
            target.setY(pointF.y);
        }
    }

    public static class ScaleRotateUpdater extends PathUpdateListener {

        /**
         * Negates the rotation when true. It starts false.
         */
        private boolean mirror;

        /**
         * Passes a null target, but onAnimationUpdate needs a target view.
         */
        protected ScaleRotateUpdater() {
            super(null);
        }

        public ScaleRotateUpdater(View target) {
            super(target);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            super.onAnimationUpdate(animation);
            // Scale stays 1 until fraction 0.08, falls linearly to 0.6 at 0.25, then to 0.2 at 1.
            // For example, fraction 0.625 gives 0.6 - 0.375 * 0.4 / 0.75 = 0.4.
            float fraction = animation.getAnimatedFraction();
            float scale = 1;
            if (fraction >= 0.08f && fraction < 0.25f) {
                scale = 1 - (fraction - 0.08f) * 0.4f / 0.17f;
            } else if (fraction >= 0.25f) {
                scale = 0.6f - (fraction - 0.25f) * 0.4f / 0.75f;
            }

            target.setScaleX(scale);
            target.setScaleY(scale);
            // Opacity fades linearly from 1 to 0 across the travel.
            target.setAlpha(1 - animation.getAnimatedFraction());

            // Rotation tilts up from 0 after fraction 0.08; for example, 0.33 gives 0.25 * 40 /
            // 0.58, about 17.2 degrees. From 0.58 it falls from 40 back to 0 at fraction 1.
            float rotation = 0;
            if (fraction >= 0.08f && fraction < 0.58f) {
                rotation = (fraction - 0.08f) * 40f / 0.58f;
            } else if (fraction >= 0.58f) {
                rotation = 40f - (fraction - 0.58f) * 40f / 0.42f;
            }
            target.setRotation(mirror ? -rotation : rotation);
        }
    }

}
