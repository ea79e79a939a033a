/*
 * Fetches one fan ranking through KkApiClient and sorts the outcome into three callbacks: an
 * error, a non-empty list, or an empty one. Results are dropped while no callback is set.
 */
package com.galmeto.meshow.room.fansrank;

import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.FansRankingListV2;

import java.util.List;

public class FansRankRequester {

    private FansRankCallback callback;

    public void loadFansRanking(long roomId, int rankType) {
        KkApiClient.getInstance().getFansRankingList(roomId, rankType, new ResponseCallback<FansRankingListV2>() {
            @Override
            public void onError(long errorCode, String errorMessage) {
                if (callback == null) {
                    return;
                }
                callback.onError(errorCode, errorMessage);
            }

            @Override
            public void onSuccess(FansRankingListV2 response) {
                if (callback == null) {
                    return;
                }
                List<FansRankingListV2.FansListBean> rankingList = response.fansList;
                // A null or empty fansList counts as empty, so onSuccess always receives at least
                // one row.
                if (rankingList == null || rankingList.isEmpty()) {
                    callback.onEmpty();
                    return;
                }
                callback.onSuccess(response);
            }
        });
    }

    public void setCallback(FansRankCallback callback) {
        this.callback = callback;
    }

    /**
     * Implemented by FansRankPage, which routes each case to the matching FansRankListView state.
     */
    public interface FansRankCallback {
        void onError(long errorCode, String errorMessage);

        void onSuccess(FansRankingListV2 response);

        void onEmpty();
    }
}
