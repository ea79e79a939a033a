/*
 * Accepts only two action ids among the messages passed to onUnknownMessage, and gives every typed
 * MessageListener callback an empty body. onUnknownMessage hands each message to the protected
 * shouldHandle, which logs the payload and then answers by id. A subclass can change the accepted
 * ids by overriding that one method, and can pick up typed events by overriding the matching
 * callbacks. No state is kept beyond the log tag.
 */
package com.galmeto.kkpush.event.listener;

import com.galmeto.kkcommon.okhttp.bean.DelayRedEnvelopeInfo;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.message.SocketEventHandler;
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
import com.galmeto.kkcommon.sns.parser2.PmcParser;
import com.galmeto.kkcommon.sns.parser2.ProgRoomChangeParser;
import com.galmeto.kkcommon.sns.parser2.RoomInfoParser;
import com.galmeto.kkcommon.sns.parser2.RoomMessageEvent;
import com.galmeto.kkcommon.sns.parser2.PlayerEvent;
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
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkpush.room.BaseKKPushFragment;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Simple socket event listener.
 */
@NBSInstrumented
public class RoomEventListener implements MessageListener {
    /**
     * Always the string RoomEventListener, even in a subclass, because the class literal is fixed
     * rather than taken from getClass().
     */
    private final String logTag = RoomEventListener.class.getSimpleName();

    /**
     * Both room and room.getRoomActivity() are dereferenced here, so both must be non-null or
     * construction throws NullPointerException.
     */
    public RoomEventListener(BaseKKPushFragment room) {
        room.getRoomActivity().getRoomId();
    }

    @Override
    public boolean onUnknownMessage(int actionId, JSONObject data) {
        // The result comes entirely from shouldHandle; this method adds no checks of its own.
        return shouldHandle(actionId, data);
    }

    /**
     * Returns true only for action ids 10010206 and 10010223: 10010223 gives true, while 10010204
     * gives false. The payload is logged first for every id, and data must be non-null because
     * toString is called on it unconditionally.
     */
    protected boolean shouldHandle(int actionId, JSONObject data) {
        Logger.logInfo(logTag, "hand : " + data.toString());
        return actionId == 10010206 || actionId == 10010223;
    }

    @Override
    public void onRoomInfoParsed(RoomInfoParser roomInfo) {

    }

    @Override
    public void onRoomInfo(ModeEvent event) {

    }

    @Override
    public void onEnded() {

    }

    @Override
    public void onGiftSent(RoomStateEvent myString) {

    }

    @Override
    public void onSystemMessage(LanguageContentParser obj) {

    }

    /**
     * Ignores both the spec and the version number; this class records no room status.
     */
    @Override
    public void onStatus(RoomSpec roomSpec, int version) {

    }

    @Override
    public void onHistory(SocketEventHandler history) {

    }

    @Override
    public void onRequestDone(String code) {

    }

    @Override
    public void onBroadcast(ChatEvent ev) {

    }

    @Override
    public void onRank(EmoticonEvent msg) {

    }

    @Override
    public void onDone() {

    }

    @Override
    public void onSignIn(AnnouncementEvent announcementEv) {

    }

    /**
     * The session list is not read, so an empty or null list has no effect here.
     */
    @Override
    public void onUserList(ArrayList<SessionInfo> picUrlList) {

    }

    @Override
    public void onEventFinished() {

    }

    @Override
    public void onRedirect() {

    }

    @Override
    public void onLiveNotice(EmoticonEvent msg) {

    }

    @Override
    public void onTip(ProgRoomChangeParser tipMsg) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onCreditInfo(ActivityEvent creditEv) {

    }

    @Override
    public void onCountdown(int seconds) {

    }

    @Override
    public void onAward(SeatEvent award) {

    }

    @Override
    public void onTeam(UserInfoParser team) {

    }

    @Override
    public void onNoticeOther(EmoticonEvent msg) {

    }

    @Override
    public void onRecordUpdate(RecordBreakingBean recorUp) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onTaskDone(SeatEvent taskDone) {

    }

    @Override
    public void onFlag(boolean isManager, long sentUserId) {

    }

    @Override
    public void onGiftBox(RoomStateEvent boxMsg) {

    }

    @Override
    public void onTotalChanged(long rich, long charm) {

    }

    /**
     * The update list, sunshine sum and top count are all discarded; nothing here reads
     * SunshineStage entries.
     */
    @Override
    public void onRankList(List<SunshineStage> updateList, int sunshineSum, int topNum) {

    }

    /**
     * Gift and count are ignored, so a giftCount of zero or below needs no handling in this class.
     */
    @Override
    public void onGiftReceived(Gift newMsg, int giftCount) {

    }

    @Override
    public void onBoxInfo(RoomMessageEvent boxPlay) {

    }

    @Override
    public void onAdd(LoginBlackParser newIn) {

    }

    @Override
    public void onLinkOpened(GiftEvent linkEv) {

    }

    @Override
    public void onLinkClosed(GiftEvent linkEv) {

    }

    @Override
    public void onTaskUpdate(ActorDailyTaskInfoBean actorTask) {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onBulletin(MessageParser bulletin) {

    }

    @Override
    public void onPrize(PmcParser prizeEv) {

    }

    @Override
    public void onAlert(MessageParser msgObj) {

    }

    @Override
    public void onStatusCode(int statusCode) {

    }

    @Override
    public void onGiftDone(RoomStateEvent received) {
    }

    @Override
    public void onAnnounce(MicEvent announce) {
    }

    @Override
    public void onTaskNotice(AudienceCountParser countEv) {
    }

    @Override
    public void onStateChanged(MessageParser state) {

    }

    /**
     * Nothing is logged for the exception here, unlike shouldHandle, which logs every payload it
     * sees.
     */
    @Override
    public void onError(Exception exception) {
    }

    @Override
    public void onRecordBroken(RecordBreakingBean broken) {
    }

    /**
     * Raw JSON messages get no handling or logging here; only the onUnknownMessage path logs
     * payloads.
     */
    @Override
    public void onRaw(JSONObject msg) {
    }

    @Override
    public void onBalanceChanged(int amount, int total) {
    }

    @Override
    public void onRoomSwitch(RoomMember roomMember) {
    }

    @Override
    public void onSpecial(AudienceCountParser specialEv) {
    }

    @Override
    public void onCodeEvent(int code, int ts) {
    }

    @Override
    public void onDailyTask(ActorDailyTaskInfoBean dailyTaskInfo) {

    }

    @Override
    public void onDelayRedEnvelope(DelayRedEnvelopeInfo red) {

    }

    @Override
    public void onCoupon(StatItem couponInfo) {
    }

    @Override
    public void onCashBag(CashBagDetailBean cashBagDetailBean) {
    }

    @Override
    public void onConfig(PlayerEvent notice) {
    }

    /**
     * Like every callback above, this one has an empty body; any method added to MessageListener
     * needs a matching override in this class.
     */
    @Override
    public void onRefreshList() {
    }

}
