/*
 * Runs the program room, a vertical room whose anchor can change, on AbstractVertRoomFragment with
 * a BottomLinePanel page controller. initPanels adds a room-switch popup presenter, an
 * actor-change loading manager and a bottom panel, then turns off banners and gift effects and
 * puts the side panel and popup manager into program and fullscreen mode. Messages pass through
 * two wrappers, rank then program, which update rank lists, the side panel's rank, the friend list
 * and the current actor. From the second actor info after entering or a new intent, the loading
 * overlay shows the new actor and is hidden again when video is ready or the no-video presenter
 * hides. The mic presenter is an ActorNoticeManager listing room actors, from which the user can
 * follow or unfollow them or enter a room.
 */
package com.galmeto.meshow.room.fragment2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.galmeto.kkcommon.MessageCodeMapper;
import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.message.event.NoticeEvent;
import com.galmeto.kkcommon.sns.parser2.ActorInfoParser;
import com.galmeto.kkcommon.struct.FeedItem;
import com.galmeto.kkcommon.struct.ReportTarget;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.ToolbarBase;
import com.galmeto.meshow.room.chat.FollowTipChat;
import com.galmeto.meshow.room.net.message.ProgramMessageListener;
import com.galmeto.meshow.room.net.message.RankMessageListener;
import com.galmeto.meshow.room.parser.RankListResult;
import com.galmeto.meshow.room.poplayout.UserMenuPopup;
import com.galmeto.meshow.room.struct.RoomSettings;
import com.galmeto.meshow.room.struct.RoomStatus;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.galmeto.meshow.room.adapter.AbstractVertRoomFragment;
import com.galmeto.meshow.room.overlay.ActorChangeLoadingManager;
import com.galmeto.meshow.room.overlay.ActorNoticeManager;
import com.galmeto.meshow.room.overlay.BaseMicPresenter;
import com.galmeto.meshow.room.overlay.BottomLinePanel;
import com.galmeto.meshow.room.overlay.ChatPanel;
import com.galmeto.meshow.room.overlay.ForwardingCallback;
import com.galmeto.meshow.room.overlay.MicStateSource;
import com.galmeto.meshow.room.overlay.NobleListManager;
import com.galmeto.meshow.room.overlay.NoVideoPresenter;
import com.galmeto.meshow.room.overlay.RankPopupController;
import com.galmeto.meshow.room.overlay.RoomGiftPopup;
import com.galmeto.meshow.room.overlay.RoomImController;
import com.galmeto.meshow.room.overlay.RoomImPopup;
import com.galmeto.meshow.room.overlay.RoomListListener;
import com.galmeto.meshow.room.overlay.RoomMenuPresenter;
import com.galmeto.meshow.room.overlay.RoomPanelCallback;
import com.galmeto.meshow.room.overlay.RoomPopController;
import com.galmeto.meshow.room.overlay.RoomPopupManager;
import com.galmeto.meshow.room.overlay.RoomPopupPresenter;
import com.galmeto.meshow.room.overlay.RoomStateListener2;
import com.galmeto.meshow.room.overlay.RoomTimerPresenter;
import com.galmeto.meshow.room.overlay.ToolbarPresenter;
import com.galmeto.meshow.room.overlay.VertGroupManager;
import com.galmeto.meshow.room.overlay.VerticalOverlayHolder;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * The type argument matches the BottomLinePanel returned by createPageController.
 */
public class ProgramRoomFragment extends AbstractVertRoomFragment<BottomLinePanel> {
    // 是否多次进入房间的初始化标记
    private boolean firstLoad = false;
    /**
     * Created in initPanels; shows and hides the actor-change loading view.
     */
    private ActorChangeLoadingManager programPlayer;

    // 切换房间
    private RoomPopupPresenter programController;

    /**
     * Given to the gift popup in initDelayedViews; yields the room-switch presenter's anchor, or
     * null before initPanels creates programController.
     */
    MicStateSource rankProvider = new MicStateSource() {
        @Override
        public UserInfo getMicInfo() {
            if (null != programController) {
                return programController.getAnchorInfo();
            }
            return null;
        }
    };

    /**
     * Receives the room-switch popup's events: a room picked, its room list loaded, and the popup
     * closed.
     */
    private RoomListListener programListener = new RoomListListener() {
        @Override
        public void onItemSelected(RoomStatus room) {
            // Picking a room from the list enters it.
            enterRoomById(room.getRoomId());
        }

        // The list and its modification time go to the mic presenter, cast to the
        // ActorNoticeManager built in createMicPresenter.
        @Override
        public void onListLoaded(List<RoomStatus> roomList, long modifyTime) {
            ((ActorNoticeManager) micPresenter).onRoomActors(roomList, modifyTime);
            Logger.logVerbose("hsw", "modifyTime = " + modifyTime);
        }


        @Override
        public void onClose() {
            // Re-enables slipping, which onMenuClose turned off when it opened this popup.
            touchManager.setSlipEnabled(true);
        }
    };

    @Override
    protected UserMenuPopup.OnMenuActionListener getUserMenuListener() {
        UserMenuPopup.OnMenuActionListener listener = super.getUserMenuListener();
        // Wrapper over the base listener: every callback is forwarded unchanged, and closing the
        // user menu also dismisses the room-switch popup when it exists.
        return new UserMenuPopup.OnMenuActionListener() {
            @Override
            public void onReport(ReportTarget target) {
                listener.onReport(target);
            }

            @Override
            public void onAction(int action, long userId, String nickname, boolean isSelf, String url, boolean fromRoom) {
                listener.onAction(action, userId, nickname, isSelf, url, fromRoom);
            }

            @Override
            public void onUserCardClick(FeedItem feedItem) {
                listener.onUserCardClick(feedItem);
            }

            @Override
            public void onMenuOption(int position, long userId, String userName, boolean isHuman, String sysContent, boolean isShare) {
                listener.onMenuOption(position, userId, userName, isHuman, sysContent, isShare);
            }

            @Override
            public void onSelfCardClick(FeedItem feedItem) {
                listener.onSelfCardClick(feedItem);
            }

            @Override
            public void onMenuDismiss() {
                listener.onMenuDismiss();
                if (null != programController) {
                    programController.dismissPopup();
                }
            }
        };
    }

    @Override
    public void onRoomInfoInited() {
        super.onRoomInfoInited();
        // Cleared on each room-info load, so the next actor info counts as the first and does not
        // show the loading overlay.
        firstLoad = false;
    }

    @Override
    protected void onKeyboardHidden() {
        // After the base handling the ActorNoticeManager is restored with onRestart;
        // onKeyboardOpened pairs with this by sliding the owner view up.
        super.onKeyboardHidden();
        ((ActorNoticeManager) micPresenter).onRestart();
    }

    @Override
    protected void onKeyboardOpened() {
        super.onKeyboardOpened();
        ((ActorNoticeManager) micPresenter).slideOwnerUp();
    }

    /**
     * Does nothing before initPanels creates programPlayer. Otherwise the hide is posted to
     * handler.
     */
    private void refreshPlayer() {
        if (null == programPlayer) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                programPlayer.hideActorChangeLoading();
            }
        });
    }

    private void showProgramInfo(UserInfo info) {
        // A null actor shows nothing; otherwise its remark and province are put on the loading
        // overlay through a post to handler.
        if (null == info) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                programPlayer.showActorChangeLoading(info.getRemark(), info.getProvince());
            }
        });


    }

    @Override
    public void onVideoPrepareEnd() {
        Logger.logDebug("TEST", "MehsowProgramFragment     *****   onVideoPrepareEnd **** ");
        super.onVideoPrepareEnd();
        // Video is ready, so the loading overlay from an anchor change is hidden.
        refreshPlayer();
    }

    @Override
    public void addMenuItems(RoomMenuPresenter.MenuItemBuilder menuBuilder) {
        // Adds one item with the red package title and icon; a tap reports an event, closes the
        // menu popups, then opens the red package for this room's id and type.
        menuBuilder.add(new RoomMenuPresenter.MenuItem(
                4, ResourceUtil.getString(R.string.kk_room_menutitle_redpackage), R.drawable.kk_room_menu_redpackage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enter and exit calls bracket the click handling, so both run around the
                // report and popup work.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                EventReporter.reportEvent("310", "31003", getRoomId(), null);
                menuPresenter.dismissPopups();
                RoomTextUtil.showRedPackage(getRoomActivity(), getRoomId(), getRoomType2());
                NBSActionInstrumentation.onClickEventExit();
            }
        }));
    }

    @Override
    public int getRoomType() {
        return MessageCodeMapper.encodeRecvType(30);
    }

    @Override
    protected NoVideoPresenter createNoVideoPresenter() {
        return new NoVideoPresenter(getRoomActivity(), rootView, noVideoListener) {
            @Override
            public void onHide() {
                // Hiding the no-video view shows a notice, marks the listener closed and hides the
                // actor-change overlay.
                showNoVideoNotice();
                noVideoListener.setOpen(false);
                refreshPlayer();
            }
        };
    }

    @Override
    protected int getTopMargin() {
        return AppUtil.dpToPxWithContext(getRoomActivity(), 83f);
    }

    @Override
    protected RoomImPopup createImPopup() {
        return new RoomImController(getRoomActivity(), rootView, imPopupListener);
    }

    @Override
    protected BaseMicPresenter createMicPresenter(View root, RoomPanelCallback panelCallback, Context context) {
        // Actor-list callbacks: onShowGift enters the room whose id is the user's getSessionStart
        // value, and onClickUser toggles following that value.
        GiftPanelListener actorNoticeListener = new GiftPanelListener(panelCallback) {
            @Override
            public void onShowGift(UserInfo user) {
                enterRoomById(user.getSessionStart());
            }

            @Override
            public void onClickUser(UserInfo user) {
                // Stops when checkLogin() is true; otherwise a followed user gets an unfollow
                // confirmation and any other user is followed.
                if (checkLogin()) return;
                long userId = user.getSessionStart();
                if (LocalSettings.getInstance().isFollowing(userId)) {
                    confirmUnfollow(userId);
                } else {
                    follow(userId);
                }
            }
        };
        return new ActorNoticeManager(root, actorNoticeListener, context);
    }

    @Override
    public MessageListener createRoomAdapter() {
        // The wrapper is built once and cached in responseHandler, around the room's listener that
        // shows the room's rank lists that the rank pop-up asked for, as in the rank room.
        if (responseHandler == null) {
            // Inner wrapper sends rank lists and notices to popupManager; a null rank result is
            // passed on, unlike in the guest room.
            MessageListener ranks = new RankMessageListener(super.createRoomAdapter()) {
                @Override
                public void onRankMessage(RankListResult rankListResult) {
                    popupManager.showMessage(rankListResult);
                }

                @Override
                public void onNotice(NoticeEvent event) {
                    popupManager.showNotice(event);
                }
            };
            // Outer wrapper adds the program callbacks on top of the rank wrapper and is what gets
            // cached.
            responseHandler = new ProgramMessageListener(ranks) {

                @Override
                public void onRankUpdated(long roomId, long rank) {
                    // The rank update is posted to handler only when a side panel exists.
                    if (slidePanel != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                slidePanel.updateRank(rank);
                            }
                        });
                    }
                }

                @Override
                public void onRankListUpdated(ArrayList<RoomSettings> rankList, int count) {
                    ((RankPopupController) popupManager).updateRankList(rankList, count);
                }

                @Override
                public void onRankItemUpdated(RoomSettings rank, int count) {
                    ((RankPopupController) popupManager).updateRank(rank, count);
                    // Only a single-item update for the current actor's room moves the side panel:
                    // count 1 with rank.roomId equal to the actor's getSessionStart() posts
                    // rank.rank, while count 2 or another room id stops after the popup update.
                    if (count != 1 || rank == null) {
                        return;
                    }
                    UserInfo actor = ((RankPopupController) popupManager).getActor();
                    if (actor == null || actor.getSessionStart() != rank.roomId) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            slidePanel.updateRank(rank.rank);
                        }
                    });
                }

                @Override
                public void onFriendListLoaded() {
                    // Reloads the friend list of the room-switch popup.
                    programController.loadFriendList();
                }

                @Override
                public void onActorInfoLoaded(ActorInfoParser parser) {
                    if (null == parser) {
                        return;
                    }
                    // Each non-null actor info reaches VertGroupManager before the firstLoad
                    // check.
                    VertGroupManager.getInstance().onAction(parser.actorInfo);

                    // The first actor info after entry only sets the flag; later ones show the
                    // loading overlay for the new actor.
                    if (!firstLoad) {
                        firstLoad = true;
                        return;
                    }

                    showProgramInfo(parser.actorInfo);
                }
            };
        }
        return responseHandler;
    }

    @Override
    protected RoomPopupManager createPopupManager() {
        return new RankPopupController(rootView, getRoomActivity(), playerListener, null, this);
    }

    @Override
    protected View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kk_meshow_vert_program_fragment, container, false);
    }

    @Override
    protected ToolbarPresenter createRoomPanel(View root) {
        // Closing the toolbar menu opens the room-switch popup and disables slipping until
        // programListener.onClose turns it back on.
        MenuActionListener toolbarListener = new MenuActionListener(topBarListener) {
            @Override
            public void onFollowClick() {
                follow(getRoomId());
            }

            @Override
            public void onMenuClose() {
                programController.showPopup();
                touchManager.setSlipEnabled(false);
            }
        };
        return new VerticalOverlayHolder(getRoom(), getActivity(), root, toolbarListener);
    }

    protected NobleListManager createLiveBottomPanel() {
        // Bottom panel whose setLandscape only dismisses its popup when switched to portrait; the
        // landscape case and the base setLandscape are not run.
        return new NobleListManager(getRoomActivity(), rootView, createGiftSendCallback()) {
            @Override
            public void setLandscape(boolean isLandscape) {
                if (!isLandscape) {
                    dismissPopup();
                }
            }
        };
    }

    @Override
    protected RoomGiftPopup createGiftPopup() {
        return new RoomPopController(getRoomActivity(), rootView, createChatPanelListener(), popupWindow, menuDialog, getRoomId(), getRoomType2(), getRoom());
    }

    @Override
    protected void initDelayedViews() {
        // After the base setup the gift popup gets rankProvider, so it can ask for the anchor held
        // by programController.
        super.initDelayedViews();
        // Needs giftPopup to be the RoomPopController from createGiftPopup.
        if (giftPopup != null) ((RoomPopController) giftPopup).setProvider(rankProvider);
    }

    @Override
    protected ChatItem.Listener getChatListener() {
        ChatItem.Listener listener = super.getChatListener();
        // Forwards to the base chat listener, except item clicks while the keyboard is open,
        // follow-tip items when an anchor is known, and @-user requests, which go to the chat
        // panel.
        return new ChatItem.Listener() {
            @Override
            public void onUserIdClick(long userId) {
                listener.onUserIdClick(userId);
            }

            @Override
            public void onAvatarClick(UserInfo user) {
                listener.onAvatarClick(user);
            }

            @Override
            public void onItemClick(ChatItem chatItem) {
                // With the keyboard visible, item clicks are ignored.
                if (keyboardVisible) {
                    return;
                }
                // A follow-tip item follows the current anchor; with no anchor it falls back to
                // the base handler.
                if (chatItem instanceof FollowTipChat) {
                    if (programController.getAnchorInfo() != null) {
                        follow(programController.getAnchorInfo().getSessionStart());
                        return;
                    }
                    listener.onItemClick(chatItem);
                    return;
                }
                listener.onItemClick(chatItem);
            }

            @Override
            public void onAtUser(UserInfo userInfo) {
                if (null != chatPanel) {
                    // The clicked user's province and session start are handed to the chat
                    // panel's input.
                    chatPanel.insertAt(userInfo.getProvince(), userInfo.getSessionStart());
                }
            }
        };
    }

    @NonNull
    @Override
    protected ChatPanel createChatPanel() {
        // The chat panel is a RoomTimerPresenter fed the wrapped listener from getChatListener.
        return new RoomTimerPresenter(getRoomActivity(), this, rootView, getChatListener());
    }

    @Override
    protected BottomLinePanel createPageController() {
        return new BottomLinePanel(getRoomActivity(), getRootView());
    }

    @Override
    public void onNewIntent(Intent data, boolean firstLoad) {
        super.onNewIntent(data, firstLoad);
        // Clears the field, not the parameter of the same name, so the next actor info again
        // counts as the first.
        this.firstLoad = false;
    }

    @Override
    protected void initPanels() {
        super.initPanels();
        // Created after super.initPanels; rankProvider, refreshPlayer and the user menu wrapper
        // check for null before these exist.
        programController = new RoomPopupPresenter(getRoomActivity(), rootView, programListener);
        programPlayer = new ActorChangeLoadingManager(getRoomActivity(), rootView);
        liveBottomPanel = createLiveBottomPanel();

        // Banners and gift effects are turned off, the side panel set to program mode and the
        // popup manager told it is fullscreen; each step is skipped when its target is null.
        if (bannerPresenter != null) bannerPresenter.setBannerEnabled(false);
        if (giftEffectHolder != null) giftEffectHolder.setEffectEnabled(false);
        if (slidePanel != null) slidePanel.setProgram(true);
        if (popupManager != null) popupManager.onFullscreenChanged(true);
    }

    /**
     * Callback type for ActorNoticeManager that adds gift and user taps to ForwardingCallback,
     * built around a RoomPanelCallback.
     */
    public static abstract class GiftPanelListener extends ForwardingCallback {
        public GiftPanelListener(RoomPanelCallback callback) {
            super(callback);
        }

        public abstract void onShowGift(UserInfo user);

        public abstract void onClickUser(UserInfo user);
    }

    /**
     * Toolbar listener type that adds onMenuClose, used by createRoomPanel.
     */
    public static abstract class MenuActionListener extends ToolbarBase {
        public MenuActionListener(RoomStateListener2 tabListener) {
            super(tabListener);
        }

        public abstract void onMenuClose();
    }

}
