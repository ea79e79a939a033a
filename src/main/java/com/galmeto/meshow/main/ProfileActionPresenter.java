/*
 * Sends follow, unfollow and relation-list requests through RequestDispatcher and reports each
 * outcome to the attached ProfileActionView: success goes to a dedicated callback and failure goes
 * to showErrorCode. Between onStart and onStop the presenter also registers itself with
 * CallbackManager, keeping the returned id so that the same registration can be removed.
 */
package com.galmeto.meshow.main;

import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.parser.ApiResult;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.ui.BasePresenter;
import com.galmeto.kkcommon.sns.httpnew.reqtask.CancelFollowRequest;
import com.galmeto.kkcommon.sns.httpnew.reqtask.FollowRequest;
import com.galmeto.kkcommon.sns.http.parser.UnfollowParser;
import com.galmeto.meshow.room.http.request.RelationListRequest;
import com.galmeto.meshow.room.sns.httpparser.PostersParser;

public class ProfileActionPresenter extends BasePresenter<ProfileActionView>
	implements Callback2 {
    /**
     * Id returned by CallbackManager.register, needed to unregister in onStop.
     */
    private String listenerId;
    
    @Override
    public void onStart() {
	   super.onStart();
	   // Paired with the unregister in onStop, so the presenter does not stay registered after the
	   // screen stops.
	   listenerId = CallbackManager.getInstance().register(this);
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	CallbackManager.getInstance().unregister(listenerId);
    }
	public void requestFollow(long userId) {
        RequestDispatcher.getInstance().submit(
        		new FollowRequest(getContext(), userId, new Callback2<ApiResult>(){

					@Override
					public void onResult2(ApiResult result) throws Exception {
						// A failed follow passes the server code on to the view; there is no
						// retry.
						if (result.isSuccess()) {
							getView().onFollowSucceeded();
						} else {
							getView().showErrorCode(result.getCode());
						}
					}}));
	}

	public void requestUnfollow(long userId) {
        RequestDispatcher.getInstance().submit(
        		new CancelFollowRequest(getContext(), new Callback2<UnfollowParser>(){

					@Override
					public void onResult2(UnfollowParser result) throws Exception {
						if (result.isSuccess()) {
							getView().onUnfollowSucceeded();
						} else {
							getView().showErrorCode(result.getCode());
						}
					}}, userId));
	}
	public void requestRelationList() {
		RequestDispatcher.getInstance().submit(
				new RelationListRequest(getContext(), new Callback2<PostersParser>() {

					@Override
					public void onResult2(PostersParser parser) throws Exception {
						// A failed list load reports the code and leaves the current users shown.
						if (parser.isSuccess()) {
							getView().showUsers(parser.posters);
						} else {
							getView().showErrorCode(parser.getCode());
						}
					}

				}));
	}
	@Override
	public void onResult2(ResponseParser parser) throws Exception {
	}
}
