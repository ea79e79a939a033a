/*
 * Drives the live room's bottom bar. It sends taps on the chat, gift, game and share buttons to
 * the RoomPlayerControl. It shakes the gift button, with floating flowers, a minute after the bar
 * is shown, and it animates the first-charge button. All timing goes through one Handler: codes 1
 * and 2 shake the gift, 3 pulses the first-charge icon and 4 swaps its decoration. First-charge
 * state comes from a server check on room change and from type-207 messages received through
 * CallbackManager, and both paths call updateFirstChargeButton when they settle the state.
 * destroy, hideAll and onRoomStateChanged stop the pulse and drop queued messages.
 */
package com.galmeto.meshow.room.overlay;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bangim.logic.im.data.StrangerManager;
import com.galmeto.bangim.im.manager.ChatMessageManager;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.okhttp.bean.WhetherRechargeBean;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.AnimUtil;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ExecutableTask;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.SimpleAnimatorListener;
import com.galmeto.kkcommon.util.floatanim.FloatAnimCurve;
import com.galmeto.kkcommon.util.floatanim.FloatAnimFactory;
import com.galmeto.kkcommon.widget.BadgeView;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.widget.PeriscopeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor registers this object with ChatMessageManager and CallbackManager, and destroy
 * undoes both registrations.
 */
public class BottomLineManager extends BaseRoomView implements ChatMessageManager.ChatMessageListener, RoomEventView.VisibilityListener, RoomEventView.SwitchListener, Callback2<ResponseParser> {

    protected final Context context;
    /**
     * destroy sets this to null, after which the NullSafe-guarded calls in the click and
     * first-charge paths do nothing.
     */
    RoomPlayerControl callback;
    public final View bottomLayout;

    private final ImageView privateChatButton;
    protected final ImageView shareButton;
    protected final ImageView giftButton;
    protected View gameButton;
    private ImageView stockGiftRedIcon;
    private final View giftFlower1;
    private final View giftFlower2;
    private final View giftFlower3;

    private TextView chatNumText;
    private View firstChargeLayout;
    /** 首充按钮，可能会变更背景图 */
    private ImageView firstChargeIcon;
    /** 首充按钮的动画 */
    public PeriscopeLayout firstChargePeriscope;



    /**
     * Counts the pulses in the current cycle. It is raised before each start and set back to 0
     * after the sixth pulse or by resetFirstChargeCount.
     */
    private int firstChargeAnimCount = 0;
    /** 首充按钮的装饰物list */
    private List<Integer> firstChargeIcons = new ArrayList<>();
    /** 首充按钮的动画列表 */
    private List<List<Integer>> firstChargeIconFrames = new ArrayList<>();
    /** 首充按钮背景列表索引 */
    private int iconIndex = 1;



    /**
     * Built on the first pulse and reused after that; its end listener queues the next pulse
     * through message 3.
     */
    private ValueAnimator firstChargeAnimator;
    /** 首充功能是否开启 */
    private boolean firstChargeEnabled = false;
    /**
     * Key returned by CallbackManager.register. destroy unregisters with it and then nulls it, so
     * a second destroy skips the call.
     */
    private String subscribeKey;
    private RotateAnimation bounceAnimation;
    private BadgeView privateChatTip;
    /**
     * Work to run once the server confirms the user is no longer a first-charge user.
     * handleFirstCharge sets it, and it is cleared right after it runs.
     */
    private ExecutableTask pendingTask;

    /**
     * Built with the no-argument constructor, so it delivers to the Looper of the thread that
     * creates this object.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    startGiftShake();
                    // Code 1 is the first shake and queues one more shake 2.7 s later, while code
                    // 2 queues nothing, so each scheduleGiftShake gives exactly two shakes.
                    sendEmptyMessageDelayed(2, 2700);
                    break;
                }
                case 2:
                    startGiftShake();
                    break;
                case 3:
                    // 首充按钮缩放动画
                    startFirstChargeAnim();
                    break;
                case 4:
                    // 切背景装饰图
                    switchFirstChargeIcon();
                    break;
            }
        }
    };


    /**
     * Dispatches on the id of the tapped view. The public and private chat actions run only when
     * the control allows them.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                if (v.getId() == R.id.btn_public_chat) {
                    NullSafe.ifPresent(callback, g -> {
                                if (callback.canPublicChat()) {
                                    callback.showPublicChat();
                                }
                            });
                } else if (v.getId() == R.id.btn_private_chat) {
                    NullSafe.ifPresent(callback, g -> {
                        if (callback.canPrivateChat()) {
                            callback.showPrivateChat();
                        }
                    });
                }  else if (v.getId() == R.id.btn_gift) {
                    NullSafe.ifPresent(callback, g -> {
                                callback.showGiftPanel();
                                // Clearing messages here drops every queued handler message, so
                                // opening the gift panel also stops pending first-charge pulses
                                // and decoration swaps, not only the shakes.
                                cancelGiftMessages();
                            });
                } else if (v.getId() == R.id.btn_game) {
                    callback.showGame();
                } else if (v.getId() == R.id.btn_share) {
                    callback.share();
                }
        }
    };

    public BottomLineManager(Context context, View root, RoomPlayerControl callback) {
        this.context = context;

        // Adds this as a ChatMessageManager listener; onRoomChanged removes and re-adds this same
        // registration.
        registerRechargeListener();

        this.callback = callback;
        bottomLayout = root.findViewById(R.id.bottom_layout);

        // 消费点击事件
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        {
            // Must run before the periscope setup below, which reads frame list 0.
            initFirstChargeIcons();
        }
        {
            root.findViewById(R.id.btn_public_chat).setOnClickListener(clickListener);
        }
        {
            privateChatButton = (ImageView) root.findViewById(R.id.btn_private_chat);
            privateChatButton.setOnClickListener(clickListener);
        }
        {
            shareButton = (ImageView) bottomLayout.findViewById(R.id.btn_share);
            // The share and game buttons may be absent from the layout; the other buttons looked
            // up here are used without a null check.
            if (shareButton != null) {
                shareButton.setOnClickListener(clickListener);
            }
        }
        {
            giftButton = (ImageView) root.findViewById(R.id.btn_gift);
            giftButton.setOnClickListener(clickListener);
        }
        {
            gameButton = root.findViewById(R.id.btn_game);
            if (gameButton != null) {
                gameButton.setOnClickListener(clickListener);
                gameButton.setTag(Integer.valueOf(7));
            }
        }
        {
            stockGiftRedIcon = (ImageView) root.findViewById(R.id.kk_stock_gift_red_icon);
        }
        {
            giftFlower1 = root.findViewById(R.id.kk_gift_flower1);
            giftFlower2 = root.findViewById(R.id.kk_gift_flower2);
            giftFlower3 = root.findViewById(R.id.kk_gift_flower3);
        }
        {
            chatNumText = (TextView) root.findViewById(R.id.chat_num);
        }

        //首充按钮点击
        {
            firstChargeLayout = root.findViewById(R.id.btn_gift_first_charge_rl);
            firstChargeIcon = (ImageView) root.findViewById(R.id.btn_gift_first_charge);
            // 恢复初始默认背景装饰图
            firstChargeIcon.setImageResource(R.drawable.kk_icon_first_charge_heart);

            firstChargeLayout.setOnClickListener(v -> {
                // Hands the control the firstChargeEnabled value from the latest server check, and
                // reports every tap with the current room id.
                NullSafe.ifPresent(this.callback, control -> control.onFirstChargeClick(firstChargeEnabled));
                EventReporter.reportEvent("300", "first_charge_btn_click", "roomId", "" + AppEnvironment.roomId);
            });

            firstChargePeriscope = (PeriscopeLayout) root.findViewById(R.id.bottom_gift_first_charge_periscop);
            // 添加默认背景动画图片队列
            firstChargePeriscope.setDrawableIds(firstChargeIconFrames.get(0));
        }

        // Subscribes to parser results; onResult2 acts only on type 207.
        subscribeKey = CallbackManager.getInstance().register(this);

        initPrivateChatTip(root);
    }
    
    /**
     * 检查是否是首充用户
     * @param isShowError 是否用弹框提示错误信息
     */
    private void checkFirstCharge(boolean isShowError) {
        // Nothing is requested while the bar is hidden or the user is a visitor, so
        // firstChargeEnabled keeps its last value.
        if (!isVisible()) {
            return;
        }

        if (LocalSettings.getInstance().isVisitor()) {
            return;
        }
        // isShowError is true only on the type-207 path. There, every outcome ends in either the
        // first-charge pop or the pending task. On the room-change path only the button is
        // updated, and an error changes nothing.
        KkApiClient.getInstance().checkWhetherRecharge(new ResponseCallback<WhetherRechargeBean>() {
            @Override
            public void onError(long code, String msg) {
                if (isShowError) {
                    NullSafe.ifPresent(callback, c -> c.showFirstChargePop());
                }
            }

            @Override
            public void onSuccess(WhetherRechargeBean whetherRechargeBean) {
                if (whetherRechargeBean != null) {
                    // The server flag is stored first; the branch below reads the state back
                    // through getRechargeState and decides on that.
                    CommonSetting.getInstance().setRecharged(whetherRechargeBean.isRecharged);

                    // 是首充用户
                    if (CommonSetting.getInstance().getRechargeState() == 0)  {
                        firstChargeEnabled = true;
                        updateFirstChargeButton(true);

                        if (isShowError) {
                            NullSafe.ifPresent(callback, c -> c.showFirstChargePop());
                        }
                    } else {
                        firstChargeEnabled = false;
                        updateFirstChargeButton(false);

                        if (isShowError) {
                            // Runs the task queued by handleFirstCharge and clears it, so it runs
                            // only once.
                            NullSafe.ifPresent(pendingTask, task -> { pendingTask.execute(); pendingTask = null;});
                        }
                    }
                } else {
                    if (isShowError) {
                        NullSafe.ifPresent(callback, c -> c.showFirstChargePop());
                    }
                }
            }
        });
    }

    /**
     * Index i of firstChargeIcons and index i of firstChargeIconFrames describe the same
     * decoration: 0 heart, 1 star, 2 bottle. switchFirstChargeIcon needs both lists to hold three
     * entries. Clearing first keeps repeated calls from appending duplicates.
     */
    private void initFirstChargeIcons() {
        firstChargeIcons.clear();
        firstChargeIconFrames.clear();

        // 背景队列
        firstChargeIcons.add(R.drawable.kk_icon_first_charge_heart);
        firstChargeIcons.add(R.drawable.kk_icon_first_charge_star);
        firstChargeIcons.add(R.drawable.kk_icon_first_charge_bottle);

        // 动画队列
        List<Integer> firstChargeHeartIconFrames = new ArrayList<>();
        firstChargeHeartIconFrames.add(R.drawable.kk_icon_first_charge_heart_001);
        firstChargeHeartIconFrames.add(R.drawable.kk_icon_first_charge_heart_002);
        firstChargeHeartIconFrames.add(R.drawable.kk_icon_first_charge_heart_003);
        firstChargeHeartIconFrames.add(R.drawable.kk_icon_first_charge_heart_004);
        firstChargeHeartIconFrames.add(R.drawable.kk_icon_first_charge_heart_005);
        firstChargeHeartIconFrames.add(R.drawable.kk_icon_first_charge_heart_006);
        firstChargeIconFrames.add(firstChargeHeartIconFrames);

        List<Integer> firstChargeStarIconFrames = new ArrayList<>();
        firstChargeStarIconFrames.add(R.drawable.kk_icon_first_charge_star_001);
        firstChargeStarIconFrames.add(R.drawable.kk_icon_first_charge_star_002);
        firstChargeStarIconFrames.add(R.drawable.kk_icon_first_charge_star_003);
        firstChargeStarIconFrames.add(R.drawable.kk_icon_first_charge_star_004);
        firstChargeStarIconFrames.add(R.drawable.kk_icon_first_charge_star_005);
        firstChargeStarIconFrames.add(R.drawable.kk_icon_first_charge_star_006);
        firstChargeIconFrames.add(firstChargeStarIconFrames);

        List<Integer> firstChargeBottleIconFrames = new ArrayList<>();
        firstChargeBottleIconFrames.add(R.drawable.kk_icon_first_charge_bottle_001);
        firstChargeBottleIconFrames.add(R.drawable.kk_icon_first_charge_bottle_002);
        firstChargeBottleIconFrames.add(R.drawable.kk_icon_first_charge_bottle_003);
        firstChargeBottleIconFrames.add(R.drawable.kk_icon_first_charge_bottle_004);
        firstChargeBottleIconFrames.add(R.drawable.kk_icon_first_charge_bottle_005);
        firstChargeBottleIconFrames.add(R.drawable.kk_icon_first_charge_bottle_006);
        firstChargeIconFrames.add(firstChargeBottleIconFrames);
    }

    /**
     * 根据消息码处理首充状态
     */
    private void handleFirstCharge(long code) {
        if (!isVisible()) {
            return;
        }

        // The task captures the code. With 50001 or 50002 it opens the recharge dialog after
        // disabling the button; any other code only disables it.
        pendingTask = () -> {
            firstChargeEnabled = false;
            updateFirstChargeButton(false);
            if (code == 50001 || code == 50002) {
                NullSafe.ifPresent(callback, RoomPlayerControl::showRechargeDialog);
            }
        };

        // State 0 means a first-charge user, so the server is asked again with isShowError true.
        // The task runs only if the server now reports otherwise; if not, the task stays queued.
        // Any other state runs the task at once.
        if (CommonSetting.getInstance().getRechargeState() == 0) {
            checkFirstCharge(true);
        } else {
            NullSafe.ifPresent(pendingTask, c -> { pendingTask.execute(); pendingTask = null;});
        }
    }

    private void resetFirstChargeCount() {
        firstChargeAnimCount = 0;
    }

    private void stopFirstChargeAnim() {
        // Cancelling a running ValueAnimator also calls onAnimationEnd, and that listener posts
        // message 3 again. Removing message 3 after the cancel is what keeps the pulse loop from
        // restarting.
        if (firstChargeAnimator != null && firstChargeAnimator.isRunning()) {
            firstChargeAnimator.cancel();
        }

        handler.removeMessages(3);
        resetFirstChargeCount();
    }

    /**
     * Fades one flower view for 800 ms after the given delay. The end listener sets alpha to 0,
     * whatever value the curve left.
     */
    private void floatFlower(final View giftFlower, float startHeight, final float finalHeight, long delay) {
        final ValueAnimator va = FloatAnimFactory.create(giftFlower, startHeight, finalHeight, new FloatAnimCurve() {
            @Override
            public float interpolate(float animVal) {
                // For x in (0,1] this returns 1 − (1 − x)². For example, 0.5 gives |0.25 − 1| =
                // 0.75. x = 0 takes the else branch and gives |1 − 1| = 0. A negative x gives |(x
                // + 1)² − 1|.
                float temp = animVal;
                if (temp > 0) {
                    temp -= 1;
                } else {
                    temp += 1;
                }
                return Math.abs(temp * temp - 1);
            }

            @Override
            public int getMinOffset() {
                return AppUtil.dpToPxWithContext(KKCommonApplication.getInstance(), 6);
            }

            @Override
            public int getMaxOffset() {
                return AppUtil.dpToPxWithContext(KKCommonApplication.getInstance(), 15);
            }

            @Override
            public void onUpdate(Float farctionValue) {
                // startHeight and finalHeight must differ, or this is 0 and alpha becomes NaN or infinite.
                // Callers pass 0 against ±2. With 2 and a value of 1, alpha = (2 − 0.7) / 2 =
                // 0.65.
                float duration = Math.abs(finalHeight - startHeight);
                float alpha = (duration - farctionValue * 0.7f) / duration;
                giftFlower.setAlpha(alpha);
            }
        });
        va.setDuration(800);
        va.setStartDelay(delay);
        va.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                giftFlower.setAlpha(0);
            }
        });
        va.start();
    }

    private void startGiftShake() {
        // Each call builds a new animation. Repeat count 1 with REVERSE plays the shake once
        // forward and once backward before onAnimationEnd fires.
        bounceAnimation = AnimUtil.createShake(200, -10, 10, 0.5f, 0.5f);
        bounceAnimation.setInterpolator(new LinearInterpolator());
        bounceAnimation.setRepeatCount(1);
        bounceAnimation.setRepeatMode(Animation.REVERSE);
        giftButton.startAnimation(bounceAnimation);
        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flowers start 300, 600 and 900 ms after the shake ends, so they fade one
                // after another.
                floatFlower(giftFlower1, 0, 2, 300);
                floatFlower(giftFlower2, 0, -2, 600);
                floatFlower(giftFlower3, 0, -2, 900);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 启动首充按钮放大动画
     */
    private void startFirstChargeAnim() {
        // Returning here also ends the pulse chain, because the next pulse is queued only from
        // this animator's end listener.
        if (firstChargeIcon == null || !isVisible()) {
            return;
        }

        if (firstChargeAnimator == null) {
            int smallTime = 80;
            int fullTime = smallTime * 4;
            float minScale = 0.7f;
            float smallScale = 1.0f;
            float maxScale = 1.1f;
            float bigScale = 0.9f;
            // One pulse takes value from 0 to 320 linearly over 320 ms, in four 80 ms phases:
            // scale 1.0 to 0.7, then 0.7 to 1.1, then 1.1 to 0.9, then 0.9 to 1.0. For value 200,
            // the third phase gives 1.1 − 0.2 × 40 / 80 = 1.0.
            firstChargeAnimator = ValueAnimator.ofInt(0, fullTime).setDuration(fullTime);
            firstChargeAnimator.setInterpolator(new LinearInterpolator());
            firstChargeAnimator.addUpdateListener(animation -> {
                int value = (int) animation.getAnimatedValue();
                float scale;
                if (value >= smallTime) {
                    if (value < smallTime * 2) {
                        scale = minScale + 0.4f * (value - smallTime) / smallTime;
                    } else if (value < 240) {
                        scale = maxScale - 0.2f * (value - smallTime * 2) / smallTime;
                    } else {
                        scale = bigScale + 0.1f * (value - smallTime * 3) / smallTime;
                    }
                } else {
                    scale = smallScale - 0.3f * value / smallTime;
                }
                com.paytm.pgsdk.PaytmLog.debug("BottomLineManager", "anim update scale = " +  scale + " value = " + value + " fraction = " + animation.getAnimatedFraction());

                firstChargeIcon.setScaleX(scale);
                firstChargeIcon.setScaleY(scale);
            });

            firstChargeAnimator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    com.paytm.pgsdk.PaytmLog.debug("BottomLineManager", "onAnimationEnd + mFirstChargeAnimCount " + firstChargeAnimCount);
                    // The count is raised before each start, so it runs 1..6 and then wraps. Each
                    // of the first five ends adds one float view, alternating the flag by the
                    // parity of the count, and queues the next pulse; the sixth rests 10 s.
                    if (firstChargeAnimCount < 6) {
                        NullSafe.ifPresent(firstChargePeriscope, l -> l.addFloatView(firstChargeAnimCount % 2 != 0));
                    }

                    handler.removeMessages(3);
                    handler.sendEmptyMessageDelayed(3, firstChargeAnimCount == 6 ? 10000 : 500);
                    if (firstChargeAnimCount >= 6) {
                        firstChargeAnimCount = 0;
                    }
                }
            });
        }
        // A call made while a pulse is running does nothing, so the count rises only once per
        // pulse.
        if (!firstChargeAnimator.isRunning()) {
            firstChargeAnimCount++;
            firstChargeAnimator.start();
        }
    }

    /**
     * 切换背景装饰图
     */
    private void switchFirstChargeIcon() {
        // iconIndex holds the next decoration, not the current one. The constructor applies index
        // 0 and iconIndex starts at 1, so successive calls show star, bottle, heart, star and so
        // on. The icon and the periscope frames change together, and the method reposts itself
        // every 10 s until the messages are cleared.
        firstChargeIcon.setImageResource(firstChargeIcons.get(iconIndex));
        firstChargePeriscope.setDrawableIds(firstChargeIconFrames.get(iconIndex));
        iconIndex++;
        if (iconIndex > 2) {
            iconIndex = 0;
        }

        handler.removeMessages(4);
        handler.sendEmptyMessageDelayed(4, 10_000);
    }

    @Override
    public void onShow() {
        // Each show restarts the one-minute countdown to the first shake.
        scheduleGiftShake();
    }

    public int getBottomHeight() {
        // Returns 0 until the bar has been laid out.
        return bottomLayout.getHeight();
    }

    public void hideBottomLayout() {
        bottomLayout.setVisibility(View.GONE);
    }

    public void makeBottomInvisible() {
        bottomLayout.setVisibility(View.INVISIBLE);
    }

    protected void initPrivateChatTip(View root) {
        privateChatTip = new BadgeView(context);
        privateChatTip.setBadgeTextSize(10, true);
        privateChatTip.setBadgePadding(2, true);

        // The badge is attached to the private-chat container and shows the number given to
        // setPrivateChatTipOffset.
        View rootView = root.findViewById(R.id.private_chat_rl);
        privateChatTip.bindTarget(rootView);
    }

    public void setStockGiftRedIconVisible(boolean isStockGift) {
        if (stockGiftRedIcon != null) {
            if (isStockGift) {
                stockGiftRedIcon.setVisibility(View.VISIBLE);
            } else {
                stockGiftRedIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onHide() {
        // Drops all handler messages, so hiding also stops queued pulses and decoration swaps;
        // onShow reschedules only the gift shake.
        cancelGiftMessages();
    }

    protected void setPrivateChatTipOffset(int msgOffset) {
        NullSafe.ifPresent(privateChatTip, new Consumer<BadgeView>() {
            @Override
            public void accept(BadgeView tips) {
                // onRoomChanged seeds this with the stranger unread count, and onTipOffsetChanged
                // updates it.
                privateChatTip.setBadgeNumber(msgOffset);
            }
        });
    }

    public void cancelGiftMessages() {
        // Passing null removes every queued message and callback, codes 1 to 4 alike.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 更新首充按钮的状态
     */
    public void updateFirstChargeButton(boolean isEnable) {
        // Never changes the button's visibility. Enabling resets the pulse count and reports two
        // show events; disabling queues a decoration swap in 10 s.
        if (!isVisible() || firstChargeLayout == null) {
            return;
        }

        if (isEnable) {
            resetFirstChargeCount();
            EventReporter.reportEvent("300", "first_charge_btn_show", "roomId", "" + AppEnvironment.roomId);
            EventReporter.reportEvent("300", "pregift_btn_show", "roomId", "" + AppEnvironment.roomId);
        } else {
            handler.removeMessages(4);
            handler.sendEmptyMessageDelayed(4, 10_000);
        }
        handler.removeMessages(3);
        // Removing message 3 first replaces any pending delayed pulse, such as the 10 s rest,
        // instead of queuing a second one next to it.
        handler.sendEmptyMessage(3);
    }

    @Override
    public void onRoomStateChanged(LiveRoomInfo room) {
        super.onRoomStateChanged(room);
        stopFirstChargeAnim();
    }

    public void showBottomLayout() {
        bottomLayout.setVisibility(View.VISIBLE);
    }

    public void scheduleGiftShake() {
        handler.removeMessages(1);
        // Removing message 1 first leaves a single pending first shake, however often this is
        // called.
        handler.sendEmptyMessageDelayed(1, 60 * 1000);
    }

    @Override
    public void onRoomChanged(LiveRoomInfo room) {
        if (ChatMessageManager.getInstance() != null) {
            ChatMessageManager.getInstance().removeListener(this);
        }

        registerRechargeListener();
        // The unread count is cast to int for the badge.
        setPrivateChatTipOffset((int) StrangerManager.getInstance().getUnreadCount());

        // Re-checks first-charge state without showing pop-ups.
        checkFirstCharge(false);
    }

    @Override
    public void onSwitch(boolean isOpen, long roomId) {
    }

    @Override
    public void onSwitchStart() {

    }

    @Override
    public void onSwitchFinish() {

    }

    @Override
    public void onTipOffsetChanged(int tipOffset) {
        setPrivateChatTipOffset(tipOffset);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Unregisters and clears the key, so a repeated destroy does not unregister again.
        NullSafe.ifPresent(subscribeKey, s -> {CallbackManager.getInstance().unregister(subscribeKey); subscribeKey = null;});
        callback = null;
        stopFirstChargeAnim();
        if (ChatMessageManager.getInstance() != null) {
            ChatMessageManager.getInstance().removeListener(this);
        }
        // Drops every remaining message, including any that arrived after stopFirstChargeAnim.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void hideAll() {
        stopFirstChargeAnim();
        cancelGiftMessages();
        super.hideAll();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onResult2(ResponseParser parser) throws Exception {
        // Only type-207 CallMessages are handled, and on the main thread, because the work touches
        // views and posts to the handler.
        if (parser.getType() == 207) {
            runOnMainThread(() -> {
                if (parser instanceof CallMessage) {
                    final CallMessage callMsg = (CallMessage) parser;
                    handleFirstCharge(callMsg.getCode());
                }

            });
        }

    }

    /////////////////////////////////////////////////////////////////////////////////////////////

    protected void registerRechargeListener() {
        // Called from the constructor and on each room change.
        ChatMessageManager.getInstance().addListener(this);
    }
}
