/*
 * Shows the expanded hour-rank entrance: avatars and names of the top anchor and top user, a total
 * like count with a copper, silver or gold look, and looping SVGA and shake animations. The host
 * supplies a SvgaPlayer, the config and a listener, then drives the view with setState and
 * setTopOneInfo. Both of these go through showAndStartAnim, which shows the view and starts
 * animations only when the state is open, the view is not yet visible and isPKing is false. While
 * animating, a java.util.Timer fires every 10 s and posts the edge shimmer and the like-button
 * shake to the main thread; stopAnim and hideAndStopAnim tear all of this down.
 */
package com.galmeto.meshow.room.UI.vert.mgr.hourRank;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galmeto.kkcommon.okhttp.bean.HourRankConfigBean;
import com.galmeto.kkcommon.okhttp.bean.TopOneInfo;
import com.galmeto.kkcommon.util.SpanUtils;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.SvgaPlayer;
import com.opensource.svgaplayer.SVGAImageView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 小时榜展开入口View, 展示用户，主播归属和点赞数等
 */
public class HourRankEntranceView extends ConstraintLayout {
    //炫闪动图
    private SVGAImageView edgeShimmerSvga;
    //倒计时文本
    private TextView timeText;
    //扫光动图
    private SVGAImageView overShimmerSvga;
    //标题
    private TextView titleText;
    //主播头像
    private CircleImageView topActorAvatar;
    //主播昵称
    private TextView topActorNickname;
    //用户头像
    private CircleImageView topUserAvatar;
    //用户昵称
    private TextView topUserNickname;
    //总点赞数
    private TextView totalLikesText;
    //点赞图标
    private ImageView likeImg;
    //点赞背景
    private ImageView likeBgImg;
    //点赞动图
    private SVGAImageView likeSvga;
    //是否正在PK
    private boolean isPKing = false;
    //显示状态
    private HourRankState state = HourRankState.open;
    //回调
    private WeakReference<EntranceListener> listenerRef;
    //Handler
    private Handler mainHandler;
    //是否正在抖动动画
    private boolean isAnimTiming;
    //Timer
    private Timer timer;
    /**
     * Created together with timer in startAnimTimer and discarded with it in stopAnimTimer; a
     * cancelled TimerTask cannot be scheduled again.
     */
    private TimerTask animTimerTask;
    //Animator Set
    private AnimatorSet animatorSet;
    //倒计时
    private CountDownTimer countDownTimer;
    //Svga管理
    private SvgaPlayer playSvgaManager;
    //点赞数
    private int praiseCount;
    //小时榜榜头信息
    private TopOneInfo topOneInfo;
    //配置文件信息
    private HourRankConfigBean.ValueBean configBean;
    //抖动动画
    private ObjectAnimator shakeAnimator;

    /**
     * The listener is held only through a WeakReference, so every callback checks that it is still
     * reachable. Title and praise callbacks are also skipped until topOneInfo is set.
     */
    public interface EntranceListener {
        /**
         * 点击回调
         */
        void onTitleClick();

        /**
         * 关闭点击
         */
        void onCloseClick();

        /**
         * 头像点击回调
         * @param userId 用户id
         * @param roomSource 用户所在房间
         * @param liveType 类型
         * @param screenType 展示类型
         */
        void onAvatarClick(long userId,int roomSource, int liveType, int screenType);

        /**
         * 点赞点击回调
         */
        void onPraiseClick();
    }

    public HourRankEntranceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HourRankEntranceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The Timer thread cannot touch views, so its task posts work to this main-looper handler.
        mainHandler = new Handler(context.getMainLooper());
        initView();
    }

    /**
     * 开始抖动timer
     */
    private synchronized void startAnimTimer() {
        Logger.logDebug("HourRankEntranceView", "startTimer  mIsAnimTiming = " + isAnimTiming);
        // Stops a second periodic task from being stacked when startAnim is called while the timer
        // is already running.
        if (isAnimTiming) {
            return;
        }
        // stopAnimTimer nulls both timer and task, so the checks below always build fresh ones. A
        // cancelled Timer throws IllegalStateException if it is scheduled again.
        stopAnimTimer();
        if (timer == null) {
            timer = new Timer();
        }
        if (animTimerTask == null) {
            animTimerTask = new TimerTask() {
                @Override
                public void run() {
                    Logger.logDebug("HourRankEntranceView", "startTimer mAnimTimerTask run");
                    // run() executes on the Timer thread, so the view animations are posted to the
                    // main thread.
                    NullSafe.ifPresent(mainHandler,handler -> handler.post(() -> {
                        playFrameShimmer();
                        playShake();
                    }));
                }
            };
        }
        // The first run comes after 5 ms and then every 10 000 ms at a fixed rate, so the shimmer
        // and shake repeat every 10 s until stopAnimTimer.
        timer.scheduleAtFixedRate(animTimerTask, 5, 10 * 1000);
        isAnimTiming = true;
    }

    /**
     * 关闭抖动timer
     */
    private synchronized void stopAnimTimer() {
        Logger.logDebug("HourRankEntranceView", "stopTimer ");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (animTimerTask != null) {
            animTimerTask.cancel();
            animTimerTask = null;
        }
        // Cleared last so that the next startAnimTimer call is allowed to schedule again.
        isAnimTiming = false;
    }

    /**
     * 取消动画
     */
    private void cancelAnimatorSet() {
        if (animatorSet != null && animatorSet.isRunning()){
            animatorSet.cancel();
        }
    }

    /**
     * 停止炫闪动画
     */
    private void stopEdgeShimmer() {
        if (edgeShimmerSvga != null){
            edgeShimmerSvga.stopAnimation();
        }
    }

    /**
     * 停止扫光动画
     */
    private void stopOverShimmer() {
        if (overShimmerSvga != null){
            overShimmerSvga.stopAnimation();
        }
    }

    /**
     * 停止点赞动画
     */
    private void stopLikeSvga() {
        if (likeSvga != null){
            likeSvga.stopAnimation();
        }
    }

    /**
     * 取消抖动动画
     */
    private void cancelShakeAnimator() {
        // Cancelling stops the shake at its current angle; the next playShake restarts from 0
        // degrees.
        if(shakeAnimator != null && shakeAnimator.isRunning()){
            shakeAnimator.cancel();
        }
    }

    /**
     * view初始化
     */
    private void initView() {
        Logger.logDebug("HourRankEntranceView", "init");
        // Inflating with this as the root attaches the layout directly to this ConstraintLayout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.kk_room_hour_rank_entrance, this);
        edgeShimmerSvga = view.findViewById(R.id.rank_edge_shimmer_svga);

        timeText = view.findViewById(R.id.rank_time_tv);
        overShimmerSvga = view.findViewById(R.id.rank_over_shimmer_svga);
        titleText = view.findViewById(R.id.rank_title_tv);
        topActorAvatar = view.findViewById(R.id.rank_top_actor_cimg);
        topActorNickname = view.findViewById(R.id.top_actor_nickname_tv);
        topUserAvatar = view.findViewById(R.id.rank_top_user_cimg);
        topUserNickname = view.findViewById(R.id.top_user_nickname_tv);
        totalLikesText = view.findViewById(R.id.total_likes_tv);
        likeBgImg = view.findViewById(R.id.like_bg_img);
        likeSvga = view.findViewById(R.id.like_svga);
        likeImg = view.findViewById(R.id.like_img);

        // hour rank title文字
        SpanUtils spanUtils = SpanUtils.t(titleText);
        spanUtils.a(AppUtil.getResStringApp(R.string.kk_hour_rank_title));
        spanUtils.h(AppUtil.dpToPx(4f));
        spanUtils.c(R.drawable.kk_hour_rank_arrow, 1);
        spanUtils.l();
        // Title clicks are ignored until topOneInfo is set. After that they notify the listener if
        // it is still reachable and report the click event even when no listener exists.
        titleText.setOnClickListener((v) -> {
            if(topOneInfo == null){
                return;
            }
            if(listenerRef != null && listenerRef.get() != null){
                listenerRef.get().onTitleClick();
            }
            EventReporter.report("300", "hour_rank_entrance_click");
        });
        // The anchor avatar and the overlay view below both report the anchor's userId,
        // roomSource, liveType and screenType. Nothing happens if topOneInfo or its actorInfo is
        // null.
        topActorAvatar.setOnClickListener(v -> {
            if(listenerRef != null && listenerRef.get() != null){
                if (topOneInfo != null && topOneInfo.actorInfo != null){
                    listenerRef.get().onAvatarClick(topOneInfo.actorInfo.userId,topOneInfo.actorInfo.roomSource,topOneInfo.actorInfo.liveType, topOneInfo.actorInfo.screenType);
                }
            }
        });
        view.findViewById(R.id.top_actor_click_v).setOnClickListener((v) -> {
            if(listenerRef != null && listenerRef.get() != null){
                if (topOneInfo != null && topOneInfo.actorInfo != null){
                    listenerRef.get().onAvatarClick(topOneInfo.actorInfo.userId,topOneInfo.actorInfo.roomSource,topOneInfo.actorInfo.liveType, topOneInfo.actorInfo.screenType);
                }
            }
        });
        // The user avatar and the user nickname both report the top user's ids in the same way.
        topUserAvatar.setOnClickListener(v -> {
            if(listenerRef != null && listenerRef.get() != null){
                if (topOneInfo != null && topOneInfo.userInfo != null){
                    listenerRef.get().onAvatarClick(topOneInfo.userInfo.userId,topOneInfo.userInfo.roomSource,topOneInfo.userInfo.liveType, topOneInfo.userInfo.screenType);
                }
            }
        });
        view.findViewById(R.id.top_user_nickname_tv).setOnClickListener(v -> {
            if(listenerRef != null && listenerRef.get() != null){
                if (topOneInfo != null && topOneInfo.userInfo != null){
                    listenerRef.get().onAvatarClick(topOneInfo.userInfo.userId,topOneInfo.userInfo.roomSource,topOneInfo.userInfo.liveType, topOneInfo.userInfo.screenType);
                }
            }
        });
        // The praise animation plays even before topOneInfo is set; only the listener callback and
        // the event report wait for it. likeImg below behaves the same.
        likeSvga.setOnClickListener((v) -> {
            playPraiseAnim();
            if(topOneInfo == null){
                return;
            }
            NullSafe.ifPresent(listenerRef,reference -> {
                if(listenerRef.get() != null){
                    listenerRef.get().onPraiseClick();
                }
            });
            EventReporter.report("300", "hour_rank_praise_click");
        });
        likeImg.setOnClickListener((v) -> {
            playPraiseAnim();
            if(topOneInfo == null){
                return;
            }
            NullSafe.ifPresent(listenerRef,reference -> {
                if(listenerRef.get() != null){
                    listenerRef.get().onPraiseClick();
                }
            });
            EventReporter.report("300", "hour_rank_praise_click");
        });
        // Close clicks do not need topOneInfo.
        view.findViewById(R.id.rank_close_img).setOnClickListener(v -> {
            if(listenerRef != null && listenerRef.get() != null){
                listenerRef.get().onCloseClick();
            }
        });
    }

    private SvgaPlayer.SvgaCallback overShimmerCallback = new SvgaPlayer.SvgaCallback() {
    };

    /**
     * 获取点赞动画MD5
     *
     * @return md5
     */
    private String getPraiseAnimMd5() {
        // Above 4999 picks gold, 1000 to 4999 picks silver, and below 1000 picks copper; for
        // example, praiseCount 1200 gives silverMd5. Returns null when there is no config.
        if(configBean == null){
            return null;
        }
        if (praiseCount >= 5000) {
            return configBean.goldMd5;
        } else if (praiseCount >= 1000) {
            return configBean.silverMd5;
        } else {
            return configBean.copperMd5;
        }
    }

    /**
     * 获取点赞动画Url
     * @return url
     */
    private String getPraiseAnimUrl() {
        // Uses the same tiers as getPraiseAnimMd5, so the URL and its MD5 always come from one
        // tier.
        if(configBean == null){
            return null;
        }
        if (praiseCount >= 5000) {
            return configBean.goldUrl;
        } else if (praiseCount >= 1000) {
            return configBean.silverUrl;
        } else {
            return configBean.copperUrl;
        }
    }

    /**
     * 点赞回调
     */
    private SvgaPlayer.SvgaCallback praiseCallback = new SvgaPlayer.SvgaCallback() {
    };

    /**
     * 播放炫闪动画
     */
    private void playFrameShimmer() {
        Logger.logDebug("HourRankEntranceView", "playFrameShimmer mPlaySvgaManager = " + playSvgaManager + " mEdgeShimmerSvgaV = " + edgeShimmerSvga  + " mConfigBean = "+ configBean);
        // Does nothing until both setPlaySvgaManager and setConfig have been called.
        if(playSvgaManager == null || edgeShimmerSvga == null ||configBean == null){
            return;
        }
        if(TextUtils.isEmpty(configBean.frameShineUrl)){
            return;
        }
        // The edge shimmer plays with no sound and no callback.
        playSvgaManager.play(configBean.frameShineUrl, configBean.frameShineMd5,null,null, edgeShimmerSvga, null);
    }

    /**
     * 播放扫光动画
     */
    private void playOverShimmer() {
        if(playSvgaManager == null || overShimmerSvga == null ||configBean == null){
            return;
        }
        if(TextUtils.isEmpty(configBean.shineUrl)){
            return;
        }
        // Plays once per startAnim call, not on the 10 s timer.
        playSvgaManager.play(configBean.shineUrl, configBean.shineMd5,null,null, overShimmerSvga, overShimmerCallback);
    }

    /**
     * 播放点赞动画
     */
    private void playPraiseAnim() {
        if (playSvgaManager == null || likeSvga == null) {
            return;
        }
        // A non-empty URL implies configBean is non-null, which the next call relies on when it
        // reads the sound fields.
        if(TextUtils.isEmpty( getPraiseAnimUrl())){
            return;
        }
        playSvgaManager.play(getPraiseAnimUrl(), getPraiseAnimMd5(), configBean.praiseSoundUrl,configBean.praiseSoundMd5, likeSvga, praiseCallback);
    }

    /**
     * 播放抖动动画
     */
    private void playShake() {
        Logger.logDebug("HourRankEntranceView", "playShake mLikeImgV = " + likeImg + " mLikeImgV.getVisibility() = " + likeImg.getVisibility());
        // Shakes only while the like icon is visible, and cancels any earlier shake first so that
        // two animators never drive the rotation at once.
        if (likeImg != null && likeImg.getVisibility() == VISIBLE) {
            cancelShakeAnimator();
            // Rotates to -24, 24 and -24 degrees and back to 0 over 440 ms, about 110 ms per
            // swing.
            shakeAnimator = ObjectAnimator.ofFloat(likeImg, View.ROTATION,0f,-24f,24f,-24f,0f);
            shakeAnimator.setDuration(440);
            shakeAnimator.start();
        }
    }

    /**
     * 开始小时榜动画
     */
    public void startAnim() {
        Logger.logDebug("HourRankEntranceView", "startAnim isPKing = " + isPKing);
        if(isPKing){
            return;
        }
        // The timer handles the repeating edge shimmer and shake, while the over shimmer plays
        // once here.
        startAnimTimer();
        playOverShimmer();
    }

    /**
     * 关闭动画
     */
    public void stopAnim() {
        Logger.logDebug("HourRankEntranceView", "stopAnim ");
        // Stops every animation source, including the countdown, which also hides timeText.
        stopAnimTimer();
        stopEdgeShimmer();
        stopOverShimmer();
        cancelShakeAnimator();
        stopLikeSvga();
        stopCountDown();
        cancelAnimatorSet();
    }

    /**
     * 停止倒计时
     */
    public void stopCountDown(){
        // timeText is hidden whether or not a countdown exists.
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        timeText.setVisibility(GONE);
    }

    /**
     * 关闭动画和隐藏
     */
    public void hideAndStopAnim() {
        Logger.logDebug("HourRankEntranceView", "hideAndStopAnim");
        stopAnim();
        // Setting GONE also lets the next showAndStartAnim pass its visibility check and restart
        // the animations.
        setVisibility(GONE);
    }

    /**
     * 设置配置
     * @param hourRankConfigBean 新版配置
     */
    public void setConfig(HourRankConfigBean hourRankConfigBean){
        Logger.logDebug("HourRankEntranceView", "setConfig hourRankConfigBean = " + hourRankConfigBean);
        if (hourRankConfigBean == null){
            return;
        }
        List<HourRankConfigBean.ValueBean> valueBeans = hourRankConfigBean.value;
        // A missing or empty value list keeps the previous configBean; only the first entry is
        // ever used.
        if (valueBeans == null || valueBeans.size() == 0){
            return;
        }
        configBean = hourRankConfigBean.value.get(0);
        Logger.logDebug("HourRankEntranceView", "setConfig after  mConfigBean= " + configBean);
    }

    /**
     * 设置监听器
     * @param listener 回调
     */
    public void setListener(EntranceListener listener) {
        // A null listener keeps the previous one, so this method cannot clear it.
        if (listener == null) {
            return;
        }
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * 设置播放管理器
     * @param playSvgaManager SvgaPlayer
     */
    public void setPlaySvgaManager(SvgaPlayer playSvgaManager) {
        this.playSvgaManager = playSvgaManager;
    }

    /**
     * 设置小时榜状态
     * @param state hour rank state
     */
    public void setState(HourRankState state) {
        if (state == null) {
            return;
        }
        this.state = state;

        // Open shows the view and animates it, but only if it is not already visible; close, or
        // open while isPKing is true, hides the view and stops everything.
        if (state == HourRankState.open && !isPKing){
            showAndStartAnim();
        }else {
            hideAndStopAnim();
        }
    }

    /**
     * 设置榜头信息, 展示用户和主播头像 和点赞数
     *
     * @param topOneInfo 榜头信息
     */
    public void setTopOneInfo(TopOneInfo topOneInfo) {
        Logger.logDebug("HourRankEntranceView", "setTopOneInfo topOneInfo = " + topOneInfo);
        if(topOneInfo == null){
            return;
        }
        // Stored before showAndStartAnim so that click handlers see the new info. showAndStartAnim
        // does nothing when the view is already visible, so repeated updates do not restart
        // animations.
        this.topOneInfo = topOneInfo;
        showAndStartAnim();
        // A missing anchor or user shows the empty-head image and the waiting text instead.
        NullSafe.ifPresentOrElse(topOneInfo.actorInfo,info ->{
            // Avatars are requested at 26dp through the application context.
            AvatarImageLoader.loadResizedAvatar(getContext().getApplicationContext(), topOneInfo.actorInfo.gender,
                    AppUtil.dpToPx(26f),
                    topOneInfo.actorInfo.portrait, topActorAvatar);
            topActorNickname.setText(TextUtils.isEmpty(info.nickname)? "" : info.nickname);
        }, () ->{
            topActorAvatar.setImageResource(R.drawable.kk_rank_empty_head);
            topActorNickname.setText(AppUtil.getResStringApp(R.string.kk_hour_rank_waiting));
        });

        NullSafe.ifPresentOrElse(topOneInfo.userInfo,info ->{
            AvatarImageLoader.loadResizedAvatar(getContext().getApplicationContext(),
                    topOneInfo.userInfo.gender,
                    AppUtil.dpToPx(26f),
                    topOneInfo.userInfo.portrait, topUserAvatar);
            topUserNickname.setText(TextUtils.isEmpty(info.nickname)? "" : info.nickname);
        },() ->{
            topUserAvatar.setImageResource(R.drawable.kk_rank_empty_head);
            topUserNickname.setText(AppUtil.getResStringApp(R.string.kk_hour_rank_waiting));
        });
        // praiseCount drives both the like-icon tier here and the praise SVGA tier.
        praiseCount = topOneInfo.praiseCount;
        updateLikes(praiseCount);
    }

    /**
     * 更新点赞数
     *
     * @param totalLikes 总数
     */
    public void updateLikes(long totalLikes) {
        // The tiers mirror getPraiseAnimUrl: 999 shows copper, 1000 silver and 5000 gold. The
        // whole update is skipped if totalLikesText is null.
        NullSafe.ifPresent(totalLikesText,view -> {
            totalLikesText.setText(String.valueOf(totalLikes));
            if (totalLikes >= 5000) {
                likeBgImg.setImageResource(R.drawable.kk_hour_rank_like_gold);
                likeImg.setImageResource(R.drawable.kk_hour_rank_like_btn_gold);
            } else if (totalLikes >= 1000) {
                likeBgImg.setImageResource(R.drawable.kk_hour_rank_like_silver);
                likeImg.setImageResource(R.drawable.kk_hour_rank_like_btn_silver);
            } else {
                likeBgImg.setImageResource(R.drawable.kk_hour_rank_like_copper);
                likeImg.setImageResource(R.drawable.kk_hour_rank_like_btn_copper);
            }
        });
    }

    /**
     * 显示和开始动画
     */
    public void showAndStartAnim() {
        Logger.logDebug("HourRankEntranceView", "showAndStartAnim");
        if(isPKing){
            return;
        }
        // Acts only on the change from hidden to visible, so the timer is not restarted for a view
        // that is already showing.
        if (state == HourRankState.open && getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);

            startAnim();
        }
    }

}
