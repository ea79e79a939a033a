/*
 * An image view that previews the neighbouring room while the user drags vertically. It shows a
 * blurred thumbnail of the previous or next room and moves it with scrollTo so the preview slides
 * in from the top or the bottom. init stores the neighbours, preloads their thumbnails, hides the
 * view and enables sliding. onScrollY follows the drag, and scrollUp on release either completes
 * the switch through SlipListener or animates the preview back out. slipState, slipAble and
 * lastSlipTime are shared between these steps, and lastSlipTime enforces a one-second pause after
 * each completed switch.
 */
package com.galmeto.meshow.room.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class SlipView extends AppCompatImageView {

    private String TAG = SlipView.class.getSimpleName();
    /**
     * Drag distance, in pixels, that a release must exceed for the switch to complete. It is
     * static, so it is computed once for all instances.
     */
    public static int slideThreshold = AppUtil.dpToPx(80.0F);

    enum SlipState { none, next, prev}
    private SlipState slipState = SlipState.none;
    private RoomNode prevRoom, nextRoom;
    protected long lastSlipTime;
    /**
     * Set by the fade-out listener. It lets a second hide() call during the fade jump straight to
     * GONE.
     */
    private volatile boolean hideAnimating;
    /**
     * Cleared after a completed switch and set again only by init.
     */
    protected boolean slipAble;
    protected SlipListener slipListener;
    /**
     * Shown once the fade-out ends, so an old thumbnail is not left behind.
     */
    private Drawable placeholder = new ColorDrawable(Color.parseColor("#000000"));
    private Context context;
    private BlurTransformation blurTransform;

    public SlipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Blur with radius 15 at one-third sampling. The same instance is used for preloading and
        // for display.
        blurTransform = new BlurTransformation(15,3);
    }

    /**
     * Fetches the blurred image into Glide's caches without showing it. It uses the view's size,
     * or the screen size when the view is not laid out yet (width or height 0), so a later setImg
     * for the same URL can be served from cache. It does nothing after release().
     */
    private void loadImage(String url) {
        if(context == null) return;

        int width = getWidth() == 0 ? AppEnvironment.deviceWidth : getWidth();
        int height = getHeight() == 0 ? AppEnvironment.getScreenHeight() : getHeight();
        Logger.logVerbose(TAG,"lll width = " + width + " height = " + height);
        ImageLoader.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).transform(blurTransform).preload(width, height);
    }

    private void loadThumbs(){
        if(prevRoom != null) {
            loadImage(prevRoom.roomThumb_small);
        }
        if(nextRoom != null) {
            loadImage(nextRoom.roomThumb_small);
        }
    }

    public SlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        blurTransform = new BlurTransformation(15,3);
        if (isInEditMode()) return;
        this.setDrawingCacheEnabled(true);
    }

    private void show(){
        Logger.logDebug(TAG, "show");
        this.setVisibility(VISIBLE);
    }

    public void release() {
        // Dropping the context makes loadImage and setImg return early from now on.
        context = null;
    }

    /**
     * Animates the content offset from from to to by calling scrollTo(0, value) on each frame.
     * When it ends, it resets slipState to none and then runs the optional listener.
     */
    protected void animateScroll(int from, int to, int duration, final AnimationEndListener animationEndListener) {
        ValueAnimator va = ValueAnimator.ofInt(from,to);
        va.setDuration(duration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int)valueAnimator.getAnimatedValue();
                scrollTo(0, value);
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                slipState = SlipState.none;
                if(animationEndListener != null){
                    animationEndListener.onFinished();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Logger.logInfo(TAG,"onAnimationCancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        va.start();
    }

    /**
     * 调用时间太快可动画未执行就setvisibilty gone了
     */
    private volatile Animation hideAnimation;
    /**
     * Does nothing while a slide is in progress or while the view is not shown. Otherwise it fades
     * out over 750 ms and then sets the black placeholder and GONE. The fade Animation is created
     * once and reused for later calls.
     */
    public synchronized void hide(){
        Logger.logInfo(TAG, "hide , mIsSlip = " + slipState + " mIsHideAniming = " + hideAnimating);
        if(slipState != SlipState.none){
            return;
        }
        if(isShown()){
            if(hideAnimating){
                this.setVisibility(View.GONE);
                return;
            }
            if(hideAnimation == null){
                hideAnimation =  AnimationUtils.loadAnimation(context, R.anim.kk_fade_out);
                hideAnimation.setDuration(750);
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        hideAnimating = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setImageDrawable(placeholder);
                        setVisibility(View.GONE);
                        hideAnimating = false;
                    }
                });
            }

            this.startAnimation(hideAnimation);
        }
    }

    /**
     * The neighbours must be stored before loadThumbs reads them. hide() clears any preview from
     * the previous room, and sliding is enabled last.
     */
    public void init(RoomNode prevRoom, RoomNode nextRoom) {
        Logger.logInfo(TAG, "init : " + prevRoom + " , " + nextRoom);

        this.prevRoom = prevRoom;
        this.nextRoom = nextRoom;
        loadThumbs();
        hide();
        slipAble = true;
    }

    /**
     * Handles the end of a drag, with ydet as the total drag distance, positive downward. Example
     * with a 2000 px screen and a 240 px threshold: in prev state, ydet 300 animates 1700 to 0 and
     * then calls onSlipPrev. ydet 100 animates 1900 to 2000, pushing the preview back out of
     * sight. The next state mirrors this with negative values.
     */
    public void scrollUp(float ydet) {
        Logger.logVerbose(TAG, "scrollUP ,ydet=" + ydet);
        if(slipState == SlipState.prev){
            if(ydet> slideThreshold){
                animateScroll((int) (AppEnvironment.getScreenHeight() - ydet), 0, 250, new AnimationEndListener() {

                    @Override
                    public void onFinished() {
                        if(slipListener != null){
                            slipAble = false;
                            // Starts the one-second pause that onScrollY checks before it accepts
                            // a new drag.
                            lastSlipTime = System.currentTimeMillis();
                            slipListener.onSlipPrev(prevRoom, null);
                            hide();
                        }
                    }
                });
            }
            else if (ydet > 0 && slipState == SlipState.prev) {
                animateScroll((int) (AppEnvironment.getScreenHeight() - ydet), AppEnvironment.getScreenHeight(), 250, null);
            }
        }
        else if(slipState == SlipState.next)
        {
            if (-ydet > slideThreshold) {
                animateScroll((int) (-AppEnvironment.getScreenHeight() - ydet),0, 250, new AnimationEndListener() {

                    @Override
                    public void onFinished() {
                        if(slipListener != null){
                            slipAble = false;
                            lastSlipTime = System.currentTimeMillis();
                            slipListener.onSlipNext(nextRoom, null);
                            hide();
                        }
                    }
                });
            }
            else if (-ydet > 0 && slipState == SlipState.next) {
                animateScroll((int) ( -AppEnvironment.getScreenHeight() - ydet), -AppEnvironment.getScreenHeight(), 250,null);
            }
        }
        // The state is cleared at once, before the animation ends. The hide() in onFinished is
        // therefore not blocked by slipState.
        slipState = SlipState.none;
    }

    /**
     * 滑动过程中调用
     */
    public synchronized boolean onScrollY(int scrollY){
        Logger.logVerbose(TAG, "scrollY =" + scrollY + " , slipAble = " + slipAble);
        if(slipAble && System.currentTimeMillis() - lastSlipTime >= 1000){
            if(slipState == SlipState.none){
                if (scrollY > 0) {
                    if (prevRoom == null) return false;
                    // Stops a fade-out still running from hide so it does not work against show().
                    if (getAnimation() != null) {
                        clearAnimation();
                    }
                    slipState = SlipState.prev;
                    scrollY = scrollY > 0 ? scrollY : 0;
                    scrollTo(0, AppEnvironment.getScreenHeight() - scrollY);

                    Logger.logVerbose(TAG, "scrollY =" + scrollY + ",to previous");
                    String url = prevRoom.roomThumb_small;
                    // With no thumbnail URL, a plain colour resource is shown instead of starting
                    // a load.
                    if (TextUtils.isEmpty(url)) {
                        setImageResource(R.color.kk_black_100);
                    } else {
                        setImg(prevRoom.roomThumb_small);
                    }
                } else {
                    if(nextRoom == null) return false;
                    if (getAnimation() != null) {
                        clearAnimation();
                    }
                    slipState = SlipState.next;
                    Logger.logVerbose(TAG, "scrollY =" + scrollY + ",to mext");

                    scrollY = scrollY < 0 ? scrollY : 0;
                    // With scrollY -300 on a 2000 px screen, this gives scrollTo(0, -1700), so the
                    // top 300 px of the image show at the bottom.
                    scrollTo(0,-AppEnvironment.getScreenHeight() - scrollY);

                    // 加入背景

                    String url = nextRoom.roomThumb_small;
                    if (TextUtils.isEmpty(url)) {
                        setImageResource(R.color.kk_black_100);
                    } else {
                        setImg(nextRoom.roomThumb_small);
                    }
                }

                if(slipState != SlipState.none){
                    show();
                }
            }else if(slipState == SlipState.prev){
                scrollY = scrollY > 0 ? scrollY : 0;
                scrollTo(0, AppEnvironment.getScreenHeight() - scrollY);
            }else if(slipState == SlipState.next){
                scrollY = scrollY < 0 ? scrollY : 0;
                scrollTo(0, -AppEnvironment.getScreenHeight() - scrollY);
            }

            return true;
        }
        return false;
    }

    /**
     * Loads the blurred thumbnail into this view, showing a placeholder while it loads. The
     * outcome is posted as CustomEvent -65436, carrying the drawable on success and null on
     * failure. Returning false lets Glide still apply the result to the view.
     */
    private void setImg(String url) {
        if(context == null) return;

        Logger.logVerbose(TAG, "setImg url = " + url);
        ImageLoader.with(context).load(url).placeholder(R.drawable.kk_meshow_vert_bg).diskCacheStrategy(DiskCacheStrategy.ALL).transform(blurTransform).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                EventBusHelper.postCustomEvent(new CustomEvent<>(null, -65436));
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                Logger.logVerbose(TAG,"thread = " + Thread.currentThread().getName());
                Logger.logVerbose(TAG, "model = " + model + "\n" + "isFromCache = " + ((dataSource == DataSource.MEMORY_CACHE)?"true":"false"));
                EventBusHelper.postCustomEvent(new CustomEvent<>(resource, -65436));
                return false;
            }
        }).into(this);
    }

    public void setSlipListener(SlipListener listener){
        this.slipListener = listener;
    }

    public interface OnSlideListener{

        boolean canSlide(float dist);

        void onSlide(float dist);
    }

    public interface SlipListener{
        /**
         * The bitmap argument is null in both calls made by this class.
         */
        void onSlipNext(RoomNode nextRoom, Bitmap bitmap);
        void onSlipPrev(RoomNode prevRoom, Bitmap bitmap);
    }

    public interface AnimationEndListener{
        void onFinished();
    }
}
