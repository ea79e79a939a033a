/*
 * Fetches a user's profile and medal list through the shared RequestDispatcher and passes the
 * results to the attached MedalView; the two loads are independent and may be called in any order.
 */
package com.galmeto.meshow.main;

import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.ui.BasePresenter;
import com.galmeto.meshow.room.http.request.UserInfoRequest;
import com.galmeto.meshow.room.http.request.UserMedalsRequest;
import com.galmeto.meshow.room.sns.httpparser.RoomMedalParser;
import com.galmeto.meshow.room.sns.httpparser.UserProfileParser;

import java.util.ArrayList;

public class MedalPresenter extends BasePresenter<MedalView> {
	public void loadUserInfo(long userId) {
		RequestDispatcher.getInstance().submit(
				new UserInfoRequest(context, Long.valueOf(userId), false, new Callback2<UserProfileParser>() {
					@Override
					public void onResult2(UserProfileParser result) throws Exception {
						getView().showUserInfo(result.profile);
					}
				}));
	}
	
	public void loadMedals(final long userId) {
		RequestDispatcher.getInstance().submit(
				new UserMedalsRequest(new Callback2<RoomMedalParser>() {

					@Override
					public void onResult2(RoomMedalParser parser) {
						// On a non-zero code the view gets an empty list, so it can clear its
						// medals.
						if (parser.getCode() == 0) {
							long getuserID = parser.getRoomId();
			                ArrayList<UserMedal> roomMedals = parser.getMedals();
                            // A result for an id other than the one requested is dropped, and the
                            // view is left unchanged.
                            if (getuserID == userId) {
                                getView().showMedals(roomMedals);
                            }
						} else {
							getView().showMedals(new ArrayList<UserMedal>());
						}
					}
					
				}, userId));
	}
}
