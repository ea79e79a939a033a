/*
 * A game room overlay that opens an H5 game page. On each room change it clears the cached game
 * URL, dismisses a showing dialog and hides the game layout; for room source 33 it then launches
 * the game. launchGame uses the cached URL if there is one, otherwise it fetches the game config
 * by gameId, caches the URL and opens it, reporting an event when asked. Copies of the context and
 * root view let openH5GameInfo restore those fields if they have become null.
 */
package com.galmeto.meshow.room.overlay2;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.struct.GameRoomConfigInfo;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.room.overlay.RoomGameManager;

import java.util.HashMap;

public class GamePanel extends RoomGameManager {
	private String gameUrl;
	private Dialog dialog;
	private Context savedContext;
	private View savedRootView;
	private GameRatioListener ratioListener;
	private long gameId;

	public GamePanel(BaseRoomFragment baseRoomFragment, View rootView, Context context, GameRatioListener listener,long gameId) {
		super(baseRoomFragment, rootView, context, listener);
		this.savedRootView = rootView;
		this.rootView = rootView;
		this.savedContext = context;
		this.context = context;
		this.ratioListener = listener;
		this.gameId = gameId;
	}

	public Context getHostContext() {
		return context;
	}

	@Override
	public void onRoomChanged(LiveRoomInfo roomInfo) {
		// Clearing the URL makes the next launchGame fetch the config again.
		this.gameUrl = "";
		if (this.dialog != null && this.dialog.isShowing()) {
			this.dialog.dismiss();
		}
		if (gameLayout != null && gameLayout.getVisibility() == View.VISIBLE) {
			hideGameLayout();
		}
		if (roomInfo.getRoomSource() == 33) {
			launchGame(false);
		}
	}

	@Override
	public void hideGameLayout() {
		// The layout is already hidden, so the base hide is skipped.
		if (gameLayout != null && gameLayout.getVisibility() == View.GONE){
			return;
		}
		super.hideGameLayout();
	}

	@Override
	public synchronized void openH5GameInfo(String url, boolean transparentBackground) {
		// A visible game is not reopened. The method is synchronized, so concurrent callers pass
		// this check one at a time.
		if (gameLayout != null && gameLayout.getVisibility() == View.VISIBLE){
			return;
		}
		if (rootView == null) {
			this.rootView = this.savedRootView;
		}

		if (getHostContext() == null) {
			this.context = savedContext;
		}
		super.openH5GameInfo(url, transparentBackground);
	}

	@Override
	public void onLayoutRatio(float ratio) {
		super.onLayoutRatio(ratio);
		// Each ratio goes to the listener after the base handling.
		ratioListener.onRatioChanged(ratio);
	}

	public void launchGame(boolean report) {
		if (!TextUtils.isEmpty(this.gameUrl)) {
			openH5GameInfo(this.gameUrl, false);

			if(report){
				HashMap<String, Object> userMap = new HashMap<>();
				userMap.put("gameAddress", this.gameUrl);
				EventReporter.reportEvent("608", "game_room_play_center_game_close", userMap);
			}

		} else {
			KkApiClient.getInstance().getGameRoomConfig(gameId, new ResponseCallback<GameRoomConfigInfo>() {
				@Override
				public void onError(long accept, String errorCode) {
					// On error a URL is used only if one was cached in the meantime; otherwise
					// nothing opens.
					if (!TextUtils.isEmpty(gameUrl)) {
						openH5GameInfo(gameUrl, false);

						if(report){
							HashMap<String, Object> userMap = new HashMap<>();
							userMap.put("gameAddress", gameUrl);
							EventReporter.reportEvent("608", "game_room_play_center_game_close", userMap);
						}
					}
				}

				@Override
				public void onSuccess(GameRoomConfigInfo info) {
					// Caching the URL lets later launches skip the request until the next room
					// change clears it.
					gameUrl = info.getGameUrl();
					openH5GameInfo(info.getGameUrl(), false);
					if(report){
						HashMap<String, Object> userMap = new HashMap<>();
						userMap.put("gameAddress", info.getGameUrl());
						EventReporter.reportEvent("608", "game_room_play_center_game_close", userMap);
					}
				}
			});
		}
	}
}
