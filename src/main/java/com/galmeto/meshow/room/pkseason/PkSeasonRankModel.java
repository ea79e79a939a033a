/*
 * Requests one page of PK season rankings at ten entries per page, for either the talent list or
 * the user list, and hands the result or error to a single RankCallback. page holds the last page
 * requested: refreshData sets it to 1, loadMore pre-increments it, and a failed later page rolls
 * it back. An optional season id travels through as varargs, and calling without one passes an
 * empty array. refresh() resets paging and drops the callback, so responses that arrive afterwards
 * are discarded.
 */
package com.galmeto.meshow.room.pkseason;

import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.struct.PKSeasonRankInfo;
import com.galmeto.kkcommon.struct.PKSeasonRankItemInfo;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.goldtask.GoldTaskBase;
import com.paytm.pgsdk.PaytmLog;

public class PkSeasonRankModel extends GoldTaskBase {

    private static final String TAG = "t2";

    /**
     * Shared by both rank types, so switching type without refreshData keeps counting from the
     * other list's page.
     */
    private int page = 1;

    private RankCallback callback;

    public PkSeasonRankModel(RankCallback callback) {
        this.callback = callback;
    }

    private void requestRank(PkSeasonRankPage.RankType rankType, final int page, long... seasonId) {
        PaytmLog.debug(TAG, "requestData rankType = " + rankType + " seasonId = " + seasonId);
        // The rank type picks the endpoint; both branches send the same page, the page size of 10
        // and the season-id array.
        switch (rankType) {
            case TYPY_TALENTS:
                KkApiClient.getInstance().getPKSeasonRankList(page, 10, new ResponseCallback<PKSeasonRankInfo>() {
                    @Override
                    public void onSuccess(PKSeasonRankInfo onResult) {
                        PaytmLog.debug(TAG, "requestData getActorRankList onResult = " + onResult
                                + " rankType = " + rankType + " seasonId = " + seasonId);
                        NullSafe.ifPresent(callback,
                                rankCallback -> rankCallback.onRankData(rankType, onResult, page > 1));
                    }

                    @Override
                    public void onError(long code, String msg) {
                        PaytmLog.debug(TAG, "requestData getActorRankList onError code = " + code);
                        // Rolls back only if this model's page still equals the failed page. For
                        // example, page 4 fails while page is 4, so it drops to 3 and the next
                        // loadMore retries 4. A page-1 failure leaves the counter alone.
                        if (page > 1 && PkSeasonRankModel.this.page == page) PkSeasonRankModel.this.page--;
                        NullSafe.ifPresent(callback,
                                rankCallback -> rankCallback.onRankError(code, msg, page > 1));

                    }
                }, seasonId);
                break;
            case TYPY_USERS:
                KkApiClient.getInstance().getPKSeasonRank(page, 10, new ResponseCallback<PKSeasonRankInfo>() {
                    @Override
                    public void onSuccess(PKSeasonRankInfo onResult) {
                        PaytmLog.debug(TAG, "requestData getUserContributionRankList onResult = " + onResult
                                + " rankType = " + rankType + " seasonId = " + seasonId);
                        // The response-level giveReward is copied onto each user-list item,
                        // because the adapter reads it per row to pick the reward label and
                        // colour.
                        if (onResult != null && onResult.list != null && onResult.list.size() > 0) {
                            for (PKSeasonRankItemInfo rankItemInfo : onResult.list) {
                                rankItemInfo.giveReward = onResult.giveReward;
                            }
                        }
                        NullSafe.ifPresent(callback,
                                rankCallback -> rankCallback.onRankData(rankType, onResult, page > 1));
                    }

                    @Override
                    public void onError(long code, String msg) {
                        PaytmLog.debug(TAG, "requestData getUserContributionRankList onError code = " + code);
                        if (page > 1 && PkSeasonRankModel.this.page == page) PkSeasonRankModel.this.page--;
                        NullSafe.ifPresent(callback,
                                rankCallback -> rankCallback.onRankError(code, msg, page > 1));
                    }
                }, seasonId);
                break;
            default:
                break;
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        PaytmLog.debug(TAG, "release");
        page = 1;
        // callback is only set in the constructor, so after this the model reports nothing more to
        // anyone.
        callback = null;
    }

    public void loadMore(PkSeasonRankPage.RankType rankType, long... seasonId) {
        PaytmLog.debug(TAG, "loadMore rankType = " + rankType + " seasonId = " + seasonId);
        // After refreshData the first call here requests page 2.
        requestRank(rankType, ++page, seasonId);
    }

    public void refreshData(PkSeasonRankPage.RankType rankType, long... seasonId) {
        PaytmLog.debug(TAG, "refreshData rankType = " + rankType + " seasonId = " + seasonId);
        page = 1;
        requestRank(rankType, page, seasonId);
    }


    public interface RankCallback {
        void onRankData(PkSeasonRankPage.RankType rankType, PKSeasonRankInfo data, boolean isMore);

        void onRankError(long code, String msg, boolean isMore);
    }

}
