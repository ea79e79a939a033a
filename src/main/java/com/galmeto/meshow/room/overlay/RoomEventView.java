/*
 * Contract for a room's event-driven views, extending the activity keyboard callback with
 * room-level calls: mode, destroy, room and room-state changes, seat switches, back handling,
 * orientation, activity results, hiding everything and refreshing. Nested listener interfaces
 * group the callbacks a room part can implement, one per concern, from action status, switching,
 * ticks, gifts and seats to auctions, PK, mic, rank, PK props, praise, the action panel, lifecycle
 * and visibility. ActorChangeLoadingManager and NobleListManager implement LifecycleListener, and
 * NobleListManager also VisibilityListener.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Intent;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.okhttp.bean.PraiseInfo;
import com.galmeto.kkcommon.okhttp.bean.TopOneInfo;
import com.galmeto.kkcommon.sns.parser2.PkFansParser;
import com.galmeto.kkcommon.sns.parser2.PkResultParser;
import com.galmeto.kkcommon.struct.FrameRect;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.PkBuffInfo;
import com.galmeto.kkcommon.struct.PkInfo;
import com.galmeto.kkcommon.struct.PkProp;
import com.galmeto.kkcommon.struct.PkScoreInfo;
import com.galmeto.meshow.room.struct.RankItem;
import com.galmeto.kkcommon.struct.RichRankInfo;
import com.galmeto.kkcommon.struct.UploadItem;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.struct.VideoMeta;
import com.galmeto.meshow.struct.PKCryState;
import com.galmeto.meshow.struct.WipeCryResult;
import com.galmeto.meshow.struct.WipeCrySuccessInfo;

import java.util.ArrayList;

public interface RoomEventView extends BaseActivity.KeyboardCallback {
    int getMode();

    /**
     * ActorChangeLoadingManager drops its context here, so destroy must be the last call made on
     * it.
     */
    void destroy();

    /**
     * NobleListManager clears its handler's pending posts, resets its top line and closes its list
     * here, without changing its stored room.
     */
    void onRoomStateChanged(LiveRoomInfo roomState);

    /**
     * NobleListManager stores the room here, which showNobleList needs before it opens anything.
     */
    void onRoomChanged(LiveRoomInfo newRoom);

    /**
     * ActorChangeLoadingView ignores this call.
     */
    void onSeatSwitched(int oldIndex, int newIndex);

    boolean handleBack(boolean intercept);

    void setLandscape(boolean landscape);

    void onActivityResult(int requestCode, int resultCode, Intent data);


    /**
     * NobleListManager's version runs the base hideAll, closes its list, clears pending
     * main-thread posts and resets its top line.
     */
    void hideAll();

    void refreshView();

    interface ActionListener {
        void onStatusChanged(int status);

        void onEnd();

        void onProgress(int current, int total, int result);

        void onTimeout(int result);

        void onReset();

        void onDataLoaded(PkInfo pkInfo);
    }

    /**
     * Told when the room is switched: onSwitch with the new state and room, and around the swipe.
     */
    interface SwitchListener {
        void onSwitch(boolean on, long roomId);

        /**
         * Both swipe hooks default to no-ops, so an implementer need only write onSwitch.
         */
        default void onSwitchStart() {
        }

        default void onSwitchFinish() {
        }
    }

    interface TickListener {
        void onTick();
    }

    interface GiftListener {
        void onGiftSent(long userId, String nickNameOrActionName, String giftName);

        void onGiftList(ArrayList<UploadItem> data);

        void onUserAction(long uid, String action);

        void onUserActionDetail(long uid, String action, String desc);
    }

    interface SeatListener {
        void onSeatName(String actorName);

        void onSeatUpdate(long user, int roomerIdx);

        void onSeatLock(int seatIdx);

        void onSeatMute(boolean mute);

        void onSeatTitle(String actorTitle);

        void onSeatKick(int seatEvent);

        void onSeatOrder(long userId, ArrayList<Long> notify, ArrayList<Long> order);

        void onSeatState(long waitId, int waitSeat);

        void onSeatClear();

        void onSeatEmpty();
    }

    interface AuctionListener {
        /**
         * Same signature as SwitchListener.onSwitch, so a class implementing both interfaces has
         * one method serving both.
         */
        void onSwitch(boolean isBiddingOrOff, long actorId);

        void onCancel();

        void onConfirm();
    }

    interface PkListener {
        void onPkStart(long opponentId);

        void onPkState(PKCryState state);

        void onPkResult(PkScoreInfo label);

        void onPkEnd(long uid);

        void onPkScore(long uid, int score);

        void onPkInvite(long fromUid);

        void onPkCountdown(int countdown);

        void onPkMatch(long targetUid);

        void onPkInfo(PkResultParser label);

        void onPkPoint(long targetUid, int point);

        void onPkTimeout(long timeoutUid);

        void onWipeSuccess(WipeCrySuccessInfo crySuccessInfo);

        void onWipeInfo(PkFansParser crySuccessInfo);

        void onWipeStart(long targetStatusList);

        void onWipeScore(long trueScore, int fakeScore);

        void onWipeTimeout(long uid, long target, int statusTime);

        void onWipeProgress(long seatIndex, int transformCount);

        void onWipeResult(FrameRect switchTime);

        void onWipeCount(int winCount);

        void onWipeUpdate(long statusList, long status, String userName, String userHead);

        void onWipeFail(WipeCryResult WipeCryResult);

        void onWipeEnd(VideoMeta videoMeta);
    }

    interface MicListener {
        void onMicOn(long micId, long id);

        void onMicOff(long micId, long id);

        void onMicChanged(long mic, String name, String avatar);

        void onMicTimeout(long mic);

        void onMicInvite(long mic, long inviter, String name, String avatar);
    }

    interface RankListener {
        void onRankRefresh();

        void onRankCompare(RichRankInfo totalRichParser, RichRankInfo richRankInfo);

        void onRankUpdate(long anchorId, String anchorName, long numHd, long myHd);

        void onRankList(ArrayList<RankItem> massgeList);

        void onRankListUpdate(ArrayList<RankItem> richRankInfoList);
    }

    /**
     * The PK props popup's events: the props list and its changes, a prop used, and the buffs of
     * the two sides.
     */
    interface PkPropsListener {
        /**
         * Shares method names with RankListener but takes PK types, so a class implementing both
         * gets distinct overloads, except onRankRefresh, whose single no-argument method serves
         * both.
         */
        void onRankCompare(PkBuffInfo buffA, PkBuffInfo buffB);

        void onPropUsed(long userId, String nickname, long propId, long targetRoomId);

        void onRankList(ArrayList<PkProp> props);

        void onRankListUpdate(ArrayList<PkProp> props);

        void onRankRefresh();

        void onPropChanged(PkProp propGift);
    }

    interface PraiseListener {
        void onTopOne(TopOneInfo topOne);

        void onPraise(PraiseInfo praise);
    }

    interface ActionPanelListener {
        void onAction(UserInfo info);

    }

    /**
     * Both managers that implement this leave the two methods empty.
     */
    interface LifecycleListener {
        void onResume();

        void onPause();
    }

    interface VisibilityListener {
        /**
         * NobleListManager closes its list on both calls; onShow sets its suppressed flag and
         * onHide clears it.
         */
        void onShow();

        void onHide();
    }
}
