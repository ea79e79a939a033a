/*
 * Specialises the base push room for a program broadcast by overriding its factory methods. A
 * countdown seat panel, a top bar presenter, an IM popup and a rank popup replace the defaults,
 * and initControllers turns off chat effects and banners and marks the info panel as a program.
 * Loading overlays appear on load start and are hidden once the room is ready. A
 * DelegatingMessageListener routes score and rank messages to the rank popup and the room info
 * panel. The RoomPopupPresenter built in initControllers is shared by the link-mic callback, the
 * friend-list request and onDestroy, so those paths depend on initControllers having run.
 */
package com.galmeto.meshow.push.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmeto.bangim.common.util.LogUtil;
import com.galmeto.kkcommon.MessageKindFlags;
import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.parser2.ActorInfoParser;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.bottombar.BottomBar;
import com.galmeto.meshow.push.overlay.DismissListener;
import com.galmeto.meshow.push.overlay.LiveCountdownPanel;
import com.galmeto.meshow.push.overlay.PresenterCallbacks;
import com.galmeto.meshow.push.overlay.PushBarPresenter;
import com.galmeto.meshow.push.overlay.PushPanelPresenter;
import com.galmeto.meshow.push.overlay.PushTopBarPresenter;
import com.galmeto.meshow.room.net.message.DelegatingMessageListener;
import com.galmeto.meshow.room.overlay.RankPopupController;
import com.galmeto.meshow.room.overlay.RoomImController;
import com.galmeto.meshow.room.overlay.RoomImPopup;
import com.galmeto.meshow.room.overlay.RoomListListener;
import com.galmeto.meshow.room.overlay.RoomPopupManager;
import com.galmeto.meshow.room.overlay.RoomPopupPresenter;
import com.galmeto.meshow.room.struct.RoomSettings;
import com.galmeto.meshow.room.struct.RoomStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PushProgramFragment extends BasePushFragment {
    /**
     * Created in initControllers; any use before then meets null.
     */
    private RoomPopupPresenter roomPopupPresenter;

    private View loadingToProgramView;
    private View loadingInfoView;

    /**
     * Handed to the RoomPopupPresenter, which reports schedule list selection, loading and closing
     * through it.
     */
    private RoomListListener refreshListener = new RoomListListener() {

        @Override
        public void onItemSelected(RoomStatus room) {
            openUserCard(room.getUserId());
        }

        @Override
        public void onListLoaded(List<RoomStatus> rooms, long currentTS) {
            LogUtil.logVerbose("hsw", "onRefreshData " + currentTS);
            ((LiveCountdownPanel) rankPanel).setSchedule(rooms, currentTS);
            for (int i = 0; i < rooms.size(); i++) {

                RoomStatus room = rooms.get(i);

                if (room.getUserId() == LocalSettings.getInstance().getUserId()) {
                    rankController.startCountdown(room, currentTS);
                    break;
                }
            }
        }

        @Override
        public void onClose() {
            popupController.hide();
        }
    };


    /**
     * Skipped when the fragment is detached; the visibility change itself runs through
     * runOnUiThreadSafe.
     */
    private void hideLoadingViews() {
        if (isAttached()) {
            runOnUiThreadSafe(new Runnable() {
                @Override
                public void run() {
                    loadingToProgramView.setVisibility(View.GONE);
                    loadingInfoView.setVisibility(View.GONE);
                }
            });
        }
    }
    /**
     * Shows only the program overlay; the info overlay is made visible by onVisibilityChanged
     * instead.
     */
    private void showLoadingViews(){
        if (isAttached()) {
            runOnUiThreadSafe(new Runnable() {
                @Override
                public void run() {
                    loadingToProgramView.setVisibility(View.VISIBLE);
                }
            });
        }
    }
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kk_meshow_program_push_fragment, container, false);
    }

    @Override
    public void onRoomReady() {
        super.onRoomReady();
        hideLoadingViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter's one-second timer runs until it is destroyed.
        if (roomPopupPresenter != null) roomPopupPresenter.destroy();
    }

    @Override
    protected void initControllers() {
        super.initControllers();
        // When landscape is turned off, dismissPopup is posted to the main handler, so it runs
        // after the current setLandscape call has returned.
        roomPopupPresenter = new RoomPopupPresenter(getRoomActivity(), rootView2, refreshListener) {
            @Override
            public void setLandscape(boolean visible) {
                super.setLandscape(visible);
                if (!visible) {

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissPopup();
                        }
                    });
                }
            }
        };
        // Each controller is null-checked before being switched to program mode: fullscreen on and
        // landscape off, chat effects off, banner off.
        if (luckyBoardController != null) {
            luckyBoardController.onFullscreenChanged(true);
            luckyBoardController.onLandscapeChanged(false);
        }
        if (chatController != null) {
            chatController.setEffectEnabled(false);
        }
        if (interactionController != null) {
            interactionController.setBannerEnabled(false);
        }
        if (roomInfoPanel != null) {
            roomInfoPanel.setProgram(true);
        }
    }

    @Override
    protected BottomBar createStreamController() {
        return BottomBar.createHost(getRoomActivity(), rootView2,
                createPopupCallback(), popupManager);
    }

    @NonNull
    @Override
    protected PushBarPresenter<PushPanelPresenter> createBottomPanel() {
        // The cast holds because createLinkMicCallback here returns a PushPanelPresenter; each
        // call builds a new one.
        return new PushTopBarPresenter(rootView2, (PushPanelPresenter) createLinkMicCallback());
    }

    @NonNull
    @Override
    protected PresenterCallbacks createLinkMicCallback() {
        // Wraps the base callbacks. updateContent opens the room popup through roomPopupPresenter,
        // which initControllers must already have created.
        return new PushPanelPresenter(super.createLinkMicCallback()) {
            @Override
            protected void updateContent() {
                roomPopupPresenter.showPopup();
                popupController.show();
            }
        };
    }

    @Override
    protected LiveCountdownPanel createSeatPanel(View rootView, DismissListener dismissListener, Context context) {
        return new LiveCountdownPanel(rootView, dismissListener, context);
    }

    @Override
    public void onLoadStart() {
        super.onLoadStart();
        showLoadingViews();
    }

    /**
     * The playback, network, countdown, show/hide and pending-refresh hooks are left empty for
     * this room type.
     */
    @Override
    public void onPlayStart() {
    }

    @Override
    public void onNetworkChanged(int downTraffic, int upTraffic) {

    }

    @Override
    public int getRoomType() {
        return MessageKindFlags.PUSH_PORTRAIT;
    }

    @Override
    public void onCountdown(int remainTimeSeconds) {

    }

    @Override
    protected RoomImPopup createGameBar() {
        return new RoomImController(getRoomActivity(), rootView2, gameBarListener);
    }

    @Override
    protected RoomPopupManager createLuckyBoard() {
        return new RankPopupController(rootView2, getRoomActivity(),
                roomMenuListener,  null, this);
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    protected int getTopMargin() {
        return 0;
    }


    @Override
    public MessageListener createMessageListener() {
        // Wraps the base listener. The overrides below do not call through to it, except
        // onUnknownMessage, which asks the base first.
        return new DelegatingMessageListener(super.createMessageListener()) {


            @Override
            public void onScoreChanged(long userId, long score) {
                if (roomInfoPanel != null) {
                    runOnUiThreadSafe(new Runnable() {
                        @Override
                        public void run() {
                            roomInfoPanel.updateRank(score);
                        }
                    });
                }
            }

            @Override
            public void onTotalChanged(long userId, long total) {

            }

            @Override
            public void onActorInfo(ActorInfoParser parser) {

            }

            @Override
            public void onRankListUpdated(ArrayList<RoomSettings> users, int number) {
                ((RankPopupController) luckyBoardController).updateRankList(users, number);
            }

            @Override
            public void onRankUpdated(RoomSettings user, int number) {
                ((RankPopupController) luckyBoardController).updateRank(user, number);

                // The current user's score is shown in the room info panel
                if (number == 1 && user != null && LocalSettings.getInstance().getUserId() == user.roomId) {
                    runOnUiThreadSafe(new Runnable() {
                        @Override
                        public void run() {
                            roomInfoPanel.updateRank(user.contribution);
                        }
                    });
                }
            }

            @Override
            public boolean onUnknownMessage(int flag, JSONObject msg) {
                // The base listener gets the first chance to handle a message. Only messages it
                // leaves unhandled reach the switch, where two flags are consumed and all others
                // return false, so callers see them as unhandled.
                if (super.onUnknownMessage(flag, msg)) {
                    return true;
                } else {
                    switch (flag) {
                        case 10010809:
                            // The payload is parsed only for its user ID, which triggers the same
                            // carousel reload as onUserChanged.
                            ActorInfoParser actorInfoParser = new ActorInfoParser(msg);
                            actorInfoParser.parse();
                            onUserChanged(actorInfoParser.actorInfo.getUserId());
                            return true;
                        case 10010813:
                            return true;
                    }
                    return false;
                }
            }

            @Override
            public void onUserChanged(long userId) {
                carouselController.reload();
            }

            @Override
            public void onRequestFriends() {
                roomPopupPresenter.loadFriendList();
            }
        };
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingToProgramView = rootView2.findViewById(R.id.loading_to_program);
        loadingInfoView = rootView2.findViewById(R.id.loading_info);
    }

    @Override
    public void onVisibilityChanged(boolean visibility) {
        super.onVisibilityChanged(visibility);
        if (!visibility) {
            runOnUiThreadSafe(new Runnable() {
                @Override
                public void run() {
                    if (loadingInfoView != null) {
                        loadingInfoView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
    @Override
    public void setPendingRefresh() {

    }
}
