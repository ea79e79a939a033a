/*
 * Issues the profile screen's network requests and passes each result to the attached view.
 * Follow, cancel-follow and profile requests go through RequestDispatcher with Callback2 results.
 * Medal and follow-status lookups use KkApiClient with ResponseCallback. Every delivery checks
 * getView() first, so a result is dropped whenever no view is returned.
 */
package com.galmeto.meshow.main.userprofile;

import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.CountResponse;
import com.galmeto.kkcommon.okhttp.bean.UserMedalInfo;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.http.parser.UnfollowParser;
import com.galmeto.kkcommon.sns.parser.FollowFansParser;
import com.galmeto.kkcommon.sns.httpnew.reqtask.CancelFollowReq;
import com.galmeto.kkcommon.sns.httpnew.reqtask.FollowReq;
import com.galmeto.kkcommon.ui.BasePresenter;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.room.http.request.UserInfoRequest;
import com.galmeto.meshow.room.sns.httpparser.UserProfileParser;

public class UserProfilePresenter extends BasePresenter<UserProfileView> {
    /**
     * The parsed follow result goes to showUserRelation, which reloads the profile on success.
     */
    public void followUser(long userId) {
        RequestDispatcher.getInstance().submit(new FollowReq(getContext(), userId, 0, new Callback2<FollowFansParser>() {
            @Override
            public void onResult2(FollowFansParser followFansParser) throws Exception {
                NullSafe.ifPresent(getView(), (e) -> getView().showUserRelation(followFansParser));
            }
        }));
    }

    /**
     * Submits a CancelFollowReq for userId and hands the parsed result to showRoomInfo.
     */
    public void loadRelation(long userId) {
        RequestDispatcher.getInstance().submit(new CancelFollowReq(getContext(), new Callback2<UnfollowParser>() {
            @Override
            public void onResult2(UnfollowParser relation) throws Exception {
                NullSafe.ifPresent(getView(), (e) -> getView().showRoomInfo(relation));
            }
        }, userId));
    }

    /**
     * An error only shows the server message as a toast. The header's badge info is updated only
     * on success.
     */
    public void loadMedals(long userId) {
        KkApiClient.getInstance().getUserMedalInfo(userId, new ResponseCallback<UserMedalInfo>() {
            @Override
            public void onError(long code, String msg) {
                AppUtil.showToastMessage(msg);
            }

            @Override
            public void onSuccess(UserMedalInfo data) {
                NullSafe.ifPresent(getView(), (e) -> getView().showMedalInfo(data));
            }
        });
    }

    /**
     * Calls getUnreadCount with the viewer and viewed ids and delivers response.count as the
     * follow status code. Errors are ignored, so the follow list keeps whatever it showed before.
     */
    public void loadFollowCount(long followerId, long followedId) {
        KkApiClient.getInstance().getUnreadCount(followerId, followedId, new ResponseCallback<CountResponse>() {
            @Override
            public void onSuccess(CountResponse response) {
                NullSafe.ifPresent(getView(), (e) -> getView().showFollowCount(response.count));
            }

            @Override
            public void onError(long code, String msg) {

            }
        });

    }

    /**
     * The parsed profile, whether the request succeeded or not, goes to showUserCard, which also
     * ends pull-to-refresh.
     */
    public void loadUserInfo(long userId) {
        RequestDispatcher.getInstance().submit(new UserInfoRequest(getContext(), userId, true, new Callback2<UserProfileParser>() {
            @Override
            public void onResult2(UserProfileParser userProfileParser) throws Exception {
                NullSafe.ifPresent(getView(), (e) -> getView().showUserCard(userProfileParser));
            }
        }));
    }
}
