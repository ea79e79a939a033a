/*
 * Spawns falling ribbon images and, for one level index, rising highlight dots to mark a user's
 * upgrade. showLevel resolves the level's drawables and then starts a TickRunnable through
 * TaskExecutor; each pass of its loop posts a tick back to a main-looper handler, which turns
 * messages into new ImageViews moved by cubic Bezier ValueAnimators. The started flag decides
 * whether ribbon and dot messages still add views. Every animator goes into the shared animators
 * list so stopAnimations and onDetachedFromWindow can cancel them together, while added views stay
 * in the layout until stopAnimations removes all children.
 */
package com.galmeto.meshow.room.upgrade;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.TaskExecutor;
import com.galmeto.meshow.room.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RibbonFlutterView extends FrameLayout {

    /**
     * Ribbons are square: ribbonHeight reuses ribbonWidth, just as the dot size does below.
     */
    public static final int ribbonWidth = AppUtil.dpToPx(44.0F);
    public static final int ribbonHeight = ribbonWidth;

    public static final int pointWidth = AppUtil.dpToPx(16.0F);
    public static final int pointHeight = pointWidth;

    private FrameLayout.LayoutParams ribbonLayoutParams;
    private FrameLayout.LayoutParams pointLayoutParams;

    private Random random = new Random();

    /**
     * Vertical line the dots start from, set in initLayoutParams and recomputed in onMeasure as
     * half the measured height plus dpToPx(86).
     */
    private int startY;
    /**
     * viewWidth and viewHeight come from onMeasure's specs and bound every random position; both
     * are 0 until the first measure.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Image for the next floating ribbon; the handler swaps it for a random frameDrawables entry
     * before each ribbon is added. pointDrawable is only set by loadFrameDrawables for tier 3.
     */
    public Drawable floatDrawable;
    public Drawable pointDrawable;
    /**
     * Chosen by setLevelDrawable; while it is null, addLevelRibbon adds nothing.
     */
    private Drawable levelDrawable;

    /**
     * Candidate frames for floating ribbons, 1, 1, 7 or 10 entries depending on tier.
     */
    private Drawable[] frameDrawables;

    /**
     * Created in the constructor, so it is never null afterwards; holds every animator started
     * here so they can be cancelled in one pass.
     */
    private List<Animator> animators;

    /**
     * 表示任务是否已启动
     */
    protected boolean started;

    /**
     * RunnableTask 和产生Message的runnable任务的引用
     */
    protected TickRunnable ticker;

    /**
     * 当前等级对应的下标
     */
    protected int levelIndex;

    /**
     * 用户当前的等级
     */
    protected int upgradeLevel;

    /**
     * Bound to the main looper, so every view change triggered by TickRunnable happens on the UI
     * thread. Message 1 adds up to one level ribbon and one floating ribbon with a freshly picked
     * frame, 2 adds a dot, 3 reports that a TickRunnable has finished.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    if (started) {
                        pickRandomFrame();
                        addLevelRibbon();
                        addFloatingRibbon();
                    }
                    break;
                case 2:
                    if (started) addPointView();
                    break;
                case 3:
                    // Clears the field only when the finishing runnable is still the current one,
                    // so an older ticker ending late cannot drop a newer one.
                    if (msg.obj == ticker) ticker = null;
                    break;
            }
        }
    };


    public RibbonFlutterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Layout params and the animators list are built before any message can arrive.
        initLayoutParams();
    }

    private void addLevelRibbon() {
        if (levelDrawable != null && animators != null) {
            // All ribbons share one ribbonLayoutParams instance, whose negative top margin keeps a
            // new ribbon above the top edge until its animator sets X and Y.
            ImageView imageView = new ImageView(getContext());
            imageView.setImageDrawable(levelDrawable);
            imageView.setLayoutParams(ribbonLayoutParams);
            addView(imageView);

            ValueAnimator fallAnimator = createFallAnimator(imageView);
            fallAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            animators.add(fallAnimator);

            fallAnimator.start();
        }
    }

    /**
     * 添加高光点
     */
    protected void addPointView() {
        // Dots repeat forever at constant speed, each repeat following the same random path; only
        // cancelAnimators stops them.
        if (animators != null && pointDrawable != null) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageDrawable(pointDrawable);
            imageView.setLayoutParams(pointLayoutParams);
            addView(imageView);

            ValueAnimator pointAnimator = createPointAnimator(imageView);
            pointAnimator.setRepeatCount(ValueAnimator.INFINITE);
            pointAnimator.setInterpolator(new LinearInterpolator());
            animators.add(pointAnimator);
            pointAnimator.start();
        }
    }

    protected void addFloatingRibbon() {
        if (floatDrawable != null && animators != null) {

            // Same fall as the level ribbon but with floatDrawable, which pickRandomFrame
            // refreshes just before this call.
            ImageView imageView = new ImageView(getContext());
            imageView.setImageDrawable(floatDrawable);
            imageView.setLayoutParams(ribbonLayoutParams);
            addView(imageView);

            ValueAnimator fallAnimator = createFallAnimator(imageView);
            fallAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            animators.add(fallAnimator);

            fallAnimator.start();
        }
    }

    protected void startTicker() {
        // At most one ticker runs at a time; the field is cleared by stopAnimations or by message
        // 3 once the runnable ends, after which a new one can start. The runnable gets levelIndex
        // as its level and the raw upgradeLevel as its loop bound.
        if (ticker == null) {
            ticker = new TickRunnable(handler, levelIndex, upgradeLevel);
            TaskExecutor.getInstance().execute(ticker);
        }
    }

    protected void loadFrameDrawables(int level) {
        // Any tier other than 0 to 3 leaves frameDrawables and pointDrawable as they were; with no
        // earlier value pickRandomFrame does nothing and floating ribbons are skipped while
        // floatDrawable is null.
        switch (level) {
            case 0:
                this.frameDrawables = new Drawable[1];
                frameDrawables[0] = getResources().getDrawable(R.drawable.kk_upgrade_level_anim_1_a);
                break;
            case 1:
                this.frameDrawables = new Drawable[1];
                frameDrawables[0] = getResources().getDrawable(R.drawable.kk_upgrade_level_anim_2_a);
                break;
            case 2:
                this.frameDrawables = new Drawable[7];
                frameDrawables[0] = getResources().getDrawable(R.drawable.kk_upgrade_level_anim_1_a);
                frameDrawables[1] = getResources().getDrawable(R.drawable.kk_upgrade_level_anim_2_a);
                frameDrawables[2] = getResources().getDrawable(R.drawable.kk_upgrade_level_anim_3_a);
                frameDrawables[3] = getResources().getDrawable(R.drawable.kk_upgrade_level_anim_4_a);
                frameDrawables[4] = getResources().getDrawable(R.drawable.kk_upgrade_level_anim_5_a);
                frameDrawables[5] = getResources().getDrawable(R.drawable.kk_upgrade_level_anim_6_a);
                frameDrawables[6] = getResources().getDrawable(R.drawable.kk_upgrade_level_anim_7_a);
                break;
            case 3:
                this.frameDrawables = new Drawable[10];
                frameDrawables[0] = getResources().getDrawable(R.drawable.kk_upgrade_level_anim_1_a);
                frameDrawables[1] = getResources().getDrawable(R.drawable.kk_upgrade_level_anim_2_a);
                frameDrawables[2] = getResources().getDrawable(R.drawable.kk_upgrade_level_anim_3_a);
                frameDrawables[3] = getResources().getDrawable(R.drawable.kk_upgrade_level_anim_4_a);
                frameDrawables[4] = getResources().getDrawable(R.drawable.kk_upgrade_level_anim_5_a);
                frameDrawables[5] = getResources().getDrawable(R.drawable.kk_upgrade_level_anim_6_a);
                frameDrawables[6] = getResources().getDrawable(R.drawable.kk_upgrade_level_anim_7_a);
                frameDrawables[7] = getResources().getDrawable(R.drawable.kk_upgrade_level_anim_d_1);
                frameDrawables[8] = getResources().getDrawable(R.drawable.kk_upgrade_level_anim_d_2);
                frameDrawables[9] = getResources().getDrawable(R.drawable.kk_upgrade_level_anim_star);
                this.pointDrawable = getResources().getDrawable(R.drawable.kk_upgrade_level_anim_point);
                break;
        }
    }

    /**
     * 从当前等级的帧列表中随机选取一帧
     */
    protected void pickRandomFrame() {
        if (frameDrawables != null && random != null) {
            // With frameDrawables null, floatDrawable keeps its previous image.
            int i = random.nextInt(frameDrawables.length);
            floatDrawable = frameDrawables[i];
        }
    }

    /**
     * 开始动画
     *
     * @param upgradeLevel user's current upgradeLevel
     */
    public void showLevel(int upgradeLevel) {
        // A second call while running is ignored; stopAnimations resets started so the view can be
        // shown again.
        if (started) return;
        started = true;

        this.upgradeLevel = upgradeLevel;
        // Two indices come from the same level: one picks the level ribbon image, the other the
        // tier's frame set.
        int levelIndex = UpgradeLevelStyles.getLevelIndex(upgradeLevel);
        int level = UpgradeLevelStyles.getTierIndex(upgradeLevel);
        this.levelIndex = levelIndex;

        setLevelDrawable(levelIndex);
        loadFrameDrawables(level);

        // The ticker is started from the view's message queue rather than directly; the animators
        // it leads to read viewWidth and viewHeight, which only onMeasure fills in.
        this.post(this::startTicker);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 移除回调并停止ticker
        if (ticker != null) {
            ticker.stop();
        }

        // Drops queued messages and posted ticks, then cancels animators; unlike stopAnimations it
        // keeps the child views, leaves started set and does not clear the ticker field.
        handler.removeCallbacksAndMessages(null);
        cancelAnimators();
        NullSafe.ifPresent(animators, a -> a.clear());

        Logger.logDebug("RibbonFlutterView", "onDetachedFromWindow");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Raw spec sizes are stored, not the measured dimensions, and they bound every later
        // random position.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Example: with viewHeight 1600 and dpToPx(86) returning 258, startY is 800 + 258 = 1058.
        // Updating the shared pointLayoutParams moves the starting margin of dots added later.
        startY = viewHeight / 2 + AppUtil.dpToPx(86.0F);
        if (pointLayoutParams != null) {
            pointLayoutParams.topMargin = startY;
        }
    }

    public void stopAnimations() {
        // Full reset: stops and forgets the ticker, drops queued work, cancels and forgets every
        // animator, removes all ribbons and dots, and clears started so showLevel can run again.
        if (ticker != null) {
            ticker.stop();
            ticker = null;
        }
        handler.removeCallbacksAndMessages(null);
        cancelAnimators();
        animators.clear();
        removeAllViews();
        started = false;
    }

    private void setLevelDrawable(int levelIndex) {
        // Indices 0 to 6 map to an image; 0 and 1 reuse the first two frame images, 2 to 6 use the
        // b variants. Other indices keep the previous levelDrawable, null on first use, which
        // disables level ribbons.
        switch (levelIndex) {
            case 0:
                levelDrawable = getResources().getDrawable(R.drawable.kk_upgrade_level_anim_1_a);
                break;
            case 1:
                levelDrawable = getResources().getDrawable(R.drawable.kk_upgrade_level_anim_2_a);
                break;
            case 2:
                levelDrawable = getResources().getDrawable(R.drawable.kk_upgrade_level_anim_3_b);
                break;
            case 3:
                levelDrawable = getResources().getDrawable(R.drawable.kk_upgrade_level_anim_4_b);
                break;
            case 4:
                levelDrawable = getResources().getDrawable(R.drawable.kk_upgrade_level_anim_5_b);
                break;
            case 5:
                levelDrawable = getResources().getDrawable(R.drawable.kk_upgrade_level_anim_6_b);
                break;
            case 6:
                levelDrawable = getResources().getDrawable(R.drawable.kk_upgrade_level_anim_7_b);
                break;
        }
    }

    private void initLayoutParams() {
        // Runs from the constructor while viewHeight is still 0, so startY here is just dpToPx(86)
        // until onMeasure recomputes it.
        ribbonLayoutParams = new FrameLayout.LayoutParams(ribbonWidth, ribbonHeight);
        ribbonLayoutParams.topMargin = -ribbonHeight;

        pointLayoutParams = new FrameLayout.LayoutParams(pointWidth, pointHeight);
        startY = viewHeight / 2 + AppUtil.dpToPx(86.0F);
        pointLayoutParams.topMargin = startY;

        animators = new ArrayList<>();
    }

    private void cancelAnimators() {
        // Cancelling leaves the list entries and the views in place; callers clear those.
        if (animators != null && !animators.isEmpty()) {
            for (Animator animator : animators) {
                animator.cancel();
            }
        }
    }

    private ValueAnimator createFallAnimator(View target) {
        // Ribbons fall over 6500 ms from one ribbon height above the top to dpToPx(960) below the
        // bottom edge.
        int endY = viewHeight + AppUtil.dpToPx(960.0F);

        // Both inner control points are random, so each ribbon takes its own curve;
        // randomSpawnPoint gives their ranges.
        BezierEvaluator evaluator = new BezierEvaluator(
                randomSpawnPoint(1, endY),
                randomSpawnPoint(1, endY)
        );

        // Example: with viewWidth 1080, dpToPx(60) = 180 and dpToPx(30) = 90, nextInt(1260) - 90
        // puts start and end X anywhere from -90 to 1169, slightly past both sides.
        int startX = random.nextInt(viewWidth + AppUtil.dpToPx(60.0F)) - AppUtil.dpToPx(30.0F);
        int endX = random.nextInt(viewWidth + AppUtil.dpToPx(60.0F)) - AppUtil.dpToPx(30.0F);

        ValueAnimator animator = ValueAnimator.ofObject(evaluator,
                new PointF(startX, -ribbonHeight),
                new PointF(endX, endY));
        animator.addUpdateListener(new PositionUpdateListener(target));
        animator.setTarget(target);
        animator.setDuration(6500);
        return animator;
    }

    private ValueAnimator createPointAnimator(View target) {
        int minRangeY = random.nextInt(AppUtil.dpToPx(80.0F));
        // The local startY shadows the field, hence the qualified RibbonFlutterView.this.startY;
        // dots begin up to dpToPx(80) above that line and rise to one dot height above the top
        // over 6000 ms.
        int startY = RibbonFlutterView.this.startY - minRangeY;

        BezierEvaluator evaluator = new BezierEvaluator(
                randomPoint(1, startY),
                randomPoint(1, startY)
        );

        // nextInt needs a positive bound, so this relies on a measured width above dpToPx(120);
        // start X then sits at least dpToPx(60) from either side.
        int startX = random.nextInt(viewWidth - AppUtil.dpToPx(120.0F)) + AppUtil.dpToPx(60.0F);
        int endX = random.nextInt(viewWidth);

        ValueAnimator animator = ValueAnimator.ofObject(evaluator,
                new PointF(startX, startY),
                new PointF(endX, -pointHeight));
        animator.addUpdateListener(new PositionUpdateListener(target));
        animator.setTarget(target);
        animator.setDuration(6000);
        return animator;
    }

    /**
     * Control point for a falling ribbon: X spans dpToPx(60) past each side, Y lies in 0 to endY -
     * 201. When endY is 200 or less, Y stays at the PointF default of 0. Every call here passes
     * index 1, so the divisions leave values unchanged.
     */
    private PointF randomSpawnPoint(int index, int endY) {
        PointF point = new PointF();
        int x = random.nextInt(viewWidth + AppUtil.dpToPx(120.0F)) - AppUtil.dpToPx(60.0F);
        point.x = x / index;
        int l = endY - 200;
        if (l > 0) {
            int y = random.nextInt(l);
            point.y = y / index;
        }
        return point;
    }

    /**
     * Same as randomSpawnPoint except X stays within 0 to viewWidth - 1; the dots pass their start
     * line as endY.
     */
    private PointF randomPoint(int index, int endY) {
        PointF point = new PointF();
        point.x = random.nextInt(viewWidth) / index;
        int l = endY - 200;
        if (l > 0) {
            point.y = random.nextInt(l) / index;
        }
        return point;
    }

    /**
     * 贝塞尔曲线求值器
     */
    public class BezierEvaluator implements TypeEvaluator<PointF> {
        /**
         * startPoint and endPoint are the two inner control points; the animator's own start and
         * end values are the outer ones.
         */
        private PointF startPoint, endPoint;

        public BezierEvaluator(PointF startPoint, PointF endPoint) {
            this.startPoint = startPoint;
            this.endPoint = endPoint;
        }

        @Override
        public PointF evaluate(float fraction, PointF startValue,
                               PointF endValue) {
            // Cubic Bezier weights t³, 3t²f, 3tf² and f³ always sum to 1. Example: at fraction 0.5
            // they are 0.125, 0.375, 0.375 and 0.125, so mid-flight the control points dominate;
            // at 0 and 1 the result equals the start and end values.
            final float t = 1.0f - fraction;
            PointF point = new PointF();

            point.x = t * t * t * (startValue.x)
                    + 3 * t * t * fraction * (startPoint.x)
                    + 3 * t * fraction * fraction * (endPoint.x)
                    + fraction * fraction * fraction * (endValue.x);
            point.y = t * t * t * (startValue.y)
                    + 3 * t * t * fraction * (startPoint.y)
                    + 3 * t * fraction * fraction * (endPoint.y)
                    + fraction * fraction * fraction * (endValue.y);

            return point;
        }
    }

    /**
     * 根据贝塞尔返回的PointF来设置View的坐标
     */
    private class PositionUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private View view;

        public PositionUpdateListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (view != null) {
                // setX and setY place the view in parent coordinates regardless of its layout
                // margin, so the shared margins only matter before the first update.
                PointF point = (PointF) animation.getAnimatedValue();
                view.setX(point.x);
                view.setY(point.y);
            }
        }
    }

    /**
     * Paces spawning: through TaskExecutor it loops, posting tickAction to the handler and
     * sleeping 200 ms, until stopped or until count reaches maxCount. The handler is held weakly,
     * so once it is collected every send is skipped.
     */
    private static class TickRunnable implements Runnable {

        private WeakReference<Handler> handlerRef;

        /**
         * 循环次数，多次循环后停止生成彩带
         */
        private int count;

        /**
         * level is the level index and maxCount the raw upgrade level, as passed by startTicker.
         */
        private int level;
        private int maxCount;

        /**
         * 任务是否在运行中
         */
        private boolean running = true;

        public TickRunnable(Handler handler, int level, int maxCount) {
            this.handlerRef = new WeakReference<>(handler);
            this.level = level;
            this.maxCount = maxCount;
        }

        private void sendMessage(int id) {
            NullSafe.ifPresent(handlerRef, h -> {
                if (h.get() != null) h.get().sendEmptyMessage(id);
            });
        }

        private void postOnHandler(Runnable runnable) {
            if (runnable == null) return;
            NullSafe.ifPresent(handlerRef, h -> {
                if (h.get() != null) h.get().post(runnable);
            });
        }

        public void stop() {
            this.running = false;
        }

        @Override
        public void run() {
            // Each pass adds 5 to count, so the loop runs ceil(maxCount / 5) times. Example:
            // maxCount 12 runs at count 0, 5 and 10, giving 3 ticks; maxCount 0 or less runs none.
            while (running && count < maxCount) {
                for (int i = 0; i < 5; i++) {
                    count++;
                }
                postOnHandler(tickAction);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Handler finishHandler = handlerRef.get();
            // Message 3 carries this runnable so the handler can tell whether it is still the
            // current ticker.
            if (finishHandler != null) finishHandler.obtainMessage(3, this).sendToTarget();
            count = 0;
        }

        /**
         * Runs on the handler's thread and queues five message 1s, each adding up to two ribbons,
         * so one tick adds up to ten. A dot is requested per tick only when level equals the last
         * index of UpgradeLevelStyles.levelThresholds.
         */
        Runnable tickAction = () -> {
            for (int i = 0; i < 5; i++) {
                sendMessage(1);
            }
            if (level == UpgradeLevelStyles.levelThresholds.length - 1)
                sendMessage(2);
        };

    }

}
