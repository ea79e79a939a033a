/*
 * Display contract for ProfileActionPresenter: follow and unfollow success, a list of users, and
 * server error codes.
 */
package com.galmeto.meshow.main;

import com.galmeto.kkcommon.ui.BaseView;
import com.galmeto.meshow.room.struct.SortableItem;

import java.util.ArrayList;

public interface ProfileActionView extends BaseView {
	
	public void onFollowSucceeded();
	public void onUnfollowSucceeded();
	public void showUsers(ArrayList<SortableItem> posters);
	
	public void showErrorCode(long code);
}
