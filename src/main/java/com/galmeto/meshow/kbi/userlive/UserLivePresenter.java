/*
 * Presenter that sends one request per loadLiveList call and routes the parsed reply to exactly
 * one UserLiveView callback, passing isLoadMore through unchanged.
 */
package com.galmeto.meshow.kbi.userlive;

import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.UserInfoParser;
import com.galmeto.kkcommon.ui.BasePresenter;
import com.galmeto.meshow.LocalSettings;

public class UserLivePresenter extends BasePresenter<UserLiveView> {

    public void loadLiveList(long userId, long targetId, int page, boolean isLoadMore) {
        // The current user's id from LocalSettings is sent ahead of the passed ids and page.
        RequestDispatcher.getInstance().submit(
                new UserInfoParser(context, userInfoParser -> {
                    // Failure is checked first, so its code wins even when a list was parsed.
                    if (!userInfoParser.isSuccess()) {
                        getView().showLoadError(userInfoParser.getCode(), isLoadMore);
                        return;
                    }

                    // A null list and an empty one both go to showEmptyState; only a list with
                    // rows reaches showLives.
                    if (userInfoParser.recordList != null && !userInfoParser.recordList.isEmpty()) {
                        getView().showLives(userInfoParser.recordList, userInfoParser.pageTotal, isLoadMore);
                        return;
                    }

                    getView().showEmptyState(isLoadMore);
                }, LocalSettings.getInstance().getUserId(), userId, targetId, page));
    }

}
