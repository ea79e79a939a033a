/*
 * Drives a top-up payment from choosing a quantity to confirming the new coin balance, leaving
 * channel-specific steps to subclasses. onPaymentSelected routes by payConfig.payType either to a
 * subclass hook or to requestOrder, which submits an order and, on success, hands the order id and
 * redirect URL to startPayWebview. After payment, refreshMoney fetches the balance and
 * onRefreshMoneyResult either completes through finishWithSuccess or shows a retry dialog and then
 * a failure dialog. The fields hold the buyer, target and order state shared by these steps, and
 * context must be an Activity because getActivity casts it.
 */
package com.galmeto.fillmoney.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.payment.parser.MoneyParser;
import app.payment.parser.PayPalOrderParser;
import app.payment.request.AccountRequest;
import app.payment.request.OrderSubmitRequest;
import app.payment.request.PaymentRecordRequest;

import com.galmeto.fillmoney.PayFailActivity;
import com.galmeto.fillmoney.PaySuccessActivity;
import com.galmeto.fillmoney.PaymentPopup;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.payment.PaymentHelper;
import com.galmeto.kkcommon.payment.UnipinPayments;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RequestTask;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.widget.DialogKit;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.kkfillmoney.R;
import com.galmeto.meshow.room.http.HttpManager;
import com.galmeto.struct.KasOrderInfo;

import java.util.StringTokenizer;

public abstract class BasePayFlow {
    private static final String logTag = "y";
    protected Context context;
    protected Dialog dialog;
    protected LoadingDialog progressDialog;
    protected PaymentHelper payConfig;
    protected long userId;
    protected int rewardId;
    protected long targetId;
    protected String userName;
    protected int quantity;
    protected String currency;
    /**
     * When true, the success and failure paths just finish the host activity instead of opening
     * PaySuccessActivity or PayFailActivity.
     */
    protected boolean finishOnExit = false;
    protected PaymentPopup popupWindow;

    /**
     * Coins the buyer receives; computed in requestOrder and passed on to the success screen and
     * the web pay activity.
     */
    protected int coinAmount;
    /**
     * Filled by initDeviceInfo and sent with each order request; deviceId has its colons stripped,
     * and appVersion holds the padded address digits, not a version.
     */
    protected String deviceId;
    protected String appVersion;
    protected String deviceModel;
    /**
     * Id attached to the type-207 message sent on success; it stays -1 until setTaskId is called.
     */
    protected int taskId = -1;


    protected String getStringRes(int stringRes) {
        return context.getString(stringRes);
    }

    // 119: the next failed refresh offers a retry; 120: the next one reports failure
    private int dialogStage = 119;


    /**
     * Device fields are collected once here, so every order from this flow reuses the same
     * identifiers.
     */
    public BasePayFlow(Context context, PaymentHelper payConfig,
                       long userId,
                       int rewardId,
                       long targetId,
                       String userName) {
        this.context = context;
        this.payConfig = payConfig;
        this.userId = userId;
        this.rewardId = rewardId;
        this.targetId = targetId;
        this.userName = userName;
        initDeviceInfo();
    }

    /**
     * Completes a confirmed top-up: it sends a type-207 message carrying taskId, returns RESULT_OK
     * with adminOrderNo, then either just finishes or opens PaySuccessActivity (request code 18)
     * with the coin amount and buyer name.
     */
    private void finishWithSuccess(String adminOrderNo) {
        Logger.logDebug(logTag, "refreshUi  adminOrderNo = " + adminOrderNo);

        RequestTask requestTask = new RequestTask() {

            @Override
            public CallMessage buildMessage() {
                CallMessage msg = new CallMessage();
                msg.setTaskId(taskId);
                return msg;
            }

            @Override
            public int getMsgType() {
                return 207;
            }
        };
        CallbackManager.getInstance().submitRequest(requestTask);
        getActivity().setResult(Activity.RESULT_OK,
                new Intent().putExtra("adminOrderNo", adminOrderNo));
        if (finishOnExit) {
            dismissAndFinish();
        } else {
            Intent intent = new Intent(getActivity(), PaySuccessActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong("xiubi", coinAmount);
            bundle.putString("TopUpUserName", userName);
            intent.putExtras(bundle);
            getActivity().startActivityForResult(intent, 18);

            // The guard keeps finish from being called again on an activity that is already
            // finishing.
            if (!getActivity().isFinishing())
                getActivity().finish();
        }
    }

    /**
     * Maps a payment type code to its display-name string; unknown codes fall back to kk_paypal,
     * the same result as code 10.
     */
    public static int getPayNameRes(int payType) {
        int payNameRes = R.string.kk_paypal;
        switch (payType) {
            case 94:
                payNameRes = R.string.kk_unipin;
                break;
            case 56:
                payNameRes = R.string.kk_easy_paisa;
                break;
            case 57:
                payNameRes = R.string.kk_jazzcash;
                break;
            case 55:
                payNameRes = R.string.kk_m_pesa;
                break;
            case 10:
                payNameRes = R.string.kk_paypal;
                break;
            case 62:
                payNameRes = R.string.kk_payment_paytm;
                break;
            case 69://Debit/Credit Card
                payNameRes = R.string.kk_Debit_Credit_Card;
                break;
            case 99:
                payNameRes = R.string.kk_pay_nl;
                break;
            case 64:
                payNameRes = R.string.kk_pay_upi;
                break;
            case 65://Paytm/UPI
                payNameRes = R.string.kk_paytm_upi;
                break;
            case 81:
                payNameRes = R.string.kk_pay_bangladesh;
                break;
            case 82:
                payNameRes = R.string.kk_pay_aamarpay;
                break;
            case 80:
                payNameRes = R.string.kk_pay_bkash;
                break;
            case 95:
                payNameRes = R.string.kk_coda_pay;
                break;
            case 96:
                payNameRes = R.string.kk_q_pay;
                break;
        }
        return payNameRes;
    }

    /**
     * Refreshes the profile and stores the first-recharge package id and status from the account
     * reply; a reply without kasOrderInfo leaves the stored values unchanged.
     */
    private void syncUserMoney() {
        HttpManager.getInstance().refreshUserProfile();
        RequestDispatcher.getInstance().submit(new AccountRequest(parser -> {
            KasOrderInfo moneyInfo = parser.kasOrderInfo;
            if (moneyInfo != null) {
                int packageId = moneyInfo.packageId;
                int status = moneyInfo.status;
                CommonSetting.getInstance().saveFirstRechargePackageId(packageId);
                CommonSetting.getInstance().saveFirstRechargeStatus(status);
            }
        }));
    }

    private void initDeviceInfo() {
        deviceId = AppUtil.getMacAddress2();
        if (deviceId != null) {
            deviceId = deviceId.replaceAll(":", "");
        }
        deviceModel = AppUtil.getImei();
        appVersion = AppUtil.getLocalIpAddress();
        String tempIp = "";
        try {
            StringTokenizer st = new StringTokenizer(appVersion, ".");
            while (st.hasMoreElements()) {
                String msg = (String) st.nextElement();
                if (msg.length() == 1) {
                    msg = "00" + msg;
                } else if (msg.length() == 2) {
                    msg = "0" + msg;
                }
                tempIp += msg;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        appVersion = tempIp;
    }

    /**
     * Asks the server for the balance. The reply reaches onRefreshMoneyResult together with
     * adminOrderNo, and the retry dialog loops back through this method.
     */
    void refreshMoney(long userId, String adminOrderNo) {
        RequestDispatcher.getInstance().submit(new PaymentRecordRequest(userId, parser -> onRefreshMoneyResult(parser, adminOrderNo)));
    }

    public void setFinishOnExit(boolean shouldFinishOnExit) {
        this.finishOnExit = shouldFinishOnExit;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    /**
     * Replaces any showing loading dialog with a new one that carries message. An existing dialog
     * that is not showing is not cleared by dismissProgress, so it is shown again with its earlier
     * message. Does nothing once the activity is finishing.
     */
    protected void showLoadingDialog(String message) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        if (progressDialog != null) {
            dismissProgress();
        }
        NullSafe.runIfNull(progressDialog, () -> progressDialog = AppUtil.createLoadingDialog(context, message));
        NullSafe.ifPresent(progressDialog, dialog -> {
            if (!dialog.isShowing())
                dialog.show();
        });
    }

    public void finishIfRequested() {
        if (finishOnExit) {
            dismissAndFinish();
        }
    }

    /**
     * Skips dismissal while the activity is finishing or no longer alive, so the field keeps its
     * dialog in that case; it is cleared only after a dismiss.
     */
    protected void dismissProgress() {
        if (getActivity() == null || getActivity().isFinishing() || !AppUtil.isActivityAlive(context))
            return;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Closes the loading dialog, the popup and the generic dialog, each only if it is present and
     * showing.
     */
    public void dismissAllDialogs() {
        dismissProgress();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    protected void startPayFailActivity() {
        if (finishOnExit) {
            dismissAndFinish();
        } else {
            Intent intent = new Intent(getActivity(), PayFailActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * A context that is not an Activity makes this cast throw ClassCastException.
     */
    protected Activity getActivity() {
        return (Activity) context;
    }

    /**
     * Records the quantity and branches on payType: 55, 80, 81 and 82 ask for a mobile number, 56
     * and 57 go to the wallet hook, and all other types request an order directly.
     */
    public void onPaymentSelected(int quantity) {
        this.quantity = quantity;
        switch (payConfig.payType) {
            case 55://M-Pesa  值显示电话框
            case 80://Bkash
            case 81://Bangladesh
            case 82://Aamarpay
                onMobileNumberPay(getStringRes(R.string.kk_input_mobile_number_tip));
                break;
            case 57:
            case 56:
                onMobileWalletPay();
                break;
            default:
                requestOrder(quantity);
        }
    }

    protected void requestOrder(int quantity) {
        // Coins come from coinRate when there is no channel config, otherwise from the channel's
        // rate pair; e.g. quantity 10 with payRate 3 and baseRate 2 gives 15.
        coinAmount = payConfig.paymentConfigs == null ? payConfig.coinRate * quantity : (quantity * payConfig.paymentConfigs.payRate / payConfig.paymentConfigs.baseRate);
        // The amount sent is quantity times 100, e.g. a quantity of 5 becomes 500.
        int amount = quantity * 100;
        showLoadingDialog(getStringRes(R.string.payment_getting_order));
        // Reward orders send "102" and a poster key. The logged-in user id is sent only when it
        // differs from targetId, otherwise 0.
        RequestDispatcher.getInstance().submit(new OrderSubmitRequest(
                null,
                rewardId > 0 ? "102" : null,
                AppUtil.getPosterKey(rewardId),
                amount,
                userId,
                appVersion,
                deviceModel,
                deviceId,
                payConfig.payType,
                targetId,
                targetId != CommonSetting.getInstance().getUserId() ?
                        CommonSetting.getInstance().getUserId() : 0L,
                payConfig.paymentConfigs == null ? null : payConfig.paymentConfigs.channel,
                parser -> {
                    // Error codes are checked before isSuccess. Token expiry shows the
                    // login-invalid dialog, the listed codes each toast a specific message, and
                    // any other failure shows a network toast. Each non-token path then calls
                    // finishIfRequested.
                    dismissProgress();
                    long status = parser.getErrorCode();
                    if (status == 30001005 || status == 30001007/*token expire*/) {
                        if (!getActivity().isFinishing()) {
                            AppUtil.showLoginInvalidDialog(context, getStringRes(R.string.app_name),
                                    getStringRes(R.string.kk_error_http_invalid_token),
                                    finishOnExit);
                        }
                    } else if (status == 5040126) {
                        AppUtil.showToastResId(R.string.kk_fill_money_chinaunicom_quota);
                        finishIfRequested();
                    } else if (status == 103) {
                        AppUtil.showToastResId(R.string.payment_get_order_failed);
                        finishIfRequested();
                    } else if (status == 5040151) {
                        AppUtil.showToast(getStringRes(R.string.payment_get_order_failed_limit_actor));
                        finishIfRequested();
                    } else if (parser.isSuccess()) {
                        // The previous account is kept unless the server returned a non-empty one.
                        if (!TextUtils.isEmpty(parser.account)) {
                            payConfig.account = parser.account;
                        }
                        startPayWebview(parser.orderId,
                                amount,
                                parser.redirectUrl,
                                payConfig.payType);
                    } else {
                        AppUtil.showToastResId(R.string.payment_get_order_failed_network);
                        finishIfRequested();
                    }
                }) {
            @Override
            public String getErrorMessage(PayPalOrderParser parser) {
                // For code 30003016 the server's own error message is shown instead of the default
                // one.
                if (parser.getErrorCode() == 30003016) {
                    return parser.errorMessage;
                }
                return super.getErrorMessage(parser);
            }
        });
    }

    /**
     * Subclass hooks: startPayWebview receives a created order, and the other two serve the
     * mobile-number and mobile-wallet types that onPaymentSelected routes to them.
     */
    public abstract void startPayWebview(String orderId, int amount, String url, int payMode);
    public abstract void onMobileNumberPay(String tipText);

    public abstract void onMobileWalletPay();

    /**
     * 刷新金额请求结果回调
     *
     * @param parser
     */
    void onRefreshMoneyResult(MoneyParser parser, String adminOrderNo) {
        // A reply counts as paid only when it has no error code and its money parses to a value at
        // least as large as the stored balance. Then the balance is saved, user data and listeners
        // are refreshed, and finishWithSuccess runs; the success toast is skipped for reward
        // top-ups.
        Logger.logDebug(logTag, "doRefreshMoneyResp p = " + parser + " adminOrderNo = " + adminOrderNo);
        dismissProgress();
        final long iErrCode = parser.getErrorCode();
        // This flag stays true unless the token expired or the payment was confirmed, and it
        // decides whether one of the dialogs below appears.
        boolean showRefreshDialog = true;
        if (iErrCode == 30001005 || iErrCode == 30001007) /* TOKEN INVALID */ {
            Logger.logDebug(logTag, "doRefreshMoneyResp TOKEN INVALID or NULL ");
            showRefreshDialog = false;
            if (!getActivity().isFinishing())
                AppUtil.showLoginInvalidDialog(getActivity(), getStringRes(R.string.app_name),
                        getStringRes(R.string.kk_error_http_invalid_token), finishOnExit);
            else finishIfRequested();
        } else if (iErrCode != 0) {
            //若刷新金额不成功，还是显示手动刷新dialog
        } else {

            Logger.logDebug(logTag, "doRefreshMoneyResp success  p.msMoney = " + parser.money
                    + " CommonSetting.getInstance().getMoney() = " + CommonSetting.getInstance().getMoney());

            if (!TextUtils.isEmpty(parser.money)) {
                try {
                    long curMoney = Long.parseLong(parser.money);
                    // A balance lower than the stored one is treated as not yet credited and
                    // leaves the refresh dialog enabled; e.g. stored 500 with 480 returned shows
                    // the dialog, while 500 returned completes.
                    if (CommonSetting.getInstance().getMoney() <= curMoney) {
                        CommonSetting.getInstance().setMoney(curMoney);
                        if (rewardId <= 0) {
                            AppUtil.showToastByResId(getActivity(), R.string.kk_fill_money_success);
                        }
                        showRefreshDialog = false;
                        syncUserMoney();
                        CommonSetting.getInstance().notifyMoneyChanged();
                        // Broadcasts the new balance string and the user id under event 10005030
                        // before the screen closes.
                        EventManager.getInstance().dispatch(new AppMessage(
                                10005030, 0L, 0,
                                parser.money, "" + userId, null));
                        finishWithSuccess(adminOrderNo);
                    }
                } catch (NumberFormatException e) {
                    Logger.logWarning(logTag, e.getMessage());
                    Logger.logDebug(logTag, "doRefreshMoneyResp success  NumberFormatException");
                    finishIfRequested();
                }
            }
        }
        // The first unconfirmed reply shows a non-cancelable dialog whose button retries
        // refreshMoney. From then on dialogStage stays 120, so each later unconfirmed reply shows
        // the failure dialog, which finishes the activity.
        if (showRefreshDialog && dialogStage == 119) {
            dialogStage = 120;
            DialogKit.DialogBuilder builder = new DialogKit.DialogBuilder(getActivity());
            builder.setTitle(getStringRes(R.string.app_name));
            builder.setMessage(getStringRes(R.string.kk_fill_money_success));
            builder.setCancelable(Boolean.FALSE);
            builder.setPositiveButton(R.string.kk_fill_money_refresh, (dialogInterface, which) -> refreshMoney(userId, adminOrderNo));
            builder.create().show();
            // 显示
        } else if (showRefreshDialog && dialogStage == 120) {
            DialogKit.DialogBuilder builder = new DialogKit.DialogBuilder(getActivity());
            builder.setTitle(getStringRes(R.string.app_name));
            builder.setMessage(getStringRes(R.string.kk_get_meshow_money_failed));
            builder.setPositiveButtonColor(R.color.kk_standard_pink);
            builder.setPositiveButton(R.string.kk_s_i_know, (dialogInterface, which) -> getActivity().finish());
            builder.create().show();
        }
    }

    /**
     * Closes the loading dialog, then finishes the host activity when there is one.
     */
    public void dismissAndFinish() {
        dismissProgress();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    //子类处理回调结果（成功与否）
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
