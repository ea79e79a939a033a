/*
 * A horizontal fragment for a program room whose actor can change during the show. initPanels
 * builds an actor-change loading manager and a room-list pop-up presenter, and gives the room
 * panel a mic source backed by that presenter. Each parsed actor info is stored in
 * ProgramRoomHolder. The first one after entry, a pause or a new intent only sets hasShownOnce;
 * each later one shows the change loading with the new actor's remark and province. The loading is
 * hidden again when the player is prepared or the no-video view hides.
 */
package com.galmeto.meshow.room.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.MessageCodeMapper;
import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.message.event.NoticeEvent;
import com.galmeto.kkcommon.sns.parser2.ActorInfoParser;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.adapter.BaseMeshowHoriFragment;
import com.galmeto.meshow.room.fragment.panel.ProgramRoomHolder;
import com.galmeto.meshow.room.fragment.panel.ProgramRoomPanel;
import com.galmeto.meshow.room.fragment.panel.RoomPanel;
import com.galmeto.meshow.room.message.ProgramMessageHandler;
import com.galmeto.meshow.room.net.message.RankMessageListener;
import com.galmeto.meshow.room.overlay.AbstractRoomPanel;
import com.galmeto.meshow.room.overlay.ActorChangeLoader;
import com.galmeto.meshow.room.overlay.ActorChangeLoadingManager;
import com.galmeto.meshow.room.overlay.ActorNoticeManager;
import com.galmeto.meshow.room.overlay.BaseMicPresenter;
import com.galmeto.meshow.room.overlay.BottomLinePanel;
import com.galmeto.meshow.room.overlay.MicStateSource;
import com.galmeto.meshow.room.overlay.NoVideoPresenter;
import com.galmeto.meshow.room.overlay.RankPopupController;
import com.galmeto.meshow.room.overlay.RoomListListener;
import com.galmeto.meshow.room.overlay.RoomPanelCallback;
import com.galmeto.meshow.room.overlay.RoomPopupManager;
import com.galmeto.meshow.room.overlay.RoomPopupPresenter;
import com.galmeto.meshow.room.overlay.ToolbarPresenter;
import com.galmeto.meshow.room.overlay.VertRoomOverlay;
import com.galmeto.meshow.room.parser.RankListResult;
import com.galmeto.meshow.room.struct.RoomSettings;
import com.galmeto.meshow.room.struct.RoomStatus;
import com.galmeto.meshow.room.fragment2.ProgramRoomFragment;

import java.util.ArrayList;
import java.util.List;

public class ProgramFragment extends BaseMeshowHoriFragment<BottomLinePanel> {

    /**
     * Shows and hides the actor-change loading. It is created in initPanels, which is why
     * refreshProgramList checks it for null.
     */
    private ActorChangeLoader programPresenter;

    /**
     * The room-list pop-up presenter, created in initPanels; it supplies the mic anchor info,
     * loads the friend list and is opened from the toolbar.
     */
    private RoomPopupPresenter programAdapter;

    /**
     * False after entry, a pause or a new intent. The first actor info parsed afterwards only sets
     * it, so the change loading shows only for later actor changes.
     */
    private boolean hasShownOnce = false;

    /**
     * Selecting a listed room enters it by id. A loaded list goes to the bottom panel, and the
     * cast requires that panel to be an ActorNoticeManager.
     */
    private RoomListListener programListener = new RoomListListener() {
        @Override
        public void onItemSelected(RoomStatus status) {
            enterRoomById(status.getRoomId());
        }

        @Override
        public void onListLoaded(List<RoomStatus> listItems, long roomId) {
            ((ActorNoticeManager) mBottomPanel).onRoomActors(listItems, roomId);
        }

        @Override
        public void onClose() {

        }
    };

    private void refreshProgramList() {
        // This does nothing before initPanels has created programPresenter.
        if (programPresenter == null)
            return;

        // Posted to mHandler, so the hide runs there rather than in the caller, which can be a
        // message callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                programPresenter.hideActorChangeLoading();
            }
        });
    }

    private void refreshProgramInfo(final UserInfo actorInfo) {
        if (actorInfo == null) {
            return;
        }

        // The new actor's remark and province are shown in the loading view; programPresenter is
        // read when the task runs, not when it is posted.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                programPresenter.showActorChangeLoading(actorInfo.getRemark(), actorInfo.getProvince());
            }
        });
    }

    /**
     * The mic source given to ProgramRoomPanel in initPanels; it reads programAdapter on every
     * call.
     */
    MicStateSource roomSource = new MicStateSource() {
        @Override
        public UserInfo getMicInfo() {
            // This is null until initPanels creates programAdapter.
            if (programAdapter != null)
                return programAdapter.getAnchorInfo();

            return null;
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        // With the flag cleared, the first actor info after resuming is treated as the initial one
        // and shows no loading.
        hasShownOnce = false;
    }

    @Override
    public void onPlayerPrepared() {
        Logger.logDebug("TEST", "MehsowProgramFragment     *****   onVideoPrepareEnd **** ");
        super.onPlayerPrepared();

        // Once the video is ready, the actor-change loading is hidden.
        refreshProgramList();
    }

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
        // The mapped code for 30, while the panels built in this class report 2.
        return MessageCodeMapper.getCode(30);
    }

    @Override
    protected View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kk_meshow_program_hori_fragment, container, false);
    }

    @Override
    protected void initPanels() {
        super.initPanels();

        // Both are built after super.initPanels, so any earlier path through refreshProgramList or
        // roomSource finds them null and does nothing.
        programPresenter = new ActorChangeLoadingManager(getRoomActivity(), mRootView);

        programAdapter = new RoomPopupPresenter(getRoomActivity(), mRootView, programListener) {
            @Override
            public int getRoomType() {
                return 2;
            }
        };

        ((ProgramRoomPanel) mRoomPanel).setMicSource(roomSource);

        // The side bar's effect is turned off and the action panel is set to full screen, each
        // only if it exists.
        if (mSideBar != null)
            mSideBar.setEffectEnabled(false);
        if (mActionPanel != null)
            mActionPanel.onFullscreenChanged(true);
    }

    @Override
    public MessageListener createRoomAdapter() {
        // The handler is built once around the parent adapter and cached in mSessionHelper; the
        // parent shows the room's rank lists that the rank pop-up asked for, as in the rank room.
        if (mSessionHelper == null) {
            MessageListener parent = new RankMessageListener(super.createRoomAdapter()) {
                @Override
                public void onRankMessage(RankListResult rankListResult) {
                    mActionPanel.showMessage(rankListResult);
                }

                @Override
                public void onNotice(NoticeEvent event) {
                    mActionPanel.showNotice(event);
                }
            };

            mSessionHelper = new ProgramMessageHandler(parent) {
                @Override
                public void onTitleUpdated(final long roomId, long head) {
                    // A null gift board skips the refresh; otherwise the head value is applied to
                    // the title on mHandler.
                    if (mGiftBoard != null)
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mGiftBoard.refreshTitle(head);
                            }
                        });
                }

                @Override
                public void onRankListUpdated(ArrayList<RoomSettings> rank, int roomCount) {
                    ((RankPopupController) mActionPanel).updateRankList(rank, roomCount);
                }

                @Override
                public void onRankChanged(final RoomSettings rank, int count) {
                    ((RankPopupController) mActionPanel).updateRank(rank, count);
                    // Only when count is 1 and rank.roomId equals the current actor's
                    // getSessionStart value is the title refreshed with rank.contribution.
                    // Example: count 1, roomId 42 and actor value 42 refresh it; count 2 or
                    // another id only updates the rank pop-up.
                    if (count == 1 && rank != null) {
                        UserInfo actor = ((RankPopupController) mActionPanel).getActor();
                        if (actor != null && actor.getSessionStart() == rank.roomId) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mGiftBoard.refreshTitle(rank.contribution);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFriendListRefresh() {
                    programAdapter.loadFriendList();
                }

                @Override
                public void onActorInfoParsed(ActorInfoParser message) {
                    if (message == null)
                        return;

                    // The actor info is stored even for the first message, so the holder stays
                    // current while the loading is skipped.
                    ProgramRoomHolder.getInstance().setActorInfo(message.actorInfo);

                    // Example: on entry, the first parsed actor only sets hasShownOnce; the next
                    // one, after the actor changes, posts the loading with the new remark and
                    // province.
                    if (hasShownOnce) {
                        refreshProgramInfo(message.actorInfo);
                    } else {
                        hasShownOnce = true;
                    }
                }
            };
        }

        return mSessionHelper;
    }

    @Override
    protected NoVideoPresenter createEffectView() {
        // When the no-video view hides, the no-video notice is shown, the video listener is marked
        // closed and the actor-change loading is hidden.
        return new NoVideoPresenter(getRoomActivity(), mRootView, mVideoListener) {
            @Override
            public void onHide() {
                showNoVideoNotice();
                mVideoListener.setOpen(false);

                refreshProgramList();
            }

            @Override
            public int getRoomType() {
                return 2;
            }
        };
    }

    @Override
    protected RoomPanel createRoomPanel() {
        return new ProgramRoomPanel(getRoomActivity(), mRootView, mRoomListener,
                popupWindow, mCurrentDialog, getRoomId(), getRoomType2(), getRoom()) {

            @Override
            public int getRoomType() {
                return 2;
            }
        };
    }

    @Override
    protected BaseMicPresenter createMicPresenter(View view, RoomPanelCallback panelCallback, Context context) {
        // A mic panel whose user click first checks login. A user the local user already follows
        // gets an unfollow confirmation; anyone else gets sendRoomRequest with their id.
        return new ActorNoticeManager(view, new ProgramRoomFragment.GiftPanelListener(panelCallback) {

            @Override
            public void onShowGift(UserInfo user) {
            }

            @Override
            public void onClickUser(UserInfo user) {
                if (checkLoginRequired())
                    return;
                long userId = user.getSessionStart();

                // The id comes from getSessionStart and is checked with isFollowing on the local
                // user info from LocalSettings.
                if (LocalSettings.getInstance().getUserInfo().isFollowing(userId)) {
                    confirmUnfollow(userId);
                } else {
                    sendRoomRequest(userId);
                }
            }
        }, context) {
            @Override
            public int getRoomType() {
                return 2;
            }
        };
    }

    @Override
    protected RoomPopupManager createPopupManager() {
        // The rank pop-up controller. The casts of mActionPanel to RankPopupController in
        // createRoomAdapter rely on the action panel being this controller.
        return new RankPopupController(mRootView, getRoomActivity(), mGiftListener, null, this) {
            @Override
            public int getRoomType() {
                return 2;
            }
        };
    }

    @Override
    protected ToolbarPresenter createToolbarPresenter(View view) {
        // The toolbar's create action opens the room-list pop-up through programAdapter, which
        // initPanels must already have built.
        VertRoomOverlay textMessagePresenter = new VertRoomOverlay(view, new AbstractRoomPanel(mFeedListener) {
            @Override
            public void onCreate() {
                programAdapter.showPopup();
            }
        }) {
            @Override
            public int getRoomType() {
                return 2;
            }
        };

        return textMessagePresenter;
    }


    @Override
    public void onNewIntent(Intent intent, boolean flag) {
        super.onNewIntent(intent, flag);
        // A new intent restarts the first-actor rule, so the next actor info after it shows no
        // loading.
        hasShownOnce = false;
    }
}
