/*
 * Opens a live room from either the Intent extras or the query parameters of the launching URI. If
 * MainActivity reports itself alive, the room is entered at once. Otherwise the room values are
 * stored in the shared application data and the loading screen is started. Every path ends with
 * finish(), so the activity never stays on screen. The other lifecycle methods only wrap the
 * superclass calls with tracing hooks.
 */
package com.galmeto.meshow.fromh5;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.galmeto.future.R;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.RoomEntryConstants;
import com.galmeto.kkcommon.RoomTypeUtil;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.cfg.AppSettings;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.main.MainActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.HashMap;

@NBSInstrumented
public class RoomLauncher extends BaseActivity{
	
	private static final String TAG = RoomLauncher.class.getSimpleName();

	/**
	 * Resolves the loading screen's class by name through reflection. If the class cannot be
	 * found, the stack trace is printed and nothing is started, but onCreate still finishes this
	 * activity afterwards.
	 */
	private void startLoadingActivity() {
		try {
			Intent loading = new Intent();
			Class<?> clazz = Class
					.forName("com.galmeto.meshow.main.LoadingNew");
			loading.setClass(this, clazz);
			startActivity(loading);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(RoomLauncher.class.getName());
		super.onCreate(savedInstanceState);

		setContentView(R.layout.kk_room_launcher);

		Intent i = getIntent();
		Logger.logVerbose(TAG, "intent data = " + i.getDataString());
		// The application object is initialized only when it reports itself uninitialized, so a
		// repeat launch does not run init twice.
		if(!KKCommonApplication.getInstance().isInitialized()){
			KKCommonApplication.getInstance().init(KKCommonApplication.getInstance());
		}
		// Defaults are roomId -1, meaning no room; roomSource set to the configured server type;
		// and screenType 2.
		long roomId = i.getLongExtra("roomId", -1);
		int roomSource = i.getIntExtra("roomSource", AppSettings.serverType);
		int screenType = i.getIntExtra("screenType", 2);
		Logger.logVerbose(TAG, "room id = " + roomId);
		// The URI is read only when the extras gave no positive roomId. A valid extra wins even if
		// the URI carries other values.
		if (roomId <=0){
			Uri uri = getIntent().getData();
			if (uri != null) {
				String roomIdStr = uri.getQueryParameter("roomId");
				String roomSourceStr = uri.getQueryParameter("roomSource");
				String screenTypeStr = uri.getQueryParameter("screenType");
				Logger.logInfo(TAG, ">>>roomId = " + roomIdStr);
				// Values are parsed in order, and a failure skips the rest. With
				// roomId=123&roomSource=abc, roomId becomes 123, roomSource keeps its default and
				// screenType is not read from the URI. Empty or absent parameters leave the
				// defaults untouched.
				try {
					if (!TextUtils.isEmpty(roomIdStr))
						roomId = Long.parseLong(roomIdStr);
					if (!TextUtils.isEmpty(roomSourceStr)) {
						roomSource = Integer.parseInt(roomSourceStr);
					}
					if (!TextUtils.isEmpty(screenTypeStr)) {
						screenType = Integer.parseInt(screenTypeStr);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// A roomId still zero or negative after both sources goes straight to the loading screen
		// with no room data.
		if (roomId > 0) {
			if (MainActivity.isAlive) {
				Logger.logInfo(TAG, ">>>>>>>>>roomId openRoom = " + roomId);
				// The room id fills both id arguments, and the source is normalized to a room type
				// before entry.
				AppUtil.enterRoom(this, roomId, roomId, RoomTypeUtil.normalizeRoomType(roomSource), screenType);
				// The default-server flag is turned off only on this direct-entry path.
				AppSettings.setUseDefaultServer(Boolean.FALSE);
			}else{
				 HashMap<String, Object> params = new HashMap<>();
				 params.put("roomId", roomId);
				 params.put("roomSource", roomSource);
				 params.put("screenType", screenType);
				 // The three values are stored as boxed Long and Integer objects under the
				 // launcher key in the application's shared data before the loading screen starts.
				 KKCommonApplication.getInstance().putData(RoomEntryConstants.launcherInRoomSource, params);
				 startLoadingActivity();
			}
		} else {
			startLoadingActivity();
		}

		// Finishing unconditionally removes this activity whichever route was taken above.
		finish();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		NBSActionInstrumentation.onKeyDownAction(keyCode, RoomLauncher.class.getName());
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onRestart(){
		NBSAppInstrumentation.activityRestartBeginIns(RoomLauncher.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}
	@Override
	protected void onResume(){
		NBSAppInstrumentation.activityResumeBeginIns(RoomLauncher.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}
	@Override
	protected void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(RoomLauncher.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}
	@Override
	protected void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(RoomLauncher.class.getName());
		super.onStop();
	}
}
