/*
 * Display contract for MedalPresenter: it receives a user's medal list and the user's profile rank
 * info.
 */
package com.galmeto.meshow.main;

import com.galmeto.kkcommon.struct.RoomRank;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.ui.BaseView;

import java.util.ArrayList;

public interface MedalView extends BaseView {
	public void showMedals(ArrayList<UserMedal> medals);
	public void showUserInfo(RoomRank userRankInfo);
}
