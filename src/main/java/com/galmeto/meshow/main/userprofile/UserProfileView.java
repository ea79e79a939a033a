/*
 * Declares the screen callbacks for a user profile: a follow count, plus parser results for the
 * user card, follow relation and room info, and medal info.
 */
package com.galmeto.meshow.main.userprofile;

import com.galmeto.kkcommon.okhttp.bean.UserMedalInfo;
import com.galmeto.kkcommon.sns.parser.FollowFansParser;
import com.galmeto.kkcommon.sns.http.parser.UnfollowParser;
import com.galmeto.kkcommon.ui.BaseView;
import com.galmeto.meshow.room.sns.httpparser.UserProfileParser;

public interface UserProfileView extends BaseView {
    void showFollowCount(int followCount);

    void showUserCard(UserProfileParser userCard);

    void showUserRelation(FollowFansParser followFansParser);

    void showRoomInfo(UnfollowParser roomInfo);

    void showMedalInfo(UserMedalInfo userMedalInfo);

}
