/*
 * Receives room socket events through the RoomMessageHandler callbacks and turns them into updates
 * on one BaseMeshowHoriFragment. Some callbacks change the fragment's panels directly. Others wrap
 * the work in a Runnable posted to fragment.mHandler, so it runs later on that handler's looper.
 * Several have empty bodies, so their events are dropped here. currentInfo is the only state this
 * class keeps: onFreeGiftReceived writes it and onUserMuted reads it. Wheel-gift events that
 * arrive before fragment.mRoomInfo exists are parked in fragment.mPendingTasks instead of being
 * applied.
 */
package com.galmeto.meshow.room.adapter;

import android.os.Handler;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.room.RoomStateController;
import com.galmeto.kkcommon.okhttp.bean.DelayRedEnvelopeInfo;
import com.galmeto.kkcommon.okhttp.bean.PraiseInfo;
import com.galmeto.kkcommon.okhttp.bean.TopOneInfo;
import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.room.flyway.GiftBroadcastItem;
import com.galmeto.kkcommon.room.flyway.TextureItem;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.sns.message.SocketEventHandler;
import com.galmeto.kkcommon.sns.parser2.ActivityEvent;
import com.galmeto.kkcommon.sns.parser2.AnnouncementEvent;
import com.galmeto.kkcommon.sns.parser2.AudienceCountParser;
import com.galmeto.kkcommon.sns.parser2.EmoticonEvent;
import com.galmeto.kkcommon.sns.parser2.GiftEvent;
import com.galmeto.kkcommon.sns.parser2.LanguageContentParser;
import com.galmeto.kkcommon.sns.parser2.LoginBlackParser;
import com.galmeto.kkcommon.sns.parser2.MessageParser;
import com.galmeto.kkcommon.sns.parser2.MicEvent;
import com.galmeto.kkcommon.sns.parser2.ModeEvent;
import com.galmeto.kkcommon.sns.parser2.ChatEvent;
import com.galmeto.kkcommon.sns.socket.parser.NoticeParser;
import com.galmeto.kkcommon.sns.parser2.PkFansParser;
import com.galmeto.kkcommon.sns.parser2.PkResultParser;
import com.galmeto.kkcommon.sns.parser2.PlayerEvent;
import com.galmeto.kkcommon.sns.parser2.PmcParser;
import com.galmeto.kkcommon.sns.parser2.ProgRoomChangeParser;
import com.galmeto.kkcommon.sns.parser2.RoomStateEvent;
import com.galmeto.kkcommon.sns.parser2.SeatEvent;
import com.galmeto.kkcommon.sns.parser2.UserInfoParser;
import com.galmeto.kkcommon.struct.ActorDailyTaskInfoBean;
import com.galmeto.kkcommon.struct.CashBagDetailBean;
import com.galmeto.kkcommon.struct.FrameRect;
import com.galmeto.kkcommon.struct.OrderItem;
import com.galmeto.kkcommon.struct.PairInfo;
import com.galmeto.kkcommon.struct.PasterInfo;
import com.galmeto.kkcommon.struct.PkInfo;
import com.galmeto.kkcommon.struct.PkScoreInfo;
import com.galmeto.kkcommon.struct.RecordBreakingBean;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.RoomSpec;
import com.galmeto.kkcommon.struct.SessionInfo;
import com.galmeto.kkcommon.struct.StatItem;
import com.galmeto.kkcommon.struct.SunshineStage;
import com.galmeto.kkcommon.struct.UploadItem;
import com.galmeto.kkcommon.struct.VideoMeta;
import com.galmeto.kkcommon.util.ExecutableTask;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.breakingnews.BreakingNewsParser;
import com.galmeto.meshow.room.chat.GiftWinChatMessage;
import com.galmeto.meshow.room.chat.RoomPost;
import com.galmeto.meshow.room.gift.GiftMessageBuilder;
import com.galmeto.meshow.room.message.RoomMessageHandler;
import com.galmeto.meshow.room.parser.RankRefreshEvent;
import com.galmeto.meshow.room.socket.parser.RedEnvelopeEndParser;
import com.galmeto.meshow.room.parser.RoomNobleMemberParser;
import com.galmeto.meshow.room.socket.parser.RoomTopicParser;
import com.galmeto.meshow.room.parser.RoomUserParser;
import com.galmeto.kkcommon.sns.parser2.RoomMessageEvent;
import com.galmeto.kkcommon.sns.message.parser.FriendStatusParser;
import com.galmeto.meshow.room.socket.parser.RoomGiftParser;
import com.galmeto.meshow.room.struct.GiftCombo;
import com.galmeto.meshow.struct.SeatInfo;
import com.galmeto.meshow.room.struct.LuckyGiftReportBean;
import com.galmeto.meshow.room.struct.LuckyGiftWinningBean;
import com.galmeto.meshow.room.struct.PriorityItem;
import com.galmeto.meshow.room.struct.RoomSeat;
import com.galmeto.meshow.room.parser.RoomOrderList;
import com.galmeto.meshow.room.struct.RoomDetail;
import com.galmeto.meshow.room.fragment.manager.impl.DanmakuController;
import com.galmeto.meshow.struct.PKCryState;
import com.galmeto.meshow.struct.RoomDetailInfo;
import com.galmeto.meshow.struct.SuperHotGift;
import com.galmeto.meshow.struct.WheelPanResult;
import com.galmeto.meshow.struct.WheelPanStatus;
import com.galmeto.meshow.struct.WipeCryResult;
import com.galmeto.meshow.struct.WipeCrySuccessInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class RoomEventListener extends RoomMessageHandler {

    /**
     * Every callback dereferences this fragment without a null check, and the posted tasks reach
     * it again through their listener field.
     */
    final BaseMeshowHoriFragment fragment;

    RoomEventListener(BaseMeshowHoriFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUserMuted(long userId) {

        // Acts only when onFreeGiftReceived has stored a VideoMeta whose beginTime equals the
        // given id, and then ends the pk only for a positive position. With beginTime 42 and
        // userId 42, position 1 calls endPk and position 0 does nothing.
        if (currentInfo == null || currentInfo.beginTime != userId) {
            return;
        }
        if (currentInfo != null && currentInfo.position > 0) {
            if (fragment.mRoomPanel != null) {
                fragment.mRoomPanel.endPk();
            }
        }
    }

    @Override
    public void onFreeGiftReceived(VideoMeta meta) {
        // The meta is stored before any check, so a null or zero-bitrate meta still replaces
        // currentInfo. Null makes later onUserMuted calls return early. Bitrate 0 keeps the meta
        // for onUserMuted but never calls startPk.
        currentInfo = meta;
        if (null != meta && meta.bitrate > 0) {
            if (fragment.mRoomPanel != null) {
                fragment.mRoomPanel.startPk(meta);
            }
        }
    }

    @Override
    public void onBulletin(MessageParser message) {
        // Bulletins here, alerts in onAlert and state messages in onStateChanged are all dropped
        // while the fragment is not attached.
        if (!fragment.isAdded()) {
            return;
        }

        fragment.mTopBar.showBulletin(message);
    }

    @Override
    public void onRoomTopicUpdated(RoomTopicParser topic) {

        fragment.mActionPanel.updateTopic(topic);
    }

    @Override
    public void onAlert(MessageParser message) {

        if (!fragment.isAdded()) {
            return;
        }

        fragment.mTopBar.showAlert(message);
    }

    @Override
    public void onTotalChanged(long roomId, long total) {
        Logger.logVerbose("zjzj", roomId + total + "mmmmmmmmmmmmmmm");
        // Total changes are ignored for room type 30, so onRoomTotalChanged is never called for it.
        if (fragment.getRoomType() == 30) {
            return;
        }
        fragment.onRoomTotalChanged(total);
    }

    @Override
    public void onStatusCode(int status) {

        // The status code goes to the same level dialog that onRoomLevelChanged opens with a room
        // level.
        fragment.mRoomPanel.showLevelDialog(status);
    }

    @Override
    public void onRedirect() {
        fragment.mRoomPanel.dismissPopup();
    }

    @Override
    public void onRefresh() {
        fragment.mRoomPanel.onResumeRefresh();
    }

    @Override
    public void onError(Exception e) {

        fragment.mOnlineUi.onNetworkError(e);
    }

    @Override
    public void onDone() {
        fragment.mRoomPanel.toggleGiftPanel();
    }

    @Override
    public void onCashBag(CashBagDetailBean bean) {
        if (!fragment.isAdded()) {
            return;
        }

        // mLiveMenu is checked here and again inside ShowCashBagTask, because the posted task runs
        // later and reads the field anew. With no handler the popup is skipped, not shown
        // directly.
        if (fragment.mLiveMenu == null) {
            return;
        }

        Handler handler = fragment.mHandler;
        if (handler == null) {
            return;
        }

        // The room id and the attached flag passed to the popup are read when the task runs, not
        // when the event arrives.
        handler.post(new ShowCashBagTask(this, bean));
    }

    @Override
    public void onEnded() {
        fragment.mRoomPanel.onPopupClosed();
    }

    @Override
    public void onHistory(SocketEventHandler handler) {
        // History callbacks pass addHistory false, and that is the only case in which
        // onCarStateUpdated does anything.
        onCarStateUpdated(handler, false);
    }

    @Override
    public void onRoomInfo(ModeEvent modeEvent) {

        // Negative lucky values leave the stored setting untouched, while 0 and above overwrite
        // it. A value of -1 keeps the previous one.
        if (modeEvent.getLuckyValue() >= 0) {

            CommonSetting.getInstance().setProfileFirstLuckyValue(
                    modeEvent.getLuckyValue());
        }

    }

    @Override
    public void onRankList(List<SunshineStage> data, int rankingSub,
                           int priceSub) {
    }

    @Override
    public void onRankListUpdated(ArrayList<UploadItem> items) {

    }

    @Override
    public void onMicStateChanged(long userId, int state) {

    }

    @Override
    public void onUserList(ArrayList<SessionInfo> users) {

    }

    @Override
    public void onSpecial(AudienceCountParser event) {
        // The audience count sets the bottom panel index. onPkStarted, onTaskDone, onAward,
        // onTaskNotice and RoomInfoUpdateTask make the same call with their own counts, so the
        // latest of these wins.
        fragment.mBottomPanel.notifyIndex(event.getUserCount());
    }

    @Override
    public void onEventFinished() {
        fragment.mRoomPanel.dismissGiftPopup(false);
    }

    @Override
    public void onGiftSent(RoomStateEvent event) {

    }

    @Override
    public void onGiftDone(RoomStateEvent event) {

        // The room type stored here is what onTotalChanged and onTip later compare against their
        // excluded types.
        fragment.setRoomType(event.roomType);
    }

    @Override
    public void onGiftBox(RoomStateEvent event) {

    }

    @Override
    public void onUserKicked(long userId) {

    }

    @Override
    public void onMicSeatChanged(int seat) {

    }

    @Override
    public void onSeatOccupied(long userId, int seat) {

    }

    @Override
    public void onCountdownUpdated(int countdown) {

    }

    @Override
    public void onErrorMessage(String tips) {
    }

    @Override
    public void onCodeEvent(int code, int state) {

        // onRoomError takes the state first and the code second, the reverse of this callback's
        // parameter order.
        fragment.mOnlineUi.onRoomError(state, code);
    }

    @Override
    public void onBroadcast(ChatEvent parser) {

    }

    @Override
    public void onTeam(UserInfoParser parser) {

    }

    @Override
    public void onGoldPoolUpdated(long events) {

    }

    @Override
    public void onMembersReceived(int i, ArrayList<RoomPost> members) {

    }

    @Override
    public void onTimesUpdated(int result) {

    }

    @Override
    public void onPrize(PmcParser prize) {

    }

    @Override
    public void onFlywayItemsReceived(ArrayList<TextureItem> items) {

    }

    @Override
    public void onFlywayItemShown(GiftBroadcastItem item) {

    }

    @Override
    public void onRecordBroken(RecordBreakingBean bean) {

    }

    @Override
    public void onBoxInfo(RoomMessageEvent parser) {

    }

    @Override
    public void onRank(EmoticonEvent event) {
        if (fragment.mPaused) {
            return;
        }
        // The danmaku view is read once into a local, so the null check and the call use the same
        // reference.
        DanmakuController danmakuView = fragment.mDanmakuView;
        if (danmakuView == null) {
            return;
        }
        danmakuView.showEmoticon(event);

    }

    @Override
    public void onPkStarted(RoomNobleMemberParser parser) {

        fragment.mBottomPanel.notifyIndex(parser.getUserCount());
    }

    @Override
    public void onPkEnded(RoomNobleMemberParser parser) {

    }

    public void onOpenRedEnvelopeEnd(RedEnvelopeEndParser parser) {

    }

    @Override
    public void onGiftNotice(long id, String sender, String receivers) {

    }

    @Override
    public void onConfig(PlayerEvent event) {

    }

    @Override
    public void onStatus(RoomSpec spec, int status) {

    }

    @Override
    public void onBreakingNewsReceived(BreakingNewsParser parser) {

    }

    @Override
    public void onPasterGiftReceived(String name, int size) {

    }

    @Override
    public void onSuperHotGiftReceived(SuperHotGift gift) {

    }

    @Override
    public void onWheelGiftReceived(RoomUserParser user) {

        // Until fragment.mRoomInfo exists, the task waits in mPendingTasks. Otherwise it runs at
        // once and posts RoomInfoUpdateTask, and its removal from mPendingTasks then finds nothing
        // to remove.
        ExecutableTask task = new PendingRoomTask(this, user);
        if (fragment.mRoomInfo == null) {
            fragment.mPendingTasks.add(task);
        } else {
            task.execute();
        }
    }


    @Override
    public void onSystemMessage(LanguageContentParser parser) {

    }

    @Override
    public void onUserRemoved(long id) {

    }

    /**
     * This onAdd overload takes a NoticeParser and shows it at once. The LoginBlackParser overload
     * further down has an empty body.
     */
    public void onAdd(NoticeParser notice) {
        fragment.mOnlineUi.showNotice(notice);
    }

    @Override
    public void onEventCleared() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onSpecialCodeReceived() {

    }

    @Override
    public void onNoticeReceived(String notice, String link) {

    }

    @Override
    public void onBackgroundChanged(FrameRect rect) {

    }

    @Override
    public void onPkInfoUpdated(PkInfo info) {

    }

    @Override
    public void onCoupon(StatItem item) {

    }

    @Override
    public void onRoomUserReceived(RoomUserParser member) {

    }

    @Override
    public void onFriendStatusChanged(FriendStatusParser info) {

    }

    @Override
    public void onRequestDone(String opt) {

    }

    @Override
    public void onPastersReceived(ArrayList<PasterInfo> list) {

    }

    @Override
    public void onBalanceChanged(int assets, int expire) {

    }

    @Override
    public void onUserSilenced(long id) {

    }

    @Override
    public void onRecordUpdate(RecordBreakingBean bean) {

    }

    @Override
    public void onBlackUserUpdated(long id) {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onGiftReceived(Gift gift, int count) {

    }

    @Override
    public void onSimpleMessage(int status) {

    }

    @Override
    public void onStateChanged(MessageParser state) {

        if (fragment.isAdded()) {
            fragment.mTopBar.showStateMessage(state);
        }
    }

    @Override
    public void onPkResultUpdated(long left, long right) {

    }

    @Override
    public void onPkPunishmentStarted(long left, long right) {

    }

    @Override
    public void onWipeCryResultReceived(WipeCryResult result) {

    }

    @Override
    public void onWipeCrySuccessReceived(WipeCrySuccessInfo info) {

    }

    @Override
    public void onRoomTimerUpdated(long roomId, int status) {

    }

    @Override
    public void onPkStateChanged(long id, int state) {

    }

    @Override
    public void onTaskUpdate(ActorDailyTaskInfoBean task) {

    }

    @Override
    public void onDailyTask(ActorDailyTaskInfoBean task) {

    }

    @Override
    public void onLuckyGiftReportReceived(LuckyGiftReportBean report) {

    }

    @Override
    public void onPkResultReceived(PkResultParser parser) {

    }

    @Override
    public void onLuckyGiftWinningReceived(LuckyGiftWinningBean center) {

    }

    @Override
    public void onPkInviteReceived(long actorId, long pkId, String roomSrc,
                                   String nickname) {

    }

    @Override
    public void onPkInviteAccepted(long actorId, String roomSrc,
                                       String nickname) {

    }

    @Override
    public void onCountdown(int countdown) {

    }

    @Override
    public void onPairChanged(PairInfo local, PairInfo friend) {

    }

    @Override
    public void onSignIn(AnnouncementEvent event) {

    }

    @Override
    public void onTaskDone(SeatEvent wolf) {

        fragment.mBottomPanel.notifyIndex(wolf.getUserCount());
    }

    @Override
    public void onAward(SeatEvent event) {
        fragment.mBottomPanel.notifyIndex(event.getUserCount());
        RoomMember member = event.getMember();
        // Only the local user's own role updates mLiveFlag. For example, roleType 10 sets it true
        // and roleType 3 sets it false, while a change for another user leaves it alone.
        if (member.getUserId() == LocalSettings.getInstance().getUserId()) {
            int role = member.roleType;
            // roles 2 and 10 grant admin rights in the room
            if (role != 2 && role != 10) {
                fragment.mLiveFlag = false;
            } else {
                fragment.mLiveFlag = true;
            }
        }
    }

    @Override
    public void onFlag(boolean isAdmin, long userId) {
        // onAward and onFlag both write mLiveFlag for the local user, so whichever event arrives
        // last decides its value.
        if (userId == LocalSettings.getInstance().getUserId()) {
            fragment.mLiveFlag = isAdmin;
        }
    }

    @Override
    public void onCreditInfo(ActivityEvent creditInfo) {
        // Uses the same pause and null guards as onRank, but shows an activity entry instead of an
        // emoticon.
        if (fragment.mPaused) {
            return;
        }
        DanmakuController danmakuView = fragment.mDanmakuView;
        if (danmakuView == null) {
            return;
        }
        danmakuView.showActivity(creditInfo);

    }

    @Override
    public void onCarStateUpdated(SocketEventHandler handler, boolean addHistory) {

        // Replays with addHistory true are ignored. For live events, every event reaches the chat,
        // with the gift id turned into a string, the hit count and the win amount. Only events
        // whose user id matches the local user are also added to the combo controller.
        if (!addHistory) {
            if (handler.getUserId() == LocalSettings.getInstance().getUserId()) {
                fragment.mRoomPanel.getComboController().addItem(GiftMessageBuilder.build(handler));
            }
            Logger.logVerbose("hsw", "Receive Gift & win hitTimes="+ handler.hitTimes);
            fragment.mRoomPanel.postChatMessage(String.valueOf(handler.giftId), handler.hitTimes, handler.getWinAmount());
        }
    }

    @Override
    public void onRoomSwitch(RoomMember event) {

    }

    @Override
    public void onAdd(LoginBlackParser parser) {

    }

    @Override
    public void onRoomLevelChanged(int level) {
        fragment.mRoomPanel.showLevelDialog(level);
    }

    @Override
    public void onChatHistoryReceived(ArrayList<ChatItem> chats) {
        Logger.logVerbose(BaseMeshowHoriFragment.TAG, "llll vert fragment onPublicHistoryMessage");
    }

    @Override
    public void onLinkOpened(GiftEvent event) {

        // Nothing happens when either the room panel or the event is null.
        if (fragment.mRoomPanel != null && event != null) {
            fragment.mRoomPanel.dismissGiftPopup(false);
        }
    }

    @Override
    public void onRoomLiveStarted() {
        fragment.mEffectView.showHasVideo();
    }

    @Override
    public void onRoomLiveEnded() {

    }

    @Override
    public void onLinkClosed(GiftEvent event) {
        fragment.mRoomPanel.showGiftNotEnough(event);
    }

    @Override
    public void onRoomMuteCleared() {

    }

    @Override
    public void onClearScreen() {
        Logger.logDebug(BaseMeshowHoriFragment.TAG, "bug 3691 onActorRightBack");
        fragment.mEffectView.showActorBackNotice();
    }

    public void onRoomDetailUpdated(RoomDetail live) {
        // The detail is stored even when null, which clears any earlier value. A non-null detail
        // posts RefreshRoomTask, which shows the VIP invite only if mRoomInfo is set by the time
        // it runs.
        fragment.mVipInvite = live;
        if (fragment.mVipInvite == null) {
            return;
        }
        fragment.mHandler.post(new RefreshRoomTask(this));
    }

    @Override
    public void onGiftCounterUpdated(RankRefreshEvent info) {
        // A null rank event is skipped rather than passed to the action panel.
        if (info != null) {

            fragment.mActionPanel.showItem(info);
        }

    }

    @Override
    public void onTopOneReceived(TopOneInfo info) {

    }

    @Override
    public void onPraiseReceived(PraiseInfo info) {

    }


    @Override
    public void onGiftSent(RoomMember sender, RoomMember receiver, String giftId) {

    }

    @Override
    public void onGiftPlayed(RoomMember sender, RoomMember receiver, String content, int type) {
        fragment.mOnlineUi.onRoomEvent(sender, receiver, content, type);
    }

    @Override
    public void onGroupNotice(String title, String link, String colorHex) {

    }

    @Override
    public void onSeatRequestUpdated(String oldNickname, String newNickname, long userId) {

        // NicknameChangedTask takes the new nickname before the old one, the reverse of this
        // callback's order. The swap here keeps each value under its own bundle key.
        fragment.mHandler.post(new NicknameChangedTask(this, newNickname, oldNickname, userId));

    }

    @Override
    public void onAnnounce(MicEvent event) {
        // Nothing is shown while paused, before the room is initialised, or while any action panel
        // is showing.
        if (fragment.mPaused || !fragment.isRoomInited()) {
            return;
        }

        if (fragment.mActionPanel.isAnyShowing()) {
            return;
        }

        // ChatCallback sends combo updates from the message back to fragment.mRoomPanel through
        // this listener.
        ChatCallback listener = new ChatCallback(this);
        final GiftWinChatMessage chat = new GiftWinChatMessage(fragment.getRoomActivity(), listener,
                LocalSettings.getInstance().getUserId(), event.getSender(), event.getReceiver(),
                event.getGiftCount(), event.getPrice(), event.getNickname(), event.getGiftName(),
                event.portrait, event.getHitId(), event.getComboCount(), event.getGiftId());
        // Clicks on a name in this message go to the fragment's message listener.
        chat.setListener(fragment.mMessageListener::onNameClick);
        // The chat message is posted for every event that passes the guards, whatever its room.
        // Only the danmaku below is limited to the current room, so an event for room 100 seen
        // while in room 200 reaches the chat but not the danmaku. ShowChatMessageTask may still
        // drop the message when danmaku is off.
        fragment.mHandler.post(new ShowChatMessageTask(this, chat, event));

        if (fragment.mCurrentRoomId != event.getRoomId()) {
            return;
        }

        DanmakuController danmakuView = fragment.mDanmakuView;
        if (danmakuView != null) {
            danmakuView.showMicEvent(event, fragment.mCurrentRoomId);
        }
    }

    @Override
    public void onRefreshList() {
        fragment.mRoomPanel.onGiftPanelHide();
    }

    @Override
    public void onSeatInviteReceived(long actorId, String roomSrc,
                                     String nickname) {

    }

    @Override
    public void onLegacyGiftListReceived(
            ArrayList<RoomSeat> list) {

    }

    @Override
    public void onTaskNotice(AudienceCountParser event) {
        fragment.mBottomPanel.notifyIndex(event.getUserCount());
    }

    @Override
    public void onInviteCancelled(long actorId) {

    }

    @Override
    public void onTip(ProgRoomChangeParser prog) {
        // Room types 17, 23, 24, 31, 33 and 27 never get the program dialog. For other types, the
        // dialog is posted only while the fragment is attached.
        if (fragment.getRoomType() == 17) {
            return;
        }

        if (fragment.getRoomType() == 23) {
            return;
        }

        if (fragment.getRoomType() == 24) {
            return;
        }

        if (fragment.getRoomType() == 31) {
            return;
        }

        if (fragment.getRoomType() == 33) {
            return;
        }

        if (fragment.getRoomType() == 27) {
            return;
        }

        if (!fragment.isAdded()) {
            return;
        }
        fragment.mHandler.post(new ShowProgramTask(this, prog));
    }

    @Override
    public void onNoticeOther(EmoticonEvent event) {

    }

    @Override
    public void onLiveNotice(EmoticonEvent event) {

    }

    @Override
    public void onOrderListReceived(
            RoomOrderList orders) {

    }

    @Override
    public void onRedPacketGiven(PriorityItem item) {

    }

    @Override
    public void onRedPacketAnnounced(PriorityItem luckyGiftInfo) {

    }

    @Override
    public void onPkRequestReceived(long actorId, long pkId, int durationSec) {

    }

    @Override
    public void onGuestJoined(long actorId, String nickname) {

    }

    @Override
    public void onPkScoreUpdated(int pkScore, int oppPkScore, int judgeHits) {

    }

    @Override
    public void onUserUnmuted(long userId) {

    }

    // The landscape room shows no seats of its guests.
    @Override
    public void onGuestLeft(long userId) {

    }

    @Override
    public void onSeatLeft(long userId) {

    }

    @Override
    public void onUserLeft(long userId) {

    }

    @Override
    public void onGuestJoined(long userId, int position) {

    }

    @Override
    public void onSeatApplyChanged(long userId, long targetId, int state) {

    }

    @Override
    public void onUserNotice(long userId, String content) {

    }

    @Override
    public void onRoomRefreshRequested() {
        // getRoom() must return a RoomStateController here, or the cast throws ClassCastException.
        if (fragment.getRoom() != null) {
            ((RoomStateController) fragment.getRoom()).refreshRoom();
        }
    }

    @Override
    public void onRoomJump(long roomId) {
        // Entering the room is deferred to the handler instead of running inside the socket
        // callback.
        fragment.mHandler.post(() -> fragment.enterRoomById(roomId));
    }

    @Override
    public void onPkClosed(int pkId) {
        // mRoomPanel is checked when the posted task runs, not when the event arrives.
        fragment.mHandler.post(() -> {
            if (fragment.mRoomPanel != null) {
                fragment.mRoomPanel.endPk();
            }
        });
    }

    @Override
    public void onRoomOwnerChanged(long actorId) {

    }

    @Override
    public void onPkRequestResponse(long actorId, long pkId, String nickname,
                                    String content) {

    }

    @Override
    public void onRedPacketsReceived(ArrayList<PriorityItem> redPackets) {

    }

    @Override
    public void onPkScoreInfoReceived(PkScoreInfo pkScoreInfo) {

    }

    @Override
    public void onPkEndedNotice() {

    }

    @Override
    public void onWheelStatusReceived(WheelPanStatus wheelStatus) {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onRedPacketListReceived(
            ArrayList<PriorityItem> urls, String opt) {

    }

    @Override
    public void onWheelResultReceived(WheelPanResult wheelPanResult) {

    }

    @Override
    public void onPkFansReceived(PkFansParser parser) {

    }

    @Override
    public void onRedEnvelopeInfo(long pkId, String opt, long countDownMs, long totalDurationMs) {

    }

    @Override
    public void onDelayRedEnvelope(DelayRedEnvelopeInfo delayRedEnvelopeInfo) {

    }

    @Override
    public void onRawMessage(int cmd, JSONObject json) {

    }

    @Override
    public void onRaw(JSONObject json) {

    }

    @Override
    public void onPkStatusUpdated(int status) {

    }

    @Override
    public void onPkCryStateChanged(PKCryState state) {

    }

    @Override
    public void onGiftBatchReceived(RoomGiftParser parser) {

    }

    @Override
    public void onGiftComboReceived(GiftCombo combo) {

    }

    @Override
    public void onSeatListUpdated(ArrayList<SeatInfo> list) {

    }

    @Override
    public void onSeatListRefreshed(ArrayList<SeatInfo> list) {

    }

    /**
     * The last VideoMeta passed to onFreeGiftReceived, null before the first one. onUserMuted
     * compares its beginTime and position.
     */
    VideoMeta currentInfo;
}
