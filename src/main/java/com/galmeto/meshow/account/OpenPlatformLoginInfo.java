/*
 * Implements PlatformLoginer for register type 45 around one GiftTypeMessage45 object held in
 * loginInfo. register hands that object to HttpManager, fetchUserInfo dispatches app message 2111
 * through EventManager, and submitLoginInfo logs in with type 45 using the object's uid and
 * nickname. destroy clears the reference, after which getLoginInfo returns null.
 */
package com.galmeto.meshow.account;

import android.content.Context;

import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.struct.BaseUser;
import com.galmeto.meshow.account.openplatform.PlatformLoginer;
import com.galmeto.meshow.room.http.HttpManager;
import com.galmeto.meshow.room.struct.GiftTypeMessage45;

public class OpenPlatformLoginInfo implements PlatformLoginer {
	private static final long serialVersionUID = 1L;

	public GiftTypeMessage45 loginInfo = new GiftTypeMessage45();

	@Override
	public void register(Context ctx) {
		HttpManager.getInstance().register(loginInfo);
	}
	@Override
	public void fetchUserInfo(Context ctx) {
		EventManager.getInstance().dispatch(new AppMessage(2111, 0L, 0, null, null, null));
	}

	@Override
	public int getRegisterType() {
		return 45;
	}
	public GiftTypeMessage45 getLoginInfo() {
		return loginInfo;
	}
	public void submitLoginInfo() {
		HttpManager httpManager = HttpManager.getInstance();
		// GiftTypeMessage45 is assigned to BaseUser here, so uid and nickname are the inherited
		// BaseUser fields.
		BaseUser user = loginInfo;
		httpManager.loginWithTypeAndKey(45, user.uid, user.nickname);
	}

	@Override
	public void destroy() {
		loginInfo = null;
	}
}
