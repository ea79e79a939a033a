/*
 * Declares the callbacks through which decoded socket messages reach the application.
 * InMessageThread calls one of them per message tag, and OutMessageThread calls onCodeEvent when a
 * send finds the socket not connected. Several callbacks receive the parser or event object itself
 * rather than extracted values.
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

public interface MessageListener {

    void onConnected();

    void onFlag(boolean allow, long time);

    /**
     * The two callers fill these slots differently. InMessageThread passes the message tag as
     * funid and -1 as errno, while OutMessageThread passes 101 as funid and the failed message's
     * tag as errno.
     */
    void onCodeEvent(int funid, int errno);

    void onUserList(ArrayList<SessionInfo> list);

    void onReset();

    void onRefresh();

    void onError(Exception e);

    /**
     * InMessageThread always passes 0 as diff, with total read from the message.
     */
    void onTotalChanged(long diff, long total);

    void onSystemMessage(LanguageContentParser parser);

    void onClose();

    void onDone();

    void onRefreshList();

    void onEnded();

    /**
     * Still called by InMessageThread for tag 10010204.
     */
    @Deprecated
    void onRoomInfoParsed(RoomInfoParser parser);

    void onRoomInfo(ModeEvent event);

    void onConfig(PlayerEvent event);


    void onCashBag(CashBagDetailBean cashBagBean);

    /**
     * A chance of -1 means the message had no "chance" key.
     */
    void onBalanceChanged(int chance, int leftTime);


    void onPrize(PmcParser parser);

    void onSignIn(AnnouncementEvent event);

    void onAlert(MessageParser parser);


    /**
     * spec is null when msgTag is 28. When msgTag is 0, spec is the RoomSpec parsed from a status
     * message.
     */
    void onStatus(RoomSpec spec, int msgTag);

    void onSpecial(AudienceCountParser parser);

    void onCreditInfo(ActivityEvent event);

    /**
     * Receives the message JSON with no decoding applied.
     */
    void onRaw(JSONObject jsonObject);

    void onCountdown(int countDown);

    void onCoupon(StatItem statItem);

    void onEventFinished();

    void onTeam(UserInfoParser parser);

    void onTaskUpdate(ActorDailyTaskInfoBean trimInfoBean);

    void onTaskNotice(AudienceCountParser parser);

    void onTaskDone(SeatEvent event);

    void onAward(SeatEvent event);

    /**
     * The gift name is empty when GiftManager has no entry for the id. giftCount is 0 when the
     * message omits "count".
     */
    void onGiftReceived(Gift giftInfo, int giftCount);

    void onGiftSent(RoomStateEvent event);

    void onGiftDone(RoomStateEvent event);

    void onGiftBox(RoomStateEvent event);

    /**
     * InMessageThread fills these from SunshineRuleParser's getStages, getAddStarLevel and
     * getAddRichLevel, in that order.
     */
    void onRankList(List<SunshineStage> stageList, int progressDay, int stage);

    void onStateChanged(MessageParser parser);

    void onDelayRedEnvelope(DelayRedEnvelopeInfo info);

    void onDailyTask(ActorDailyTaskInfoBean info);

    /**
     * Called for any tag that no registered handler consumed and that the dispatcher's switch does
     * not list.
     */
    boolean onUnknownMessage(int tag, JSONObject obj);

    void onNoticeOther(EmoticonEvent event);

    void onLiveNotice(EmoticonEvent event);

    void onTip(ProgRoomChangeParser event);

    void onLinkOpened(GiftEvent event);

    void onLinkClosed(GiftEvent event);

    void onRequestDone(String key);

    void onRecordUpdate(RecordBreakingBean recordInfo);

    void onRecordBroken(RecordBreakingBean recordInfo);

    void onAdd(LoginBlackParser parser);

    void onBroadcast(ChatEvent event);

    void onHistory(SocketEventHandler handler);

    void onRoomSwitch(RoomMember member);

    void onRedirect();

    void onBoxInfo(RoomMessageEvent event);

    void onBulletin(MessageParser parser);

    void onAnnounce(MicEvent event);

    void onRank(EmoticonEvent event);

    void onStatusCode(int msgTag);
}
