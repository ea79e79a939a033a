/*
 * Turns room socket messages, each a numeric tag with a JSON payload, into typed callbacks.
 * onUnknownMessage passes every tag to handleMessage, which picks a parser by tag, parses the
 * payload and calls one hook that a subclass implements or, for the hooks with empty bodies, may
 * override. No state is kept between messages: each parsing case builds a fresh parser, and some
 * cases call release on it after the hook returns. Every case catches its own exceptions, so a
 * malformed payload only prints a stack trace and makes dispatch return false. On success some
 * tags return true and others false, and unmatched tags return false.
 */
package com.galmeto.meshow.room.message;

import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.okhttp.bean.PraiseInfo;
import com.galmeto.kkcommon.okhttp.bean.TopOneInfo;
import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.room.flyway.GiftBroadcastItem;
import com.galmeto.kkcommon.room.flyway.TextureItem;
import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.message.SocketEventHandler;
import com.galmeto.kkcommon.sns.message.parser.BeanParser;
import com.galmeto.kkcommon.sns.parser2.DialogContentParser;
import com.galmeto.kkcommon.sns.message.parser.FriendStatusParser;
import com.galmeto.kkcommon.sns.message.parser.GiftNoticeParser;
import com.galmeto.kkcommon.sns.message.parser.GroupPkParser;
import com.galmeto.kkcommon.sns.message.parser.GuestLeaveParser;
import com.galmeto.kkcommon.sns.parser2.InviteParser;
import com.galmeto.kkcommon.sns.message.parser.MicSiteParser;
import com.galmeto.kkcommon.sns.message.parser.MicStateParser;
import com.galmeto.kkcommon.sns.message.parser.PairInfoParser;
import com.galmeto.kkcommon.sns.parser2.PasterListParser;
import com.galmeto.kkcommon.sns.message.parser.PkBackgroundParser;
import com.galmeto.kkcommon.sns.parser2.PkFansParser;
import com.galmeto.kkcommon.sns.parser2.PkInfoParser;
import com.galmeto.kkcommon.sns.message.parser.PkInviteParser;
import com.galmeto.kkcommon.sns.parser2.PkResultParser;
import com.galmeto.kkcommon.sns.parser2.PkScoreParser;
import com.galmeto.kkcommon.sns.parser2.ProgRoomChangeParser;
import com.galmeto.kkcommon.sns.message.parser.RankListParser;
import com.galmeto.kkcommon.sns.message.parser.RedPacketNumberParser;
import com.galmeto.kkcommon.sns.parser2.ResultCodeParser;
import com.galmeto.kkcommon.sns.message.parser.RoomFlywayParser;
import com.galmeto.kkcommon.sns.parser2.RoomInfoParser;
import com.galmeto.kkcommon.sns.message.parser.RoomJumpParser;
import com.galmeto.kkcommon.sns.message.parser.RoomNoticeParser;
import com.galmeto.kkcommon.sns.message.parser.RoomSendFreeGiftParser;
import com.galmeto.kkcommon.sns.message.parser.SeatApplyParser;
import com.galmeto.kkcommon.sns.message.parser.SeatInviteParser;
import com.galmeto.kkcommon.sns.message.parser.SeatLeaveParser;
import com.galmeto.kkcommon.sns.message.parser.SeatListParser;
import com.galmeto.kkcommon.sns.message.parser.SeatListRefreshParser;
import com.galmeto.kkcommon.sns.message.parser.SeatUserParser;
import com.galmeto.kkcommon.sns.message.parser.UserLeaveParser;
import com.galmeto.kkcommon.struct.FrameRect;
import com.galmeto.kkcommon.struct.PairInfo;
import com.galmeto.kkcommon.struct.PasterInfo;
import com.galmeto.kkcommon.struct.PkInfo;
import com.galmeto.kkcommon.struct.PkScoreInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.meshow.struct.SeatInfo;
import com.galmeto.kkcommon.struct.UploadItem;
import com.galmeto.kkcommon.struct.VideoMeta;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.GsonUtils;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.breakingnews.BreakingNewsParser;
import com.galmeto.meshow.room.chat.RoomPost;
import com.galmeto.meshow.room.parser.ChatListParser;
import com.galmeto.meshow.room.socket.parser.FloatMessageParser;
import com.galmeto.meshow.room.socket.parser.GiftEffectParser;
import com.galmeto.meshow.room.socket.parser.GiftMessageParser;
import com.galmeto.meshow.room.parser.OrderCountParser;
import com.galmeto.meshow.room.socket.parser.PriorityItemListParser;
import com.galmeto.meshow.room.socket.parser.PriorityItemParser;
import com.galmeto.meshow.room.socket.parser.PriorityListParser;
import com.galmeto.meshow.room.parser.RankRefreshEvent;
import com.galmeto.meshow.room.parser.RedPacketGiftParser;
import com.galmeto.meshow.room.socket.parser.RoomGiftComboParser;
import com.galmeto.meshow.room.socket.parser.RoomGiftParser;
import com.galmeto.meshow.room.socket.parser.RoomLevelParser;
import com.galmeto.meshow.room.parser.RoomNobleMemberParser;
import com.galmeto.meshow.room.socket.parser.RoomOrderListParser;
import com.galmeto.meshow.room.socket.parser.RoomPostParser;
import com.galmeto.meshow.room.socket.parser.RoomTopicParser;
import com.galmeto.meshow.room.parser.RoomUserParser;
import com.galmeto.meshow.room.socket.parser.RoomUsersParser;
import com.galmeto.meshow.room.socket.parser.SeatRequestParser;
import com.galmeto.meshow.room.struct.FloatMessage;
import com.galmeto.meshow.room.struct.GiftCombo;
import com.galmeto.meshow.room.struct.LuckyGiftReportBean;
import com.galmeto.meshow.room.struct.LuckyGiftWinningBean;
import com.galmeto.meshow.room.struct.PriorityItem;
import com.galmeto.meshow.room.struct.EmptyHolder;
import com.galmeto.meshow.room.struct.RoomSeat;
import com.galmeto.meshow.struct.PKCryState;
import com.galmeto.meshow.room.parser.RoomOrderList;
import com.galmeto.meshow.struct.SuperHotGift;
import com.galmeto.meshow.struct.WheelPanResult;
import com.galmeto.meshow.struct.WheelPanStatus;
import com.galmeto.meshow.struct.WipeCryResult;
import com.galmeto.meshow.struct.WipeCrySuccessInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for room listeners: a subclass must supply every abstract hook, while hooks with
 * empty bodies are optional and do nothing unless overridden, so their tags are still consumed.
 */
@NBSInstrumented
public abstract class RoomMessageHandler implements MessageListener {
    /**
     * Log tag shared by every Logger call in this class.
     */
    private static final String TAG = "a";

    // Socket 消息分发
    @Override
    public boolean onUnknownMessage(int msgTag, JSONObject jo) {
        // Returns handleMessage's result unchanged, so the true or false chosen per tag below is
        // exactly what the caller of this listener sees.
        return handleMessage(msgTag, jo);
    }

    /**
     * Dispatches on msgTag in one switch. A case either returns from inside its try block or, when
     * anything in it throws, prints the stack trace and breaks out to the final return false. For
     * example, if RoomLevelParser.parse throws for tag 10010202, onRoomLevelChanged is never
     * called and the method returns false, the same result as an unknown tag.
     */
    private boolean handleMessage(int msgTag, JSONObject jo) {
        // Every tag is logged before dispatch, including tags that no case matches.
        Logger.d(TAG, "msgTag = " + msgTag);
        switch (msgTag) {
            // These tags carry nothing the handler reads; onSimpleMessage only receives the tag,
            // and the payload is ignored.
            case 5:
            case 8:
            case 9:
            case 10:
            case 11:
                try {
                    onSimpleMessage(msgTag);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reaching this break means the hook threw; control leaves the switch and the
                // method returns false. Every case below ends with the same fall-out path.
                break;
            // These tags are not parsed here; the raw payload goes to onRawMessage, and the
            // subclass must tell them apart by msgTag and parse the JSON itself.
            case 12:
            case 13:
            case 16:
            case 18:
            case 19:
            case 20:
            case 22:
            case 10010251:
            case 10010252:
            case 10010253:
            case 10010254:
            case 10010257:
            case 10010258:
            case 10010259:
            case 10010260:
            case 10010262:
            case 10010293:
            case 10010294:
                try {
                    onRawMessage(msgTag, jo);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The clear-screen tag ignores its payload entirely.
            case 29:
                try {
                    onClearScreen();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010202:
                try {
                    // The parser is built from the payload, parse fills it, and only then is
                    // getLevel read; reading before parse would skip the parsed value.
                    RoomLevelParser levelParser = new RoomLevelParser(jo);
                    levelParser.parse();
                    onRoomLevelChanged(levelParser.getLevel());
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Tags 10010206 and 10010212 parse the same payload type; the parser object itself is
            // handed to the start and end hooks, which read its fields.
            case 10010206:
                try {
                    RoomNobleMemberParser roomNobleMemberParser = new RoomNobleMemberParser(jo);
                    roomNobleMemberParser.parse();
                    onPkStarted(roomNobleMemberParser);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010212:
                try {
                    RoomNobleMemberParser roomNobleMemberParser = new RoomNobleMemberParser(jo);
                    roomNobleMemberParser.parse();
                    onPkEnded(roomNobleMemberParser);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Three tags share one parser and one hook; because onGiftEffectReceived has an empty
            // default body, these tags return true with no visible effect unless a subclass
            // overrides it.
            case 10010216:
            case 10010217:
            case 10010218:
                try {
                    GiftEffectParser giftEffectParser = new GiftEffectParser(jo);
                    giftEffectParser.parse();
                    onGiftEffectReceived(giftEffectParser);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010219:
                try {
                    // The value under "c" is read and discarded; if reading it throws
                    // JSONException, the inner catch keeps the outer try alive so the hook still
                    // runs and the tag still returns true.
                    if (jo.has("c")) {
                        try {
                            jo.getString("c");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // Empty by default, so this tag is consumed without effect unless overridden.
                    onLegacyNoticeCleared();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010223:
            case 10010224:
                try {
                    GiftMessageParser parser = new GiftMessageParser(jo);
                    parser.parse();
                    // One parser serves both tags: 10010223 passes the gift count to onGiftPlayed,
                    // while 10010224 calls onGiftSent without a count.
                    if (msgTag == 10010223) {
                        onGiftPlayed(parser.getSender(), parser.getReceiver(), parser.getGiftName(), parser.getGiftCount());
                    } else {
                        onGiftSent(parser.getSender(), parser.getReceiver(), parser.getGiftName());
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010229:
                try {
                    // Both values start null. If either read throws, the inner catch keeps
                    // whatever was read before it, so onNoticeReceived still runs, possibly with
                    // one or both arguments null; for example a payload with only noticeContent
                    // yields onNoticeReceived(content, null).
                    String noticeContent = null;
                    String noticeLink = null;
                    try {
                        noticeContent = jo.has("noticeContent") ? jo.getString("noticeContent") : null;
                        if (jo.has("noticeHref")) {
                            noticeLink = jo.getString("noticeHref");
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    onNoticeReceived(noticeContent, noticeLink);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010233:
                try {
                    // The parser object itself reaches the hook, which reads the topic fields from
                    // it.
                    RoomTopicParser parser = new RoomTopicParser(jo);
                    parser.parse();
                    onRoomTopicUpdated(parser);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010234:
            case 10010235:
                try {
                    // The first argument is true only for 10010234 and false for 10010235. optLong
                    // yields 0 when userId is missing or not numeric, so a payload {} under
                    // 10010234 calls onFlag(true, 0).
                    onFlag(msgTag == 10010234, jo.optLong("userId"));
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010239:
                try {
                    // The parsed seats go to an empty default hook, so this tag is consumed
                    // without effect unless overridden.
                    RoomPostParser parser = new RoomPostParser(jo);
                    parser.parse();
                    onLegacyGiftListReceived(parser.getSeats());
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010240:
                try {
                    // RankRefreshEvent is used as a parser here and passed whole to the hook after
                    // parse.
                    RankRefreshEvent parser = new RankRefreshEvent(jo);
                    parser.parse();
                    onGiftCounterUpdated(parser);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010248:
                try {
                    // link stays null when the key "a" is absent or its read throws, and the hook
                    // is still called with that null.
                    String link = null;
                    if (jo.has("a")) {
                        try {
                            link = jo.getString("a");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // onRoomUrlReceived has an empty default body, so overriding it is optional.
                    onRoomUrlReceived(link);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // This tag is consumed with true without reading the payload or calling any hook.
            case 10010263:
                return true;
            case 10010264:
                try {
                    // Logs the full payload text before parsing.
                    Logger.d(TAG, "llll ON_ROOM_PUBLIC_HISTORY_MSG jo: " + jo.toString());
                    // Unlike most parsers here, ChatListParser also receives the application
                    // instance along with the payload.
                    ChatListParser parser = new ChatListParser(KKCommonApplication.getInstance(), jo);
                    parser.parse();
                    onChatHistoryReceived(parser.getMessages());
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010273:
                try {
                    RedPacketGiftParser parser = new RedPacketGiftParser(jo);
                    parser.parse();
                    // The gift list goes to an empty default hook, so nothing happens here unless
                    // a subclass overrides it.
                    onLegacyRankReceived(parser.getGifts());
                    // release runs only after the hook returns normally; if the hook throws,
                    // control jumps to the catch and release is skipped. The same ordering holds
                    // for every case that calls release.
                    parser.release();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010274:
                try {
                    Logger.i(TAG, "RedPacket newGiftRed jo= " + jo);
                    try {
                        // A fresh item is filled only with the give time; the other keys are read
                        // and their values dropped. Those getX calls still throw JSONException
                        // when a value cannot be converted, and the inner catch then skips
                        // onRedPacketGiven while the case still returns true.
                        PriorityItem item = new PriorityItem();
                        if (jo.has("redPaperId"))
                            jo.getString("redPaperId");
                        if (jo.has("sUserId"))
                            jo.getLong("sUserId");
                        if (jo.has("sNickname"))
                            jo.getString("sNickname");
                        if (jo.has("sPortrait") && jo.getString("sPortrait") != null) {
                            String portrait = "http://img.example" + jo.getString("sPortrait") + "!128";
                        }
                        if (jo.has("sRichLevel"))
                            jo.getInt("sRichLevel");
                        if (jo.has("sPropList")) {
                            String propListStr = jo.getString("sPropList");
                            if (!TextUtils.isEmpty(propListStr)) {
                                // A non-empty sPropList string is turned into a JSON array and
                                // handed to AppUtil.findSpecialCode; an empty string only logs a
                                // warning.
                                AppUtil.findSpecialCode(NBSJSONArrayInstrumentation.init(propListStr));
                            } else {
                                Logger.w(TAG, "no propList value");
                            }
                        }
                        // receiveTime is set only when giveTime is present; otherwise the item
                        // keeps whatever default PriorityItem gives it.
                        if (jo.has("giveTime"))
                            item.receiveTime = jo.getLong("giveTime");
                        if (jo.has("moneyCount"))
                            jo.getLong("moneyCount");
                        if (jo.has("redCount"))
                            jo.getInt("redCount");
                        // The hook receives the item with at most receiveTime filled in by this
                        // code.
                        onRedPacketGiven(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // True is returned whether or not the inner catch fired, so the caller cannot
                    // tell a skipped onRedPacketGiven from a delivered one.
                    return true;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010275:
                try {
                    PriorityItemParser parser = new PriorityItemParser(jo);
                    parser.parse();
                    // A single parsed item is announced, and release follows the hook.
                    onRedPacketAnnounced(parser.getItem());
                    parser.release();
                    return true;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010276:
                try {
                    PriorityItemListParser parser = new PriorityItemListParser(jo);
                    parser.parse();
                    // The item list is delivered without a title, unlike tag 10010277 below.
                    onRedPacketsReceived(parser.getItems());
                    parser.release();
                    return true;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010277:
                try {
                    PriorityListParser parser = new PriorityListParser(jo);
                    parser.parse();
                    // Delivers the parsed items together with a title read by the same parser.
                    onRedPacketListReceived(parser.getItems(), parser.getTitle());
                    parser.release();
                    return true;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010308:
                try {
                    // No payload is read for this tag.
                    onRoomLiveStarted();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010314:
                try {
                    RoomGiftComboParser parser = new RoomGiftComboParser(jo);
                    parser.parse();
                    // The combo is read from the parser before release is called.
                    onGiftComboReceived(parser.getCombo());
                    parser.release();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010317:
                try {
                    SeatRequestParser parser = new SeatRequestParser(jo);
                    parser.parse();
                    // The argument order is nickname, portrait, then userId, which differs from
                    // the userId-first order of most seat hooks.
                    onSeatRequestUpdated(parser.getNickname(), parser.getPortrait(), parser.getUserId());
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010321:
                try {
                    RoomUserParser parser = new RoomUserParser(jo);
                    parser.parse();
                    // The parser object itself reaches the hook; tag 10010717 below reuses the
                    // same parser for a different hook.
                    onRoomUserReceived(parser);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010322:
                try {
                    OrderCountParser parser = new OrderCountParser(jo);
                    // Uses parseOrderCounts instead of parse and calls no hook; the tag returns
                    // true after release.
                    parser.parseOrderCounts();
                    parser.release();
                    return true;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010323:
                try {
                    // Missing keys default to an empty url and giftId 0. When both are at their
                    // defaults the tag returns true without a hook call; {"giftId":5} instead
                    // calls onPasterGiftReceived("", 5).
                    String url = jo.optString("url", "");
                    int giftId = jo.optInt("giftId", 0);
                    if (TextUtils.isEmpty(url) && giftId == 0) {
                        return true;
                    }
                    onPasterGiftReceived(url, giftId);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010324:
                try {
                    DialogContentParser contentParser = new DialogContentParser(jo);
                    contentParser.parse();
                    // Title, link and color all come from the same DialogContentParser after
                    // parse.
                    onGroupNotice(contentParser.getTitle(), contentParser.getLink(), contentParser.getColor());
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010366:
                try {
                    RoomGiftParser parser = new RoomGiftParser(jo);
                    parser.parse();
                    // The parser object itself is passed, so the hook reads the gift batch fields
                    // from it.
                    onGiftBatchReceived(parser);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010367:
                try {
                    RoomOrderListParser parser = new RoomOrderListParser(jo);
                    parser.parse();
                    // The order list is taken from the parser before release.
                    onOrderListReceived(parser.getOrderList());
                    parser.release();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010368:
                try {
                    RoomUsersParser parser = new RoomUsersParser(jo);
                    parser.parse();
                    // Delivers both the user count and the parsed user list.
                    onMembersReceived(parser.getCount(), parser.getUsers());
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010374:
                try {
                    PasterListParser parser = new PasterListParser(jo);
                    parser.parse();
                    // Reads the public pasters field directly after parse.
                    onPastersReceived(parser.pasters);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010399:
                try {
                    RoomSendFreeGiftParser parser = new RoomSendFreeGiftParser(jo);
                    parser.parse();
                    // Reads the public videoMeta field directly; release follows the hook.
                    onFreeGiftReceived(parser.videoMeta);
                    parser.release();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // From here on most tags return false even when the hook succeeds, so for them success
            // and failure give the caller the same result.
            case 10010400:
                try {
                    PkFansParser parser = new PkFansParser(jo);
                    parser.parse();
                    onPkFansReceived(parser);
                    parser.release();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010401:
                try {
                    GuestLeaveParser parser = new GuestLeaveParser(jo);
                    parser.parse();
                    // Only the userId of the leaving guest reaches the hook.
                    onGuestLeft(parser.userId);
                    parser.release();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010405:
                try {
                    PkResultParser parser = new PkResultParser(jo);
                    parser.parse();
                    onPkResultReceived(parser);
                    parser.release();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010406:
                try {
                    SeatApplyParser parser = new SeatApplyParser(jo);
                    parser.parse();
                    // Passes userId, targetId and state in the order the parser exposes them.
                    onSeatApplyChanged(parser.userId, parser.targetId, parser.state);
                    parser.release();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010411:
                try {
                    PkInviteParser parser = new PkInviteParser(jo);
                    parser.parse();
                    // Three branches, checked in order: a positive countdown wins; otherwise a
                    // non-null nickname or a userId of -1 means a request response; anything else
                    // means a kick. For example countdown 0, nickname null and userId 42 calls
                    // onUserKicked(42).
                    if (parser.countdown > 0) {
                        onCountdownUpdated(parser.countdown);
                    } else if (parser.nickname != null || parser.userId == -1) {
                        onPkRequestResponse(parser.userId, parser.roomId, parser.nickname, parser.portrait);
                        // Only this branch calls release; the countdown and kick branches leave
                        // the parser unreleased.
                        parser.release();
                    } else {
                        onUserKicked(parser.userId);
                    }
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010412:
                try {
                    // SeatUserParser serves three tags: 10010412 uses only userId, while 10010413
                    // and 10010414 also pass the seat position.
                    SeatUserParser parser = new SeatUserParser(jo);
                    parser.parse();
                    onRoomOwnerChanged(parser.userId);
                    parser.release();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010413:
                try {
                    SeatUserParser parser = new SeatUserParser(jo);
                    parser.parse();
                    // Resolves to the onGuestJoined overload that takes an int position.
                    onGuestJoined(parser.userId, parser.position);
                    parser.release();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010414:
                try {
                    SeatUserParser parser = new SeatUserParser(jo);
                    parser.parse();
                    onSeatOccupied(parser.userId, parser.position);
                    parser.release();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010415:
                try {
                    MicStateParser parser = new MicStateParser(jo);
                    parser.parse();
                    // Passes the user and the mic state value as parsed.
                    onMicStateChanged(parser.userId, parser.state);
                    parser.release();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010416:
                try {
                    SeatLeaveParser parser = new SeatLeaveParser(jo);
                    parser.parse();
                    // Only the leaving user's id reaches the hook.
                    onSeatLeft(parser.userId);
                    parser.release();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010417:
                try {
                    UserLeaveParser parser = new UserLeaveParser(jo);
                    parser.parse();
                    onUserLeft(parser.userId);
                    parser.release();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010427:
                try {
                    // No payload is read for this tag.
                    onPkEndedNotice();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010428:
                try {
                    SeatListParser parser = new SeatListParser(jo);
                    parser.parse();
                    // 10010428 and 10010429 both read a seats field but use different parsers and
                    // different hooks, so a full list and a refresh stay distinct.
                    onSeatListUpdated(parser.seats);
                    parser.release();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010429:
                try {
                    SeatListRefreshParser parser = new SeatListRefreshParser(jo);
                    parser.parse();
                    onSeatListRefreshed(parser.seats);
                    parser.release();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010431:
                try {
                    RedPacketNumberParser parser = new RedPacketNumberParser(jo);
                    parser.parse();
                    // Arguments are sender id, user name, balance and gold count, in that order.
                    onRedEnvelopeInfo(parser.sendUserId, parser.userName, parser.userBalance, parser.goldCount);
                    parser.release();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010432:
                try {
                    RoomNoticeParser parser = new RoomNoticeParser(jo);
                    parser.parse();
                    // Passes the user id and the notice text from RoomNoticeParser.
                    onUserNotice(parser.userId, parser.content);
                    parser.release();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010433:
                try {
                    RankListParser parser = new RankListParser(jo);
                    parser.parse();
                    // Hands the parsed ranks to onRankListUpdated before release.
                    onRankListUpdated(parser.ranks);
                    parser.release();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010434:
                try {
                    SeatInviteParser parser = new SeatInviteParser(jo);
                    parser.parse();
                    // Passes the inviting user's id, nickname and portrait.
                    onSeatInviteReceived(parser.userId, parser.nickname, parser.portrait);
                    parser.release();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010435:
                try {
                    GiftNoticeParser parser = new GiftNoticeParser(jo);
                    parser.parse();
                    // Passes the user id, gift name and sender name in that order.
                    onGiftNotice(parser.userId, parser.giftName, parser.fromName);
                    parser.release();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010436:
                try {
                    PairInfoParser parser = new PairInfoParser(jo);
                    parser.parse();
                    // Passes the local pair first and the other pair second.
                    onPairChanged(parser.myPair, parser.otherPair);
                    parser.release();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010505:
                try {
                    MicSiteParser parser = new MicSiteParser(jo);
                    parser.parse();
                    // No release call follows for this parser.
                    onMicSeatChanged(parser.micSerial);
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010506:
                try {
                    // Neither this tag nor the next reads its payload.
                    onEventCleared();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010507:
                try {
                    onRoomMuteCleared();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010509:
                try {
                    PkInfoParser parser = new PkInfoParser(jo);
                    parser.parse();
                    // The PkInfo object is taken from the parser after parse.
                    onPkInfoUpdated(parser.getPkInfo());
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010510:
                try {
                    GroupPkParser parser = new GroupPkParser(jo);
                    parser.parse();
                    // Passes the overall score, then this side's score, then the opponent's score.
                    onPkScoreUpdated(parser.score, parser.myScore, parser.oppoScore);
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010511:
                try {
                    // Unlike most cases, this one tolerates a null payload; a null payload or a
                    // missing pkId both pass 0.
                    onPkClosed(jo != null && jo.has("pkId") ? jo.optInt("pkId") : 0);
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010519:
                try {
                    PkBackgroundParser parser = new PkBackgroundParser(jo);
                    parser.parse();
                    // Only the parsed background rectangle reaches the hook.
                    onBackgroundChanged(parser.background);
                    parser.release();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010530:
                try {
                    // PkInviteParser serves tags 10010411, 10010530 and 10010534; here the parsed
                    // portrait is wrapped in a fixed prefix and suffix before it reaches the hook.
                    PkInviteParser parser = new PkInviteParser(jo);
                    parser.parse();
                    onPkInviteReceived(parser.userId, parser.roomId, parser.nickname,
                            "http://img.example" + parser.portrait + "!128");
                    parser.release();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010531:
                try {
                    InviteParser parser = new InviteParser(jo);
                    parser.parse();
                    // InviteParser serves this tag and 10010536, each passing userId and roomId to
                    // a different hook.
                    onPkResultUpdated(parser.userId, parser.roomId);
                    parser.release();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010532:
                try {
                    // optLong passes 0 when inviteId is missing or not numeric.
                    onInviteCancelled(jo.optLong("inviteId"));
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010534:
                try {
                    PkInviteParser parser = new PkInviteParser(jo);
                    parser.parse();
                    // Only roomId, nickname and the wrapped portrait are passed; the parsed userId
                    // is not.
                    onPkInviteAccepted(parser.roomId,
                            parser.nickname, "http://img.example" + parser.portrait + "!128");
                    parser.release();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010536:
                try {
                    InviteParser parser = new InviteParser(jo);
                    parser.parse();
                    // Same parser as tag 10010531, with the same userId and roomId passed to a
                    // different hook.
                    onPkPunishmentStarted(parser.userId, parser.roomId);
                    parser.release();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010538:
                try {
                    // Missing pkId or state default to 0.
                    onPkStateChanged(jo.optLong("pkId"), jo.optInt("state"));
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010702:
                try {
                    if (jo.has("code")) {
                        // The error text is the resource string, then the code, then the MsgTag in
                        // parentheses; code "7" with MsgTag "10010702" appends "7(10010702)". If
                        // MsgTag is missing, getString throws, no message is shown and the tag
                        // returns false.
                        onErrorMessage(AppUtil.getResStringApp(R.string.kk_error_code) + jo.getString("code") + "(" + jo.getString("MsgTag") + ")");
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010703:
                try {
                    // The empty braces create an anonymous subclass, which records WheelPanStatus
                    // as the generic superclass's type argument at runtime.
                    BeanParser<WheelPanStatus> parser = new BeanParser<WheelPanStatus>(jo) {};
                    parser.parse();
                    // The wheel state is set to 1 only after parse succeeds and before the hook
                    // runs, so a failed parse leaves it unchanged.
                    CommonSetting.getInstance().setWheelPanState(1);
                    onWheelStatusReceived((WheelPanStatus) parser.result);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010704:
                try {
                    // A code takes priority over userId; a payload with neither key returns true
                    // without any hook.
                    if (jo.has("code")) {
                        onErrorMessage(AppUtil.getResStringApp(R.string.kk_error_code) + jo.getString("code") + "(" + jo.getString("MsgTag") + ")");
                    } else if (jo.has("userId")) {
                        onBlackUserUpdated(jo.getLong("userId"));
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010705:
                try {
                    // An error code short-circuits parsing; only a payload without code is parsed
                    // as a wheel result.
                    if (jo.has("code")) {
                        onErrorMessage(AppUtil.getResStringApp(R.string.kk_error_code) + jo.getString("code") + "(" + jo.getString("MsgTag") + ")");
                    } else {
                        BeanParser<WheelPanResult> parser = new BeanParser<WheelPanResult>(jo) {};
                        parser.parse();
                        onWheelResultReceived((WheelPanResult) parser.result);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010706:
                try {
                    // optInt passes 0 when times is missing or not numeric.
                    onTimesUpdated(jo.optInt("times"));
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010711:
                try {
                    // Each BeanParser case follows the same pattern: an anonymous subclass fixes
                    // the type argument, parse fills result, and result is cast to that type for
                    // the hook.
                    BeanParser<PKCryState> parser = new BeanParser<PKCryState>(jo) {};
                    parser.parse();
                    onPkCryStateChanged((PKCryState) parser.result);
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010712:
                try {
                    BeanParser<WipeCryResult> parser = new BeanParser<WipeCryResult>(jo) {};
                    parser.parse();
                    onWipeCryResultReceived((WipeCryResult) parser.result);
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010713:
                try {
                    BeanParser<PraiseInfo> parser = new BeanParser<PraiseInfo>(jo) {};
                    parser.parse();
                    onPraiseReceived((PraiseInfo) parser.result);
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010714:
                try {
                    BeanParser<TopOneInfo> parser = new BeanParser<TopOneInfo>(jo) {};
                    parser.parse();
                    onTopOneReceived((TopOneInfo) parser.result);
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010716:
                try {
                    BeanParser<SuperHotGift> parser = new BeanParser<SuperHotGift>(jo) {};
                    parser.parse();
                    onSuperHotGiftReceived((SuperHotGift) parser.result);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010717:
                try {
                    RoomUserParser parser = new RoomUserParser(jo);
                    parser.parse();
                    // Reuses the RoomUserParser of tag 10010321 but reports to the wheel gift hook
                    // and returns false.
                    onWheelGiftReceived(parser);
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010802:
                try {
                    // The parser is constructed but parse is not called here; the hook receives it
                    // as built.
                    onBreakingNewsReceived(new BreakingNewsParser(jo));
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010807:
                try {
                    // No payload is read; the hook alone decides what to refresh.
                    onRoomRefreshRequested();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010812:
                try {
                    ProgRoomChangeParser parser = new ProgRoomChangeParser(jo);
                    parser.parse();
                    // Delivers the parsed ProgRoomChangeParser to onTip.
                    onTip(parser);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010820:
                try {
                    FriendStatusParser parser = new FriendStatusParser(jo);
                    parser.parse();
                    // The parser object itself is passed to the friend status hook.
                    onFriendStatusChanged(parser);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010821:
                try {
                    ResultCodeParser parser = new ResultCodeParser(jo);
                    parser.parse();
                    // Only result code 50002012 triggers the hook and returns true; any other
                    // parsed code returns false with no hook.
                    if (parser.code == 50002012) {
                        onSpecialCodeReceived();
                        return true;
                    }
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10010828:
                try {
                    RoomJumpParser parser = new RoomJumpParser(jo);
                    parser.parse();
                    onRoomJump(parser.roomId);
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10040114:
                try {
                    if (jo.has("content")) {
                        // The content text is shown as is, without the error code prefix used by
                        // other error tags; a payload without content returns true silently.
                        onErrorMessage(jo.getString("content"));
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10040115:
                try {
                    PkScoreParser parser = new PkScoreParser(jo);
                    parser.parse();
                    // The score info is taken from the parser before release.
                    onPkScoreInfoReceived(parser.scoreInfo);
                    parser.release();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10040116:
                try {
                    // Null-safe like tag 10010511; the hook runs only when goldPool is present,
                    // yet the tag returns false either way.
                    if (jo != null && jo.has("goldPool")) {
                        onGoldPoolUpdated(jo.optLong("goldPool"));
                    }
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10040118:
                try {
                    BeanParser<WipeCrySuccessInfo> parser = new BeanParser<WipeCrySuccessInfo>(jo) {};
                    parser.parse();
                    onWipeCrySuccessReceived((WipeCrySuccessInfo) parser.result);
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10040120:
                try {
                    // Gson maps the payload's JSON text onto the bean class; a mapping failure is
                    // an exception caught below, so the tag returns false.
                    onLuckyGiftWinningReceived((LuckyGiftWinningBean) GsonUtils.fromJson(jo.toString(), LuckyGiftWinningBean.class));
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10040121:
                try {
                    // Same Gson mapping as the previous tag, into the report bean.
                    onLuckyGiftReportReceived((LuckyGiftReportBean) GsonUtils.fromJson(jo.toString(), LuckyGiftReportBean.class));
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 20020120:
                try {
                    // The hook has an empty default body, so this tag is consumed without effect
                    // unless overridden.
                    onPlaceholderEvent();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 50010102:
                try {
                    // Like ChatListParser, this parser also receives the application instance.
                    RoomFlywayParser parser = new RoomFlywayParser(KKCommonApplication.getInstance(), jo);
                    parser.parse();
                    ArrayList<TextureItem> textures = parser.getItems();
                    for (int i = 0; i < textures.size(); i++) {
                        TextureItem textureItem = textures.get(i);
                        // Each item with a positive ambitusSend is cast to GiftBroadcastItem and
                        // announced alone before the full list is delivered; if such an item is
                        // not a GiftBroadcastItem, the cast throws and the tag returns false. For
                        // items with ambitusSend 0, 3 and 0, only the second triggers
                        // onFlywayItemShown.
                        if (textureItem.ambitusSend > 0) {
                            onFlywayItemShown((GiftBroadcastItem) textureItem);
                        }
                    }
                    // The full list, including items already announced singly, is delivered after
                    // the loop.
                    onFlywayItemsReceived(textures);
                    // Event handlers are optional; a null or empty list skips the loop, and each
                    // present handler is reported with show set to true.
                    if (parser.getEventHandlers() != null && parser.getEventHandlers().size() > 0) {
                        for (int i = 0; i < parser.getEventHandlers().size(); i++) {
                            onCarStateUpdated((SocketEventHandler) parser.getEventHandlers().get(i), true);
                        }

                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 50010201:
                try {
                    FloatMessageParser parser = new FloatMessageParser(jo);
                    parser.parse();
                    // The parsed messages go to an empty default hook.
                    onLegacyListReceived(parser.getMessages());
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 50010202:
                try {
                    // The payload is ignored; the hook receives the tag and a fixed -1.
                    onCodeEvent(msgTag, -1);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Tags no case matches fall here and return false.
            default:
                break;
        }
        // Shared exit for unknown tags and for every case whose try block threw.
        return false;
    }

    // Socket 消息回调
    public abstract void onGroupNotice(String title, String link, String colorHex);

    public abstract void onFriendStatusChanged(FriendStatusParser parser);

    /**
     * Receives every flyway item of tag 50010102, after onFlywayItemShown has been called for the
     * broadcast ones.
     */
    public abstract void onFlywayItemsReceived(ArrayList<TextureItem> items);

    /**
     * Called for tag 10010427, with no payload data.
     */
    public abstract void onPkEndedNotice();

    /**
     * Receives the parsed RoomGiftParser for tag 10010366.
     */
    public abstract void onGiftBatchReceived(RoomGiftParser parser);

    /**
     * Called for tag 20020120; the empty body makes overriding optional.
     */
    @Deprecated
    public void onPlaceholderEvent() {
    }

    /**
     * Called for tag 10010436 with the local pair first.
     */
    public abstract void onPairChanged(PairInfo myPair, PairInfo otherPair);

    public abstract void onSuperHotGiftReceived(SuperHotGift superHotGift);

    public abstract void onRoomTopicUpdated(RoomTopicParser parser);

    public abstract void onInviteCancelled(long inviteId);

    public abstract void onGiftCounterUpdated(RankRefreshEvent rankRefreshEvent);

    public abstract void onPkPunishmentStarted(long userId, long roomId);

    /**
     * Called for tag 10010206 with a parsed RoomNobleMemberParser.
     */
    public abstract void onPkStarted(RoomNobleMemberParser parser);

    public abstract void onPkStateChanged(long pkId, int pkState);

    /**
     * Called for tag 10010212 with a parsed RoomNobleMemberParser.
     */
    public abstract void onPkEnded(RoomNobleMemberParser parser);

    public abstract void onPkInviteReceived(long userId, long roomId, String nickname, String portrait);

    /**
     * Called for tags 10010216 to 10010218; empty unless overridden.
     */
    @Deprecated
    public void onGiftEffectReceived(GiftEffectParser parser) {
    }

    public abstract void onPkResultUpdated(long userId, long roomId);

    public abstract void onWheelGiftReceived(RoomUserParser parser);

    public abstract void onPkInviteAccepted(long roomId, String nickname, String portrait);

    public abstract void onPasterGiftReceived(String url, int giftId);

    public abstract void onPkResultReceived(PkResultParser parser);

    /**
     * Called for tags 5 and 8 to 11, with only the tag.
     */
    public abstract void onSimpleMessage(int msgTag);

    public abstract void onPkFansReceived(PkFansParser parser);

    /**
     * This class always passes true for show.
     */
    public abstract void onCarStateUpdated(SocketEventHandler handler, boolean show);

    public abstract void onRedEnvelopeInfo(long sendUid, String userName, long userBalance, long goldCount);

    public abstract void onTimesUpdated(int times);

    public abstract void onSeatInviteReceived(long userId, String nickName, String portrait);

    public abstract void onOrderListReceived(RoomOrderList orderList);

    public abstract void onRoomLevelChanged(int level);

    public abstract void onPkScoreInfoReceived(PkScoreInfo scoreInfo);

    public abstract void onTopOneReceived(TopOneInfo info);

    /**
     * Called for tag 10010248; link may be null, and the empty body makes overriding optional.
     */
    public void onRoomUrlReceived(String link) {
    }

    public abstract void onPraiseReceived(PraiseInfo info);

    /**
     * Receives composed code text from tags 10010702, 10010704 and 10010705, and raw content from
     * tag 10040114.
     */
    public abstract void onErrorMessage(String message);

    /**
     * Declared final with an empty body, so subclasses cannot override it and room info events
     * reaching this listener do nothing.
     */
    @Override
    public final void onRoomInfoParsed(RoomInfoParser roomInfoParser) {
    }

    /**
     * Called from the middle branch of tag 10010411; nickname may be null when userId is -1.
     */
    public abstract void onPkRequestResponse(long userId, long roomId, String nickname, String portrait);

    public abstract void onBlackUserUpdated(long userId);

    /**
     * Called only when the parsed countdown is positive.
     */
    public abstract void onCountdownUpdated(int second);

    public abstract void onWheelResultReceived(WheelPanResult wheelPanResult);

    /**
     * Called from the last branch of tag 10010411, when countdown is not positive, nickname is
     * null and userId is not -1.
     */
    public abstract void onUserKicked(long userId);

    public abstract void onWheelStatusReceived(WheelPanStatus wheelPanStatus);

    public abstract void onLuckyGiftReportReceived(LuckyGiftReportBean reportBean);

    public abstract void onWipeCryResultReceived(WipeCryResult result);

    public abstract void onLuckyGiftWinningReceived(LuckyGiftWinningBean winningBean);

    public abstract void onWipeCrySuccessReceived(WipeCrySuccessInfo info);

    public abstract void onGiftPlayed(RoomMember sender, RoomMember receiver, String giftName, int giftCount);

    public abstract void onGiftSent(RoomMember sender, RoomMember receiver, String giftName);

    /**
     * Receives the unparsed payload for the raw tags listed in handleMessage.
     */
    public abstract void onRawMessage(int msgTag, JSONObject jo);

    public abstract void onMicStateChanged(long userId, int state);

    public abstract void onSeatListUpdated(ArrayList<SeatInfo> list);

    public abstract void onPkCryStateChanged(PKCryState state);

    public abstract void onGuestLeft(long userId);

    public abstract void onUserMuted(long userId);

    public abstract void onClearScreen();

    public abstract void onFreeGiftReceived(VideoMeta videoMeta);

    public abstract void onUserLeft(long userId);

    public abstract void onUserRemoved(long userId);

    public abstract void onSeatListRefreshed(ArrayList<SeatInfo> list);

    public abstract void onRoomRefreshRequested();

    public abstract void onRoomLiveEnded();

    public abstract void onGiftNotice(long userId, String giftName, String fromName);

    public abstract void onRankListUpdated(ArrayList<UploadItem> items);

    public abstract void onBackgroundChanged(FrameRect rect);

    public abstract void onGoldPoolUpdated(long goldPool);

    @Deprecated
    public void onLegacyListReceived(ArrayList<FloatMessage> messages) {
    }

    /**
     * Receives each flyway item whose ambitusSend is positive.
     */
    public abstract void onFlywayItemShown(GiftBroadcastItem item);

    public abstract void onPastersReceived(ArrayList<PasterInfo> pasters);

    public abstract void onBreakingNewsReceived(BreakingNewsParser parser);

    public abstract void onChatHistoryReceived(ArrayList<ChatItem> messages);

    public abstract void onRoomOwnerChanged(long userId);

    public abstract void onGiftComboReceived(GiftCombo combo);

    public abstract void onSeatLeft(long userId);

    public abstract void onUserSilenced(long userId);

    /**
     * Arguments arrive as nickname, portrait, then userId.
     */
    public abstract void onSeatRequestUpdated(String nickName, String portrait, long userId);

    @Deprecated
    public void onLegacyNoticeCleared() {
    }

    /**
     * The item carries at most receiveTime as filled by this class.
     */
    public abstract void onRedPacketGiven(PriorityItem res);

    public abstract void onUserNotice(long userId, String content);

    public abstract void onGuestJoined(long userId, String content);

    public abstract void onRedPacketListReceived(ArrayList<PriorityItem> priorityItems, String title);

    public abstract void onSeatApplyChanged(long userId, long targetId, int state);

    public abstract void onPkRequestReceived(long userId, long targetId, int state);

    @Deprecated
    public void onLegacyRankReceived(ArrayList<EmptyHolder> gifts) {
    }

    /**
     * Called for tag 10010413 with the seat position from SeatUserParser.
     */
    public abstract void onGuestJoined(long userId, int position);

    public abstract void onRoomTimerUpdated(long userId, int position);

    public abstract void onPkInfoUpdated(PkInfo pkInfo);

    public abstract void onRedPacketsReceived(ArrayList<PriorityItem> priorityItems);

    public abstract void onRoomMuteCleared();

    public abstract void onRedPacketAnnounced(PriorityItem res);

    public abstract void onEventCleared();

    public abstract void onRoomUserReceived(RoomUserParser parser);

    public abstract void onPkScoreUpdated(int score, int myScore, int oppoScore);

    public abstract void onSeatOccupied(long userId, int position);

    /**
     * Receives 0 when the payload is null or has no pkId.
     */
    public abstract void onPkClosed(int pkId);

    public abstract void onPkStatusUpdated(int pkId);

    public abstract void onMicSeatChanged(int micSerial);

    public abstract void onRoomJump(long roomId);

    public abstract void onUserUnmuted(long roomId);

    public abstract void onNoticeReceived(String notice, String link);

    /**
     * Receives the ProgRoomChangeParser parsed for tag 10010812.
     */
    @Override
    public abstract void onTip(ProgRoomChangeParser parser);

    public abstract void onRoomLiveStarted();

    /**
     * Receives the count and user list parsed for tag 10010368.
     */
    public abstract void onMembersReceived(int count, ArrayList<RoomPost> users);

    // Called when the result code 50002012 arrives with tag 10010821
    public abstract void onSpecialCodeReceived();

    /**
     * Called for tag 10010239 with the parsed seats; empty unless overridden.
     */
    @Deprecated
    public void onLegacyGiftListReceived(ArrayList<RoomSeat> seats) {

    }

}
