/*
 * Turns the activity's requests into requests on RequestDispatcher and hands each result back to
 * the attached view: fetchProfile ends in showProfile, and updateProfile ends in onProfileSaved.
 */
package com.galmeto.meshow.main.editprofile;

import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.NewsListParser;
import com.galmeto.kkcommon.ui.BasePresenter;
import com.galmeto.meshow.room.http.request.UserInfoRequest;
import com.galmeto.meshow.room.sns.httpparser.UserProfileParser;

public class EditProfilePresenter extends BasePresenter<EditProfileView> {

    public void fetchProfile(long userId) {
        // The parsed profile goes to the view's showProfile, success or not; the view checks
        // isSuccess.
        RequestDispatcher.getInstance().submit(new UserInfoRequest(getContext(), userId, false,
                new Callback2<UserProfileParser>() {
                    @Override
                    public void onResult2(UserProfileParser profile) throws Exception {
                        EditProfilePresenter.this.getView().showProfile(profile);
                    }
                }));
    }

    public void updateProfile(String customName, String gender, String city, String signatureId) {
        // The four strings go to NewsListParser in the order received.
        RequestDispatcher.getInstance().submit(new NewsListParser(getContext(), result -> getView().onProfileSaved(result),
                customName, gender, city, signatureId));
    }

}
