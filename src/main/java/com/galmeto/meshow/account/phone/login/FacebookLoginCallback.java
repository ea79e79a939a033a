/*
 * Turns the Facebook SDK's login outcome into actions on PhoneLoginActivity. On success it asks
 * the activity to fetch the Facebook profile. On an error it hides the loading dialog and shows an
 * alert. On cancel it fetches the profile anyway if a current access token still exists, and
 * otherwise shows a cancel toast.
 */
package com.galmeto.meshow.account.phone.login;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.galmeto.bangim.R;
import com.galmeto.kkcommon.util.AppUtil;

class FacebookLoginCallback implements FacebookCallback<LoginResult> {
    final PhoneLoginActivity activity;
    FacebookLoginCallback(PhoneLoginActivity activity) { this.activity = activity; }
    @Override
    public void onError(FacebookException e) {
        activity.hideLoading();
        AppUtil.showAlertMessage(activity, activity.getString(R.string.kk_facebook_connect_error));
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        activity.fetchFacebookProfile();
    }

    @Override
    public void onCancel() {
        activity.hideLoading();
        if (AccessToken.getCurrentAccessToken() == null) {
            AppUtil.showToastResId(com.galmeto.future.R.string.cancel_login);
        } else {
            activity.fetchFacebookProfile();
        }
    }
}
