/*
 * Turns the activity's load calls into follow-list or fan-list requests carrying page and userId,
 * submitted to the shared RequestDispatcher. Each parsed reply goes back to the matching view
 * callback with the same isLoadMore flag, so the view knows whether to replace or append.
 */
package com.galmeto.meshow.main.followsorfans;

import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.ui.BasePresenter;
import com.galmeto.meshow.room.http.request.FansListRequest;
import com.galmeto.meshow.room.http.request.FollowListRequest;

public class FollowsOrFansPresenter extends BasePresenter<FollowsOrFansView> {


    public FollowsOrFansPresenter() {
    }

    public void loadFollows(long userId, int page, boolean isLoadMore) {

        RequestDispatcher.getInstance().submit( new FollowListRequest(getContext(), parser -> {
           ((FollowsOrFansView)getView()).onFollowListLoaded(parser, isLoadMore);
        }, page, userId));
    }

    public void loadFans(long userId, int page, boolean isLoadMore) {
        RequestDispatcher.getInstance().submit(new FansListRequest(getContext(),parser -> ((FollowsOrFansView)getView()).onFansListLoaded(parser, isLoadMore),page, userId));

    }
}
