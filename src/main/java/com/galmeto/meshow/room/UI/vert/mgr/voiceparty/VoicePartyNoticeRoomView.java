/*
 * Adds a notice button to the room's top overlay. It fetches the latest voice party room info and
 * shows it in a notice popup on the shared popup layer. A click loads info for roomId, closes
 * whatever the layer shows, and shows a lazily created notice popup filled with that info. A
 * separate info popup reports successful edits; each one triggers a new fetch that refreshes the
 * notice popup, but only while it is the layer's visible content. destroy releases both popups.
 */
package com.galmeto.meshow.room.UI.vert.mgr.voiceparty;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.okhttp.bean.VoicePartyRoomInfo;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop.VoicePartyInfoPopup;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop.VoicePartyRoomInfoPopup;
import com.galmeto.meshow.room.overlay.RoomStateListener;
import com.galmeto.meshow.room.overlay.RoomTopOverlay;

/**
 * 语音派对公告模块
 */
public class VoicePartyNoticeRoomView extends RoomTopOverlay {

    private VoicePartyRoomInfoPopup noticePopup; // 公告弹框
    VoicePartyInfoPopup infoPopup; // 房间信息弹框

    public VoicePartyNoticeRoomView(Context context, View rootView, Long mRoomId, int anchorId,
                                    RoomStateListener roomStateListener, boolean hostOrAdmin,
                                    PopupLayer popupManager) {
        super(context, rootView, mRoomId, anchorId, roomStateListener, hostOrAdmin, popupManager);
    }

    public VoicePartyNoticeRoomView(Context context, View rootView, Long mRoomId, int anchorId,
                                    RoomStateListener roomStateListener, PopupLayer popupManager) {
        super(context, rootView, mRoomId, anchorId, roomStateListener, popupManager);
    }

    // 加载最新房间信息
    private void loadRoomInfo(Consumer<VoicePartyRoomInfo> callback) {
        // Errors are ignored and the callback is not called on failure, so callers act only on a
        // successful fetch.
        KkApiClient.getInstance().getVoicePartyRoomInfo(roomId, new ResponseCallback<VoicePartyRoomInfo>() {
            @Override
            public void onSuccess(VoicePartyRoomInfo data) {
                // A null callback is skipped.
                NullSafe.ifPresent(callback, c -> c.accept(data));
            }

            @Override
            public void onError(long errorCode, String message) {
            }
        });
    }

    // 更新公告弹框
    private void updateNoticePopup() {
        // A notice that is not on screen is not refreshed; the next click fetches fresh info
        // anyway.
        if (popupManager == null || !popupManager.isShowing()) {
            return;
        }

        // Only refreshes when the layer's current content is the notice popup, not some other
        // popup.
        if (popupManager.getContent() instanceof VoicePartyRoomInfoPopup) {
            this.loadRoomInfo(info -> {
                // The popup may never have been created, so it is checked inside the async result.
                if (noticePopup != null) {
                    noticePopup.setRoomInfo(info);
                    noticePopup.refresh();
                }
            });
        }
    }

    // 显示房间信息弹框
    final void showInfoPopup(VoicePartyRoomInfo info) {
        // 初始化弹框
        if (infoPopup == null) {
            // The popup and its listener are built once; each call shows the same instance with
            // the info it is given.
            infoPopup = new VoicePartyInfoPopup(context, success -> {
                // 如果有信息更新则刷新公告
                if (success) {
                    updateNoticePopup();
                }
            });
        }
        // The same popup instance receives each new info object before being shown.
        infoPopup.setRoomInfo(info);
        infoPopup.show(rootView);
    }

    @Override
    public void destroy() {
        super.destroy();
        // 资源释放
        if (infoPopup != null) {
            // Each popup is released only if it was ever created.
            infoPopup.release();
        }

        if(noticePopup != null) {
            noticePopup.release();
        }
    }

    public void onNoticeClick() {
        // The click event is reported straight away, before the fetch returns and whether or not
        // it succeeds.
        this.loadRoomInfo(info -> {
            if (info == null) {
                return;
            }
            // The popup is shown only when both the info and the popup layer exist.
            if (popupManager != null) {
                if (popupManager.isShowing()) {
                    popupManager.dismiss();
                }
                // 显示公告
                if (noticePopup == null) {
                    // Created on the first click and reused afterwards.
                    noticePopup = new VoicePartyRoomInfoPopup(context, new RoomPopupCallbackImpl(this));
                }
                // Room id and info are set on every show, so a reused popup reflects the current
                // room.
                noticePopup.setRoomId(roomId);
                noticePopup.setRoomInfo(info);
                popupManager.show(noticePopup);
                popupManager.setGravity(Gravity.BOTTOM);
            }
        });
        // 埋点
        EventReporter.report("voice_party_room", "voice_party_room_notice_click");
    }

    @Override
    protected void initViews() {
        super.initViews();
        // 公告按钮
        rootView.findViewById(R.id.voice_party_notice_ll).setOnClickListener(v -> {
            // The notice button is looked up after super.initViews has run.
            onNoticeClick();
        });
    }
}
