/*
 * Shows a gift combo banner that slides in from the left, merges repeated sends of the same gift
 * into a growing count with level-up effects, and expands a winnings panel while lucky-gift wins
 * play. Messages enter msgQueue through addMessage or insertMsg, and showNextCombo either starts
 * the slide-in or merges a same-gift message while the banner is fully shown. A main-looper
 * Handler paces everything with delayed messages, and the state field, guarded by lock, decides
 * whether a new message must wait for an animation. setListener must be called before any message
 * is added, since most paths call the listener without a null check.
 */
package com.galmeto.meshow.room.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.LuckyGiftViewFlipper;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.chat.ChatMessage;
import com.galmeto.meshow.room.chat.GiftWinChatMessage;
import com.galmeto.meshow.room.struct.LuckyGiftWinningBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GiftComboLayout extends FrameLayout {
    public static final String TAG = GiftComboLayout.class.getSimpleName();
    private Context context;
    /**
     * Pending combo messages, highest priority first; showNextCombo peeks the head and removes it
     * only once it is bound to the view.
     */
    LinkedList<ChatMessage> msgQueue = new LinkedList<>();
    /**
     * Created lazily on first bind and reused for every message, because all messages render into
     * the same inflated child views.
     */
    ChatMessage.ChatViewHolder comboHolder;
    /**
     * Stays set after the banner fades so the next message can be compared with isSameGift; only
     * clearCombo sets it back to null.
     */
    private ChatMessage curMsg;
    /**
     * Last background level applied, capped at 5. It starts at 0, so a first message of level 0
     * leaves the layout's default background in place.
     */
    private int bgLevel;
    private TextView contentView;
    public GiftWinXLayout winLayout;
    /**
     * Replaced by a new animator on every animateWinningHeight call.
     */
    private ValueAnimator heightAnimator;
    private ImageView bgImage,  levelUpImage;
    private FrameLayout giftLayout;
    private ComboNumberLayout comboNumberLayout;
    private ImageView comboNumberImage;

    private RelativeLayout fireworksLayout;
    private ImageView fireworkImage1,fireworkImage2,fireworkImage3;

    private RelativeLayout winningLayout;
    private ImageView winImage;
    private LuckyGiftViewFlipper luckyFlipper;

    /**
     * One entry per win, each a gift list with a leading bean-count entry of id -1. While it is
     * non-empty, addMessage refuses messages and COMBO_END hands control to TYPE_LOOPER.
     */
    private List<List<LuckyGiftWinningBean.LuckGiftBean>> luckyGiftWinList = new ArrayList<>();
    /**
     * Set by showNextLuckyGift and cleared only when the panel collapses, so addLuckyGiftWin does
     * not restart a sequence already stepping through wins.
     */
    private boolean running = false;
    /**
     * Wins accepted for the current combo; at 4 or more the collapse ends the combo at once
     * instead of waiting out the count duration.
     */
    private int luckyWinCount = 0;
    private ComboListener listener;
    private AnimationDrawable levelUpDrawable;
    private AnimationDrawable numberDrawable;

    private AnimatorSet showAnimator;
    private ObjectAnimator hideAnimator;

    /**
     * onComboStart fires on every NEXT_COMBO, onComboEnd after the fade or the win reset,
     * onLevelChanged from updateNumberBg, and setExpanded when the winning panel grows or
     * collapses.
     */
    public interface ComboListener {
        boolean onComboStart(GiftComboLayout view, ChatMessage msg);

        void onComboEnd(GiftComboLayout view);

        void onLevelChanged(int level);

        void setExpanded(GiftComboLayout giftComboLayout, boolean expanded);
    }

    public GiftComboLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // showAni comes from the XML attribute, defaulting to true, and is also handed to
        // comboNumberLayout so both gate their effects the same way.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GiftComboLayout);
        showAni = a.getBoolean(R.styleable.GiftComboLayout_showAni, true);
        Logger.logVerbose(TAG, "combo ani get from layout " + showAni);
        a.recycle();
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.kk_room_chat_combo_gift, this);
        contentView = this.findViewById(R.id.content);
        winLayout = this.findViewById(R.id.win);
        bgImage = this.findViewById(R.id.combo_layout_bg);
        levelUpImage = this.findViewById(R.id.level_up_ani);
        giftLayout = this.findViewById(R.id.layout_gift);
        // Kept hidden until prepareLevelUp loads a level-up drawable.
        levelUpImage.setVisibility(INVISIBLE);
        comboNumberLayout = this.findViewById(R.id.combo_number);
        comboNumberLayout.setCanShowAni(showAni);
        comboNumberImage = this.findViewById(R.id.combo_number_ani);
        fireworksLayout = this.findViewById(R.id.layout_fireworks);
        fireworkImage1 = this.findViewById(R.id.img_fireworks1);
        fireworkImage2 = this.findViewById(R.id.img_fireworks2);
        fireworkImage3 = this.findViewById(R.id.img_fireworks3);

        winningLayout = this.findViewById(R.id.layout_winning);
        winImage = this.findViewById(R.id.img_win);
        luckyFlipper = this.findViewById(R.id.lucky_gift_flipper);

        // Bound to the main looper, so delayed messages and the Runnable posted by
        // offerLuckyGiftWin run on the UI thread.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case COMBO_END:
                        // With no wins pending the combo is finished: the fade starts and the
                        // panel, background and margins return to their collapsed sizes of 0, 50
                        // dp, 46 dp and 15 dp. Otherwise the remaining wins play first and a later
                        // collapse reschedules COMBO_END.
                        if (luckyGiftWinList.size() == 0) {
                            //中奖播放结束
                            luckyFlipper.removeAllViews();
                            luckyWinCount = 0;
                            // The fade's own end listener runs after 300 ms and does the
                            // per-message cleanup and pulls the next queued message.
                            hideAnimator.start();
                            winningLayout.getLayoutParams().height = 0;
                            listener.setExpanded(GiftComboLayout.this, false);
                            bgImage.getLayoutParams().height = AppUtil.dpToPx(50);
                            ((RelativeLayout.LayoutParams) giftLayout.getLayoutParams()).bottomMargin = AppUtil.dpToPx(46);
                            ((RelativeLayout.LayoutParams) comboNumberLayout.getLayoutParams()).bottomMargin = AppUtil.dpToPx(15);
                            giftLayout.requestLayout();
                            state = ComboState.none;
                            comboNumberLayout.requestLayout();
                            bgImage.requestLayout();
                            winningLayout.requestLayout();

                            listener.onComboEnd(GiftComboLayout.this);
                        } else {
                            handler.sendEmptyMessage(TYPE_LOOPER);
                        }

                        break;
                    case NEXT_COMBO:
                        // Reports the current message, then lets showNextCombo decide whether the
                        // queue head can be merged or shown now.
                        listener.onComboStart(GiftComboLayout.this, curMsg);
                        if (msgQueue.size() > 0) {
                            showNextCombo();
                        }
                        break;
                    case NUM_BG_HIDE:
                        // Reached when the number background has played its frames, or at once
                        // when the win list drains.
                        if (numberDrawable == null) {
                            return;
                        }

                        numberDrawable.stop();
                        comboNumberImage.setVisibility(View.INVISIBLE);
                        break;
                    case TYPE_INTERRUPT_RESET:
                        Logger.logVerbose("LKG", "handleMessage   luckyGiftWinList.size() = " + luckyGiftWinList.size());
                        // Sent 1 s after the win list drains. If no new win arrived in that
                        // second, the panel collapses from its current height; otherwise the loop
                        // resumes.
                        if (luckyGiftWinList.size() == 0) {
                            animateWinningHeight(4, winningLayout.getLayoutParams().height, null, false);
                        } else {
                            handler.sendEmptyMessage(TYPE_LOOPER);
                        }

                        break;

                    case TYPE_LOOPER:
                        Logger.logVerbose("LKG", "handleMessage   TYPE_LOOPER ");
                        // Clears any other pending step so exactly one win is shown per tick.
                        handler.removeMessages(TYPE_LOOPER);
                        showNextLuckyGift();
                        break;

                }
            }
        };
    }


    private Handler handler;

    /**
     * Handler message codes. TYPE_INTERRUPT_RESET shares its value 4 with the collapse type of
     * animateWinningHeight, but the two are separate uses.
     */
    private final static int COMBO_END = 1;

    private final static int NEXT_COMBO = 2;

    private final static int NUM_BG_HIDE = 3;

    private final static int TYPE_INTERRUPT_RESET = 4;

    private final static int TYPE_LOOPER = 7;


    /**
     * Gathers the inflated child views into the holder that ChatMessage.bindView fills. The
     * winning panel width becomes the device width minus 90 dp, for example 1080 - 270 = 810 px at
     * density 3.
     */
    private ChatMessage.ChatViewHolder createViewHolder() {
        ChatMessage.ChatViewHolder holder = new ChatMessage.ChatViewHolder();
        holder.nameText = this.findViewById(R.id.name);
        holder.contentText = findViewById(R.id.content);
        holder.giftImage = this.findViewById(R.id.gift);
        holder.luckyBgImage = this.findViewById(R.id.img_luky_bg);
        holder.avatarImage = this.findViewById(R.id.avatar);
        holder.comboNumberLayout = this.findViewById(R.id.combo_number);
        holder.winLayout = this.findViewById(R.id.win);
        holder.userIdentify1 = this.findViewById(R.id.user_identify_1);
        holder.userIdentify2 = this.findViewById(R.id.user_identify_2);
        holder.userIdentify3 = this.findViewById(R.id.user_identify_3);
        holder.userIdentify4 = this.findViewById(R.id.user_identify_4);
        holder.comboBgImage = this.findViewById(R.id.combo_layout_bg);
        holder.giftLayout = this.findViewById(R.id.layout_gift);
        holder.luckyGiftImage = this.findViewById(R.id.img_lucky_gift);
        holder.secondComboNumberLayout = this.findViewById(R.id.combo_number);
        holder.winningLayout = this.findViewById(R.id.layout_winning);
        holder.winningLayout.getLayoutParams().width = AppEnvironment.deviceWidth - AppUtil.dpToPx(90);
        holder.winningLayout.requestLayout();
        holder.winImage = this.findViewById(R.id.img_win);
        holder.luckyFlipper = this.findViewById(R.id.lucky_gift_flipper);
        return holder;
    }

    /**
     * Restores full alpha, builds the 300 ms fade once, and, when no wins are pending, reschedules
     * COMBO_END for the count duration plus 1600 ms. If getDurationForCount returned 400, the
     * banner would start fading 2000 ms later. The fade is not started here; the COMBO_END handler
     * starts it.
     */
    private ValueAnimator prepareHideAnimator() {
        setAlpha(1);
        if (hideAnimator == null) {
            hideAnimator = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
            hideAnimator.setDuration(300);
            hideAnimator.addListener(new CancelableAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // A cancelled fade skips cleanup. Otherwise the banner returns to none,
                    // detaches clicks, hides avatar, name and number, resets the per-count to 1,
                    // and then tries the queue again.
                    synchronized (lock) {
                        if (cancelled) {
                            return;
                        }
                        Logger.logVerbose(TAG, "===" + "719combo hideEnd");
                        state = ComboState.none;
                        comboHolder.avatarImage.setOnClickListener(null);
                        comboHolder.nameText.setOnClickListener(null);
                        comboNumberLayout.setPerCount(1);
                        comboNumberLayout.setVisibility(GONE);
                        comboHolder.avatarImage.setVisibility(GONE);
                        comboHolder.nameText.setVisibility(GONE);
                        showNextCombo();
                        if (msgQueue.size() > 0) {
                            handler.sendEmptyMessage(NEXT_COMBO);
                        }
                        listener.onComboEnd(GiftComboLayout.this);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    synchronized (lock) {
                        // While startHide holds, showNextCombo leaves the queue untouched until
                        // the fade ends.
                        state = ComboState.startHide;
                    }
                }
            });
        }
        if (luckyGiftWinList.size() == 0) {
            handler.removeMessages(COMBO_END);
            handler.sendEmptyMessageDelayed(COMBO_END, ComboNumberLayout.getDurationForCount(curMsg.getGiftCount()) + 1600);
        }
        return hideAnimator;
    }

    /**
     * Normal cycle is none, then startShow while sliding in, endShow while visible and accepting
     * same-gift merges, startHide while fading, then none again.
     */
    public enum ComboState {
        none, startShow, endShow, startHide
    }

    ComboState state = ComboState.none;

    /// when hide, wait show done before actual show the ui
    Object lock = new Object();

    @NonNull
    private AnimatorSet prepareShowAnimator() {
        contentView.clearAnimation();
        setAlpha(1);
        if (showAnimator == null) {
            showAnimator = new AnimatorSet();
            ObjectAnimator preMoveAnim = ObjectAnimator.ofFloat(this, "translationX", -AppEnvironment.deviceWidth, 10);
            preMoveAnim.setDuration(600);
            ObjectAnimator secondMoveAnim = ObjectAnimator.ofFloat(this, "translationX", 10, 0);
            secondMoveAnim.setInterpolator(new BounceInterpolator());
            secondMoveAnim.setDuration(300);

            showAnimator.addListener(new CancelableAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // After the slide-in, the level-up effect plays if eligible, the count is
                    // refreshed, endShow is entered, NEXT_COMBO lets a queued same gift merge, and
                    // prepareHideAnimator schedules the end.
                    synchronized (lock) {
                        if (cancelled) {
                            return;
                        }
                        Logger.logVerbose(TAG, "97=== " + "endShow");
                        if (prepareLevelUp()) {
                            Logger.logVerbose(TAG, "97=== " + "lvup start");
                            levelUpDrawable.start();
                        }
                        comboNumberLayout.updateCountView();
                        state = ComboState.endShow;
                        handler.sendEmptyMessage(NEXT_COMBO);
                        prepareHideAnimator();
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    synchronized (lock) {
                        state = ComboState.startShow;
                    }
                }
            });
            showAnimator.play(comboNumberLayout.getAnimator()).with(secondMoveAnim).after(preMoveAnim);
        }
        return showAnimator;
    }

    /**
     * Animator calls onAnimationEnd even after onAnimationCancel, so the flag lets end handlers
     * skip their work. Subclasses that override onAnimationStart call super to clear the flag
     * before each run.
     */
    static abstract class CancelableAnimatorListener implements Animator.AnimatorListener {
        boolean cancelled = false;

        @Override
        public void onAnimationCancel(Animator animation) {
            cancelled = true;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            cancelled = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }


    /**
     * True only when effects are enabled, the message is a level-up, and its combo level is 1 to
     * 5. It then loads the drawable named from that level and shows it. updateNumberBg runs first
     * whenever effects are enabled, even without a level-up; a level of 6 returns false and leaves
     * the image as it was.
     */
    private boolean prepareLevelUp() {
        if (!isAniEnabled()) {
            return false;
        }
        updateNumberBg();
        Logger.logVerbose(TAG, "combo is level up=" + curMsg.isLevelUp());

        if (!curMsg.isLevelUp()) {
            levelUpImage.setVisibility(GONE);
            return false;
        }
        if (curMsg.getComboLevel() < 1 || curMsg.getComboLevel() >= 6) {
            return false;
        }
        if (levelUpImage != null) {
            levelUpDrawable = (AnimationDrawable) ResourceUtil.getDrawableByName("kk_combo_level_up_" + curMsg.getComboLevel());

            levelUpImage.setVisibility(VISIBLE);
            levelUpImage.setImageDrawable(levelUpDrawable);
        }
        return true;
    }

    private void playLevelUp() {
        // Used when a same-gift message merges while the banner is already shown.
        if (prepareLevelUp()) {
            levelUpDrawable.start();
        }
    }

    private void playFirework(final ImageView view, final long delay) {
        // Each firework scales from 0.5 to 1.5 over 400 ms and fades from 200 ms in, after its own
        // start delay.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1.5f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1.5f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        alpha.setStartDelay(200);
        animatorSet.setDuration(400);
        animatorSet.setStartDelay(delay);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(animatorX, animatorY, alpha);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                fireworksLayout.setVisibility(VISIBLE);
                view.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Of the three fireworks, started at 0, 150 and 300 ms, the one delayed 300 ms
                // finishes last, so only it hides the shared container.
                if(delay ==300){
                    fireworksLayout.setVisibility(GONE);
                }
                view.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    private void playWinScale() {
        // Drops the win badge in from 2.5x to normal size with a bounce over 350 ms. The collapse
        // branch of animateWinningHeight hides it again.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(winImage, "scaleX", 2.5f, 1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(winImage, "scaleY", 2.5f, 1f);
        animatorSet.setDuration(350);
        animatorSet.setInterpolator(new BounceInterpolator());
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                winImage.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    /**
     * 中奖者view高度变化动画
     *
     * @param wantedHeight 变换前的起始高度
     */
    private void animateWinningHeight(final int type, int wantedHeight, View view, boolean needFlip) {
        // Type 4 collapses to 0 and marks the sequence finished. Type 5 grows the panel to 51 dp
        // for up to three entries, and type 6 grows it to 88 dp.
        switch (type) {
            //中奖动画结束
            case 4:
                heightAnimator = ValueAnimator.ofInt(wantedHeight, 0);
                listener.setExpanded(GiftComboLayout.this, false);
                running = false;
                break;
            //中奖1-3
            case 5:
                listener.setExpanded(GiftComboLayout.this, true);
                heightAnimator = ValueAnimator.ofInt(wantedHeight, AppUtil.dpToPx(51));
                break;
            //中奖3个以上
            case 6:
                listener.setExpanded(GiftComboLayout.this, true);
                heightAnimator = ValueAnimator.ofInt(wantedHeight, AppUtil.dpToPx(88));
                break;
        }

        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame gives the panel height h and lifts the banner by the same amount, so
                // it grows upward. At h = 51 dp the background is 94 dp, the gift margin 97 dp and
                // the number margin 66 dp.
                int h = (Integer) animation.getAnimatedValue();
                Logger.logVerbose("LKG", "h = " + h);
                winningLayout.getLayoutParams().height = h;
                bgImage.getLayoutParams().height = AppUtil.dpToPx(43) + h;
                ((RelativeLayout.LayoutParams) giftLayout.getLayoutParams()).bottomMargin = AppUtil.dpToPx(46) + h;
                ((RelativeLayout.LayoutParams) comboNumberLayout.getLayoutParams()).bottomMargin = AppUtil.dpToPx(15) + h;
                giftLayout.requestLayout();
                comboNumberLayout.requestLayout();
                bgImage.requestLayout();
                winningLayout.requestLayout();
            }
        });
        heightAnimator.setDuration(200);
        heightAnimator.setRepeatCount(0);
        if (type == 5 || type == 6) {
            // The height animation waits 200 ms while the flipper shows the new view at once. The
            // badge and fireworks start at 225 ms.
            heightAnimator.setStartDelay(200);
            luckyFlipper.showView(view, needFlip);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //开始中奖动画
                    playWinScale();
                    playFirework(fireworkImage1, 150);
                    playFirework(fireworkImage2, 0);
                    playFirework(fireworkImage3, 300);
                }
            }, 225);
        } else {
            // Collapse path. It hides the badge and reschedules the end of the combo from this
            // moment.
            winImage.clearAnimation();
            winImage.setVisibility(GONE);
            handler.removeMessages(COMBO_END);
            if(luckyWinCount >= 4) {
                // With 4 or more wins, COMBO_END fires now and the return skips the height
                // animation. The handler then sets the panel height to 0 directly.
                handler.sendEmptyMessageDelayed(COMBO_END, 0);
                return;
            }else{
                handler.sendEmptyMessageDelayed(COMBO_END, ComboNumberLayout.getDurationForCount(curMsg.getGiftCount()) + 1600);
            }
        }

        heightAnimator.setInterpolator(new LinearInterpolator());
        heightAnimator.start();
    }


    private void addLuckyGiftWin(LuckyGiftWinningBean luckyGiftWinningBean) {
        // Wins with no gifts and zero beans are dropped. Otherwise a leading entry with id -1
        // carrying the bean count is inserted into the bean's own list, so two gifts become three
        // entries and get the 51 dp panel.
        winLayout.setVisibility(GONE);
        if (luckyGiftWinningBean.getLuckGift().size() == 0 && luckyGiftWinningBean.getBeans() == 0) {
            return;
        }
        luckyGiftWinningBean.getLuckGift().add(0, new LuckyGiftWinningBean.LuckGiftBean(-1, luckyGiftWinningBean.getBeans()));
        Logger.logInfo("LKG luck ", "luckyGiftWinningBean.getLuckGift()=" + luckyGiftWinningBean.getLuckGift());
        luckyGiftWinList.add(luckyGiftWinningBean.getLuckGift());

        Logger.logVerbose("LKG", "isRunning = " + running);
        if (running) {
            return;
        }
        showNextLuckyGift();
    }


    private void updateNumberBg() {
        // The listener hears every level of 1 or more, but a background is drawn only for levels 1
        // to 5.
        if (!isAniEnabled()) {
            return;
        }

        Logger.logVerbose(TAG, "97=== " + "number flow levelup=" + curMsg.getComboLevel());
        if (curMsg.getComboLevel() < 1) {
            return;
        }


        int level = curMsg.getComboLevel();
        if (listener != null) {
            listener.onLevelChanged(level);
        }
        if (level >= 6) {
            return;
        }

        // The background is a square: 110 dp for levels 1 to 3 and 220 dp for 4 and 5. The right
        // margin centres it on the number, so a 330 px square over a 90 px number gives -120 plus
        // getNumRight.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) comboNumberImage.getLayoutParams();
        comboNumberImage.setLayoutParams(params);
        int size = AppUtil.dpToPxWithContext(context, 220);
        if (level < 4) {
            size = AppUtil.dpToPxWithContext(context, 110);
        }
        params.width = size;
        params.height = size;
        int space = size - comboNumberLayout.getNumWidth();
        params.rightMargin = -space / 2 + comboNumberLayout.getNumRight();

        if (comboNumberImage != null) {
            // A level-up, or a hidden image, stops the current drawable so the new level's frames
            // load. A drawable still running for the same level is left alone.
            if (curMsg.isLevelUp() || !comboNumberImage.isShown()) {
                if (numberDrawable != null)
                    numberDrawable.stop();
            }

            if (numberDrawable != null && numberDrawable.isRunning()) {
                return;
            }

            numberDrawable = (AnimationDrawable) ResourceUtil.getDrawableByName("kk_combo_number_bg_level_" + level);
            int num = numberDrawable.getNumberOfFrames();

            comboNumberImage.setBackgroundDrawable(numberDrawable);
            comboNumberImage.setVisibility(View.VISIBLE);
            numberDrawable.start();
            // The background hides after its last frame at 50 ms per frame, so 12 frames give 550
            // ms. During wins this is skipped, and the drained-list path of showNextLuckyGift
            // hides it instead.
            if (luckyGiftWinList.size() == 0) {
                handler.removeMessages(NUM_BG_HIDE);
                handler.sendEmptyMessageDelayed(NUM_BG_HIDE, (num - 1) * 50);
            }
        }
    }

    private void showNextLuckyGift() {
        // Each win's list holds at least the bean entry, so the size checks below always pick a
        // panel size.
        running = true;
        // An empty list means the sequence has drained: the collapse is scheduled 1 s out, which
        // gives a late win time to arrive, and the number background hides now.
        if (luckyGiftWinList.size() == 0) {
            handler.removeMessages(TYPE_INTERRUPT_RESET);
            handler.sendEmptyMessageDelayed(TYPE_INTERRUPT_RESET, 1000);
            handler.removeMessages(NUM_BG_HIDE);
            handler.sendEmptyMessageDelayed(NUM_BG_HIDE, 0);
            return;
        }
        final List<LuckyGiftWinningBean.LuckGiftBean> gifts = luckyGiftWinList.get(0);
        luckyGiftWinList.remove(0);
        LuckyGiftWinningView winningView;
        // Up to three entries use the 51 dp panel, and the next win follows 1 s later.
        if (gifts.size() <= 3) {
            winningView = new LuckyGiftWinningView(context);
            winningView.setData(gifts);

            animateWinningHeight(5, winningLayout.getLayoutParams().height, winningView, false);
            handler.removeMessages(TYPE_INTERRUPT_RESET);
            Logger.logVerbose("LKG", "startLuckGiftInfoShow   myHandler.sendEmptyMessageDelayed(TYPE_LOOPER, 1000);");
            handler.sendEmptyMessageDelayed(TYPE_LOOPER, 1000);
        }
        // Four to six entries need the taller 88 dp panel.
        if (gifts.size() > 3 && gifts.size() <= 6) {
            winningView = new LuckyGiftWinningView(context);
            winningView.setData(gifts);

            animateWinningHeight(6, winningLayout.getLayoutParams().height, winningView, false);
            handler.removeMessages(TYPE_INTERRUPT_RESET);
            handler.sendEmptyMessageDelayed(TYPE_LOOPER, 1000);
        }
        // More than six entries use two pages. The first five entries show now, and entries from
        // index 5 on flip in after 1 s. The next win waits 2 s.
        if (gifts.size() > 6) {
            winningView = new LuckyGiftWinningView(context);
            winningView.setData(gifts.subList(0, 5));
            animateWinningHeight(6, winningLayout.getLayoutParams().height, winningView, false);
            handler.removeMessages(TYPE_INTERRUPT_RESET);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LuckyGiftWinningView winningView1 = new LuckyGiftWinningView(context);
                    winningView1.setData(gifts.subList(5, gifts.size()));
                    luckyFlipper.showView(winningView1, true);
                }
            }, 1000);
            handler.sendEmptyMessageDelayed(TYPE_LOOPER, 2000);
        }
    }

    private boolean showAni;

    /**
     * Levels above 5 use the level-5 background, and the drawable changes only when the level
     * differs from bgLevel. A negative level matches no case, so bgLevel records it and the
     * drawable stays the same.
     */
    private void setBackgroundByLevelUp(final ChatMessage chatMessage) {

        int combo = chatMessage.getComboLevel();
        if (combo > 5) {
            combo = 5;
        }
        if (bgLevel != combo) {
            bgLevel = combo;
            switch (combo) {
                case 0:
                    bgImage.setBackgroundResource(R.drawable.kk_combo_layout_bg_0);
                    break;
                case 1:
                    bgImage.setBackgroundResource(R.drawable.kk_combo_layout_bg_1);
                    break;
                case 2:
                    bgImage.setBackgroundResource(R.drawable.kk_combo_layout_bg_2);
                    break;
                case 3:
                    bgImage.setBackgroundResource(R.drawable.kk_combo_layout_bg_3);
                    break;
                case 4:
                    bgImage.setBackgroundResource(R.drawable.kk_combo_layout_bg_4);
                    break;
                case 5:
                    bgImage.setBackgroundResource(R.drawable.kk_combo_layout_bg_5);
                    break;
            }
        }
    }

    public boolean isIdle() {
        return ComboState.none.equals(state);
    }

    /**
     * Offers the win to the current message, then to each queued one in order, and stops at the
     * first message that accepts it.
     */
    public boolean hasMatchingMsg(String hitId, int type, int starLevel) {
        if (this.curMsg != null && this.curMsg.updateWinState(hitId, type, starLevel)) {
            return true;
        }
        // check q
        for (int i = 0; i < msgQueue.size(); i++) {
            if (msgQueue.get(i).updateWinState(hitId, type, starLevel)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only a match on the current message plays anything: the win is posted to the handler, which
     * counts it and queues it for display. A match on a queued message returns true without
     * showing anything here.
     */
    public boolean offerLuckyGiftWin(final LuckyGiftWinningBean luckyGiftWinningBean) {
        Logger.logInfo("LKG luck ", "isLuckyGiftWin  luck =" + luckyGiftWinningBean.toString());
        // check current
        if (this.curMsg != null && this.curMsg.checkLuckyWin(luckyGiftWinningBean)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    luckyWinCount += 1;
                    addLuckyGiftWin(luckyGiftWinningBean);
                }
            });

            return true;
        }
        
        // check q
        for (int i = 0; i < msgQueue.size(); i++) {
            if (msgQueue.get(i).checkLuckyWin(luckyGiftWinningBean)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Effects need both the XML flag and the LocalSettings isFirstShowPreviewAvatarTip value.
     */
    public boolean isAniEnabled() {
        boolean res = showAni;
        if (res) {
            res = LocalSettings.getInstance().isFirstShowPreviewAvatarTip();
        }
        Logger.logVerbose(TAG, "combo ani = " + res);
        return res;
    }

    public void showNextCombo() {
        // peek rather than poll keeps a message that must wait at the head of the queue.
        if (msgQueue.size() == 0) {
            return;
        }

        setVisibility(VISIBLE);
        synchronized (lock) {
            ChatMessage chatMessage;
            chatMessage = msgQueue.peek();
            if (chatMessage == null) return;
            Logger.logVerbose(TAG, "97=== " + " isCombo " + chatMessage.isSameGift(curMsg));
            boolean isCombo = chatMessage.isSameGift(curMsg);

            if (state.equals(ComboState.startHide) || state.equals(ComboState.startShow)) {
                /// wait
                Logger.logVerbose(TAG, "97=== " + "wait ani done");
                return;
            } else {
                curMsg = chatMessage;
                Logger.logVerbose(TAG, "isGiftWin mCurMsg=" + ((GiftWinChatMessage)curMsg).hitId );
                // While shown, only a same-gift message merges. A different gift waits for the
                // fade, whose end listener calls this method again.
                if (state.equals(ComboState.endShow)) {
                    if (!isCombo) {
                        return;
                    }
                    if (comboHolder == null) {
                        comboHolder = createViewHolder();
                    }

                    curMsg.bindView(comboHolder);
                    comboNumberLayout.showAnimationIfEnabled();
                    playLevelUp();
                    setBackgroundByLevelUp(curMsg);
                    Logger.logVerbose(TAG, "97=== " + "combo number");
                    msgQueue.remove(chatMessage);
                    // A 250 ms gap paces merges of rapid same-gift sends, and the end of the combo
                    // is pushed back by each merge.
                    handler.sendEmptyMessageDelayed(NEXT_COMBO, 250);
                    if (luckyGiftWinList.size() == 0) {
                        handler.removeMessages(COMBO_END);
                        handler.sendEmptyMessageDelayed(COMBO_END, ComboNumberLayout.getDurationForCount(chatMessage.getGiftCount()) + 1600);
                    }
                    return;
                }

                if (state.equals(ComboState.none)) {
                    // Set before the animator starts so that a call arriving in between also sees
                    // the banner as busy.
                    state = ComboState.startShow;
                    if (comboHolder == null) {
                        comboHolder = createViewHolder();
                    }
                    curMsg.bindView(comboHolder);
                    Logger.logVerbose(TAG, "97=== " + "start show");
                    msgQueue.remove(chatMessage);
                    // The count is hidden during the slide-in; the show animator's end refreshes
                    // it.
                    comboNumberLayout.setVisibility(GONE);
                    setBackgroundByLevelUp(curMsg);
                    prepareShowAnimator().start();
                }

            }
        }
    }

    /**
     * Animators and pending handler messages are left running.
     */
    public void reset() {
        state = ComboState.none;
        setVisibility(GONE);
    }

    /** Drops the queued combos and the one on show. */
    public void clearCombo() {
        msgQueue.clear();
        luckyGiftWinList.clear();
        // Only the win loop and reset messages are removed; COMBO_END, NEXT_COMBO and NUM_BG_HIDE
        // stay queued.
        handler.removeMessages(TYPE_LOOPER);
        handler.removeMessages(TYPE_INTERRUPT_RESET);
        running = false;
        curMsg = null;
        reset();
    }

    /**
     * Returns false while wins are pending. With no current message or an idle banner the message
     * is queued and shown; otherwise insertMsg handles it and false is returned whatever it
     * decides. Any exception also yields false.
     */
    public boolean addMessage(ChatMessage msg) {
        try {
            if (luckyGiftWinList.size() != 0) {
                return false;
            }
            if (curMsg == null || state.equals(ComboState.none)) {
                msgQueue.add(msg);
                showNextCombo();
            } else {
                insertMsg(msg);
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }


    /**
     * Only a GiftWinChatMessage with a hitId is accepted. With a non-empty queue and a current
     * message, only the same hitId gets in. A busy banner showing another hitId needs strictly
     * higher priority, and acceptance drops its pending wins.
     */
    public boolean insertMsg(ChatMessage msg) {
        if (msg == null) {
            return false;
        }

        GiftWinChatMessage msgWin = (GiftWinChatMessage) msg;
        if (msgWin.hitId == null) {
            return false;
        }


        if (msgQueue.size() != 0 && curMsg != null) {
            if (!msgWin.hitId.equals(((GiftWinChatMessage) curMsg).hitId)) {
                return false;
            }
        }

        if (curMsg == null || isIdle()) {

        }else if(!msgWin.hitId.equals(((GiftWinChatMessage) curMsg).hitId)) {

            if (curMsg.priority >= msg.priority) {
                return false;
            }
            luckyGiftWinList.clear();

        }

        try {
            // The message goes before the first queued message of lower priority, so priorities
            // [5, 3] and a new 4 give [5, 4, 3]. With an empty queue it goes to the head only if
            // it outranks the current message.
            if (msgQueue.size() > 0) {

                for (int i = 0; i < msgQueue.size(); i++) {
                    if (msg.priority > msgQueue.get(i).priority) {
                        msgQueue.add(i, msg);
                        showNextCombo();
                        return true;
                    }
                }

            } else if (msg.priority > ((ChatMessage) curMsg).priority) {
                msgQueue.add(0, msg);
                showNextCombo();
                return true;
            }

            // A message not placed by priority is appended when it is the same gift as the current
            // one, so it can merge.
            if (((ChatMessage) curMsg).isSameGift(msg)) {
                msgQueue.add(msg);
                showNextCombo();
                return true;

            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    public ChatMessage getCurMsg() {
        return curMsg;
    }

    public void setListener(ComboListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the multiplier shown by the win layout and plays its effect.
     */
    public void setWin(int amount) {
        this.winLayout.setMultiple(amount);
        winLayout.play();
    }
}
