/*
 * Makes the vertical room into the lucky shovel room by swapping in its own layout, page
 * controller, mic info view, rank side panel and gift popup, and by adding a LuckyShovelManager in
 * initPanels. Room messages go through a LuckyMessageListener wrapper: draw results are handed to
 * the shovel manager and rank lists to the side panel, both through NullSafe.ifPresent. Entering
 * the room reports a page event, and refreshing room data first clears the shared GiftManager.
 */
package com.galmeto.meshow.room.fragment2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.galmeto.kkcommon.okhttp.bean.LuckyDrawnInfo;
import com.galmeto.kkcommon.okhttp.bean.LuckyRankList;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.parser2.ChatEvent;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.luckyshovel.LuckyShovelManager;
import com.galmeto.meshow.room.UI.vert.mgr.luckyshovel.LuckyShovelPanel;
import com.galmeto.meshow.room.UI.vert.mgr.luckyshovel.LuckyShovelRankLayout;
import com.galmeto.meshow.room.UI.vert.mgr.luckyshovel.LuckyShovelRoomLayout;
import com.galmeto.meshow.room.UI.vert.mgr.view.LuckyShovelInfoView;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomInfoView;
import com.galmeto.meshow.room.net.message.LuckyMessageListener;
import com.galmeto.meshow.room.overlay.BaseMicPresenter;
import com.galmeto.meshow.room.overlay.BottomLinePanel;
import com.galmeto.meshow.room.overlay.RoomGiftPopup;
import com.galmeto.meshow.room.overlay.RoomPanelCallback;
import com.galmeto.meshow.room.overlay.RoomTopOverlay;

public class LuckyShovelRoomFragment extends VertRoomFragment {

    /**
     * Set in initPanels; onLuckyDrawn reaches it through NullSafe.ifPresent.
     */
    private LuckyShovelManager shovelController;

    @Override
    public void onRoomInfoInited() {
        super.onRoomInfoInited();
        // The page report runs after the base class has done its room-info handling.
        EventReporter.reportPage("lucky_shovel_room", "entry_lucky_shovel_room");
    }

    @Override
    public void refreshRoomData() {
        // The shared GiftManager instance is cleared before the base refresh runs, so that refresh
        // does not see its old contents.
        GiftManager.getInstance().clear();
        super.refreshRoomData();
    }

    @Override
    protected BottomLinePanel createPageController() {
        return new LuckyShovelPanel(getRoomActivity(), getRootView());
    }

    @Override
    protected BaseMicPresenter createMicPresenter(View root, RoomPanelCallback panelCallback, Context context) {
        // Anonymous subclass whose only change is the info view: createPresenter returns a
        // LuckyShovelInfoView.
        return new BaseMicPresenter(root, panelCallback, context) {
            @Override
            protected RoomInfoView createPresenter() {
                return new LuckyShovelInfoView();
            }
        };
    }

    @Override
    public MessageListener createRoomAdapter() {
        // A new wrapper, around a new base adapter from super, is built on each call; nothing
        // caches it in this class.
        return new LuckyMessageListener(super.createRoomAdapter()) {
            @Override
            public void onLuckyDrawn(LuckyDrawnInfo drawnInfo) {
                NullSafe.ifPresent(shovelController, shovel -> shovel.onLuckyDrawn(drawnInfo));
            }

            @Override
            public void onRankList(LuckyRankList rankList) {
                NullSafe.ifPresent(slidePanel, panel -> {
                    // Rank lists are shown only when the side panel is the LuckyShovelRankLayout
                    // from createSidePanel; another panel type ignores them.
                    if (panel instanceof LuckyShovelRankLayout) {
                        ((LuckyShovelRankLayout) panel).showRankList(rankList);
                    }
                });
            }

            // Left empty, so broadcast chat events have no effect in this room.
            @Override
            public void onBroadcast(ChatEvent chatEvent) {

            }
        };
    }

    @NonNull
    @Override
    protected RoomTopOverlay createSidePanel() {
        return new LuckyShovelRankLayout(getRoomActivity(), rootView, getRoomId(), getRoomType2(), playerListener, popupWindow);
    }

    @Override
    protected View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kk_meshow_vert_lucky_shovel_fragment, container, false);
    }

    @Override
    protected RoomGiftPopup createGiftPopup() {
        return new LuckyShovelRoomLayout(getRoomActivity(), rootView, createChatPanelListener(), popupWindow, menuDialog, getRoomId(), getRoomType2(), getRoom());
    }

    @Override
    protected void initPanels() {
        super.initPanels();
        // Built after super.initPanels from the room activity and rootView.
        shovelController = new LuckyShovelManager(getRoomActivity(), rootView);
    }
}
