/*
 * Shows the About screen: the version text, a social page link chosen by area, a service line for
 * special channels, and a channel id label that starts hidden. Raw touches that reach the activity
 * feed two gesture checks: a quick double tap toggles the channel id label, and a rapid run of
 * taps opens a debug dialog. The lifecycle overrides report page events and wrap their super calls
 * in performance instrumentation hooks.
 */
package com.galmeto.meshow.main.more;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.StatusBarUtil;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class AboutActivity extends BaseActivity {
	
	private TextView workerText;
	private TextView versionText;
	private TextView facebookText;
	private TextView contactUsText;
	private TextView channelIdText;
	private View backButton;
	/**
	 * The start of the current tap run for countVersionTaps. It is only moved when a run resets.
	 */
	private long lastTapTime;
	/**
	 * The time of the first tap of a pending double tap, or 0 right after a toggle.
	 */
	private long lastDoubleTapTime;
	/**
	 * Mirrors the label's visibility so a toggle knows which way to switch.
	 */
	private boolean channelIdVisible = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(AboutActivity.class.getName());
		super.onCreate(savedInstanceState);
		StatusBarUtil.setTransparentStatusBar(this);
		setContentView(R.layout.kk_more_about);
		workerText = (TextView) findViewById(R.id.worker_txt);
		versionText = (TextView) findViewById(R.id.version_txt);
		facebookText = (TextView) findViewById(R.id.facebook_url_txt);
		contactUsText = (TextView) findViewById(R.id.contact_us_txt);
		channelIdText = (TextView) findViewById(R.id.tv_channel_id);
		// The channel id label is hidden by default, and only the double-tap gesture shows it.
		channelIdText.setVisibility(View.GONE);
		
		String version = getString(com.galmeto.bangim.R.string.kk_about_global, AppUtil.getVersionName(this));
		versionText.setText(version);
		RelativeLayout.LayoutParams contactParams = (RelativeLayout.LayoutParams) contactUsText.getLayoutParams();
		// Puts the contact text two thirds down the screen plus 20dp. With a screen height of 1920
		// px, that is 1280 px plus 20dp in pixels.
		contactParams.topMargin = (AppEnvironment.screenHeight * 2 / 3) + AppUtil.dpToPxWithContext(AboutActivity.this, 20.0F);
		contactUsText.setLayoutParams(contactParams);
		// The absolute area id chooses between two page addresses.
		if (Math.abs(CommonSetting.getInstance().getAreaId()) == 1231) {
			facebookText.setText(Html
					.fromHtml("https://www.facebook.com/ExampleLiveVN/"));
		} else {
			facebookText.setText(Html
					.fromHtml("https://www.facebook.com/examplelive.official/"));
		}
		// Without LinkMovementMethod, the link text would show but would not respond to taps.
		facebookText.setMovementMethod(LinkMovementMethod.getInstance());
		if(AppUtil.isSpecialChannel()) {
			workerText.setVisibility(View.VISIBLE);
			// Converts 54dp to pixels through the screen density, so a density of 3 gives 162 px
			// of top padding to make room for the worker line.
			contactUsText.setPadding(0,  (int)(54 * AppEnvironment.screenDensity), 0, 0);
			workerText.setText(getString(com.galmeto.bangim.R.string.more_setting_about_worker, AppEnvironment.servicePhone));
		} else {
			workerText.setVisibility(View.GONE);
		}
		
			String channelIdLabel = this.getResources().getString(
		                com.galmeto.bangim.R.string.more_setting_channel_id);
			String channelId = LocalSettings.getInstance().getChannelId();
			// The label text is filled in now even though it is hidden, so a toggle only has to
			// change visibility.
			channelIdText.setText(channelIdLabel  + ": "+ channelId);


		backButton = findViewById(R.id.back_btn);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
		// The status bar is transparent, so the back button is pushed down by the status bar
		// height to avoid sitting under it.
		layoutParams.topMargin = AppUtil.getStatusBarHeightSafe(this);
		backButton.setLayoutParams(layoutParams);
		NBSAppInstrumentation.activityCreateEndIns();
	}
	
	public void onBack(View v) {
		finish();
	}
	@Override
	public void onBackPressed(){
	    super.onBackPressed();
		// The event is reported after the super call has started finishing the activity.
		EventReporter.reportEvent(this, "165", "97");
	}

	
	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(AboutActivity.class.getName());
		super.onResume();
		EventReporter.reportEvent(this, "165", "99");
		NBSAppInstrumentation.activityResumeEndIns();
	}
	/**
	 * The number of taps counted since the current run started.
	 */
	int tapCount = 0;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN counts, so each touch counts once. The activity's onTouchEvent only
		// sees touches that no child view consumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			toggleChannelIdVisibility();
			countVersionTaps();
		}
		return super.onTouchEvent(event);
	}

	// Five taps, each within a second of the previous one, open the debug dialog
	private void countVersionTaps() {
		long currentTime = System.currentTimeMillis();
		// The gap is measured from the tap that started the run, not from the previous tap. Taps
		// at 0, 200, 400, 600, 800 and 950 ms bring tapCount to 5 on the sixth tap and open the
		// dialog. Further taps within that second count past 5 without reopening it.
		if (currentTime - lastTapTime > 1000) {
			lastTapTime = currentTime;
			tapCount = 0;
			return;
		}
		tapCount++;
		if (tapCount == 5) {
			RoomTextUtil.showDebugDialog(this);
		}
	}

	// A double tap within 200 ms toggles the channel id label
	private void toggleChannelIdVisibility() {
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastDoubleTapTime > 200) {
			lastDoubleTapTime = currentTime;
			return;
		}
		// Resetting to 0 makes a third quick tap start a new pair instead of toggling straight
		// back. Taps at 0 and 150 ms toggle the label, and a tap at 250 ms only records its time.
		lastDoubleTapTime = 0;

		if (channelIdVisible) {
			channelIdVisible = false;
			channelIdText.setVisibility(View.GONE);
		} else {
			channelIdVisible = true;
			channelIdText.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public int getStatusBarColor() {
		// As an ARGB color int, 0 is fully transparent, which matches the transparent status bar
		// set in onCreate.
		return 0;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		NBSActionInstrumentation.onKeyDownAction(keyCode, AboutActivity.class.getName());
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(AboutActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}


	@Override
	protected void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(AboutActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}


	@Override
	protected void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(AboutActivity.class.getName());
		super.onStop();
	}
}
