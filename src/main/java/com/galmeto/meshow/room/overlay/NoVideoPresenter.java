/*
 * Drives two overlays for a live room, each inflated from a stub on first use. One is a notice
 * view whose text is set by showNoVideoNotice or showActorBackNotice; the other is an end panel
 * that lists recommended rooms through a LiveEndController. View work is posted to a Handler, so
 * inflation and visibility changes run in order on the thread that built the presenter. Room info
 * arrives through onRoomChanged and must be set before loadNodes reads its id. Clicks in the end
 * panel are passed back through the RoomNodeListener.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RoomNodeCache;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.view.LiveEndController;
import com.galmeto.meshow.room.adapter.BaseMeshowHoriFragment;

import java.util.ArrayList;

public class NoVideoPresenter extends BaseRoomView implements RoomEventView.SwitchListener, RoomEventView.VisibilityListener, RoomEventView.ActionPanelListener {
    View noVideoView;
    TextView noVideoNotice;

    // 页面结束的区域
    LiveEndController liveEndController;
    Context context;
    RoomNodeListener callback;
    /**
     * Cached follow state, initially false. It is refreshed from the user profile only while
     * location is disabled; otherwise it keeps its last value.
     */
    boolean followed = false;
    View rootView;
    View endPlayView;
    LiveRoomInfo roomInfo;
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the constructing
     * thread; building the presenter on a thread without a Looper throws.
     */
    Handler handler;

    public NoVideoPresenter(Context context, View rootView, RoomNodeListener callback) {
        this.context = context;
        this.rootView = rootView;
        this.callback = callback;

        // The stubs are only looked up here, and inflation waits until a view is first needed.
        // Either may be null if the layout lacks that id.
        noVideoStub = (ViewStub) rootView.findViewById(R.id.stub_no_video_view);
        endPlayStub = (ViewStub) rootView.findViewById(R.id.end_play_view_stub);

        handler = new Handler();
    }

    /**
     * Hides the notice in both cases; only when shouldShow is true does it also tell the callback
     * to open.
     */
    private void postNoVideoVisibility(boolean shouldShow) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (noVideoView != null) {
                    noVideoView.setVisibility(View.GONE);
                }
                if (shouldShow && callback != null) {
                    callback.setOpen(true);
                }
            }
        });
    }

    /**
     * Each stub is inflated at most once, guarded by its cached view being null. A ViewStub leaves
     * its parent after inflating, and a second inflate throws.
     */
    private void inflateViews() {
        if (noVideoView == null && noVideoStub != null) {
            noVideoView = noVideoStub.inflate();
            noVideoNotice = noVideoView.findViewById(R.id.novideo_notice);
        }
        if (endPlayView == null && endPlayStub != null) {
            endPlayView = endPlayStub.inflate();
        }
    }


    @Override
    public void onShow() {
        // Showing this view clears both overlays rather than showing either one.
        hideAllViews();
    }

    @Override
    public void onHide() {
        // Hiding is what brings up the end panel: loadNodes posts the filtered recommendations
        // into it when the callback reports showing.
        loadNodes();
        if (callback != null) {
            callback.setOpen(false);
        }
        Logger.logVerbose("jqx", "0124=== hide Video");
    }

    private void bindNodeList(ArrayList<RoomNode> nodes) {
        // With location enabled, the follow state is left as it was.
        if (!LocalSettings.getInstance().isLocationEnabled()) {
            followed = LocalSettings.getInstance().getUserProfile()
                    .isFollowing(roomInfo.getRoomId());
        }
        // The first bind builds the controller around endPlayView. Later binds reuse it and only
        // rebind data, so the view passed at construction stays in use.
        if (liveEndController == null) {
            liveEndController = new LiveEndController(context, followed, endPlayView, roomInfo, nodes);
        } else {
            liveEndController.bind(followed, roomInfo, nodes);
        }
        // A fresh listener replaces the previous one on every bind.
        liveEndController.setListener(new LiveEndController.EndStreamListener() {
            @Override
            public void onClose() {
                endPlayView.setVisibility(View.GONE);
                if (callback != null) {
                    callback.reset();
                }
            }

            @Override
            public void onRecommendClick(RoomNode node) {
                if (callback != null) {
                    callback.onNodeChanged(node);
                }
            }

            @Override
            public void onAvatarClick(LiveRoomInfo roomInfo) {
                AppUtil.openUserProfileSimple(context, roomInfo.getRoomId(),
                        false, false, roomInfo.getNickname(), roomInfo.isExpired());
            }

            @Override
            public void onFollowClick(boolean follow) {
                if (callback != null) {
                    callback.setInteractive(follow);
                }
            }
        });
    }

    @Override
    public void onSwitch(boolean open, long targetId) {
        if (open) {
            EventReporter.report(context, "311", "31102");
        }

        // Follow state and follower count are pushed only while the end panel is actually on
        // screen.
        if (endPlayView != null && endPlayView.isShown() && liveEndController != null) {
            liveEndController.setFollowState(open);
            liveEndController.loadFollowCount();
        }
    }

    @Override
    public void onRoomStateChanged(LiveRoomInfo roomInfo) {
        // Any room state change closes through the callback; the new info is not stored here.
        if (callback != null) {
            callback.setOpen(false);
        }
    }

    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        this.roomInfo = roomInfo;
        // roomInfo must be non-null when location is disabled, since its room id is read.
        if (!LocalSettings.getInstance().isLocationEnabled()) {
            followed = LocalSettings.getInstance().getUserProfile()
                    .isFollowing(roomInfo.getRoomId());
        }
    }

    @Override
    public void destroy() {
        // Drops every pending posted runnable, so no view work runs after destroy.
        handler.removeCallbacksAndMessages(null);
        if (liveEndController != null) {
            liveEndController.release();
            // Nulling it makes a later bindNodeList build a fresh controller.
            liveEndController = null;
        }
    }

    @Override
    public void hideAll() {
        super.hideAll();
        if (endPlayView != null) {
            endPlayView.setVisibility(View.GONE);
        }
    }

    private void hideAllViews() {
        // Posted like the other view work, so it runs after any show that is already queued, not
        // before it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (noVideoView != null) {
                    noVideoView.setVisibility(View.GONE);
                }
                if (endPlayView != null) {
                    endPlayView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void hideNoVideo() {
        Logger.logVerbose("jqx", "0124=== hideNoVideo");
        postNoVideoVisibility(false);
    }

    public void showHasVideo() {
        Logger.logVerbose("jqx", "0124=== showHasVideo");
        postNoVideoVisibility(true);
    }

    void showNodes(final ArrayList<RoomNode> nodes) {
        // Secondary-type rooms never show the end panel.
        if (isSecondaryType()) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Inflation happens inside the posted task, so it runs on the handler's thread.
                inflateViews();

                if (endPlayView != null) {
                    bindNodeList(nodes);
                    endPlayView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    protected void loadNodes() {
        // Precondition: callback and roomInfo are set, since both are dereferenced. Nodes come
        // from the cache, filtered by the current room id.
        if (callback.isShowing()) {
            ArrayList<RoomNode> nodes = (ArrayList)RoomNodeCache
                    .getInstance().getFilteredRooms(roomInfo.getRoomId());
            showNodes(nodes);
        }
    }

    public void showNoVideoNotice() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                inflateViews();
                if (noVideoView != null) {
                    noVideoView.setVisibility(View.VISIBLE);
                    // noVideoNotice is assigned together with noVideoView in inflateViews, so it
                    // is usable whenever that view is.
                    noVideoNotice.setText(R.string.kk_room_no_video_data);
                }
            }
        });
    }

    @Override
    public void setLandscape(boolean landscape) {
        super.setLandscape(landscape);
        // Any orientation change hides the end panel.
        if (endPlayView != null) {
            endPlayView.setVisibility(View.GONE);
        }
        // Example: a primary room turning landscape with the shown flag set reloads nodes, then
        // clears the flag, so the next rotation does not reload again.
        if (isPrimaryType() && landscape && BaseMeshowHoriFragment.isRoomShown()) {
            loadNodes();
            BaseMeshowHoriFragment.resetRoomShown();
        }
    }

    public void showActorBackNotice() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                inflateViews();
                if (noVideoView != null) {
                    noVideoView.setVisibility(View.VISIBLE);
                    noVideoNotice.setText(R.string.kk_room_actor_right_back);
                }
                // Unlike showNoVideoNotice, this also closes through the callback, in the same
                // posted task.
                if (callback != null) {
                    callback.setOpen(false);
                }
            }
        });
    }

    @Override
    public void onSwitchFinish() {

    }

    @Override
    public void onSwitchStart() {

    }

    @Override
    public void onAction(UserInfo userInfo) {
        hideAllViews();
    }

    /**
     * Assigned in the constructor and read in inflateViews; it is null if the layout has no such
     * stub.
     */
    private ViewStub noVideoStub;
    ViewStub endPlayStub;
}
