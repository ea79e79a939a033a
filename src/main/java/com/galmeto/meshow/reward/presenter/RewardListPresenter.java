/*
 * Fetches reward lists through the shared request dispatcher and turns each response into one call
 * on the attached view. Each loader submits a request whose result lambda picks the view callback,
 * and paged reward loads pass the append flag to every outcome so the view can tell a first page
 * from a later one.
 */
package com.galmeto.meshow.reward.presenter;

import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.ui.BasePresenter;
import com.galmeto.meshow.reward.view.RewardListView;
import com.galmeto.meshow.room.http.request.RewardListRequest;
import com.galmeto.meshow.room.http.request.WinRewardListRequest;

public class RewardListPresenter extends BasePresenter<RewardListView> {

    public void loadWinRewards(int page) {
        RequestDispatcher.getInstance().submit(new WinRewardListRequest(getContext(), result -> {
            // A failed request leaves the view untouched
            if (result.isSuccess()) {
                // A null or empty win list counts as empty, so the view never receives an empty
                // list.
                if (result.getData().winRewardInfo != null && !result.getData().winRewardInfo.isEmpty()) {
                    getView().onWinRewardLoaded(result.getData().winRewardInfo);
                } else {
                    getView().onWinRewardEmpty();
                }
            }
        }, page));
    }

    public void loadRewardList(int page, int pageSize, boolean append) {
        RequestDispatcher.getInstance().submit(new RewardListRequest(getContext(), result -> {
            if (!result.isSuccess()) {
                getView().onRewardListError(result.getCode(), append);
                return;
            }
            if (result.isSuccess()) {
                // A count of zero routes to the empty callback even when rewardInfo holds items.
                if (result.getData().count != 0
                        && result.getData().rewardInfo != null
                        && !result.getData().rewardInfo.isEmpty()) {
                    getView().onRewardListLoaded(result.getData().rewardInfo, append);
                } else {
                    getView().onRewardListEmpty(append);
                }
            }
        }, page, pageSize));
    }

}
