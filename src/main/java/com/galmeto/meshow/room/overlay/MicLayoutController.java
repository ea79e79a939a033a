/*
 * Keeps the on-mic video views of a live room positioned over a shared slot template, mapping each
 * mic user's list position to a template region given in percent of a video container. Seat and
 * switch events from the room replace the ordered user lists; views are then attached into the
 * container and sized, with per-user info overlays rebuilt through a MicInfoManager helper. Region
 * lookups go through the MicTemplateManager singleton and may answer later through callbacks, so
 * view work is posted to the main thread. The list order, the full-screen user and the container
 * size set by initLayout together decide every view's geometry.
 */
package com.galmeto.meshow.room.overlay;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ExecutableTask;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ScreenMonitor;
import com.galmeto.kkcommon.util.SimpleAnimatorListener;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.message.RankApi;
import com.galmeto.meshow.room.onmic.MicTemplateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listens to screen orientation, seat, switch and visibility events and turns them into layout
 * changes. Most public entry points return at once while isDisabled is set.
 */
public class MicLayoutController extends BaseRoomView implements ScreenMonitor.ScreenListener, RoomEventView.SeatListener, RoomEventView.SwitchListener, RoomEventView.VisibilityListener {

    public static final String TAG = "za";
    protected final RoomActionCallback2 micListener;
    private final MicInfoManager layoutHelper;
    public final RelativeLayout micVideoLayout;
    protected final View rootView;
    protected final RoomController roomContext;
    //麦上用户UserIds
    protected ArrayList<Long> micUserIds = new ArrayList<>();
    //麦序用户UserIds
    public ArrayList<Long> joinedUserIds = new ArrayList<>();
    /**
     * Maps a mic user id to the view stored for it. An entry is written only by ViewLayoutTask
     * once the view has been attached and sized, so a user can be in micUserIds without an entry
     * here.
     */
    public HashMap<Long, View> userViews = new HashMap<>();

    /**
     * Room info set by onRoomChanged. placeMicView and ViewLayoutTask read it without a null
     * check, so it needs to be set before those paths run.
     */
    protected LiveRoomInfo micInfo;
    /**
     * Set by onSeatMute even while disabled; gates region clicks and makes handleBack consume the
     * back press.
     */
    protected boolean isFloatingVisible;
    /**
     * User shown across the whole container, or 0 for none. Used both as a flag and as an id.
     */
    protected long fullScreenUserId = 0;
    /**
     * Set on the main thread by refreshMicLayout: true while a full-screen user is active, false
     * otherwise. Read by hasOtherSpeakers.
     */
    private boolean fullScreenActive = false;
    /**
     * Pixel size of the mic container, written by initLayout. Every percent-to-pixel conversion in
     * this class multiplies by these, so regions resolve to zero size before initLayout runs.
     */
    public int videoWidth, videoHeight;
    private int topOffset;
    /**
     * Fallback target region in pixels, written by setViewRegion; the default-region methods
     * return early while it is null.
     */
    private MicTemplateManager.Region viewRegion;

    @SuppressLint("UseSparseArrays")
    private ConcurrentHashMap<Long, Long> micCoverStates = new ConcurrentHashMap<>();
    /**
     * Last mute status per user id, reapplied in full after covers or info overlays are rebuilt.
     */
    private ConcurrentHashMap<Long, Integer> micStates = new ConcurrentHashMap<>();
    private boolean isLandscape = AppEnvironment.hasLargeScreen();
    /**
     * Lets refreshMicLayout report onRoomExited only once, after the local user drops out of the
     * joined list.
     */
    private boolean selfWasOnMic; // 之前用户是否已经在麦上，进入房间时为false
    /**
     * Set by setRoomType; once true, most public methods and event handlers do nothing.
     */
    protected boolean isDisabled = false;
    /**
     * Gates the refresh calls in the orientation handlers; no code shown here sets it to true.
     */
    private boolean layoutBuilt = false;

    /**
     * Registers with ScreenMonitor right away, so destroy must run to unregister. It also starts
     * loading the default template so region requests can be answered.
     */
    public MicLayoutController(View rootView, RoomController roomContext, int topOffset, RoomActionCallback2 listener) {
        this.rootView = rootView;
        this.micVideoLayout = rootView.findViewById(R.id.mic_video_layout);
        this.roomContext = roomContext;
        this.micListener = listener;
        this.topOffset = topOffset;
        // Goes through the overridable factory, so a subclass can supply its own helper before the
        // listener is attached.
        layoutHelper = createLayoutHelper(rootView);
        layoutHelper.setListener(listener);
        ScreenMonitor.addListener(this);
        MicTemplateManager.getInstance().loadDefault();
    }

    /**
     * Converts a container x coordinate to a percent, for example x 540 in a 1080 wide container
     * gives 50.
     */
    private int xToPercent(float x) {
        return (int) (x / videoWidth * 100f);
    }

    /**
     * With a supported template the y value is used as is; otherwise topOffset is taken off first.
     * Example: y 700, topOffset 200 and height 800 give (700 - 200) / 800 * 100 = 50.
     */
    private int yToPercent(float y) {
        return (int) ((MicTemplateManager.getInstance().isCurrentSupported() ? y : y - topOffset)
                / videoHeight * 100);
    }

    /**
     * Value key for an ordered list of user ids, made from the count plus the ids' decimal digits
     * joined together, used to detect an unchanged mic list.
     */
    static class UserListKey {
        int idCount;
        String idKey;

        /**
         * The builder's initial capacity is the id count; it grows as needed. An empty list gives
         * count 0 and an empty key.
         */
        public static UserListKey fromIds(ArrayList<Long> userIds) {
            UserListKey result = new UserListKey();
            result.idCount = userIds.size();

            StringBuilder idBuilder = new StringBuilder(userIds.size());
            for (int i = 0; i < userIds.size(); ++i)
                idBuilder.append(userIds.get(i));
            result.idKey = idBuilder.toString();
            return result;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            UserListKey that = (UserListKey) o;

            // The count is compared before the joined digit string, and hashCode mixes both fields
            // in the same way so equal keys hash alike.
            if (idCount != that.idCount) return false;
            return idKey != null ? idKey.equals(that.idKey) : that.idKey == null;
        }

        @Override
        public int hashCode() {
            int result = idKey != null ? idKey.hashCode() : 0;
            result = 31 * result + idCount;
            return result;
        }
    }

    /**
     * Key of the last mic list laid out; isSameMicList treats a null key as a change.
     */
    UserListKey lastUserListKey;

    /**
     * Returns false whenever no previous key is recorded; otherwise it compares a key built from
     * the given list with the stored one.
     */
    private boolean isSameMicList(ArrayList<Long> userIds) {
        if (lastUserListKey == null)
            return false;

        UserListKey userKey = UserListKey.fromIds(userIds);
        if (userKey.equals(lastUserListKey))
            return true;

        return false;
    }

    //视频or布局变化
    final synchronized void refreshViews(Long... userId) {
        // Re-attaches every mic view in list order so each is laid out again for its current
        // position; the first id passed, if any, is left in place.
        for (int i = 0; micUserIds != null && i < micUserIds.size(); i++) {
            Long mMicInfo = micUserIds.get(i);
            //跳过传入的第一个userId
            if (userId.length > 0 && userId[0].equals(mMicInfo)) {
                continue;
            }
            // Views are stored as plain View but cast to SurfaceView here, so userViews must hold
            // only SurfaceViews when this runs.
            SurfaceView videoView = (SurfaceView) userViews.get(mMicInfo);
            if (null == videoView) {
                // A missing view for the local user is reported to the listener as a room exit
                // with id 0; missing views for other users are just skipped.
                if (mMicInfo == LocalSettings.getInstance().getUserId() && micListener != null) {
                    micListener.onRoomExited(0);
                }
                continue;
            }
            int layoutType = MicTemplateManager.getInstance().getLayoutType();
            // Detaches the view and re-adds it through addMicView, which resets both z-order
            // flags, so the overlay flag below has to be set after this call.
            removeMicView(mMicInfo, videoView);
            // Positions at or beyond the layout type are drawn as media overlays on top of the
            // earlier slots. Example: with layout type 1, index 0 stays underneath and indexes 1
            // and up are overlays.
            if (i >= layoutType) {
                if (videoView != null)
                    videoView.setZOrderMediaOverlay(true);
            }
            if (videoView != null) {
                videoView.setVisibility(View.VISIBLE);
                videoView.requestLayout();
            }
        }
    }

    /**
     * Detaches the view, clears its z-order flags, then asks for a fresh region through
     * addMicView. The view is attached again later, from the region callback on the main thread. A
     * null view is ignored.
     */
    private void removeMicView(Long mMicInfo, SurfaceView videoView) {
        if (null != videoView) {
            micVideoLayout.removeView(videoView);
            videoView.setZOrderOnTop(false);
            videoView.setZOrderMediaOverlay(false);
            addMicView(mMicInfo, videoView);
        }
    }

    /**
     * Clicks on mic regions are ignored while the listener reports a live session as started.
     */
    private boolean isMicClickBlocked() {
        return micListener != null && micListener.isLiveStarted();
    }

    @Override
    public void onShow() {
        if (isDisabled) return;
        roomContext.onMessage(RankApi.buildRefreshRequest());
    }

    /**
     * Like requestRegion but the callback gets pixels, not percents. Example: x 50 in a 1080 wide
     * container becomes 540. A user not on mic or a null region gives no callback at all.
     */
    public void requestScaledRegion(long userId, MicTemplateManager.RegionCallback callback) {
        if (micUserIds == null) return;
        int pos = micUserIds.indexOf(userId);
        if (pos == -1) return;

        MicTemplateManager.getInstance().requestRegion(pos, new MicTemplateManager.RegionCallback() {
            @Override
            public void onRegion(MicTemplateManager.Region region) {
                if (region == null) return;
                MicTemplateManager.Region realRegion = new MicTemplateManager.Region();
                realRegion.width = region.width * videoWidth / 100;
                realRegion.height = region.height * videoHeight / 100;
                realRegion.y = region.y * videoHeight / 100;
                realRegion.x = region.x * videoWidth / 100;
                callback.onRegion(realRegion);
            }
        });
    }

    /**
     * Looks up the user's index in micUserIds and asks the template for that slot. It returns
     * silently, without calling back, when disabled or when the user is not on mic.
     */
    public void requestRegion(long userId, MicTemplateManager.RegionCallback callback) {
        if (isDisabled) return;
        if (micUserIds == null) return;
        int pos = micUserIds.indexOf(userId);
        if (pos == -1) return;

        MicTemplateManager.getInstance().requestRegion(pos, callback);
    }

    public boolean isOnMic(long userId) {
        if (micUserIds == null || micUserIds.size() == 0) return false;
        return micUserIds.contains(userId);
    }

    public void clearViewCache() {
        layoutHelper.clear();
    }

    /**
     * Moves every mic view whose user is not among the arguments off the right edge of the screen.
     */
    public void shiftViews(Long... userIds) {
        if (isDisabled) return;
        for (int i = 0; micUserIds != null && i < micUserIds.size(); i++) {
            Long mMicInfo = micUserIds.get(i);
            boolean isHide = false;
            // A null or empty argument list matches nobody, so every mic view with a stored view
            // is moved.
            if (userIds != null && userIds.length > 0) {
                for (int j = 0; j < userIds.length; j++) {
                    if (mMicInfo.equals(userIds[j])) {
                        isHide = true;
                        break;
                    }
                }
            }
            if (!isHide) {
                SurfaceView videoView = (SurfaceView) userViews.get(mMicInfo);
                if (null != videoView) {
                    RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                    // Edits the view's current LayoutParams object in place to deviceWidth plus 50
                    // dp, leaving the size unchanged.
                    mParams.leftMargin = AppEnvironment.deviceWidth + AppUtil.dpToPx(50.0F);
                }
            }
        }
    }

    @NonNull
    protected MicInfoManager createLayoutHelper(View rootView) {
        return new MicInfoManager(rootView);
    }

    public boolean isShown() {
        return isFloatingVisible;
    }

    @Override
    public void onHide() {
        if (isDisabled) return;
        clearState();
    }

    // 是否有其他人上麦
    public boolean hasOtherSpeakers() {
        // True only with full screen active, more than one user on mic, and a full-screen user
        // other than the local one.
        return fullScreenActive && micUserIds.size() > 1
                && fullScreenUserId != LocalSettings.getInstance().getUserId();
    }

    /**
     * The helper is updated on the main thread, since the event may arrive on another one.
     */
    @Override
    public void onSwitch(final boolean on, final long userId) {
        if (isDisabled) return;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                layoutHelper.setFollowShown(on, userId);
            }
        });
    }

    /**
     * Rebuilds the container for the new orientation only when the current template is supported;
     * in that case the local user's live session is stopped through a posted task.
     */
    @Override
    public void onOrientationLandscape() {
        isLandscape = true;
        if (MicTemplateManager.getInstance().isCurrentSupported()) {
            initLayout(0, 0);
            if (!layoutBuilt) {
                refreshMicLayout();
                refreshLayoutForMics();
            }
            if (micListener != null && micUserIds.contains(LocalSettings.getInstance().getUserId())) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (micListener != null)
                            micListener.onLiveStopped();
                    }
                });
            }
        }
    }

    /**
     * Same handling as the landscape case, except onLiveStopped is called directly instead of
     * being posted.
     */
    @Override
    public void onOrientationPortrait() {
        isLandscape = false;
        if (MicTemplateManager.getInstance().isCurrentSupported()) {
            initLayout(0, 0);
            if (!layoutBuilt) {
                refreshMicLayout();
                refreshLayoutForMics();
            }

            if (micListener != null && micUserIds.contains(LocalSettings.getInstance().getUserId())) {
                micListener.onLiveStopped();
            }
        }
    }

    /**
     * Wraps a caller's listener so the mic layout is refreshed when a move ends. It then forwards
     * the end event.
     */
    private static class MicAnimatorListener extends SimpleAnimatorListener {

        private final MicLayoutController owner;
        final long userId;
        final Animator.AnimatorListener listener;

        MicAnimatorListener(MicLayoutController owner, long userId, Animator.AnimatorListener listener) {
            this.owner = owner;
            this.userId = userId;
            this.listener = listener;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // For the full-screen user, only the other views are re-attached. For anyone else the
            // info overlays are rebuilt, and all views are re-attached again after 200 ms.
            if (userId == owner.fullScreenUserId) {
                owner.refreshViews(userId);
            } else {
                owner.refreshLayoutForMics();
                owner.mainHandler.postDelayed(new DelayedRelayoutTask(this), 200);
            }
            if (listener != null) {
                listener.onAnimationEnd(animation);
            }
        }

        static class DelayedRelayoutTask implements Runnable {
            final MicAnimatorListener parent;

            DelayedRelayoutTask(MicAnimatorListener parent) {
                this.parent = parent;
            }

            @Override
            public void run() {
                parent.owner.refreshViews(parent.userId);
            }
        }
    }

    /**
     * Clears the info overlays first when the leaving user is full screen. It then places the view
     * with no animation and refreshes the layout through MicAnimatorListener.
     */
    public void animateOutMic(final long userId, final View view, Animator.AnimatorListener listener) {
        if (isDisabled) return;
        if (view == null) return;
        if (userId == fullScreenUserId) {
            clearViewCache();
        }
        // The animate argument is false, so layoutMicView sets the params directly and ends the
        // listener at once.
        placeMicView(userId, view, false, new MicAnimatorListener(this, userId, listener));
    }

    /**
     * Resolves the user's template slot and lays the view out there. The callback may run later,
     * once the template has loaded.
     */
    public void placeMicView(final long userId, final View view, final boolean animate, final Animator.AnimatorListener listener) {
        if (isDisabled) return;
        requestRegion(userId, new MicTemplateManager.RegionCallback() {
            @Override
            public void onRegion(MicTemplateManager.Region region) {
                if (region == null) {
                    // In room mode 9 a missing region makes the user be added to the mic list
                    // before the same callback is asked again. In other modes the view goes to the
                    // default pixel region instead.
                    if (micInfo.getRoomMode() == 9) {
                        if (!micUserIds.contains(userId))
                            micUserIds.add(userId);
                        requestRegion(userId, this);
                        return;
                    } else {
                        layoutToDefaultRegion(view, listener);
                        return;
                    }
                }
                layoutMicView(userId, view, region, listener, animate);
            }

        });
    }

    /**
     * Moves a view straight to a region whose values are already pixels, such as viewRegion. When
     * the view has not been measured yet, the device width and fallback height stand in for its
     * current size.
     */
    protected void layoutToRegion(final View view, MicTemplateManager.Region region, Animator.AnimatorListener listener) {
        if (isDisabled) return;
        if (view == null) return;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        animateLayout(view, params,
                view.getWidth() > 0 ? view.getWidth() : AppEnvironment.deviceWidth,
                view.getHeight() > 0 ? view.getHeight() : AppEnvironment.fallbackHeight - AppEnvironment.fixedWidth,
                region.width, region.height, params.topMargin, params.leftMargin,
                region.y, region.x, listener);
    }

    /**
     * Converts a percent region into pixels of the container's current layout params and applies
     * it. The move is animated or immediate, depending on the animate flag.
     */
    protected void layoutMicView(long userId, View view, MicTemplateManager.Region region,
                                 Animator.AnimatorListener listener, boolean animate) {
        if (isDisabled) return;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();

        // An unmeasured view reports 0, so device width and fallbackHeight minus fixedWidth stand
        // in as the starting size.
        int fromWidth = view.getWidth() > 0 ? view.getWidth() : AppEnvironment.deviceWidth;
        int fromHeight = view.getHeight() > 0 ? view.getHeight() : AppEnvironment.fallbackHeight - AppEnvironment.fixedWidth;

        int fromTopMargin = params.topMargin;
        int fromLeft = params.leftMargin;

        boolean isMe = LocalSettings.getInstance().getUserId() == userId;
        RelativeLayout.LayoutParams videoParam = (RelativeLayout.LayoutParams) micVideoLayout.getLayoutParams();
        Logger.logVerbose("hsw", "112hsw h=" + videoParam.height + ",w=" + videoParam.width);
        //top
        int toTopMargin = region.y * videoParam.height / 100 + (isMe ? videoParam.topMargin : 0);
        // Only the local user's view is shifted by the container's own margins. Example: y 25 in a
        // container 1600 high with topMargin 100 gives 500 for the local user and 400 for others.
        int toLeftMargin = region.x * videoParam.width / 100 + (isMe ? videoParam.leftMargin : 0);
        int toHeightValue = region.height * videoParam.height / 100;
        int toWidthValue = region.width * videoParam.width / 100;
        //更新全屏mic布局
        if (fullScreenUserId == userId) {
            // The full-screen user takes the whole container at left 0. With a supported template
            // it keeps the slot's top; otherwise it takes the container's top margin.
            toTopMargin = MicTemplateManager.getInstance().isCurrentSupported() ?
                    toTopMargin : videoParam.topMargin;
            toLeftMargin = 0;
            toWidthValue = videoWidth;
            toHeightValue = videoHeight;
        }
        // Both branches end by calling the listener's onAnimationEnd, so the listener must not be
        // null.
        if (animate) {
            animateLayout(view, params,
                    fromWidth, fromHeight,
                    toWidthValue, toHeightValue,
                    fromTopMargin, fromLeft,
                    toTopMargin, toLeftMargin,
                    listener);
        } else {
            params.width = toWidthValue;
            params.height = toHeightValue;
            params.topMargin = toTopMargin;
            params.leftMargin = toLeftMargin;
            view.setLayoutParams(params);
            // The end callback gets a null Animator, so listeners must not read the animation
            // argument.
            listener.onAnimationEnd(null);
        }
    }

    //切换麦位模板
    @Override
    public void onSeatLock(int templateId) {
        // Ignores a template id equal to the current one; otherwise it switches the template and
        // resizes the container once template data is available.
        Logger.logVerbose("hsw", "===mic templateId=" + templateId);
        if (isDisabled) return;
        if (MicTemplateManager.getInstance().getCurrentTemplate() != null && MicTemplateManager.getInstance().getCurrentTemplate().id == templateId){
            return;
        }

        if (MicTemplateManager.getInstance() != null) {
            MicTemplateManager.getInstance().setTemplateId(templateId);
        }

        layoutHelper.onMicCountChanged(templateId);
        // Builds the container size from the template's aspect values at device width. Example: pw
        // 3, ph 4 and width 1080 give a height of 1440.
        ExecutableTask layoutTask = () -> {
            int height, width;
            MicTemplateManager.Template template = MicTemplateManager.getInstance().getCurrentTemplate();
            width = AppEnvironment.deviceWidth;
            height = template.ph * width / template.pw;
            refreshLayoutForMics();
            runOnMainThread(() -> {
                initLayout(width, height);
                refreshViews();
            });
        };
        // The task runs now when loading is done and is deferred while a request is running. In
        // the none state it is deferred and a load is started. Other load states drop the task.
        if (MicTemplateManager.getInstance().getLoadState() == MicTemplateManager.LoadState.requesting) {
            MicTemplateManager.getInstance().deferTask(layoutTask);
        } else if (MicTemplateManager.getInstance().getLoadState() == MicTemplateManager.LoadState.done) {
            layoutTask.execute();
        } else if (MicTemplateManager.getInstance().getLoadState() == MicTemplateManager.LoadState.none) {
            MicTemplateManager.getInstance().deferTask(layoutTask);
            MicTemplateManager.getInstance().loadDefault();
        }
    }

    /**
     * Does nothing until setViewRegion has supplied a pixel region.
     */
    public void layoutToDefaultRegion(View view, Animator.AnimatorListener listener) {
        if (isDisabled) return;
        if (viewRegion == null) return;
        layoutToRegion(view, viewRegion, listener);
    }

    /**
     * Ignored while the base view reports not visible; otherwise the status is stored and the
     * whole map is pushed to the helper.
     */
    public void setMicStatus(long userId, int status) {
        if (!isVisible()) return;
        micStates.put(userId, status);
        if (layoutHelper != null)
            layoutHelper.refreshMuteState(micStates);
    }

    /**
     * Stores the cover state and refreshes covers, then reapplies mute states when any are
     * recorded. Unlike most handlers it does not check isDisabled.
     */
    public void updateMicCover(long state, long userId) {
        Logger.logVerbose(TAG, "onMicCoverMsg state = " + state + " ,userId = " + userId);
        micCoverStates.put(userId, state);
        if (layoutHelper != null) {
            layoutHelper.refreshCoverInfo(micCoverStates);
            if (micStates != null && !micStates.isEmpty())
                layoutHelper.refreshMuteState(micStates);
        }
    }

    /**
     * The base class sees the change first; then all mic state and views are cleared unless
     * disabled.
     */
    @Override
    public void onRoomStateChanged(LiveRoomInfo room) {
        super.onRoomStateChanged(room);
        if (isDisabled) return;
        clearState();
    }

    /**
     * Room type 3 disables this controller; any other value enables it again.
     */
    public void setRoomType(int kkRoomType) {
        isDisabled = kkRoomType == 3;
    }

    /**
     * Values are stored as pixels, and the same Region object is reused on later calls.
     */
    public void setViewRegion(int left, int top, int w, int h) {
        Logger.logDebug("TEST", "onViewLocationChange **  left = " + left + " ** top = " + top
                + " *** w = " + w + " *** h = " + h);
        if (viewRegion == null) {
            viewRegion = new MicTemplateManager.Region();
        }
        viewRegion.width = w;
        viewRegion.height = h;
        viewRegion.x = left;
        viewRegion.y = top;
    }

    /**
     * Keeps the room info for room-mode and session-start checks, then asks for a rank refresh.
     */
    @Override
    public void onRoomChanged(LiveRoomInfo liveRoomInfo) {
        micInfo = liveRoomInfo;
        roomContext.onMessage(RankApi.buildRefreshRequest());
    }

    /**
     * Runs on the main thread, removing all child views and dropping both the stored views and the
     * helper's overlays.
     */
    public void clearAllViews() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (micVideoLayout != null)
                    micVideoLayout.removeAllViews();
                if (userViews != null)
                    userViews.clear();
                clearViewCache();
            }
        });
    }

    /**
     * Removal is posted to the main thread. A view is detached only if it is still a child of the
     * container.
     */
    public void removeMicViewById(final long userId) {
        if (isDisabled) return;
        if (micVideoLayout == null || userViews == null)
            return;

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (userViews.containsKey(userId)) {
                    View view = userViews.remove(userId);
                    if (view != null && micVideoLayout.indexOfChild(view) >= 0) {
                        micVideoLayout.removeView(view);
                    }
                }
            }
        });
    }

    /**
     * Re-attaches all mic views first, then moves the given view. Because animateLayout applies
     * only its target values, the view ends at the container origin with videoWidth and the height
     * chosen here; viewRegion feeds only the values that are passed through unused.
     */
    public void animateToDefaultRegion(final View view, Animator.AnimatorListener listener) {
        if (isDisabled) return;
        if (view == null) return;
        if (viewRegion == null) return;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int fromWidth = videoWidth;
        // With a supported template the height is videoHeight. Otherwise the screen height is
        // used, or fallbackHeight minus fixedWidth when the screen height reads 0.
        int fromHeight = MicTemplateManager.getInstance().isCurrentSupported() ? videoHeight : ScreenMonitor.getScreenHeight() == 0 ? AppEnvironment.fallbackHeight - AppEnvironment.fixedWidth : ScreenMonitor.getScreenHeight();

        int toWidth = viewRegion.width;
        int toHeight = viewRegion.height;
        int fromTopMargin = viewRegion.y;
        int fromLeft = viewRegion.x;

        int toTopMargin = 0;
        int toLeft = 0;
        removeAllMicViews();
        animateLayout(view, params, toWidth, toHeight, fromWidth, fromHeight, fromTopMargin, fromLeft, toTopMargin, toLeft, listener);
    }

    /**
     * Clears the info overlays, then grows the user's view from its slot to the full area at the
     * origin. A user who is not on mic, or a null region, leaves the view untouched.
     */
    public void animateMicToRegion(final long userId, final View view, final Animator.AnimatorListener listener) {
        if (isDisabled) return;
        if (view == null) return;
        clearViewCache();
        requestRegion(userId, new MicTemplateManager.RegionCallback() {
            @Override
            public void onRegion(MicTemplateManager.Region region) {
                if (region == null) return;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                int toWidth = MicTemplateManager.getInstance().isCurrentSupported() ?
                        videoWidth : AppEnvironment.deviceWidth;
                int toHeight = MicTemplateManager.getInstance().isCurrentSupported() ?
                        videoHeight : ScreenMonitor.getScreenHeight() == 0 ? AppEnvironment.fallbackHeight - AppEnvironment.fixedWidth : ScreenMonitor.getScreenHeight();

                int fromWidth = region.width * videoWidth / 100;
                int fromHeight = region.height * videoHeight / 100;
                // The starting top normally adds topOffset; with a supported template it uses the
                // container's own top margin instead.
                int fromTopMargin = topOffset + region.y * videoHeight / 100;
                int fromLeft = region.x * videoWidth / 100;

                int topMargin = ((RelativeLayout.LayoutParams) micVideoLayout.getLayoutParams()).topMargin;
                int toTopMargin = 0;
                int toLeft = 0;
                if (MicTemplateManager.getInstance().isCurrentSupported()) {
                    fromTopMargin = topMargin + region.y * videoHeight / 100;
                    fromHeight = region.height * videoHeight / 100;
                }
                animateLayout(view, params, fromWidth, fromHeight, toWidth, toHeight, fromTopMargin,
                        fromLeft, toTopMargin, toLeft, listener);
            }
        });
    }

    /**
     * Maps a touch to a mic user and reports it through onMicClicked; only the first matching slot
     * counts.
     */
    public void onRegionClick(float x, float y) {
        if (isMicClickBlocked()) return;
        if (!isFloatingVisible) return;
        // Example with an unsupported template: y 700, fixedWidth 100, topOffset 200 and height
        // 800 give y 600, then py 50.
        y = y - AppEnvironment.fixedWidth;
        // With a supported template, half of fixedWidth is added back. In landscape it is half of
        // fixedWidth plus heightOffset.
        if (MicTemplateManager.getInstance().isCurrentSupported()) {
            y += isLandscape ? (AppEnvironment.fixedWidth + AppEnvironment.heightOffset) / 2 : AppEnvironment.fixedWidth / 2;
        }
        int px = xToPercent(x);
        int py = yToPercent(y);
        Logger.logVerbose("hsw", "click region x=" + x + ",py=" + y + ", topMargin =" + topOffset);
        Logger.logVerbose("hsw", "click region px=" + px + ",py=" + py);
        // With a full-screen user, any touch strictly inside the container selects that user,
        // whatever slot lies under it.
        if (fullScreenUserId != 0 && px < 100 && py < 100 && px > 0 && py > 0) {
            onMicClicked(fullScreenUserId);
            return;
        }

        // Unlike the full-screen test, 0 and 100 themselves still pass here.
        if (py > 100 || py < 0)
            return;
        ArrayList<MicTemplateManager.Region> regions = MicTemplateManager.getInstance().findRegionsAt(px, py);
        if (regions == null || micUserIds == null) return;

        for (int i = 0; i < regions.size(); i++) {
            MicTemplateManager.Region region = regions.get(i);
            // A region whose slot index has no mic user is skipped, so an empty slot never
            // matches.
            if (micUserIds.size() > region.pos) {
                Long userId = micUserIds.get(region.pos);
                if (userId != null) {
                    onMicClicked(userId);
                    return;
                }
            }
        }
    }

    /**
     * Showing sends the open and detail requests; hiding clears every list, map and view.
     */
    @Override
    public void onSeatMute(boolean isShow) {
        this.isFloatingVisible = isShow;
        if (isDisabled) return;
        if (isShow) {
            roomContext.onMessage(RankApi.buildOpenRequest());
            roomContext.onMessage(RankApi.buildOpenDetailRequest());
        } else {
            clearState();
        }
    }

    /**
     * The name, title, clear, empty, switch-start, switch-finish and update events are accepted
     * but ignored here.
     */
    @Override
    public void onSeatName(String name) {
    }

    @Override
    public void onSeatTitle(String title) {
    }

    @Override
    public void onSeatClear() {
    }

    @Override
    public void onSeatEmpty() {
    }

    //初始化麦区容器布局
    protected void initLayout(int videoW, int videoH) {
        // Sizes the mic container. topMargin starts at topOffset and is overwritten when the
        // template is supported.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) micVideoLayout.getLayoutParams();
        params.topMargin = topOffset;
        Logger.logVerbose("hsw", "511=== init " + MicTemplateManager.getInstance().isCurrentSupported() + ",w=" + videoW + ",h=" + videoH);
        // Fits a 9:16 container to the screen height first. Example: height 2340 on a 1080 wide
        // device gives width 1316 and left -118, centring the extra width.
        if (MicTemplateManager.getInstance().isCurrentSupported()) {
            videoHeight = ScreenMonitor.getScreenHeight();
            videoWidth = videoHeight * 9 / 16;
            int parentX = 0;
            int parentY = 0;
            //宽度铺满屏幕
            if (videoWidth < AppEnvironment.deviceWidth) {
                // Example: screen height 1600 gives width 900, which is widened to 1080, making
                // height 1920 and top (1600 - 1920) / 2 = -160.
                this.videoWidth = AppEnvironment.deviceWidth;
                videoHeight = videoWidth * 16 / 9;
            }
            if (this.videoWidth > AppEnvironment.deviceWidth) {
                parentX = (AppEnvironment.deviceWidth - videoWidth) / 2;
            }
            if (videoHeight > ScreenMonitor.getScreenHeight()) {
                parentY += (ScreenMonitor.getScreenHeight() - videoHeight) / 2;
            }
            params.width = this.videoWidth;
            params.height = videoHeight;
            params.leftMargin = parentX;
            params.topMargin = parentY;
        } else {
            // Unsupported templates take the caller's size as is; onOrientation handlers pass 0 by
            // 0 here.
            this.videoWidth = videoW;
            this.videoHeight = videoH;
            params.width = videoW;
            params.height = videoH;
        }
        // The helper gets the same size and params, so its overlays line up with the container.
        layoutHelper.setContainerSize(videoWidth, videoHeight);
        micVideoLayout.setLayoutParams(params);
        layoutHelper.setContainerLayoutParams(params);
    }

    /**
     * Resets the shared template singleton, so any other user of it also loses its current
     * template.
     */
    @Override
    public void destroy() {
        super.destroy();
        MicTemplateManager.getInstance().reset();
        ScreenMonitor.removeListener(this);
        layoutHelper.release();
    }

    /**
     * The params are changed at once on the calling thread, but the view only picks them up when
     * setLayoutParams runs on the main thread.
     */
    public void setLayoutParamsDelayed(final View view, final int toLeft, final int toTopMargin,
                                       final int toWidthValue, final int toHeightValue) {
        if (isDisabled) return;
        if (view == null) return;
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.leftMargin = toLeft;
        params.topMargin = toTopMargin;
        params.width = toWidthValue;
        params.height = toHeightValue;

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                view.setLayoutParams(params);
            }
        });
    }

    /**
     * Clears lists and maps, and then posts the removal of every view.
     */
    @Override
    public void hideAll() {
        super.hideAll();
        clearState();
        clearAllViews();
    }

    /**
     * A click on the local user moves other mic views away and asks for a data refresh. A click on
     * anyone else switches the follow target to that user.
     */
    protected void onMicClicked(final Long userId) {
        if (userId == null) return;
        if (userId == LocalSettings.getInstance().getUserId()) {
            for (int i = 0; micUserIds != null && i < micUserIds.size(); i++) {
                Long micUserId = micUserIds.get(i);
                SurfaceView videoView = (SurfaceView) userViews.get(micUserId);
                // The array has one slot fewer than the mic list. Only its first slot is filled,
                // with that user when it is not the local one, so shiftViews keeps just that view
                // in place.
                Long[] ids = new Long[micUserIds.size() - 1];
                if (null != videoView) {
                    if (!userId.equals(micUserId)) {
                        ids[0] = micUserId;
                    }
                    shiftViews(ids);
                }
            }
            micListener.onDataRefresh();
        } else {
            micListener.onFollowChanged(userId);
        }
    }

    /**
     * While the floating seat view is shown, back stops the room context and is consumed;
     * otherwise the base class decides.
     */
    @Override
    public boolean handleBack(boolean isFullScreen) {
        if (isFloatingVisible) {
            roomContext.onStop();
            return true;
        }
        return super.handleBack(isFullScreen);
    }

    /**
     * Adds the id once, without touching the joined list or any view.
     */
    public void addUserId(long userId) {
        if (isDisabled) return;
        if (!micUserIds.contains(userId))
            micUserIds.add(userId);
    }

    /**
     * New users go into both lists. A different view already stored for the user is detached
     * before the new one is requested a region.
     */
    public void addMicView(final long userId, final View view) {
        if (isDisabled) return;
        if (!micUserIds.contains(userId)) {
            micUserIds.add(userId);
            joinedUserIds.add(userId);
        }
        if (view == null) return;
        if (userViews != null && micVideoLayout != null
                && userViews.get(userId) != null && userViews.get(userId) != view)
            if (micVideoLayout.indexOfChild(userViews.get(userId)) >= 0)
                micVideoLayout.removeView(userViews.get(userId));
        // The callback holds this controller, the view and the user id, so the result can be
        // applied later on the main thread.
        requestRegion(userId, new ViewRegionCallback(this, view, userId));
    }

    /**
     * Receives a percent region for a user's view and applies it on the main thread; a null region
     * is ignored.
     */
    static class ViewRegionCallback implements MicTemplateManager.RegionCallback {

        final MicLayoutController owner;
        final View view;
        final long userId;

        ViewRegionCallback(MicLayoutController owner, View view, long userId) {
            this.owner = owner;
            this.view = view;
            this.userId = userId;
        }

        @Override
        public void onRegion(final MicTemplateManager.Region region) {
            if (region != null) {
                owner.runOnMainThread(new ViewLayoutTask(this, region));
            }
        }

        /**
         * Attaches and sizes a view for its slot. A view that is already a child of the container
         * is left alone, so repeat callbacks do nothing.
         */
        static class ViewLayoutTask implements Runnable {
            final ViewRegionCallback parent;
            final MicTemplateManager.Region region;

            ViewLayoutTask(ViewRegionCallback parent, MicTemplateManager.Region region) {
                this.parent = parent;
                this.region = region;
            }

            @Override
            public void run() {
                if (parent.owner.micVideoLayout.indexOfChild(parent.view) >= 0)
                    return;

                parent.owner.micVideoLayout.addView(parent.view);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parent.view.getLayoutParams();
                // Example: a height of 50 percent in a container 1920 high gives 960 px.
                params.height = region.height * parent.owner.videoHeight / 100;
                params.topMargin = region.y * parent.owner.videoHeight / 100;
                params.width = region.width * parent.owner.videoWidth / 100;
                params.leftMargin = region.x * parent.owner.videoWidth / 100;
                // With a supported template the room's session-start user fills the container,
                // with top and bottom margins cleared.
                if (MicTemplateManager.getInstance().isCurrentSupported()) {
                    if (parent.userId == parent.owner.micInfo.getSessionStart()) {
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.topMargin = 0;
                        params.bottomMargin = 0;
                    }
                }
                // Joined users are placed at leftMargin equal to the container width, just past
                // its right edge.
                if (parent.owner.joinedUserIds.contains(parent.userId))
                    params.leftMargin = parent.owner.videoWidth;

                //更新全屏mic布局
                if (parent.owner.fullScreenUserId == parent.userId) {
                    // Full-screen settings are applied last, so they override the slot,
                    // session-start and joined-user rules.
                    params.width = parent.owner.videoWidth;
                    params.height = parent.owner.videoHeight;
                    params.topMargin = 0;
                    params.leftMargin = 0;
                }
                Logger.logDebug(TAG, "addView *** call freshMicLayout userId=" + parent.userId);
                // Only the first layout of a view for a user stores it, and only that store
                // triggers refreshMicLayout.
                if (parent.owner.userViews.get(parent.userId) != parent.view) {
                    parent.owner.userViews.put(parent.userId, parent.view);
                    Logger.logDebug(TAG, "addView *** call freshMicLayout");
                    parent.owner.refreshMicLayout();
                }
            }
        }
    }

    /**
     * Drops the local user from the mic list; the long cast picks remove(Object) instead of remove
     * by index.
     */
    @Override
    public void onSeatKick(int position) {
        if (isDisabled) return;
        if (micUserIds != null && micUserIds.contains((long) LocalSettings.getInstance().getUserId())) {
            micUserIds.remove((long) LocalSettings.getInstance().getUserId());
        }
    }

    @Override
    public void onSeatOrder(long fullScreen, ArrayList<Long> micUserIds, ArrayList<Long> joinedUserIds) {
        if (isDisabled) return;
        // Keeps the caller's lists as passed; no copy is made here, so later changes to them show
        // up in this controller too.
        this.micUserIds = micUserIds;
        this.fullScreenUserId = fullScreen;
        this.joinedUserIds = joinedUserIds;
        Logger.logDebug("TEST", "onMicPositionChange *** call freshMicLayout");
        refreshMicLayout();
        refreshLayoutForMics();
    }

    //下麦
    @Override
    public void onSeatState(final long userId, final int position) {
        // Removes the user id at once on the calling thread. The view, overlay and mute state go
        // on the main thread.
        if (isDisabled) return;
        // The long argument boxes to Long, so this removes by value rather than by index.
        micUserIds.remove((long) userId);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                removeMicViewById(userId);
                layoutHelper.removeMicInfo(userId);
                if (null != micStates && micStates.containsKey(userId)) {
                    micStates.remove(userId);
                }
            }
        });
    }

    @Override
    public void onSwitchStart() {
    }

    @Override
    public void onSwitchFinish() {
    }

    @Override
    public void onSeatUpdate(long ownAccountId, int position) {
    }

    /**
     * Lists and maps are cleared right away, while the views are removed later on the main thread
     * through clearAllViews.
     */
    public void clearState() {
        if (micUserIds != null) micUserIds.clear();
        if (joinedUserIds != null) joinedUserIds.clear();
        if (userViews != null) userViews.clear();
        clearAllViews();
        if (micCoverStates != null) micCoverStates.clear();
        if (micStates != null) micStates.clear();
    }

    /**
     * Detaches and re-requests a region for every mic view; users without a stored view are
     * skipped.
     */
    public void removeAllMicViews() {
        if (isDisabled) return;
        for (int i = 0; micUserIds != null && i < micUserIds.size(); i++) {
            Long micInfo = micUserIds.get(i);
            removeMicView(micInfo, (SurfaceView) userViews.get(micInfo));
        }
    }

    /**
     * Applies the target size and margins in one step, not frame by frame.
     */
    protected void animateLayout(final View view, final RelativeLayout.LayoutParams params,
                                 final int fromWidth, final int fromHeight,
                                 final int toWidth, final int toHeight,
                                 final int fromTopMargin, final int fromLeft,
                                 final int toTopMargin, final int toLeft,
                                 final Animator.AnimatorListener listener) {
        if (view == null) return;

        // (to - from) * 100 / 100 added to from gives the to value. Example: from 300 to 900 gives
        // w 900.
        int w = fromWidth + (toWidth - fromWidth) * 100 / 100;
        int h = fromHeight + (toHeight - fromHeight) * 100 / 100;
        int l = fromLeft + (toLeft - fromLeft) * 100 / 100;
        int t = fromTopMargin + (toTopMargin - fromTopMargin) * 100 / 100;
        params.width = w;
        params.height = h;
        params.topMargin = t;
        params.leftMargin = l;

        // Start and end fire synchronously with a null Animator, so the listener must be non-null
        // and accept null.
        listener.onAnimationStart(null);
        view.setLayoutParams(params);
        listener.onAnimationEnd(null);
    }

    public void refreshMicLayout() {
        if (isDisabled) return;
        //重新布局处理
        if (micUserIds.contains((long) LocalSettings.getInstance().getUserId())) {
            // Acts only while the local user is on mic; the work runs on the main thread.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // With a full-screen user, views are re-attached and all but the full-screen
                    // and local views are moved aside, then a live start is reported. Without one,
                    // a room exit is reported with id 0 and all views are re-attached.
                    if (fullScreenUserId != 0) {
                        removeAllMicViews();
                        if (userViews.size() > 0)
                            shiftViews(fullScreenUserId, LocalSettings.getInstance().getUserId());
                        fullScreenActive = true;
                        if (micListener != null)
                            micListener.onLiveStarted(fullScreenUserId);
                    } else {
                        fullScreenActive = false;
                        if (micListener != null)
                            micListener.onRoomExited(fullScreenUserId);
                        refreshViews();
                    }
                    // Being in the joined list reports a live start and sets selfWasOnMic. After
                    // leaving it, a single exit is reported and the flag is cleared.
                    if (joinedUserIds.contains((long) LocalSettings.getInstance().getUserId())) {
                        if (micListener != null) {
                            micListener.onLiveStarted(fullScreenUserId);
                            selfWasOnMic = true;
                        }
                    } else {
                        if (selfWasOnMic) {
                            if (micListener != null) {
                                micListener.onRoomExited(fullScreenUserId);
                                selfWasOnMic = false;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the per-user info overlays on the main thread, one region request per mic position.
     */
    public void refreshLayoutForMics() {
        if (isDisabled) return;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // In full-screen mode no overlays are shown, so the helper is only cleared.
                if (fullScreenUserId > 0) {
                    layoutHelper.clear();
                    return;
                }
                //定位判断
                if (!layoutHelper.isEmpty() && isSameMicList(micUserIds))
                    return;

                // Overlays are cleared before new regions are requested, so stale entries never
                // stay.
                layoutHelper.clear();

                // Callbacks may run later, so each one captures its own user id and flags in final
                // locals.
                for (int i = 0; i < micUserIds.size(); i++) {
                    final Long userId = micUserIds.get(i);
                    int flags = MicInfoManager.MicFlags.SLOT_ALL;
                    // && binds before ||, so the local user is masked even when micInfo is null.
                    // The session-start test needs micInfo.
                    if (micInfo != null
                            && micInfo.getSessionStart() == userId || userId == LocalSettings.getInstance().getUserId()) {
                        flags = MicInfoManager.MicFlags.maskSlotOne(flags);
                    }
                    // Positions below the layout type also have slot two masked. Example: with
                    // layout type 2, indexes 0 and 1 lose slot two.
                    if (i < MicTemplateManager.getInstance().getLayoutType()) {
                        flags = MicInfoManager.MicFlags.maskSlotTwo(flags);
                    }

                    final int flagsForRegion = flags;
                    MicTemplateManager.getInstance().requestRegion(i, new MicTemplateManager.RegionCallback() {
                        @Override
                        public void onRegion(MicTemplateManager.Region region) {
                            // Regions with showInfoState 0 get no overlay. After one is shown, the
                            // cover and mute states are reapplied to the rebuilt overlays.
                            if (region == null || region.showInfoState == 0) return;
                            layoutHelper.showMicInfo(userId, region, flagsForRegion, micUserIds.contains((long) LocalSettings.getInstance().getUserId()));
                            //重新定位消息
                            if (micCoverStates != null && !micCoverStates.isEmpty())
                                layoutHelper.refreshCoverInfo(micCoverStates);
                            if (micStates != null && !micStates.isEmpty()) {
                                layoutHelper.refreshMuteState(micStates);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns the live list itself, so changes made by callers affect this controller.
     */
    public ArrayList<Long> getMicUserIds() {
        return micUserIds;
    }

    /**
     * Converts the slot at pos to container pixels. pos -1 answers null at once, a null region is
     * passed on as null, and a null callback is ignored.
     */
    public void requestRegionAt(int pos, final MicTemplateManager.RegionCallback callback) {
        if (callback == null) return;
        if (pos == -1) {
            callback.onRegion(null);
            return;
        }
        MicTemplateManager.getInstance().requestRegion(pos, new MicTemplateManager.RegionCallback() {
            @Override
            public void onRegion(MicTemplateManager.Region region) {
                if (region != null) {
                    MicTemplateManager.Region realRegion = new MicTemplateManager.Region();
                    realRegion.width = region.width * videoWidth / 100;
                    realRegion.height = region.height * videoHeight / 100;
                    realRegion.y = region.y * videoHeight / 100;
                    realRegion.x = region.x * videoWidth / 100;
                    callback.onRegion(realRegion);
                } else {
                    callback.onRegion(null);
                }
            }
        });
    }
}
