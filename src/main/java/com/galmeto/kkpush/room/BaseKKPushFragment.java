/*
 * Base fragment for a push room that subclasses fill with a content view and room-specific
 * reactions. The constructor creates a RoomDelegate-backed presenter bound to this fragment;
 * getRoom returns it, and it receives the start-push messages and the resume from
 * notifyViewCreated. Room id, info and type are read from getRoomActivity, falling back to 0, null
 * and 9 when that returns null, as it does in this class. The fragment tracks whether room info is
 * inited, whether the view was created and whether it is the active room, shows share popups
 * through popupManager, and brackets lifecycle calls with tracing session calls; most
 * PushRoomController callbacks are left empty.
 */
package com.galmeto.kkpush.room;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.galmeto.kkcommon.MessageKindFlags;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.pop.SharePopup;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetGiftListReq;
import com.galmeto.kkcommon.sns.message.RoomMessages;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkpush.room.delegate.RoomDelegate;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

/**
 * Fragment for push meshow live room.
 */
@NBSInstrumented
public abstract class BaseKKPushFragment extends BaseRoomFragment<PushRoomView, BaseKKPushRoom> implements PushRoomController {


    private final static String TAG = BaseKKPushFragment.class.getSimpleName();
    /**
     * Public and set in the constructor, so it exists before any lifecycle callback runs.
     */
    public PushRoomView presenter;

    /**
     * Set through setRoomInited; it gates the gift list request in onRoomInfoInited and backs
     * isRoomInited.
     */
    protected boolean roomInfoInited;

    /**
     * Kept across view recreation; onCreateView returns this same view instead of building it
     * again.
     */
    protected View rootView;

    /**
     * Host for share popups; while it is null, both share methods return without showing anything.
     */
    public PopupLayer popupManager;

    /**
     * False after onActivityCreated and true after notifyViewCreated; reported by isViewCreated.
     */
    private boolean viewCreated2 = false;

    /**
     * Set by BaseKKPushRoom when it switches between its rooms.
     */
    private boolean roomActive = false;

    private boolean statusBarShown = true;

    @Override
    public PushRoomView getRoom() {
        return presenter;
    }

    @Override
    public BaseKKPushRoom getRoomActivity() {
        // Returns null in this class, which sends getRoomId, getRoomInfo and getRoomType2 to their
        // fallback values.
        return null;
    }

    public BaseKKPushFragment() {
        super();
        // Called from the constructor, so a createRoom override runs before the subclass's own
        // field initialisers and must not rely on them.
        presenter = createRoom();
    }

    @Override
    public PushRoomView createRoom() {
        // Anonymous RoomDelegate subclass with no overrides, bound to this fragment.
        return new RoomDelegate(this) {};
    }

    @Override
    public void onRoomInfoInited() {
        // Requests the gift list only when the room was already marked inited; called earlier, it
        // does nothing, and each call while inited submits a new request.
        if (roomInfoInited) {
            Logger.logDebug(TAG, TAG + "on room info inted get gift data");
            RequestDispatcher.getInstance().submit(new GetGiftListReq(getContext(), null));
        }
    }

    public void showPopup(int mSendScore, String mShoutMSg) {
        // Returns without showing when there is no popup host or room info, or when a share popup
        // is already up, so repeated calls never stack share popups.
        if (popupManager == null || getRoomInfo() == null) {
            return;
        }
        if (popupManager != null && popupManager.isShowing() && popupManager.getContent() instanceof SharePopup) {
            return;
        }

        SharePopup sharePopup;

        if (mSendScore == 2) {
            sharePopup = new SharePopup(getRoomActivity(), getRoomActivity().getRoomInfo(), 1);
        } else {
            sharePopup = new SharePopup(getRoomActivity(), getRoomActivity().getRoomInfo(), 1);
        }
        sharePopup.setFriendsEnabled(true);
        // Tapping outside the popup closes the host; hiding the popup runs onPopupShare.
        sharePopup.setExternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupManager.dismiss();
            }
        });
        sharePopup.setOnHideListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPopupShare();
            }
        });
        // After showing, exposure is reported and onPopupShown runs before the popup is moved to
        // the bottom.
        popupManager.show(sharePopup);
        popupManager.reportExposure(EventReporter.getStatId("300"), "21", getRoomActivity());
        onPopupShown();
        popupManager.setPosition(Gravity.BOTTOM);
    }

    @Override
    public void onPushEnd() {

    }

    @Override
    public void showStarRankingShare() {
        // Same guards as showPopup; the popup is built from fixed share text and links plus this
        // room's id.
        if (popupManager == null || getRoomInfo() == null) {
            return;
        }
        if (popupManager != null && popupManager.isShowing() && popupManager.getContent() instanceof SharePopup) {
            return;
        }

        SharePopup sharePopup = new SharePopup(getRoomActivity(), "Weekly Star Rankings", "", "http://www.live-app.example/live/weeklyStar2", "http://img.live-media.example/activity/466/20180709112806_682.png", getRoomId());
        sharePopup.setExternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupManager.dismiss();
            }
        });
        sharePopup.setOnHideListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPopupShare();
            }
        });

        // Each time the popup shows, it reports the share event and calls onPopupReport; unlike
        // showPopup, no exposure report or onPopupShown call is made.
        sharePopup.setOnShowListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.report(getRoomActivity(), "21", "2116");
                onPopupReport();
            }
        });
        popupManager.show(sharePopup);
        popupManager.setPosition(Gravity.BOTTOM);
    }

    @Override
    protected void onPopupShare() {

    }

    @Override
    public void onPushSuccess() {

    }

    public abstract void onPopupShown();

    @Override
    public String getString2(int resId) {
        return ResourceUtil.getString(resId);
    }

    @Override
    public void onLogout() {
        // Finishes the room activity and then opens the login screen from it.
        NullSafe.ifPresent(getRoomActivity(), room -> {
            getRoomActivity().finish();
            AppUtil.openLogin(getRoomActivity());
        });
    }

    @Override
    public long getRoomId() {
        return getRoomActivity() != null ? getRoomActivity().getRoomId() : 0;
    }

    @Override
    public LiveRoomInfo getRoomInfo() {
        return getRoomActivity() != null ? getRoomActivity().getRoomInfo() : null;
    }

    @Override
    public int getRoomType2() {
        return getRoomActivity() != null ? getRoomActivity().getRoomType() : 9;
    }

    @Override
    public void onStartPushing() {
        // Sends the start-push message and then the push-state message to the presenter, in that
        // order.
        Logger.logDebug(TAG, "onStartPush");
        getRoom().onMessage(RoomMessages.buildStartPushMsg());
        getRoom().onMessage(RoomMessages.buildPushStateMsg());
    }

    @Override
    public boolean isRoomInited() {
        return roomInfoInited;
    }

    @Override
    public void onNewIntent(Intent intent, boolean isReopen) {

    }

    @Nullable
    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing begins before and ends after super.onCreate, so the measured span covers the
        // superclass work.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every activity creation clears the view-created flag until notifyViewCreated sets it
        // again.
        viewCreated2 = false;
    }

    @CallSuper
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        String name = getClass().getName();
        NBSFragmentSession.fragmentOnCreateViewBegin(name, "com.galmeto.kkpush.room.BaseKKPushFragment", container);

        //create view
        Logger.logVerbose("roomlife", "BaseMeshow onCreateView");
        // A cached view may still sit in an earlier container; it is detached first because
        // Android throws when adding a view that already has a parent. createContentView is not
        // called again for a reused view.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            NBSFragmentSession.fragmentOnCreateViewEnd(name, "com.galmeto.kkpush.room.BaseKKPushFragment");
            return rootView;
        }
        // First creation only: the subclass builds the view, and it is cached for later calls.
        rootView = createContentView(inflater, container, savedInstanceState);
        NBSFragmentSession.fragmentOnCreateViewEnd(name, "com.galmeto.kkpush.room.BaseKKPushFragment");
        return rootView;
    }

    /**
     * Subclass overrides only
     */
    protected abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);


    @Override
    public boolean isViewCreated() {
        return viewCreated2;
    }

    @Override
    public void setRoomInited(boolean meshowRoomInited) {
        this.roomInfoInited = meshowRoomInited;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
    }

    @Override
    public void onUserVisibilityChanged(boolean userVisible) {
    }

    @CallSuper
    @Override
    public void onStart() {
        // Session start is recorded before super.onStart and its end after, as in onCreate and
        // onResume.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.galmeto.kkpush.room.BaseKKPushFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.galmeto.kkpush.room.BaseKKPushFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.galmeto.kkpush.room.BaseKKPushFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd("com.galmeto.kkpush.room.BaseKKPushFragment");
    }

    @Override
    public void onPause() {
        // The pause is recorded with isVisible() read before super.onPause runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    /**
     * True while this fragment is the room that the push room shows; RoomEventBroadcaster hands
     * events only to active rooms.
     */
    public boolean isRoomActive() {
        return roomActive;
    }

    /**
     * Only writes the flag; the fragment takes no other action when it becomes active or inactive.
     */
    public void onRoomSwitched(boolean active) {
        roomActive = active;
    }

    public void setStatusBarShown(boolean shown) {
        statusBarShown = shown;
    }

    /**
     * Keeps the content below the status bar while it is shown.
     */
    public void updateStatusBarLayout(boolean shown) {
        if (rootView == null) {
            return;
        }
        // Example: shown=true gives a top padding of getTopMargin() and shown=false gives 0, while
        // left, right and bottom padding are kept. Before the view exists, the method does
        // nothing.
        int top = shown ? getTopMargin() : 0;
        rootView.setPadding(rootView.getPaddingLeft(), top, rootView.getPaddingRight(), rootView.getPaddingBottom());
    }

    public void dismissPopup() {
        // Does nothing without a popup host or when nothing is showing.
        if (popupManager != null && popupManager.isShowing()) {
            popupManager.dismiss();
        }
    }

    /**
     * The multi-guest video room.
     */
    public boolean isVideoAudioRoom() {
        // Compares the room type from the base fragment with PUSH_MULTI_VIDEO.
        return getRoomType() == MessageKindFlags.PUSH_MULTI_VIDEO;
    }

    @Override
    public boolean handleBackPressed(boolean intercept) {
        // Delegates to onBackPressedHandled, which returns false here, so the press is not
        // consumed unless a subclass overrides it.
        return onBackPressedHandled(intercept);
    }

    @Override
    public int getTopSpace() {
        // Same value that updateStatusBarLayout uses as top padding.
        return getTopMargin();
    }

    // Push room events that a push fragment may leave alone.

    @Override
    public void onMicInfoChanged(int micOwner, String micNo) {
    }

    @Override
    public void onUserChanged(long userId) {
    }

    @Override
    public void onOwnerLeft() {
    }

    @Override
    public void onPushRestored() {
    }

    @Override
    public void onRoomNetworkChanged() {
    }

    @Override
    public void onFlashOn() {
    }

    @Override
    public void onFlashOff() {
    }

    @Override
    public void onFlipOn() {
    }

    @Override
    public void onFlipOff() {
    }

    @Override
    public void onFinishConfirmed() {
    }

    @Override
    public void onMicStateChanged(int micState) {
    }

    @Override
    public void onStreamState(int state) {
    }

    @Override
    public void onNetworkQuality(int downlinkQuality, int uplinkQuality) {
    }

    @Override
    public void onSwitchAudioMode(boolean isAudioMode) {
    }

    @Override
    public void onPushResumed() {
    }

    @Override
    public void onPushPaused() {
    }

    @Override
    public void onPushSwitched() {
    }

    /**
     * The local surface is not attached anywhere here; a subclass that shows the preview must
     * override this.
     */
    @Override
    public void onLocalSurface(long id, SurfaceView surfaceView) {
    }

    @Override
    public void onSocketFailed() {
    }

    @Override
    public void onSocketRecover() {
    }

    @Override
    public void onLoginChanged() {
    }

    /**
     * Takes no back press.
     */
    @Override
    public boolean onBackPressedHandled(boolean reset) {
        return false;
    }

    @Override
    public void notifyViewCreated() {
        Logger.logVerbose("roomlife", getClass().getSimpleName() + " tellParentViewCreated");
        // The flag is set before the presenter resumes, so isViewCreated already returns true
        // during that call.
        viewCreated2 = true;
        getRoom().onResume();
    }

}
