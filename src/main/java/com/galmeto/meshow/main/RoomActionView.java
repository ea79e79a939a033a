/*
 * Display contract for RoomActionPresenter: one callback for each request result, plus
 * showLoadError for failed loads.
 */
package com.galmeto.meshow.main;

import com.galmeto.kkcommon.struct.RoomRank;
import com.galmeto.kkcommon.ui.BaseView;
import com.galmeto.meshow.room.sns.httpparser.EndTimeShowMoneyParser;
import com.galmeto.meshow.room.sns.httpparser.IdTicketParser;
import com.galmeto.meshow.room.sns.httpparser.LuckIdParser;
import com.galmeto.meshow.room.sns.httpparser.MedalListParser;
import com.galmeto.meshow.room.struct.RoomMember;

import java.util.ArrayList;

public interface RoomActionView extends BaseView {

	void showPropSent(RoomMember roomMember);

	void showPropUpdate(RoomMember roomMember);

	/**
	 * Receives the key and value that updateSwitch requested.
	 */
	void showSwitchState(int key, boolean ret);
	
	void showRoomInfo(MedalListParser parser, long roomId);
	
	void showRating(int propNum, int propId, int getMeshowId, EndTimeShowMoneyParser parser);

	/**
	 * Receives only the id of the user whose relation request succeeded.
	 */
	void showUserRelation(long lUserId);
	
	void onSettingToggled();
	
	void showRankList(IdTicketParser mList);
	
	void showGiftInfo(LuckIdParser giftResult);
	
	void showUserInfo(RoomRank getProfile);

	void showProps(ArrayList<RoomMember> propList);

	void showLoadError();
	
}
