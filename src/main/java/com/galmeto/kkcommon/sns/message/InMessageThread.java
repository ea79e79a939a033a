/*
 * Turns each incoming text message into a JSONObject, reads its numeric tag through BaseParser,
 * and routes it to a single MessageListener callback. Registered MessageHandler instances see the
 * message before the switch does. Each switch case builds the parser or event class for its tag,
 * calls parse(), and hands the result or selected values to the listener. Tags that no case lists
 * go to onUnknownMessage. The connection state set through setConnectionState gates all of this
 * work, and some cases also depend on AppSettings.serverType or write into CommonSetting.
 */
package com.galmeto.kkcommon.sns.message;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.cfg.AppSettings;
import com.galmeto.kkcommon.okhttp.bean.DelayRedEnvelopeInfo;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.sns.parser2.ActivityEvent;
import com.galmeto.kkcommon.sns.parser2.AnnouncementEvent;
import com.galmeto.kkcommon.sns.parser2.AudienceCountParser;
import com.galmeto.kkcommon.sns.parser2.BaseParser;
import com.galmeto.kkcommon.sns.parser2.ChatEvent;
import com.galmeto.kkcommon.sns.message.parser2.CloseEvent;
import com.galmeto.kkcommon.sns.message.parser2.DoneEvent;
import com.galmeto.kkcommon.sns.parser2.EmoticonEvent;
import com.galmeto.kkcommon.sns.message.parser2.EventFinishedParser;
import com.galmeto.kkcommon.sns.message.parser2.GenericParser;
import com.galmeto.kkcommon.sns.parser2.GiftEvent;
import com.galmeto.kkcommon.sns.parser2.LanguageContentParser;
import com.galmeto.kkcommon.sns.message.parser2.ListRefreshParser;
import com.galmeto.kkcommon.sns.parser2.LoginBlackParser;
import com.galmeto.kkcommon.sns.parser2.MessageParser;
import com.galmeto.kkcommon.sns.parser2.MicEvent;
import com.galmeto.kkcommon.sns.parser2.ModeEvent;
import com.galmeto.kkcommon.sns.parser2.PkStageParser;
import com.galmeto.kkcommon.sns.parser2.PlayerEvent;
import com.galmeto.kkcommon.sns.parser2.PmcParser;
import com.galmeto.kkcommon.sns.parser2.RedPacketParser;
import com.galmeto.kkcommon.sns.message.parser2.RedirectEvent;
import com.galmeto.kkcommon.sns.message.parser2.RefreshListEvent;
import com.galmeto.kkcommon.sns.message.parser2.RefreshParser;
import com.galmeto.kkcommon.sns.parser2.RoomInfoParser;
import com.galmeto.kkcommon.sns.parser2.RoomMessageEvent;
import com.galmeto.kkcommon.sns.parser2.RoomStateEvent;
import com.galmeto.kkcommon.sns.parser2.SeatEvent;
import com.galmeto.kkcommon.sns.message.parser2.SessionListParser;
import com.galmeto.kkcommon.sns.message.parser2.StatusEvent;
import com.galmeto.kkcommon.sns.parser2.SunshineRuleParser;
import com.galmeto.kkcommon.sns.parser2.UserInfoParser;
import com.galmeto.kkcommon.struct.ActorDailyTaskInfoBean;
import com.galmeto.kkcommon.struct.CashBagDetailBean;
import com.galmeto.kkcommon.struct.RecordBreakingBean;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.SessionInfo;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息的分发,把json转换成javabean类型.
 */
@NBSInstrumented
public class InMessageThread extends MessageThread {

    /**
     * Holds the broadcaster passed to the constructor. Every branch checks it for null before
     * calling it, so with no listener a message is still parsed, and any side effects of parsing
     * still happen, but no callback is made.
     */
    MessageListener listener;
    /**
     * Only the parsers that take a Context receive it: EventFinishedParser, GiftEvent, DoneEvent,
     * CloseEvent and RedirectEvent.
     */
    protected Context context;
    /**
     * Starts as CONNECTED, so messages are processed before any state is set. Only CLOSED makes
     * doTask drop messages.
     */
    private ConnectionState connectionState = ConnectionState.CONNECTED;

    /**
     * The broadcaster is stored in a MessageListener field, so SocketListenerBroadcaster must be
     * assignable to MessageListener for this to compile. The tag set here prefixes every log line
     * from this thread.
     */
    public InMessageThread(Context c, SocketListenerBroadcaster broadcaster) {
        tag = "MessageInThread";
        context = c;
        listener = broadcaster;
    }

    /**
     * Runs these steps in order: the closed check, a priority change, JSON parsing, the skip
     * check, the registered handlers, then the tag switch. Each early return ends handling of that
     * one message only.
     */
    @Override
    protected void doTask(String msg) {
        Logger.logDebug(tag, "doTask->" + msg);
        // The check comes before parsing, so a message arriving after close costs one log line and
        // nothing more.
        if (connectionState == ConnectionState.CLOSED) {
            return;
        }
        // Lowers the priority of the thread running doTask on every processed message, so parsing
        // and callbacks run at background priority.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        JSONObject jsonObject = null;

        // Malformed text is logged and leaves jsonObject null. The check below then turns that
        // into a quiet return instead of an exception reaching the caller.
        try {
            jsonObject = NBSJSONObjectInstrumentation.init(msg);
        } catch (JSONException e) {
            Logger.logWarning(tag, "JSONObject format error:"
                    + e.getMessage());
            e.printStackTrace();
        }

        // The raw string is logged in full so that an unparsable payload can be inspected.
        if (jsonObject == null) {
            Logger.logWarning(tag, "what msg ?!! ->" + msg);
            return;
        }

        // BaseParser.shouldSkip decides from the JSON alone. A skipped message reaches neither the
        // handlers nor the listener.
        if (BaseParser.shouldSkip(jsonObject)) return;

        // The same tag value feeds both the handler loop and the switch below.
        int msgTag = BaseParser.getMsgTag(jsonObject);
        Logger.logDebug(tag, "msgTag->" + msgTag);
        // 先交给注册的处理器,处理过的消息不再分发
        if (handlers != null) {
            for (MessageHandler h : handlers) {
                if (h.handle(msgTag, jsonObject)) {
                    return;
                }
            }
        }
        // Most cases follow one pattern: construct the parser for the tag, parse, then notify the
        // listener if present. Event types also call clear() afterwards. Cases that share a parser
        // differ only in which callback they call.
        switch (msgTag) {
            // The payload of these five tags is not read. Only the tag value itself reaches
            // onStatusCode.
            case 5:
            case 8:
            case 9:
            case 10:
            case 11:
                if (null != listener) {
                    listener.onStatusCode(msgTag);
                }
                break;
            // clear() runs only after onSignIn returns, so the event is still in its parsed state
            // during the callback. The same order holds in every branch that clears.
            case 21:
                AnnouncementEvent announcementEvent = new AnnouncementEvent(jsonObject);
                announcementEvent.parse();
                if (null != listener) {
                    listener.onSignIn(announcementEvent);
                }
                announcementEvent.clear();
                break;
            // Tag 28 calls onStatus with a null RoomSpec and 28 as the tag. Tag 10010393 below
            // passes a parsed RoomSpec with 0 instead, so listeners can tell the two apart by the
            // second argument.
            case 28:
                if (null != listener) {
                    listener.onStatus(null, 28);
                }
                break;
            case 10010201:
                RoomMessageEvent roomMessageEvent = new RoomMessageEvent(jsonObject);
                roomMessageEvent.parse();
                if (null != listener) {
                    listener.onBoxInfo(roomMessageEvent);
                }
                roomMessageEvent.clear();
                break;
            case 10010204:
                // Unlike the event branches, this parser is not cleared after dispatch.
                // onRoomInfoParsed is marked deprecated in the listener but is still called here.
                RoomInfoParser infoBean = new RoomInfoParser(jsonObject);
                infoBean.parse();
                if (null != listener) {
                    listener.onRoomInfoParsed(infoBean);
                }
                break;
            // Listed explicitly so that these two tags are consumed silently instead of falling to
            // default and onUnknownMessage.
            case 10010207:
            case 10010370:
                break;
            case 10010208:
                MicEvent micEvent = new MicEvent(jsonObject);
                micEvent.parse();
                if (null != listener) {
                    listener.onAnnounce(micEvent);
                }
                micEvent.clear();
                break;
            case 10010209:
                EmoticonEvent rankEvent = new EmoticonEvent(jsonObject);
                rankEvent.parse();
                if (null != listener) {
                    listener.onRank(rankEvent);
                }
                rankEvent.clear();
                break;
            case 10010238:
                ModeEvent modeEvent = new ModeEvent(jsonObject);
                modeEvent.parse();
                if (null != listener) {
                    listener.onRoomInfo(modeEvent);
                }
                modeEvent.clear();
                break;
            case 10010265:
                PmcParser pmcBean = new PmcParser(jsonObject);
                pmcBean.parse();
                if (null != listener) {
                    listener.onPrize(pmcBean);
                }
                break;
            case 10010266:
                // The parser is constructed and parsed, but its result is not kept. The listener
                // receives a call with no data.
                new EventFinishedParser(jsonObject, context).parse();
                if (null != listener) {
                    listener.onEventFinished();
                }
                break;
            // Tags 10010267 and 10010268 parse the same GiftEvent with the Context. Only the
            // callback differs: the first calls onLinkOpened and the second calls onLinkClosed.
            case 10010267:
                GiftEvent openEvent = new GiftEvent(jsonObject, context);
                openEvent.parse();
                if (null != listener) {
                    listener.onLinkOpened(openEvent);
                }
                break;
            case 10010268:
                GiftEvent closeEvent = new GiftEvent(jsonObject, context);
                closeEvent.parse();
                if (null != listener) {
                    listener.onLinkClosed(closeEvent);
                }
                break;
            case 10010300:
                ActivityEvent creditEvent = new ActivityEvent(jsonObject);
                creditEvent.parse();
                if (null != listener) {
                    listener.onCreditInfo(creditEvent);
                }
                creditEvent.clear();
                break;
            // One PkStageParser serves both tags, and the tag chooses what is delivered. 10010305
            // sends getActor() to onCountdown, and 10010391 sends getStageInfo() to onCoupon.
            case 10010305:
            case 10010391:
                PkStageParser pkStageParser = new PkStageParser(jsonObject);
                pkStageParser.parse();
                if (null != listener) {
                    if (msgTag == 10010305) {
                        listener.onCountdown(pkStageParser.getActor());
                    } else {
                        listener.onCoupon(pkStageParser.getStageInfo());
                    }
                }
                pkStageParser.clear();
                break;
            case 10010320:
                // The member is parsed and extracted before the listener check, so parsing happens
                // even when there is no listener.
                RedirectEvent.MemberParser memberParser = new RedirectEvent.MemberParser(jsonObject);
                memberParser.parse();
                RoomMember member = memberParser.getMember();
                if (null != listener) {
                    listener.onRoomSwitch(member);
                }
                memberParser.clear();
                break;
            case 10010353:
                // chance defaults to -1 when the key is absent, so a listener can tell a missing
                // value from zero. leftTime defaults to 0. For example, {"chance":3} gives
                // onBalanceChanged(3, 0), and {} gives (-1, 0).
                int chance = jsonObject.optInt("chance", -1);
                int leftTime = jsonObject.optInt("leftTime");
                if (null != listener) {
                    listener.onBalanceChanged(chance, leftTime);
                }
                break;
            case 10010354:
                // Builds a Gift from giftId and unit, and takes the name from GiftManager's
                // catalogue. A giftId that findGift does not return still produces a Gift with
                // that id and an empty name.
                Gift receiveFormGift = new Gift();
                receiveFormGift.setId(jsonObject.optInt("giftId"));
                NullSafe.ifPresentOrElse(GiftManager.getInstance().findGift(receiveFormGift.getId()), gift -> receiveFormGift.setName(gift.getName()), () -> receiveFormGift.setName(""));
                receiveFormGift.setUnit(jsonObject.optString("unit"));
                if (null != listener) {
                    // count defaults to 0 when absent, since optInt returns 0 for a missing key.
                    int giftCount = jsonObject.optInt("count");
                    listener.onGiftReceived(receiveFormGift, giftCount);
                }
                break;
            case 10010373:
                if (null != listener) {
                    // The undecoded JSONObject goes straight to the listener, which does its own
                    // reading.
                    listener.onRaw(jsonObject);
                }
                break;
            case 10010375:
                SessionListParser sessionListParser = new SessionListParser(jsonObject);
                sessionListParser.parse();
                // The list is stored in CommonSetting through setGiftList even when no listener is
                // set. A null list skips that store but is still passed to onUserList as null.
                ArrayList<SessionInfo> list = sessionListParser.getSessions();
                if (list != null) {
                    CommonSetting.getInstance().setGiftList(list);
                }
                if (null != listener) {
                    listener.onUserList(list);
                }
                break;
            case 10010376:
                // Tags 10010376, 10010377 and 10010378 all parse a RoomStateEvent. They differ
                // only in the callback: onGiftSent, onGiftDone or onGiftBox.
                RoomStateEvent roomStateEvent = new RoomStateEvent(jsonObject);
                roomStateEvent.parse();
                if (null != listener) {
                    listener.onGiftSent(roomStateEvent);
                }
                roomStateEvent.clear();
                break;
            case 10010377:
                RoomStateEvent giftDoneEvent = new RoomStateEvent(jsonObject);
                giftDoneEvent.parse();
                if (null != listener) {
                    listener.onGiftDone(giftDoneEvent);
                }
                giftDoneEvent.clear();
                break;
            case 10010378:
                RoomStateEvent giftBoxEvent = new RoomStateEvent(jsonObject);
                giftBoxEvent.parse();
                if (null != listener) {
                    listener.onGiftBox(giftBoxEvent);
                }
                giftBoxEvent.clear();
                break;
            case 10010382:
                // onEnded fires before the refresh parse and onRefreshList fires after it. Tag
                // 10010804 keeps the same order with RefreshListEvent.
                if (null != listener) {
                    listener.onEnded();
                }
                new ListRefreshParser(jsonObject).parse();
                if (null != listener) {
                    listener.onRefreshList();
                }
                break;
            case 10010383:
                ChatEvent chatEvent = new ChatEvent(jsonObject);
                chatEvent.parse();
                if (null != listener) {
                    listener.onBroadcast(chatEvent);
                }
                break;
            case 10010384:
                // This case and the next two act only when AppSettings.serverType is 2. With any
                // other value the tag is consumed with no parse and no callback, and it does not
                // reach onUnknownMessage.
                if (AppSettings.serverType == 2) {
                    new DoneEvent(jsonObject, context).parse();
                    if (null != listener) {
                        listener.onDone();
                    }
                }
                break;
            case 10010385:
                if (AppSettings.serverType == 2) {
                    new CloseEvent(jsonObject, context).parse();
                    if (null != listener) {
                        listener.onClose();
                    }
                }
                break;
            case 10010387:
                if (AppSettings.serverType == 2) {
                    new RedirectEvent(jsonObject, context).parse();
                    if (null != listener) {
                        listener.onRedirect();
                    }
                }
                break;
            case 10010389:
                SunshineRuleParser sunParser = new SunshineRuleParser(jsonObject);
                sunParser.parse();
                if (null != listener) {
                    // The three parser values map by position to the stageList, progressDay and
                    // stage parameters of onRankList.
                    listener.onRankList(sunParser.getStages(), sunParser.getAddStarLevel(),
                            sunParser.getAddRichLevel());
                }
                sunParser.clear();
                break;
            case 10010393:
                StatusEvent statusEvent = new StatusEvent(jsonObject);
                statusEvent.parse();
                if (null != listener) {
                    // Passes 0 as the tag argument, which separates this path from the tag-28 call
                    // to onStatus above.
                    listener.onStatus(statusEvent.getRoomSpec(), 0);
                }
                statusEvent.clear();
                break;
            case 10010407:
            case 10010409:
                // Tags 10010407 and 10010409 only parse and call onRefreshList. Unlike 10010382
                // and 10010804, they never call onEnded.
                new RefreshParser(jsonObject).parse();
                if (null != listener) {
                    listener.onRefreshList();
                }
                break;
            case 10010701:
                // Each GenericParser here is created as an anonymous subclass through the empty
                // braces. The callback happens only when parse leaves a non-null value, so a
                // payload that yields no value produces no call.
                GenericParser<ActorDailyTaskInfoBean> trimParser = new GenericParser<ActorDailyTaskInfoBean>(jsonObject) {
                };
                trimParser.parse();
                if (null != listener && trimParser.value != null) {
                    listener.onTaskUpdate(trimParser.value);
                }
                break;
            case 10010710:
                // Only a message that carries "total" reaches the listener. diff is always 0 here,
                // and optLong gives 0 if the key holds something that is not a number.
                if (jsonObject.has("total")) {
                    if (null != listener) {
                        long total = jsonObject.optLong("total", 0);
                        listener.onTotalChanged(0, total);
                    }
                }
                break;
            case 10010800:
            case 10010898:
                // Tags 10010800 and 10010898 share RedPacketParser. The tag is written into funTag
                // so the listener can tell which one produced the CashBagDetailBean.
                RedPacketParser redParser = new RedPacketParser(jsonObject);
                redParser.parse();
                CashBagDetailBean cashBagDetailBean = redParser.getCashBag();
                cashBagDetailBean.funTag = msgTag;
                if (null != listener) {
                    listener.onCashBag(cashBagDetailBean);
                }
                redParser.clear();
                break;
            case 10010804:
                if (null != listener) {
                    listener.onEnded();
                }
                new RefreshListEvent(jsonObject).parse();
                if (null != listener) {
                    listener.onRefreshList();
                }
                break;
            case 10040002:
                // The parser object itself is passed to onTeam and is not cleared afterwards.
                UserInfoParser auchProfileBean = new UserInfoParser(jsonObject);
                auchProfileBean.parse();
                if (null != listener) {
                    listener.onTeam(auchProfileBean);
                }
                break;
            case 10040003:
                GenericParser<DelayRedEnvelopeInfo> delayRedParser = new GenericParser<DelayRedEnvelopeInfo>(jsonObject) {
                };
                delayRedParser.parse();
                // The value is read before clear() runs, so the local reference is what the
                // listener receives.
                DelayRedEnvelopeInfo delayRedInfo = delayRedParser.value;
                if (null != listener && delayRedInfo != null) {
                    listener.onDelayRedEnvelope(delayRedInfo);
                }
                delayRedParser.clear();
                break;
            case 10040111:
                GenericParser<ActorDailyTaskInfoBean> updateParser = new GenericParser<ActorDailyTaskInfoBean>(jsonObject) {
                };
                updateParser.parse();
                ActorDailyTaskInfoBean info = updateParser.value;
                if (null != listener && info != null) {
                    listener.onDailyTask(info);
                }
                updateParser.clear();
                break;
            case 10040112:
                // Tags 10040112 and 10040113 both parse a RecordBreakingBean. 10040112 calls
                // onRecordUpdate and 10040113 calls onRecordBroken, each only for a non-null
                // value.
                GenericParser<RecordBreakingBean> preCreditParser = new GenericParser<RecordBreakingBean>(jsonObject) {
                };
                preCreditParser.parse();
                if (null != listener && preCreditParser.value != null) {
                    listener.onRecordUpdate(preCreditParser.value);
                }
                break;
            case 10040113:
                GenericParser<RecordBreakingBean> breakCreditParser = new GenericParser<RecordBreakingBean>(jsonObject) {
                };
                breakCreditParser.parse();
                if (null != listener && breakCreditParser.value != null) {
                    listener.onRecordBroken(breakCreditParser.value);
                }
                break;
            case 10040117:
                // Without a "requestKey" key the message is dropped. With it, the key's string
                // value is passed to onRequestDone.
                if (jsonObject.has("requestKey")) {
                    if (null != listener) {
                        listener.onRequestDone(jsonObject.optString("requestKey"));
                    }
                }
                break;
            // None of these sixteen tags has its body read. Each one reaches onCodeEvent with the
            // tag as funid and -1 as errno.
            case 20020101:
            case 20020103:
            case 20020104:
            case 20020105:
            case 20020106:
            case 20020107:
            case 20020109:
            case 20020110:
            case 20020111:
            case 20020114:
            case 20020115:
            case 20020118:
            case 20020130:
            case 20020131:
            case 20020133:
            case 50010202:
                if (null != listener) {
                    listener.onCodeEvent(msgTag, -1);
                }
                break;
            case 20020112:
                // Tags 20020112 and 20020122 both use AudienceCountParser, calling onSpecial and
                // onTaskNotice respectively. Neither parser is cleared.
                AudienceCountParser audiParser = new AudienceCountParser(jsonObject);
                audiParser.parse();
                if (null != listener) {
                    listener.onSpecial(audiParser);
                }
                break;
            case 20020113:
                // Tags 20020113 and 20020123 both parse a SeatEvent, calling onTaskDone and
                // onAward respectively, and clear it after the callback.
                SeatEvent seatEvent = new SeatEvent(jsonObject);
                seatEvent.parse();
                if (null != listener) {
                    listener.onTaskDone(seatEvent);
                }
                seatEvent.clear();
                break;
            case 20020122:
                AudienceCountParser taskNoticeParser = new AudienceCountParser(jsonObject);
                taskNoticeParser.parse();
                if (null != listener) {
                    listener.onTaskNotice(taskNoticeParser);
                }
                break;
            case 20020123:
                SeatEvent awardEvent = new SeatEvent(jsonObject);
                awardEvent.parse();
                if (null != listener) {
                    listener.onAward(awardEvent);
                }
                awardEvent.clear();
                break;
            case 20020132:
                // The handler is parsed like an event, passed to onHistory, then cleared.
                SocketEventHandler eventHandler = new SocketEventHandler(jsonObject);
                eventHandler.parse();
                if (null != listener) {
                    listener.onHistory(eventHandler);
                }
                eventHandler.clear();
                break;
            case 30000001:
                LanguageContentParser profileParser = new LanguageContentParser(jsonObject);
                profileParser.parse();
                // Logged whether or not a listener exists. The log line ends with true or false to
                // show whether a listener was set.
                Logger.logVerbose("hsw", "addSystem msg get " + profileParser.getLocalizedContent()
                        + (null != listener));
                // A message whose localized content is null or empty is dropped, so
                // onSystemMessage only ever sees non-empty text.
                if (null != listener && !TextUtils.isEmpty(profileParser.getLocalizedContent())) {
                    listener.onSystemMessage(profileParser);
                }
                break;
            case 30000003:
                // Unlike the other cases, parsing here happens only when a listener exists.
                // onRelease is called on the parser after the callback returns.
                if (null != listener) {
                    LoginBlackParser loginAddParser = new LoginBlackParser(jsonObject);
                    loginAddParser.parse();
                    if (null != listener) {
                        listener.onAdd(loginAddParser);
                    }
                    loginAddParser.onRelease();
                }
                break;
            case 40000001:
                // Tags 40000001, 40000002 and 40000003 all parse a MessageParser. They call
                // onAlert, onStateChanged and onBulletin respectively.
                MessageParser messageParser = new MessageParser(jsonObject);
                messageParser.parse();
                if (null != listener) {
                    listener.onAlert(messageParser);
                }
                break;
            case 40000002:
                MessageParser stateParser = new MessageParser(jsonObject);
                stateParser.parse();
                if (null != listener) {
                    listener.onStateChanged(stateParser);
                }
                break;
            case 40000003:
                MessageParser bulletinParser = new MessageParser(jsonObject);
                bulletinParser.parse();
                if (null != listener) {
                    listener.onBulletin(bulletinParser);
                }
                break;
            case 50010101:
                PlayerEvent playerEvent = new PlayerEvent(jsonObject);
                playerEvent.parse();
                if (null != listener) {
                    listener.onConfig(playerEvent);
                }
                break;
            case 60000001:
                // Tags 60000001 and 60000002 parse an EmoticonEvent like tag 10010209, but unlike
                // that case they do not clear it after the callback.
                EmoticonEvent noticeOtherEvent = new EmoticonEvent(jsonObject);
                noticeOtherEvent.parse();
                if (null != listener) {
                    listener.onNoticeOther(noticeOtherEvent);
                }
                break;
            case 60000002:
                EmoticonEvent liveNoticeEvent = new EmoticonEvent(jsonObject);
                liveNoticeEvent.parse();
                if (null != listener) {
                    listener.onLiveNotice(liveNoticeEvent);
                }
                break;

            default:
                // The tag and the raw JSON both reach onUnknownMessage. With no listener, only a
                // warning with the tag is logged.
                if (null != listener) {
                    listener.onUnknownMessage(msgTag, jsonObject);
                } else {
                    Logger.logWarning(tag, "uncache msgtag->" + msgTag);
                }
                break;
        }
    }

    /**
     * Stays null until the first handler is added, and doTask treats null as no handlers.
     */
    private List<MessageHandler> handlers;

    /**
     * Appends without checking for duplicates, so a handler added twice is asked twice per
     * message. Handlers added later apply only to messages processed afterwards.
     */
    public void addHandler(MessageHandler handler) {
        if (handlers == null) {
            handlers = new ArrayList<MessageHandler>();
        }
        handlers.add(handler);
    }

    /**
     * Setting CLOSED makes doTask drop every later message at its first check. Setting any other
     * state resumes processing.
     */
    public void setConnectionState(ConnectionState state) {
        connectionState = state;
    }
}
