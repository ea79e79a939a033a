/*
 * Activity for logging in with a phone number and an SMS verification code. The phone field is
 * kept in the form "xxx xxxx xxxx", so 13 characters means a full 11-digit number. The get-code
 * button sends PhoneVerifyCodeReq, and on success a Timer counts down 60 seconds through
 * timerHandler while the button stays disabled. The login button is enabled only when the phone
 * has 13 characters and the code has 6. submitLogin calls verifyRegisterCode, and onMessage,
 * registered with EventManager in onCreate and unregistered in onDestroy, handles message 40001011
 * by saving the account and finishing. Saved numbers from LoginManager fill a dropdown popup below
 * the phone field.
 */
package com.galmeto.meshow.account;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.FromWhereActivity;
import com.galmeto.kkcommon.activity.delegate.ActivityDelegate;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.pop.KKPopupWindow;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RequestTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.main.LoadingNew;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.room.http.HttpManager;
import com.galmeto.meshow.room.http.request.PhoneVerifyCodeReq;
import com.galmeto.meshow.struct.LinkInfo;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@NBSInstrumented
public class StartPhoneLogin extends FromWhereActivity implements EventManager.Listener {
    /**
     * Holds the formatted text with spaces, so code that needs digits strips them with
     * replaceAll(" +", "") first.
     */
    public EditText phoneEdit;
    private View deletePhoneButton;
    private EditText verifyCodeEdit;
    private Button loginButton;
    private Button getVerifyCodeButton;
    /**
     * Id returned by EventManager.register in onCreate; onDestroy passes it back to unregister
     * this listener.
     */
    private String loginCallbackId;
    private LoadingDialog loadingDialog;
    private LoginManager loginManager;
    /**
     * Digits captured in submitLogin; onMessage reads them to encode and save the account, so they
     * must be set before the verification result arrives.
     */
    private String phoneNumber;
    /**
     * Decremented once per second by the countdown TimerTask on the timer thread; the value
     * reaching 0 triggers the finish message.
     */
    private int countdownSeconds;
    /**
     * True from startCountdown until the handler's finish message; while set, afterTextChanged
     * keeps the get-code button disabled even for a complete number.
     */
    private boolean codeCountingDown;
    private Timer countdownTimer;
    private TimerTask countdownTask;
    /**
     * Shared by the dropdown adapter, which reads it live, and by the delete action, which removes
     * entries from it.
     */
    private List<LinkInfo> savedAccounts = new ArrayList();
    private ImageView arrowIcon;
    private KKPopupWindow accountPopup;
    private View phoneEditLayout;
    private View usernameLayout;
    /**
     * Tracks whether the dropdown is open so toggleAccountDropdown knows whether to show or
     * dismiss; touching the phone field resets it to false.
     */
    private boolean dropdownShowing = false;
    /**
     * Value of the "phoneNum" intent extra, read in onCreate before initView, which fills it in
     * and requests a code.
     */
    private String presetPhone;

    // what == 1: countdown tick, what == 2: countdown finished
    Handler timerHandler = new Handler() {
        // The Handler is built during activity construction, so it runs on the main looper and may
        // touch views, which the TimerTask cannot. A tick shows the remaining seconds followed by
        // the common suffix, for example "42" plus that string, and disables the button. The
        // finish message re-enables it only if the phone field still holds a complete number,
        // stops the timer and clears codeCountingDown.
        @Override
        public void handleMessage(Message msg) {
            // The finish message carries no obj, so this is null in that case and is only used for
            // ticks.
            String countdownNum = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    StartPhoneLogin.this.getVerifyCodeButton.setText(countdownNum + StartPhoneLogin.this.getString(R.string.verify_code_common));
                    StartPhoneLogin.this.getVerifyCodeButton.setEnabled(false);
                    return;
                case 2:
                    StartPhoneLogin.this.getVerifyCodeButton.setText(R.string.again_verify_code);
                    // 13 is the length of "xxx xxxx xxxx", the formatted 11-digit number.
                    if (StartPhoneLogin.this.phoneEdit.getText().length() == 13) {
                        StartPhoneLogin.this.getVerifyCodeButton.setEnabled(true);
                    }
                    StartPhoneLogin.this.countdownTimer.cancel();
                    StartPhoneLogin.this.codeCountingDown = false;
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Caches the row's text and delete views in the recycled row's tag so getView does not look
     * them up again.
     */
    static class DropdownViewHolder {
        TextView phoneText;
        View deleteButton;
    }

    /**
     * Submits a local RequestTask with type -65528 and a CallMessage parser to CallbackManager;
     * onMessage calls it once after a successful login.
     */
    private void registerRequestTask() {
        CallbackManager.getInstance().submitRequest(new RequestTask() {
            @Override
            public CallMessage createParser() {
                return new CallMessage();
            }

            @Override
            public boolean isLocal() {
                return true;
            }

            @Override
            public int getTaskType() {
                return -65528;
            }
        });
    }

    /**
     * Does nothing when the dialog was never built or is already hidden, so onMessage and
     * onDestroy can call it without checks.
     */
    private void dismissLoading() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    /**
     * Cancelling the previous timer first keeps two timers from decrementing the same counter. The
     * daemon Timer fires at delay 0 with period 1000 ms, so for 60 the first tick immediately
     * shows 59, the tick at about 58 s shows 1, and the tick at about 59 s reaches 0 and sends the
     * finish message.
     */
    private void startCountdown(int second) {
        this.countdownSeconds = second;
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
        }
        this.countdownTimer = new Timer(true);
        this.countdownTimer.schedule(createCountdownTask(), 0, 1000);
        this.codeCountingDown = true;
    }

    /**
     * Cancels any earlier task and keeps the new one in countdownTask so onDestroy can cancel it.
     */
    private TimerTask createCountdownTask() {
        if (this.countdownTask != null) {
            this.countdownTask.cancel();
        }
        this.countdownTask = new TimerTask() {
            @Override
            public void run() {
                StartPhoneLogin.this.countdownSeconds = StartPhoneLogin.this.countdownSeconds - 1;
                Handler handler = StartPhoneLogin.this.timerHandler;
                // onDestroy sets timerHandler to null, so a tick that fires after destruction
                // stops here instead of posting messages.
                if (handler == null) {
                    return;
                }
                if (StartPhoneLogin.this.countdownSeconds == 0) {
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                    return;
                }
                Message msg = new Message();
                msg.what = 1;
                msg.obj = "" + StartPhoneLogin.this.countdownSeconds;
                handler.sendMessage(msg);
            }
        };
        return this.countdownTask;
    }

    /**
     * Loads saved accounts of type -5 from LoginManager, keeping the current list when none come
     * back. With accounts, the arrow toggles the dropdown and the first saved number is shown
     * formatted, for example "12345678901" becomes "123 4567 8901". Without any, the arrow is set
     * to GONE (8) and the get-code button is disabled.
     */
    private void loadSavedAccounts() {
        List<LinkInfo> infos = this.loginManager.getAccounts(-5);
        if (infos != null && infos.size() > 0) {
            this.savedAccounts.clear();
            this.savedAccounts.addAll(infos);
        }
        this.arrowIcon = (ImageView) findViewById(R.id.arrow_icon);
        if (this.savedAccounts.size() > 0) {
            this.arrowIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    NBSActionInstrumentation.onClickEventEnter(arg0, this);
                    StartPhoneLogin.this.toggleAccountDropdown();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            String phoneNum = this.savedAccounts.get(0).url;
            // Slicing at 0-3, 3-7 and 7-11 expects a stored url of at least 11 characters. Setting
            // the 13-character text runs the phone TextWatcher, which enables the get-code button.
            this.phoneEdit.setText(phoneNum.substring(0, 3) + " " + phoneNum.substring(3, 7) + " " + phoneNum.substring(7, 11));
            return;
        }
        this.arrowIcon.setVisibility(8);
        this.getVerifyCodeButton.setEnabled(false);
    }

    /**
     * Builds the dialog lazily, once. Disabling cancel by back key and outside touch leaves
     * dismissLoading as the only way to close it while verification is pending.
     */
    private void ensureLoadingDialog() {
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(this);
            this.loadingDialog.setMessage(getString(com.galmeto.bangim.R.string.kk_logining));
            this.loadingDialog.setCanceledOnTouchOutside(false);
            this.loadingDialog.setCancelable(false);
        }
    }

    /**
     * Builds the dropdown list over savedAccounts and wraps it in a popup as wide as
     * phoneEditLayout is at that moment, with height -2 (WRAP_CONTENT). It resets dropdownShowing
     * to false, so the caller's next step shows the popup.
     */
    private void createAccountDropdown() {
        ListView listView = new ListView(this);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return StartPhoneLogin.this.savedAccounts.size();
            }

            @Override
            public Object getItem(int position) {
                // Rows read savedAccounts by position directly, so getItem and getItemId are never
                // relied on.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View contentView, ViewGroup parent) {
                DropdownViewHolder holder;
                if (contentView == null) {
                    contentView = LayoutInflater.from(StartPhoneLogin.this).inflate(R.layout.kk_start_user_login_dropdown, parent, false);
                    holder = new DropdownViewHolder();
                    holder.phoneText = (TextView) contentView.findViewById(com.galmeto.bangim.R.id.textview);
                    holder.deleteButton = contentView.findViewById(com.galmeto.bangim.R.id.delete);
                    contentView.setTag(holder);
                } else {
                    holder = (DropdownViewHolder) contentView.getTag();
                }
                // The listeners are bound again on every getView because a recycled row would
                // otherwise keep the position of the item it showed before.
                holder.phoneText.setText(StartPhoneLogin.this.savedAccounts.get(position).url);
                holder.phoneText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        // Choosing a row fills the phone field with the formatted number, hides
                        // the cursor and closes the popup.
                        String phoneNum = StartPhoneLogin.this.savedAccounts.get(position).url;
                        StartPhoneLogin.this.phoneEdit.setText(phoneNum.substring(0, 3) + " " + phoneNum.substring(3, 7) + " " + phoneNum.substring(7, 11));
                        StartPhoneLogin.this.phoneEdit.setCursorVisible(false);
                        if (StartPhoneLogin.this.accountPopup != null) {
                            StartPhoneLogin.this.accountPopup.dismiss();
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        // Removes the number from LoginManager storage first and from the
                        // in-memory list second. If the field was showing that number, it switches
                        // to the first remaining account, or clears the field and closes the popup
                        // when none remain.
                        StartPhoneLogin.this.loginManager.updateAccount(StartPhoneLogin.this.savedAccounts.get(position).url, null, -5, LoginManager.ACTION_REMOVE);
                        LinkInfo info = StartPhoneLogin.this.savedAccounts.get(position);
                        StartPhoneLogin.this.savedAccounts.remove(info);
                        // Spaces are stripped so the formatted field text can be compared with the
                        // stored digits.
                        String userPhone = StartPhoneLogin.this.phoneEdit.getText().toString().replaceAll(" +", "");
                        if (!TextUtils.isEmpty(userPhone) && userPhone.equals(info.url)) {
                            if (StartPhoneLogin.this.savedAccounts.size() > 0) {
                                StartPhoneLogin.this.phoneEdit.setText(StartPhoneLogin.this.savedAccounts.get(0).url);
                            } else {
                                StartPhoneLogin.this.phoneEdit.setText("");
                                if (StartPhoneLogin.this.accountPopup != null && StartPhoneLogin.this.accountPopup.isShowing()) {
                                    StartPhoneLogin.this.accountPopup.dismiss();
                                }
                            }
                        }
                        // Redraws the list now that it has one entry fewer.
                        notifyDataSetChanged();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                return contentView;
            }
        });
        listView.setDivider(new ColorDrawable(getResources().getColor(com.galmeto.bangim.R.color.kk_eeeeee)));
        listView.setDividerHeight(AppUtil.dpToPxWithContext(this, 1.0f));
        AppUtil.dpToPxWithContext(this, 10.0f);
        this.accountPopup = new KKPopupWindow(listView, this.phoneEditLayout.getWidth(), -2, true);
        this.accountPopup.setOutsideTouchable(true);
        this.accountPopup.setBackgroundDrawable(getResources().getDrawable(com.galmeto.bangim.R.color.kk_f7f7f7));
        this.accountPopup.setFocusable(true);
        // Whenever the popup closes, including by outside touch or a row tap, the listener turns
        // the arrow back to point down.
        this.accountPopup.setOnDismissListener(this.dismissListener);
        this.dropdownShowing = false;
    }

    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            if (StartPhoneLogin.this.arrowIcon != null) {
                StartPhoneLogin.this.arrowIcon.setImageResource(R.drawable.kk_active_arrow_down);
            }
        }
    };

    /**
     * Does nothing when there are no saved accounts. An existing popup is shown or dismissed
     * depending on dropdownShowing, and dismissing discards it, so the next open rebuilds it with
     * the current width and list. When no popup exists, one is built, which resets the flag, and
     * is then shown.
     */
    private void toggleAccountDropdown() {
        if (this.savedAccounts != null && this.savedAccounts.size() != 0) {
            if (this.accountPopup != null) {
                if (!this.dropdownShowing) {
                    this.accountPopup.showAsDropDown(this.usernameLayout);
                    // While the list is open, the clear button is hidden and the cursor is turned
                    // off so they don't overlap the dropdown.
                    this.deletePhoneButton.setVisibility(8);
                    this.phoneEdit.setCursorVisible(false);
                    this.arrowIcon.setImageResource(R.drawable.kk_active_arrow_up);
                    this.dropdownShowing = true;
                } else {
                    this.dropdownShowing = false;
                    this.accountPopup.dismiss();
                    this.accountPopup = null;
                    this.arrowIcon.setImageResource(R.drawable.kk_active_arrow_down);
                }
            } else {
                createAccountDropdown();
                if (!this.dropdownShowing) {
                    this.dropdownShowing = true;
                    this.accountPopup.showAsDropDown(this.usernameLayout);
                    this.arrowIcon.setImageResource(R.drawable.kk_active_arrow_up);
                } else {
                    this.dropdownShowing = false;
                    this.accountPopup.dismiss();
                    this.accountPopup = null;
                    this.arrowIcon.setImageResource(R.drawable.kk_active_arrow_down);
                }
            }
        }
    }

    /**
     * Sends the space-stripped number with the value 8 in PhoneVerifyCodeReq; an empty field sends
     * nothing. Result 0 starts the 60-second countdown, shows a toast and moves focus to the code
     * field. 1220009 shows the count-limit alert. Any other code shows the ErrorCodes message as a
     * toast and is logged.
     */
    private void requestVerifyCode() {
        String enteredNumber = this.phoneEdit.getText().toString().replaceAll(" +", "");
        if (!TextUtils.isEmpty(enteredNumber)) {
            RequestDispatcher.getInstance().addTask(new PhoneVerifyCodeReq(new Callback2<ApiResult>() {
                @Override
                public void onResult2(ApiResult result) {
                    if (result.getErrorCode() == 0) {
                        StartPhoneLogin.this.startCountdown(60);
                        AppUtil.showToastByResId(StartPhoneLogin.this, R.string.get_verify_code);
                        StartPhoneLogin.this.verifyCodeEdit.requestFocus();
                    } else if (result.getErrorCode() == 1220009) {
                        AppUtil.showAlertById(StartPhoneLogin.this, R.string.login_phone_count_limit);
                    } else {
                        String err = ErrorCodes.getErrorMessage(result.getErrorCode());
                        AppUtil.showToastText(StartPhoneLogin.this, err);
                        Logger.logDebug(BaseActivity.TAG, "get sms code failed = " + result.getErrorCode());
                    }
                }
            }, enteredNumber, 8));
        }
    }

    /**
     * Creates the dialog if needed and shows it; it stays up until onMessage or onDestroy calls
     * dismissLoading.
     */
    private void showLoading() {
        ensureLoadingDialog();
        this.loadingDialog.show();
    }

    /**
     * Wires all views before loadSavedAccounts runs, because that method sets phone text through
     * the TextWatcher and may disable getVerifyCodeButton. A preset phone is applied after the
     * saved accounts so it replaces the first saved number and triggers a code request at once.
     * Focus ends on the code field when the phone field is already complete.
     */
    private void initView() {
        this.phoneEditLayout = findViewById(R.id.phone_edit_layout);
        this.usernameLayout = findViewById(R.id.login_username_layout);
        this.phoneEdit = (EditText) findViewById(R.id.edit_phone);
        this.deletePhoneButton = findViewById(R.id.delete_phonenum_button);
        // 8 is View.GONE; afterTextChanged and the touch listener show the button again once there
        // is text.
        this.deletePhoneButton.setVisibility(8);
        this.deletePhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                StartPhoneLogin.this.phoneEdit.setText("");
                StartPhoneLogin.this.phoneEdit.requestFocus();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        this.getVerifyCodeButton = (Button) findViewById(R.id.get_verify_code);
        this.getVerifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                StartPhoneLogin.this.requestVerifyCode();
                EventReporter.onEvent(null, "30", "3002");
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // 13 allows exactly 11 digits plus the two separating spaces.
        this.phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        this.phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Keeps the number formatted as "xxx xxxx xxxx" while typing and deleting
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count == 1 means one character was inserted. Reaching length 3 or 8 appends a
                // space, so typing the third digit turns "12" into "123 ". Inserting at index 3 or
                // 8, where a space belongs, rebuilds the text with that space, so "1234" becomes
                // "123 4". A deletion starting at 4 or 9 removes the last digit of a group;
                // trimming then drops the trailing space, so deleting from "123 4" gives "123".
                // Each nested setText replaces the whole text (start 0, count above 1), so it
                // matches no branch and the recursion ends.
                int l = s.toString().length();
                if (count == 1) {
                    if (l == 3 || l == 8) {
                        StartPhoneLogin.this.phoneEdit.setText(s + " ");
                        // Moving the cursor to the end matters because setText would otherwise
                        // leave it at the start.
                        StartPhoneLogin.this.phoneEdit.setSelection(StartPhoneLogin.this.phoneEdit.getText().toString().length());
                    }
                    if (start == 3) {
                        StartPhoneLogin.this.phoneEdit.setText(s.subSequence(0, 3) + " " + s.toString().substring(3).trim());
                        StartPhoneLogin.this.phoneEdit.setSelection(StartPhoneLogin.this.phoneEdit.getText().toString().length());
                    }
                    if (start == 8) {
                        StartPhoneLogin.this.phoneEdit.setText(s.subSequence(0, 8) + " " + s.toString().substring(8).trim());
                        StartPhoneLogin.this.phoneEdit.setSelection(StartPhoneLogin.this.phoneEdit.getText().toString().length());
                    }
                } else if (start == 9) {
                    StartPhoneLogin.this.phoneEdit.setText(StartPhoneLogin.this.phoneEdit.getText().toString().trim());
                    StartPhoneLogin.this.phoneEdit.setSelection(StartPhoneLogin.this.phoneEdit.getText().toString().length());
                } else if (start == 4) {
                    StartPhoneLogin.this.phoneEdit.setText(StartPhoneLogin.this.phoneEdit.getText().toString().trim());
                    StartPhoneLogin.this.phoneEdit.setSelection(StartPhoneLogin.this.phoneEdit.getText().toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field hides the clear button. The get-code button is enabled only for
                // 13 characters while no countdown is running. The login button state is then
                // refreshed, and a complete number is reported with event 3006 and its digits.
                String phoneNumber = s.toString();
                if (TextUtils.isEmpty(phoneNumber)) {
                    StartPhoneLogin.this.deletePhoneButton.setVisibility(8);
                    StartPhoneLogin.this.getVerifyCodeButton.setEnabled(false);
                } else {
                    StartPhoneLogin.this.deletePhoneButton.setVisibility(0);
                }
                if (phoneNumber.length() == 13) {
                    if (StartPhoneLogin.this.codeCountingDown) {
                        StartPhoneLogin.this.getVerifyCodeButton.setEnabled(false);
                    } else {
                        StartPhoneLogin.this.getVerifyCodeButton.setEnabled(true);
                    }
                } else {
                    StartPhoneLogin.this.getVerifyCodeButton.setEnabled(false);
                }
                StartPhoneLogin.this.updateLoginButton();
                if (StartPhoneLogin.this.phoneEdit.getText().length() == 13) {
                    EventReporter.onEventWithValue("30", "3006", phoneNumber.replaceAll(" +", ""));
                }
            }
        });
        this.phoneEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the EditText handle the touch normally for focus and cursor
                // placement. The dropdown flag is reset here without dismissing the popup.
                StartPhoneLogin.this.dropdownShowing = false;
                if (StartPhoneLogin.this.phoneEdit.getText().length() > 0) {
                    StartPhoneLogin.this.deletePhoneButton.setVisibility(0);
                }
                StartPhoneLogin.this.phoneEdit.setCursorVisible(true);
                return false;
            }
        });
        this.verifyCodeEdit = (EditText) findViewById(R.id.edit_verify_code);
        // The 6-character limit matches the length updateLoginButton requires.
        this.verifyCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        this.verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                StartPhoneLogin.this.updateLoginButton();
                if (StartPhoneLogin.this.verifyCodeEdit.getText().length() == 6) {
                    EventReporter.onEvent(null, "30", "3005");
                }
            }
        });
        this.loginButton = (Button) findViewById(R.id.login_btn);
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // The keyboard is hidden before submitting, so it is not left covering the loading
                // dialog.
                AppUtil.hideKeyboard(StartPhoneLogin.this, StartPhoneLogin.this.verifyCodeEdit);
                StartPhoneLogin.this.submitLogin();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        ImageView leftImage = (ImageView) findViewById(com.galmeto.bangim.R.id.left_bt);
        if (leftImage != null) {
            leftImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    EventReporter.onEvent(null, "30", "3004");
                    ((ActivityDelegate) StartPhoneLogin.this.callback).backPressed.set(true);
                    StartPhoneLogin.this.finish();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        loadSavedAccounts();
        // The preset number overwrites whatever loadSavedAccounts filled in.
        if (!TextUtils.isEmpty(this.presetPhone)) {
            fillPhone(this.presetPhone);
        }
        // Tapping the page background hides the keyboard.
        findViewById(R.id.kk_start_phone_login_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                AppUtil.hideKeyboard(StartPhoneLogin.this, StartPhoneLogin.this.verifyCodeEdit);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        if (this.phoneEdit.getText().length() == 13) {
            this.verifyCodeEdit.requestFocus();
        }
    }

    /**
     * Requires both a non-empty number and a non-empty code, and sends nothing otherwise. The
     * digits are stored in phoneNumber before the request because onMessage needs them to save the
     * account. The non-cancelable loading dialog stays up until onMessage handles message
     * 40001011.
     */
    public void submitLogin() {
        String enteredNumber = this.phoneEdit.getText().toString().replaceAll(" +", "");
        if (!TextUtils.isEmpty(enteredNumber)) {
            String verifyCode = this.verifyCodeEdit.getText().toString();
            if (!TextUtils.isEmpty(verifyCode)) {
                this.phoneNumber = enteredNumber;
                showLoading();
                HttpManager.getInstance().verifyRegisterCode(enteredNumber, verifyCode);
                EventReporter.onEvent(null, "30", "3003");
            }
        }
    }

    /**
     * callOnClick runs the get-code listener directly, so a verification code is requested without
     * the user tapping. Both views are null-checked because they only exist after initView.
     */
    public void fillPhone(String phoneNum) {
        if (this.phoneEdit != null) {
            this.phoneEdit.setText(phoneNum);
        }
        if (this.getVerifyCodeButton != null) {
            this.getVerifyCodeButton.callOnClick();
        }
    }

    @Override
    public void onMessage(AppMessage msg) {
        if (msg.getMessageType() == 40001011) {
            dismissLoading();
            if (msg.getReturnCode() == 0) {
                String phoneRegisterToken = msg.getStrHParam();
                if (TextUtils.isEmpty(phoneRegisterToken)) {
                    Logger.logWarning(BaseActivity.TAG, "not phoneregister or other register");
                } else if (!TextUtils.isEmpty(this.phoneNumber)) {
                    try {
                        JSONObject obj = AppUtil.parseLoginToken(phoneRegisterToken);
                        if (obj == null || !obj.has("password")) {
                            Logger.logWarning(BaseActivity.TAG, "server error:quick register has no phoneNumber1");
                        } else {
                            String pwd = AppUtil.encodeCredentials(this.phoneNumber, obj.getString("password"));
                            LocalSettings.getInstance().setPassword(pwd);
                            LocalSettings.getInstance().setLoginMode(2);
                            LoginManager.getInstance(this).updateAccount(this.phoneNumber, pwd, -5, LoginManager.ACTION_SAVE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.logWarning(BaseActivity.TAG, "server error:quick register has no phoneNumber2");
                    }
                } else {
                    Logger.logWarning(BaseActivity.TAG, "mPhoneNum is null !!!");
                    return;
                }
                // After a success, the request task is registered, MainActivity is opened only
                // when LOGIN_FROM names LoadingNew, and this screen closes.
                AppUtil.showToastByResId(this, R.string.kk_room_http_login_success);
                registerRequestTask();
                if (TextUtils.equals(getIntent().getStringExtra(UserLogin.LOGIN_FROM), LoadingNew.class.getSimpleName())) {
                    startActivity(new Intent(this, MainActivity.class));
                }
                finish();
            } else if (msg.getReturnCode() == 1310108) {
                AppUtil.showSimpleMessageDialog(this, ErrorCodes.getErrorMessage(msg.getReturnCode()));
            } else {
                String err = ErrorCodes.getErrorMessage(msg.getReturnCode());
                AppUtil.showToastText(this, err);
                Logger.logWarning(BaseActivity.TAG, "phone login failed rc == " + msg.getReturnCode());
            }
        }
    }

    /**
     * The login button is enabled only for a complete 13-character phone and a 6-character code;
     * both TextWatchers and onCreate call this.
     */
    public void updateLoginButton() {
        if (this.phoneEdit.getText().length() == 13 && this.verifyCodeEdit.getText().length() == 6) {
            this.loginButton.setEnabled(true);
        } else {
            this.loginButton.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(StartPhoneLogin.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_start_phone_login_layout);
        this.loginCallbackId = EventManager.getInstance().register(this);
        this.loginManager = LoginManager.getInstance(this);
        this.presetPhone = getIntent().getStringExtra("phoneNum");
        initView();
        updateLoginButton();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unregister(this.loginCallbackId);
        this.loginCallbackId = null;
        dismissLoading();
        this.loadingDialog = null;
        if (this.accountPopup != null) {
            this.accountPopup.dismiss();
            this.accountPopup = null;
        }
        if (this.timerHandler != null) {
            this.timerHandler.removeCallbacksAndMessages(null);
            this.timerHandler = null;
        }
        if (this.countdownTask != null) {
            this.countdownTask.cancel();
            this.countdownTask = null;
        }
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
        }
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(StartPhoneLogin.class.getName());
        // Sets the page name "30" before the superclass resume runs.
        ActivityDelegate.pageName = "30";
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, StartPhoneLogin.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(StartPhoneLogin.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(StartPhoneLogin.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(StartPhoneLogin.class.getName());
        super.onStop();
    }
}
