/*
 * Drives the room's clear mode and the vertical swipe between rooms. A SlipTouchListener on the
 * root view reports taps, slides and screen-toggle gestures back here. Slides feed the
 * OverlayImageView and the SlipView, which is preloaded with the previous and next RoomNode from
 * AppContext, and a finished slip enters the adjacent room. Clear mode is counted in clearCount:
 * enterClearMode raises it, restoreIfIdle lowers it, and only the steps between 0 and 1 change the
 * views. Each room state change or new room stores the current node in AppContext and
 * re-initialises the SlipView. Instances come from create, register with AppContext as a config
 * listener, and clear AppContext in destroy.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ScreenUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.adapter.SlipTouchListener;
import com.galmeto.meshow.room.entry.AppContext;
import com.galmeto.meshow.room.config.RoomConfig;
import com.galmeto.meshow.room.widget.SlipView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 直播间的clear mode逻辑和滑动逻辑
 */
public class RoomTouchManager extends BaseRoomView implements SlipTouchListener.SlipTouchCallback, AppContext.ConfigListener {
    private static final String TAG = "ke";
    /** 在 onRoomStateChanged 中置为 true，在 onRoomChanged 中置为 false **/
    public static boolean isBeforeNewRoom = true;
    private boolean slipBlocked;
    private View exitButton;
    private SlipView slipView;
    SlipTouchListener touchHandler;
    boolean slipEnabled = true;
    long lastRoomId;
    AtomicInteger clearCount = new AtomicInteger(0);
    View clearView;
    Context context;
    View rootView;
    boolean exitButtonHidden = false;
    OverlayImageView imageView;
    /**
     * Instances come only from create. Registering with AppContext is what delivers
     * onAdjacentRoomsChange, and every view looked up below must exist in parent.
     */
    private RoomTouchManager(Context context, View parent,long roomId, OverlayImageView overlayImageView) {
        super();
        AppContext.getInstance().register(this);
        this.context = context;
        rootView = parent;
        this.imageView = overlayImageView;
        clearView = rootView.findViewById(R.id.can_clear);
        exitButton = rootView.findViewById(R.id.btn_exit_in_clear);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click handler only clears the overlay image; clear mode itself is left
                // through the screen listener or the restore calls.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                overlayImageView.clearImage();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        slipView = (SlipView) rootView.findViewById(R.id.slip_view);
        Logger.logDebug(TAG, "RoomTouchManager constructor init SlipView");
        slipView.init(AppContext.getInstance().getPrevNode(roomId), AppContext.getInstance().getNextNode(roomId));

        touchHandler = new SlipTouchListener(clearView, this);
        touchHandler.setScreenListener(new ScreenUtil.ScreenListener() {
            @Override
            public void onScreenChanged(boolean show) {
                Logger.logVerbose("hsw", "screen show " + show);
                // true enters clear mode and shows the exit button, false marks the button hidden
                // and undoes one level of clear mode.
                if (show) {
                    enterClearModeWithExit();
                    EventReporter.reportEvent("300", "30023", "roomId", AppEnvironment.liveRoomId + "");
                } else {
                    markHiddenAndRestore();
                    EventReporter.reportEvent("300", "30024", "roomId", AppEnvironment.liveRoomId + "");
                }
            }
        });
        touchHandler.resetState(false);
        rootView.setOnTouchListener(touchHandler);

        slipView.setSlipListener(new SlipView.SlipListener() {
            @Override
            public void onSlipNext(RoomNode node,Bitmap bitmap) {
                // The next node's image is shown with showNodeImage, whereas onSlipPrev calls
                // updateNodeImage.
                if(overlayImageView!=null){
                    overlayImageView.showNodeImage(node,bitmap);
                }
                AppEnvironment.loadState = 20;
                String channelId = null;
                if (node != null) {
                    // The small thumbnail is cached under "poster_" plus the room id before the
                    // room is entered. The "Room.Slide" action tag is the same text
                    // RoomVisitRecorder looks for in the enter-from value.
                    if(!TextUtils.isEmpty(node.roomThumb_small)) KKCommonApplication.getInstance().cachePoster("poster_"+node.roomId,node.roomThumb_small);
                    AppUtil.enterRoomWithFrom(context, node.userId, node.roomId, node.roomSource, node.streamType, AppUtil.getChannelAction(null, "Room.Slide"));
                }
                // Channel id is the config's channelId for CHANNEL, "00" for HOT and null
                // otherwise, and the event is reported only for a non-null node.
                RoomConfig config = AppContext.getInstance().getRoomConfig();
                if (config == RoomConfig.CHANNEL) {
                    channelId = config.channelId + "";
                } else if (config == RoomConfig.HOT) {
                    channelId = "00";
                }
                if (node!=null) {
                    EventReporter.reportEventDetail(null,"300", "30025",node.roomId, channelId, null);
                }
            }

            @Override
            public void onSlipPrev(RoomNode node,Bitmap bitmap) {
                if(overlayImageView!=null){
                   overlayImageView.updateNodeImage(node,bitmap);
                }
                AppEnvironment.loadState = 20;
                String channelId = null;
                if (node != null) {
                    if(!TextUtils.isEmpty(node.roomThumb_small)) KKCommonApplication.getInstance().cachePoster("poster_"+node.roomId,node.roomThumb_small);
                    AppUtil.enterRoomWithFrom(context, node.userId, node.roomId, node.roomSource, node.streamType, AppUtil.getChannelAction(null, "Room.Slide"));
                }
                RoomConfig config = AppContext.getInstance().getRoomConfig();
                if (config == RoomConfig.CHANNEL) {
                    channelId = config.channelId + "";
                } else if (config == RoomConfig.HOT) {
                    channelId = "00";
                }
                if (node!=null) {
                    EventReporter.reportEventDetail(null,"300", "30026", node.roomId, channelId, null);
                }
            }
        });
    }
    public static RoomTouchManager create(Context context, View parent, long roomId, OverlayImageView imageView) {
        return new RoomTouchManager(context, parent, roomId, imageView);
    }
    /** 将占位计数-1，计数归零时退出 clear mode **/
    private void restoreIfIdle() {
        // Example: two enterClearMode calls give 2. The first restore leaves 1 and changes
        // nothing, and the second reaches 0 and restores the views. A further call drops to -1,
        // which is clamped back to 0 while the local count stays -1, so no restore runs.
        int count = this.clearCount.decrementAndGet();
        if(this.clearCount.intValue() < 0) clearCount.set(0);
        if (count == 0) {
            if (exitButtonHidden){
                this.exitButton.setVisibility(View.GONE);
                exitButtonHidden = true;
            }
            // Undoes what enterClearMode changed: the handler's clear mode, the off-screen scroll
            // of clearView and the hidden image.
            this.touchHandler.setClearMode(false);
            // On large screens clearView is raised above its siblings before it is shown again.
            if(KKCommonApplication.getInstance().isLargeScreen()){
                this.clearView.bringToFront();
            }
            this.clearView.setVisibility(View.VISIBLE);
            this.clearView.scrollTo(0, 0);
            imageView.resetTransform();
            VertGroupManager.getInstance().refreshView();
        }
    }

    /** 标记退出按钮隐藏，并将占位计数-1 **/
    private void markHiddenAndRestore() {
        exitButtonHidden = true;
        restoreIfIdle();
    }

    @Override
    public void onRoomStateChanged(LiveRoomInfo roomInfo) {
        super.onRoomStateChanged(roomInfo);
        isBeforeNewRoom = true;
        // The restore runs on a room switch or while the exit button is shown, so entering the
        // same room again with the button already hidden does not lower the count a second time.
        if (this.lastRoomId != roomInfo.getRoomId() || !exitButtonHidden) {
            showByChangeRoom();
        }
        lastRoomId = roomInfo.getRoomId();
        long currentRoomId = roomInfo.getRoomId();
        // The node is built from roomInfo and stored as AppContext's current node before the
        // SlipView's neighbours are looked up by room id.
        RoomNode currentNode = new RoomNode();
        currentNode.roomSource = roomInfo.getRoomSource();
        currentNode.streamType = roomInfo.getStreamType();
        currentNode.roomId = roomInfo.getRoomId();
        currentNode.userId = roomInfo.getRoomId();
        currentNode.roomThumb_big = currentNode.roomThumb_small = roomInfo.liveTitle;
        AppContext.getInstance().setCurrentNode(currentNode);
        Logger.logDebug(TAG, "RoomTouchManager beforeNewRoom init SlipView");
        slipView.init(AppContext.getInstance().getPrevNode(currentRoomId),
                AppContext.getInstance()
                        .getNextNode(currentRoomId));
        // The follow-count reset runs only when the touch handler reports loadFollowCount as true.
        if (touchHandler != null && touchHandler.loadFollowCount()) {
            resetAfterRoomChange();
        }
    }

    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        // Mirrors onRoomStateChanged, except that it clears isBeforeNewRoom and does not call the
        // superclass.
        isBeforeNewRoom = false;
        if (this.lastRoomId != roomInfo.getRoomId() || !exitButtonHidden) {
            showByChangeRoom();
        }
        lastRoomId = roomInfo.getRoomId();
        long currentRoomId = roomInfo.getRoomId();
        RoomNode currentNode = new RoomNode();
        currentNode.roomSource = roomInfo.getRoomSource();
        currentNode.streamType = roomInfo.getStreamType();
        currentNode.roomId = roomInfo.getRoomId();
        currentNode.userId = roomInfo.getRoomId();
        currentNode.roomThumb_big = currentNode.roomThumb_small = roomInfo.liveTitle;
        AppContext.getInstance().setCurrentNode(currentNode);
        Logger.logDebug(TAG, "RoomTouchManager onNewRoom init SlipView");
        slipView.init(AppContext.getInstance().getPrevNode(currentRoomId),
                AppContext.getInstance()
                        .getNextNode(currentRoomId));
        if (touchHandler != null && touchHandler.loadFollowCount()) {
            resetAfterRoomChange();
        }
    }

    @Override
    public void onTap(float x, float y) {
        Logger.logVerbose("hsw", "touch >> click x=" + x + ",y=" + y);
        // Taps are ignored while any clear-mode hold is active.
        if (clearCount.get() > 0) {
            return;
        }
        this.imageView.moveImage(x, y);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (slipView != null) {
            slipView.release();
        }
        // Ends with AppContext.clear on the shared instance this object registered with in its
        // constructor.
        AppContext.getInstance().clear();
    }

    @Override
    public void onSlide(float dY) {
        // Slides move the image and the SlipView only when slipping is enabled, not blocked, and
        // loadFollowCount is false.
        if (slipEnabled && !slipBlocked && !touchHandler.loadFollowCount()) {
            if(imageView!=null) imageView.scaleImage(dY);
            slipView.scrollUp(dY);
        }
    }

    @Override
    public void onKeyboardShown(int state) {
        super.onKeyboardShown(state);
        // Any drawer change disables the touch handler, and onKeyboardHide turns it back on. This
        // does not touch the slipEnabled field.
        setSlipEnabledState(false);
    }

    /** 开始占位 **/
    public void enterClearMode() {
        // Only the first hold, from 0 to 1, changes the views, and scrollTo shifts clearView's
        // content by screenHeight along x. Nested holds just raise the count.
        if (clearCount.incrementAndGet() == 1) {
            touchHandler.setClearMode(true);
            this.imageView.hideImage();
            clearView.scrollTo(AppEnvironment.screenHeight, 0);
        }
    }

    /** 开始占位，并显示退出按钮 **/
    public void enterClearModeWithExit() {
        // Clearing the flag makes the next onRoomChanged or onRoomStateChanged restore even for
        // the same room id.
        exitButtonHidden = false;
        enterClearMode();
        exitButton.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean canSlide(float dY) {
        // When slipping is disabled or blocked, only the threshold of 50 decides: a dY of 30
        // returns false and 60 returns true.
        if (!slipEnabled || slipBlocked)
            return Math.abs(dY) > 50;
        // Otherwise the image is rotated and the SlipView may claim the move; if it does not, the
        // same threshold applies.
        if (!touchHandler.loadFollowCount()) {
            if(imageView!=null) imageView.applyRotation(dY);
            if (slipView.onScrollY((int) dY))
                return true;
        }
        return Math.abs(dY) > 50;
    }

    public void cleanByChangeRoom() {
        Logger.logWarning(TAG, "123===cleanByChangeRoom");
        enterClearModeWithExit();
    }

    public void enterClearModeAgain() {
        enterClearMode();
    }
    public View getClearView() {
        return clearView;
    }
    public SlipTouchListener getTouchHandler() {
        return touchHandler;
    }

    public void resetAfterRoomChange() {
        // Guards external callers, since both room-change paths already check loadFollowCount
        // before calling.
        if (!touchHandler.loadFollowCount()) {
            return;
        }

        touchHandler.setBlocked(false);
        imageView.recycle();
    }

    public void setSlipEnabledState(boolean enabled) {
        touchHandler.setEnabled(enabled);
    }

    public void showByChangeRoom() {
        Logger.logWarning(TAG, "123===showByChangeRoom");
        markHiddenAndRestore();
    }

    /** 将占位计数-1 **/
    public void clearPlaceholder() {
        restoreIfIdle();
    }

    @Override
    public void onAdjacentRoomsChange(RoomNode preRoom, RoomNode nextRoom) {
        Logger.logDebug(TAG, "RoomTouchManager onPreAndNextRoomNodeChange init SlipView");
        // Called through the AppContext registration when the neighbours change, re-initialising
        // the SlipView with the new pair.
        this.slipView.init(preRoom, nextRoom);
    }
    public void setSlipEnabled(boolean enabled) {
        // Separate from setSlipEnabledState: this flag gates onSlide and canSlide, while the other
        // enables or disables the touch handler itself.
        slipEnabled = enabled;
    }

    @Override
    public void onKeyboardHide() {
        super.onKeyboardHide();
        // Re-enables the touch handler that onKeyboardShown disabled.
        setSlipEnabledState(true);
    }
}
