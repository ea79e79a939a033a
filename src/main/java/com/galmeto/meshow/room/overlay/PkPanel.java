package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.kkcommon.sns.message.MessageFactory;
import com.galmeto.kkcommon.sns.parser2.PkFansParser;
import com.galmeto.kkcommon.sns.parser2.PkResultParser;
import com.galmeto.kkcommon.struct.FrameRect;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.PkInfo;
import com.galmeto.kkcommon.struct.PkScoreInfo;
import com.galmeto.kkcommon.struct.PkTeamInfo;
import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkcommon.struct.VideoMeta;
import com.galmeto.kkcommon.util.ExecutableTask;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.pkseason.PkSeasonDataLoader;
import com.galmeto.meshow.struct.PKCryState;
import com.galmeto.meshow.struct.WipeCryResult;
import com.galmeto.meshow.struct.WipeCrySuccessInfo;

/**
 * The PK state of a room: which PK runs (pkId), whether it is a two-party (pkState 1) or a
 * three-party PK (2), the two teams, the PK's times (pkInfo) and the room it is seen from
 * (roomInfo). It hears the room's PK events through the dispatcher; the push room's
 * HappyPkManager and the viewer's mic room extend it with their views and dialogs. Once a PK runs
 * (its start, or its info from the room's socket), the PK views of the room show after a delay
 * (DelayedShowTask): the info bar, the score progress, the centre icon and, in a type 2 PK, the
 * covers over the two rooms' video regions (PkPositionManager, PkCoverManager); at its crying
 * stage the loser's side plays the cry animation (PkCryController).
 */
public class PkPanel extends BaseRoomView implements RoomEventView.PkListener, RoomEventView.VisibilityListener,
        RoomEventView.ActionListener {
    private static final String TAG = "PkPanel";

    protected Context context;
    protected View containerView;
    protected View rootView;
    public long userId;
    protected RoomGiftCallback giftCallback;
    public RoomController roomController;

    protected LiveRoomInfo roomInfo;
    protected PkTeamInfo leftTeamInfo;
    protected PkTeamInfo rightTeamInfo;
    protected long pkId;
    protected int pkState;
    protected VideoMeta pkInfo;
    /** The PK's type from its info: 2 places the two rooms' regions and their covers. */
    int pkType;
    /** A one-to-one PK: both teams are known. */
    boolean mIsOneTypePk;

    View mPkInfoLayout;
    ImageView mCenterImg;
    View mProgressLayout;
    View mSingleLayout;
    View mRankTop;
    private boolean viewsBound;
    private DelayedShowTask showTask;
    private PkPositionManager positionManager;
    private PkCoverManager coverManager;
    private PkCryController cryController;

    private PkSeasonDataLoader.SeasonDataListener seasonRankListener;
    private ViewGroup.LayoutParams coverParams;

    public PkPanel(Context context, View containerView, long userId, RoomGiftCallback callback, RoomController roomController) {
        this.context = context;
        this.containerView = containerView;
        this.rootView = containerView;
        this.userId = userId;
        this.giftCallback = callback;
        this.roomController = roomController;
    }

    /** Binds the PK views of the room's root. */
    public void initViews() {
        viewsBound = true;
        if (rootView != null) {
            bindViews(rootView);
        }
    }

    protected void bindViews(View view) {
        mPkInfoLayout = view.findViewById(R.id.pk_info_layout);
        mCenterImg = view.findViewById(R.id.pk_center_img);
        mProgressLayout = view.findViewById(R.id.pk_progress_layout);
        mSingleLayout = view.findViewById(R.id.pk_single_layout);
        mRankTop = view.findViewById(R.id.pk_rank_top);
        cryController = new PkCryController(context, view, new PopupLayer(view));
    }

    public void runOnUiThread(ExecutableTask task) {
        runOnMainThread(task::execute);
    }

    /** The views of the room's PK show a moment after the PK is known, animated when it starts live. */
    protected void showPkViewsDelayed(boolean animate) {
        if (!viewsBound) {
            initViews();
        }
        if (mPkInfoLayout != null) {
            mainHandler.removeCallbacks(showTask);
            showTask = new DelayedShowTask(this, animate);
            mainHandler.postDelayed(showTask, 500);
        }
    }

    /** Shows the score progress, the centre icon and the PK's single layout, faded in when animate. */
    void updatePkView(boolean animate) {
        if (pkType == 2) {
            mCenterImg.setVisibility(View.VISIBLE);
            enlargeCenterIcon();
        } else {
            mCenterImg.setVisibility(View.VISIBLE);
            shrinkCenterIcon();
        }
        setCenterIconImage();
        for (View view : new View[]{mProgressLayout, mSingleLayout}) {
            view.setVisibility(View.VISIBLE);
            if (animate) {
                view.setAlpha(0f);
                view.animate().alpha(1f).setDuration(300).start();
            }
        }
    }

    void enlargeCenterIcon() {
        mCenterImg.setScaleX(1f);
        mCenterImg.setScaleY(1f);
    }

    void shrinkCenterIcon() {
        mCenterImg.setScaleX(0.6f);
        mCenterImg.setScaleY(0.6f);
    }

    void setCenterIconImage() {
        mCenterImg.setImageResource(pkType == 2 ? R.drawable.kk_meshow_pk_center_team : R.drawable.kk_meshow_pk_center_vs);
    }

    /** Places the two teams on the PK template's regions (left 0, right 1) and covers them. */
    void updatePkRegionPos() {
        if (leftTeamInfo == null || rightTeamInfo == null) {
            return;
        }
        if (positionManager == null) {
            positionManager = new PkPositionManager();
            coverManager = new PkCoverManager(rootView);
        }
        positionManager.clearPkPos();
        coverManager.initViews();
        positionManager.addPkPos(leftTeamInfo.roomId, 0);
        positionManager.addPkPos(rightTeamInfo.roomId, 1);
        coverManager.showPKCover(leftTeamInfo.roomId, positionManager.getRegionByUid(leftTeamInfo.roomId), PkCoverManager.CoverSide.left);
        coverManager.showPKCover(rightTeamInfo.roomId, positionManager.getRegionByUid(rightTeamInfo.roomId), PkCoverManager.CoverSide.right);
    }

    /** The push room lays the PK out square (two videos side by side). */
    public boolean isSquareLayout() {
        return false;
    }

    public boolean isThreePKMode() {
        return pkState == 2;
    }

    public boolean isThreePk() {
        return isThreePKMode();
    }

    public boolean isLeftPkType() {
        return pkState == 1;
    }

    public boolean isInPk() {
        return pkId > 0;
    }

    public boolean isInHappyPk() {
        return pkState != 0;
    }

    public PkTeamInfo getLeftTeamInfo() {
        return leftTeamInfo;
    }

    public PkTeamInfo getRightTeamInfo() {
        return rightTeamInfo;
    }

    /** The team of the room this panel is in, or null before the teams are known. */
    public PkTeamInfo getSelfTeamInfo() {
        if (leftTeamInfo != null && leftTeamInfo.roomId == userId) {
            return leftTeamInfo;
        }
        if (rightTeamInfo != null && rightTeamInfo.roomId == userId) {
            return rightTeamInfo;
        }
        return null;
    }

    /** The opposing team: the one that is not this room's. */
    public PkTeamInfo getPkTargetInfo() {
        PkTeamInfo self = getSelfTeamInfo();
        if (self == null) {
            return null;
        }
        return self == leftTeamInfo ? rightTeamInfo : leftTeamInfo;
    }

    /**
     * The part of the PK video area that a user's video takes, as fractions of it: in a two-party
     * PK this room takes the left half and the opponent the right half. Null outside a PK.
     */
    public Region getPkRegionInfo(long uid) {
        if (!isLeftPkType()) {
            return null;
        }
        Region region = new Region();
        region.uid = (int) uid;
        region.width = 0.5f;
        region.height = 1f;
        region.posX = uid == userId ? 0f : 0.5f;
        region.posY = 0f;
        return region;
    }

    /** The team under a tap on the PK area (left or right half), or 0 outside a PK. */
    public long getPkIdAt(float x, float y) {
        if (!isInPk() || containerView == null || containerView.getWidth() <= 0) {
            return 0;
        }
        PkTeamInfo team = x < containerView.getWidth() / 2f ? leftTeamInfo : rightTeamInfo;
        return team != null ? team.roomId : 0;
    }

    public PkSeasonDataLoader.SeasonDataListener getSeasonRankListener() {
        return seasonRankListener;
    }

    protected void setSeasonRankListener(PkSeasonDataLoader.SeasonDataListener listener) {
        seasonRankListener = listener;
    }

    public void setPkCoverLayoutParams(ViewGroup.LayoutParams params) {
        coverParams = params;
    }

    public void updateLayoutParams(ViewGroup.LayoutParams params) {
        coverParams = params;
    }

    public void clearPkPos() {
        coverParams = null;
    }

    public void refreshPkView() {
        runOnMainThread(() -> {
            if (isInPk()) {
                onVisible();
            } else {
                hidePkViews();
            }
        });
    }

    public void sendPkStartMsg() {
        if (roomController != null) {
            roomController.onMessage(MessageFactory.pkStartMessage());
        }
    }

    public void dismissPopup() {
    }

    public void hideDialogs() {
        dismissPopup();
    }

    public void hideSeasonEntranceDelayed() {
    }

    public void resetPkOpponent() {
        if (leftTeamInfo != null && leftTeamInfo.roomId != userId) {
            leftTeamInfo = null;
        }
        if (rightTeamInfo != null && rightTeamInfo.roomId != userId) {
            rightTeamInfo = null;
        }
    }

    public void resetPkState() {
        resetPk();
    }

    /** Ends whatever PK there was: state, teams and views. */
    public void resetPk() {
        Logger.logDebug(TAG, "resetPk pkId = " + pkId);
        pkId = 0;
        pkState = 0;
        pkInfo = null;
        pkType = 0;
        mIsOneTypePk = false;
        leftTeamInfo = null;
        rightTeamInfo = null;
        clearPkState();
        runOnMainThread(this::hidePkViews);
    }

    public void resetThreePkState() {
        if (pkState == 2) {
            pkState = 0;
        }
    }

    protected void clearPkState() {
    }

    protected void initHappyPk() {
        pkState = 0;
    }

    protected void hidePkViews() {
        dismissPopup();
        mainHandler.removeCallbacks(showTask);
        for (View view : new View[]{mPkInfoLayout, mCenterImg, mProgressLayout, mSingleLayout}) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        if (coverManager != null) {
            coverManager.initViews();
            positionManager.resetPk();
        }
        if (cryController != null) {
            cryController.hide();
        }
    }

    /** Shows or hides the punishment entry once the PK's result is known. */
    protected void updatePunishmentVisibility() {
    }

    /** The PK views became visible again. */
    public void onVisible() {
    }

    @Override
    public void onShow() {
        if (isInPk()) {
            onVisible();
        }
    }

    @Override
    public void onHide() {
        dismissPopup();
    }

    @Override
    public void onRoomChanged(LiveRoomInfo info) {
        super.onRoomChanged(info);
        roomInfo = info;
    }

    @Override
    public void onRoomStateChanged(LiveRoomInfo info) {
        super.onRoomStateChanged(info);
        resetPk();
    }

    @Override
    public void destroy() {
        super.destroy();
        dismissPopup();
    }

    // PK invitations and matching: HappyPkManager answers them with its dialogs.

    public void onPkInvite(long inviteId, long pkerId, String nickName, String portrait) {
        Logger.logDebug(TAG, "onPkInvite " + inviteId + " from " + pkerId);
    }

    public void onPkInviteTimeout(long inviteId, int code) {
        Logger.logDebug(TAG, "onPkInviteTimeout " + inviteId + " code " + code);
    }

    public void onPkCancelInvite(long inviteId, int code) {
    }

    public void onPkInviteCount(int code) {
    }

    public void onPkStatusChanged(int status) {
        runOnMainThread(this::hidePkViews);
    }

    public void onThreePkMicOff(long inviteId, long hostId) {
    }

    public void onMicOff(long micId, long id) {
    }

    @Override
    public void onPkStart(long pkId) {
        this.pkId = pkId;
        runOnMainThread(() -> {
            onVisible();
            showPkViewsDelayed(true);
        });
    }

    /** The PK reached its crying stage: the side with the lower score cries. */
    @Override
    public void onPkState(PKCryState state) {
        PkTeamInfo left = leftTeamInfo;
        PkTeamInfo right = rightTeamInfo;
        if (left == null || right == null) {
            return;
        }
        runOnMainThread(() -> {
            if (cryController == null) {
                return;
            }
            if (left.time < right.time) {
                cryController.showCryAnim(left.roomId, null);
            } else if (right.time < left.time) {
                cryController.showCryAnimAlt(right.roomId, null);
            }
        });
    }

    // The PK's info from the room's socket (ActionListener): its id, type, stage and teams.

    @Override
    public void onDataLoaded(PkInfo info) {
        if (info == null || info.pkId <= 0) {
            return;
        }
        pkId = info.pkId;
        pkType = info.pkType;
        leftTeamInfo = info.sourceTeamInfo;
        rightTeamInfo = info.targetTeamInfo;
        mIsOneTypePk = leftTeamInfo != null && rightTeamInfo != null;
        runOnMainThread(() -> showPkViewsDelayed(false));
    }

    @Override
    public void onStatusChanged(int status) {
    }

    @Override
    public void onEnd() {
        resetPk();
    }

    @Override
    public void onProgress(int current, int total, int result) {
    }

    @Override
    public void onTimeout(int result) {
    }

    @Override
    public void onReset() {
        resetPk();
    }

    @Override
    public void onPkResult(PkScoreInfo label) {
        runOnMainThread(this::updatePunishmentVisibility);
    }

    @Override
    public void onPkEnd(long uid) {
    }

    @Override
    public void onPkScore(long uid, int score) {
    }

    @Override
    public void onPkInvite(long fromUid) {
    }

    @Override
    public void onPkCountdown(int countdown) {
    }

    @Override
    public void onPkMatch(long pkId) {
        this.pkId = pkId;
    }

    @Override
    public void onPkInfo(PkResultParser label) {
    }

    @Override
    public void onPkPoint(long targetUid, int point) {
    }

    @Override
    public void onPkTimeout(long timeoutUid) {
        Logger.logDebug(TAG, "onPkTimeout " + timeoutUid);
    }

    @Override
    public void onWipeSuccess(WipeCrySuccessInfo crySuccessInfo) {
        runOnMainThread(this::updatePunishmentVisibility);
    }

    @Override
    public void onWipeInfo(PkFansParser crySuccessInfo) {
    }

    @Override
    public void onWipeStart(long targetStatusList) {
    }

    @Override
    public void onWipeScore(long trueScore, int fakeScore) {
    }

    /** The PK with this id ended; the next one (if any) starts from a clean state. */
    @Override
    public void onWipeTimeout(long matchId, long nextMatchId, int nextUserId) {
        if (matchId == pkId) {
            resetPk();
        }
    }

    @Override
    public void onWipeProgress(long seatIndex, int transformCount) {
    }

    @Override
    public void onWipeResult(FrameRect switchTime) {
    }

    @Override
    public void onWipeCount(int winCount) {
    }

    @Override
    public void onWipeUpdate(long statusList, long status, String userName, String userHead) {
    }

    @Override
    public void onWipeFail(WipeCryResult wipeCryResult) {
    }

    /**
     * The PK's data: its state (width: 1 two-party, 2 three-party), times and rooms. The first
     * segment is this room's side and the second the opponent's.
     */
    @Override
    public void onWipeEnd(VideoMeta videoMeta) {
        if (videoMeta == null) {
            return;
        }
        pkInfo = videoMeta;
        if (videoMeta.width == 1 || videoMeta.width == 2) {
            pkState = videoMeta.width;
        }
        if (videoMeta.firstSegment != null) {
            leftTeamInfo = teamOf(videoMeta.firstSegment.roomId);
        }
        if (videoMeta.secondSegment != null) {
            rightTeamInfo = teamOf(videoMeta.secondSegment.roomId);
        }
    }

    private PkTeamInfo teamOf(long roomId) {
        PkTeamInfo team = new PkTeamInfo();
        team.roomId = roomId;
        return team;
    }
}
