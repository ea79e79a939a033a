/*
 * Shows a lazily inflated PK-season badge in a live room and routes taps on it to a set of popups.
 * Rank data arrives through the SeasonDataListener callbacks, is cached, and is drawn by
 * refreshEntranceView. That method also starts a looping animation driven by messages to a
 * weak-referencing Handler: an SVGA plays, the badge flips to an info side and fills its progress
 * bar, then five seconds later it flips back and plays again. The pkRunning flag is set by
 * onStartPK and cleared by onEndPK or setRoomInfo; while it is set, the badge is hidden and the
 * handler drops every message. Popups are built on first use and reused, and their data requests
 * are forwarded to the PkSeasonListener.
 */
package com.galmeto.meshow.room.pkseason;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.struct.ActorSeasonRankInfo;
import com.galmeto.kkcommon.struct.CurrentSeasonInfo;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.PKSeasonActorHistoryInfo;
import com.galmeto.kkcommon.struct.PKSeasonHistoryInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.SimpleAnimatorListener;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.PkSvgaLoader;
import com.galmeto.meshow.room.svga.overlay.PkSeasonOverlay;
import com.opensource.svgaplayer.SVGAImageView;
import com.paytm.pgsdk.PaytmLog;

import java.lang.ref.WeakReference;

public class PkSeasonEntrance  implements PkSeasonDataLoader.SeasonDataListener {


    static final String TAG = "y2";

    /**
     * Null until setRoomInfo is called; while null, rank updates are not cached and the badge is
     * not drawn.
     */
    private LiveRoomInfo roomInfo;

    private View anchorView;

    private Context context;

    /**
     * Null until initEntranceView inflates the stub; the child view fields below are filled at the
     * same time.
     */
    private View roomEntranceView;

    private SVGAImageView iconSvga;

    /**
     * Back face of the flip card whose front face is iconSvga.
     */
    private View infoView;

    private CircleImageView avatarView;

    private TextView nickNameView;

    private TextView rankView;

    private ProgressBar integralProgress;

    private TextView integralNextView;

    private PkSvgaLoader svgaLoader;

    private AnimatorSet flipToBackAnim;

    private AnimatorSet flipToFrontAnim;

    private ValueAnimator progressAnim;

    private PkSeasonRulesPopup rulesPopup;

    private PkActorHistoryPopup actorHistoryPopup;

    private PkSeasonIntroducePopup seasonPanel;

    private PkSeasonHistoryPopup historyPopup;

    private PopupLayer popupManager;

    /**
     * Holds only the room's own actor; onActorRank drops records whose userId differs from
     * roomInfo.getSessionStart().
     */
    private ActorSeasonRankInfo actorRankInfo;

    private PkSeasonRankPopup rankPopup;

    /**
     * Bound into the season panel each time it opens; while null, opening the panel calls
     * onSeasonInfoMissing instead.
     */
    private CurrentSeasonInfo currentSeason;

    /**
     * While true, refreshEntranceView returns early and PkSeasonHandler ignores every message.
     */
    private boolean pkRunning = false;

    private PkSeasonListener callback;

    public PkSeasonEntrance(Context context, View anchorView, PopupLayer popupManager, PkSeasonListener callback) {
        this.context = context;
        this.anchorView = anchorView;
        this.popupManager = popupManager;
        this.callback = callback;
        // The loader starts without an image view; initEntranceView attaches iconSvga once the
        // layout exists.
        svgaLoader = new PkSvgaLoader(null);
        // Handler() with no looper binds to the constructing thread's looper, so the entrance must
        // be built on a thread that has one.
        handler = new PkSeasonHandler(this);
    }

    private void dismissRankPopup() {
        if (rankPopup != null && rankPopup.isShowing()) {
            rankPopup.dismiss();
        }
    }

    /**
     * Step 0 of the loop. isNextRound is passed to PkSeasonSvgaCallback, which on finish either
     * flips to the info side (false) or waits before replaying (true). With no room image or a
     * negative season id nothing plays, and the loop stops here.
     */
    private void playSvga(boolean isNextRound) {
        PaytmLog.debug(TAG, "playSvga");
        if (actorRankInfo != null && !TextUtils.isEmpty(actorRankInfo.roomImg) && actorRankInfo.seasonId >= 0) {
            NullSafe.ifPresent(handler, h -> {
                // Clears any queued step so a delayed replay or flip cannot fire during this
                // playback.
                handler.removeCallbacksAndMessages(null);
                svgaLoader.loadSvga(actorRankInfo.roomImg,
                        new PkSeasonSvgaCallback(this, isNextRound),
                        new PkSeasonOverlay(actorRankInfo.seasonId, actorRankInfo.startTime, actorRankInfo.endTime));
            });
        }
    }

    /**
     * Redraws the badge from actorRankInfo and restarts the loop from a first SVGA play.
     * stopAnimations runs first so a previous loop's animators and queued steps are cleared. Any
     * isShow other than 1 hides an already inflated badge.
     */
    private void refreshEntranceView() {
        PaytmLog.debug(TAG, "refershRoomEntranceView mActorSeasonRankInfo = "
                + actorRankInfo + " mRoomInfo = " + roomInfo);
        if (actorRankInfo == null || roomInfo == null || pkRunning || !AppUtil.isActivityAlive(context)) {
            return;
        }
        PaytmLog.debug(TAG, "refershRoomEntranceView mActorSeasonRankInfo.isShow = " + actorRankInfo.isShow);

        stopAnimations();
        if (actorRankInfo.isShow == 1) {
            initEntranceView();
            roomEntranceView.setVisibility(View.VISIBLE);
            // Both faces go back to unrotated with the icon showing, so the loop starts from the
            // front face whatever state stopAnimations left them in.
            iconSvga.setRotationX(0f);
            iconSvga.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.GONE);
            infoView.setRotationX(0f);

            AvatarImageLoader.loadResizedAvatar(context, actorRankInfo.gender,
                    AppUtil.dpToPx(26.0f), actorRankInfo.portrait, avatarView);

            // Negative scores are shown as 0.
            long integral = actorRankInfo.integral < 0 ? 0 : actorRankInfo.integral;
            long nextRankIntegral = actorRankInfo.lastIntegral < 0 ? 0 : actorRankInfo.lastIntegral;
            rankView.setText(TextUtils.isEmpty(actorRankInfo.rankEn) ? AppUtil.getResStringApp(R.string.kk_none_small) : actorRankInfo.rankEn);
            // Top rank or a zero next threshold shows the score against itself, e.g. integral 300
            // with lastIntegral 0 gives "300/300"; rank 3 with 300 and 500 gives "300/500".
            if (actorRankInfo.rank == 1 || nextRankIntegral == 0) {
                integralNextView.setText(integral + "/" + integral);
            } else {
                integralNextView.setText(integral + "/" + nextRankIntegral);
            }
            NullSafe.ifPresent(handler, h -> {
                // arg1 stays 0, so this is a first play, and the SVGA's end will flip to the info
                // side.
                handler.sendMessage(Message.obtain(handler, 0));
            });
        } else {
            NullSafe.ifPresent(roomEntranceView, view -> {
                if (view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Does nothing without room info. Like the other show methods, it first dismisses whatever
     * popupManager is showing and reuses the popup built on its first call.
     */
    private void showActorHistory(long actorId) {

        if (roomInfo == null) {
            return;
        }

        if (popupManager != null && popupManager.isShowing()) {
            popupManager.dismiss();
        }

        if (actorHistoryPopup == null) {
            actorHistoryPopup = new PkActorHistoryPopup(context, actorHistoryListener);
        }

        actorHistoryPopup.setUserId(actorId);
        actorHistoryPopup.show(anchorView);
    }

    private void showHistoryPool() {

        if (popupManager != null && popupManager.isShowing()) {
            popupManager.dismiss();
        }

        if (historyPopup == null) {
            historyPopup = new PkSeasonHistoryPopup(context, historyListener);
        }

        historyPopup.show(anchorView);
    }

    private void showRules() {

        if (popupManager != null && popupManager.isShowing()) {
            popupManager.dismiss();
        }

        if (rulesPopup == null) {
            rulesPopup = new PkSeasonRulesPopup(context);
        }

        rulesPopup.showPopup(anchorView);
    }

    private void showRank(long actorId) {
        if (popupManager != null && popupManager.isShowing()) {
            popupManager.dismiss();
        }

        if (rankPopup == null) {
            rankPopup = new PkSeasonRankPopup(context);
        }

        rankPopup.setRankUserId(actorId);
        rankPopup.showPopup(anchorView);
    }

    /**
     * Step 1: flips from the icon to the info side over 800 ms. When the flip ends, it starts the
     * progress fill at once and schedules the flip back five seconds later.
     */
    private void startFlipToBack() {
        PaytmLog.debug(TAG, "startFlipToBackAnim");
        NullSafe.ifPresent(handler, h -> {
            handler.removeCallbacksAndMessages(null);
            flipToBackAnim = AppUtil.flipViews(iconSvga, infoView, 800, () -> {
                PaytmLog.debug(TAG, "startFlipToBackAnim end");
                NullSafe.ifPresent(handler, h1 -> {
                    handler.sendMessage(Message.obtain(handler, 3));
                    handler.sendMessageDelayed(Message.obtain(handler, 2), 5000);
                });
            });
        });
    }

    /**
     * Step 2: flips back to the icon over 800 ms, then queues a play with arg1 1, so that play's
     * end waits rather than flipping again.
     */
    private void startFlipToFront() {
        PaytmLog.debug(TAG, "startFlipToFrontAnim");
        NullSafe.ifPresent(handler, h -> {
            handler.removeCallbacksAndMessages(null);
            flipToFrontAnim = AppUtil.flipViews(infoView, iconSvga, 800, () -> {
                PaytmLog.debug(TAG, "startFlipToFrontAnim end");
                NullSafe.ifPresent(handler, h1 -> {
                    Message message = Message.obtain(handler, 0);
                    message.arg1 = 1;
                    handler.sendMessage(message);
                });
            });
        });
    }

    /**
     * Step 3: fills the bar from 0 to the share of the next threshold reached, over 2000 ms scaled
     * by that share. For example, integral 300 and lastIntegral 500 give 60 over 1200 ms. Integral
     * 20 and lastIntegral 1000 give 2 over 40 ms, raised to 100 ms. Rank 1 fills to 100 over 2000
     * ms. A non-positive lastIntegral below rank 1 animates to 0 over 100 ms.
     */
    private void startProgressAnim() {
        if (actorRankInfo == null || integralProgress == null) {
            return;
        }

        long integral = actorRankInfo.integral < 0 ? 0 : actorRankInfo.integral;

        // A zero score leaves the bar as it is and starts no animation.
        if (integral == 0) {
            return;
        }

        long duration = 0;
        int progress = 100;
        if (actorRankInfo.rank == 1) {
            progress = 100;
            duration = 2000;
        } else {
            if (actorRankInfo.lastIntegral > 0) {
                progress = (int) (100 * (integral * 1f / actorRankInfo.lastIntegral));
                duration = (int) (2000 * (integral * 1f / actorRankInfo.lastIntegral));
            } else {
                progress = 0;
            }

            if (duration < 100) {
                duration = 100;
            }
        }

        // Cancels a fill that is still running, so two animators never write to the bar at once.
        cancelProgressAnim();
        progressAnim = ValueAnimator.ofInt(0, progress).setDuration(duration);
        progressAnim.addUpdateListener(animation -> {
            int value = (Integer) animation.getAnimatedValue();
            integralProgress.setProgress(value);
        });
        progressAnim.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        progressAnim.start();
    }

    private void cancelProgressAnim() {
        if (progressAnim != null && progressAnim.isRunning()) {
            progressAnim.cancel();
        }
    }

    /**
     * Clearing the drawable blanks the icon as well as halting playback.
     */
    private void stopSvga() {
        if (iconSvga != null) {
            iconSvga.stopAnimation();
            iconSvga.setImageDrawable(null);
        }
    }

    /**
     * Inflates the stub at most once, on the first refresh that should show the badge, and caches
     * the child views. If anchorView has no such stub, the fields stay null.
     */
    private void initEntranceView() {
        PaytmLog.debug(TAG, "checkRoomEntranceInit mRoomEntranceView = " + roomEntranceView);

        // A ViewStub leaves the hierarchy once inflated, so the views are found by their own ids
        // below, and later calls return here.
        if (roomEntranceView != null) {
            return;
        }

        ViewStub stub = anchorView.findViewById(R.id.pk_season_entrance_stub);
        if (stub == null) {
            return;
        }

        stub.inflate();

        roomEntranceView = anchorView.findViewById(R.id.pk_season_room_entrance_root);
        iconSvga = roomEntranceView.findViewById(R.id.pk_season_entrance_icon_svga_img);
        infoView = roomEntranceView.findViewById(R.id.pk_season_entrance_info_rl);

        avatarView = roomEntranceView.findViewById(R.id.room_entrance_head_cimg);
        nickNameView = roomEntranceView.findViewById(R.id.room_entrance_nick_name_tv);
        rankView = roomEntranceView.findViewById(R.id.room_entrance_integral_tv);
        integralProgress = roomEntranceView.findViewById(R.id.room_entrance_integral_progress);
        integralNextView = roomEntranceView.findViewById(R.id.room_entrance_integral_for_next);

        svgaLoader.setSvgaImageView(iconSvga);

        // A tap opens the season panel with the room's getSessionStart() value and reports a click
        // event for the current room.
        roomEntranceView.setOnClickListener(v -> {
            if (roomInfo == null) {
                return;
            }

            showSeasonPanel(roomInfo.getSessionStart());

            EventReporter.report("300",
                    "room_pk_season_entrance_click",
                    "roomId", "" + AppEnvironment.liveRoomId);
        });
    }

    private void dismissActorHistoryPopup() {
        if (actorHistoryPopup != null && actorHistoryPopup.isShowing()) {
            actorHistoryPopup.dismiss();
        }
    }

    private void dismissHistoryPopup() {
        if (historyPopup != null && historyPopup.isShowing()) {
            historyPopup.dismiss();
        }
    }

    private void dismissRulesPopup() {
        if (rulesPopup != null && rulesPopup.isShowing()) {
            rulesPopup.dismiss();
        }
    }

    /**
     * Redraws from the cached rank, which restarts the loop if the badge should show.
     */
    public void onEndPK() {
        PaytmLog.debug(TAG, "onEndPK");
        pkRunning = false;
        refreshEntranceView();
    }


    /**
     * Every record reaches an open season panel, but only the room's own actor's record is cached.
     * The refresh runs even when the record is dropped, redrawing the previous one.
     */
    @Override
    public void onActorRank(ActorSeasonRankInfo actorSeasonRankInfo) {
        PaytmLog.debug(TAG, "onGetActorRankInfo actorSeasonRankInfo = " + actorSeasonRankInfo);

        if (roomInfo != null && actorSeasonRankInfo.userId == roomInfo.getSessionStart()) {
            this.actorRankInfo = actorSeasonRankInfo;
        }
        NullSafe.ifPresent(seasonPanel, p -> p.bindActorInfo(actorSeasonRankInfo));
        refreshEntranceView();
    }

    /**
     * Stops every animation and queued step and hides the badge. The handler also checks
     * pkRunning, so the loop stays stopped until onEndPK.
     */
    public void onStartPK() {
        PaytmLog.debug(TAG, "onStartPK");
        pkRunning = true;
        stopAnimations();
        NullSafe.ifPresent(roomEntranceView, view -> {
            view.setVisibility(View.GONE);
        });


    }

    /**
     * Results are dropped until the history popup has been created.
     */
    @Override
    public void onSeasonHistory(PKSeasonHistoryInfo seasonHistoryInfo, boolean isLoadMore) {
        NullSafe.ifPresent(historyPopup, p -> p.onSeasonHistoryGot(seasonHistoryInfo, isLoadMore));
    }

    @Override
    public void onSeasonHistoryError(long seasonId, String desc, boolean isLoadMore) {
        NullSafe.ifPresent(historyPopup, p -> p.onError(seasonId, desc, isLoadMore));
    }

    /**
     * Cached so later openings of the panel can bind it directly.
     */
    @Override
    public void onCurrentSeason(CurrentSeasonInfo currentSeasonInfo) {
        currentSeason = currentSeasonInfo;
        NullSafe.ifPresent(seasonPanel, p -> p.bindSeasonInfo(currentSeasonInfo));
    }

    /**
     * Ignored until the panel has been opened once.
     */
    public void updateSeasonPanel(long sessionStart) {
        if (seasonPanel != null) {
            seasonPanel.setGoldPoolCount(sessionStart);
        }
    }

    @Override
    public void onActorHistoryError(long seasonId, String desc, long actorId, boolean isLoadMore) {
        NullSafe.ifPresent(actorHistoryPopup, p -> p.onError(seasonId, desc, actorId, isLoadMore));
    }

    /**
     * Resets the PK flag but does not redraw; the badge updates on the next onActorRank or
     * onEndPK.
     */
    public void setRoomInfo(LiveRoomInfo roomInfo) {
        this.roomInfo = roomInfo;
        this.pkRunning = false;
    }

    @Override
    public void onActorHistory(PKSeasonActorHistoryInfo seasonActorHistoryInfo, long actorId, boolean isLoadMore) {
        NullSafe.ifPresent(actorHistoryPopup, p -> p.onActorHistoryGot(seasonActorHistoryInfo, actorId, isLoadMore));
    }

    /**
     * Negative values open nothing. The panel gets the cached season if there is one; otherwise
     * the callback is told it is missing. onSeasonPanelOpened is reported before the popup shows
     * in both cases.
     */
    public void showSeasonPanel(long seasonStart) {

        if (seasonStart < 0) {
            return;
        }

        if (popupManager != null && popupManager.isShowing()) {
            popupManager.dismiss();
        }

        if (seasonPanel == null) {
            seasonPanel = new PkSeasonIntroducePopup(context, seasonPanelListener);
        }

        NullSafe.ifPresentOrElse(currentSeason, c -> seasonPanel.bindSeasonInfo(c),
                () -> NullSafe.ifPresent(callback, c -> c.onSeasonInfoMissing()));


        NullSafe.ifPresent(callback, c -> c.onSeasonPanelOpened(seasonStart));


        seasonPanel.showPopup(anchorView);

    }


    /**
     * Halts every stage of the loop: the SVGA, both flips, the progress fill and all queued steps.
     * It leaves the faces' rotation and visibility as they are.
     */
    public void stopAnimations() {
        stopSvga();
        if (flipToBackAnim != null && flipToBackAnim.isRunning()) {
            flipToBackAnim.cancel();
        }

        if (flipToFrontAnim != null && flipToFrontAnim.isRunning()) {
            flipToFrontAnim.cancel();
        }

        cancelProgressAnim();

        NullSafe.ifPresent(handler, p -> p.removeCallbacksAndMessages(null));
    }

    /**
     * Each panel tap opens a popup and reports a click event for the current room.
     */
    private PkSeasonIntroducePopup.PkSeasonIntroduceListener seasonPanelListener = new PkSeasonIntroducePopup.PkSeasonIntroduceListener() {
        @Override
        public void onIntroduceClick() {
            showRules();

            EventReporter.report("pk_season_introduce_page",
                    "room_pk_season_rules_click",
                    "roomId", "" + AppEnvironment.liveRoomId);
        }

        @Override
        public void onActorClick(long actorId) {
            showActorHistory(actorId);

            EventReporter.report("pk_season_introduce_page",
                    "room_pk_season_actor_history_click",
                    "roomId", "" + AppEnvironment.liveRoomId);
        }

        @Override
        public void onLastPoolClick() {
            showHistoryPool();

            EventReporter.report("pk_season_introduce_page",
                    "room_pk_season_history_pool_click",
                    "roomId", "" + AppEnvironment.liveRoomId);
        }
    };

    /**
     * loadMore is forwarded to onRulesRequested and refresh to onHistoryPoolRequested; openSeason
     * shows the rank popup for that id.
     */
    private PkSeasonHistoryPopup.SeasonHistoryListener historyListener = new PkSeasonHistoryPopup.SeasonHistoryListener() {

        @Override
        public void loadMore() {
            NullSafe.ifPresent(callback, p -> p.onRulesRequested());
        }

        @Override
        public void refresh() {
            NullSafe.ifPresent(callback, p -> p.onHistoryPoolRequested());
        }

        @Override
        public void openSeason(long seasonId) {
            showRank(seasonId);

            EventReporter.report("pk_season_introduce_page",
                    "room_pk_season_rank_click",
                    "roomId", "" + AppEnvironment.liveRoomId);
        }
    };

    /**
     * loadMore is forwarded to onActorHistoryRequested and refresh to onActorRankRequested, both
     * with the actor id.
     */
    private PkActorHistoryPopup.ActorHistoryListener actorHistoryListener = new PkActorHistoryPopup.ActorHistoryListener() {
        @Override
        public void loadMore(long actorId) {
            NullSafe.ifPresent(callback, p -> p.onActorHistoryRequested(actorId));
        }

        @Override
        public void refresh(long actorId) {
            NullSafe.ifPresent(callback, p -> p.onActorRankRequested(actorId));
        }
    };
    /**
     * destroy sets this to null; posts go through NullSafe.ifPresent on this field, so nothing is
     * scheduled afterwards.
     */
    Handler handler;

    /**
     * Holds the entrance only weakly, so delayed messages (up to 180 seconds) do not keep it
     * alive; a collected entrance turns every message into a no-op.
     */
    private static class PkSeasonHandler extends Handler {

        private WeakReference<PkSeasonEntrance> entranceRef;

        public PkSeasonHandler(PkSeasonEntrance entrance) {
            entranceRef = new WeakReference<>(entrance);
        }

        // 0: play svga (arg1 == 1 means next round), 1: flip to info, 2: flip back to icon, 3: progress animation
        @Override
        public void handleMessage(Message msg) {
            PkSeasonEntrance entrance = entranceRef.get();

            if (entrance == null) {
                return;
            }

            if (entrance.pkRunning) {
                return;
            }

            switch (msg.what) {
                case 0:
                    entrance.playSvga(msg.arg1 == 1);
                    break;
                case 1:
                    entrance.startFlipToBack();
                    break;
                case 2:
                    entrance.startFlipToFront();
                    break;
                case 3:
                    entrance.startProgressAnim();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Unlike onStartPK, this also closes all popups and leaves pkRunning unchanged, so a later
     * refresh shows the badge again.
     */
    public void hideEntrance() {
        stopAnimations();
        dismissAllPopups();
        NullSafe.ifPresent(roomEntranceView, v -> v.setVisibility(View.GONE));
    }

    /**
     * Dismisses popups, stops the loop, detaches popup listeners and releases the SVGA loader;
     * nulling handler last stops any later scheduling.
     */
    public void destroy() {
        dismissAllPopups();
        stopAnimations();

        if (actorHistoryPopup != null) {
            actorHistoryPopup.clearListener();
        }
        if (seasonPanel != null) {
            seasonPanel.release();
        }

        if (historyPopup != null) {
            historyPopup.clearListener();
        }

        if (svgaLoader != null) {
            svgaLoader.destroy();
        }

        handler = null;
    }

    public void dismissAllPopups() {
        dismissActorHistoryPopup();
        dismissHistoryPopup();
        dismissSeasonPanel();
        dismissRulesPopup();
        dismissRankPopup();
    }

    public void dismissSeasonPanel() {
        if (seasonPanel != null && seasonPanel.isShowing()) {
            seasonPanel.dismiss();
        }
    }

    /**
     * Requests sent to the owner; the listener fields above show which popup action triggers each
     * one.
     */
    public interface PkSeasonListener {

        void onRulesRequested();

        void onSeasonPanelOpened(long sessionStart);

        void onActorHistoryRequested(long actorId);

        void onHistoryPoolRequested();


        void onActorRankRequested(long seasonId);

        void onSeasonInfoMissing();
    }

}
