/*
 * Runs the screen where a user types a new password twice, sees a strength rating for each entry,
 * and submits it with the commit button in the title bar. initView finds the views and wires the
 * back, delete and commit buttons; bindListeners then adds focus, text and show/hide handlers that
 * use those views, so it must run after initView. A commit that passes all checks calls
 * HttpManager.setPassword and shows a progress dialog. The activity is registered with
 * EventManager from onCreate to onDestroy, and onMessage dismisses that dialog and handles the
 * reply. The is_from_regist and is_from_forget extras decide what happens when the user leaves or
 * succeeds: opening RegisterSuccess, or clearing user data when not logged in.
 */
package com.galmeto.meshow.main.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RequestTask;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.account.RegisterSuccess;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.main.LoadingNew;
import com.galmeto.meshow.room.http.HttpManager;
import com.galmeto.meshow.util.PasswordStrengthChecker;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;

/**
 * 设密码
 */
@NBSInstrumented
public class SetPassword extends BaseActivity implements EventManager.Listener {
	private EditText newPasswordEdit, againPasswordEdit;
	private ImageButton newDeleteButton, againDeleteButton;
	private ImageView newEyeView, againEyeView;
	/**
	 * Whether each field currently masks its text; both start true, and each eye click flips one
	 * of them and swaps its icon and input type.
	 */
	private boolean newPasswordHidden = true, againPasswordHidden = true;
	private TextView commitText;
	private ProgressDialog loadingDialog;

	/**
	 * Token returned by EventManager.register in onCreate; onDestroy unregisters with it only when
	 * it is non-empty.
	 */
	private String registerToken;

	/**
	 * Starts true and is cleared by the first commit that reaches the reporting step, so event
	 * 2507 or 2607 is sent at most once per activity instance; both branches share this one flag.
	 */
	private boolean pwdInputReported = true;
	private boolean isFromForget;
	private boolean isFromRegist;
	
	private ImageView newStrengthImage,checkStrengthImage;
	private TextView newStrengthText,checkStrengthText;
	
	/**
	 * Submits a cancelable RequestTask to the CallbackManager singleton; the task builds an empty
	 * CallMessage and reports error code -65528. It is called each time RegisterSuccess is opened.
	 */
	private void setupSnsCallback(){
		CallbackManager cm = CallbackManager.getInstance();
		cm.submitRequest(new RequestTask(){
			@Override
			public CallMessage createMessage() {
				return new CallMessage();
			}

			@Override
			public boolean isCancelable() {
				return true;
			}
			
			@Override
			public int getErrorCode() {
				return -65528;
			}
		});
	}

	/**
	 * Builds the RegisterSuccess intent by copying extras from this activity's own intent. rooms
	 * is copied only when present and non-empty, and canInvite falls back to -1. The udpd extra is
	 * passed only when isSetPwdSucc is false, which happens when the user leaves without setting a
	 * password. This method does not finish the activity; its callers do.
	 */
	private void startRegisterSuccess(boolean isSetPwdSucc) {
		setupSnsCallback();
		Intent intent = new Intent(this, RegisterSuccess.class);
		Intent setPwdIntent = getIntent();
		ArrayList rooms = (ArrayList) setPwdIntent.getSerializableExtra("rooms");
		if (rooms != null && rooms.size() > 0) {
			intent.putExtra("rooms", rooms);
		}
		intent.putExtra("canInvite", setPwdIntent.getLongExtra("canInvite", -1));
		if (!isSetPwdSucc) {
			intent.putExtra("RegisterSuccess.udpd", setPwdIntent.getStringExtra("RegisterSuccess.udpd"));
		}
		intent.putExtra("phoneNum", setPwdIntent.getStringExtra("phoneNum"));
		String backClass = getIntent().getStringExtra("backClass");
		// backClass and roomId travel together and only when a roomId extra exists: roomId 42
		// copies both, while a missing roomId (read as -1) copies neither.
		if (setPwdIntent.getLongExtra("roomId", -1) != -1) {
			intent.putExtra("backClass", backClass);
			intent.putExtra("roomId", setPwdIntent.getLongExtra("roomId", -1));
		}
		intent.putExtra(UserLogin.LOGIN_FROM, LoadingNew.class.getSimpleName());
		startActivity(intent);
	}

	/**
	 * Called by the title back button before finish and by onBackPressed after super. The
	 * registration path wins over the forget path. The forget path acts only when no user is
	 * logged in: it clears stored user data and dispatches AppMessage 10001025. Otherwise nothing
	 * happens.
	 */
	private void exitSetPassword() {
		if(isFromRegist) {
			startRegisterSuccess(false);
		} else if(isFromForget && !LocalSettings.getInstance().isLoggedIn()) {
			LocalSettings.getInstance().clearUserData();
			EventManager.getInstance().dispatch(new AppMessage(10001025, 0L, 0, null, null, null));
		}
	}
	
	private void bindListeners(){
		newPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus the eye is shown, and the delete button and strength views appear only
				// if there is text. On losing focus all four are hidden, so only the focused field
				// shows its controls.
				if (hasFocus) {
					newEyeView.setVisibility(View.VISIBLE);
					if (newPasswordEdit.getText().length() > 0) {
						newDeleteButton.setVisibility(View.VISIBLE);
						newStrengthImage.setVisibility(View.VISIBLE);
						newStrengthText.setVisibility(View.VISIBLE);
					} else {
						newDeleteButton.setVisibility(View.GONE);
					}
				} else {
					newDeleteButton.setVisibility(View.GONE);
					newEyeView.setVisibility(View.GONE);
					newStrengthImage.setVisibility(View.GONE);
					newStrengthText.setVisibility(View.GONE);
				}
			}
		});
		newPasswordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// afterTextChanged is the only callback with work; the other two are required by
				// TextWatcher and left empty.
				if (newPasswordEdit.getText().length() > 0) {
					newDeleteButton.setVisibility(View.VISIBLE);
				} else {
					newDeleteButton.setVisibility(View.GONE);
				}
				// Commit is enabled only when both fields hold at least 6 characters: lengths 6
				// and 6 enable it, 6 and 5 disable it. Both watchers apply the same rule, so
				// editing either field re-evaluates it.
				if (newPasswordEdit.getText().length() > 5 && againPasswordEdit.getText().length() > 5) {
					commitText.setEnabled(true);
				}else {
					commitText.setEnabled(false);
				}			
				String password = s.toString();
				// Empty text maps to -1, which hides the indicator. Otherwise the checker's byte
				// is passed on, and only 0, 1 and 2 change what is shown.
				if(!TextUtils.isEmpty(password)) {
					byte strength = PasswordStrengthChecker.getPasswordStrength(password);
					updateNewStrength(strength);
				}else {
					updateNewStrength((byte) -1);
				}
			}
		});

		againPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					againEyeView.setVisibility(View.VISIBLE);
					if (againPasswordEdit.getText().length() > 0) {
						againDeleteButton.setVisibility(View.VISIBLE);
						checkStrengthImage.setVisibility(View.VISIBLE);
						checkStrengthText.setVisibility(View.VISIBLE);
					} else {
						againDeleteButton.setVisibility(View.GONE);
					}
				} else {
					againDeleteButton.setVisibility(View.GONE);
					againEyeView.setVisibility(View.GONE);
					checkStrengthImage.setVisibility(View.GONE);
					checkStrengthText.setVisibility(View.GONE);
				}
			}
		});

		// Mirrors the new-password watcher but drives the check indicator views through
		// updateCheckStrength.
		againPasswordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (againPasswordEdit.getText().length() > 0) {
					againDeleteButton.setVisibility(View.VISIBLE);
				} else {
					againDeleteButton.setVisibility(View.GONE);
				}
				if (newPasswordEdit.getText().length() > 5 && againPasswordEdit.getText().length() > 5) {
					commitText.setEnabled(true);
				}else {
					commitText.setEnabled(false);
				}
				String password = s.toString();
				if(!TextUtils.isEmpty(password)) {
					byte strength = PasswordStrengthChecker.getPasswordStrength(password);
					updateCheckStrength(strength);
				}else {
					updateCheckStrength((byte) -1);
				}
			}
		});

		newEyeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// Toggles between visible and masked input types and swaps the eye icon to match.
				// The caret is then moved to the end, because changing the input type can reset
				// the cursor position.
				if (newPasswordHidden) {
					newPasswordHidden = false;
					newEyeView.setBackgroundResource(R.drawable.kk_pwd_show);
					newPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					newPasswordHidden = true;
					newEyeView.setBackgroundResource(R.drawable.kk_pwd_hide);
					newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				if (newPasswordEdit.getText() != null)
					newPasswordEdit.setSelection(newPasswordEdit.getText().length());
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		
		// Same toggle for the confirmation field, using its own againPasswordHidden flag so the
		// two fields switch independently.
		againEyeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				if (againPasswordHidden) {
					againPasswordHidden = false;
					againEyeView.setBackgroundResource(R.drawable.kk_pwd_show);
					againPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					againPasswordHidden = true;
					againEyeView.setBackgroundResource(R.drawable.kk_pwd_hide);
					againPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				if (againPasswordEdit.getText() != null)
					againPasswordEdit.setSelection(againPasswordEdit.getText().length());
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.kk_title_text);
		title.setText(R.string.kk_main_set_pwd_dialog_title);
		ImageView backButton = (ImageView) findViewById(com.galmeto.bangim.R.id.left_bt);
		// Runs the exit logic before finish so RegisterSuccess can still be launched from the
		// registration path, then reports event 25/98.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				exitSetPassword();
				finish();
				EventReporter.report(SetPassword.this, "25", "98");
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		// Only the new-password field gets the masked input type here.
		newPasswordEdit = (EditText) findViewById(R.id.kk_set_pwd_new_et);
		againPasswordEdit = (EditText) findViewById(R.id.kk_set_pwd_again_et);
        newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		newDeleteButton = (ImageButton) findViewById(R.id.kk_set_pwd_new_delete);
		againDeleteButton = (ImageButton) findViewById(R.id.kk_set_pwd_again_delete);
		newEyeView = (ImageView) findViewById(R.id.kk_set_pwd_new_eye);
		againEyeView = (ImageView) findViewById(R.id.kk_set_pwd_again_eye);
		
		newStrengthImage = (ImageView) findViewById(R.id.kk_set_pwd_new_strength_image);
		newStrengthText = (TextView) findViewById(R.id.kk_set_pwd_new_strength_text);
		
		checkStrengthImage = (ImageView) findViewById(R.id.kk_set_pwd_check_strength_image);
		checkStrengthText = (TextView) findViewById(R.id.kk_set_pwd_check_strength_text);
		
		// Clearing the text fires the watcher, which hides the delete button and strength views
		// and disables commit.
		newDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				newPasswordEdit.setText("");
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		againDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				againPasswordEdit.setText("");
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		// The title bar's right text serves as the commit button. It starts disabled and is
		// enabled only by the text watchers.
		commitText = (TextView) findViewById(com.galmeto.bangim.R.id.right_bt_text);
		commitText.setClickable(true);
		commitText.setEnabled(false);
		commitText.setText(com.galmeto.bangim.R.string.more_setting_feedback_commit);
		ColorStateList csl = this.getResources().getColorStateList(
				R.color.kk_title_right_text_seletor);
		commitText.setTextColor(csl);
		commitText.setVisibility(View.VISIBLE);

		commitText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// Checks run in a fixed order, and the first failure shows a message and returns
				// before anything is sent: mismatch, then fewer than 6 characters, then more than
				// 16, then AppUtil.checkPasswordValid, then no network. Example: "abc12" in both
				// fields passes the match check but fails the length check with the 6-character
				// tip. Every early return closes the click instrumentation first.
				String newPassword = newPasswordEdit.getText().toString();
				String againPassword = againPasswordEdit.getText().toString();
				AppUtil.hideKeyboard(SetPassword.this, newPasswordEdit);
				if (!newPassword.equals(againPassword)) {
					AppUtil.showToastText(SetPassword.this, getString(com.galmeto.bangim.R.string.input_set_pwd_check));
					NBSActionInstrumentation.onClickEventExit();
					return;
				}
				if (newPassword == null || newPassword.length() < 6) {
					newPasswordEdit.requestFocus();
					AppUtil.showToastText(SetPassword.this, getString(R.string.pwd_length_tip, 6));
					NBSActionInstrumentation.onClickEventExit();
					return;
				}

				if(newPassword.length() > 16) {
					newPasswordEdit.requestFocus();
					AppUtil.showToastText(SetPassword.this, getString(R.string.pwd_length_tip_max, 16));
					NBSActionInstrumentation.onClickEventExit();
					return;
				}

				if (!AppUtil.checkPasswordValid(newPassword, SetPassword.this)) {
					NBSActionInstrumentation.onClickEventExit();
					return;
				}

				// network type 0: no network
				if (AppUtil.getNetworkType(SetPassword.this) == 0) {
					AppUtil.showToastByResId(SetPassword.this,R.string.kk_error_no_network);
					NBSActionInstrumentation.onClickEventExit();
					return;
				}

				// The request is sent before the progress dialog is created. The dialog is kept in
				// loadingDialog so onMessage can dismiss it.
				HttpManager.getInstance().setPassword(newPassword);
				loadingDialog = AppUtil.showProgressDialog(SetPassword.this, null,
						getString(com.galmeto.bangim.R.string.kk_title_set_password_loading), false, false);
				// Analytics only: the registration path reports 2507 once and 2508 on every
				// commit, and the forget path reports 2607 and 2608 in the same pattern.
				if(isFromRegist) {
					if(pwdInputReported && newPasswordEdit.getText().length() > 0) {
						pwdInputReported = false;
						EventReporter.report(null, "25", "2507");
					}
					EventReporter.report(null, "25", "2508");
				}
				if(isFromForget) {
					if(pwdInputReported && newPasswordEdit.getText().length() > 0) {
						pwdInputReported = false;
						EventReporter.report(null, "26", "2607");
					}
					EventReporter.report(null, "26", "2608");
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}
	
	
	/**
	 * Maps a strength byte to the confirmation field's indicator: -1 hides it, and 0, 1 and 2 show
	 * the weak, fair or strong drawable with a matching string and colour. Example: 1 loads
	 * kk_pwd_strength_fair and sets kk_fair in colour kk_ff8400. Any other value leaves the views
	 * unchanged.
	 */
	public void updateCheckStrength(byte strength){
		switch(strength){
		case -1 :  
			checkStrengthImage.setVisibility(View.GONE);
			checkStrengthText.setVisibility(View.GONE);
			break;
		case 0 :
			checkStrengthImage.setVisibility(View.VISIBLE);
			checkStrengthText.setVisibility(View.VISIBLE);
			ImageLoader.with(SetPassword.this).load(R.drawable.kk_pwd_strength_weak)
			.into(checkStrengthImage);
			checkStrengthText.setText(R.string.kk_weak);
			checkStrengthText.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_fe3824));
			break;
		case 1 :
			checkStrengthImage.setVisibility(View.VISIBLE);
			checkStrengthText.setVisibility(View.VISIBLE);
			ImageLoader.with(SetPassword.this).load(R.drawable.kk_pwd_strength_fair)
			.into(checkStrengthImage);
			checkStrengthText.setText(R.string.kk_fair);
			checkStrengthText.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_ff8400));
			break;
		case 2 :
			checkStrengthImage.setVisibility(View.VISIBLE);
			checkStrengthText.setVisibility(View.VISIBLE);
			ImageLoader.with(SetPassword.this).load(R.drawable.kk_pwd_strength_strength)
			.into(checkStrengthImage);
			checkStrengthText.setText(R.string.kk_strength);
			checkStrengthText.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_2CB62E));
			break;
		}
	}
	
	/**
	 * Same mapping as updateCheckStrength, applied to the new-password indicator views.
	 */
	public void updateNewStrength(byte strength){
		switch(strength){
		case -1 :  
			newStrengthImage.setVisibility(View.GONE);
			newStrengthText.setVisibility(View.GONE);
			break;
		case 0 :
			newStrengthImage.setVisibility(View.VISIBLE);
			newStrengthText.setVisibility(View.VISIBLE);
			ImageLoader.with(SetPassword.this).load(R.drawable.kk_pwd_strength_weak)
			         .into(newStrengthImage);
			newStrengthText.setText(R.string.kk_weak);
			newStrengthText.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_fe3824));
			break;
		case 1 :
			newStrengthImage.setVisibility(View.VISIBLE);
			newStrengthText.setVisibility(View.VISIBLE);
			ImageLoader.with(SetPassword.this).load(R.drawable.kk_pwd_strength_fair)
			         .into(newStrengthImage);
			newStrengthText.setText(R.string.kk_fair);
			newStrengthText.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_ff8400));
			break;
		case 2 :
			newStrengthImage.setVisibility(View.VISIBLE);
			newStrengthText.setVisibility(View.VISIBLE);
			ImageLoader.with(SetPassword.this).load(R.drawable.kk_pwd_strength_strength)
			         .into(newStrengthImage);
			newStrengthText.setText(R.string.kk_strength);
			newStrengthText.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_2CB62E));
			break;
		}
	}

	/**
	 * Handles only message type 40000012, and always dismisses the loading dialog if it is
	 * showing. Return code 0 shows the success toast, marks the password as set in LocalSettings,
	 * opens RegisterSuccess with isSetPwdSucc true for a registration flow (so udpd is not
	 * passed), and finishes. Any other code shows the failure toast and keeps the screen open with
	 * both fields intact for another try.
	 */
	@Override
	public void onMessage(AppMessage msg) {
		if (msg.getMessageType() == 40000012) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if (msg.getReturnCode() == 0L) {
				AppUtil.showToastByResId(SetPassword.this, com.galmeto.bangim.R.string.kk_set_password_ok);
				LocalSettings.getInstance().setHasPassword(true);
				LocalSettings.getInstance().setNeedSetPassword(false);
				LocalSettings.getInstance().setShowPasswordTip(false);
				// Reads the intent extra directly; it comes from the same source as isFromRegist.
				if (getIntent().getBooleanExtra("is_from_regist", false)) {
					startRegisterSuccess(true);
				}
				finish();
			} else {
				AppUtil.showToastByResId(SetPassword.this, com.galmeto.bangim.R.string.kk_set_password_failed);

			}
		}
	}
	
	/**
	 * super runs first and finishes the activity, then event 25/97 is reported, then the same exit
	 * logic as the title back button runs.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		EventReporter.report(SetPassword.this, "25", "97");
		exitSetPassword();
	}

	/**
	 * The listener is registered before the layout is set. initView must precede bindListeners
	 * because the listeners use the views it finds. The origin flags are read from the intent
	 * before any click can use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing( SetPassword.class.getName() );
		super.onCreate(savedInstanceState);
		registerToken = EventManager.getInstance().register(this);
		setContentView(R.layout.kk_set_pwd);
		initView();
		isFromForget = getIntent().getBooleanExtra("is_from_forget", false);
		isFromRegist = getIntent().getBooleanExtra("is_from_regist", false);
		bindListeners();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	/**
	 * Unregistering stops a destroyed activity from receiving further AppMessages.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!TextUtils.isEmpty(registerToken))
			EventManager.getInstance().unregister(registerToken);
	}

	/**
	 * Reports event 25/99 on every resume, including a return from another screen.
	 */
	@Override
	protected void onResume() {		
		NBSAppInstrumentation.activityResumeBeginIns("com.galmeto.meshow.main.more.SetPassword");
		
		super.onResume();
		EventReporter.report(SetPassword.this, "25", "99");
		
		NBSAppInstrumentation.activityResumeEndIns();
	}

	/**
	 * This and the remaining lifecycle overrides only wrap the super calls with instrumentation
	 * hooks and otherwise keep the default behaviour.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		NBSActionInstrumentation.onKeyDownAction(keyCode, "com.galmeto.meshow.main.more.SetPassword");
		
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onRestart() {		
		NBSAppInstrumentation.activityRestartBeginIns("com.galmeto.meshow.main.more.SetPassword");
		
		super.onRestart();
		
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	protected void onStart() {		
		NBSApplicationStateMonitor.getInstance().activityStarted("com.galmeto.meshow.main.more.SetPassword");
		
		super.onStart();
		
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	protected void onStop() {		
		NBSApplicationStateMonitor.getInstance().activityStopped("com.galmeto.meshow.main.more.SetPassword");
		
		super.onStop();
	}
}
