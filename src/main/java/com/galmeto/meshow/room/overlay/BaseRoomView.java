/*
 * Base for room overlay views. It registers each new instance with a group manager chosen by
 * getRoomType, keeps a visible flag and offers a helper that runs work on the main thread. The
 * constructor calls registerToManager before mainHandler is assigned, so a subclass that overrides
 * getRoomType answers it before its own fields are set. Most RoomEventView callbacks are empty
 * defaults. onRoomStateChanged resets the app's room state, and onSeatSwitched turns a panel
 * height into a flag for onLayoutHeightChanged.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.roomui.secondary.group.SecondaryGroupManager;

public abstract class BaseRoomView implements RoomEventView {
    private boolean visible;
    protected Handler mainHandler;

    public BaseRoomView() {
        // Registration runs first, so the manager holds this view from construction on.
        registerToManager();
        // The handler is bound to the main looper, so posted actions run on the UI thread whatever
        // thread built the view.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int getMode() {
        return 0;
    }

    protected void onLayoutHeightChanged(boolean flag) {

    }

    @Override
    public void onKeyboardShown(int status) {

    }

    @Override
    public void onKeyboardHide() {
    }

    @Override
    public void refreshView() {
    }

    @Override
    public void onRoomStateChanged(LiveRoomInfo roomInfo) {
        // Every subclass that calls super here resets the application's room state, as
        // WatermarkHolder does.
        KKCommonApplication.getInstance().resetRoomState();
    }

    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {


    }

    public int getRoomType() {
        // The default type 1 makes registerToManager pick VertGroupManager and makes isPrimaryType
        // return true.
        return 1;
    }

    public void registerToManager() {
        // Type 1 registers with VertGroupManager and type 2 with SecondaryGroupManager; any other
        // type registers nowhere.
        if (getRoomType() == 1) {
            VertGroupManager.getInstance().addListener(this);
        } else if (getRoomType() == 2) {
            SecondaryGroupManager.getInstance().addListener(this);
        } else {
            getRoomType();
        }
    }

    public boolean isSecondaryType() {
        return getRoomType() == 2;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean handleBack(boolean shouldNotBack) {
        return false;
    }

    @Override
    public void setLandscape(boolean show) {
        // isVisible reports the last value passed here, onActivated or onDeactivated.
        visible = show;
    }

    @Override
    public void hideAll() {

    }

    /** The room that shows this view became the current one (of roomType): the view is shown. */
    public void onActivated(int roomType) {
        visible = true;
    }

    /** The room that shows this view is no longer the current one: the view is hidden. */
    public void onDeactivated() {
        visible = false;
    }

    public void onProductTypeChanged(int productType) {
    }

    public void release() {
    }

    public void onResume() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void runOnMainThread(final Runnable action) {
        // On the main thread the action runs at once, before this returns; otherwise it is posted
        // and runs later, in queue order.
        if (AppUtil.isMainThread()) {
            action.run();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    action.run();
                }
            });
        }
    }

    @Override
    public void destroy() {
        // A null token removes every pending post made through runOnMainThread, so none of them
        // runs after destroy.
        mainHandler.removeCallbacksAndMessages(null);
    }

    public boolean isPrimaryType() {
        return getRoomType() == 1;
    }

    @Override
    public void onSeatSwitched(int windowPanelWidth, int windowPanelHeight) {
        // Example: with a fallbackHeight of 1000, a panel height of 701 passes true and 700 passes
        // false; the width is not used.
        onLayoutHeightChanged(windowPanelHeight > (AppEnvironment.fallbackHeight * 0.7));
    }
}
