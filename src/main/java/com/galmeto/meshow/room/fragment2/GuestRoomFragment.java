/*
 * Sets up the guest variant of the vertical room through VertRoomFragment factory overrides: its
 * own layout, a GuestRankPanel side panel, a VerticalMgrPanel toolbar and a GiftPanel gift popup.
 * Room messages pass through a RankMessageListener wrapper that sends rank lists, notices and
 * ranking updates to popupManager and gift lists to the gift panel. Tapping the mic opens the main
 * popup and turns slipping off.
 */
package com.galmeto.meshow.room.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.message.event.NoticeEvent;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.net.message.RankMessageListener;
import com.galmeto.meshow.room.parser.RankListResult;
import com.galmeto.meshow.room.overlay.GiftPanel;
import com.galmeto.meshow.room.overlay.GuestRankPanel;
import com.galmeto.meshow.room.overlay.RoomGiftPopup;
import com.galmeto.meshow.room.overlay.RoomTopOverlay;
import com.galmeto.meshow.room.overlay.ToolbarPresenter;
import com.galmeto.meshow.room.overlay.VerticalMgrPanel;

public class GuestRoomFragment extends VertRoomFragment {
    @Override
    protected void handleMicClick() {
        // Slipping is disabled along with opening the main popup, so swipes do not act while it is
        // up.
        popupManager.showMainPopup();
        touchManager.setSlipEnabled(false);
    }

    @Override
    public MessageListener createRoomAdapter() {
        // The wrapper is built once and cached in responseHandler. Repeat calls return the same
        // instance around the first base adapter.
        if (responseHandler == null) {
            responseHandler = new RankMessageListener(super.createRoomAdapter()) {
                @Override
                public void onRankMessage(RankListResult rankListResult) {
                    // Null rank results are dropped; notices in onNotice are forwarded without
                    // such a check.
                    if (null != rankListResult) {
                        popupManager.showMessage(rankListResult);
                    }
                }

                @Override
                public void onNotice(NoticeEvent event) {
                    popupManager.showNotice(event);
                }

                @Override
                public void onGiftListMessage(RankListResult rankListResult) {
                    // The cast assumes giftPopup is a GiftPanel.
                    if (null != giftPopup) {
                        ((GiftPanel) giftPopup).syncGiftList(rankListResult.giftList);
                    }
                }

                @Override
                public void onRankingUpdate(long roomId, long ranking) {
                    // The room id and ranking are passed to the popup manager as received.
                    popupManager.updateRanking(roomId, ranking);
                }
            };
        }
        return responseHandler;
    }

    @NonNull
    @Override
    protected RoomTopOverlay createSidePanel() {
        return new GuestRankPanel(getRoomActivity(), rootView, getRoomId(), getRoomType2(), playerListener, popupWindow);
    }

    @Override
    protected View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kk_guest_vert_fragment, container, false);
    }

    @Override
    protected ToolbarPresenter createRoomPanel(View root) {
        // Only follow and list clicks are overridden; other toolbar events stay with
        // RoomToolbarActions, which is built with topBarListener.
        RoomToolbarActions toolbarListener = new RoomToolbarActions(topBarListener) {
            @Override
            public void onFollowClick() {
                // Follows this room's own id rather than a user taken from a list.
                follow(getRoomId());
            }

            // The list button of this toolbar does nothing in guest rooms.
            @Override
            public void onListClick() {

            }
        };
        return new VerticalMgrPanel(getRoom(), getActivity(), root, toolbarListener);
    }

    @Override
    protected RoomGiftPopup createGiftPopup() {
        // The gift popup has to be a GiftPanel, since onGiftListMessage casts giftPopup to that
        // type.
        return new GiftPanel(getRoomActivity(), rootView, createChatPanelListener(), popupWindow, menuDialog, getRoomId(), getRoomType2(), getRoom());
    }

    @Override
    protected void initPanels() {
        super.initPanels();
    }

}
