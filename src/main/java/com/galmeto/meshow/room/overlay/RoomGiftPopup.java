/*
 * Extends the combo gift panel with the room's gift picker popup, which onPlayGift builds afresh
 * on every call and attaches to the popup layer with listeners for stock, user selection, red
 * icons and dismissal. A numeric quantity box is inflated lazily the first time the picker asks
 * for it, and its send button passes the parsed number to hidePanel. A first-time guide pop can be
 * shown for one fixed gift; when the guide does not apply, a lucky gift taken from the settings is
 * preselected instead. The instance registers with the event bus in its constructor and is
 * unregistered in destroy. Two bus event types either refresh the open picker's gift data or
 * toggle the callback's mute state.
 */
package com.galmeto.meshow.room.overlay;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.pop.KKPopupWindow;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftSelection;
import com.galmeto.kkcommon.room.gift.StockGift;
import com.galmeto.kkcommon.sns.message.RoomMessageBuilder;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.BaseGiftPanel;
import com.galmeto.meshow.room.poplayout.GiftGuidePop2;
import com.galmeto.meshow.room.poplayout.GiftPopLayout;
import com.galmeto.meshow.room.poplayout.GiftScroller;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomGiftPopup extends GiftComboPanel {
    private static final String TAG = "ve";
    protected GiftPopLayout giftPop;
    protected GiftGuidePop2 giftGuidePop;

    /**
     * Picker callback. panelLayout being null marks that the quantity box has never been inflated,
     * so the ViewStub inflation and the listener wiring run at most once per instance.
     */
    protected BaseGiftPanel.PanelCallback giftPopListener = new BaseGiftPanel.PanelCallback() {
        @Override
        public void onPanelShow() {
            if (panelLayout == null) {
                //赠送多个数量的输入框需要用到时再inflate出来创建
                ((ViewStub) rootView.findViewById(R.id.stub_gift_num)).inflate();
                panelLayout = (LinearLayout) rootView.findViewById(R.id.gift_num_layout);
                inputText = (EditText) rootView.findViewById(R.id.gift_num);
                sendButton = (Button) rootView.findViewById(R.id.gift_sure);
                // The button starts disabled, and the text watcher below then enables it on every
                // edit that leaves the text non-empty and disables it when the text is cleared.
                sendButton.setEnabled(false);
                inputText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                inputText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        sendButton.setEnabled(!TextUtils.isEmpty(s));
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                    @Override
                    public void afterTextChanged(Editable s) { }
                });
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getText().toString() gives a string here, so the empty check is the one
                        // that matters. Digit-only input can still be too large for an int, for
                        // example "99999999999", which throws NumberFormatException; the exception
                        // is only printed and hidePanel is not called.
                        final String num = inputText.getText().toString();
                        if(num != null && !"".equals(num)) {
                            try {
                                int value = Integer.valueOf(num);
                                hidePanel(value);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            // Runs on every show, not only the first: the box is revealed only while it is hidden,
            // and an open popup is dismissed with playOnHide set to true before the dismissal.
            if (panelLayout != null && !panelLayout.isShown()) {
                panelLayout.setVisibility(View.VISIBLE);
                if (popupManager != null && popupManager.isShowing()) {
                    playOnHide = true;
                    popupManager.dismiss();
                }

                if (inputText != null) {
                    inputText.setFocusable(true);
                    inputText.setFocusableInTouchMode(true);
                    inputText.requestFocus();
                    // The keyboard toggle is posted to the view's queue so that it runs after the
                    // focus request above rather than during it.
                    inputText.post(new Runnable() {
                        @Override
                        public void run() {
                            AppUtil.toggleKeyboard(context);
                        }
                    });
                    // The callback is stopped only inside the inputText check, which after the
                    // inflation above is normally true.
                    if (callback != null) {
                        callback.stop();
                    }
                }
            }

        }

        @Override
        public void onPanelHide() { }
    };

    /**
     * Registers with the event bus immediately; destroy performs the matching unregister, so an
     * instance that is never destroyed stays registered.
     */
    public RoomGiftPopup(Context context, View rootView, PkPropsController callback,
                         PopupLayer popupManager, Dialog mDialog,
                         long roomId, int roomType, RoomController roomSender) {
        super(context, rootView, callback, popupManager, mDialog, roomId, roomType, roomSender);
        EventBusHelper.register(this);
    }

    /**
     * Delegates to the picker's triggerPendingSend, so the answer comes from the picker; with no
     * picker built yet it returns false.
     */
    @Override
    public boolean isSendBlocked() {
        if (giftPop == null) return false;
        return giftPop.triggerPendingSend();
    }

    /**
     * Overridable factory for the picker; it reads popupManager's root view, so popupManager must
     * be non-null when onPlayGift calls this.
     */
    protected GiftPopLayout createGiftPop() {
        return new GiftPopLayout(context, popupManager.getRootView());
    }

    /** Opens the gift panel on this gift, to be sent to userId (the first-charge gift for the actor). */
    public void selectGiftForUser(int giftId, long userId) {
        // Both values go into the GiftSelection singleton, and sendGift and the guide later read
        // selectedInfo from it.
        GiftSelection.getInstance().currentGift = GiftManager.getInstance().getGift(giftId);
        GiftSelection.getInstance().selectedInfo = new RoomMember(userId);
        onResumeRefresh();
    }

    public void sendGift(int num, long toUserId) {
        GiftSelection selection = GiftSelection.getInstance();
        // Stock gifts are recognised by the runtime type of pendingGift, not of currentGift. The
        // artist id comes from selectedInfo, which must be non-null here.
        boolean isRealGift = GiftSelection.getInstance().pendingGift instanceof StockGift;
        sendGiftRequest(num, toUserId, 1, isRealGift, false, selection.selectedInfo.artistId);
    }

    protected void showGiftGuide(int resId) {
        Logger.logDebug(TAG, "showGiftGuide");
        if (rootView == null || context == null)
            return;

        if (giftGuidePop == null) {
            giftGuidePop = new GiftGuidePop2(context, input -> {
                if (input > 0) {
                    // A selected user id of 0 falls back to the room id as the recipient; for
                    // example, user 0 in room 123 sends to 123.
                    long toId = (GiftSelection.getInstance().selectedInfo.getUserId() == 0) ? roomId : GiftSelection.getInstance().selectedInfo.getUserId();
                    // Passes true as the fifth argument, where sendGift passes false.
                    sendGiftRequest(input, toId, 1, GiftSelection.getInstance().pendingGift instanceof StockGift, true, GiftSelection.getInstance().selectedInfo.artistId);
                }
                // The pop is dismissed after any input, including zero or negative values that
                // send nothing.
                giftGuidePop.dismiss();
            });
        }
        // The pop is created once and then reused. A call made while it is already showing returns
        // here without updating the value.
        if (giftGuidePop.isShowing())
            return;

        giftGuidePop.setSendValue(resId);
        giftGuidePop.show(rootView);
    }

    @Override
    public void onComboFinished() {
        super.onComboFinished();
        // Switches the picker back to its send button only when the layer's current popup is a
        // GiftPopLayout, which is the case only while giftPop is attached and shown.
        if (popupManager.isShowing() && popupManager.getCurrentPopup() instanceof GiftPopLayout)
            giftPop.showSendButton();
    }

    @Override
    public void onComboStart() {
        super.onComboStart();
        if (popupManager.isShowing() && popupManager.getCurrentPopup() instanceof GiftPopLayout)
            giftPop.showContinueGift();
    }

    public void onGiftPanelHide() {
        if (!isVisible()) return;

        checkNeedShowGiftPop();
    }

    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        super.onRoomChanged(roomInfo);
        // A positive lucky gift id schedules a refresh 2000 ms later. Removing the task first
        // means that rapid room changes leave only one refresh pending.
        if (KKCommonApplication.getInstance().getIntSetting("lucky_gift_id").intValue() > 0) {
            mainHandler.removeCallbacks(showGiftGuideTask);
            mainHandler.postDelayed(showGiftGuideTask, 2000);
        }
    }

    /**
     * One fixed Runnable instance, so that removeCallbacks in onRoomChanged can find and cancel an
     * earlier post.
     */
    private Runnable showGiftGuideTask = () -> onResumeRefresh();

    @Override
    public void destroy() {
        // The base is torn down first and the bus registration is removed next. The picker is then
        // released and nulled, so isSendBlocked and the bus handler see no picker afterwards.
        super.destroy();
        EventBusHelper.unregister(this);
        if (giftPop != null) {
            giftPop.release();
            giftPop = null;
        }
    }

    @Override
    public void hideAll() {
        super.hideAll();
        if (giftPop != null)
            giftPop.dismissPopup();
    }

    @Override
    public void showComboPanel(View underlying, boolean overlay) {
        // While the picker is on screen, the combo panel is anchored over the picker's view as an
        // overlay; otherwise it is shown with no anchor and without overlay.
        if (popupManager.isShowing() && popupManager.getCurrentPopup() instanceof GiftPopLayout)
            super.showComboPanel(giftPop.getView(), true);
        else
            super.showComboPanel(null, false);
    }

    /**
     * Returns before building anything when callback is null. Otherwise it builds a new picker,
     * wires its listeners, attaches it, and sets offsets and combo visibility. The runWhenReady
     * block finishes the handoff once the layer is ready. The guide or the lucky gift is chosen
     * last because both select into the new giftPop.
     */
    @Override
    protected void onPlayGift(final int giftId) {
        if (callback == null) return;
        // GiftManager is reset before the new picker is created.
        GiftManager.getInstance().reset();
        giftPop = createGiftPop();
        createGiftPopExtras();
        giftPop.setRoomInfo(roomId, roomType);
        giftPop.setUserInfo(pkInfo);
        // Only on the first call after closing: a positive giftId is stored as the selection
        // quantity, then panelHidden is cleared.
        if (panelHidden) {
            if (giftId > 0) {
                GiftSelection.getInstance().selectedId = giftId;
            }
            panelHidden = false;
        }
        giftPop.setPanelCallback(giftPopListener);
        giftPop.setPanelMarker(new BaseGiftPanel.PanelMarker() {
        });

        giftPop.setStockListener(new BaseGiftPanel.StockGiftListener() {
            @Override
            public void onStockInsufficient(StockGift gift) {
                if (gift == null || !gift.isActivityGift()) return;
                // The toast shows only for an activity gift whose interval, daily maximum and
                // count are all zero. It also needs a non-empty toast text and a callback that is
                // present but not enabled.
                if (gift.getInterval() == 0 && gift.getMaxPerDay() == 0 && gift.getGiftCount() == 0) {
                    if (!TextUtils.isEmpty(gift.getToast())
                             && callback != null && !callback.isEnabled()) {
                        AppUtil.showToastText(context, gift.getToast());
                    }
                }
            }
        });
        giftPop.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupManager != null && popupManager.isShowing()) {
                    popupManager.dismiss();
                }
            }
        });
        giftPop.setSelectListener(new BaseGiftPanel.UserSelectListener() {
            @Override
            public void onUserSelected(RoomMember userInfo) {
                // Hands the shared selectedInfo and the picked member to copyGiftInfo; the
                // selection object itself is not replaced.
                copyGiftInfo(GiftSelection.getInstance().selectedInfo, userInfo);
            }
        });

        giftPop.setPreClickListener(new GiftScroller.OnPreClickListener() {
        });

        giftPop.setScrollerListener(new GiftScroller.OnCleanRedIconListener() {
            @Override
            public void onRedIconsShown(ArrayList<Integer> ids) {
                // The ids of the red icons now shown are built into one room message, which is
                // sent only when roomSender exists.
                final String requestRedIcons = RoomMessageBuilder.buildRedIconRequest(ids);
                if (roomSender != null) {
                    roomSender.onMessage(requestRedIcons);
                }
            }

            @Override
            public void onNoRedIcons() {
                // With gifts loaded, the continue control is hidden and message 1, carrying false,
                // is queued on handler.
                if (!GiftManager.getInstance().isEmpty()) {
                    giftPop.setContinueVisible(false);
                    final Message msg = handler.obtainMessage(1);
                    msg.obj = false;
                    handler.sendMessage(msg);
                }
            }
        });
        giftPop.setRoomCallback(roomSender);
        // Attaching registers a dismiss listener that hides the continue-gift view whenever the
        // layer closes the picker.
        popupManager.attach(giftPop, new KKPopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                giftPop.hideContinueGift();
            }
        });
        giftPop.setSendGiftListener(createGiftListener());
        giftPop.setExtraClickListener(panelClickListener);
        popupManager.reportShow(EventReporter.getPageName("300"), "11", context);
        // Secondary layouts use offset 5 and keep the combo view. Otherwise the combo view is
        // hidden, its animator cancelled, pending message 2 dropped and offset 80 used. Both
        // branches set 250 ms fades.
        if (isSecondaryType()) {
            popupManager.setOffset(5);
            NullSafe.ifPresent(fadeOutAnimation, it -> it.setDuration(250));
            NullSafe.ifPresent(fadeInAnimation, it -> it.setDuration(250));
        } else {
            if (comboView != null) {
                comboView.setVisibility(View.GONE);
                if (comboButton.getAnimator() != null) {
                    comboButton.getAnimator().cancel();
                }
            }
            handler.removeMessages(2);
            popupManager.setOffset(80);
            NullSafe.ifPresent(fadeOutAnimation, it -> it.setDuration(250));
            NullSafe.ifPresent(fadeInAnimation, it -> it.setDuration(250));
        }
        // A combo view still on screen is hidden at once and given the fade-out animation;
        // HideEndListener is attached after startAnimation is called.
        if (comboView != null && comboView.isShown()) {
            comboView.setVisibility(View.GONE);
            comboView.clearAnimation();
            NullSafe.ifPresent(fadeOutAnimation, it -> {
                comboView.startAnimation(it);
                it.setAnimationListener(new HideEndListener(this));
            });
        }
        // When giftPop exists but comboView is null, the whole block returns here, which skips the
        // message-2 and panel-shown steps below as well.
        popupManager.runWhenReady(() -> {
            if (giftPop != null) {
                if (comboView == null) {
                    return;
                }
                // A combo view that became visible in the meantime is hidden again. The combo is
                // then shown without an anchor and restored with the stored comboLevel and
                // lastComboCount.
                if (comboView.getVisibility() == View.VISIBLE) {
                    if (comboView != null) {
                        comboView.setVisibility(View.GONE);
                        if (comboButton.getAnimator() != null) {
                            comboButton.getAnimator().cancel();
                        }
                    }
                    handler.removeMessages(2);
                    super.showComboPanel(null, false);
                    super.updateCombo(comboLevel, lastComboCount);
                }
                giftPop.onPanelHidden();

            }
            // If message 2 is still queued, the combo view is made visible and faded in, with
            // ClickableEndListener attached.
            if (handler.hasMessages(2)) {
                if (comboView != null) {
                    comboView.setVisibility(View.VISIBLE);
                    comboView.clearAnimation();
                    NullSafe.ifPresent(fadeInAnimation, it -> {
                        comboView.startAnimation(it);
                        it.setAnimationListener(new ClickableEndListener(this));
                    });
                }
            }
            // Only when a gift panel is the current popup: the picker is told it is shown, the
            // extras hook runs, and any guide task still waiting is removed and cleared.
            if (popupManager.getCurrentPopup() instanceof BaseGiftPanel) {
                if (giftPop != null) giftPop.onPanelShown();
                checkNeedShowGiftPopExtras();
                if (pendingGuideTask != null && mainHandler != null) {
                    mainHandler.removeCallbacks(pendingGuideTask);
                    pendingGuideTask = null;
                }
            }
        });

        // shouldShowGuide selects the guide gift and schedules the guide as a side effect; the
        // lucky gift is selected only when it returns false.
        if (!shouldShowGuide()) {
            showLuckyGift();
        }
        // Unmutes the callback on every open; the bus handler below mutes it when the first event
        // type arrives while no gift panel is showing.
        NullSafe.ifPresent(callback, it -> it.setMuted(false));

    }
    /**
     * Guide task posted by shouldShowGuide. It is kept so that the ready block can remove it, and
     * it is null when no task is pending.
     */
    protected Runnable pendingGuideTask;

    /**
     * Runs on the main thread. Both event types refresh the picker's gift data when it is the
     * showing current panel, and differ only in their fallback: the first mutes the callback, the
     * second unmutes it. Other types are only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CustomEvent event) {
        int type = event.type;
        Logger.logDebug(TAG, "onMessageEvent type = " + type);
        switch (type) {
            case -65404:
                if (giftPop != null
                        && popupManager != null
                        && popupManager.getCurrentPopup() instanceof BaseGiftPanel
                        && popupManager.isShowing()) {
                    Logger.logDebug(TAG, "onMessageEvent call roomGiftPop.onGiftData");
                    giftPop.onGiftData();
                } else {
                    NullSafe.ifPresent(callback, it -> it.setMuted(true));
                }
                break;
            case -65403:
                if (giftPop != null
                        && popupManager != null
                        && popupManager.getCurrentPopup() instanceof BaseGiftPanel
                        && popupManager.isShowing()) {
                    Logger.logDebug(TAG, "onMessageEvent call roomGiftPop.onGiftData");
                    giftPop.onGiftData();
                } else {
                    NullSafe.ifPresent(callback, it -> it.setMuted(false));
                }
                break;
        }
    }

    /**
     * Hook called right after a new picker is built and before its room info is set; empty here.
     */
    protected void createGiftPopExtras() {
    }

    /**
     * Hook called when a gift panel becomes current in the ready block; empty here.
     */
    protected void checkNeedShowGiftPopExtras() {
    }

    protected boolean shouldShowGuide() {
        // 不是主播 && 是第一次送礼物 && 没有关闭提示 && 不是娃娃模式
        if (roomId != LocalSettings.getInstance().getUserId()
                && LocalSettings.getInstance().isFirstShowGiftPop()
                && !CommonSetting.getInstance().isGuideDisabled()
                && !KKCommonApplication.getInstance().isChildrenMode()) {
            // Besides returning true, a found gift is selected in giftPop, so giftPop must already
            // exist. The guide is posted 100 ms later.
            Gift gift = GiftManager.getInstance().findGiftById(40001286);
            if (gift != null) {
                giftPop.selectGift(gift);
                // The first-show flag is cleared only inside the task, so a task removed before it
                // runs leaves the guide eligible for a later open.
                pendingGuideTask = new Runnable() {
                    @Override
                    public void run() {
                        showGiftGuide(gift.getId());
                        LocalSettings.getInstance().setFirstShowGiftPop(false);
                    }
                };
                mainHandler.postDelayed(pendingGuideTask, 100);
                return true;
            }
        }
        return false;
    }

    public void showLuckyGift() {
        // Used only when the setting is an Integer; a missing setting, another type, or an id
        // unknown to GiftManager leaves the selection unchanged.
        Object config = KKCommonApplication.getInstance().getSettings("lucky_gift_id");
        if (config != null && config instanceof Integer) {
            int giftId = (Integer) config;
            Gift lucky = GiftManager.getInstance().getGiftById(giftId);
            if (lucky != null) {
                giftPop.selectGift(lucky, true);
            }
        }
    }

    /**
     * Applies the same eligibility test as shouldShowGuide, but without selecting anything; when
     * the test passes it only schedules onResumeRefresh on the main thread.
     */
    protected void checkNeedShowGiftPop() {
        Logger.logDebug(TAG, "checkNeedShowGiftPop isShow() = " + isVisible());
        if(!isVisible()) return;

        if (KKCommonApplication.getInstance().isChildrenMode() ||
                roomId == LocalSettings.getInstance().getUserId() ||
                CommonSetting.getInstance().isGuideDisabled() ||
                !LocalSettings.getInstance().isFirstShowGiftPop() ||
                GiftManager.getInstance().findGiftById(40001286) == null) {
            return;
        } else {
            Logger.logDebug(TAG, "checkNeedShowGiftPop result need showGiftGuide");
            runOnMainThread(()-> onResumeRefresh());
        }
    }
}
