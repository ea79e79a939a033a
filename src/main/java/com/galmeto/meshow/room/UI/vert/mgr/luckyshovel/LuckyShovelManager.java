/*
 * Drives the lucky shovel feature in a live room. On each room change it fetches recent wins for
 * the board and requests background music. On each draw event it adds the rewards to the board
 * and, for the local user only, opens the win popup. The music player is created, replaced and
 * released only through the constructor, bgmCallback and stopBgm, and onHide, hideAll,
 * onRoomStateChanged, onConfirm and destroy each stop it. The rules and win popups are created on
 * first use and reused afterwards.
 */
package com.galmeto.meshow.room.UI.vert.mgr.luckyshovel;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.callback.BiConsumer;
import com.galmeto.kkcommon.cfg.AppSettings;
import com.galmeto.kkcommon.okhttp.bean.LuckyDrawnInfo;
import com.galmeto.kkcommon.okhttp.bean.LuckyWinInfo;
import com.galmeto.kkcommon.okhttp.bean.LuckyWinInfoList;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.BaseRoomView;
import com.galmeto.meshow.room.overlay.RoomEventView;
import com.galmeto.meshow.room.widget.GiftTipView;

import java.util.List;

public class LuckyShovelManager extends BaseRoomView implements RoomEventView.SwitchListener, RoomEventView.VisibilityListener {
    private static final String TAG = "LuckyShovelManager";
    /**
     * Board of recent wins, looked up from the root view; after the constructor every use of it
     * goes through a null check.
     */
    private LuckyShovelBoard mBoard;
    private final View mRootView;
    /**
     * Shared popup layer that hosts the rules dialog; showing the rules first dismisses whatever
     * the layer is showing.
     */
    private PopupLayer mPopHelper;
    private GiftTipView mRulesDialog;
    private LuckyShovelWinPop mWinDialog;
    private Context mContext;
    private LuckyShovelBoard.OnRulesClickListener mBoardListener = new LuckyShovelBoard.OnRulesClickListener() {
        @Override
        public void onRulesClick() {
            showRulesDialog();
            EventReporter.report("lucky_shovel_room", "lucky_shovel_rules_click");
        }
    };

    /**
     * Current music player, or null after stopBgm; replaced each time a downloaded track arrives.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Runs when the music request finishes. Only a success result with a non-empty path is played.
     * prepareAsync returns at once, and playback starts in the prepared listener set in
     * newBgmPlayer. An exception from setDataSource is only logged, so the room stays silent.
     */
    private BiConsumer<LuckyShovelBgmManager.DownloadResult, String> bgmCallback = (stateCode, bgmPath) -> {
        com.paytm.pgsdk.PaytmLog.debug(TAG, "startPlayBgm callback stateCode = " + stateCode + " bgmPath = " + bgmPath);

        if (stateCode == LuckyShovelBgmManager.DownloadResult.success && !TextUtils.isEmpty(bgmPath)) {
            try {
                // Releasing the old player first means a repeated room change does not leave two
                // tracks playing.
                stopBgm();
                mediaPlayer = newBgmPlayer();
                mediaPlayer.setDataSource(bgmPath);
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public LuckyShovelManager(Context context, View rootView) {
        mContext = context;
        mRootView = rootView;
        mPopHelper = new PopupLayer(mRootView);
        mBoard = rootView.findViewById(R.id.lucky_shovel_board);
        mBoard.setListener(mBoardListener);

        // This first player is never given a data source; the callback releases it and builds a
        // fresh one when a track is ready.
        mediaPlayer = newBgmPlayer();
    }

    /**
     * Fetches recent wins and turns each relative portrait into a full one by prefixing
     * portraitPrefix, e.g. prefix "p/" and portrait "a.png" give "p/a.png". Entries with a null
     * portrait are left alone, and an empty prefix changes nothing. The list is then handed to the
     * board as is. Errors are ignored, so the board keeps its old data.
     */
    private void requestBoardInfo() {
        com.paytm.pgsdk.PaytmLog.debug(TAG, "requestBoardInfo");
        KkApiClient.getInstance().getLuckyWinInfo(new ResponseCallback<LuckyWinInfoList>() {
            @Override
            public void onSuccess(LuckyWinInfoList luckyRankList) {
                if (!TextUtils.isEmpty(luckyRankList.portraitPrefix)) {
                    List<LuckyWinInfo> winInfoList = luckyRankList.winInfoList;
                    if (winInfoList != null) {
                        for (LuckyWinInfo winInfo : winInfoList) {
                            if (winInfo.portrait != null) {
                                winInfo.portrait = luckyRankList.portraitPrefix + winInfo.portrait;
                            }
                        }
                    }
                }
                NullSafe.ifPresent(mBoard, board -> board.setBoardData(luckyRankList.winInfoList));
            }

            @Override
            public void onError(long code, String desc) {

            }
        });
    }

    /**
     * Needs both the context and the popup layer. Any popup already in the layer is dismissed so
     * the rules replace it, and the same GiftTipView is reused across taps. The page is loaded
     * only after the dialog is shown.
     */
    private void showRulesDialog() {
        if (mContext == null || mPopHelper == null) {
            return;
        }

        if (mPopHelper.isShowing()) {
            mPopHelper.dismiss();
        }
        if (mRulesDialog == null) {
            mRulesDialog = new GiftTipView(mContext);
        }
        mPopHelper.setContent(mRulesDialog);
        mPopHelper.show(Gravity.CENTER);
        // 活动规则URL
        String url;
        if (AppSettings.isStatisticsEnabled) {
            url = ServerUrl.LUKCY_SHOVEL_RULES_URL.getUrl();
        } else {
            url = ServerUrl.LUKCY_SHOVEL_RULES_URL.getUrl();
            AppUtil.identityString(url);
        }
        mRulesDialog.loadUrl(url);
    }

    /**
     * Ignores null or empty reward lists. While the win popup is still showing, a newer win is not
     * displayed, so the running animation is not reset by fresh data.
     */
    private void showWinDialog(long totalWorth, List<LuckyWinInfo> luckyWinInfos) {
        if (luckyWinInfos == null || luckyWinInfos.size() == 0) {
            return;
        }

        if (mWinDialog == null) {
            mWinDialog = new LuckyShovelWinPop(mContext);
        }

        if (mWinDialog.isShowing()) {
            return;
        }

        mWinDialog.setWinData(totalWorth, luckyWinInfos);
        mWinDialog.showPopup(mRootView);
    }

    /**
     * 请求背景音乐
     */
    private void startBgm() {
        com.paytm.pgsdk.PaytmLog.debug(TAG, "startPlayBgm");
        // The result arrives in bgmCallback, which swaps in a new player.
        LuckyShovelBgmManager.getInstance().requestBgm(bgmCallback);
    }

    private MediaPlayer newBgmPlayer() {
        MediaPlayer player = new MediaPlayer();
        // Looping is set here, so the track repeats until stopBgm.
        player.setLooping(true);
        player.setOnPreparedListener(mp -> {
            com.paytm.pgsdk.PaytmLog.debug(TAG, "mMediaPlayer onPrepared ");
            mp.start();
        });
        return player;
    }

    /**
     * Stops the player only if it is playing, but releases any existing one and nulls the field,
     * so a second call does nothing and the next track gets a new player.
     */
    private void stopBgm() {
        com.paytm.pgsdk.PaytmLog.debug(TAG, "stopPlayBgm");
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onSwitch(boolean isHit, long hitActorId) {

    }

    public void onCancel() {

    }

    /**
     * Confirming stops the music; onCancel leaves it playing.
     */
    public void onConfirm() {
        stopBgm();
    }

    @Override
    public void onHide() {
        stopBgm();
    }

    @Override
    public void onShow() {

    }

    @Override
    public void hideAll() {
        super.hideAll();
        stopBgm();
    }

    @Override
    public void onRoomStateChanged(LiveRoomInfo info) {
        super.onRoomStateChanged(info);
        stopBgm();
    }

    /**
     * Each room change refreshes the board and requests music again; the callback stops any
     * earlier track before the new one plays.
     */
    @Override
    public void onRoomChanged(LiveRoomInfo info) {
        super.onRoomChanged(info);
        requestBoardInfo();
        startBgm();
    }

    /**
     * Stops playback before releasing the shared music manager, then clears the board.
     */
    @Override
    public void destroy() {
        super.destroy();
        stopBgm();
        LuckyShovelBgmManager.getInstance().release();
        if (mBoard != null) {
            mBoard.reset();
        }
    }

    /**
     * INVISIBLE keeps the board's layout space, so showBoard brings it back in the same place.
     */
    public void hideBoard(int viewId) {
        NullSafe.ifPresent(mBoard, board -> {
            board.setVisibility(View.INVISIBLE);
        });
    }

    /**
     * 铲子开奖
     */
    public void onLuckyDrawn(LuckyDrawnInfo luckyDrawnInfo) {
        com.paytm.pgsdk.PaytmLog.debug(TAG, "onLuckyDrawn luckyDrawnInfo = " + luckyDrawnInfo);
        if (luckyDrawnInfo == null) {
            return;
        }
        // Board and popup updates are view work, so the whole body is posted to the main thread.
        runOnMainThread(() -> {
            if (luckyDrawnInfo.rewardList != null && luckyDrawnInfo.rewardList.size() > 0) {
                // Each reward row gets the drawer's identity copied onto it. The portrait is
                // replaced only when both the drawer's portrait and the prefix are non-empty;
                // otherwise the row keeps its own.
                for (LuckyWinInfo luckyWinInfo : luckyDrawnInfo.rewardList) {
                    if (!TextUtils.isEmpty(luckyDrawnInfo.portrait) && !TextUtils.isEmpty(luckyDrawnInfo.portraitPrefix)) {
                        luckyWinInfo.portrait = luckyDrawnInfo.portraitPrefix + luckyDrawnInfo.portrait;
                    }
                    luckyWinInfo.userId = luckyDrawnInfo.userId;
                    luckyWinInfo.nickname = luckyDrawnInfo.nickname;
                    luckyWinInfo.gender = luckyDrawnInfo.gender;
                    luckyWinInfo.level = luckyDrawnInfo.level;
                }
            }
            // Every viewer sees the rewards added to the front of the board.
            NullSafe.ifPresent(mBoard, board -> {
                board.prependWinInfos(luckyDrawnInfo.rewardList);
            });
            // 展示中奖弹窗
            if (luckyDrawnInfo.userId == LocalSettings.getInstance().getUserId()) {
                // Only the user who drew sees the popup; the drawer's id is compared with the
                // locally stored user id.
                showWinDialog(luckyDrawnInfo.totalWorth, luckyDrawnInfo.rewardList);
            }
        });
    }

    public void showBoard() {
        NullSafe.ifPresent(mBoard, board -> {
            board.setVisibility(View.VISIBLE);
        });
    }
}
