/*
 * Receives room socket and push events as overrides of RoomMessageHandler and routes each one to a
 * part of the owning AbstractVertRoomFragment or to the VertGroupManager singleton. PK, seat, mute
 * and wipe events mostly go straight to VertGroupManager. Chat, gift, dialog and runway events go
 * to the fragment's panels and presenters, usually behind a null check, so a panel that is not
 * built yet drops the event. Work on views is pushed through runOnUiThreadSafe or the fragment's
 * handler. Some handlers also check isRoomInited, roomInfo or the room type first, and the record
 * and entrance animations read cached files and refetch them when a file is missing.
 */
package com.galmeto.meshow.room.adapter;

import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.room.RoomStateController;
import com.galmeto.kkcommon.okhttp.bean.DelayRedEnvelopeInfo;
import com.galmeto.kkcommon.sns.message.SocketEventHandler;
import com.galmeto.kkcommon.okhttp.bean.PraiseInfo;
import com.galmeto.kkcommon.okhttp.bean.TopOneInfo;
import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.room.chat.RoomChatMessage;
import com.galmeto.kkcommon.room.flyway.GiftBroadcastItem;
import com.galmeto.kkcommon.room.flyway.TextureItem;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.shop.Car;
import com.galmeto.kkcommon.sns.socket.GiftWinEvent;
import com.galmeto.kkcommon.sns.parser2.ActivityEvent;
import com.galmeto.kkcommon.sns.parser2.AnnouncementEvent;
import com.galmeto.kkcommon.sns.parser2.AudienceCountParser;
import com.galmeto.kkcommon.sns.parser2.ChatEvent;
import com.galmeto.kkcommon.sns.socket.parser.FansParser;
import com.galmeto.kkcommon.sns.socket.parser.NoticeParser;
import com.galmeto.kkcommon.sns.parser2.EmoticonEvent;
import com.galmeto.kkcommon.sns.message.parser.FriendStatusParser;
import com.galmeto.kkcommon.sns.parser2.GiftEvent;
import com.galmeto.kkcommon.sns.parser2.LanguageContentParser;
import com.galmeto.kkcommon.sns.parser2.LoginBlackParser;
import com.galmeto.kkcommon.sns.parser2.MessageParser;
import com.galmeto.kkcommon.sns.parser2.MicEvent;
import com.galmeto.kkcommon.sns.parser2.ModeEvent;
import com.galmeto.kkcommon.sns.parser2.PkFansParser;
import com.galmeto.kkcommon.sns.parser2.PkResultParser;
import com.galmeto.kkcommon.sns.parser2.PlayerEvent;
import com.galmeto.kkcommon.sns.parser2.PmcParser;
import com.galmeto.kkcommon.sns.parser2.ProgRoomChangeParser;
import com.galmeto.kkcommon.sns.parser2.RoomMessageEvent;
import com.galmeto.kkcommon.sns.parser2.RoomStateEvent;
import com.galmeto.kkcommon.sns.parser2.SeatEvent;
import com.galmeto.kkcommon.sns.parser2.UserInfoParser;
import com.galmeto.kkcommon.struct.ActorDailyTaskInfoBean;
import com.galmeto.kkcommon.struct.CashBagDetailBean;
import com.galmeto.kkcommon.struct.FrameRect;
import com.galmeto.kkcommon.struct.PairInfo;
import com.galmeto.kkcommon.struct.PasterInfo;
import com.galmeto.kkcommon.struct.PkInfo;
import com.galmeto.kkcommon.struct.PkScoreInfo;
import com.galmeto.kkcommon.struct.RecordBreakingBean;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.RoomSpec;
import com.galmeto.meshow.room.struct.GiftCombo;
import com.galmeto.meshow.struct.SeatInfo;
import com.galmeto.kkcommon.struct.SessionInfo;
import com.galmeto.kkcommon.struct.StatItem;
import com.galmeto.kkcommon.struct.SunshineStage;
import com.galmeto.kkcommon.struct.UploadItem;
import com.galmeto.kkcommon.struct.VideoMeta;
import com.galmeto.kkcommon.util.BreakRecordDownloader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ExecutableTask;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.breakingnews.BreakingNewsParser;
import com.galmeto.meshow.room.chat.GiftWinChatMessage;
import com.galmeto.meshow.room.chat.RoomPost;
import com.galmeto.meshow.room.gift.GiftWinConverter;
import com.galmeto.meshow.room.message.RoomMessageHandler;
import com.galmeto.meshow.room.socket.parser.RoomGiftParser;
import com.galmeto.meshow.room.parser.RankRefreshEvent;
import com.galmeto.meshow.room.parser.RoomNobleMemberParser;
import com.galmeto.meshow.room.parser.RoomOrderList;
import com.galmeto.meshow.room.socket.parser.RoomTopicParser;
import com.galmeto.meshow.room.parser.RoomUserParser;
import com.galmeto.meshow.room.struct.LuckyGiftReportBean;
import com.galmeto.meshow.room.struct.LuckyGiftWinningBean;
import com.galmeto.meshow.room.struct.PriorityItem;
import com.galmeto.meshow.room.struct.RoomDetail;
import com.galmeto.meshow.room.overlay.GiftListPanel;
import com.galmeto.meshow.room.overlay.VertGroupManager;
import com.galmeto.meshow.room.svga.overlay.AnchorInfoOverlay;
import com.galmeto.meshow.room.svga.overlay.RankBadgeOverlay;
import com.galmeto.meshow.room.svga.overlay.UserInfoOverlay;
import com.galmeto.meshow.struct.PKCryState;
import com.galmeto.meshow.struct.RoomDetailInfo;
import com.galmeto.meshow.struct.SuperHotGift;
import com.galmeto.meshow.struct.WheelPanResult;
import com.galmeto.meshow.struct.WheelPanStatus;
import com.galmeto.meshow.struct.WipeCryResult;
import com.galmeto.meshow.struct.WipeCrySuccessInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps no state of its own besides the fragment. The handlers read and write the fragment's
 * fields when an event arrives, so they must cope with those fields still being null before the
 * room's views exist.
 */
class RoomServiceCallback extends RoomMessageHandler {
    /**
     * The fragment must not be null, because many handlers dereference it without a check.
     */
    RoomServiceCallback(AbstractVertRoomFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Handlers read the fragment's panels, presenters, handler and flags at event time rather than
     * caching them, so each event sees the views the fragment has at that moment.
     */
    final AbstractVertRoomFragment fragment;

    /**
     * Left empty: clearing events changes nothing in the room's views.
     */
    @Override
    public void onEventCleared() {}

    @Override
    public void onEventFinished() {
        // Closes any open gift popup when the event finishes. With no popup, nothing happens.
        NullSafe.ifPresent(fragment.giftPopup, presenter -> presenter.dismissGiftPopup(false));
    }

    @Override
    public void onPairChanged(PairInfo self, PairInfo partner) {
        VertGroupManager.getInstance().onPairChanged(self, partner);
    }

    @Override
    public void onRecordUpdate(RecordBreakingBean record) {
        // Both values are needed: the holder plays the animation and the record supplies the
        // overlay's nickname, portrait and gender. If either is null the event is dropped.
        if (fragment.giftEffectHolder == null || record == null) return;
        try {
            // Plays the animation stored by BreakRecordDownloader under the key breakDailyRecord,
            // with the record holder's profile drawn over it.
            fragment.giftEffectHolder.playSvga(new FileInputStream(BreakRecordDownloader.getInstance().getRecordFile("breakDailyRecord")), "breakDailyRecord", new UserInfoOverlay(record.sNickname, record.sPortrait, record.sGender));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A missing file means the animation is not cached yet. This event is skipped, and a
            // new fetch starts so a later record event can find the file.
            BreakRecordDownloader.getInstance().fetchBreakRecords();
        }
    }

    @Override
    public void onRecordBroken(RecordBreakingBean properties) {
        // Same flow as onRecordUpdate, using the breakTotalRecord file and the profile in
        // properties.
        if (fragment.giftEffectHolder == null || properties == null) return;
        try {
            fragment.giftEffectHolder.playSvga(new FileInputStream(BreakRecordDownloader.getInstance().getRecordFile("breakTotalRecord")), "breakTotalRecord", new UserInfoOverlay(properties.sNickname, properties.sPortrait, properties.sGender));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Same missing-file fallback: skip this event and refetch the record files.
            BreakRecordDownloader.getInstance().fetchBreakRecords();
        }
    }

    @Override
    public void onPkInviteReceived(long fromUserId, long roomId, String name, String url) {
        // Only the inviter's id goes to the manager. roomId, name and url are not used here.
        VertGroupManager.getInstance().onPkInvite(fromUserId);
    }

    @Override
    public void onPkRequestReceived(long uid, long requestId, int timeoutSec) {
        // Request id and timeout are passed unchanged, so the manager can match a later response
        // by requestId.
        VertGroupManager.getInstance().onPkRequestReceived(uid, requestId, timeoutSec);
    }

    @Override
    public void onPkRequestResponse(long anchorId, long requestId, String url, String nickname) {
        VertGroupManager.getInstance().onPkRequestResponse(anchorId, requestId, url, nickname);
    }

    @Override
    public void onPkScoreUpdated(int otherScore, int selfScore, int gapScore) {
        // The three scores go to the manager's onProgress in the order received: other, self, then
        // gap.
        VertGroupManager.getInstance().onProgress(otherScore, selfScore, gapScore);
    }

    @Override
    public void onPkResultUpdated(long myScore, long oppoScore) {
        VertGroupManager.getInstance().onPkResultUpdated(myScore, oppoScore);
    }

    @Override
    public void onPkScoreInfoReceived(PkScoreInfo info) {
        // The full score object goes to onPkResult, a separate path from the two-number
        // onPkResultUpdated above.
        VertGroupManager.getInstance().onPkResult(info);
    }

    @Override
    public void onPkStatusUpdated(int pkId) {
        VertGroupManager.getInstance().onStatusChanged(pkId);
    }

    @Override
    public void onPkInfoUpdated(PkInfo info) {
        VertGroupManager.getInstance().onDataLoaded(info);
    }

    @Override
    public void onBackgroundChanged(FrameRect frame) {
        // A background frame change is handled by the manager's wipe-result path.
        VertGroupManager.getInstance().onWipeResult(frame);
    }

    @Override
    public void onRoomTimerUpdated(long startTime, int maxDuration) {
        VertGroupManager.getInstance().onRoomTimerUpdated(startTime, maxDuration);
    }

    @Override
    public void onPkCryStateChanged(PKCryState pkCryState) {
        VertGroupManager.getInstance().onPkState(pkCryState);
    }

    @Override
    public void onWipeCrySuccessReceived(WipeCrySuccessInfo wipeCrySuccessInfo) {
        VertGroupManager.getInstance().onWipeSuccess(wipeCrySuccessInfo);
    }

    @Override
    public void onWipeCryResultReceived(WipeCryResult wipeCryResult) {
        VertGroupManager.getInstance().onWipeFail(wipeCryResult);
    }

    @Override
    public void onGoldPoolUpdated(long goldPoolBalance) {
        VertGroupManager.getInstance().onGoldPoolUpdated(goldPoolBalance);
    }

    @Override
    public void onUserMuted(long zip) {
        // The muted user's id arrives under the name zip and is passed on as is. The silence and
        // unmute handlers below work the same way.
        VertGroupManager.getInstance().onUserMuted(zip);
    }

    @Override
    public void onUserSilenced(long zip) {
        VertGroupManager.getInstance().onUserSilenced(zip);
    }

    @Override
    public void onUserUnmuted(long zip) {
        VertGroupManager.getInstance().onUserUnmuted(zip);
    }

    // A guest, a seat's user or a user who left is no longer one to send a gift to.
    @Override
    public void onGuestLeft(long userId) {
        removeGiftTarget(userId);
    }

    @Override
    public void onSeatLeft(long userId) {
        removeGiftTarget(userId);
    }

    @Override
    public void onUserLeft(long userId) {
        removeGiftTarget(userId);
    }

    /**
     * Only a GiftListPanel keeps a list of recipients. Any other popup type, or no popup, makes
     * this a no-op.
     */
    private void removeGiftTarget(long userId) {
        if (fragment.giftPopup instanceof GiftListPanel) {
            ((GiftListPanel) fragment.giftPopup).removeFromInfoList(userId);
        }
    }

    /** A guest took the seat at position. */
    @Override
    public void onGuestJoined(long userId, int position) {
        // The seat position is forwarded together with the guest's id.
        VertGroupManager.getInstance().onSeatUpdate(userId, position);
    }

    /** userId applied for a seat of targetId's; state is the applicant's seat state. */
    @Override
    public void onSeatApplyChanged(long userId, long targetId, int state) {
        // targetId is not forwarded, so the manager updates only the applicant's state.
        VertGroupManager.getInstance().onSeatState(userId, state);
    }

    /** A notice for the current user (or for everyone, with no user) goes to the chat. */
    @Override
    public void onUserNotice(long userId, String content) {
        // Example: userId 0 passes, userId equal to the logged-in id passes, and any other
        // positive id returns without adding anything.
        if (userId > 0 && userId != CommonSetting.getInstance().getUserId()) {
            return;
        }
        NullSafe.ifPresent(fragment.chatPanel, chat -> chat.addTextMessage(content));
    }

    @Override
    public void onRoomRefreshRequested() {
        // The cast assumes getRoom returns a RoomStateController. With no room, nothing is
        // refreshed.
        NullSafe.ifPresent(fragment.getRoom(), room -> ((RoomStateController) room).refreshRoom());
    }

    @Override
    public void onRoomJump(long roomId) {
        // Entering another room changes views, so it is posted to the UI thread.
        fragment.runOnUiThreadSafe(() -> fragment.enterRoomById(roomId));
    }

    /** The PK ended: the gift panel drops the opponent. */
    @Override
    public void onPkClosed(int pkId) {
        // The manager is told at once on the calling thread. The popup's endPk runs later on the
        // UI thread.
        VertGroupManager.getInstance().onPkStopped();
        fragment.runOnUiThreadSafe(() -> NullSafe.ifPresent(fragment.giftPopup, popup -> popup.endPk()));
    }

    @Override
    public void onPkStarted(RoomNobleMemberParser event) {
        // Passes the event's user count to the mic presenter, then lets the bottom panel handle
        // the noble entry from the same event.
        NullSafe.ifPresent(fragment.micPresenter, a -> fragment.micPresenter.notifyIndex(event.getUserCount()));
        NullSafe.ifPresent(fragment.liveBottomPanel, panel -> panel.onNobleEnter(event));
    }

    @Override
    public void onPkEnded(RoomNobleMemberParser event) {
        // Only the bottom panel gets this event. No count update happens here.
        NullSafe.ifPresent(fragment.liveBottomPanel, panel -> panel.onNobleLevel(event));
    }

    @Override
    public void onPkInviteAccepted(long inviteePid, String inviteeName, String roomTitle) {
        // Overload of the manager's onPkRequestReceived that takes a name and a title instead of a
        // request id and a timeout.
        VertGroupManager.getInstance().onPkRequestReceived(inviteePid, inviteeName, roomTitle);
    }

    @Override
    public void onInviteCancelled(long anchorId) {
        VertGroupManager.getInstance().onInviteCancelled(anchorId);
    }

    @Override
    public void onGiftNotice(long numBeans, String nickname, String giftName) {
        // The chat line is built from the kk_pk_punishment_auto_selected_msg string with the
        // nickname. numBeans and giftName go only to the manager.
        NullSafe.ifPresent(fragment.chatPanel, chat -> chat.addTextMessage(fragment.getString(R.string.kk_pk_punishment_auto_selected_msg, nickname)));
        VertGroupManager.getInstance().onGiftSent(numBeans, nickname, giftName);
    }

    @Override
    public void onRedEnvelopeInfo(long anchorId, String anchorName, long numHd, long myHd) {
        // Anchor id, name and both amounts are passed to the manager's rank update unchanged.
        VertGroupManager.getInstance().onRankUpdate(anchorId, anchorName, numHd, myHd);
    }

    @Override
    public void onPkResultReceived(PkResultParser pkResultParser) {
        VertGroupManager.getInstance().onPkInfo(pkResultParser);
    }

    @Override
    public void onTimesUpdated(int leagueTimes) {
        VertGroupManager.getInstance().onTimesUpdated(leagueTimes);
    }

    @Override
    public void onUserList(ArrayList<SessionInfo> sessions) {
        if (fragment.emoticonHolder != null) {
            // The session list goes to the emoticon holder, which loads emoticon files for it.
            // Without a holder the list is dropped.
            fragment.emoticonHolder.loadEmoFiles(sessions);
        }
    }

    @Override
    public void onWheelStatusReceived(WheelPanStatus status) {
        if (fragment.wheelPanPresenter != null)
            fragment.wheelPanPresenter.updateStatus(status);
    }

    @Override
    public void onWheelGiftReceived(RoomUserParser status) {
        // The task wraps this callback and the parsed event, so it can run now or later with the
        // same data.
        ExecutableTask task = new ItemResultExecutor(this, status);
        // Until roomInfo is loaded, the task is queued on pendingTasks if that list exists. With
        // no roomInfo and no list, it runs at once.
        if (fragment.roomInfo == null && fragment.pendingTasks != null) {
            fragment.pendingTasks.add(task);
            return;
        }
        task.execute();
    }

    @Override
    public void onWheelResultReceived(WheelPanResult result) {
        if (fragment.wheelPanPresenter != null) {
            fragment.wheelPanPresenter.onWheelResult(result);
        }
    }

    @Override
    public void onPkFansReceived(PkFansParser event) {
        NullSafe.ifPresent(fragment.chatPanel, chat -> chat.addPkFansMessage(event));
    }

    @Override
    public void onDelayRedEnvelope(DelayRedEnvelopeInfo info) {
        // Delayed cash bags are ignored until the room has finished initialising. They are not
        // queued for later.
        if(!fragment.isRoomInited()) return;
        if (fragment.delayCashBagPresenter != null) {
            fragment.delayCashBagPresenter.onDelayCashBag(info);
        }
    }

    @Override
    public void onSuperHotGiftReceived(SuperHotGift hotGift) {
        if (fragment.hornPanel != null && hotGift != null) {
            // Shows the hot-gift rank and remaining time in the horn panel. A null gift or a
            // missing panel drops it.
            fragment.hornPanel.showRank(hotGift.rank, hotGift.remainTime);
        }
    }

    @Override
    public void onSystemMessage(LanguageContentParser parser) {
        NullSafe.ifPresent(fragment.chatPanel, chat -> chat.insertSystemMessage(parser));
    }

    @Override
    public void onBlackUserUpdated(long id) {
        if (fragment.wheelPanPresenter != null) {
            // The blocked user's id goes to the wheel presenter. With no presenter it is ignored.
            fragment.wheelPanPresenter.updateBlackUser(id);
        }
    }

    @Override
    public void onErrorMessage(String message) {
        if (fragment.wheelPanPresenter != null) {
            // Error text is shown only through the wheel presenter's dialog. Without it the
            // message is dropped.
            fragment.wheelPanPresenter.showErrorDialog(message);
        }
    }

    @Override
    public void onConfig(PlayerEvent event) {
        // The event's raw JSON is parsed into fan data before it reaches the chat.
        FansParser fans = new FansParser(event.getJson());
        fans.parse();
        // The flag is true when the event's roomId differs from the current room, for example
        // current 100 and event 200. A missing roomId reads as 0 through optLong.
        NullSafe.ifPresent(fragment.chatPanel, chat -> chat.addFansMessage(fans, fragment.getRoomId() != event.getJson().optLong("roomId")));
    }

    @Override
    public void onTopOneReceived(TopOneInfo info) {
        VertGroupManager.getInstance().onTopOne(info);
    }

    @Override
    public void onPraiseReceived(PraiseInfo info) {
        VertGroupManager.getInstance().onPraise(info);
    }

    @Override
    public void onSeatOccupied(long userId, int seatIndex) {
        VertGroupManager.getInstance().onSeatOccupied(userId, seatIndex);
    }

    @Override
    public void onSimpleMessage(int type) {
        NullSafe.ifPresent(fragment.giftPopup, presenter -> presenter.showLevelDialog(type));
    }

    @Override
    public void onError(Exception err) {
        NullSafe.ifPresent(fragment.errorHandler, p -> p.onNetworkError(err));
    }

    @Override
    public void onNoticeReceived(String notice, String link) {
        // Without the handler the notice is dropped. Otherwise the update runs on the handler's
        // thread.
        if (fragment.handler == null) return;
        fragment.handler.post(new NicknameUpdateTask(this, notice, link));
    }

    @Override
    public void onLiveNotice(EmoticonEvent event) {
        // Live notices and other notices below both open the same alert dialog.
        NullSafe.ifPresent(fragment.alertDialogs, d -> d.showAlertDialog(event));
    }

    @Override
    public void onNoticeOther(EmoticonEvent event) {
        NullSafe.ifPresent(fragment.alertDialogs, d -> d.showAlertDialog(event));
    }

    /**
     * Not an override. Adds a VIP chat line from the room detail.
     */
    public void onCombo(RoomDetailInfo detailInfo) {
        NullSafe.ifPresent(fragment.chatPanel, chat -> chat.addVipMessage(detailInfo));
    }

    @Override
    public void onAnnounce(MicEvent event) {
        // The horn panel gets the raw event whether or not a chat message follows.
        if (fragment.hornPanel != null)
            fragment.hornPanel.setHotData(event);
        // Builds one chat message from the event's sender, receiver, count, price, names and ids,
        // tied to the logged-in user id. It is built before switching threads, so the posted block
        // only hands it on.
        GiftWinChatMessage msg = new GiftWinChatMessage(fragment.getRoomActivity(), new RoomSizeListener(this),
                LocalSettings.getInstance().getUserId(), event.getSender(), event.getReceiver(),
                event.getGiftCount(), event.getPrice(), event.getNickname(), event.getGiftName(),
                event.portrait, event.getHitId(), event.getComboCount(), event.getGiftId());
        // The fragment's chat listener is attached before the message is shown.
        msg.setListener(fragment.chatListener);
        // The popup and the effect holder are read inside the posted block, so the values present
        // when it runs are used.
        fragment.runOnUiThreadSafe(() -> {
            if (fragment.giftPopup != null)
                fragment.giftPopup.onReceiveGift(msg);
            if (fragment.giftEffectHolder != null) {
                fragment.giftEffectHolder.onGiftMessage(event);
            }
        });

        // gift 143 sent at least 1000 times plays the love record animation
        if (event.getGiftId() == 143 && event.getGiftCount() >= 1000 && event.getSender() != null && event.getReceiver() != null && fragment.giftEffectHolder != null) {
            // Sender and receiver must be non-null because the overlay reads their nicknames,
            // portraits and genders.
            try {
                fragment.giftEffectHolder.playSvga(new FileInputStream(BreakRecordDownloader.getInstance().getRecordFile("loveRecord")),
                        "loveRecord",
                        new AnchorInfoOverlay(
                                event.getSender().getNickname(),
                                event.getReceiver().getNickname(),
                                event.getSender().getPortrait(),
                                event.getReceiver().getAvatarUrl(),
                                event.getSender().getGender(),
                                event.getReceiver().getGender()));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Same fallback as the record handlers: skip this animation and refetch the files.
                BreakRecordDownloader.getInstance().fetchBreakRecords();
            }
        }
    }

    @Override
    public void onPrize(PmcParser parser) {}

    @Override
    public void onGroupNotice(String title, String link, String colorHex) {}

    @Override
    public void onFlywayItemsReceived(ArrayList<TextureItem> items) {
        if (fragment.slidePanel != null) {
            // The whole list of runway items goes to the slide panel in one call.
            fragment.slidePanel.addRunwayMessages(items);
        }
    }

    @Override
    public void onMembersReceived(int catId, ArrayList<RoomPost> posts) {
        // Group posts for the category id are added to the chat with the flag set to false.
        NullSafe.ifPresent(fragment.chatPanel, chat -> chat.addGroupMessages(catId, posts, false));
    }

    @Override
    public void onTip(ProgRoomChangeParser event) {
        // Rooms whose getRoomType2 value is 17, 23, 24, 27, 31 or 33 never show the program
        // dialog.
        if(fragment.getRoomType2() == 17
                || fragment.getRoomType2() == 23
                || fragment.getRoomType2() == 24
                || fragment.getRoomType2() == 31
                || fragment.getRoomType2() == 33
                || fragment.getRoomType2() == 27) return;
        if(!fragment.isRoomInited()) return;
        // The dialog shows only when the event's upActorId equals roomInfo's getSessionStart
        // value. With no roomInfo nothing shows.
        if(fragment.roomInfo != null && event.upActorId == fragment.roomInfo.getSessionStart()) {
            fragment.runOnUiThreadSafe(() -> fragment.showProgramDialog(event));
        }
    }

    @Override
    public void onPasterGiftReceived(String fileUrl, int version) {}

    @Override
    public void onCreditInfo(ActivityEvent event) {
        // The member is read once, outside the chat block, and may be null.
        RoomMember member = event.getMember();
        NullSafe.ifPresent(fragment.chatPanel, chat -> {
            // A message from the assistant or secretary account resets the input bar first. For
            // any other member, or none, only the signal message is added.
            if (member != null && (member.getUserId() == CommonSetting.getInstance().getAssistantId() || member.getUserId() == CommonSetting.getInstance().getSecretaryId())) {
                chat.getInputBar().resetState();
            }
            chat.addSignalMessage(event);
        });
    }

    @Override
    public void onBulletin(MessageParser parser) {
        // Bulletins, alerts and state changes arriving before initialisation are dropped, not
        // deferred.
        if(!fragment.isRoomInited()) return;
        NullSafe.ifPresent(fragment.alertDialogs, panel -> panel.showConfirmDialog(parser));
    }

    @Override
    public void onAlert(MessageParser parser) {
        if(!fragment.isRoomInited()) return;
        NullSafe.ifPresent(fragment.alertDialogs, panel -> panel.showNoticeDialog(parser));
    }

    @Override
    public void onBalanceChanged(int balance, int point) {}

    @Override
    public void onStateChanged(MessageParser parser) {
        if(!fragment.isRoomInited()) return;
        NullSafe.ifPresent(fragment.alertDialogs, panel -> panel.showBanDialog(parser));
    }

    @Override
    public void onGiftBox(RoomStateEvent event) {
        NullSafe.ifPresent(fragment.chatPanel, chat -> chat.addRoomEnterMessage(event));
    }

    @Override
    public void onGiftDone(RoomStateEvent event) {
        // A null event is ignored entirely. Otherwise the room status is set from event.status
        // even when there is no chat panel to show the note.
        NullSafe.ifPresent(event, e -> {
            NullSafe.ifPresent(fragment.chatPanel, chat -> chat.addNotifyMessage(event));
            fragment.setRoomStatus(event.status);
        });
    }

    /**
     * This handler and the five after it are empty, so raw messages, red packet events and kicks
     * have no effect in this room.
     */
    @Override
    public void onRawMessage(int seqId, JSONObject raw) {}

    @Override
    public void onRedPacketGiven(PriorityItem redPacket) {}

    @Override
    public void onRedPacketAnnounced(PriorityItem redPacket) {}

    @Override
    public void onRedPacketsReceived(ArrayList<PriorityItem> redPackets) {}

    @Override
    public void onRedPacketListReceived(ArrayList<PriorityItem> redPackets, String title) {}

    @Override
    public void onUserKicked(long userId) {}

    @Override
    public void onSeatListRefreshed(ArrayList<SeatInfo> seats) {
        // A full refresh and an update of the seat list go to separate manager methods.
        VertGroupManager.getInstance().onSeatListRefreshed(seats);
    }

    @Override
    public void onFriendStatusChanged(FriendStatusParser event) {
        NullSafe.ifPresent(fragment.chatPanel, chat -> chat.addGuardMessage(event));
    }

    @Override
    public void onSeatListUpdated(ArrayList<SeatInfo> seats) {
        VertGroupManager.getInstance().onSeatListUpdated(seats);
    }

    @Override
    public void onGuestJoined(long userId, String guestName) {
        // The chat line uses kk_pk_punishment_selecting_msg with the guest's name. The id and name
        // also go to the manager.
        NullSafe.ifPresent(fragment.chatPanel, chat -> chat.addTextMessage(fragment.getString(R.string.kk_pk_punishment_selecting_msg, guestName)));
        VertGroupManager.getInstance().onUserAction(userId, guestName);
    }

    @Override
    public void onSeatRequestUpdated(String name, String url, long id) {
        // The change runs later on the handler's thread through a NicknameChangeTask holding this
        // callback and the three values.
        fragment.handler.post(new NicknameChangeTask(this, url, name, id));
    }

    @Override
    public void onSeatInviteReceived(long id, String name, String url) {
        // Both name and url are formatted into the kk_pk_punishment_selected_msg chat line.
        NullSafe.ifPresent(fragment.chatPanel, chat -> chat.addTextMessage(fragment.getString(R.string.kk_pk_punishment_selected_msg, name, url)));
        VertGroupManager.getInstance().onSeatInviteReceived(id, name, url);
    }

    @Override
    public void onTeam(UserInfoParser event) {
        // The danmaku overlay shows the event only when it exists.
        if (fragment.danmakuOverlay != null)
            fragment.danmakuOverlay.showDanma(event);
    }

    @Override
    public void onFlywayItemShown(GiftBroadcastItem item) {
        if (fragment.slidePanel != null) {
            fragment.slidePanel.addBreakingNews(item);
        }
    }

    @Override
    public void onBoxInfo(RoomMessageEvent props) {}

    @Override
    public void onRedirect() {
        // A redirect closes the popup. A close event below resets its effects instead.
        NullSafe.ifPresent(fragment.giftPopup, presenter -> presenter.dismissPopup());
    }

    @Override
    public void onClose() {
        NullSafe.ifPresent(fragment.giftPopup, presenter -> presenter.resetEffects());
    }

    @Override
    public void onRoomOwnerChanged(long newActorId) {
        VertGroupManager.getInstance().onRoomOwnerChanged(newActorId);
    }

    @Override
    public void onStatus(RoomSpec spec, int roomType) {}

    @Override
    public void onRoomLevelChanged(int newLevel) {
        // The new level goes to the same showLevelDialog used by onSimpleMessage.
        NullSafe.ifPresent(fragment.giftPopup, presenter -> presenter.showLevelDialog(newLevel));
    }

    @Override
    public void onAward(SeatEvent event) {
        // Null events are dropped first because the count, member and car are all read from the
        // event.
        if (event == null) return;
        // The member count from the event updates the mic presenter even when the member is null.
        NullSafe.ifPresent(fragment.micPresenter, panel -> fragment.micPresenter.notifyIndex(event.getMemberCount()));
        RoomMember member = event.getMember();
        NullSafe.ifPresent(member, m -> {
            // plain members entering a crowded room are not announced
            boolean showLive = !(m.getNobleLevel() <= 0 && m.getRichLevel() <= 0 && m.vipType <= 1 && event.getCar() == null
                    && m.identity <= 1 && !event.isStealth() && event.getMemberCount() > 5000);
            if (showLive) {
                // The live message is added later on the handler's thread, using the fragment's
                // chat listener.
                fragment.handler.post(() -> NullSafe.ifPresent(fragment.chatPanel, chat -> chat.addLiveMessage(event, fragment.chatListener)));
            }

            // This applies only when the entering member is the local user, matched either by
            // logged-in id or by visitor id. Identity 2 or 10 sets isOwner, and any other
            // identity clears it, so a later entry can reset an earlier value.
            if (m.getUserId() == LocalSettings.getInstance().getUserId() || m.getUserId() == LocalSettings.getInstance().getGuestUserId()) {
                if (m.identity == 2 || m.identity == 10) {
                    fragment.isOwner = true;
                } else {
                    fragment.isOwner = false;
                }
            }
        });
        // The bottom panel gets every non-null event, whether or not a member was present.
        NullSafe.ifPresent(fragment.liveBottomPanel, p -> p.onNobleUserAdded(event));

        // The entrance effect needs the effect holder, a car with a non-empty url, the luck panel
        // to download it, and a member for the overlay.
        if (fragment.giftEffectHolder != null && event.getCar() != null && !TextUtils.isEmpty(event.getCar().url) && fragment.luckPanel != null && event.getMember() != null) {
            Car.MediaFormat format = null;
            // The car's status value picks the media format. A status matching neither svga nor
            // mp4 leaves format null, and the check below ends the handler.
            if (event.getCar().status == Car.MediaFormat.svga.getValue()) {
                format = Car.MediaFormat.svga;
            } else if (event.getCar().status == Car.MediaFormat.mp4.getValue()) {
                format = Car.MediaFormat.mp4;
            }

            if (format == null) return;

            RankBadgeOverlay overlay = null;
            // Only svga entrances get the profile and rich-level overlay. mp4 entrances play with
            // a null overlay.
            if (format == Car.MediaFormat.svga) {
                overlay = new RankBadgeOverlay(event.getMember().getPortrait(), event.getMember().getNickname(), event.getMember().getRichLevel(), event.getMember().getGender());
            }
            final RankBadgeOverlay finalOverlay = overlay;
            fragment.luckPanel.downloadEntrance(fragment.getRoomId(), format, event.getCar().url,
                    (roomId, format1, path, filename) -> {
                        // The download finishes later. If the fragment has moved to another room
                        // by then, the effect is discarded. The room id arrives boxed, so
                        // longValue unwraps it.
                        if (roomId.longValue() != fragment.getRoomId()) return;
                        fragment.giftEffectHolder.playSpecialEffect(format1, path, filename, finalOverlay);
                    });
        }
    }

    @Override
    public void onSpecial(AudienceCountParser parser) {
        // User count updates the mic presenter, then the bottom panel gets the noble notice.
        NullSafe.ifPresent(fragment.micPresenter, a -> fragment.micPresenter.notifyIndex(parser.getUserCount()));
        NullSafe.ifPresent(fragment.liveBottomPanel, panel -> panel.onNobleNotice(parser));
    }

    @Override
    public void onTaskDone(SeatEvent event) {
        // The member count from the seat event updates the mic presenter before the bottom panel
        // removes the noble user.
        NullSafe.ifPresent(fragment.micPresenter, p -> p.notifyIndex(event.getMemberCount()));
        NullSafe.ifPresent(fragment.liveBottomPanel, p -> p.onNobleUserRemoved(event));
    }

    @Override
    public void onTaskNotice(AudienceCountParser parser) {
        // Same count update as onSpecial, but the bottom panel handles it as an empty noble list.
        NullSafe.ifPresent(fragment.micPresenter, a -> fragment.micPresenter.notifyIndex(parser.getUserCount()));
        NullSafe.ifPresent(fragment.liveBottomPanel, panel -> panel.onNobleEmpty(parser));
    }

    @Override
    public void onRank(EmoticonEvent event) {
        RoomMember member = event.getMember();
        Logger.logVerbose("llll", "member = " + member);
        NullSafe.ifPresent(fragment.chatPanel, chat -> {
            // Same assistant and secretary reset as onCreditInfo, then the pushed message is
            // added.
            if (member != null && (member.getUserId() == CommonSetting.getInstance().getAssistantId() || member.getUserId() == CommonSetting.getInstance().getSecretaryId())) {
                chat.getInputBar().resetState();
            }
            chat.addMessageFromPush(event);
        });
    }

    @Override
    public void onDailyTask(ActorDailyTaskInfoBean dailyTaskInfoBean) {
        // The slidePanel null check runs on the UI thread, when the block executes.
        fragment.runOnUiThreadSafe(() -> {
            if (fragment.slidePanel != null) {
                fragment.slidePanel.setActorDailyTask(dailyTaskInfoBean);
            }
        });
    }

    @Override
    public void onTaskUpdate(ActorDailyTaskInfoBean dailyTaskInfoBean) {
        // Unlike onDailyTask, a null bean is dropped and the panel is checked before posting.
        if (fragment.slidePanel == null || dailyTaskInfoBean == null) return;
        fragment.runOnUiThreadSafe(() -> fragment.slidePanel.refreshActorDailyTask(dailyTaskInfoBean));
    }

    @Override
    public void onClearScreen() {
        Logger.logDebug(AbstractVertRoomFragment.TAG, "bug 3691 onActorRightBack");
        // The no-video layer shows the notice that the anchor is back.
        NullSafe.ifPresent(fragment.noVideoPresenter, layer -> layer.showActorBackNotice());
    }

    @Override
    public void onRoomSwitch(RoomMember member) {}

    @Override
    public void onLuckyGiftReportReceived(LuckyGiftReportBean event) {
        // Lucky gift reports go only to the chat.
        NullSafe.ifPresent(fragment.chatPanel, c -> c.addLuckyGiftMessage(event));
    }

    @Override
    public void onLuckyGiftWinningReceived(LuckyGiftWinningBean event) {
        // Reporting and the popup update both need the gift popup. Without it the win is neither
        // reported nor shown.
        if (fragment.giftPopup != null) {
            // Example: 5000 to 19999 beans reports luckGift_beans_5000, 20000 or more reports
            // luckGift_beans_20000, and below 5000 reports nothing. At exactly 20000 only the
            // second check matches.
            if (event.getBeans() >= 5000 && event.getBeans() < 20000) {
                HashMap<String, Object> hashMap = new HashMap<>();
                // Each report carries only the current room id.
                hashMap.put("roomId", fragment.getRoomId());
                EventReporter.report("300", "luckGift_beans_5000", hashMap);
            }
            if (event.getBeans() >= 20000) {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("roomId", fragment.getRoomId());
                EventReporter.report("300", "luckGift_beans_20000", hashMap);
            }
            // The popup gets every win, including those below the reporting ranges.
            fragment.giftPopup.postLuckyGiftWinning(event);
        }
    }

    @Override
    public void onRankList(List<SunshineStage> stages, int isOnSeat, int highStar) {}

    @Override
    public void onFreeGiftReceived(VideoMeta meta) {
        // Free-gift video metadata goes to the manager's onWipeEnd.
        VertGroupManager.getInstance().onWipeEnd(meta);
    }

    @Override
    public void onCodeEvent(int joinType, int errCode) {
        // The order changes: onRoomError takes errCode first, then joinType.
        NullSafe.ifPresent(fragment.errorHandler, p -> p.onRoomError(errCode, joinType));
    }

    @Override
    public void onRequestDone(String roomSource) {
        // roomSource is not used. The emoticon holder refreshes on its own terms.
        if (fragment.emoticonHolder != null)
            fragment.emoticonHolder.refreshEmoOnMain();
    }

    @Override
    public void onRoomUrlReceived(String roomSource) {
        // The guard welcome with the room source is added on the UI thread.
        fragment.runOnUiThreadSafe(() -> NullSafe.ifPresent(fragment.chatPanel, chat -> chat.addGuardWelcome(roomSource)));
    }

    @Override
    public void onRoomInfo(ModeEvent event) {
        // A negative mode is ignored, so the stored room mode keeps its last value.
        if (event.getMode() >= 0) {
            CommonSetting.getInstance().setRoomMode(event.getMode());
        }
    }

    @Override
    public void onTotalChanged(long userId, long count) {
        // Rooms of type 30 never show the user card. userId is not used.
        if (fragment.getRoomType2() == 30) return;
        fragment.showUserCard(count);
    }

    @Override
    public void onCoupon(StatItem statItem) {}

    @Override
    public void onCashBag(CashBagDetailBean cashBagDetailBean) {
        // Without the handler the cash bag is dropped. Otherwise both the panel and the chat update
        // run on the handler's thread.
        if (fragment.handler == null) return;
        fragment.handler.post(() -> {
            if (fragment.cashBagController != null)
                fragment.cashBagController.showPopup(cashBagDetailBean);
            NullSafe.ifPresent(fragment.chatPanel, c -> c.addCashBagMessage(cashBagDetailBean, fragment.cashBagListener));
        });

    }

    @Override
    public void onConnected() {}

    @Override
    public void onEnded() {
        // The popup is closed on the calling thread, before leaving the room is posted to the UI
        // thread.
        NullSafe.ifPresent(fragment.giftPopup, presenter -> presenter.onPopupClosed());
        // The live is over: the room is left, and its views show the end of the live.
        fragment.runOnUiThreadSafe(() -> NullSafe.ifPresent(fragment.getRoom(), room -> ((RoomStateController) room).onLeaveRoom()));
    }

    @Override
    public void onSpecialCodeReceived() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onRefreshList() {
        // A list refresh only hides the gift panel.
        NullSafe.ifPresent(fragment.giftPopup, presenter -> presenter.onGiftPanelHide());
    }

    @Override
    public void onFlag(boolean isManager, long targetId) {
        // isOwner changes only when the target is the logged-in user. The user card opens for
        // any target.
        if (targetId == LocalSettings.getInstance().getUserId()) {
            fragment.isOwner = isManager;
        }
        // The bottom panel opens the card even when targetId is someone else.
        NullSafe.ifPresent(fragment.liveBottomPanel, nobleListManager -> nobleListManager.openUserCard(targetId));
    }

    @Override
    public void onDone() {
        if (fragment.giftPopup != null) {
            // Toggles the gift panel: open becomes closed and closed becomes open.
            fragment.giftPopup.toggleGiftPanel();
        }
    }

    @Override
    public void onGiftSent(RoomMember sender, RoomMember target, String giftName) {
        // Adds a limited chat line with the kk_shuted_up text. giftName is not used, and the last
        // two arguments are passed as given.
        NullSafe.ifPresent(fragment.chatPanel, chat -> chat.addLimitedMessage(sender, target, fragment.getString2(R.string.kk_shuted_up), 0, 10010224));
    }

    @Override
    public void onGiftSent(RoomStateEvent event) {
        // The event becomes a chat announcement.
        NullSafe.ifPresent(fragment.chatPanel, chat -> chat.addAnnouncement(event));
    }

    @Override
    public void onReset() {}

    @Override
    public void onGiftPlayed(RoomMember sender, RoomMember target, String giftName, int giftId) {
        // The error handler sees every played gift first.
        NullSafe.ifPresent(fragment.errorHandler, p -> p.onRoomEvent(sender, target, giftName, giftId));
        // The kicked-out chat line is added only when the target is not the logged-in user. The
        // effect click below runs in every case.
        if (target.getUserId() != LocalSettings.getInstance().getUserId()) {
            if (fragment.chatPanel != null) {
                fragment.chatPanel.addLimitedMessage(sender, target, fragment.getString2(R.string.kk_kicked_out), giftId, 10010223);
            }
        }
        fragment.onEffectClick(sender, target, giftName, giftId);
    }

    @Override
    public void onGiftCounterUpdated(RankRefreshEvent obj) {
        if (obj == null || fragment.popupManager == null) return;
        // A null event or a missing popup manager drops the update.
        fragment.popupManager.showItem(obj);
    }

    @Override
    public void onGiftReceived(Gift gift, int giftCount) {}

    public void onGiftRankUpdated(RoomDetail starRanks) {
        // The field is assigned even when starRanks is null, which clears the earlier value. Only
        // a non-null value posts the refresh task.
        fragment.vipInviteInfo = starRanks;
        if (fragment.vipInviteInfo == null) return;
        fragment.handler.post(new RefreshRoomTask(this));
    }

    @Override
    public void onGiftBatchReceived(RoomGiftParser giftBatch) {
        // Gift batches are shown as chat messages.
        NullSafe.ifPresent(fragment.chatPanel, chat -> chat.addGiftMessage(giftBatch));
    }

    @Override
    public void onOrderListReceived(RoomOrderList data) {
        if (fragment.liveBottomPanel != null) {
            fragment.liveBottomPanel.onNobleRefresh(data);
        }
    }

    @Override
    public void onChatHistoryReceived(ArrayList<ChatItem> history) {
        Logger.logVerbose(AbstractVertRoomFragment.TAG, "llll vert fragment onPublicHistoryMessage");
        // History items are added on the UI thread, tagged with the current room id.
        fragment.runOnUiThreadSafe(() -> NullSafe.ifPresent(fragment.chatPanel, chat -> chat.addHistoryItems(history, fragment.getRoomId())));
    }

    @Override
    public void onLinkClosed(GiftEvent data) {
        if (fragment.giftPopup != null) {
            // The popup shows its not-enough notice with the event data.
            fragment.giftPopup.showGiftNotEnough(data);
        }
    }

    @Override
    public void onLinkOpened(GiftEvent data) {
        // A null event leaves the popup open.
        if (fragment.giftPopup != null && data != null) {
            fragment.giftPopup.dismissGiftPopup(false);
        }
    }

    @Override
    public void onBreakingNewsReceived(BreakingNewsParser breakingNewsParser) {
        if (fragment.slidePanel != null) {
            // The parser is parsed here, and only the parsed item reaches the slide panel.
            fragment.slidePanel.addBreakingNewsItem(breakingNewsParser.parse());
        }
    }

    @Override
    public void onRoomTopicUpdated(RoomTopicParser topic) {
        // The popup manager updates the topic when present.
        NullSafe.ifPresent(fragment.popupManager, panel -> panel.updateTopic(topic));
    }

    @Override
    public void onUserRemoved(long uid) {
        if (fragment.chatPanel != null) {
            // Removes all chat messages of the removed user.
            fragment.chatPanel.removeUserMessages(uid);
        }
    }

    @Override
    public void onRoomLiveStarted() {
        // The no-video layer switches to its has-video state.
        NullSafe.ifPresent(fragment.noVideoPresenter, g -> g.showHasVideo());
    }

    @Override
    public void onRoomLiveEnded() {
        // The live ending is reported to the manager only.
        VertGroupManager.getInstance().onEnd();
    }

    @Override
    public void onRoomMuteCleared() {
        VertGroupManager.getInstance().onRoomMuteCleared();
    }

    @Override
    public void onMicStateChanged(long m, int state) {
        // Mic state reuses the manager's seat-state path, with m as the user id.
        VertGroupManager.getInstance().onSeatState(m, state);
    }

    @Override
    public void onMicSeatChanged(int state) {
        VertGroupManager.getInstance().onMicSeatChanged(state);
    }

    @Override
    public void onPkEndedNotice() {
        VertGroupManager.getInstance().onPkStopped();
    }

    @Override
    public void onPkStateChanged(long anchorId, int seconds) {
        // Only the seconds are forwarded. anchorId is dropped.
        VertGroupManager.getInstance().onPkCountdown(seconds);
    }

    @Override
    public void onPkPunishmentStarted(long anchorId, long roomId) {
        // Only the anchor id reaches onPkMatch. roomId is not forwarded.
        VertGroupManager.getInstance().onPkMatch(anchorId);
    }

    @Override
    public void onSignIn(AnnouncementEvent event) {
        // Announcements go to the manager.
        VertGroupManager.getInstance().onAnnouncement(event);
    }

    @Override
    public void onRankListUpdated(ArrayList<UploadItem> items) {
        // The item list goes to the manager's gift list.
        VertGroupManager.getInstance().onGiftList(items);
    }

    @Override
    public void onPastersReceived(ArrayList<PasterInfo> pasters) {
        // Paster changes are handled by the fragment itself.
        fragment.onPasterChanged(pasters);
    }

    @Override
    public void onBroadcast(ChatEvent event) {
        // The event's JSON is parsed into a notice before the error handler shows it.
        NoticeParser notice = new NoticeParser(event.getJson());
        notice.parse();
        NullSafe.ifPresent(fragment.errorHandler, p -> p.showNotice(notice));
    }

    /**
     * With chatOnly set, the win goes to chat alone. Otherwise the gift popup is needed: the
     * logged-in user's own win becomes a lucky-gift win in the popup, and anyone else's goes to
     * chat. In both cases the popup then posts a chat message. With chatOnly false and no popup,
     * nothing happens.
     */
    public void onGiftWin(GiftWinEvent giftWin, boolean chatOnly) {
        if (giftWin == null) {
            return;
        }
        if (chatOnly) {
            NullSafe.ifPresent(fragment.chatPanel, chat -> chat.addGiftWinMessage(giftWin, chatOnly));
        } else if (fragment.giftPopup != null) {
            if (giftWin.getUserId() == LocalSettings.getInstance().getUserId()) {
                fragment.giftPopup.postLuckyGiftWinning(GiftWinConverter.convert(giftWin));
            } else {
                NullSafe.ifPresent(fragment.chatPanel, chat -> chat.addGiftWinMessage(giftWin, chatOnly));
            }
            Logger.logVerbose("hsw", "Receive Gift & win hitTimes=" + giftWin.hitTimes);
            // winType is sent as its decimal text, for example 3 becomes the text 3. The win
            // amount is narrowed with an int cast.
            fragment.giftPopup.postChatMessage(String.valueOf(giftWin.winType), giftWin.hitTimes, (int) giftWin.getWinAmount());
        }
    }

    /**
     * Entry point for received gift wins, which always takes the full path rather than chat only.
     */
    public void onGiftWinReceived(GiftWinEvent giftWin) {
        onGiftWin(giftWin, false);
    }

    /**
     * This handler and all those below it accept their events without acting on them.
     */
    @Override
    public void onStatusCode(int mode) {}

    @Override
    public void onCountdownUpdated(int state) {}

    @Override
    public void onCountdown(int count) {}

    @Override
    public void onAdd(LoginBlackParser parser) {}

    @Override
    public void onRaw(JSONObject json) {}

    @Override
    public void onGiftComboReceived(GiftCombo combo) {}

    @Override
    public void onRoomUserReceived(RoomUserParser parser) {}

    @Override
    public void onCarStateUpdated(SocketEventHandler handler, boolean show) {}

    @Override
    public void onHistory(SocketEventHandler handler) {}
}
