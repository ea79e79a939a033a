/*
 * Completes sign-up through a third-party account. onCreate takes the PlatformLoginer passed as
 * the "loginer" extra, registers with EventManager, asks the loginer to fetch user info and sets
 * the status text and logo for its register type. Results come back to onMessage as AppMessages.
 * User-info results lead to loginer.register, and the registration result either opens
 * RegisterSuccess or offers a retry. The loginer and the EventManager registration are kept until
 * onDestroy releases both.
 */
package com.galmeto.meshow.account.openplatform;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.Profile;
import com.galmeto.future.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.widget.DialogKit;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.account.OpenPlatformLoginInfo;
import com.galmeto.meshow.account.GoogleLoginer;
import com.galmeto.meshow.account.RegisterSuccess;
import com.galmeto.meshow.account.TwitterLoginer;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.account.WeChatLoginInfo;
import com.galmeto.meshow.room.struct.MessageWithText;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.Serializable;
import java.util.ArrayList;

@NBSInstrumented
public class OpenPlatformRegister extends BaseActivity implements EventManager.Listener {
	/**
	 * Key returned by EventManager.register and needed to unregister in onDestroy. It stays null
	 * when onCreate stops early for a missing loginer.
	 */
	private String syncKey;
	private ProgressBar progressBar;
	private TextView statusText;
	/**
	 * Status text shown again on each retry. It is set only for register types 45, 49, 48 and 50,
	 * so it stays null for the others.
	 */
	private String retryText;
	private PlatformLoginer loginer;

	/**
	 * Retry fetches the user info again through the same loginer. Cancel goes back to the login
	 * screen and closes this activity.
	 */
	private void showRetryDialog() {
		AppUtil.showDialogWithTwoButtons(this, null, getString(R.string.get_userinfo_failed), getString(com.galmeto.bangim.R.string.kk_retry), (dialog, which) -> {
			progressBar.setVisibility(View.VISIBLE);
			statusText.setText(retryText);
			NullSafe.ifPresent(loginer, it -> loginer.fetchUserInfo(OpenPlatformRegister.this));
			dialog.dismiss();
		}, getString(R.string.kk_Cancel_), (dialog, which) -> {
			AppUtil.openLogin(this);
			finish();
		}, false);
	}

	@Override
	public void onMessage(AppMessage msg) {
		Logger.logDebug("OpenPlatformRegisting", "onMsg->" +msg.getMessageType());
		// Type 301 carries the user-info result. Return code -1 offers a retry of fetchUserInfo,
		// and any other code goes on to register. Unlike showRetryDialog, cancel here only
		// finishes and does not reopen login.
		if (msg.getMessageType() == 301) {
			if (msg.getReturnCode() == -1) {
				progressBar.setVisibility(View.GONE);
				statusText.setText(R.string.get_userinfo_failed);
				DialogKit.DialogBuilder dialog = new DialogKit.DialogBuilder(this);
				dialog.setTitleRes(com.lxj.xpopup.R.string.app_name);
				dialog.setMessage(getString(R.string.get_userinfo_failed));
				dialog.setPositiveButton(com.galmeto.bangim.R.string.kk_retry, (dialogInterface, which) -> {
					progressBar.setVisibility(View.VISIBLE);
					statusText.setText(retryText);
					NullSafe.ifPresent(OpenPlatformRegister.this.loginer, it -> loginer.fetchUserInfo(OpenPlatformRegister.this));
					dialogInterface.dismiss();
				});
				dialog.setNegativeButton(R.string.kk_Cancel_, (dialogInterface, which) -> finish());
				dialog.create().show();
			} else {
				Logger.logInfo("OpenPlatformRegisting", "get userinfo success and register");
				NullSafe.ifPresent(loginer, it -> loginer.register(OpenPlatformRegister.this));
			}
		} else if (msg.getMessageType() == 10001006) {
			if (msg.getReturnCode() != 0) {
				progressBar.setVisibility(View.GONE);
				statusText.setText(msg.getStrHParam());
				AppUtil.showDialogWithTwoButtons(this, null, ErrorCodes.getErrorMessage(msg.getReturnCode()), getString(com.galmeto.bangim.R.string.kk_retry), (dialog, which) -> {
					progressBar.setVisibility(View.VISIBLE);
					statusText.setText(retryText);
					NullSafe.ifPresent(loginer, it -> loginer.register(OpenPlatformRegister.this));
					dialog.dismiss();
				}, getString(R.string.kk_Cancel_), (dialog, which) -> finish(), false);
			} else {
				// Success path: records the login and reports the registration to Facebook when
				// the register type has a non-empty name. It then opens RegisterSuccess and
				// finishes.
				LocalSettings.getInstance().resetClientIdIfUserChanged();
				NullSafe.ifPresent(loginer, it -> {
					String regType = AppEnvironment.OpenPlatform.nameOf(loginer.getRegisterType());
					Logger.logVerbose("OpenPlatformRegisting", "log event facebook regType = " + regType);
					if (!TextUtils.isEmpty(regType)) {
						logFacebookRegistration(regType);
					}
				});
				LocalSettings.getInstance().setLoginFlag(true);
				int canInvite = msg.getIntLParam();
				Intent intent = new Intent(this, RegisterSuccess.class);
				// backClass and roomId from the incoming intent are forwarded only when set: a
				// null backClass or a roomId of 0 adds no extra.
				String backClass = getIntent().getStringExtra("backClass");
				long roomId = getIntent().getLongExtra("roomId", 0);
				if (backClass != null) {
					intent.putExtra("backClass", backClass);
				}
				if (roomId != 0) {
					intent.putExtra("roomId", roomId);
				}
				// Only list data is forwarded. It is copied into a new ArrayList and put in the
				// intent as one Serializable "rooms" extra.
				if (msg.getData() != null && msg.getData() instanceof ArrayList<?>) {
					ArrayList<Object> roomList = new ArrayList<>((ArrayList<?>) msg.getData());
					Logger.logDebug("OpenPlatformRegisting", "roomList->" + roomList.size());
					intent.putExtra("rooms", roomList);
				}
				intent.putExtra("canInvite", canInvite);
				intent.putExtra(UserLogin.LOGIN_FROM, getIntent().getStringExtra(UserLogin.LOGIN_FROM));
				startActivity(intent);
				finish();
			}
		}else if (msg.getMessageType() == 2109) {
			// Continues only when the reply succeeded with a MessageWithText and the loginer is a
			// WeChatLoginInfo. The token the loginer already holds replaces the one in the reply
			// before the info is stored and registered, and return skips the retry dialog. Every
			// other case falls through to the retry dialog.
			if (msg.getReturnCode() == 0 && msg.getData() != null && msg.getData() instanceof MessageWithText) {
				if (loginer != null && loginer instanceof WeChatLoginInfo) {
					MessageWithText loginInfo = (MessageWithText) msg.getData();
					final WeChatLoginInfo weChatLoginer = (WeChatLoginInfo) loginer;
					Logger.logDebug("OpenPlatformRegisting", "getToken==" + loginInfo.token);
					loginInfo.token = weChatLoginer.getLoginInfo().token;
					Logger.logDebug("OpenPlatformRegisting", "getToken==" + loginInfo.token);
					weChatLoginer.setLoginInfo(loginInfo);
					weChatLoginer.register(this);
					return;
				}
			}
			progressBar.setVisibility(View.GONE);
			showRetryDialog();
		} else if (msg.getMessageType() == 2111) {
			// Needs a current Facebook profile; without one, the retry dialog opens.
			if (Profile.getCurrentProfile() == null) {
				progressBar.setVisibility(View.GONE);
				showRetryDialog();
			} else {
				// For an OpenPlatformLoginInfo loginer, assigns name from the profile and sets
				// headImgUrl to the Graph API large-picture URL for the profile id, then
				// registers.
				if (loginer != null && loginer instanceof OpenPlatformLoginInfo) {
					final OpenPlatformLoginInfo platformLoginer = (OpenPlatformLoginInfo) loginer;
					platformLoginer.getLoginInfo().name = Profile.getCurrentProfile().e();
					String url = "https://graph.facebook.com/" + Profile.getCurrentProfile().getId() + "/picture?type=large";
					Logger.logVerbose("OpenPlatformRegisting", "facebook url ==> " +url);
					platformLoginer.getLoginInfo().headImgUrl = url;
					platformLoginer.register(this);
				}
			}
		} else if (msg.getMessageType() == 2112) {
			// Types 2112 to 2114 register on a zero return code. 2113 and 2114 also require a
			// Twitter or Google loginer, otherwise the retry dialog opens.
			if (msg.getReturnCode() == 0 && loginer != null) {
				loginer.register(this);
			}else {
				progressBar.setVisibility(View.GONE);
				showRetryDialog();
			}
		} else if (msg.getMessageType() == 2113) {
			if (msg.getReturnCode() == 0 && loginer !=  null && loginer instanceof TwitterLoginer) {
				((TwitterLoginer) loginer).register(this);
			}else {
				progressBar.setVisibility(View.GONE);
				showRetryDialog();
			}
		} else if (msg.getMessageType() == 2114) {
			if (msg.getReturnCode() == 0 && loginer !=  null && loginer instanceof GoogleLoginer) {
				((GoogleLoginer) loginer).register(this);
			}else {
				progressBar.setVisibility(View.GONE);
				showRetryDialog();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(OpenPlatformRegister.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_openpaltform_registe);
		// An extra that is missing or is not a PlatformLoginer leaves loginer null. onCreate then
		// shows an error dialog and ends before registering with EventManager.
		Serializable serializableExtra = getIntent().getSerializableExtra("loginer");
		if (serializableExtra instanceof PlatformLoginer) {
			loginer = (PlatformLoginer) serializableExtra;
		}
		if (loginer == null) {
			AppUtil.showErrorDialog(this, com.galmeto.bangim.R.string.kk_init_failed);
			NBSAppInstrumentation.activityCreateEndIns();
			return;
		}
		syncKey = EventManager.getInstance().register(this);
		progressBar = (ProgressBar) findViewById(R.id.reg_progress);
		statusText = (TextView) findViewById(R.id.reg_txt);
		if (loginer == null) {
			NBSAppInstrumentation.activityCreateEndIns();
			return;
		}
		// Results of this fetch reach onMessage through the EventManager registration made above,
		// so registration has to come first.
		loginer.fetchUserInfo(this);
		ImageView loadingLogo = (ImageView) findViewById(R.id.loading_logo);
		// the register type is the id of the open platform used
		switch (loginer.getRegisterType()) {
		case 45:
			retryText = getString(R.string.reg_userinfo_syncing)+ getString(R.string.kk_login_facebook);
			statusText.setText(retryText);
			loadingLogo.setImageResource(R.drawable.kk_eng_fb_register);
			break;
		case 2:
			loadingLogo.setImageResource(R.drawable.kk_weibo_loading_logo);
			break;
		case 20:
			loadingLogo.setImageResource(R.drawable.kk_weixin_loading_logo);
			break;
		case 49:
			retryText = getString(R.string.reg_userinfo_syncing)+ getString(R.string.kk_login_twitter);
			statusText.setText(retryText);
			loadingLogo.setImageResource(R.drawable.kk_eng_tw_register);
			break;
		case 23:
			loadingLogo.setImageResource(R.drawable.kk_alipay_regist_loading);
			break;
		case 48:
			retryText = getString(R.string.reg_userinfo_syncing)+ getString(R.string.kk_login_google);
			statusText.setText(retryText);
			loadingLogo.setImageResource(R.drawable.kk_eng_google_register);
			break;
		case 50:
			retryText = getString(R.string.reg_userinfo_syncing)+ getString(R.string.kk_login_instagram);
			statusText.setText(retryText);
			loadingLogo.setImageResource(R.drawable.kk_eng_ins_register);
			break;
		}
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from EventManager and destroys the loginer, so later messages no longer
		// reach this finished activity.
		EventManager.getInstance().unregister(syncKey);
		syncKey = null;
		if (loginer != null) {
			loginer.destroy();
			loginer = null;
		}
	}

	// log facebook register event
	public void logFacebookRegistration(String regMethod) {
		// Sends the registration method to two places: Facebook's app-events logger as
		// fb_mobile_complete_registration, and the app's EventReporter.
		com.facebook.appevents.AppEventsLogger logger = com.facebook.appevents.AppEventsLogger.newLogger(this);
		Bundle parameters = new Bundle();
		parameters.putString("fb_registration_method", regMethod);
		logger.logEvent("fb_mobile_complete_registration", parameters);
		EventReporter.report("25"
				, "2411"
				, "fb_registration_method", regMethod);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This override and the lifecycle overrides below only wrap the superclass call with the
		// monitoring agent's begin and end hooks.
		NBSActionInstrumentation.onKeyDownAction(keyCode,OpenPlatformRegister.class.getName());
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(OpenPlatformRegister.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(OpenPlatformRegister.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	protected void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(OpenPlatformRegister.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	protected void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(OpenPlatformRegister.class.getName());
		super.onStop();
	}

}
