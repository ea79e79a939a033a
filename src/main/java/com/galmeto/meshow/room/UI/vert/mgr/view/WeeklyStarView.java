/*
 * Runs a weekly-star badge whose repeating intro is a chain of delayed StarHandler messages
 * numbered 1 to 7. Callers inflate it with initViews, fill it with bind, then call start; reset
 * removes every pending message and hides the animated parts. start plays the star SVGA and queues
 * message 1, which fades in the light background and queues 3; 3 fades it out and queues 4; 4
 * passes starSvga and starLayout to AppUtil.flipViews, shows the bubble and queues 7; 7 calls
 * flipViews the other way and queues 3 after 40 seconds, so the cycle repeats. Clicks on either
 * face go to WeeklyStarListener and are reported.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.room.R;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.HashMap;

public class WeeklyStarView extends RelativeLayout implements View.OnClickListener {
    private ImageView rankGiftImage;
    private ImageView starImage;
    private ImageView lightBgImage;
    private SVGAImageView bubbleSvga;
    private RelativeLayout starLayout;
    private CircleImageView poster;
    private TextView rankText;
    private TextView giftAmountText;
    private TextView lastWinnerText;
    private SVGAImageView starSvga;
    /**
     * Created with the no-argument Handler constructor, so it posts to the Looper of the thread
     * that builds the view.
     */
    private StarHandler handler = new StarHandler();
    /**
     * Gates both winner pop animations and is reported with every click.
     */
    private boolean hasWinner = false;
    private WeeklyStarListener listener;
    private Context context;
    private long roomId;
    /**
     * Slot this view shows; addGiftAmount updates only when its index matches.
     */
    private int index;
    /**
     * Running gift total, reset by bind and increased by addGiftAmount.
     */
    private long giftTotal;

    public WeeklyStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public WeeklyStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Constructors do not inflate, so this must run before bind, start, reset or any click; every
     * view field is looked up here.
     */
    public void initViews() {
        LayoutInflater.from(context).inflate(R.layout.kk_room_weekly_star, this);
        starSvga = findViewById(R.id.svga_weekly_star);
        starLayout = findViewById(R.id.layout_weekly_star);
        poster = findViewById(R.id.cimg_poster);
        rankText = findViewById(R.id.tv_rank_num);
        giftAmountText = findViewById(R.id.tv_gift_amount);
        rankGiftImage = findViewById(R.id.img_week_star_rank_gift);
        starImage = findViewById(R.id.img_week_star);
        lightBgImage = findViewById(R.id.img_light_bg);
        lastWinnerText = findViewById(R.id.tv_last_winner);
        bubbleSvga = findViewById(R.id.svga_bubble_broken);

        // Both faces share this view's onClick, which tells them apart by id.
        starSvga.setOnClickListener(this);
        starLayout.setOnClickListener(this);
    }

    public void setClickLinstner(WeeklyStarListener listener) {
        this.listener = listener;
    }

    /**
     * Removes messages 1 to 7, every value StarHandler handles, so no queued step of the chain
     * runs. Animations already started are not cleared here, and starImage and rankGiftImage keep
     * their visibility.
     */
    public void reset() {
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(4);
        handler.removeMessages(5);
        handler.removeMessages(6);
        handler.removeMessages(7);
        lightBgImage.setVisibility(GONE);
        starSvga.setVisibility(GONE);
        starLayout.setVisibility(GONE);
        bubbleSvga.setVisibility(GONE);
        // INVISIBLE rather than GONE keeps the text's space in the layout.
        lastWinnerText.setVisibility(INVISIBLE);
    }

    /**
     * Nothing is removed here, so calling it while a cycle is still queued adds a second chain.
     */
    public void start() {
        playStarSvga();
    }

    /**
     * Example: after bind(url, 2, rank, 1500), addGiftAmount(2, 300) shows formatThousands(1800),
     * while addGiftAmount(3, 300) changes nothing.
     */
    public void addGiftAmount(int index, long giftAmount) {
        if (index == this.index) {
            // giftTotal is a long, so repeated int amounts can add up past the int range.
            giftTotal += giftAmount;
            giftAmountText.setText(AppUtil.formatThousands(giftTotal));
        }
    }

    public void playStarSvga() {
        // 播放引入svga
        starSvga.setVisibility(VISIBLE);
        // Forward fill keeps the last frame on screen once playback ends.
        starSvga.setFillMode(SVGAImageView.FillMode.Forward);
        starSvga.startAnimation();

        // 延迟播放往圈圈里面填充的淡入动画
        handler.sendEmptyMessageDelayed(1, 1000);
        // 中奖时播放中奖动画
        if (hasWinner)
            handler.sendEmptyMessageDelayed(2, 500);
    }

    // 中奖弹出动画（闪现）
    private void showWinnerAnim() {

        // Three chained scale stages on starImage: 0 to 0.8 with a fade-in over 400 ms, 0.8 to 0.7
        // in 100 ms, then 0.7 to 1 in 200 ms, about 700 ms in all. Each stage starts from the end
        // listener of the one before, and that listener sits on scaleAnim inside the set.
        AnimationSet winnerAnimSet = new AnimationSet(true);
        AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
        // Pivots of 0.5 relative to self scale the view about its centre.
        ScaleAnimation scaleAnim = new ScaleAnimation(0f, 0.8f, 0f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // 时长
        alphaAnim.setDuration(400);
        scaleAnim.setDuration(400);
        // 线性插值器
        alphaAnim.setInterpolator(new LinearInterpolator());
        scaleAnim.setInterpolator(new LinearInterpolator());
        // 合并到动画集合中
        winnerAnimSet.addAnimation(scaleAnim);
        winnerAnimSet.addAnimation(alphaAnim);
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ScaleAnimation scaleAnim1 = new ScaleAnimation(0.8f, 0.7f, 0.8f, 0.7f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnim1.setDuration(100);
                scaleAnim1.setInterpolator(new LinearInterpolator());
                scaleAnim1.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ScaleAnimation scaleAnim2 = new ScaleAnimation(0.7f, 1f, 0.7f, 1f,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnim2.setDuration(200);
                        scaleAnim2.setInterpolator(new LinearInterpolator());
                        starImage.startAnimation(scaleAnim2);
                        // 淡入效果
                        AlphaAnimation lastWinnerAnim = new AlphaAnimation(0f, 1f);
                        lastWinnerAnim.setDuration(200);
                        lastWinnerAnim.setInterpolator(new LinearInterpolator());
                        // lastWinnerText is made visible just before its 200 ms fade-in; reset and
                        // hideStar set it back to INVISIBLE.
                        lastWinnerText.setVisibility(VISIBLE);
                        lastWinnerText.startAnimation(lastWinnerAnim);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                starImage.startAnimation(scaleAnim1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Made visible first so the pop is drawn.
        starImage.setVisibility(VISIBLE);
        starImage.startAnimation(winnerAnimSet);
    }

    // 隐藏功能按钮动画
    private void hideStar() {
        // Fades lightBgImage out over 100 ms; when it ends, the light background and star image
        // are hidden, the winner text goes invisible and message 4 is queued 200 ms later.
        AnimationSet hideSet = new AnimationSet(true);
        AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0f);
        ScaleAnimation scaleAnim = new ScaleAnimation(1f, 0f, 1f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // 时长
        alphaAnim.setDuration(100);
        scaleAnim.setDuration(100);
        // 线性插值器
        alphaAnim.setInterpolator(new LinearInterpolator());
        scaleAnim.setInterpolator(new LinearInterpolator());
        // 合并到动画集合中
        hideSet.addAnimation(alphaAnim);
        hideSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lightBgImage.setVisibility(GONE);
                starImage.setVisibility(GONE);
                lastWinnerText.setVisibility(INVISIBLE);
                handler.sendEmptyMessageDelayed(4, 200);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Only lightBgImage runs the set, but its end listener also hides starImage and
        // lastWinnerText.
        lightBgImage.startAnimation(hideSet);
    }

    /**
     * Each what value maps to one step; any other value is ignored.
     */
    class StarHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 淡入效果
                    fadeView(lightBgImage, 500, false);
                    // Message 3 comes 1700 ms after the fade-in starts, so with the 500 ms fade
                    // the light stays fully shown about 1200 ms. From start at 0 ms: message 1 at
                    // 1000, message 3 at 2700, fade-out done near 2800, message 4 at 3000.
                    handler.sendEmptyMessageDelayed(3, 1700);
                    break;
                // Only queued by playStarSvga when hasWinner is set.
                case 2:
                    showWinnerAnim();
                    break;
                case 3:
                    hideStar();
                    break;
                case 4:
                    playWinnerReveal();
                    break;
                case 5:
                    showBubble();
                    break;
                case 6:
                    // The rank gift image appears here; scheduleStarSwap makes it INVISIBLE again.
                    rankGiftImage.setVisibility(VISIBLE);
                    break;
                case 7:
                    scheduleStarSwap();
                    break;
            }
        }
    }

    private void scheduleStarSwap() {
        // Calls flipViews from starLayout back to starSvga over 500 ms; the callback fades the
        // light background in, hides the rank gift image and restarts the cycle with message 3.
        AppUtil.flipViews(starLayout, starSvga, 500, new Action() {
            @Override
            public void run() {
                fadeView(lightBgImage, 500L, false);
                rankGiftImage.setVisibility(INVISIBLE);
                // 40 * 1000 = 40,000 ms before the light background is hidden and message 4
                // follows.
                handler.sendEmptyMessageDelayed(3, 40 * 1000);
            }
        });
    }

    /**
     * The bubble hides itself through callback onFinished(). The rank gift image appears 800 ms after
     * playback starts.
     */
    private void showBubble() {
        bubbleSvga.setVisibility(VISIBLE);
        bubbleSvga.setCallback(new SVGACallback() {
            @Override
            public void onFinished() {
                bubbleSvga.setVisibility(GONE);
            }

            @Override
            public void onStep(int frame, double percentage) {

            }

            @Override
            public void onRepeat() {

            }
        });

        // Playback starts only after the callback is set, so onFinished is delivered to it.
        bubbleSvga.startAnimation();
        handler.sendEmptyMessageDelayed(6, 800);
    }

    /**
     * Calls flipViews from starSvga to starLayout over 500 ms; the callback queues the bubble
     * after 100 ms and message 7 after 8500 ms, and with a winner replays the star pop with a
     * slower 500 ms first stage.
     */
    private void playWinnerReveal() {
        AppUtil.flipViews(starSvga, starLayout, 500, new Action() {
            @Override
            public void run() {
                handler.sendEmptyMessageDelayed(5, 100);
                if (hasWinner) {
                    AnimationSet winnerAnimSet = new AnimationSet(true);
                    final AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
                    ScaleAnimation scaleAnim = new ScaleAnimation(0f, 0.8f, 0f, 0.8f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    // 时长
                    alphaAnim.setDuration(500);
                    scaleAnim.setDuration(500);
                    // 线性插值器
                    alphaAnim.setInterpolator(new LinearInterpolator());
                    scaleAnim.setInterpolator(new LinearInterpolator());
                    // 合并到动画集合中
                    winnerAnimSet.addAnimation(scaleAnim);
                    winnerAnimSet.addAnimation(alphaAnim);
                    scaleAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ScaleAnimation scaleAnim1 = new ScaleAnimation(0.8f, 0.7f, 0.8f, 0.7f,
                                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            scaleAnim1.setDuration(100);
                            scaleAnim1.setInterpolator(new LinearInterpolator());
                            scaleAnim1.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    ScaleAnimation scaleAnim2 = new ScaleAnimation(0.7f, 1f, 0.7f, 1f,
                                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                    scaleAnim2.setDuration(200);
                                    scaleAnim2.setInterpolator(new LinearInterpolator());
                                    starImage.startAnimation(scaleAnim2);
                                    // 淡入效果
                                    AlphaAnimation lastWinnerAnim = new AlphaAnimation(0f, 1f);
                                    lastWinnerAnim.setDuration(200);
                                    lastWinnerAnim.setInterpolator(new LinearInterpolator());
                                    lastWinnerText.setVisibility(VISIBLE);
                                    lastWinnerText.startAnimation(lastWinnerAnim);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            starImage.startAnimation(scaleAnim1);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    starImage.setVisibility(VISIBLE);
                    starImage.startAnimation(winnerAnimSet);
                }
                // 8500 ms is how long this face stays before message 7 runs scheduleStarSwap.
                handler.sendEmptyMessageDelayed(7, 8500);
            }
        });
    }

    /**
     * Scales about the centre and fades over the same duration: disappear true goes from 1 to 0
     * and ends GONE, false goes from 0 to 1 and ends VISIBLE. Visibility changes only in the alpha
     * animation's end listener.
     */
    private void fadeView(View view, long time, boolean disappear) {
        AnimationSet alphaAnimSet = new AnimationSet(true);
        AlphaAnimation alphaAnim;
        ScaleAnimation scaleAnim;
        if (disappear) {
            alphaAnim = new AlphaAnimation(1, 0);
            scaleAnim = new ScaleAnimation(1f, 0f, 1f, 0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            alphaAnim = new AlphaAnimation(0, 1);
            scaleAnim = new ScaleAnimation(0f, 1f, 0f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        alphaAnim.setDuration(time);
        scaleAnim.setDuration(time);
        alphaAnim.setInterpolator(new LinearInterpolator());
        scaleAnim.setInterpolator(new LinearInterpolator());
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (disappear) {
                    view.setVisibility(GONE);
                } else {
                    view.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // 合并到动画集合中
        alphaAnimSet.addAnimation(scaleAnim);
        alphaAnimSet.addAnimation(alphaAnim);

        view.startAnimation(alphaAnimSet);
    }


    /**
     * Stores the slot and resets the gift total to giftAmount. An empty url keeps whatever gift
     * image was loaded before.
     */
    public void bind(String url, int index, String rank, long giftAmount) {
        this.index = index;
        this.giftTotal = giftAmount;

        // 加载礼物图片
        if (!TextUtils.isEmpty(url)) {
            AvatarImageLoader.loadImage(context, url, rankGiftImage);
        }
        // 排名
        if (!TextUtils.isEmpty(rank)) {
            // Rank text is capped by length: "1000" and "100" show as given, any other rank of
            // four or more characters shows 1000+, any other three-character rank shows 100+, and
            // shorter ranks show as given. Example: "250" gives 100+, "42" gives 42.
            if (rank.length() > 3) {
                if ("1000".equals(rank)) {
                    rankText.setText(ResourceUtil.getString(R.string.kk_weekly_star_rank) + "1000");
                } else {
                    rankText.setText(ResourceUtil.getString(R.string.kk_weekly_star_rank) + "1000+");
                }
            } else {
                if (rank.length() > 2) {
                    if ("100".equals(rank)) {
                        rankText.setText(ResourceUtil.getString(R.string.kk_weekly_star_rank) + "100");
                    } else {
                        rankText.setText(ResourceUtil.getString(R.string.kk_weekly_star_rank) + "100+");
                    }
                } else {
                    rankText.setText(ResourceUtil.getString(R.string.kk_weekly_star_rank) + rank);
                }
            }

        } else {
            // An empty or null rank shows 0.
            rankText.setText(ResourceUtil.getString(R.string.kk_weekly_star_rank) + "0");
        }
        // 加载礼物金额
        giftAmountText.setText(AppUtil.formatThousands(giftTotal));
    }

    public interface WeeklyStarListener {
        void onStarClick();

        void onLayoutClick();
    }

    /**
     * listener is not null-checked, so setClickLinstner must be called first. isForward is TRUE
     * for the star SVGA and FALSE for the layout.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.svga_weekly_star) {
            listener.onStarClick();
            HashMap<String, Object> params = new HashMap<>();
            params.put("roomId", roomId);
            params.put("hasWinner", hasWinner);
            params.put("isForward", Boolean.TRUE);
            EventReporter.reportWithParams("300", "weeklyStar_btn_click", params);
        } else if (id == R.id.layout_weekly_star) {
            listener.onLayoutClick();
            HashMap<String, Object> params = new HashMap<>();
            params.put("roomId", roomId);
            params.put("hasWinner", hasWinner);
            params.put("isForward", Boolean.FALSE);
            EventReporter.reportWithParams("300", "weeklyStar_btn_click", params);
        }
    }
}
