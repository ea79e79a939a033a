/*
 * Base vertical live-room fragment that wires the bottom panel, the top toolbar, the room menu and
 * a popup controller. initPanels builds the mic panel, the week-star entrance and a
 * RoomPopupController fed with the PopupActions from buildSeatListener. The list button, info
 * popup, heat updates and user-menu dismiss then use that controller. Page swiping through
 * touchManager is turned off when a list or popup opens, and back on when the week-star panel
 * closes or the controller reports no popup showing. Messages pass through one cached
 * ListMessageWrapper that forwards heat lists to the popup controller.
 */
package com.galmeto.meshow.room.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.MessageCodeMapper;
import com.galmeto.kkcommon.room.RoomDataCache;
import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.struct.FeedItem;
import com.galmeto.kkcommon.struct.ReportTarget;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.ToolbarBase;
import com.galmeto.meshow.room.adapter.AbstractVertRoomFragment;
import com.galmeto.meshow.room.overlay.BottomLinePanel;
import com.galmeto.meshow.room.overlay.GameInfoDelegate;
import com.galmeto.meshow.room.overlay.GameInfoHandler;
import com.galmeto.meshow.room.overlay.MicPanelView;
import com.galmeto.meshow.room.overlay.PanelCloseCallback;
import com.galmeto.meshow.room.overlay.PopupActions;
import com.galmeto.meshow.room.overlay.PopupEntrancePresenter;
import com.galmeto.meshow.room.overlay.RoomMarker;
import com.galmeto.meshow.room.overlay.RoomMenuPopupHolder;
import com.galmeto.meshow.room.overlay.RoomMenuPresenter;
import com.galmeto.meshow.room.overlay.RoomPopupController;
import com.galmeto.meshow.room.overlay.RoomStateListener2;
import com.galmeto.meshow.room.overlay.ToolbarPresenter;
import com.galmeto.meshow.room.poplayout.UserMenuPopup;
import com.galmeto.meshow.room.sns.message.ListMessageWrapper;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.galmeto.meshow.struct.UserInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;

public class VertRoomFragment extends AbstractVertRoomFragment<BottomLinePanel> {

    /**
     * Created in initPanels and opened from the week-star menu entry. Its panel reports back
     * through bottomPanelListener.
     */
    public PopupEntrancePresenter weekStarEntrance;
    /**
     * Assigned last in initPanels. The list button and heat updates use it directly, while the
     * dismiss and info paths check it for null first.
     */
    protected RoomPopupController roomPopupController;
    /** Set once the current user is picked on the popups as the gift's receiver. */
    boolean selectedSelf;

    /**
     * onClose turns slipping back on, pairing with the setSlipEnabled(false) in onWeekStarClick.
     * onAccept opens the room entrance.
     */
    PanelCloseCallback bottomPanelListener = new PanelCloseCallback() {
        @Override
        public void onAccept() {
            getRoom().openEntrance();
        }

        @Override
        public void onClose() {
            touchManager.setSlipEnabled(true);
        }
    };

    /**
     * Empty marker handed to the MicPanelView built in initPanels.
     */
    RoomMarker roomEventListener = new RoomMarker() {
    };

    @Override
    protected UserMenuPopup.OnMenuActionListener getUserMenuListener() {
        // The returned listener forwards all five callbacks to the parent's listener. Only
        // onDismiss adds a step of its own.
        UserMenuPopup.OnMenuActionListener baseListener = super.getUserMenuListener();
        return new UserMenuPopup.OnMenuActionListener() {
            @Override
            public void onUserCardClick(FeedItem feedItem) {
                baseListener.onUserCardClick(feedItem);
            }

            @Override
            public void onAction(int code, long toUid, String nickname, boolean follow, String giftId, boolean isSystemManage) {
                baseListener.onAction(code,toUid,nickname,follow,giftId,isSystemManage);
            }

            @Override
            public void onReport(ReportTarget target) {
                baseListener.onReport(target);
            }

            @Override
            public void onSelfCardClick(FeedItem feedItem) {
                baseListener.onSelfCardClick(feedItem);
            }

            @Override
            public void onDismiss() {
                baseListener.onDismiss();
                // roomPopupController is only assigned in initPanels, so a dismiss before that must not
                // touch it.
                if (roomPopupController != null) {
                    roomPopupController.dismissAll();
                }
            }
        };
    }


    /**
     * Game-info delegate extended with the two menu entries this fragment adds. getMenuCallback
     * returns the instance below.
     */
    public static abstract class MenuActions extends GameInfoDelegate {
        public MenuActions(GameInfoHandler callback) {
            super(callback);
        }

        public abstract void onWeekStarClick();

        public abstract void onRedPackageClick();
    }

    /**
     * dismissPopups goes straight to menuListener. The two menu entries hide the menu panel
     * before opening their own UI.
     */
    MenuActions menuActions = new MenuActions(menuListener) {
        @Override
        public void dismissPopups() {
            menuListener.dismissPopups();
        }

        @Override
        public void onRedPackageClick() {
            EventReporter.reportRoomEvent("310", "31003", getRoomId(), null);
            menuPresenter.dismissPopups();
            RoomTextUtil.showRedPackage(getRoomActivity(), getRoomId(), getRoomType2());
        }

        // Unlike the red-packet entry, this one disables slipping so the popup is not swiped away.
        // bottomPanelListener.onClose turns it back on.
        @Override
        public void onWeekStarClick() {
            EventReporter.reportEvent(getRoomActivity(), "310", "31001");
            menuPresenter.dismissPopups();
            touchManager.setSlipEnabled(false);
            weekStarEntrance.showPopup();
        }
    };

    @Override
    public void addMenuItems(RoomMenuPresenter.MenuItemBuilder builder) {
        // Menu item ids are 2 and 4. Each click runs between NBSActionInstrumentation enter and
        // exit calls, so the action is timed inside that pair.
        builder.add(new RoomMenuPresenter.MenuItem(2, ResourceUtil.getString(R.string.kk_room_menutitle_weekstar), R.drawable.kk_room_menu_weekstar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                menuActions.onWeekStarClick();
                NBSActionInstrumentation.onClickEventExit();
            }
        }));

        builder.add(new RoomMenuPresenter.MenuItem(4, ResourceUtil.getString(R.string.kk_room_menutitle_redpackage), R.drawable.kk_room_menu_redpackage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                menuActions.onRedPackageClick();
                NBSActionInstrumentation.onClickEventExit();
            }
        }));
    }

    /**
     * Toolbar callbacks plus the list button. The subclasses supply the concrete handlers in
     * createRoomPanel.
     */
    public static abstract class RoomToolbarActions extends ToolbarBase {

        public RoomToolbarActions(RoomStateListener2 broadcastCallback) {
            super(broadcastCallback);
        }

        public abstract void onListClick();
    }

    @Override
    public int getRoomType() {
        // Receive type 1. MultiVideoRoomFragment uses 23 and VerticalLiveFragment uses 24.
        return MessageCodeMapper.encodeRecvType(1);
    }

    @Override
    protected GameInfoHandler getMenuCallback() {
        return menuActions;
    }

    @Override
    protected int getTopMargin() {
        // 83 dp here. MultiVideoRoomFragment raises it to 97 dp.
        return AppUtil.dpToPxWithContext(getRoomActivity(), 83);
    }

    @Override
    protected BottomLinePanel createPageController() {
        return new BottomLinePanel(getRoomActivity(), getRootView());
    }

    @Override
    public MessageListener createRoomAdapter() {
        // Built once and cached in responseHandler, so later calls return the same wrapper rather
        // than wrapping again.
        if (responseHandler == null) {
            MessageListener baseListener = super.createRoomAdapter();
            responseHandler = new ListMessageWrapper(baseListener){
                @Override
                public void onHeatListUpdated(ArrayList<Long> userIds, ArrayList<Integer> heats) {
                    // Both lists go straight to the popup controller, which must already exist
                    // from initPanels.
                    roomPopupController.updateItems(userIds,heats);
                }
            };
        }
        return responseHandler;
    }

    @Override
    protected void onExtraAction() {
        // Opens the room's info popup only once the controller exists.
        if (roomPopupController != null) {
            roomPopupController.showInfoPopup(getRoomId(), 0, true, true);
        }
    }

    @Override
    public void onPageChanged(int dir, int param) {
        boolean scrolledEnough = param > AppEnvironment.fallbackHeight * 0.7;
        super.onPageChanged(dir, param);
    }

    @Override
    protected View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kk_meshow_vert_fragment, container, false);
    }

    @Override
    protected ToolbarPresenter createRoomPanel(View rootView) {
        RoomToolbarActions listener = new RoomToolbarActions(topBarListener) {

            @Override
            public void onListClick() {
                // Slipping is turned off before the list popup opens. setProgress turns it back on
                // when no popup remains showing.
                touchManager.setSlipEnabled(false);
                roomPopupController.showListPopup(getRoomId());
                EventReporter.reportEvent(getRoomActivity(), "300", "30005");
            }

            @Override
            public void onFollowClick() {
                follow(getRoomId());
            }
        };
        return new RoomMenuPopupHolder(getRoom(), getActivity(), rootView, listener);
    }

    @Override
    protected void initPanels() {
        super.initPanels();
        // Built after super.initPanels, with rootView and the empty room marker.
        MicPanelView micPanel = new MicPanelView(getRoomActivity(), rootView, roomEventListener);
        weekStarEntrance = new PopupEntrancePresenter(rootView, getRoomActivity(), bottomPanelListener);
        // Assigned after the other panels, with the PopupActions from buildSeatListener as its
        // callbacks.
        roomPopupController = new RoomPopupController(getRoomActivity(), getRoom(), rootView, popupWindow, buildSeatListener());
    }

    /** Enters the room of a user picked on the guard list or the user card. */
    private void openNextRoom(UserInfo member) {
        // The user id is passed as both of the first two ids, with the member's room source and
        // stream type.
        AppUtil.enterRoom(getRoomActivity(), member.getUserId(), member.getUserId(), member.getRoomSource(),
                member.getStreamType());
    }

    /**
     * Callbacks that RoomPopupController calls back into this fragment.
     */
    private PopupActions buildSeatListener() {
        return new PopupActions() {


            @Override
            public boolean isShowing() {
                // Reports the login check result.
                return checkLogin();
            }

            @Override
            public void setProgress(int seatId) {
                // seatId is not used. Slipping is turned back on only when the controller has no
                // popup showing.
                if (!roomPopupController.isPopupShowing()) {
                    touchManager.setSlipEnabled(true);
                }
            }

            @Override
            public void dismiss() {

            }

            @Override
            public void hide() {
                // Opens the shop for this room with argument 2.
                openShop(getRoomId(), 2);
            }

            @Override
            public void setStatus(int status, boolean allowWrapper) {
                // Turns slipping off whatever the status and flag are.
                touchManager.setSlipEnabled(false);
            }

            @Override
            public void sendMessage(long uid, String text) {
                // The current user opens immediately with no request.
                if (LocalSettings.getInstance().isSelf(uid)) {
                    openNextRoom(LocalSettings.getInstance().getUserInfo());
                    return;
                }

                // For other users the member is fetched through RoomDataCache, keyed on uid.
                // RoomMember is passed where openNextRoom takes a UserInfo.
                RoomDataCache.RequestKey key = new RoomDataCache.RequestKey(uid);
                RoomDataCache.request(key, new RoomDataCache.ResultCallback2() {
                    @Override
                    public void onResult(RoomMember member) {
                        // The result is posted through handler before the next room is opened.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                openNextRoom(member);
                            }
                        });
                    }
                });
            }

            @Override
            public void showRules() {

            }

            @Override
            public void reset() {
                // Opens the payments screen unless the current user is the actor.
                if (!errorHandler.isSelfActor()) {
                    AppUtil.openPaymentsActivity(getRoomActivity(), getRoomId());
                }
            }

            @Override
            public void selectGift(long uid) {
                // selectedSelf is only ever set to true here and nothing in this class resets it.
                // The gift is then sent with null extras.
                if (uid == LocalSettings.getInstance().getUserId()) {
                    selectedSelf = true;
                }
                sendGiftToUser(uid, null, null);
            }
        };
    }

}
