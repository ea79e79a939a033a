/*
 * Shows two timed bottom popups in a viewer's room: a follow guide three minutes after a room
 * change and a gift guide four minutes after. Each appears only for listed room categories, never
 * in the user's own room and not while CommonSetting disables guides. onRoomChanged records the
 * room, prefetches the gift guide data and reposts both runnables on mainHandler, or cancels them
 * when the room is null. Both popups share one PopupLayer, each being set as its content just
 * before showing, and each popup is created once and reused. The gift guide needs server data;
 * when none is cached it loads it and tries again.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.okhttp.bean.GiftGuideBean;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.poplayout.FollowGuidePop;
import com.galmeto.meshow.room.poplayout.GiftGuidePop;

import java.util.HashMap;

/**
 * 引导关注
 */
public class GiftGuidePresenter extends BaseRoomView implements RoomEventView.SwitchListener, RoomEventView.AuctionListener {
    /**
     * Popup layer both guides are shown in; each show first sets its own popup as the layer's
     * content, and when the layer is null neither guide is shown.
     */
    protected PopupLayer popupManager;
    /**
     * Created on the first follow guide show and reused afterwards; onSwitch also uses it to tell
     * whether a follow guide has been set up.
     */
    private FollowGuidePop followGuidePopup;
    private SizeListener guideListener;
    private Context context;
    /**
     * True when the room id equals the logged-in user's id; it keeps the value from the last
     * non-null room and blocks both guides.
     */
    private boolean isSelfRoom;
    /**
     * followGuideTask shows the follow guide and giftGuideTask the gift guide. Both are posted again
     * on every room change.
     */
    private Runnable followGuideTask = createFollowGuideTask();
    private Runnable giftGuideTask = createGiftGuideTask();
    /**
     * Last room passed to onRoomChanged, read when the delayed runnables fire.
     */
    private LiveRoomInfo roomInfo;
    private GiftGuidePop giftGuidePopup;
    /**
     * Cached gift guide response, filled only by a successful load and cleared in destroy; while
     * it is non-null, loadGiftGuide makes no request.
     */
    private GiftGuideBean giftGuideData;

    private Runnable createFollowGuideTask() {
        return new Runnable() {
            @Override
            public void run() {
                showFollowGuide();
                if (mainHandler != null) {
                    // Removing this runnable after the guide is shown also drops any other post of
                    // it still queued on mainHandler.
                    mainHandler.removeCallbacks(this);
                }
            }
        };
    }

    private Runnable createGiftGuideTask() {
        return new Runnable() {
            @Override
            public void run() {
                showGiftGuide();
                if (mainHandler != null) {
                    // As with the follow task, any further queued post of this runnable is
                    // dropped.
                    mainHandler.removeCallbacks(this);
                }
            }
        };
    }

    /**
     * Checks run in order: guides enabled, room not blocked, not the own room, an allowed
     * category, and not a logged-in user coming back to a room already visited or last entered.
     * The analytics event is reported before the popup is shown.
     */
    private void showFollowGuide() {
        if (!CommonSetting.getInstance().isGuideDisabled() && !CommonSetting.getInstance().isRoomBlocked(roomInfo.getRoomId())
                && !isSelfRoom) {
            // Only these category ids get a follow guide; any other category returns here.
            if (roomInfo.getCategoryId() != 9 && roomInfo.getCategoryId() != 23 && roomInfo.getCategoryId() != 24 && roomInfo.getCategoryId() != 1 && roomInfo.getCategoryId() != 33 && roomInfo.getCategoryId() != 31) {
                return;
            }
            //登录过 并且访问过当前房间
            if (!TextUtils.isEmpty(LocalSettings.getInstance().getToken()) && (LocalSettings.getInstance().isRoomVisited(roomInfo.getRoomId()) || LocalSettings.getInstance().getLastRoomId() == roomInfo.getRoomId())) {
                return;
            }
            if (popupManager != null){
                if (followGuidePopup == null){
                    followGuidePopup = new FollowGuidePop(context, popupManager, guideListener);
                }
                popupManager.setContent(followGuidePopup);
                followGuidePopup.bindData(roomInfo);
                HashMap<String, Object> attributes = new HashMap<>();
                attributes.put("roomId", roomInfo.getRoomId());
                EventReporter.reportEvent("300", "follow_guide_pop_show", attributes);
                popupManager.showAtLocation(Gravity.BOTTOM);
            }
        }
    }

    /**
     * The gift guide has a shorter category list than the follow guide and skips the blocked-room
     * check. With cached data whose value list has items, it binds the first item, shows the
     * popup, reports the events and records the show time in LocalSettings.
     */
    private void showGiftGuide() {
        if (!CommonSetting.getInstance().isGuideDisabled() && !isSelfRoom) {
            if (roomInfo.getCategoryId() != 9 && roomInfo.getCategoryId() != 23 && roomInfo.getCategoryId() != 24 && roomInfo.getCategoryId() != 31) {
                return;
            }
            if (popupManager != null){
                if (giftGuidePopup == null){
                    giftGuidePopup = new GiftGuidePop(context, popupManager, guideListener);
                }
                popupManager.setContent(giftGuidePopup);
                if (giftGuideData != null){
                    if (giftGuideData.value != null && !giftGuideData.value.isEmpty()){
                        // Only the first item of the value list is shown; any later items are
                        // ignored.
                        GiftGuideBean.ValueBean bean = giftGuideData.value.get(0);
                        giftGuidePopup.bindData(bean, roomInfo);
                        popupManager.showAtLocation(Gravity.BOTTOM);
                        HashMap<String, Object> attributes = new HashMap<>();
                        attributes.put("roomId", roomInfo.getRoomId());
                        EventReporter.reportEvent("300", "gift_guide_pop_show", attributes);
                        LocalSettings.getInstance().markFirstRoomGiftPopTime();
                        EventReporter.reportSimpleEvent("300", "gift_guide_pop_show");
                        return;
                    }
                }

                // With no usable data, load it and call showGiftGuide again on success, which
                // reruns every check. If data is cached but its list is empty, loadGiftGuide does
                // nothing, so the guide is not shown and no loop starts.
                loadGiftGuide(this::showGiftGuide);
            }
        }
    }

    /**
     * Requests data only when none is cached. A successful bean is stored before action runs; a
     * bean that is not successful, or an error, leaves the cache empty and action never runs.
     */
    private void loadGiftGuide(Action action) {
        if (giftGuideData == null){
            KkApiClient.getInstance().getGiftGuide("giftGuide", new ResponseCallback<GiftGuideBean>() {
                @Override
                public void onSuccess(GiftGuideBean bean) {
                    if (bean.isSuccess()) {
                        giftGuideData = bean;
                        if (action != null){
                            action.run();
                        }
                    }
                }

                @Override
                public void onError(long errorCode, String reason) {

                }
            });
        }
    }

    /**
     * Removing before posting keeps a single pending follow task: with room changes at 0 s and 60
     * s, the guide fires once at 240 s, which is 180000 ms after the last change.
     */
    private void scheduleFollowGuide() {
        NullSafe.ifPresent(mainHandler, handler -> {
            handler.removeCallbacks(followGuideTask);
            handler.postDelayed(followGuideTask, 180000);
        });
    }

    private void scheduleGiftGuide() {
        // The gift guide is scheduled only while isFirstRoomGiftPopDue returns false; 240000 ms
        // puts it four minutes after the room change.
        if (!LocalSettings.getInstance().isFirstRoomGiftPopDue()) {
            NullSafe.ifPresent(mainHandler, handler -> {
                handler.removeCallbacks(giftGuideTask);
                handler.postDelayed(giftGuideTask, 240000);
            });
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onSwitch(boolean swipeUp, long roomId) {
        //用户滑动房间列表，取消
        if (followGuidePopup != null && popupManager.isShowing()) {
            popupManager.dismiss();
        }
    }

    public GiftGuidePresenter(Context context, PopupLayer popupLayer, SizeListener guideListener) {
        super();
        this.popupManager = popupLayer;
        this.guideListener = guideListener;
        this.context = context;
    }

    @Override
    public void onRoomChanged(LiveRoomInfo room) {
        super.onRoomChanged(room);
        roomInfo = room;
        // isSelfRoom keeps its previous value when room is null; that case only cancels the
        // runnables below.
        if (room != null) {
            isSelfRoom = room.getRoomId() == CommonSetting.getInstance().getUserId();
        }
        // Prefetches gift guide data on every room change, so a later showGiftGuide usually finds
        // it cached; nothing is sent when data is already held.
        loadGiftGuide(null);
        if (room != null) {
            scheduleFollowGuide();
            scheduleGiftGuide();
        } else {
            // A null room cancels both pending guides, since no room is left to show them in.
            NullSafe.ifPresent(mainHandler, handler -> {
                handler.removeCallbacks(followGuideTask);
                handler.removeCallbacks(giftGuideTask);
            });
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Dropping the cache makes the next room change fetch fresh gift guide data.
        giftGuideData = null;
    }
}
