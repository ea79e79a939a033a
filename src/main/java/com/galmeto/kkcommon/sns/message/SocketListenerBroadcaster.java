/*
 * Fans every socket message callback out to the room adapters that RoomFragmentManager holds. Each
 * override reads that SparseArray through getConnections, walks it by index in ascending key
 * order, and calls the same method with the same arguments on each listener, so one incoming event
 * reaches every registered room view. The class keeps no state of its own. Which listeners hear an
 * event depends only on what the manager returns at the moment of the call.
 * SocketManager.connectWithListener passes an instance into a new SocketConnection.
 */
package com.galmeto.kkcommon.sns.message;

import android.util.SparseArray;

import com.galmeto.kkcommon.okhttp.bean.DelayRedEnvelopeInfo;
import com.galmeto.kkcommon.room.RoomFragmentManager;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.sns.parser2.ActivityEvent;
import com.galmeto.kkcommon.sns.parser2.AnnouncementEvent;
import com.galmeto.kkcommon.sns.parser2.AudienceCountParser;
import com.galmeto.kkcommon.sns.parser2.ChatEvent;
import com.galmeto.kkcommon.sns.parser2.EmoticonEvent;
import com.galmeto.kkcommon.sns.parser2.GiftEvent;
import com.galmeto.kkcommon.sns.parser2.LanguageContentParser;
import com.galmeto.kkcommon.sns.parser2.MessageParser;
import com.galmeto.kkcommon.sns.parser2.MicEvent;
import com.galmeto.kkcommon.sns.parser2.ModeEvent;
import com.galmeto.kkcommon.sns.parser2.PlayerEvent;
import com.galmeto.kkcommon.sns.parser2.PmcParser;
import com.galmeto.kkcommon.sns.parser2.ProgRoomChangeParser;
import com.galmeto.kkcommon.sns.parser2.RoomInfoParser;
import com.galmeto.kkcommon.sns.parser2.RoomMessageEvent;
import com.galmeto.kkcommon.sns.parser2.RoomStateEvent;
import com.galmeto.kkcommon.sns.parser2.SeatEvent;
import com.galmeto.kkcommon.sns.parser2.UserInfoParser;
import com.galmeto.kkcommon.sns.parser2.LoginBlackParser;
import com.galmeto.kkcommon.struct.ActorDailyTaskInfoBean;
import com.galmeto.kkcommon.struct.CashBagDetailBean;
import com.galmeto.kkcommon.struct.RecordBreakingBean;
import com.galmeto.kkcommon.struct.StatItem;
import com.galmeto.kkcommon.struct.SunshineStage;
import com.galmeto.kkcommon.struct.SessionInfo;
import com.galmeto.kkcommon.struct.RoomSpec;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements MessageListener itself, so one instance can stand wherever a single listener is
 * expected while it forwards each call to many.
 */
public class SocketListenerBroadcaster implements MessageListener {

    @Override
    public void onTaskNotice(AudienceCountParser parser) {
        // An empty array skips the loop, so with no adapters the event is dropped without any
        // error or log line.
        if (getConnections().size() > 0) {
            // The bound calls getConnections again on every pass. If a listener adds or removes
            // adapters while it handles the event, the next comparison uses the new size.
            for (int i = 0; i < getConnections().size(); i++) {
                // keyAt returns keys in ascending order. With adapters stored under keys 3 and 7,
                // pass 0 reads key 3 and pass 1 reads key 7, so lower keys hear each event first.
                int lns = getConnections().keyAt(i);
                // The listener is fetched again by key rather than by index; for an array that
                // does not change during the loop this gives the same entry as valueAt(i).
                MessageListener connection = getConnections().get(lns);
                // The slot must hold a non-null listener, because it is called without a check. An
                // exception thrown here leaves the loop, so adapters under higher keys miss the
                // event.
                connection.onTaskNotice(parser);
            }
        }
    }

    /**
     * Passes no arguments, so adapters receive only the signal itself.
     */
    @Override
    public void onRefresh() {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onRefresh();
            }
        }
    }


    /**
     * The rank list is passed by reference, so every adapter gets the same List instance along
     * with the two counts.
     */
    @Override
    public void onRankList(List<SunshineStage> rankList, int addedSunShine, int charmCount) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onRankList(rankList, addedSunShine, charmCount);
            }
        }
    }

    /**
     * Same loop as the other dispatchers, with one extra guard on each slot.
     */
    @Override
    public void onReset() {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                // This dispatcher alone skips a slot whose value is null, so a reset still reaches
                // the adapters stored after it.
                if (connection != null) {
                    connection.onReset();
                }
            }
        }
    }


    /**
     * The same ActivityEvent object goes to every adapter, so changes one adapter makes to it are
     * visible to the adapters after it.
     */
    @Override
    public void onCreditInfo(ActivityEvent event) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onCreditInfo(event);
            }
        }
    }

    /**
     * Forwards the RoomStateEvent unchanged. onGiftBox and onGiftDone forward the same event type
     * in the same way, and none of the three calls the others.
     */
    @Override
    public void onGiftSent(RoomStateEvent event) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onGiftSent(event);
            }
        }
    }

    /**
     * Each adapter receives the same envelope info object, in key order.
     */
    @Override
    public void onDelayRedEnvelope(DelayRedEnvelopeInfo delayRedEnvelopeInfo) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onDelayRedEnvelope(delayRedEnvelopeInfo);
            }
        }
    }

    /**
     * EmoticonEvent also drives onNoticeOther and onRank. Each kind reaches adapters only through
     * its own method, because nothing here inspects the event.
     */
    @Override
    public void onLiveNotice(EmoticonEvent event) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onLiveNotice(event);
            }
        }
    }

    /**
     * Passes the RoomMessageEvent through untouched to each adapter.
     */
    @Override
    public void onBoxInfo(RoomMessageEvent event) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onBoxInfo(event);
            }
        }
    }

    @Override
    public void onNoticeOther(EmoticonEvent event) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onNoticeOther(event);
            }
        }
    }

    /**
     * Shares its bean type with onTaskUpdate. The two remain separate calls, and neither one
     * triggers the other.
     */
    @Override
    public void onDailyTask(ActorDailyTaskInfoBean event) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onDailyTask(event);
            }
        }
    }

    @Override
    public void onEventFinished() {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onEventFinished();
            }
        }
    }

    /**
     * Both ints pass through unchanged; no status value is checked or filtered at this point.
     */
    @Override
    public void onCodeEvent(int statusCode, int postEvent) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onCodeEvent(statusCode, postEvent);
            }
        }
    }

    /**
     * The amount travels beside the Gift rather than inside it, and every adapter gets the same
     * pair.
     */
    @Override
    public void onGiftReceived(Gift gift, int amount) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onGiftReceived(gift, amount);
            }
        }

    }

    /**
     * A MessageParser goes to each adapter; onAlert and onBulletin take the same type through
     * their own paths.
     */
    @Override
    public void onStateChanged(MessageParser parser) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onStateChanged(parser);
            }
        }
    }

    @Override
    public void onDone() {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onDone();
            }
        }
    }

    /**
     * The parsed room info object is shared with all adapters, not rebuilt for each one.
     */
    @Override
    public void onRoomInfoParsed(RoomInfoParser parser) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onRoomInfoParsed(parser);
            }
        }
    }

    /**
     * The ModeEvent is forwarded as is, and its value is never read here.
     */
    @Override
    public void onRoomInfo(ModeEvent parser) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onRoomInfo(parser);
            }
        }
    }

    /**
     * Passes no arguments, so adapters receive only the signal.
     */
    @Override
    public void onRedirect() {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onRedirect();
            }
        }
    }

    /**
     * The PmcParser is handed to each adapter in key order.
     */
    @Override
    public void onPrize(PmcParser parser) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onPrize(parser);
            }
        }
    }

    /**
     * The int named empty is passed on without being read here, so zero and any other value reach
     * adapters alike.
     */
    @Override
    public void onStatus(RoomSpec roomSpec, int empty) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onStatus(roomSpec, empty);
            }
        }
    }

    /**
     * onRecordUpdate dispatches the same bean type separately, and neither method calls the other.
     */
    @Override
    public void onRecordBroken(RecordBreakingBean record) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onRecordBroken(record);
            }
        }
    }

    /**
     * Takes the same parser type as onTaskNotice, but it reaches adapters only through onSpecial.
     */
    @Override
    public void onSpecial(AudienceCountParser parser) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onSpecial(parser);
            }
        }
    }

    /**
     * The LanguageContentParser goes unchanged to each adapter.
     */
    @Override
    public void onSystemMessage(LanguageContentParser event) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onSystemMessage(event);
            }
        }
    }

    /**
     * A null string is passed on as null, because nothing here reads the value.
     */
    @Override
    public void onRequestDone(String parser) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onRequestDone(parser);
            }
        }
    }

    /**
     * The RoomMember is forwarded by reference to each adapter.
     */
    @Override
    public void onRoomSwitch(RoomMember roomSpec) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onRoomSwitch(roomSpec);
            }
        }
    }

    /**
     * The ChatEvent is handed to every adapter in ascending key order.
     */
    @Override
    public void onBroadcast(ChatEvent parser) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onBroadcast(parser);
            }
        }
    }

    /**
     * onAward receives the same SeatEvent type. Each one arrives only through its own method.
     */
    @Override
    public void onTaskDone(SeatEvent event) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onTaskDone(event);
            }
        }
    }

    /**
     * Unlike the other dispatchers, this one has a result, but that result does not come from the
     * adapters.
     */
    @Override
    public boolean onUnknownMessage(int status, JSONObject jsonObject) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                // The boolean each adapter returns is discarded, so one adapter handling the
                // message does not stop the others from receiving it.
                connection.onUnknownMessage(status, jsonObject);
            }
        }
        // The caller always receives false, whether any adapter handled the message or none was
        // registered.
        return false;
    }

    @Override
    public void onAlert(MessageParser parser) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onAlert(parser);
            }
        }
    }

    /**
     * The AnnouncementEvent is shared by all adapters.
     */
    @Override
    public void onSignIn(AnnouncementEvent event) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onSignIn(event);
            }
        }
    }

    /**
     * Forwards the SeatEvent to each adapter in key order.
     */
    @Override
    public void onAward(SeatEvent event) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onAward(event);
            }
        }
    }

    /**
     * The UserInfoParser passes through without being read.
     */
    @Override
    public void onTeam(UserInfoParser parser) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onTeam(parser);
            }
        }
    }

    /**
     * Both counts are longs and reach adapters unchanged; nothing here adds or converts them.
     */
    @Override
    public void onTotalChanged(long rankTotal, long weekUsersCount) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onTotalChanged(rankTotal, weekUsersCount);
            }
        }
    }

    /**
     * The LoginBlackParser goes unchanged to each adapter.
     */
    @Override
    public void onAdd(LoginBlackParser parser) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onAdd(parser);
            }
        }
    }

    /**
     * The PlayerEvent is handed to every adapter in key order.
     */
    @Override
    public void onConfig(PlayerEvent parser) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onConfig(parser);
            }
        }
    }

    /**
     * All adapters share the raw JSONObject, so one that edits it changes what the adapters after
     * it in key order see.
     */
    @Override
    public void onRaw(JSONObject object) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onRaw(object);
            }
        }
    }

    /**
     * The MicEvent is forwarded as is.
     */
    @Override
    public void onAnnounce(MicEvent parser) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onAnnounce(parser);
            }
        }
    }

    /**
     * Uses the same EmoticonEvent type as onLiveNotice and onNoticeOther, but only through this
     * method.
     */
    @Override
    public void onRank(EmoticonEvent event) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onRank(event);
            }
        }
    }

    /**
     * The record bean passes by reference to every adapter.
     */
    @Override
    public void onRecordUpdate(RecordBreakingBean recordBreakingBean) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onRecordUpdate(recordBreakingBean);
            }
        }
    }

    /**
     * Passes no arguments, so adapters receive only the signal.
     */
    @Override
    public void onRefreshList() {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onRefreshList();
            }
        }
    }

    /**
     * Both balance values are forwarded as plain ints without checks, so negative values or zero
     * pass through.
     */
    @Override
    public void onBalanceChanged(int free, int incomes) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onBalanceChanged(free, incomes);
            }
        }
    }

    /**
     * The ArrayList of sessions is passed by reference, so every adapter sees the same list
     * object.
     */
    @Override
    public void onUserList(ArrayList<SessionInfo> sessions) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onUserList(sessions);
            }
        }
    }

    /**
     * Adapters are told of the close in ascending key order; nothing here removes them from the
     * array.
     */
    @Override
    public void onClose() {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onClose();
            }
        }
    }

    /**
     * The flag and the time value reach adapters exactly as received.
     */
    @Override
    public void onFlag(boolean isDNS, long time) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onFlag(isDNS, time);
            }
        }
    }

    /**
     * Same RoomStateEvent type as onGiftSent, dispatched separately.
     */
    @Override
    public void onGiftBox(RoomStateEvent event) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onGiftBox(event);
            }
        }
    }

    /**
     * onLinkClosed takes the same GiftEvent type. The two are dispatched independently.
     */
    @Override
    public void onLinkOpened(GiftEvent parser) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onLinkOpened(parser);
            }
        }
    }

    /**
     * Forwards the GiftEvent to each adapter in key order.
     */
    @Override
    public void onLinkClosed(GiftEvent parser) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onLinkClosed(parser);
            }
        }
    }

    /**
     * The RoomStateEvent goes unchanged to every adapter.
     */
    @Override
    public void onGiftDone(RoomStateEvent event) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onGiftDone(event);
            }
        }
    }

    /**
     * Adapters hear of the connection in ascending key order.
     */
    @Override
    public void onConnected() {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onConnected();
            }
        }
    }

    /**
     * Logs the error and prints its stack trace before dispatch, so the error is recorded even
     * when no adapters are registered.
     */
    @Override
    public void onError(Exception e) {
        // If e.getMessage() returns null, string concatenation appends the text null instead of
        // failing.
        Logger.logWarning("soccket", "==========onerror  1" + e.getMessage());
        e.printStackTrace();
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                // Every adapter receives the same exception object after the log line has been
                // written.
                connection.onError(e);
            }
        }
    }

    /**
     * Shares its bean type with onDailyTask, but is dispatched on its own.
     */
    @Override
    public void onTaskUpdate(ActorDailyTaskInfoBean event) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onTaskUpdate(event);
            }
        }
    }

    /**
     * Holds no reference of its own. Each call asks RoomFragmentManager.getInstance() again, so
     * dispatch follows whatever array the manager returns at that moment.
     */
    public SparseArray<MessageListener> getConnections() {
        return RoomFragmentManager.getInstance().getAdapters();
    }

    /**
     * The MessageParser is forwarded to each adapter in key order.
     */
    @Override
    public void onBulletin(MessageParser parser) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onBulletin(parser);
            }
        }
    }

    /**
     * Passes a SocketEventHandler, rather than a parsed event, to every adapter.
     */
    @Override
    public void onHistory(SocketEventHandler parser) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onHistory(parser);
            }
        }
    }

    /**
     * Forwards the number without a range check, so zero and negative values pass through.
     */
    @Override
    public void onCountdown(int num) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onCountdown(num);
            }
        }
    }

    /**
     * Like onCountdown, the int reaches adapters untouched.
     */
    @Override
    public void onStatusCode(int num) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onStatusCode(num);
            }
        }
    }

    /**
     * The StatItem is shared by reference with all adapters.
     */
    @Override
    public void onCoupon(StatItem statItem) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onCoupon(statItem);
            }
        }
    }

    /**
     * The CashBagDetailBean goes unchanged to each adapter.
     */
    @Override
    public void onCashBag(CashBagDetailBean cashBagDetailBean) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onCashBag(cashBagDetailBean);
            }
        }
    }

    /**
     * The ProgRoomChangeParser is forwarded to each adapter in key order.
     */
    @Override
    public void onTip(ProgRoomChangeParser parser) {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onTip(parser);
            }
        }
    }

    /**
     * Passes no arguments, so adapters receive only the signal, with lower keys first.
     */
    @Override
    public void onEnded() {
        if (getConnections().size() > 0) {
            for (int i = 0; i < getConnections().size(); i++) {
                int lns = getConnections().keyAt(i);
                MessageListener connection = getConnections().get(lns);
                connection.onEnded();
            }
        }
    }
}
