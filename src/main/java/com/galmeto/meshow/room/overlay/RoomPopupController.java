/*
 * Owns the room's user-info popup, shown in a shared PopupLayer, and a guard-list popup anchored
 * to a view. The caller's PopupActions is wrapped in one popupCallback that forwards each action
 * when a listener exists and also reacts locally: showRules opens the guard list, setStatus opens
 * the info popup, and setProgress drops cached popups. roomId holds the id last used by these
 * popups; a room change to a new session start dismisses all popups. Pause, resume, hide and
 * destroy are passed on to whichever popups exist.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.meshow.room.poplayout.GuardInfoPopup;
import com.galmeto.meshow.room.poplayout.RoomBasePop;
import com.galmeto.meshow.room.poplayout.UserInfoPopup;

import java.util.ArrayList;

public class RoomPopupController extends BaseRoomView implements RoomEventView.LifecycleListener {
    private Context context;
    private GuardInfoPopup listPopup;
    private UserInfoPopup infoPopup;
    private RoomBasePop sidePopup;

    private PopupLayer popupManager;
    private View anchorView;

    private PopupActions popupCallback;

    private long roomId;

    private RoomController roomInfo;

    /**
     * The anonymous popupCallback captures listener, so every forwarded call checks it for null
     * when it runs.
     */
    public RoomPopupController(Context context, RoomController roomInfoHolder, View anchorView, PopupLayer popupManager, PopupActions listener) {
        this.roomInfo = roomInfoHolder;
        this.context = context;
        this.anchorView = anchorView;
        this.popupManager = popupManager;
        popupCallback = new PopupActions() {
            @Override
            public void selectGift(long gid) {
                if (listener != null) {
                    listener.selectGift(gid);
                }
            }

            @Override
            public void sendMessage(long uid, String content) {
                if (listener != null) {
                    listener.sendMessage(uid, content);
                }
            }


            @Override
            public void dismiss() {
                // Closes the layer only while it holds a UserInfoPopup, so a different view
                // another controller placed in the shared layer stays open.
                if (popupManager != null && popupManager.getView() instanceof UserInfoPopup) {
                    if (popupManager.isShowing()) {
                        popupManager.dismiss();
                    }
                }
            }

            @Override
            public void showRules() {
                // Opens the guard list for the current roomId before forwarding to the listener.
                showListPopup(roomId);
                if (listener != null) {
                    listener.showRules();
                }
            }

            @Override
            public boolean isShowing() {
                return listener != null && listener.isShowing();
            }

            @Override
            public void setStatus(int status, boolean onMic) {
                // Passes roomId as the id with isTask false; because of that, showInfoPopup
                // returns early while an info popup is still open.
                showInfoPopup(roomId, status, onMic , false);
                if (listener != null) {
                    listener.setStatus(status, onMic);
                }
            }

            @Override
            public void setProgress(int status) {
                if (listener != null) {
                    listener.setProgress(status);
                }

                // Status 1 drops the cached guard list so the next showListPopup builds a new one;
                // status 2 clears sidePopup; any other value is only forwarded.
                if (status == 1) {
                    listPopup = null;
                } else if (status == 2) {
                    sidePopup = null;
                }
            }

            @Override
            public void reset() {
                if (listener != null) {
                    listener.reset();
                }
            }

            @Override
            public void hide() {
                if (listener != null) {
                    listener.hide();
                }
            }
        };
    }

    @Override
    public void onRoomChanged(LiveRoomInfo room) {
        // Only a different session start counts as a room change; a null room or the same id
        // leaves the popups open.
        if (room != null && roomId != room.getSessionStart()) {
            dismissAll();
            roomId = room.getSessionStart();
        }
    }


    @Override
    public void destroy() {
        // After destroy, context and anchorView are null, so no popup may be created afterwards.
        dismissAll();
        context = null;
        anchorView = null;
    }

    @Override
    public void hideAll() {
        super.hideAll();
        dismissAll();
    }

    public void dismissAll(){
        if (sidePopup != null) {
            sidePopup.dismiss();
        }
        // The info popup closes through popupCallback.dismiss; the layer's dismiss listener then
        // releases it and clears infoPopup.
        if (infoPopup != null && popupCallback != null) {
            popupCallback.dismiss();
        }
        if (listPopup != null) {
            listPopup.dismiss();
        }
    }


    /**
     * 弹窗是否正在显示
     *
     */
    public boolean isPopupShowing() {
        // The shared layer counts as showing only while its view is a UserInfoPopup.
        if (popupManager != null && popupManager.getView() instanceof UserInfoPopup) {
            if (popupManager.isShowing()) {
                return true;
            }
        }

        if (listPopup != null && listPopup.isShowing()) {
            return true;
        }

        return sidePopup != null && sidePopup.isShowing();
    }

    /**
     * 更新守护榜数据
     *
     */
    public void updateItems(ArrayList<Long> uids, ArrayList<Integer> integers) {
        if (listPopup != null) {
            listPopup.updateRanks(uids, integers);
        }
    }

    /**
     * 显示用户弹窗
     *
     */
    public void showInfoPopup(long id, int source, boolean isOnMic , boolean isTask) {
        // A repeat call for the id already in use is ignored while the info popup exists;
        // otherwise roomId becomes id.
        if (roomId == id && infoPopup != null) {
            return;
        }
        roomId = id;

        infoPopup = new UserInfoPopup(context, id, source,  isOnMic , isTask);

        popupManager.setView(infoPopup);
        popupManager.setStatInfo(null, "305", context);
        infoPopup.setActions(popupCallback);
        infoPopup.setContainer(popupManager.getPopupWindow());
        // On dismiss the popup is released and infoPopup cleared, which lets a later call with the
        // same id show it again.
        popupManager.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (infoPopup != null) {
                    infoPopup.release();
                }
                infoPopup = null;
            }
        });
        popupManager.showWithGravity(Gravity.BOTTOM);
    }


    /**
     * 显示守护榜弹窗
     */
    public void showListPopup(long roomId) {
        this.roomId = roomId;
        // The guard popup is built once and reused; it keeps the room id from its creation even if
        // roomId changes later, until setProgress(1) drops it.
        if (listPopup == null) {
            listPopup = new GuardInfoPopup(context, roomInfo, this.roomId, anchorView, popupCallback);
        }
        listPopup.showGuardPopup();
    }

    @Override
    public void onPause() {
        if (listPopup != null) {
            listPopup.onPause();
        }
        if (sidePopup != null) {
            // 不可达: sidePopup 在此类中从未被赋值
            sidePopup.onPause();
            throw null;
        }

        if(infoPopup != null) {
            infoPopup.onPause();
        }
    }

    @Override
    public void onResume() {
        if (listPopup != null) {
            listPopup.onResume();
        }
        if (sidePopup != null) {
            // 不可达: sidePopup 在此类中从未被赋值
            sidePopup.onResume();
            throw null;
        }
        if(infoPopup != null){
            infoPopup.onResume();
        }
    }


}
