/*
 * Room overlay that requests a rank list on each room change and shows its first three entries in
 * the rank bar. Portraits are expanded with the server's prefix. Results are applied on the main
 * thread, and the task and weekly-star hooks of the base overlay are left empty.
 */
package com.galmeto.meshow.room.UI.vert.mgr.luckyshovel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.LuckyRankInfo;
import com.galmeto.kkcommon.okhttp.bean.LuckyRankList;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.struct.ActorDailyTaskInfoBean;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.RoomStateListener;
import com.galmeto.meshow.room.overlay.RoomTopOverlay;

public class LuckyShovelRankLayout extends RoomTopOverlay {
    /**
     * Found in initViews; showRankList skips the bar while it is still null.
     */
    public ShovelUseRankBar rankBar;

    public LuckyShovelRankLayout(Context context, View rootView, Long roomId, int roomType, RoomStateListener listener, PopupLayer popHelper) {
        super(context, rootView, roomId, roomType, listener, popHelper);
    }

    @Override
    public void onRoomChanged(LiveRoomInfo info) {
        super.onRoomChanged(info);
        requestRankList();
    }

    private void requestRankList() {
        // Requests rank type 1; a failure only shows the server's message as a toast.
        KkApiClient.getInstance().getLuckyRankByType(1, new ResponseCallback<LuckyRankList>() {

            @Override
            public void onError(long contextId, String errMsg) {
                AppUtil.showToastMessage(errMsg);
            }

            @Override
            public void onSuccess(LuckyRankList response) {
                showRankList(response);
            }

        });
    }

    /**
     * Trims the list to three entries by replacing it with a subList view, e.g. five entries
     * become the first three. It then prefixes each non-empty portrait when a prefix is present.
     * The response object itself is changed, and the bar receives the trimmed list.
     */
    public void showRankList(LuckyRankList luckyRankList) {
        runOnMainThread(() -> {
            if (luckyRankList != null && luckyRankList.rankInfo != null) {
                if (luckyRankList.rankInfo.size() > 3) {
                    luckyRankList.rankInfo = luckyRankList.rankInfo.subList(0, 3);
                }
                if (!TextUtils.isEmpty(luckyRankList.portraitPrefix)) {
                    for (LuckyRankInfo rankInfo : luckyRankList.rankInfo) {
                        if (!TextUtils.isEmpty(rankInfo.portrait)) {
                            rankInfo.portrait = luckyRankList.portraitPrefix + rankInfo.portrait;
                        }
                    }
                }
            }
            NullSafe.ifPresent(rankBar, bar -> {
                bar.setShovelRankData(luckyRankList.rankInfo);
            });
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        rankBar = rootView.findViewById(R.id.shovel_rank_bar);
    }

    /**
     * Empty overrides: this overlay loads no daily task, reacts to no task change and runs no
     * weekly-star check.
     */
    @Override
    protected void loadRoomTask(long id, TaskCallback callback) { }
    @Override
    protected void onTaskChanged(ActorDailyTaskInfoBean task) { }
    @Override
    protected void checkWeeklyStar() {
    }
}
