/*
 * Shows the account's bound phone number in masked form and lets the user request a verification
 * code to change it. On each resume, refreshPhoneNum reads LocalSettings to fill the labels and to
 * choose the number that sendVerifyCode submits. sendVerifyCode shows a reused loading dialog and
 * submits the request through RequestDispatcher. Its callback dismisses the dialog, then either
 * opens VerifyPhoneActivity with that number or shows a confirm dialog for two specific error
 * codes. Title-bar back, system back and each resume report their own analytics events.
 */
package com.galmeto.meshow.main.more;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.parser.ApiResult;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.DialogKit;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.retrievepw.VerifyPhoneActivity;
import com.galmeto.meshow.room.http.request.PhoneVerifyCodeReq;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class PhoneNumActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Number sent with the verification request and passed on to VerifyPhoneActivity. It is set
	 * only by refreshPhoneNum, so it stays null until the first onResume.
	 */
	private String phoneNum;
	private TextView phoneNumText;
	private TextView loginText;
	private TextView pwdText;
	/**
	 * Created on the first showLoading call and reused after that.
	 */
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(PhoneNumActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(com.galmeto.future.R.layout.kk_activity_phone_num);
		initView();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	private void initView() {
		((TextView) findViewById(com.galmeto.future.R.id.kk_title_text)).setText(R.string.more_count_bind_phone_account);
		findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// Calls finish directly, so onBackPressed and its event are skipped; this button
				// reports its own event code instead.
				PhoneNumActivity.this.finish();
				EventReporter.onEvent(PhoneNumActivity.this, "78", "98");
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		phoneNumText = (TextView) findViewById(com.galmeto.future.R.id.kk_phone_num_tv);
		loginText = (TextView) findViewById(com.galmeto.future.R.id.kk_phone_login_text);
		pwdText = (TextView) findViewById(com.galmeto.future.R.id.kk_phone_pwd_text);
		findViewById(com.galmeto.future.R.id.kk_phone_num_change_rl).setOnClickListener(PhoneNumActivity.this);
	}

	/**
	 * Builds a dialog that cannot be cancelled, so it closes only through its buttons. Both
	 * buttons dismiss it, and the negative one also toggles the soft keyboard.
	 */
	private void showConfirmDialog(Context context, int messageResId, int positiveBtnResId, int NegativeBtnResId) {
		DialogKit.DialogBuilder builder = new DialogKit.DialogBuilder(context);
		builder.setMessage(messageResId);
		builder.setPositiveButton(positiveBtnResId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(NegativeBtnResId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				AppUtil.toggleKeyboard(PhoneNumActivity.this);
			}
		});
		builder.setCancelable(Boolean.FALSE);
		Dialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * 发送绑定手机验证码
	 */
	private void sendVerifyCode() {
    	showLoading(getString(com.galmeto.future.R.string.kk_loading));
		RequestDispatcher.getInstance().submit(new PhoneVerifyCodeReq(new Callback2<ApiResult>() {
			@Override
			public void onResult2(ApiResult result) throws Exception {
				// The loading dialog is dismissed first, whatever the result.
				dismissLoading();
				// Error codes other than the two handled below only dismiss the loading dialog and
				// show no message.
				long code = result.getErrorCode();
				if (result.isSuccess()) {
					AppUtil.showToastByResId(PhoneNumActivity.this, com.galmeto.future.R.string.get_verify_code);
					Intent intent = new Intent(PhoneNumActivity.this, VerifyPhoneActivity.class);
					// The "phoneNum" extra carries the number chosen by refreshPhoneNum.
					intent.putExtra("phoneNum", phoneNum);
					startActivity(intent);
				} else if (code == 1220009) {
					// Uses the identify_phone_count_limit message with a kk_know positive button,
					// and passes 0 as the negative button resource.
					showConfirmDialog(PhoneNumActivity.this, com.galmeto.future.R.string.identify_phone_count_limit, R.string.kk_know, 0);
				} else if (code == 1440004) {
					showConfirmDialog(PhoneNumActivity.this, com.galmeto.future.R.string.kk_forget_pwd_word_phone_same_none,
							com.galmeto.future.R.string.kk_forget_pwd_word_phone_same_know, com.galmeto.future.R.string.kk_forget_pwd_word_phone_same_change);
				}
			}
		}, phoneNum, 30));
	}

	/**
	 * Fills the labels only when the profile's area id is non-empty, and the number label shows
	 * that area id masked. Both status labels show the same allow or none text, depending on
	 * whether a phone number is stored.
	 */
	private void refreshPhoneNum() {
		Logger.logDebug(TAG, LocalSettings.getInstance().getPhoneNum() + "==getPhoneNum");
		if (!TextUtils.isEmpty(LocalSettings.getInstance().getUserProfile().getAreaId())) {
			phoneNumText.setText(AppUtil.maskSensitive(LocalSettings.getInstance().getUserProfile().getAreaId()));
			if (!TextUtils.isEmpty(LocalSettings.getInstance().getPhoneNum())) {
				loginText.setText(getString(R.string.kk_phone_num_login_allow));
				pwdText.setText(getString(R.string.kk_phone_num_login_allow));
			} else {
				loginText.setText(getString(com.galmeto.future.R.string.kk_phone_num_login_none));
				pwdText.setText(getString(com.galmeto.future.R.string.kk_phone_num_login_none));
			}
		}
		
		// Prefers the stored phone number and falls back to the profile's area id when it is
		// empty. Because this runs on every resume, phoneNum is chosen again each time.
		if (LocalSettings.getInstance().getPhoneNum().length() > 0) {
			phoneNum = LocalSettings.getInstance().getPhoneNum();
		} else {
			phoneNum = LocalSettings.getInstance().getUserProfile().getAreaId();
		}

	}

	@Override
	public void onBackPressed() {
		// Reached through the system back key. The title-bar button finishes directly and reports
		// a different code.
		super.onBackPressed();
		EventReporter.onEvent(this, "78", "97");
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// Only the change-number row is registered with this listener, so any other id does
		// nothing.
		if (v.getId() == com.galmeto.future.R.id.kk_phone_num_change_rl) { // 绑定手机
			sendVerifyCode();
			EventReporter.onEvent(this, "78", "7801");
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	protected void onResume() {NBSAppInstrumentation.activityResumeBeginIns(PhoneNumActivity.class.getName());
		// Refreshes before super.onResume so that phoneNum and the labels are current each time
		// the page returns, for example after coming back from VerifyPhoneActivity.
		refreshPhoneNum();
		super.onResume();
		EventReporter.onEvent(this, "78", "99");
		NBSAppInstrumentation.activityResumeEndIns();
	}

	public void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * The message is applied only when the dialog is first created, so later calls with a
	 * different message keep the first one.
	 */
	public void createLoadingDialog(String message) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(PhoneNumActivity.this);
			loadingDialog.setMessage(message);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
	}

	public void showLoading(String message) {
		createLoadingDialog(message);
		loadingDialog.show();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {NBSActionInstrumentation.onKeyDownAction(keyCode, PhoneNumActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {NBSAppInstrumentation.activityRestartBeginIns(PhoneNumActivity.class.getName());
        super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {NBSApplicationStateMonitor.getInstance().activityStarted(PhoneNumActivity.class.getName());
        super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {NBSApplicationStateMonitor.getInstance().activityStopped(PhoneNumActivity.class.getName());
        super.onStop();
    }


}
