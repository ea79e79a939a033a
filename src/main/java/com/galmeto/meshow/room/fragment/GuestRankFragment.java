/*
 * A horizontal fragment for a guest-rank room. It routes rank messages into the room and action
 * panels and narrows the user menu. createRoomAdapter builds one GuestRoomMessageHandler around
 * the parent adapter and caches it in mSessionHelper, so every later call returns that same
 * handler. Both anonymous panels built here override getRoomType to return 2, while the fragment's
 * own type comes from MessageCodeMapper.
 */
package com.galmeto.meshow.room.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.MessageCodeMapper;
import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.struct.FeedItem;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.adapter.BaseMeshowHoriFragment;
import com.galmeto.meshow.room.fragment.panel.GuestRoomPanel;
import com.galmeto.meshow.room.fragment.panel.RoomPanel;
import com.galmeto.meshow.room.message.GuestRoomMessageHandler;
import com.galmeto.meshow.room.overlay.BottomLinePanel;
import com.galmeto.meshow.room.parser.RankListResult;
import com.galmeto.meshow.room.poplayout.RoomMemMenuPopup;

public class GuestRankFragment extends BaseMeshowHoriFragment<BottomLinePanel> {

    @Override
    protected BottomLinePanel createPageController() {
        return new BottomLinePanel(getRoomActivity(), getRootView()) {
            @Override
            public int getRoomType() {
                return 2;
            }
        };

    }

    @Override
    public int getRoomType() {
        // The fragment's own room type is the mapped code for 7, unlike the 2 its panels report.
        return MessageCodeMapper.getCode(7);
    }

    @Override
    protected View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kk_meshow_common_hori_fragment, container, false);
    }

    @Override
    protected void initPanels() {
        super.initPanels();
        mGiftBoard.titleText.setText(R.string.kk_room_gusest_rank_tip);
    }

    @Override
    protected RoomMemMenuPopup.MenuActionListener getUserMenuListener() {
        // The base listener is captured once; dismiss and option events are passed to it, while
        // both card clicks are ignored in this room.
        RoomMemMenuPopup.MenuActionListener witness = super.getUserMenuListener();
        return new RoomMemMenuPopup.MenuActionListener() {
            @Override
            public void onUserCardClick(FeedItem item) {

            }

            @Override
            public void onSelfCardClick(FeedItem item) {

            }

            @Override
            public void onMenuDismiss() {
                witness.onMenuDismiss();
            }

            @Override
            public void onMenuOption(int action, long id, String name, boolean selected, String extra, boolean flag) {
                witness.onMenuOption(action, id, name, selected, extra, flag);
            }
        };
    }

    @Override
    public MessageListener createRoomAdapter() {
        // The handler is built only on the first call: the parent adapter is created once and
        // wrapped, and repeat calls return the cached handler.
        if (mSessionHelper == null) {
            MessageListener parent = super.createRoomAdapter();

            mSessionHelper = new GuestRoomMessageHandler(parent) {
                @Override
                public void onRankPanelUpdated(RankListResult rankList) {
                    // A null room panel skips the update. The cast relies on the panel having come
                    // from createRoomPanel below, which returns a GuestRoomPanel.
                    if (mRoomPanel != null) {
                        GuestRoomPanel panel = (GuestRoomPanel) mRoomPanel;
                        panel.setRankList(rankList.list);
                    }
                }

                @Override
                public void onRankListReceived(RankListResult rankList) {
                    // A null rank list shows nothing.
                    if (rankList != null) {
                        mActionPanel.showMessage(rankList);
                    }
                }

                @Override
                public void onRankUpdated(long rank, long score) {
                    mActionPanel.updateRanking(rank, score);
                }
            };
        }

        return mSessionHelper;
    }

    @Override
    protected RoomPanel createRoomPanel() {
        return new GuestRoomPanel(getRoomActivity(), mRootView, mRoomListener, popupWindow, mCurrentDialog, getRoomId(), getRoomType2(), getRoom()) {
            @Override
            public int getRoomType() {
                return 2;
            }
        };
    }

    @Override
    public void onPageChanged(int position, int top) {
        boolean fullScreen = (top > AppEnvironment.fallbackHeight * 0.7);
        super.onPageChanged(position, top);
    }

    /**
     * Does nothing, so no rank pop-up is shown in this room.
     */
    @Override
    protected void showRankPopup() {

    }

    @Override
    protected void onLeaveRoom() {
        // Leaving only calls mActionPanel.hideAll; the base implementation is not called.
        mActionPanel.hideAll();
    }
}
