/*
 * Forwards each MessageListener callback to one wrapped listener, with the same arguments and on
 * the calling thread, so a bare instance behaves exactly like that listener. A subclass overrides
 * only the callbacks it wants to intercept and inherits plain forwarding for the rest. Because the
 * wrapper is itself a MessageListener, wrappers can be stacked, and each call passes down the
 * chain to the innermost listener. The wrapper keeps no state besides the delegate and adds no
 * locking, queuing or thread switch.
 */
package com.galmeto.kkcommon.sns.message;

import com.galmeto.kkcommon.okhttp.bean.DelayRedEnvelopeInfo;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.sns.parser2.ActivityEvent;
import com.galmeto.kkcommon.sns.parser2.AnnouncementEvent;
import com.galmeto.kkcommon.sns.parser2.AudienceCountParser;
import com.galmeto.kkcommon.sns.parser2.ChatEvent;
import com.galmeto.kkcommon.sns.parser2.EmoticonEvent;
import com.galmeto.kkcommon.sns.parser2.GiftEvent;
import com.galmeto.kkcommon.sns.parser2.LanguageContentParser;
import com.galmeto.kkcommon.sns.parser2.LoginBlackParser;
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
import com.galmeto.kkcommon.struct.ActorDailyTaskInfoBean;
import com.galmeto.kkcommon.struct.CashBagDetailBean;
import com.galmeto.kkcommon.struct.RecordBreakingBean;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.RoomSpec;
import com.galmeto.kkcommon.struct.SessionInfo;
import com.galmeto.kkcommon.struct.StatItem;
import com.galmeto.kkcommon.struct.SunshineStage;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Passes every MessageListener callback on to the listener it wraps. A subclass overrides the
 * callbacks it handles itself.
 */
public class SocketListenerWrapper implements MessageListener {

    /**
     * Every callback ends at this delegate. It is protected so an overriding subclass can still
     * reach it, and final so the target cannot change between callbacks.
     */
    protected final MessageListener listener;

    /**
     * There is no null check: a null listener is accepted here, but the first forwarded callback
     * then throws NullPointerException.
     */
    public SocketListenerWrapper(MessageListener listener) {
        this.listener = listener;
    }

    /**
     * As in every method here, an override that skips the super call stops this callback from
     * reaching the wrapped listener.
     */
    @Override
    public void onConnected() {
        listener.onConnected();
    }

    @Override
    public void onFlag(boolean allow, long time) {
        listener.onFlag(allow, time);
    }

    @Override
    public void onCodeEvent(int funid, int errno) {
        listener.onCodeEvent(funid, errno);
    }

    @Override
    public void onUserList(ArrayList<SessionInfo> list) {
        listener.onUserList(list);
    }

    @Override
    public void onReset() {
        listener.onReset();
    }

    @Override
    public void onRefresh() {
        listener.onRefresh();
    }

    /**
     * The exception object is handed on unchanged; the wrapper neither logs nor swallows it, so
     * any error handling belongs to the delegate.
     */
    @Override
    public void onError(Exception e) {
        listener.onError(e);
    }

    @Override
    public void onTotalChanged(long diff, long total) {
        listener.onTotalChanged(diff, total);
    }

    @Override
    public void onSystemMessage(LanguageContentParser parser) {
        listener.onSystemMessage(parser);
    }

    /**
     * Nothing here changes state, so the wrapper stays usable after onClose and later callbacks
     * still reach the delegate.
     */
    @Override
    public void onClose() {
        listener.onClose();
    }

    @Override
    public void onDone() {
        listener.onDone();
    }

    @Override
    public void onRefreshList() {
        listener.onRefreshList();
    }

    @Override
    public void onEnded() {
        listener.onEnded();
    }

    @Override
    public void onRoomInfoParsed(RoomInfoParser parser) {
        listener.onRoomInfoParsed(parser);
    }

    @Override
    public void onRoomInfo(ModeEvent event) {
        listener.onRoomInfo(event);
    }

    @Override
    public void onConfig(PlayerEvent event) {
        listener.onConfig(event);
    }

    @Override
    public void onCashBag(CashBagDetailBean cashBagBean) {
        listener.onCashBag(cashBagBean);
    }

    @Override
    public void onBalanceChanged(int chance, int leftTime) {
        listener.onBalanceChanged(chance, leftTime);
    }

    @Override
    public void onPrize(PmcParser parser) {
        listener.onPrize(parser);
    }

    @Override
    public void onSignIn(AnnouncementEvent event) {
        listener.onSignIn(event);
    }

    @Override
    public void onAlert(MessageParser parser) {
        listener.onAlert(parser);
    }

    /**
     * Both arguments reach the delegate as given; the wrapper does no filtering by msgTag.
     */
    @Override
    public void onStatus(RoomSpec spec, int msgTag) {
        listener.onStatus(spec, msgTag);
    }

    @Override
    public void onSpecial(AudienceCountParser parser) {
        listener.onSpecial(parser);
    }

    @Override
    public void onCreditInfo(ActivityEvent event) {
        listener.onCreditInfo(event);
    }

    /**
     * The JSONObject is the same instance, not a copy, so changes the delegate makes to it are
     * visible to the caller.
     */
    @Override
    public void onRaw(JSONObject jsonObject) {
        listener.onRaw(jsonObject);
    }

    @Override
    public void onCountdown(int countDown) {
        listener.onCountdown(countDown);
    }

    @Override
    public void onCoupon(StatItem statItem) {
        listener.onCoupon(statItem);
    }

    @Override
    public void onEventFinished() {
        listener.onEventFinished();
    }

    @Override
    public void onTeam(UserInfoParser parser) {
        listener.onTeam(parser);
    }

    @Override
    public void onTaskUpdate(ActorDailyTaskInfoBean trimInfoBean) {
        listener.onTaskUpdate(trimInfoBean);
    }

    @Override
    public void onTaskNotice(AudienceCountParser parser) {
        listener.onTaskNotice(parser);
    }

    @Override
    public void onTaskDone(SeatEvent event) {
        listener.onTaskDone(event);
    }

    @Override
    public void onAward(SeatEvent event) {
        listener.onAward(event);
    }

    /**
     * giftCount is forwarded as it is; a zero or negative count is not checked here.
     */
    @Override
    public void onGiftReceived(Gift giftInfo, int giftCount) {
        listener.onGiftReceived(giftInfo, giftCount);
    }

    @Override
    public void onGiftSent(RoomStateEvent event) {
        listener.onGiftSent(event);
    }

    @Override
    public void onGiftDone(RoomStateEvent event) {
        listener.onGiftDone(event);
    }

    @Override
    public void onGiftBox(RoomStateEvent event) {
        listener.onGiftBox(event);
    }

    /**
     * The stage list is passed by reference, so the caller and the delegate see the same list and
     * any change either one makes to it.
     */
    @Override
    public void onRankList(List<SunshineStage> stageList, int progressDay, int stage) {
        listener.onRankList(stageList, progressDay, stage);
    }

    @Override
    public void onStateChanged(MessageParser parser) {
        listener.onStateChanged(parser);
    }

    @Override
    public void onDelayRedEnvelope(DelayRedEnvelopeInfo info) {
        listener.onDelayRedEnvelope(info);
    }

    @Override
    public void onDailyTask(ActorDailyTaskInfoBean info) {
        listener.onDailyTask(info);
    }

    /**
     * This is the only callback with a result, and the wrapper returns the delegate's answer
     * unchanged. An override that returns without asking the delegate decides the result for the
     * whole chain.
     */
    @Override
    public boolean onUnknownMessage(int tag, JSONObject obj) {
        return listener.onUnknownMessage(tag, obj);
    }

    @Override
    public void onNoticeOther(EmoticonEvent event) {
        listener.onNoticeOther(event);
    }

    @Override
    public void onLiveNotice(EmoticonEvent event) {
        listener.onLiveNotice(event);
    }

    @Override
    public void onTip(ProgRoomChangeParser event) {
        listener.onTip(event);
    }

    @Override
    public void onLinkOpened(GiftEvent event) {
        listener.onLinkOpened(event);
    }

    @Override
    public void onLinkClosed(GiftEvent event) {
        listener.onLinkClosed(event);
    }

    /**
     * The key is passed on unchanged, null included, since the wrapper never reads it.
     */
    @Override
    public void onRequestDone(String key) {
        listener.onRequestDone(key);
    }

    @Override
    public void onRecordUpdate(RecordBreakingBean recordInfo) {
        listener.onRecordUpdate(recordInfo);
    }

    @Override
    public void onRecordBroken(RecordBreakingBean recordInfo) {
        listener.onRecordBroken(recordInfo);
    }

    @Override
    public void onAdd(LoginBlackParser parser) {
        listener.onAdd(parser);
    }

    @Override
    public void onBroadcast(ChatEvent event) {
        listener.onBroadcast(event);
    }

    /**
     * The SocketEventHandler is forwarded as received, and the wrapper does not call its parse().
     * Its fields therefore hold whatever the caller left in them.
     */
    @Override
    public void onHistory(SocketEventHandler handler) {
        listener.onHistory(handler);
    }

    @Override
    public void onRoomSwitch(RoomMember member) {
        listener.onRoomSwitch(member);
    }

    @Override
    public void onRedirect() {
        listener.onRedirect();
    }

    @Override
    public void onBoxInfo(RoomMessageEvent event) {
        listener.onBoxInfo(event);
    }

    @Override
    public void onBulletin(MessageParser parser) {
        listener.onBulletin(parser);
    }

    @Override
    public void onAnnounce(MicEvent event) {
        listener.onAnnounce(event);
    }

    @Override
    public void onRank(EmoticonEvent event) {
        listener.onRank(event);
    }

    /**
     * A new abstract method added to MessageListener needs a matching forward in this class, or
     * the class no longer compiles, since it is not abstract.
     */
    @Override
    public void onStatusCode(int msgTag) {
        listener.onStatusCode(msgTag);
    }
}
