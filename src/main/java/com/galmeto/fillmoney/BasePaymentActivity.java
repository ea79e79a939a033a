/*
 * Base screen for payment flows that gathers device info and wires up the shared list, loading and
 * top-up views in onCreate. It turns a server MoneyParser result into one of several outcomes: a
 * login-expired prompt, a saved new balance with a jump to the success page, or a two-step dialog.
 * The first dialog offers a refresh that calls queryPayResult, which sends its result back into
 * handlePayResult. The dialogStage field carries that sequence between calls. Subclasses drive the
 * progress dialog and the error text through the protected helpers.
 */
package com.galmeto.fillmoney;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.payment.parser.KasOrderParser;
import app.payment.parser.MoneyParser;
import app.payment.request.AccountRequest;
import app.payment.request.PaymentRecordRequest;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.DialogBuilder;
import com.galmeto.kkfillmoney.R;
import com.galmeto.meshow.room.http.HttpManager;
import com.galmeto.struct.KasOrderInfo;

import java.util.StringTokenizer;

/**
 * 所有支付的基类
 */
public abstract class BasePaymentActivity extends BaseActivity {

	protected String macAddress;
	protected String appVersion;
	protected long xiubiAmount;
	protected long roomId;


	protected MaterialDialog progressDialog;
	protected ListView listView;

	protected View loadingView;
	protected TextView loadingText;

	protected LinearLayout topUpLayout;
	protected TextView topUpNameView;
	private String topUpUserName;

	/**
	 * Dialog state: 119 means the refresh dialog has not been shown yet, and 120 means it has, so
	 * later results show the failure dialog.
	 */
	protected int dialogStage = 119;
	/**
	 * A nonzero value makes a successful payment take one coupon off the stored coupon count.
	 */
	protected int deductCoinFlag=0;

	private void refreshUserAssets() {
		HttpManager.getInstance().getLotteryList();
		// Saves the first-recharge package id and status from the account response. When
		// kasOrderInfo is null, the stored values stay as they were.
		RequestDispatcher.getInstance().submit(new AccountRequest(new Callback2<KasOrderParser>() {
			@Override
			public void onResult2(KasOrderParser response) throws Exception {
				KasOrderInfo kasOrderInfo = response.kasOrderInfo;
				if (kasOrderInfo != null) {
					int packageId = kasOrderInfo.packageId;
					int status = kasOrderInfo.status;
					CommonSetting.getInstance().saveFirstRechargePackageId(packageId);
					CommonSetting.getInstance().saveFirstRechargeStatus(status);
				}
			}
		}));
	}

	private void initDeviceInfo() {
		macAddress = AppUtil.getMacAddress2();
		if (macAddress != null) {
			macAddress = macAddress.replaceAll(":", "");
		}

		AppUtil.getImei();
		// appVersion holds the local IP address here, and the loop below rewrites it.
		appVersion = AppUtil.getLocalIpAddress();

		String ipVersion = "";
		try {
			StringTokenizer st = new StringTokenizer(appVersion, ".");
			while (st.hasMoreElements()) {
				String part = (String) st.nextElement();
				if (part.length() == 1) {
					part = "00" + part;
				} else if (part.length() == 2) {
					part = "0" + part;
				}
				ipVersion = ipVersion + part;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		appVersion = ipVersion;
	}

	private void showPaySuccess(String adminOrderNo) {
		// Returns RESULT_OK with the order number to this activity's caller, then opens the
		// success page with request code 18.
		setResult(RESULT_OK, new Intent().putExtra("adminOrderNo", adminOrderNo));

		Intent successIntent = new Intent(this, PaySuccessActivity.class);
		Bundle itemBundle = new Bundle();
		itemBundle.putLong("xiubi", xiubiAmount);
		itemBundle.putString("adminOrderNo", adminOrderNo);
		itemBundle.putString("TopUpUserName", getTopUpUserName());
		successIntent.putExtras(itemBundle);

		startActivityForResult(successIntent, 18);
	}

	protected void initView() {
		listView = (ListView) findViewById(R.id.listview);
		loadingView = findViewById(R.id.loading_view);
		loadingText = (TextView) findViewById(R.id.loading);
		loadingView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);

		topUpLayout = (LinearLayout) findViewById(R.id.kk_top_up_layout);
		topUpNameView = (TextView) findViewById(R.id.kk_top_up_name);
		topUpLayout.setVisibility(View.GONE);
	}

	protected void dismissDialog() {
		// Skips the dismiss while the activity is finishing. Clearing the field makes a repeat
		// call a no-op.
		if (progressDialog != null && !isFinishing()) {
			Logger.logVerbose(TAG, "[godeye] dismissDialog");
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	protected void showErrorMessage(String err) {
		dismissDialog();
		// The label is set even for an empty message, but the toast shows only when the text is
		// non-empty.
		loadingText.setText(err);
		if (!TextUtils.isEmpty(err)) {
			AppUtil.showToastText(this, err);
		}
	}

	protected void handlePayResult(MoneyParser moneyParser, final String adminOrderNo) {
		dismissDialog();

		// Either of these codes shows the login-invalid dialog (unless the activity is finishing)
		// and stops all further handling.
		if (moneyParser.getCode() == 30001005 || moneyParser.getCode() == 30001007) {
			if (!isFinishing()) {
				AppUtil.showLoginInvalidDialog(this,
						getString(R.string.app_name), getString(R.string.kk_error_http_invalid_token), false);
			}
			return;
		}

		boolean success = moneyParser.getCode() == 0;
		boolean showDialog = true;
		// Only code 0 with a non-empty money string can reach the success path. Any other code
		// leaves showDialog true and falls through to the dialogs.
		if (success && !TextUtils.isEmpty(moneyParser.money)) {
			try {
				long currentBalance = Long.parseLong(moneyParser.money);
				long balance = CommonSetting.getInstance().getAssetBalance();

				// A stale local balance higher than the server's means the result is not in yet
				if (balance <= currentBalance) {
					CommonSetting.getInstance().setMoney(currentBalance);
					AppUtil.showToastByResId(this, R.string.kk_fill_money_success);

					try {
						refreshUserAssets();
						int couponCount = CommonSetting.getInstance().getCouponCount();
						// Takes off a coupon only when a coupon was used for this payment and the
						// stored count is not already zero.
						if (deductCoinFlag != 0 && couponCount != 0)
							CommonSetting.getInstance().saveCouponCount(couponCount - 1);

						long memoryRoomId = roomId;
						// Broadcasts the new balance string and the room id, as a string, to event
						// listeners before opening the success page.
						EventManager.getInstance().dispatch(new AppMessage(10005030, 0L,
								0, moneyParser.money
								, "" + memoryRoomId, null));
						showPaySuccess(adminOrderNo);
						return;
					} catch (NumberFormatException e1) {
						Logger.logWarning(TAG, e1.getMessage());
						// A NumberFormatException in the success steps sets showDialog to false,
						// so no dialog follows.
						showDialog = false;
					}
				}
			} catch (NumberFormatException e) {
				Logger.logWarning(TAG, e.getMessage());
				// If the server money string is not a valid long, the dialog path still runs.
				showDialog = true;
			}
		}

		// First unconfirmed result: the dialog cannot be cancelled, and its refresh button queries
		// the payment record again for the same order.
		if (showDialog && dialogStage == 119) {
			dialogStage = 120;
			final DialogBuilder builder = new DialogBuilder(this);
			builder.setTitle(getResources().getString(R.string.app_name));
			builder.setMessage(getResources().getString(R.string.kk_fill_money_success));
			builder.setCancelable(false);

			builder.setPositiveButton(R.string.kk_fill_money_refresh, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					queryPayResult(roomId,adminOrderNo);
				}
			});

			builder.build().show();

		} else if (showDialog && dialogStage == 120) {
			final DialogBuilder builder = new DialogBuilder(this);
			builder.setTitle(getResources().getString(R.string.app_name));
			builder.setMessage(getResources().getString(R.string.kk_get_meshow_money_failed));
			builder.setPositiveColor(R.color.kk_standard_pink);

			builder.setPositiveButton(R.string.kk_s_i_know, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});

			builder.build().show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_google_pay);

		// initView must come before the network check, because that check writes to loadingText.
		initDeviceInfo();
		initView();

		roomId = getIntent().getLongExtra("PaymentMethods.roomid", 0);

		// A network type of 0 means there is no connection, so the loading label shows the
		// no-network message.
		if (AppUtil.getNetworkType(BasePaymentActivity.this) == 0) {
			loadingText.setText(R.string.kk_error_no_network);
		}
	}

	public String getTopUpUserName() {
		return topUpUserName;
	}

	protected void goToFailPage() {
		startActivity(new Intent(this, PayFailActivity.class));
		finish();
	}

	protected void queryPayResult(long roomId, String adminOrderNo) {
		// Looks up the payment record for the room and passes the result, together with the same
		// order number, to handlePayResult.
		RequestDispatcher.getInstance().submit(
				new PaymentRecordRequest(roomId, moneyParser -> handlePayResult(moneyParser, adminOrderNo)));
	}

	public void setTopUpUserName(String topUpUserName) {
		this.topUpUserName = topUpUserName;
	}

	protected void showProgressDialog(String title) {
		// Closes any existing progress dialog first, so progressDialog always points to the one
		// that is showing.
		if (progressDialog != null && !isFinishing()) {
			dismissDialog();
		}

		MaterialDialog.Builder builder = new MaterialDialog.Builder(BasePaymentActivity.this);
		builder.theme(Theme.LIGHT);
		// Shows an indeterminate spinner that a touch outside the dialog cannot dismiss.
		builder.progress(true, 100);
		builder.content(title);
		builder.canceledOnTouchOutside(false);

		progressDialog = builder.show();
	}

}
