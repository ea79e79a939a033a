/*
 * Drives the program-room info view. onRoomActors picks the live lineup entry and times up to
 * three next-actor notices before its program time runs out: at two minutes, one minute and ten
 * seconds left. Those notices run as one noticeRunnable on mainHandler, which shows the name and
 * reposts itself for the next step. The phase field says which step is pending. The panel
 * callbacks mostly pass on to the ProgramRoomInfoView that createPresenter builds, and every
 * method here shares that view.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.UI.vert.mgr.view.ProgramRoomInfoView;
import com.galmeto.meshow.room.struct.RoomStatus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActorNoticeManager extends BaseMicPresenter<ProgramRoomInfoView> implements RoomEventView.ActionPanelListener, RoomEventView.VisibilityListener, RoomEventView.TickListener {

    /**
     * Set only by createPresenter. Every method except onAction dereferences it with no null
     * check, so those methods need createPresenter to have run first.
     */
    ProgramRoomInfoView infoView;
    RoomStatus currentInfo = null;
    private long startTime;

    /**
     * Which notice the pending noticeRunnable stands for: 1 at two minutes left, 2 at one minute,
     * 3 at ten seconds. 0 means none is pending.
     */
    int phase;

    public ActorNoticeManager(View view, RoomPanelCallback callback, Context context) {
        super(view, callback, context);
    }

    public void slideOwnerUp() {
        infoView.slideOwnerUp();
    }

    @Override
    protected ProgramRoomInfoView createPresenter() {
        infoView = new ProgramRoomInfoView();
        return infoView;
    }

    @Override
    public void onAction(UserInfo actor) {
        Logger.logDebug("MeshowProgRoomInfoManager", "onNewActor " + actor.getProvince());
        // View calls are posted to the main thread, and the null check covers an action that
        // arrives before createPresenter.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != infoView) {
                    infoView.showRoomInfo();
                    infoView.applyPendingRoom(actor);
                }
            }
        });
    }

    public void onRoomActors(List<RoomStatus> lineupList, long startTime) {
        // Reset first, so when no entry has state 1 it stays null and any noticeRunnable already
        // posted returns at once.
        currentInfo = null;
        for (int i = 0; i < lineupList.size(); i++) {
            RoomStatus status = lineupList.get(i);
            if (status.state == 1) {
                currentInfo = status;
                break;
            }
        }
        if (currentInfo == null) return;
        this.startTime = startTime;
        scheduleNoticeAnimation();
    }

    private void scheduleNoticeAnimation() {
        Logger.logDebug("MeshowProgRoomInfoManager", "bug 7654 doPostAnimationMsg start ");
        // Time elapsed since startTime; programTime is used as a length in milliseconds. Example:
        // programTime 300000 with 100000 ms elapsed leaves 200000, which is above 120000, so the
        // runnable is posted after 80000 ms in phase 1.
        long waitTime = Calendar.getInstance().getTimeInMillis() - startTime;
        long remained = currentInfo.programTime - waitTime;
        // Drops any earlier pending notice, so a repeated lineup never leaves two timers running.
        mainHandler.removeCallbacks(noticeRunnable);
        if (remained > 2 * 60 * 1000) {
            mainHandler.postDelayed(noticeRunnable, remained - 2 * 60 * 1000);
            phase = 1;
        } else if (remained > 60 * 1000) {
            mainHandler.postDelayed(noticeRunnable, remained - 60 * 1000);
            phase = 2;
        } else if (remained > 10 * 1000) {
            mainHandler.postDelayed(noticeRunnable, remained - 10 * 1000);
            phase = 3;
        } else {
            phase = 0;
        }
    }

    Runnable noticeRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentInfo == null)
                return;
            Logger.logDebug("MeshowProgRoomInfoManager", "bug 7654 actorNoticeRun start ");

            Date programTime = null;
            try {
                programTime = new Date(currentInfo.programTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);

            infoView.showNextActorName(currentInfo.getProvince());

            // Recomputed from the clock when the notice fires. In phase 1 with about 120000 ms
            // left, the next notice waits about 60000 ms.
            long waitTime = Calendar.getInstance().getTimeInMillis() - startTime;
            long remained = currentInfo.programTime - waitTime;
            if (phase == 1) {
                mainHandler.postDelayed(noticeRunnable, remained - 60 * 1000);
                phase = 2;
            } else if (phase == 2) {
                mainHandler.postDelayed(noticeRunnable, remained - 10 * 1000);
                phase = 3;
            } else {
                phase = 0;
            }
        }
    };

    @Override
    public void onShow() {
        infoView.suspend();
    }

    public void onRestart() {
        infoView.slideOwnerDown();
    }



    @Override
    public void onHide() {
        infoView.resetRoom();
    }


    @Override
    public void onSwitch(boolean show, long userId) {
        // Acts only when userId matches the room the info view currently shows; show opens the
        // mic, otherwise it closes.
        if (infoView.getCurrentRoomId() == userId) {
            if (show) {
                onMicOpened();
            } else {
                onMicClosed();
            }
        }
    }

    @Override
    public void onTick() {
        infoView.resetChannelCover();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Cancels the info view's pending cover runnables, so none runs on a torn-down view.
        infoView.resetChannelCover();
    }

    @Override
    public void bindRoomInfo(LiveRoomInfo roomInfo) {
        Logger.logDebug("MeshowProgRoomInfoManager", "update 1" + roomInfo.getProvince());
        super.bindRoomInfo(roomInfo);
        Logger.logDebug("MeshowProgRoomInfoManager", "update 2" + roomInfo.getProvince());

    }
}
