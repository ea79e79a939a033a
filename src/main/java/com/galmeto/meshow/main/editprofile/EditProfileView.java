/*
 * Callbacks the presenter uses to return a loaded profile and a save result to the activity.
 */
package com.galmeto.meshow.main.editprofile;

import com.galmeto.kkcommon.sns.parser.ApiResult;
import com.galmeto.kkcommon.ui.BaseView;
import com.galmeto.meshow.room.sns.httpparser.UserProfileParser;

public interface EditProfileView extends BaseView {

    void showProfile(UserProfileParser profile);

    void onProfileSaved(ApiResult result);
}
