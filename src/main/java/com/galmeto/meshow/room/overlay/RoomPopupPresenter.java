/*
 * Owns a popup listing room activities and keeps its countdowns ticking. A Timer started in the
 * constructor fires every second on its own thread and sends message 1 to a Handler, which
 * refreshes the popup's countdowns while it is showing. The list is fetched for the current room
 * on a room change, on landscape, on an action or when the popup is shown. Results replace the
 * items list and reach the listener under a lock, so a tick never refreshes in the middle of a
 * replacement. destroy stops the timer and dismisses the popup.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.http.request.RoomActListRequest;
import com.galmeto.meshow.room.poplayout.ActivityListPopup;
import com.galmeto.meshow.room.sns.httpparser.RoomActListParser;
import com.galmeto.meshow.room.struct.RoomStatus;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RoomPopupPresenter extends BaseRoomView implements RoomEventView.LifecycleListener, RoomEventView.ActionPanelListener {

    UserInfo anchorInfo;

    Timer timer;

    // 子界面
    ActivityListPopup popup;

    // 上下文
    Context context;
    View anchorView;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the presenter must be
     * built on a thread with a Looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (isPopupShowing()) {
                    // The refresh holds the same lock as the list loader, so it never runs while
                    // items are being cleared and refilled.
                    synchronized (lock) {
                        popup.refreshCountdowns();
                    }
                }
            }
        }
    };

    LiveRoomInfo roomInfo;
    /**
     * This same list object is handed to the ActivityListPopup constructor.
     */
    private ArrayList<RoomStatus> items;
    private final Object lock;
    private final RoomListListener listener;

    public RoomPopupPresenter(Context context, View anchorView, RoomListListener listener) {
        this.context = context;
        this.anchorView = anchorView;

        lock = new Object();
        items = new ArrayList<>();
        this.listener = listener ;

        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };
        // The first tick runs at once, then one every 1000 ms, until destroy cancels the timer.
        timer.schedule(task, 0, 1000);
    }

    private boolean isPopupShowing() {
        return popup != null && popup.isShowing();
    }

    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        this.roomInfo = roomInfo;
        synchronized (lock) {
            // Clearing first keeps entries from the previous room out of the list until the new
            // load returns.
            if (items != null) {
                items.clear();
            }
        }
        loadFriendList();
    }

    @Override
    public void destroy() {
        if (isPopupShowing()) {
            popup.dismiss();
        }
        // 清理定时器
        if(timer != null) {
            timer.cancel();
            // A cancelled Timer cannot schedule again. Nulling it means a second destroy skips the
            // cancel.
            timer = null;
        }
    }

    @Override
    public void hideAll() {
        super.hideAll();
        // 隐藏弹出层
        if (isPopupShowing()) {
            popup.dismiss();
            popup = null;
        }
    }

    public void loadFriendList() {
        if (roomInfo == null) {
            return;
        }
        RequestDispatcher.getInstance().submit(new RoomActListRequest(context,
                roomInfo.getRoomId(), new Callback2<RoomActListParser>() {
            @Override
            public void onResult2(RoomActListParser result) throws Exception {
                synchronized (lock) {
                    // Contents are replaced rather than appended, so repeated loads for the same
                    // room do not duplicate entries.
                    items.clear();
                    items.addAll(result.activities);
                    // callback
                    listener.onListLoaded(result.activities, result.timeOffset);
                    if (isPopupShowing()) {
                        popup.updateRefreshTime(result.timeOffset);
                    }
                }

            }
        }));
    }

    public UserInfo getAnchorInfo() {
        return anchorInfo;
    }

    public void dismissPopup() {
        if (isPopupShowing()) {
            popup.dismiss();
        }
    }

    public void showPopup() {
        if (roomInfo == null) {
            return;
        }
        // The popup is reused while it exists. The dismiss listener below clears it, so each show
        // after a dismiss builds a new one.
        if (popup == null) {
            popup = new ActivityListPopup(context, listener, items, isPrimaryType());
            popup.initViews();
        }
        popup.setAnimationStyle(R.style.AnimationRightFade);
        popup.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        // A load starts here only when a listener exists, because the result is delivered to it.
        if (listener != null) {
            loadFriendList();
            popup.showLoading();
        }

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onClose();
                }
                popup = null;
            }
        });
    }

    public void setAnchorInfo(UserInfo anchorInfo) {
        this.anchorInfo = anchorInfo;
    }

    @Override
    public void onPause() {
        if (popup != null) {
            popup.onPause();
        }
    }

    @Override
    public void onResume() {
        if (popup != null) {
            popup.onResume();
        }
    }

    @Override
    public void setLandscape(boolean landscape) {
        super.setLandscape(landscape);
        // Turning to landscape refreshes the list; turning to portrait does not.
        if (landscape) {
            loadFriendList();
        }
    }

    @Override
    public void onAction(UserInfo userInfo) {
        this.setAnchorInfo(userInfo);
        loadFriendList();
    }
}
