/*
 * Runs the Payoneer withdrawal flow on top of an activity, chaining server checks, dialogs and a
 * popup until it opens the confirm-order screen. startWithdraw stores the amount and asks for
 * password and binding status, and onAccountStatus then picks the bind popup, the set-password
 * prompt or the password dialog. A verified password is stored and fires the one-shot
 * passwordCallback, which loads the account list if needed and shows the account popup. Picking an
 * account there opens the confirm screen with the stored password, amount and account. The
 * activity must forward onActivityResult here.
 */
package com.galmeto.fillmoney.payoneer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.okhttp.bean.PasswordAndAccountStatus;
import com.galmeto.kkcommon.okhttp.bean.RegisterPayoneerInfo;
import com.galmeto.kkcommon.okhttp.bean.VerifyExchangePwdResult;
import com.galmeto.kkcommon.okhttp.bean.WithDrawAccountInfo;
import com.galmeto.kkcommon.okhttp.bean.WithDrawAccountList;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkfillmoney.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class PayoneerWithdrawController implements PayoneerView {

    private PayoneerPresenter presenter;
    /**
     * The controller holds only a weak reference; methods that use the activity check get() for
     * null first.
     */
    private WeakReference<Activity> activityRef;
    private PayoneerAccountPop accountPop;
    private Dialog setPasswordDialog;
    private Dialog resetPasswordDialog;
    private PayPasswordDialog passwordDialog;

    private View anchorView;
    /**
     * Set only once the server accepts a password; goToConfirmOrder does nothing while it is
     * empty.
     */
    private String exchangePassword;
    private String withdrawMoney;
    private long diamondsKbi;
    /**
     * One-shot step run after a successful password check and then cleared; reset and the
     * no-password branch of a plain check also clear it.
     */
    private Consumer<String> passwordCallback;
    /**
     * Step that onAccountList runs once when the list arrives after it was requested.
     */
    private Runnable pendingAction;
    private List<WithDrawAccountInfo> accountList;

    /**
     * Binding asks the server for register info, which opens the registration screen in
     * onPayoneerRegisterInfo; selecting closes the popup before opening the confirm screen.
     */
    private PayoneerAccountPop.AccountPopListener popListener = new PayoneerAccountPop.AccountPopListener() {
        @Override
        public void onBindAccountClick() {
            presenter.fetchRegisterInfo();
            EventReporter.reportEvent("payoneer_account_pop_page","bind_payoneer_account_click");
        }

        @Override
        public void onAccountSelected(WithDrawAccountInfo info) {
            if (null != accountPop && accountPop.isShowing()) {
                accountPop.dismiss();
            }
            goToConfirmOrder(info);
            EventReporter.reportEvent("payoneer_account_pop_page","payoneer_account_select");
        }
    };

    public PayoneerWithdrawController(Activity activity, View anchorView) {
        this.activityRef = new WeakReference<>(activity);
        this.anchorView = anchorView;
        this.presenter = new PayoneerPresenter();
        this.presenter.attachView(this);
    }

    @Override
    public void onPayoneerRegisterInfo(RegisterPayoneerInfo info) {
        if (info == null) return;
        if (activityRef == null || activityRef.get() == null) return;
        dismissAccountPop();
        Intent intent = new Intent(activityRef.get(), PayoneerRegisterAndLoginActivity.class);
        intent.putExtra("PayWebviewActivity.title", AppUtil.getResStringApp(R.string.kk_payoneer_title));
        intent.putExtra("PayWebviewActivity.url", info.link);
        intent.putExtra("PayWebviewActivity.payoneer_success_url", info.redirectUrl);
        // Request code 20 is the one onActivityResult checks to reload the account list.
        activityRef.get().startActivityForResult(intent, 20);
    }

    public void startWithdraw(final String money, final long diamondsKbi) {
        this.withdrawMoney = money;
        this.diamondsKbi = diamondsKbi;
        // The callback ignores its password argument because goToConfirmOrder reads
        // exchangePassword, which onVerifyResult stores before running the callback.
        checkPasswordStatus(true, (pass) -> {
            if (null == accountList) {
                pendingAction = () -> {
                    showAccountPop();
                };
                presenter.fetchAccountList();
            } else {
                showAccountPop();
            }
        });
    }


    @Override
    public void onAccountStatus(PasswordAndAccountStatus status, boolean isAccountPop) {
        if (null == status) return;
        // In the withdraw flow an unbound account shows the bind popup whether or not a password
        // is set. A bound account without a password prompts for setup and keeps passwordCallback,
        // and a bound account with a password checks the balance first. Flag values other than 0
        // and 1 match no branch, so nothing is shown.
        if (isAccountPop) {
            //账号弹窗
            if ((status.ifSetPassword == 0 || status.ifSetPassword == 1)
                    && status.ifBindAccount == 0) {
                //显示未绑定
                showNoAccountPop();
            } else if (status.ifSetPassword == 0 && status.ifBindAccount == 1) {
                //未设置密码 弹出设置密码提示
                showSetPasswordDialog();

            } else if (status.ifSetPassword == 1 && status.ifBindAccount == 1) {
                //已设置密码 显示密码弹窗
                long userDiamonds = CommonSetting.getInstance().getUserProfile().getMoney();
                // Example: a balance of 500 against diamondsKbi 1000 shows the toast and stops; an
                // equal balance passes.
                if (userDiamonds < diamondsKbi) {
                    AppUtil.showToastResId(R.string.kk_actor_not_enough_money);
                    return;
                }
                showPasswordInputDialog();
            }
        } else {
            // Outside the withdraw flow only the password flag counts, and the callback is dropped
            // before prompting for setup.
            if (status.ifSetPassword == 1) {
                showPasswordInputDialog();
            } else {
                passwordCallback = null;
                showSetPasswordDialog();
            }
        }
    }

    private void showPasswordInputDialog() {
        if (null == activityRef || null == activityRef.get()) return;
        // Any dialog still showing is dismissed before the field is replaced, so only one password
        // dialog is tracked; the set and reset prompts follow the same pattern.
        if (null != passwordDialog && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }
        passwordDialog = new PayPasswordDialog(activityRef.get(), new PayPasswordDialog.PasswordCallback() {
            @Override
            public void onPasswordEntered(String password) {
                // The result comes back through onVerifyResult, which tells this dialog whether it
                // succeeded or which error to show.
                presenter.verifyExchangePassword(password);
            }

            @Override
            public void onForgotPassword() {
                showResetPasswordDialog();
            }
        });
        passwordDialog.show();
    }

    /**
     * Closes every dialog and the popup, releases the password dialog, clears the withdraw inputs
     * and pending steps, and detaches the presenter; the account list is emptied in place rather
     * than set to null.
     */
    public void reset() {
        NullSafe.ifPresent(setPasswordDialog, (dialog) -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        NullSafe.ifPresent(resetPasswordDialog, (dialog) -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        NullSafe.ifPresent(passwordDialog, (dialog) -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog.release();
        });
        dismissAccountPop();
        withdrawMoney = "";
        diamondsKbi = 0L;
        passwordCallback = null;
        pendingAction = null;
        if (null != accountList) {
            accountList.clear();
        }
        presenter.detachView();
    }

    @Override
    public void onVerifyResult(VerifyExchangePwdResult result, String password) {
        // State 0 stores the password before running the callback, so the next steps can read
        // exchangePassword. States 1 to 3 only pass an error text to the dialog, and any other
        // state does nothing.
        if (result.state == 0) {
            NullSafe.ifPresent(passwordDialog, dialog -> dialog.handleResult(true, null));
            exchangePassword = password;
            if (null != passwordCallback) {
                passwordCallback.accept(password);
                passwordCallback = null;
            }
        } else if (result.state == 1) {
            NullSafe.ifPresent(passwordDialog, dialog -> dialog.handleResult(false, AppUtil.getResStringApp(R.string.kk_error_5102021802)));
        } else if (result.state == 2) {
            NullSafe.ifPresent(passwordDialog, dialog -> dialog.handleResult(false, AppUtil.getResStringApp(R.string.kk_error_5102021804)));
        } else if (result.state == 3) {
            NullSafe.ifPresent(passwordDialog, dialog -> dialog.handleResult(false, AppUtil.getFormattedString(R.string.kk_exchange_pwd_limit_time_tip
                    , AppUtil.formatDuration(result.remainTime * 1000L))));
        }
    }

    @Override
    public void onAccountList(WithDrawAccountList list) {
        // The response's list is kept, so later showAccountPop calls reuse it without a new
        // request.
        accountList = list.accounts;
        if (null != pendingAction) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            // Only a successful return from the registration screen reloads accounts; codes 21 and
            // 23 from the confirm and set-password screens are not acted on.
            if (requestCode == 20) {
                presenter.fetchAccountList();
            }
        }
    }

    public void checkPasswordStatus(boolean isAccountPop, Consumer<String> passwordCallback) {
        // A later call replaces any callback still waiting from an earlier one.
        this.passwordCallback = passwordCallback;
        presenter.fetchPasswordAndAccountStatus(isAccountPop);
    }

    private void showSetPasswordDialog() {
        if (null == activityRef || null == activityRef.get()) return;
        if (null != setPasswordDialog && setPasswordDialog.isShowing()) {
            setPasswordDialog.dismiss();
        }
        setPasswordDialog = AppUtil.showDialogWithTwoButtons(activityRef.get(), null,
                AppUtil.getResStringApp(R.string.kk_set_exchange_password_tip),
                AppUtil.getResStringApp(R.string.kk_exchange_password_setup_now),
                (dialog, which) -> {
                    dialog.dismiss();
                    goToSetPassword();
                }, AppUtil.getResStringApp(R.string.kk_exchange_password_cancel),
                (dialog, which) -> {
                    dialog.dismiss();
                },
                false);
    }

    private void goToSetPassword() {
        if (null == activityRef || null == activityRef.get()) return;
        Intent intent = new Intent(activityRef.get(), SetExchangePasswordActivity.class);
        activityRef.get().startActivityForResult(intent, 23);
    }

    public void showResetPasswordDialog() {
        if (null == activityRef || null == activityRef.get()) return;
        if (null != resetPasswordDialog && resetPasswordDialog.isShowing()) {
            resetPasswordDialog.dismiss();
        }
        resetPasswordDialog = AppUtil.showDialogWithTwoButtons(activityRef.get(), null,
                AppUtil.getResStringApp(R.string.kk_reset_pwd_tip_dialog),
                AppUtil.getResStringApp(R.string.kk_ok),
                (dialog, which) -> {
                    dialog.dismiss();
                    AppUtil.openFacebook(activityRef.get());
                }, AppUtil.getResStringApp(R.string.kk_Cancel_),
                (dialog, which) -> {
                    dialog.dismiss();
                },
                true);
    }

    private void showAccountPop() {
        if (null == activityRef || null == activityRef.get() || null == anchorView) return;
        // A missing or empty list shows nothing; otherwise only the first account is offered.
        if (null == accountList || accountList.size() == 0) return;
        dismissAccountPop();
        ensureAccountPop();
        accountPop.setAccountState(PayoneerAccountPop.AccountState.account, accountList.get(0));
        accountPop.show(anchorView);
        EventReporter.reportEvent("cash_out_page","show_payoneer_account_pop");
    }

    private void dismissAccountPop() {
        NullSafe.ifPresent(accountPop, (pop) -> {
            if (pop.isShowing()) {
                pop.dismiss();
            }
        });
    }

    private void ensureAccountPop() {
        // One popup instance is reused across shows, created with the activity present at first
        // use.
        if (null == accountPop) {
            accountPop = new PayoneerAccountPop(activityRef.get(), popListener);
        }
    }

    private void goToConfirmOrder(WithDrawAccountInfo info) {
        // Nothing opens without a verified password and an account, so the confirm screen gets
        // both.
        if (null == activityRef || null == activityRef.get() || TextUtils.isEmpty(exchangePassword) || null == info)
            return;
        Intent intent = new Intent(activityRef.get(), PayoneerConfirmOrderActivity.class);
        intent.putExtra("with_draw_pwd", exchangePassword);
        intent.putExtra("with_draw_account_info", info);
        intent.putExtra("with_draw_money", withdrawMoney);
        intent.putExtra("diamonds_kbi", diamondsKbi);
        activityRef.get().startActivityForResult(intent, 21);
    }

    private void showNoAccountPop() {
        if (null == activityRef || null == activityRef.get() || null == anchorView) return;
        dismissAccountPop();
        ensureAccountPop();
        accountPop.setAccountState(PayoneerAccountPop.AccountState.no_account, null);
        accountPop.show(anchorView);
    }

}
