/*
 * Fans room events out to the listeners registered under the current group id, which are kept per
 * group in a SparseArray of lists ordered by getMode from high to low. Most events go only to
 * listeners that implement the matching sub-interface, and each call is wrapped so that one
 * listener's exception is logged and the loop goes on. onRoomChanged, onResume and setLandscape
 * are wrapped in tasks that wait in pendingTasks until markReady marks the group ready.
 * onRoomStateChanged, onRoomChanged and hideAll post each listener call to the main looper. The
 * expected order is enterGroup, then addListener into an existing list, then markReady and events,
 * and finally releaseGroup and destroy when the count reaches zero.
 */
package com.galmeto.meshow.room.fragment2;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.galmeto.bangim.common.util.LogUtil;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.okhttp.bean.PraiseInfo;
import com.galmeto.kkcommon.okhttp.bean.TopOneInfo;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser2.PkFansParser;
import com.galmeto.kkcommon.sns.parser2.PkResultParser;
import com.galmeto.kkcommon.struct.FrameRect;
import com.galmeto.kkcommon.struct.UploadItem;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.PkInfo;
import com.galmeto.kkcommon.struct.PkScoreInfo;
import com.galmeto.kkcommon.struct.RichRankInfo;
import com.galmeto.meshow.room.struct.RankItem;
import com.galmeto.kkcommon.struct.VideoMeta;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.util.ExecutableTask;
import com.galmeto.meshow.room.overlay.RoomEventView;
import com.galmeto.meshow.struct.PKCryState;
import com.galmeto.meshow.struct.WipeCryResult;
import com.galmeto.meshow.struct.WipeCrySuccessInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as a single RoomEventView and as each of these sub-listeners at once, so one instance can
 * be handed to any event source and relays each call to the current group's listeners. As a
 * Callback2 it also receives parsed responses through onResult2.
 */
public class RoomListenerDispatcher implements RoomEventView,
        RoomEventView.SwitchListener, RoomEventView.VisibilityListener, RoomEventView.LifecycleListener,
        RoomEventView.ActionPanelListener, RoomEventView.TickListener,
        RoomEventView.SeatListener, RoomEventView.PkListener, RoomEventView.ActionListener, RoomEventView.RankListener,
        RoomEventView.MicListener, RoomEventView.GiftListener, Callback2, RoomEventView.PraiseListener {

    /**
     * Tag for the per-listener error logs and the handleBack traces; logState writes under its own
     * tag instead.
     */
    static final String TAG = "e0";
    // 事件列表，记录各个代理的事件（listener）
    protected SparseArray<List<RoomEventView>> listenersByGroup = new SparseArray<>();
    // 每个分组被持有的引用计数
    SparseArray<AtomicInteger> groupRefCounts = new SparseArray<>();

    /**
     * Key into listenersByGroup and groupReady for every dispatch. Deferred tasks read it when
     * they execute, not when they are created, so a task queued while group 3 is current but run
     * by markReady after setGroupId(4) reaches group 4's listeners.
     */
    protected int groupId;

    /**
     * Only CallMessage responses are handled, as an activity event of their type to every
     * listener; any other parser type is ignored.
     */
    @Override
    public void onResult2(ResponseParser response) throws Exception {
        if (response instanceof CallMessage) {
            // The response's type code is passed through unchanged as the activity event value; no
            // mapping is applied here.
            onActivityEvent(response.getType());
        }
    }

    /**
     * Seat updates go only to listeners that implement SeatListener, in list order, which
     * addListener keeps from highest to lowest getMode.
     */
    @Override
    public void onSeatUpdate(final long seatId, final int userId) {
        // The list for groupId is fetched again and its size re-read on every pass, so a list must
        // be stored for the current group before any event arrives; the fan-out methods below all
        // follow this pattern.
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            // Listeners that do not implement the sub-interface are skipped without any log, so a
            // plain RoomEventView never receives seat events.
            if (listener instanceof SeatListener) {
                try {
                    ((SeatListener) listener).onSeatUpdate(seatId, userId);
                } catch (Exception e) {
                    // Only the exception text is logged, not the stack trace; the loop then
                    // continues, so one failing listener does not keep later ones from the event.
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    /**
     * Mic events go to MicListener implementers with the seat and user ids unchanged; onMicOff,
     * onMicTimeout, onMicChanged and onMicInvite use the same filter.
     */
    @Override
    public void onMicOn(final long seatId, final long userId) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof MicListener) {
                try {
                    ((MicListener) listener).onMicOn(seatId, userId);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Same fan-out as onMicOn for the opposite transition, with the same two ids forwarded.
     */
    @Override
    public void onMicOff(final long seatId, final long userId) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof MicListener) {
                try {
                    ((MicListener) listener).onMicOff(seatId, userId);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Only the seat id is forwarded; listeners get no user id for a timeout.
     */
    @Override
    public void onMicTimeout(final long seatId) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof MicListener) {
                try {
                    ((MicListener) listener).onMicTimeout(seatId);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * The reason and message strings are passed as given, so listeners must cope with whatever
     * values the caller supplies.
     */
    @Override
    public void onMicChanged(final long seatId, String reason, String msg) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof MicListener) {
                try {
                    ((MicListener) listener).onMicChanged(seatId, reason, msg);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Carries both ids plus the reason and message text to each MicListener in priority order.
     */
    @Override
    public void onMicInvite(final long seatId, final long userId, String reason, String msg) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof MicListener) {
                try {
                    ((MicListener) listener).onMicInvite(seatId, userId, reason, msg);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Switch events reach SwitchListener implementers, with on and roomId forwarded as received
     * and no readiness check.
     */
    @Override
    public void onSwitch(final boolean on, final long roomId) {

        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof SwitchListener) {
                try {
                    ((SwitchListener) listener).onSwitch(on, roomId);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    /**
     * Runs synchronously on the caller's thread, unlike the room-change events, which post to the
     * main looper.
     */
    @Override
    public void onSwitchStart() {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof SwitchListener) {
                try {
                    ((SwitchListener) listener).onSwitchStart();
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Mirror of onSwitchStart; listeners see finish in the same priority order as start.
     */
    @Override
    public void onSwitchFinish() {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof SwitchListener) {
                try {
                    ((SwitchListener) listener).onSwitchFinish();
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Not deferred until the group is ready, unlike onRoomChanged. Each listener's call is posted to
     * the main looper, so it runs after this method returns, in list order. Every listener
     * receives it, with no sub-interface filter.
     */
    @Override
    public void onRoomStateChanged(final LiveRoomInfo newRoom) {
        // logState reads the current group's list size, so it has the same need for a stored list
        // as the loop.
        logState("beforeNewRoom");
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            try {
                // A fresh Handler on the main looper is made for each listener; post only
                // enqueues, so this loop finishes before any listener runs.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The enclosing try only covers the post call; an exception thrown here
                        // surfaces on the main thread instead of being logged under TAG.
                        listener.onRoomStateChanged(newRoom);
                    }
                });
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
            }
        }


    }

    /**
     * Unlike onRoomStateChanged, the fan-out is wrapped in a task that waits for markReady while
     * the current group is not ready; once run, each listener call is still posted to the main
     * looper.
     */
    @Override
    public void onRoomChanged(final LiveRoomInfo newRoom) {
        logState("onRoomChanged");
        // The task captures newRoom but looks up groupId and its list only when execute runs.
        ExecutableTask task = new ExecutableTask() {
            @Override
            public void execute() {
                for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
                    RoomEventView listener = listenersByGroup.get(groupId).get(i);
                    try {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onRoomChanged(newRoom);
                            }
                        });
                    } catch (Exception e) {
                        LogUtil.e(TAG, e.toString());
                    }
                }
            }
        };
        // Null means the group was never entered, FALSE means entered or destroyed, and both queue
        // the task. For example, after enterGroup(3) but before markReady, groupReady holds FALSE
        // for 3, so this room change waits in pendingTasks.
        Boolean status = groupReady.get(groupId);
        if (status != null && status) {
            task.execute();
        } else {
            // Queued tasks run in arrival order the next time markReady is called.
            pendingTasks.add(task);
        }
    }

    /**
     * Visibility events reach VisibilityListener implementers directly on the caller's thread,
     * with no readiness check.
     */
    @Override
    public void onShow() {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof VisibilityListener) {
                try {
                    ((VisibilityListener) listener).onShow();
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    /**
     * Counterpart of onShow with the same filter and order.
     */
    @Override
    public void onHide() {

        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof VisibilityListener) {
                try {
                    ((VisibilityListener) listener).onHide();
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    /**
     * The four rank values are forwarded unchanged to RankListener implementers; no comparison or
     * formatting happens here.
     */
    @Override
    public void onRankUpdate(final long anchorId, final String anchorName, final long numHd, final long myHd) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof RankListener) {
                try {
                    ((RankListener) listener).onRankUpdate(anchorId, anchorName, numHd, myHd);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    //排行榜刷新接口
    @Override
    public void onRankRefresh() {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof RankListener) {
                try {
                    ((RankListener) listener).onRankRefresh();
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    /**
     * Both rank snapshots go to every RankListener as the same object references.
     */
    @Override
    public void onRankCompare(RichRankInfo cur, RichRankInfo next) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof RankListener) {
                try {
                    ((RankListener) listener).onRankCompare(cur, next);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    /**
     * The same list instance is handed to each listener in turn, so a change one listener makes to
     * it is seen by the listeners after it.
     */
    @Override
    public void onRankList(ArrayList<RankItem> list) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof RankListener) {
                try {
                    ((RankListener) listener).onRankList(list);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Shares one list instance among all RankListener implementers, as onRankList does.
     */
    @Override
    public void onRankListUpdate(ArrayList<RankItem> list) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof RankListener) {
                try {
                    ((RankListener) listener).onRankListUpdate(list);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Routed through the PkListener filter, the same one used by the PK and wipe events that
     * follow.
     */
    @Override
    public void onWipeEnd(VideoMeta result) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onWipeEnd(result);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    ////////////////////////////////// pk相关 ////////////////////////////////

    @Override
    public void onPkPoint(final long giftId, final int popularity) {
        // giftId and popularity are forwarded as received to every PkListener, in priority order.
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onPkPoint(giftId, popularity);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    /**
     * The state object is passed as is, so every PkListener shares the one instance.
     */
    @Override
    public void onPkState(final PKCryState state) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onPkState(state);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    /**
     * onPkMatch, onPkInvite, onPkStart and onPkEnd each carry a single user id through this same
     * one-argument fan-out.
     */
    @Override
    public void onPkMatch(final long userId) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onPkMatch(userId);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    @Override
    public void onPkInvite(final long userId) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onPkInvite(userId);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    /**
     * The start of a PK reaches listeners synchronously; nothing here records that a PK is
     * running.
     */
    @Override
    public void onPkStart(final long userId) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onPkStart(userId);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    /**
     * timeLeft is forwarded without range checks, so zero or negative values reach listeners
     * unchanged.
     */
    @Override
    public void onPkCountdown(final int timeLeft) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onPkCountdown(timeLeft);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    /**
     * No PK state is cleared here; listeners receive the end event with only the user id.
     */
    @Override
    public void onPkEnd(final long userId) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onPkEnd(userId);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    /**
     * The score result goes only to PkListener implementers; ActionListener implementers receive
     * PkInfo separately through onDataLoaded.
     */
    @Override
    public void onPkResult(final PkScoreInfo result) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onPkResult(result);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    /**
     * totalScore is passed as an int; the dispatcher keeps no running total, so each call carries
     * the value the source computed.
     */
    @Override
    public void onPkScore(final long userId, final int totalScore) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onPkScore(userId, totalScore);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    /**
     * The timeout kind arrives as a long and is passed through without being interpreted.
     */
    @Override
    public void onPkTimeout(final long type) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onPkTimeout(type);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    /**
     * The frame rectangle is handed on as is to each PkListener.
     */
    @Override
    public void onWipeResult(final FrameRect result) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onWipeResult(result);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    /**
     * The parsed fans payload is one instance shared across all PkListener implementers.
     */
    @Override
    public void onWipeInfo(final PkFansParser result) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onWipeInfo(result);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    /**
     * stage is forwarded as an int with no bounds check.
     */
    @Override
    public void onWipeCount(final int stage) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onWipeCount(stage);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * All four values, including the reason and message, go to each PkListener in list order.
     */
    @Override
    public void onWipeUpdate(final long userId, final long roomId, String reason, String msg) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onWipeUpdate(userId, roomId, reason, msg);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }


    /**
     * Status and progress events use the ActionListener filter rather than PkListener.
     */
    @Override
    public void onStatusChanged(final int tabIndex) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof ActionListener) {
                try {
                    ((ActionListener) listener).onStatusChanged(tabIndex);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    /**
     * hourIndex, dataIndex and progress are relayed in that order with no validation.
     */
    @Override
    public void onProgress(int hourIndex, int dataIndex, int progress) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof ActionListener) {
                try {
                    ((ActionListener) listener).onProgress(hourIndex, dataIndex, progress);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    /**
     * PkInfo reaches ActionListener implementers only.
     */
    @Override
    public void onDataLoaded(final PkInfo result) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof ActionListener) {
                try {
                    ((ActionListener) listener).onDataLoaded(result);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    /**
     * index is forwarded as is to each ActionListener.
     */
    @Override
    public void onTimeout(final int index) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof ActionListener) {
                try {
                    ((ActionListener) listener).onTimeout(index);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Reset takes no argument; any state it clears lives in the listeners themselves.
     */
    @Override
    public void onReset() {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof ActionListener) {
                try {
                    ((ActionListener) listener).onReset();
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onEnd() {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof ActionListener) {
                try {
                    ((ActionListener) listener).onEnd();
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * The PK result parser goes to PkListener implementers, who share one instance.
     */
    @Override
    public void onPkInfo(final PkResultParser result) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onPkInfo(result);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    /**
     * The user id for the wipe start is forwarded as received; other wipe events use the same
     * filter.
     */
    @Override
    public void onWipeStart(final long userId) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onWipeStart(userId);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    /**
     * guardStealerId and guardLeftCnt travel alongside the user id without checks.
     */
    @Override
    public void onWipeTimeout(final long userId, final long guardStealerId, final int guardLeftCnt) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onWipeTimeout(userId, guardStealerId, guardLeftCnt);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    /**
     * leftCount may reach zero; the dispatcher does not treat that case specially.
     */
    @Override
    public void onWipeProgress(final long userId, final int leftCount) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onWipeProgress(userId, leftCount);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    @Override
    public void onWipeScore(final long userId, final int score) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onWipeScore(userId, score);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    /**
     * Success and failure payloads go to the same PkListener set; the caller decides which of the
     * two is called.
     */
    @Override
    public void onWipeSuccess(final WipeCrySuccessInfo result) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onWipeSuccess(result);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }

    }

    @Override
    public void onWipeFail(final WipeCryResult result) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PkListener) {
                try {
                    ((PkListener) listener).onWipeFail(result);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Pause is dispatched only while the current group is marked ready, and it is never
        // queued, so a pause before markReady is dropped while a resume at that point would be
        // queued. The size check skips dispatch when no group has ever been marked.
        if (groupReady.size() > 0 && Boolean.TRUE.equals(groupReady.get(groupId))) {
            for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
                RoomEventView listener = listenersByGroup.get(groupId).get(i);
                if (listener instanceof LifecycleListener) {
                    try {
                        ((LifecycleListener) listener).onPause();
                    } catch (Exception e) {
                        LogUtil.e(TAG, e.toString());
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        // With no list for the current group, nothing is dispatched or queued; with one, the
        // resume fan-out waits for markReady like onRoomChanged.
        if (listenersByGroup.get(groupId) != null) {
            ExecutableTask task = new ExecutableTask() {
                @Override
                public void execute() {
                    for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
                        RoomEventView listener = listenersByGroup.get(groupId).get(i);
                        if (listener instanceof LifecycleListener) {
                            try {
                                ((LifecycleListener) listener).onResume();
                            } catch (Exception e) {
                                LogUtil.e(TAG, e.toString());
                            }
                        }
                    }
                }
            };
            // Same readiness test as onRoomChanged, so a resume that arrives after destroyGroup is
            // held until the group is marked ready again.
            Boolean status = groupReady.get(groupId);
            if (status != null && status) {
                task.execute();
            } else {
                pendingTasks.add(task);
            }

        }
    }

    /**
     * Praise and top-one events share the PraiseListener filter and are delivered synchronously.
     */
    @Override
    public void onPraise(PraiseInfo praiseInfo) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PraiseListener) {
                try {
                    ((PraiseListener) listener).onPraise(praiseInfo);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * The top-one info is one instance shared across PraiseListener implementers.
     */
    @Override
    public void onTopOne(TopOneInfo topOneInfo) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof PraiseListener) {
                try {
                    ((PraiseListener) listener).onTopOne(topOneInfo);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            try {
                // Delivered to every listener with no sub-interface filter, each getting the same
                // requestCode, resultCode and data, so a listener must ignore request codes it did
                // not start.
                listener.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
            }
        }
    }

    /**
     * Seat name, lock, mute, title, kick, order, state, clear and empty events all go only to
     * SeatListener implementers.
     */
    @Override
    public void onSeatName(String name) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof SeatListener) {
                try {
                    ((SeatListener) listener).onSeatName(name);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * count is forwarded without bounds checks.
     */
    @Override
    public void onSeatLock(final int count) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof SeatListener) {
                try {
                    ((SeatListener) listener).onSeatLock(count);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onSeatMute(final boolean enabled) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof SeatListener) {
                try {
                    ((SeatListener) listener).onSeatMute(enabled);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * The title text is passed through unchanged, with no trimming or formatting.
     */
    @Override
    public void onSeatTitle(String msg) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof SeatListener) {
                try {
                    ((SeatListener) listener).onSeatTitle(msg);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * mode is relayed as an int; listeners interpret it.
     */
    @Override
    public void onSeatKick(final int mode) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof SeatListener) {
                try {
                    ((SeatListener) listener).onSeatKick(mode);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * The added and removed lists are shared by reference across listeners, exactly as the caller
     * supplies them.
     */
    @Override
    public void onSeatOrder(final long seatId, ArrayList<Long> added, ArrayList<Long> removed) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof SeatListener) {
                try {
                    ((SeatListener) listener).onSeatOrder(seatId, added, removed);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * The seat id and state code are forwarded together with no validation.
     */
    @Override
    public void onSeatState(final long seatId, final int state) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof SeatListener) {
                try {
                    ((SeatListener) listener).onSeatState(seatId, state);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Clear and empty are separate events; each reaches SeatListener implementers only through its
     * own method.
     */
    @Override
    public void onSeatClear() {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof SeatListener) {
                try {
                    ((SeatListener) listener).onSeatClear();
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onSeatEmpty() {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof SeatListener) {
                try {
                    ((SeatListener) listener).onSeatEmpty();
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * The user info reaches ActionPanelListener implementers only.
     */
    @Override
    public void onAction(UserInfo info) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof ActionPanelListener) {
                try {
                    ((ActionPanelListener) listener).onAction(info);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * The dispatcher keeps no timer of its own; ticks reach TickListener implementers only when
     * this method is called.
     */
    @Override
    public void onTick() {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof TickListener) {
                try {
                    ((TickListener) listener).onTick();
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Gift and user-action events use the GiftListener filter, with userId and the strings
     * forwarded unchanged.
     */
    @Override
    public void onGiftSent(final long userId, String name, String msg) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof GiftListener) {
                try {
                    ((GiftListener) listener).onGiftSent(userId, name, msg);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * The gift list instance is shared among GiftListener implementers.
     */
    @Override
    public void onGiftList(ArrayList<UploadItem> list) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof GiftListener) {
                try {
                    ((GiftListener) listener).onGiftList(list);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onUserAction(final long userId, String msg) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof GiftListener) {
                try {
                    ((GiftListener) listener).onUserAction(userId, msg);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Same GiftListener fan-out as onUserAction, with a name added.
     */
    @Override
    public void onUserActionDetail(final long userId, String name, String msg) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof GiftListener) {
                try {
                    ((GiftListener) listener).onUserActionDetail(userId, name, msg);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    @Override
    public void onActivityEvent(int event) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            // The element is assigned to BaseActivity.ActivityListener without a cast, which
            // compiles only because RoomEventView extends that interface; every listener receives
            // the event, with no filter.
            BaseActivity.ActivityListener listener = listenersByGroup.get(groupId).get(i);
            try {
                listener.onActivityEvent(event);
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
            }
        }
    }

    /**
     * Same unfiltered fan-out as onActivityEvent, with no argument.
     */
    @Override
    public void onActivityReset() {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            BaseActivity.ActivityListener listener = listenersByGroup.get(groupId).get(i);
            try {
                listener.onActivityReset();
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
            }
        }
    }

    @Override
    public void refreshView() {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            try {
                // Every listener is asked to refresh, in priority order, on the caller's thread.
                listener.refreshView();
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
            }
        }
    }

    // 任一监听者处理了返回键即停止分发
    @Override
    public boolean handleBack(boolean fromUser) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            try {
                // With listeners of modes 5 and 2, a true from the mode-5 listener returns at once
                // and the mode-2 one is never asked. A listener that throws is logged and treated
                // like false.
                if (listener.handleBack(fromUser)) {
                    LogUtil.d(TAG, "handleBack ==== true" + listener.getClass().getSimpleName());
                    return true;
                }
                LogUtil.d(TAG, "handleBack ==== false" + listener.getClass().getSimpleName());
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
            }
        }
        // Reached only when every listener declined or failed, or the list is empty.
        return false;
    }

    @Override
    public void onSeatSwitched(int width, int height) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            try {
                // width and height go to every listener without a filter.
                listener.onSeatSwitched(width, height);
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
            }
        }
    }

    /**
     * Deferred like onRoomChanged, but the listeners are called directly on whichever thread runs the
     * task. That is the caller here, or the thread calling markReady for a queued task.
     */
    @Override
    public void setLandscape(final boolean state) {
        ExecutableTask task = new ExecutableTask() {
            @Override
            public void execute() {
                for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
                    RoomEventView listener = listenersByGroup.get(groupId).get(i);
                    try {
                        listener.setLandscape(state);
                    } catch (Exception e) {
                        LogUtil.e(TAG, e.toString());
                    }
                }
            }
        };
        Boolean status = groupReady.get(groupId);
        // When the group is ready this runs synchronously and returns only after every listener
        // has been called.
        if (status != null && status) {
            task.execute();
        } else {
            pendingTasks.add(task);
        }
    }

    @Override
    public void hideAll() {
        // The label is only a trace string. As in onRoomStateChanged, each hideAll is posted to
        // the main looper and runs after this returns, whatever the group's readiness.
        logState("onNetWorkDisconnect");
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            try {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.hideAll();
                    }
                });
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
            }
        }
    }

    /**
     * Destroys the current group without looking at reference counts; deciding whether destruction
     * is allowed is releaseGroup's job.
     */
    @Override
    public void destroy() {
        destroyGroup(groupId);
    }

    // 按优先级从高到低插入
    public void addListener(RoomEventView listener) {
        // Nothing is added while no list is stored for the current group; this call does not
        // create one.
        if (listenersByGroup.get(groupId) == null) {
            return;
        }
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView existing = listenersByGroup.get(groupId).get(i);
            // The strict greater-than keeps equal modes in insertion order. With modes [5,3,3,1],
            // adding mode 3 skips indices 0 to 2 and inserts at index 3, giving [5,3,3,3,1].
            if (listener.getMode() > existing.getMode()) {
                listenersByGroup.get(groupId).add(i, listener);
                return;
            }
        }
        // Reached when the list is empty or no entry has a lower mode. Duplicates are not checked,
        // so the same listener added twice is called twice per event.
        listenersByGroup.get(groupId).add(listener);
    }

    // 引用计数减到0时才允许销毁
    public boolean releaseGroup(int group) {
        // When no group has ever been entered the map is empty, and release is always allowed.
        if (groupRefCounts.size() > 0) {
            // Each call consumes one reference, so call it exactly once per holder. After two
            // enterGroup calls on group 7 its count is 2: the first releaseGroup(7) leaves 1 and
            // returns false, the second leaves 0 and returns true. Once any group has a count, the
            // group passed here must also have been through enterGroup.
            int count = groupRefCounts.get(group).decrementAndGet();
            // logState reads the current group's list, not that of the group being released, so
            // the current group needs a stored list here too.
            logState("vert destroy + count=" + count);
            if (count > 0) {
                return false;
            }
        }
        // True when the count reached zero or less, or when no counts exist at all.
        return true;
    }

    protected void destroyGroup(int group) {
        // A group with no stored list is left untouched, readiness flag included.
        if (listenersByGroup.get(group) != null) {
            // Marked not ready before the listeners are destroyed. Deferred events (onRoomChanged,
            // onResume, setLandscape) that arrive from now on are queued until the next
            // markReady instead of reaching destroyed listeners.
            groupReady.put(group, Boolean.FALSE);
            for (int i = 0; i < listenersByGroup.get(group).size(); i++) {
                // Failures are swallowed without logging so that every listener still gets
                // destroy. The list itself is kept; it is cleared the next time enterGroup runs for
                // this group.
                try {
                    listenersByGroup.get(group).get(i).destroy();
                } catch (Exception e) {
                }
            }
        }
    }

    protected void enterGroup(int group) {
        // The current group switches first, so every later dispatch, logState and markReady
        // targets it.
        groupId = group;
        if (groupRefCounts.get(group) == null) {
            // The first entry starts the count at 1 and leaves any stored list as it is.
            groupRefCounts.put(group, new AtomicInteger(1));
        } else {
            groupRefCounts.get(group).incrementAndGet();
            // Re-initialising a known group drops all its listeners, so the new holder must add
            // its own again. The count still goes up, so every holder, earlier ones included, must
            // call releaseGroup once before the group may go.
            listenersByGroup.get(group).clear();
        }
        // Only a group seen for the first time is set to FALSE here; re-entering a group that is
        // still TRUE keeps it ready, so deferred events run at once.
        if (groupReady.get(groupId) == null) {
            groupReady.put(group, Boolean.FALSE);
        }
    }

    /**
     * Not part of RoomEventView, so callers invoke it directly. Only listeners that also implement
     * BaseActivity.KeyboardCallback receive the height.
     */
    public void onKeyboardShown(int height) {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof BaseActivity.KeyboardCallback) {
                try {
                    ((BaseActivity.KeyboardCallback) listener).onKeyboardShown(height);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Counterpart of onKeyboardShown with the same filter.
     */
    public void onKeyboardHide() {
        for (int i = 0; i < listenersByGroup.get(groupId).size(); i++) {
            RoomEventView listener = listenersByGroup.get(groupId).get(i);
            if (listener instanceof BaseActivity.KeyboardCallback) {
                try {
                    ((BaseActivity.KeyboardCallback) listener).onKeyboardHide();
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        }
    }

    public void onRoomMessage(String msg) {
    }

    @Override
    public int getMode() {
        // The dispatcher's own mode is 0, the value any addListener comparison would see for it.
        return 0;
    }

    // 分组就绪前缓存的任务
    List<ExecutableTask> pendingTasks = new ArrayList<>();

    public void markReady() {
        // Readiness is set before the queue drains, so a deferred event triggered while tasks run
        // executes at once instead of being appended to the list being iterated.
        groupReady.put(groupId, true);
        if (pendingTasks.size() > 0) {
            // Tasks run in queue order, synchronously on the caller's thread; setLandscape tasks
            // call listeners here, while room-change tasks only post to the main looper.
            for (int i = 0; i < pendingTasks.size(); i++) {
                ExecutableTask task = pendingTasks.get(i);
                task.execute();
            }
            // Cleared only after every queued task has run. The queue is shared by all groups, so
            // tasks queued under one group run against whichever group is current now.
            pendingTasks.clear();
        }
    }

    /**
     * Per-group readiness: absent until enterGroup, FALSE after enterGroup or destroyGroup, TRUE
     * after markReady. It gates onRoomChanged, onResume, setLandscape and onPause.
     */
    private SparseArray<Boolean> groupReady = new SparseArray<>();

    public void setGroupId(int grpId) {

        // Changes the current group without touching reference counts, readiness or the listener
        // list, unlike enterGroup.
        this.groupId = grpId;
    }

    protected void logState(String fatherClass) {
        // The argument is only a label in the trace. Reading the list size means this needs a
        // stored list for the current group, like the fan-out loops.
        LogUtil.d("hsw", "fatherClass " + fatherClass + " group=" + groupId + ",mgrSize=" + listenersByGroup.get(groupId).size());
    }

}
