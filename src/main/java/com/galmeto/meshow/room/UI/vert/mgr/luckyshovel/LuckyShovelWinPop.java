/*
 * Plays the win sequence for a shovel draw inside a popup. showPopup starts parsing two SVGA
 * assets, and once both are ready the shovel animation starts 120 ms later. When the shovel
 * finishes it calls playCardAndBangAnim, which starts one card animator plus the bang effect. Each
 * card's end listener calls it again, walking cardIndex through the cards built by setWinData.
 * After the last card, the total-beans text slides in and streamers play. isPlaying blocks double
 * starts, isDismissed stops a late parse from starting playback, and dismissing cancels animations
 * and pending posts.
 */
package com.galmeto.meshow.room.UI.vert.mgr.luckyshovel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.okhttp.bean.LuckyWinInfo;
import com.galmeto.kkcommon.pop.BasePopup;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.SimpleAnimatorListener;
import com.galmeto.meshow.room.R;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.paytm.pgsdk.PaytmLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 铲子中奖弹窗
 */
public class LuckyShovelWinPop extends BasePopup {
    private static final String TAG = LuckyShovelWinPop.class.getSimpleName();
    private final Context context;
    private View contentView;
    private TextView totalBeansText;
    private TextView closeText;
    private SVGAImageView svgaImage;
    private SVGAImageView bangSvgaImage;
    private LuckyFlutterView flutterView;
    private AnimatorSet totalBeansAnimSet;
    private RelativeLayout cardContainer;

    /**
     * Cards in play order, rebuilt by setWinData; cardIndex points at the next one to animate.
     */
    private List<LuckyShovelWinCard> winCards = new ArrayList<>();

    /**
     * isPlaying stays true from startPlay until the last card ends, a parse fails or stopPlay
     * runs. The two parse flags stay true once set, so later shows skip decoding.
     */
    private volatile boolean isPlaying;
    private volatile boolean isShovelSvgaParsed;
    private volatile boolean isBangSvgaParsed;
    /**
     * Set by the dismiss listener and cleared in showPopup; checked when parsing completes.
     */
    private boolean isDismissed;
    private int cardIndex = 0;

    /**
     * Main-looper handler, so delayed steps run on the UI thread; stopPlay removes all of them.
     */
    private Handler handler;
    private SVGAParser svgaParser;

    public LuckyShovelWinPop(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.kk_lucky_shovel_win_pop_layout, null));
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        contentView = getContentView();
        initViews();
        setAnimationStyle(R.style.LuckyShovelWinPopAnimation);
        // Dismissing mid-sequence stops animations but keeps the parsed drawables, since false
        // skips clearing them.
        setOnDismissListener(() -> {
            isDismissed = true;
            stopPlay(false);
        });
    }

    /**
     * 解析SVGA铲子和挖中SVGA
     *
     * @param completeCallback 两个SVGA解析完成回调
     */
    private void parseSvgaAnim(Action completeCallback) {
        PaytmLog.debug(TAG, "parseSvgaAnim completeCallback = " + completeCallback + " mIsShovelSvgaParsed = " + isShovelSvgaParsed + " mIsBangSvgaParsed = " + isBangSvgaParsed);
        // Both assets are already parsed, as on each show after a successful first parse, so the
        // callback runs at once.
        if (isShovelSvgaParsed && isBangSvgaParsed) {
            NullSafe.ifPresent(completeCallback, action -> action.run());
            return;
        }
        // Each decode's completion runs the callback only if the other flag is already set, so the
        // callback runs from whichever decode finishes second. For example, if bang finishes first
        // it only sets its flag; when shovel finishes later it sets its flag and runs the
        // callback.
        if (!isShovelSvgaParsed) {
            svgaParser.decodeFromAssets("kktv/kk_lucky_shovel_anim.svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    if (svgaImage.isAnimating()) {
                        return;
                    }
                    SVGADrawable svgaDrawable = new SVGADrawable(videoItem);
                    svgaImage.setImageDrawable(svgaDrawable);
                    isShovelSvgaParsed = true;
                    if (isBangSvgaParsed) {
                        NullSafe.ifPresent(completeCallback, action -> action.run());
                    }
                }

                @Override
                public void onError() {
                    // A failed decode leaves its flag false and never runs the callback; clearing
                    // isPlaying lets the next startPlay try again.
                    isPlaying = false;
                }
            });
        }

        if (!isBangSvgaParsed) {
            svgaParser.decodeFromAssets("kktv/kk_lucky_shovel_bang_anim.svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    if (bangSvgaImage.isAnimating()) {
                        bangSvgaImage.stopAnimation();
                    }
                    SVGADrawable svgaDrawable = new SVGADrawable(videoItem);
                    bangSvgaImage.setImageDrawable(svgaDrawable);
                    isBangSvgaParsed = true;
                    if (isShovelSvgaParsed) {
                        NullSafe.ifPresent(completeCallback, action -> action.run());
                    }
                }

                @Override
                public void onError() {
                    isPlaying = false;
                }
            });
        }

    }

    /**
     * 依次播放卡片和爆炸动画
     */
    final void playCardAndBangAnim() {
        PaytmLog.debug(TAG, "playCardAndBangAnim mWinCards = " + winCards + " mWinCards.size() = " + winCards.size());
        // Each call consumes one card, and the index advances before the animator starts, so the
        // end listener's call moves to the next card. With three cards, calls play cards 0, 1 and
        // 2, and the fourth call takes the else branch.
        if (winCards != null && winCards.size() > 0 && cardIndex < winCards.size()) {
            LuckyShovelWinCard card = winCards.get(cardIndex);
            cardIndex++;
            NullSafe.ifPresent(card.getAnimator(), animator -> {
                // The bang effect restarts from the beginning for every card.
                if (bangSvgaImage.isAnimating()) {
                    bangSvgaImage.stopAnimation();
                }
                if (animator.isRunning()) {
                    animator.cancel();
                }
                animator.addListener(new LuckyShovelCardAnimListener(this, card));
                animator.start();
                bangSvgaImage.startAnimation();
            });
        } else {
            // Clearing isPlaying here allows the next startPlay; the two posts stagger the totals
            // and the streamers by 100 ms.
            isPlaying = false;
            // 播放总金豆动画
            handler.postDelayed(() -> playTotalBeansAnim(), 100);
            handler.postDelayed(() -> playFlutter(), 200);
        }
    }

    /**
     * 中奖彩带动画
     */
    private void playFlutter() {
        PaytmLog.debug(TAG, "playFlutter");
        NullSafe.ifPresent(flutterView, view -> {
            flutterView.initShovelView();
        });
    }

    /**
     * 总金豆动画
     */
    private void playTotalBeansAnim() {
        PaytmLog.debug(TAG, "playTotalBeansAnim");
        // The set is built once and reused, and a running set is cancelled first so start begins
        // from the first frame. The text slides in from 277 px to the right of its place while
        // fading from 0 to 1 over 200 ms.
        if (totalBeansAnimSet != null && totalBeansAnimSet.isRunning()) {
            totalBeansAnimSet.cancel();
        }
        if (totalBeansAnimSet == null) {
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(totalBeansText, "translationX", 277f, 0f).setDuration(200);
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(totalBeansText, "alpha", 0f, 1f).setDuration(200);
            totalBeansAnimSet = new AnimatorSet();
            totalBeansAnimSet.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Needed because stopPlay hides the text with GONE.
                    totalBeansText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });
            totalBeansAnimSet.playTogether(objectAnimator1, objectAnimator2);
        }
        totalBeansAnimSet.start();
    }


    /**
     * Returns at once while a sequence is playing, and marks one as playing before parsing, so a
     * second call during the parse is ignored.
     */
    private void startPlay() {
        PaytmLog.debug(TAG, "startPlay mIsPlaying = " + isPlaying);
        if (isPlaying) {
            return;
        }
        isPlaying = true;
        parseSvgaAnim(() -> {
            PaytmLog.debug(TAG, "parse complete mIsDismissed = " + isDismissed + " mIsPlaying = " + isPlaying);
            // The popup may have been dismissed or stopped while decoding ran; either case skips
            // the shovel.
            if (!isDismissed && isPlaying) {
                // 延迟120ms播放铲子动画
                handler.postDelayed(() -> {
                    if (svgaImage.isAnimating()) {
                        svgaImage.stopAnimation();
                    }
                    svgaImage.startAnimation();
                }, 120);
            }
        });
    }

    /**
     * Cancels every running animation, hides the totals text, stops the streamers and drops every
     * pending handler post. With isFinished true it also clears the card list and the drawable of
     * each SVGA view that was animating.
     */
    private void stopPlay(boolean isFinished) {
        PaytmLog.debug(TAG, "stopPlay withClear = " + isFinished);
        if (svgaImage != null && svgaImage.isAnimating()) {
            svgaImage.stopAnimation();
            if (isFinished) {
                svgaImage.setImageDrawable(null);
            }
        }
        if (bangSvgaImage != null && bangSvgaImage.isAnimating()) {
            bangSvgaImage.stopAnimation();
            if (isFinished) {
                bangSvgaImage.setImageDrawable(null);
            }
        }
        if (winCards != null && winCards.size() > 0) {
            for (LuckyShovelWinCard card : winCards) {
                NullSafe.ifPresent(card.getAnimator(), animator -> {
                    if (animator.isRunning()) {
                        animator.cancel();
                    }
                });
            }
            if (isFinished) {
                winCards.clear();
            }
        }
        if (totalBeansAnimSet != null && totalBeansAnimSet.isRunning()) {
            totalBeansAnimSet.cancel();
        }
        if (totalBeansText != null) {
            totalBeansText.setVisibility(View.GONE);
        }

        NullSafe.ifPresent(flutterView, view -> {
            flutterView.stopAnimations();
        });
        // Removes the delayed shovel start and the totals and streamer posts, so none of them
        // fires after dismissal.
        handler.removeCallbacksAndMessages(null);

        isPlaying = false;
    }

    /**
     * Timeline for one card, 880 ms in all. It scales from 0 to 1 over the first 160 ms and rises
     * 47.5 px between 80 and 160 ms. It then holds until 560 ms, and for the next 320 ms moves
     * from the bang start to the final spot while making a full turn about Y. The final
     * translationY keeps the 47.5 offset: with bangStartY 100 and finalEndY 300 it runs from -47.5
     * to 152.5, leaving the card's top at 252.5.
     */
    private Animator createCardAnimator(LuckyShovelWinCard card, int index, int totalCount) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(card, "scaleX", 0, 1f).setDuration(160);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(card, "scaleY", 0, 1f).setDuration(160);
        ObjectAnimator animatorTranslationY1 = ObjectAnimator.ofFloat(card, "translationY", 0, -47.5f).setDuration(80);
        animatorTranslationY1.setStartDelay(80);
        ObjectAnimator animatorTranslationX = ObjectAnimator.ofFloat(card, "translationX", 0, card.getFinalEndX() - card.getBangStartX()).setDuration(320);
        animatorTranslationX.setStartDelay(560);
        ObjectAnimator animatorTranslationY2 = ObjectAnimator.ofFloat(card, "translationY", -47.5f, card.getFinalEndY() - card.getBangStartY() - 47.5f).setDuration(320);
        animatorTranslationY2.setStartDelay(560);
        ObjectAnimator animatorRotation = ObjectAnimator.ofFloat(card, "rotationY", 0, 360).setDuration(320);
        animatorRotation.setStartDelay(560);
        animatorSet.playTogether(animatorScaleX, animatorScaleY, animatorTranslationY1, animatorTranslationX, animatorTranslationY2, animatorRotation);
        return animatorSet;
    }

    private void initViews() {
        totalBeansText = contentView.findViewById(R.id.lucky_win_gift_total_beans_tv);
        closeText = contentView.findViewById(R.id.lucky_win_close_tv);
        closeText.setOnClickListener(view -> {
            dismiss();
            EventReporter.report("lucky_shovel_win_pop", "lucky_shovel_win_close_click");
        });
        svgaImage = contentView.findViewById(R.id.lucky_shovel_svga_img);
        // Keeps the shovel's last frame drawn after it stops, so it stays on screen while the
        // cards play.
        svgaImage.setClearsAfterStop(false);
        // 播放完毕后维持在最后一帧，不回到起始状态
        svgaImage.setFillMode(SVGAImageView.FillMode.Forward);
        // 只播放一次
        svgaImage.setLoops(1);
        svgaImage.setCallback(new SVGACallback() {

            @Override
            public void onFinished() {
                // The end of the shovel's single run starts the card chain.
                playCardAndBangAnim();
            }

            @Override
            public void onStep(int frame, double percentage) {

            }

            @Override
            public void onRepeat() {

            }


        });
        cardContainer = contentView.findViewById(R.id.lucky_card_rl);
        // 爆炸特效
        bangSvgaImage = contentView.findViewById(R.id.lucky_shovel_bang_svga_img);
        bangSvgaImage.setLoops(1);
        // The parser is built with the application context rather than the popup's context.
        svgaParser = new SVGAParser(AppUtil.getAppContext());

        flutterView = contentView.findViewById(R.id.lucky_win_flutter_anim);
    }

    /**
     * Rebuilds the cards from scratch: resets cardIndex, clears old cards and views, then adds one
     * card per reward at its bang start margins with a fresh animator. A null context or an empty
     * list returns early and leaves the previous cards in place. It is called before showPopup,
     * since the card chain plays whatever winCards holds.
     */
    public void setWinData(long totalWorth, List<LuckyWinInfo> luckyWinInfos) {
        PaytmLog.debug(TAG, "");
        if (context == null || luckyWinInfos == null || luckyWinInfos.size() == 0) {
            return;
        }
        cardIndex = 0;
        winCards.clear();
        cardContainer.removeAllViews();

        int totalCount = luckyWinInfos.size();
        for (int index = 0; index < luckyWinInfos.size(); index++) {
            LuckyShovelWinCard luckyShovelWinCard = new LuckyShovelWinCard(context);
            luckyShovelWinCard.setData(luckyWinInfos.get(index));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LuckyShovelWinCard.CARD_WIDTH, LuckyShovelWinCard.CARD_HEIGHT);
            // 依据爆炸SVGA中卡片初始位置设置初始值
            layoutParams.leftMargin = luckyShovelWinCard.getBangStartX();
            layoutParams.topMargin = luckyShovelWinCard.getBangStartY();
            luckyShovelWinCard.setLayoutParams(layoutParams);
            // Hidden until its animator starts; the card listener then makes it visible.
            luckyShovelWinCard.setVisibility(View.INVISIBLE);
            luckyShovelWinCard.setIndexAndTotalCount(index, totalCount);
            luckyShovelWinCard.setAnimtor(createCardAnimator(luckyShovelWinCard, index, totalCount));
            cardContainer.addView(luckyShovelWinCard);
            winCards.add(luckyShovelWinCard);
        }
        totalBeansText.setText(Html.fromHtml(AppUtil.getFormattedString(R.string.kk_lucky_shovel_win_total_money,
                AppUtil.formatCountK(totalWorth))));
    }

    @Override
    public void showPopup(View parent) {
        super.showPopup(parent);
        // isDismissed is cleared after the popup is shown and before startPlay, so the parse
        // callback for this show can start the shovel.
        isDismissed = false;
        startPlay();
        EventReporter.report("lucky_shovel_win_pop", "lucky_shovel_win_pop_show");
    }
}
