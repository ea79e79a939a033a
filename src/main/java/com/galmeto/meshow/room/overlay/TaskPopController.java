/*
 * Shows a GoldTaskPop through the shared PopupLayer and adds nothing of its own to room, switch,
 * pause, hide, destroy or landscape events. Only onResume acts, resuming the task view while the
 * layer is showing.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.meshow.goldtask.GoldTaskPop;

public class TaskPopController extends BaseRoomView implements RoomEventView.LifecycleListener, RoomEventView.SwitchListener {
    private Context context;
    private GoldTaskPop taskView;
    private PopupLayer popupManager;

    public TaskPopController (Context context , PopupLayer layer){
        this.context = context;
        popupManager = layer;
    }

    @Override
    public void onSwitch(boolean isShowGift, long amount) {

    }

    @Override
    public void onRoomChanged(LiveRoomInfo room) {

    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void hideAll() {

    }

    @Override
    public void onSwitchStart() {

    }

    @Override
    public void onSwitchFinish() {

    }

    @Override
    public void onPause() {

    }

    public void showTaskPopup(){
        // One GoldTaskPop is reused across shows; each dismiss calls destroy on it, and the next
        // show puts the same instance back into the layer.
        if (taskView == null) {
            taskView = new GoldTaskPop(context);
        }
        popupManager.setView(taskView);
        popupManager.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                taskView.destroy();
            }
        });
        popupManager.show();
    }

    @Override
    public void onResume(){
        // isShowing is checked on the layer, not on the task view, so resume also runs when
        // another view now fills the shared layer.
        if(popupManager != null && popupManager.isShowing() && taskView != null){
            taskView.resume();
        }
    }


    @Override
    public void setLandscape(boolean landscape) {
        super.setLandscape(landscape);
    }
}
