/*
 * Runs the top-up page, which shows the coin balance, banners and a list of payment methods for
 * one region, and lets the user top up a friend's account instead of their own. Setup starts
 * several independent requests: the user's city, the hot-city list and three payment configs for
 * types 94, 95 and 96. ConfigRequest then picks the list path: an isNewUser account gets the
 * page's city with the region chooser, and any other account waits for the hot cities and is
 * steered by initPaymentListByCityType, with the list filtered outside hot cities. Tapping a
 * method opens an order page with rewardId as the request code, and an OK result from it passes
 * the order number back and closes this page. The country picker uses request code 1 to change the
 * city and reload the list.
 */
package com.galmeto.fillmoney;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.payment.request.ConfigRequest;
import app.payment.request.PaymentInfoRequest;
import app.payment.request.RoomConfigRequest;
import app.payment.request.UnipinPaymentsQueryRequest;
import app.payment.request.UnipinPaymentsRequest;
import app.payment.request.UnipinPaymentsRetryRequest;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galmeto.fillmoney.adapter.PaymentListAdapter;
import com.galmeto.fillmoney.googlepay.GooglePayActivity;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.delegate.ActivityDelegate;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.okhttp.bean.HotCityBean;
import com.galmeto.kkcommon.payment.PaymentHelper;
import com.galmeto.kkcommon.payment.PaymentRange;
import com.galmeto.kkcommon.payment.UnipinPayments;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetPayBannerReq;
import com.galmeto.kkcommon.sns.httpnew.reqtask.UserCityRequest;
import com.galmeto.kkcommon.struct.City;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ExecutableTask;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.SpanUtils;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.kkcommon.widget.RoundImageView;
import com.galmeto.kkfillmoney.R;
import com.galmeto.meshow.room.http.request.UserInfoRequest;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class PaymentsActivity extends CommonPayActivity {

    public static final String TAG = PaymentsActivity.class.getSimpleName();

    private RecyclerView paymentListView;
    private PaymentListAdapter paymentAdapter;

    private AnimProgressBar loadingBar;

    /**
     * Doubles as the request code for every order page this activity starts, so onActivityResult
     * can recognise their results.
     */
    private int rewardId;
    /**
     * True only while the country picker started from this page is open; it separates a picker
     * result from an order result when rewardId also equals 1.
     */
    private boolean countryPickerOpen;
    private TextView moneyText;
    private int cityId;
    private RoundImageView bannerImage;

    private TextView regionChooserText;
    private View regionChooserLayout;

    private TextView feedbackLinkText;

    /**
     * One config set per payment type: A for 94, B for 95, C for 96. Each stays null until its
     * preload succeeds.
     */
    private UnipinPayments unipinConfigA;
    private UnipinPayments unipinConfigB;
    private UnipinPayments unipinConfigC;

    private CountDownTimer countDownTimer;

    private MaterialDialog accountDialog;
    private LoadingDialog progressDialog;

    private SpannableString friendNameSpan;
    private TextView friendNameText;
    private TextView friendIdText;
    private TextView friendTipText;
    /**
     * The account being topped up. It starts as the logged-in user and is replaced by a successful
     * friend lookup; every order page receives it as TopUPUserId and TopUpUserName.
     */
    private long userId;
    private String userName;
    /**
     * Stays null until preloadHotCities succeeds; a failed load leaves it null, so the next
     * initNewUserPayList asks again.
     */
    private List<Integer> hotCityIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tracing calls bracket the whole of onCreate, so the setup below is included in the
        // measured create time.
        NBSTraceEngine.startTracing(PaymentsActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_payments);
        this.rewardId = getIntent().getIntExtra("rewardId", 0);
        // These are static fields, so each opening of this page overwrites them for any code that
        // reads them later.
        ActivityDelegate.fromSource = getIntent().getStringExtra("from");
        ActivityDelegate.pageName = "topup_page";
        // initViews has to run first, because the list callbacks started by initPaymentList use
        // the adapter and the region chooser it creates.
        initViews();
        initPaymentList();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Set from rechargedUser in the ConfigRequest result. A failed request sets it to false.
     */
    boolean isNewUser;

    private void initViews() {

        // A negative stored id becomes positive here; for example, -5 becomes 5.
        cityId = Math.abs(CommonSetting.getInstance().getCityId());
        userId = CommonSetting.getInstance().getUserId();
        userName = CommonSetting.getInstance().getNickName();
        initTitleBar(R.string.kk_top_up);
        right(getString(R.string.kk_record));
        rightListener(view -> {
            EventReporter.onEvent("113", "record_pay_click");
            startActivity(new Intent(this, PayRecordActivity.class));
        });
        // Forwarded to every order page and to PaymentInfoRequest.
        roomId = getIntent().getLongExtra("PaymentMethods.roomid", 0L);

        moneyText = findViewById(R.id.tv_money);

        bannerImage = findViewById(R.id.banner_img);
        bannerImage.setRadius(AppUtil.dpToPx(10.0F));

        String friendNameStr = getString(R.string.kk_Activate_Account_, CommonSetting.getInstance().getNickName());
        friendNameSpan = new SpannableString(friendNameStr);
        // Colors only the tail of the text, on the assumption that the nickname ends the string.
        // For a 20-character text and the nickname "Bob", characters 17 to 20 are colored. A null
        // name gives an empty span at the end.
        int start = friendNameSpan.length() - (userName == null ? 0 : userName.length());
        friendNameSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.kk_333333)), start, friendNameSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        friendNameText = findViewById(R.id.kk_topup_friend_name);
        friendNameText.setText(friendNameSpan);

        friendTipText = findViewById(R.id.kk_topup_friend_tip);

        friendIdText = findViewById(R.id.kk_topup_friend_id);
        friendIdText.setText(getString(R.string.kk_Gift_to_friend));

        loadingBar = new AnimProgressBar(this);

        paymentListView = findViewById(R.id.kk_payment_list);
        paymentListView.setLayoutManager(new LinearLayoutManager(this));
        paymentListView.setHasFixedSize(true);

        paymentAdapter = new PaymentListAdapter();
        // The loading bar is shown while the adapter has no items. initPaymentList(int) also turns
        // it into a retry view when a request fails.
        paymentAdapter.setEmptyView(loadingBar);
        paymentListView.setAdapter(paymentAdapter);

        paymentAdapter.setOnItemClickListener((adapter, view, position) -> {
            PaymentHelper payment = paymentAdapter.getItem(position);
            switch (payment.type) {
                case 18: {
                    Intent intent = new Intent(this, GooglePayActivity.class);
                    intent.putExtra("PaymentMethods.roomid", roomId);
                    intent.putExtra("rewardId", rewardId);
                    intent.putExtra("TopUPUserId", userId);
                    intent.putExtra("TopUpUserName", userName);
                    // The result comes back to onActivityResult under rewardId, where an OK result
                    // closes this page.
                    startActivityForResult(intent, rewardId);
                    break;
                }

                // This payment type opens no page here
                case 60:
                    break;

                case 10:
                case 55:
                case 56:
                case 57:
                case 62:
                case 64:
                case 65:
                case 69:
                case 80:
                case 81:
                case 82:
                case 99: {
                    Intent intent = new Intent(this, GoodsActivity.class);
                    intent.putExtra("PaymentMethods.roomid", roomId);
                    intent.putExtra("rewardId", rewardId);
                    intent.putExtra("payment", payment);
                    intent.putExtra("TopUPUserId", userId);
                    intent.putExtra("TopUpUserName", userName);
                    startActivityForResult(intent, rewardId);
                    break;
                }

                // Types 94 to 96 first need their config set and a choice in the config chooser
                // before an order page opens.
                case 94:
                    payWithConfigA(payment);
                    break;
                case 95:
                    payWithConfigB(payment);
                    break;
                case 96:
                    payWithConfigC(payment);
                    break;

                default:
                    AppUtil.showToastMessage(getString(R.string.task_wait));
                    break;
            }
            // Reported for every tap, including type 60 and the types that only show a toast.
            EventReporter.onItemEvent(this, "113", "11305", position, payment.type);
        });

        regionChooserText = findViewById(R.id.region_chooser);
        setupBottomTip();

        regionChooserLayout = findViewById(R.id.kk_pay_region_chooser);
        regionChooserLayout.setOnClickListener(view -> openCountrySetter());
        regionChooserLayout.setVisibility(View.GONE);

        // The friend section is hidden whenever a rewardId above 0 was passed in, so a reward
        // top-up always targets the logged-in user.
        findViewById(R.id.kk_topup_friend_layout).setVisibility(rewardId > 0 ? View.GONE : View.VISIBLE);
        findViewById(R.id.kk_topup_friend_layout).setOnClickListener(view -> showAccountDialog());

        // These loads run in parallel and their answers can arrive in any order. Later steps check
        // for missing results and reload them on demand.
        loadUserCity(null);
        preloadHotCities(null);
        preloadConfigA(null);
        preloadConfigB(null);
        preloadConfigC(null);
    }

    public void openCountrySetter() {
        try {
            // The picker class is looked up by name. If it is missing, the exception is caught and
            // countryPickerOpen stays false, because the flag is set only after the intent is
            // built.
            Intent intent = new Intent(this, Class.forName("com.galmeto.meshow.main.mynamecard.CountrySetterActivity"));
            intent.putExtra("cityId", cityId);
            countryPickerOpen = true;
            startActivityForResult(intent, 1);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private String formatMoney(long money) {
        // Uses the default locale's grouping; in an English locale, 1234567 becomes "1,234,567".
        return NumberFormat.getNumberInstance().format(money);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Read before the flag is cleared below, so it reflects whether the picker was open when
        // this result arrived.
        boolean countryResult = requestCode == 1 && countryPickerOpen;
        if (requestCode == 1) {
            countryPickerOpen = false;
        }
        // Any result other than RESULT_OK ends here, so neither branch below runs and super is not
        // called.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Checked before the country branch, so the result is treated as an order result whenever
        // its request code equals rewardId, unless it comes from the country picker. The order
        // number is passed up to the caller and this page closes.
        if (requestCode == rewardId && data != null && !countryResult) {
            setResult(RESULT_OK, new Intent().putExtra("adminOrderNo", data.getStringExtra("adminOrderNo")));
            if (!isFinishing()) {
                finish();
            }
        } else if (requestCode == 1 && data != null) {
            // Falls back to the stored setting when the picker returns no cityId.
            cityId = data.getIntExtra("cityId", CommonSetting.getInstance().getCityId());
            // Runs the whole flow again, including the ConfigRequest that decides between the
            // new-user path and the hot-city path.
            initPaymentList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PaymentsActivity.class.getName());
        super.onResume();
        // Runs on every resume, so the balance shown is updated after an order page returns.
        NullSafe.ifPresent(moneyText, view -> runOnUiThread(() -> {
            String currentCoin = formatMoney(CommonSetting.getInstance().getMoney());
            moneyText.setText(getString(R.string.kk_top_up_momey, currentCoin));
        }));
        NullSafe.ifPresent(bannerImage, view -> {
            // Asks again on each resume while the banner is hidden, because initBanner can leave
            // it hidden.
            if (bannerImage.getVisibility() == View.GONE) {
                initBanner();
            }
        });
        NBSAppInstrumentation.activityResumeEndIns();
    }

    private void initBanner() {
        RequestDispatcher.getInstance().submit(new RoomConfigRequest(this, result -> {
            if (result.isSuccess()) {
                // The ranges are saved into the shared settings even when no banner comes out of
                // them.
                CommonSetting.getInstance().setPaymentList(result.data);
                int count = 0;
                for (PaymentRange paymentRange : result.data) {
                    // Only the presence of a range with maxValue 0 matters. For maxValues [0, 500]
                    // the count is 1, and the local banner opening PackageGiftActivity is shown.
                    if (paymentRange.maxValue == 0) {
                        count++;
                    }
                }
                if (count > 0) {
                    AvatarImageLoader.loadImageByResource(this, R.drawable.kk_top_up_banner, bannerImage);
                    bannerImage.setVisibility(View.VISIBLE);
                    bannerImage.setOnClickListener(v -> {
                        EventReporter.onEvent("113", "banner_pay_click");
                        startActivity(new Intent(this, PackageGiftActivity.class));
                    });
                } else {
                    bannerImage.setVisibility(View.GONE);
                }
            }
        }));
    }

    private void initPaymentList() {
        Logger.logVerbose(TAG, "initPaymentList");
        RequestDispatcher.getInstance().submit(new ConfigRequest(result -> {
            if (result.isSuccess()) {
                // A value of exactly 1 sends the account down the region-chooser path.
                isNewUser = result.rechargedUser == 1L;
                if (isNewUser) {
                    regionChooserLayout.setVisibility(View.VISIBLE);
                    initPayBanner();
                    // This path uses the page's own cityId directly, with no hot-city or
                    // server-city lookup.
                    initPaymentList(cityId);
                } else {
                    initNewUserPayList();
                }
            } else {
                isNewUser = false;
                initNewUserPayList();
            }
        }));
    }

    private void setupBottomTip() {
        feedbackLinkText = findViewById(R.id.app_feedback_link_tip);
        final SpanUtils spanUtils = SpanUtils.with(feedbackLinkText);

        spanUtils.append(getString(R.string.payment_bottom_tip));
        spanUtils.appendSpace(AppUtil.dpToPx(4.0F));

        spanUtils.append(getString(R.string.payment_bottom_tip2));
        // The click span is set directly after the second tip, between the two 4 dp spaces, so
        // only that segment opens the Facebook link.
        spanUtils.setClickSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget, this);
                AppUtil.openFacebook(PaymentsActivity.this);
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Replaces the default link styling with the theme color and an underline.
                ds.setColor(ResourceUtil.getColor(R.color.kk_color_theme));
                ds.setUnderlineText(true);
            }
        });
        spanUtils.appendSpace(AppUtil.dpToPx(4.0F));

        spanUtils.append(getString(R.string.payment_bottom_tip3));
        spanUtils.create();
    }

    private void payWithConfigB(PaymentHelper payment) {
        // If the startup load has not finished or has failed, the set is loaded again and the
        // chooser opens once it arrives. If that load fails too, the tap opens nothing.
        if (unipinConfigB == null) {
            preloadConfigB(() -> openGoodsWithConfigB(payment));
        } else {
            openGoodsWithConfigB(payment);
        }
    }

    private void payWithConfigC(PaymentHelper payment) {
        if (unipinConfigC == null) {
            preloadConfigC(() -> openGoodsWithConfigC(payment));
        } else {
            openGoodsWithConfigC(payment);
        }
    }

    private void payWithConfigA(PaymentHelper payment) {
        if (unipinConfigA == null) {
            preloadConfigA(() -> openGoodsWithConfigA(payment));
        } else {
            openGoodsWithConfigA(payment);
        }
    }

    private void initNewUserPayList() {
        Logger.logVerbose(TAG, "queryNewUserPayList");
        // Stays hidden here unless _initPaymentList finds that the chosen city is a hot city.
        regionChooserLayout.setVisibility(View.GONE);
        if (hotCityIds == null) {
            preloadHotCities(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean hasCity) {
                    // A failed hot-city load makes no list request, so the list keeps its loading
                    // view.
                    if (hasCity) {
                        initPaymentListByCityType();
                    }
                }
            });
        } else {
            initPaymentListByCityType();
        }
    }

    private void preloadConfigA(ExecutableTask onTaskCompleted) {
        // The number 94 matches the payment type this set serves. On failure the field stays null
        // and the callback is dropped.
        RequestDispatcher.getInstance().submit(new UnipinPaymentsQueryRequest(this, 94, result -> {
            if (result.isSuccess()) {
                unipinConfigA = result.getData();
                NullSafe.ifPresent(onTaskCompleted, ExecutableTask::execute);
            }
        }));
    }

    /**
     * Only called from the Confirm button of accountDialog, so the dialog already exists when this
     * runs.
     */
    private void queryFriendName() {
        if (accountDialog.getInputEditText() != null) {
            if (progressDialog == null) {
                progressDialog = AppUtil.createLoadingDialog(this, getString(R.string.kk_loading));
            }
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }

            // The input is limited to 1 to 10 digits, so it always fits a long; for example,
            // 9999999999 parses without overflow.
            RequestDispatcher.getInstance().submit(new UserInfoRequest(this, Long.valueOf(accountDialog.getInputEditText().getText().toString()), false, result -> {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // On failure only the loading dialog closes. Because autoDismiss is off, the
                // account dialog stays open for another try.
                if (result.isSuccess()) {
                    accountDialog.dismiss();
                    // Looking up one's own id resets the texts to the default gift prompt instead
                    // of showing a friend's ID.
                    if (result.profile.getUserId() != CommonSetting.getInstance().getUserId()) {
                        friendTipText.setVisibility(View.VISIBLE);
                        friendIdText.setText(getString(R.string.kk_ID_x, accountDialog.getInputEditText().getText().toString()));
                    } else {
                        friendTipText.setVisibility(View.GONE);
                        friendIdText.setText(getString(R.string.kk_Gift_to_friend));
                    }
                    // Every order page opened from now on targets this account.
                    userId = result.profile.getUserId();
                    userName = result.profile.getNickName();

                    friendNameSpan = new SpannableString(getString(R.string.kk_Activate_Account_, result.profile.getNickName()));
                    // Same tail coloring as in initViews, now using the friend's nickname.
                    int colorStart = friendNameSpan.length() - (userName != null ? userName.length() : 0);
                    friendNameSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.kk_333333)), colorStart, friendNameSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    friendNameText.setText(friendNameSpan);
                }
            }));
        }
    }

    private void showAccountDialog() {
        // Built once and reused, so a reopened dialog still shows the last input.
        if (accountDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            // The input callback does nothing here; the Confirm button handles the lookup through
            // onPositive.
            builder.input(getString(R.string.kk_Activate_Account), null, (dialog, input) -> {
            });
            // Keeps Confirm from closing the dialog. It closes only after a successful lookup or
            // when Cancel is pressed.
            builder.autoDismiss(false);
            builder.inputRange(1, 10);
            // 2 is the numeric input class, so only digits can be typed.
            builder.inputType(2);
            builder.negativeText(getString(R.string.kk_Cancel_));
            builder.onNegative((materialDialog, dialogAction) -> materialDialog.dismiss());
            builder.negativeColor(getResources().getColor(R.color.kk_text_gray));
            builder.positiveText(getString(R.string.kk_Confirm_));
            builder.onPositive((materialDialog, dialogAction) -> queryFriendName());
            accountDialog = builder.build();
        }
        if (accountDialog != null && !accountDialog.isShowing()) {
            accountDialog.show();
        }
        EventReporter.onEvent("113", "11308");
    }

    private void initPayBanner() {
        RequestDispatcher.getInstance().submit(new GetPayBannerReq(this, result -> {
            // Only the first banner entry is used.
            if (result.isSuccess() && !result.getData().value.isEmpty()) {
                GetPayBannerReq.RechargeBanner rechargeBanner = result.getData().value.get(0);
                if (TextUtils.isEmpty(rechargeBanner.imgUrl)) {
                    return;
                }
                // A banner that is already showing, either the local one or an earlier remote one,
                // is not replaced.
                if (bannerImage.getVisibility() == View.VISIBLE) {
                    return;
                }
                AvatarImageLoader.loadImage(this, rechargeBanner.imgUrl, bannerImage);
                bannerImage.setVisibility(View.VISIBLE);
                bannerImage.setOnClickListener(v -> {
                    EventReporter.onEvent("113", "banner_pay_click");
                    RoomTextUtil.openWebView(this, "", rechargeBanner.openUrl);
                });
            }
        }));
    }

    /**
     * The parameter shadows the cityId field, so loading another city here, such as userCityId,
     * leaves the field and the picker's starting city unchanged.
     */
    private void initPaymentList(int cityId) {
        Logger.logVerbose(TAG, "_initPaymentList cityId = " + cityId);
        // An id that City does not know does nothing: the list is not cleared and no request is
        // sent.
        NullSafe.ifPresent(City.getCityById(cityId), city -> {
            // Clearing first brings back the loading view while the new list loads.
            paymentAdapter.setNewData(null);
            RequestDispatcher.getInstance().submit(new PaymentInfoRequest(this, result -> {
                // The region label is updated whether or not the request succeeds.
                regionChooserText.setText(String.format(getResources().getString(R.string.kk_pay_region_indicator), City.getCityDisplayName(cityId, true)));
                if (result.isSuccess()) {
                    _initPaymentList(cityId, result.paymentList);
                } else {
                    loadingBar.setRetryView(ErrorCodes.getErrorMessage(result.getErrorCode()));
                    // Retry repeats the request for the same city.
                    loadingBar.setRetryClickListener(v -> initPaymentList(cityId));
                }
            }, cityId, roomId));
        });
    }

    private void _initPaymentList(int cityId, ArrayList<PaymentHelper> paymentList) {
        Logger.logVerbose(TAG, "_initPaymentListImpl cityId = " + cityId);
        // A hot city also shows the region chooser and the remote banner, even for users that are
        // not new. A new user's list may come before the hot cities that onCreate asks for; the
        // chooser and the banner already show for a new user.
        if (hotCityIds != null && hotCityIds.contains(cityId)) {
            regionChooserLayout.setVisibility(View.VISIBLE);
            initPayBanner();
        }
        // isNewUser is tested first, so a new user's list never reads hotCityIds, which may still
        // be null then. The other path reaches this point through initNewUserPayList, which loads
        // hotCityIds first.
        if (!isNewUser && !hotCityIds.contains(cityId)) {
            paymentList = filterPaymentList(paymentList);
        }
        paymentAdapter.setNewData(paymentList);
    }

    private void openGoodsWithConfigB(PaymentHelper payment) {
        new PaymentConfigChooser(this, unipinConfigB, false, v -> {
            // Each option view in the chooser carries its config bean as a tag; an option without
            // one is ignored.
            UnipinPayments.PaymentConfigsBean paymentConfigsBean = (UnipinPayments.PaymentConfigsBean) v.getTag();
            if (paymentConfigsBean == null) {
                return;
            }
            // The chosen config is written into the payment before the payment goes into the
            // intent, so GoodsActivity receives it; the amounts, the order and the QR page read it
            // as config and paymentConfigs.
            payment.paymentConfig = payment.config = payment.paymentConfigs = paymentConfigsBean;
            // payment is the adapter's own item, so the chosen config also stays set on that list
            // entry for later taps.
            Intent intent = new Intent(this, GoodsActivity.class);
            intent.putExtra("PaymentMethods.roomid", roomId);
            intent.putExtra("rewardId", rewardId);
            intent.putExtra("payment", payment);
            intent.putExtra("TopUPUserId", userId);
            intent.putExtra("TopUpUserName", userName);
            startActivityForResult(intent, rewardId);
        });
    }

    private void openGoodsWithConfigC(PaymentHelper payment) {
        new PaymentConfigChooser(this, unipinConfigC, false, v -> {
            UnipinPayments.PaymentConfigsBean paymentConfigsBean = (UnipinPayments.PaymentConfigsBean) v.getTag();
            if (paymentConfigsBean == null) {
                return;
            }
            payment.paymentConfig = payment.config = payment.paymentConfigs = paymentConfigsBean;
            Intent intent = new Intent(this, GoodsActivity.class);
            intent.putExtra("PaymentMethods.roomid", roomId);
            intent.putExtra("rewardId", rewardId);
            intent.putExtra("payment", payment);
            intent.putExtra("TopUPUserId", userId);
            intent.putExtra("TopUpUserName", userName);
            startActivityForResult(intent, rewardId);
        });
    }

    private void openGoodsWithConfigA(PaymentHelper payment) {
        // Same steps as the B chooser, using the set loaded for type 94.
        new PaymentConfigChooser(this, unipinConfigA, false, v -> {
            UnipinPayments.PaymentConfigsBean paymentConfigsBean = (UnipinPayments.PaymentConfigsBean) v.getTag();
            if (paymentConfigsBean == null) {
                return;
            }
            payment.paymentConfig = payment.config = payment.paymentConfigs = paymentConfigsBean;
            Intent intent = new Intent(this, GoodsActivity.class);
            intent.putExtra("PaymentMethods.roomid", roomId);
            intent.putExtra("rewardId", rewardId);
            intent.putExtra("payment", payment);
            intent.putExtra("TopUPUserId", userId);
            intent.putExtra("TopUpUserName", userName);
            startActivityForResult(intent, rewardId);
        });
    }

    /**
     * Hot cities use the city chosen on this page. Any other city is replaced by the city reported
     * by the server for the user, or kept when the server reports none.
     */
    private void initPaymentListByCityType() {
        // Example: cityId 7 is not hot and userCityId is still 0, so the user's city is loaded. If
        // the server returns 12, the list loads for 12; if it returns 0 or fails, the list loads
        // for 7.
        if (hotCityIds.contains(cityId)) {
            initPaymentList(cityId);
        } else if (userCityId != 0) {
            initPaymentList(userCityId);
        } else {
            loadUserCity(() -> initPaymentList(userCityId != 0 ? userCityId : cityId));
        }
    }

    // Outside the hot cities, users that are not new only get payment types 18 and 10
    private ArrayList<PaymentHelper> filterPaymentList(ArrayList<PaymentHelper> paymentList) {
        ArrayList<PaymentHelper> filteredList = new ArrayList<>();
        // Keeps the order of the input. For types [18, 55, 10, 94] the result is [18, 10].
        for (PaymentHelper paymentHandler : paymentList) {
            switch (paymentHandler.type) {
                case 18:
                    filteredList.add(paymentHandler);
                    break;

                case 10:
                    filteredList.add(paymentHandler);
                    break;
            }
        }
        return filteredList;
    }

    private void loadUserCity(ExecutableTask onTaskCompleted) {
        RequestDispatcher.getInstance().submit(new UserCityRequest(this, result -> {
            if (result.isSuccess()) {
                userCityId = result.getData().city;
                // The callback runs on both success and failure, so a caller waiting for the city
                // always goes on.
                NullSafe.ifPresent(onTaskCompleted, ExecutableTask::execute);
            } else {
                NullSafe.ifPresent(onTaskCompleted, ExecutableTask::execute);
            }
        }, null));
    }

    /**
     * 0 means no city is known. Only loadUserCity changes it, and it can set it to 0 when the
     * server reports none.
     */
    private int userCityId;

    private void preloadConfigB(ExecutableTask onTaskCompleted) {
        // The number 95 matches the payment type this set serves. On failure the field stays null
        // and the callback is dropped.
        RequestDispatcher.getInstance().submit(new UnipinPaymentsRequest(this, 95, result -> {
            if (result.isSuccess()) {
                unipinConfigB = result.getData();
                NullSafe.ifPresent(onTaskCompleted, ExecutableTask::execute);
            }
        }));
    }

    private void preloadHotCities(Consumer<Boolean> onTaskCompleted) {
        // Uses KkApiClient rather than RequestDispatcher. The callback reports whether a hot-city
        // list was stored.
        KkApiClient.getInstance().getHotCity(new ResponseCallback<HotCityBean>() {
            @Override
            public void onError(long code, String error) {
                NullSafe.ifPresent(onTaskCompleted, consumer -> consumer.accept(Boolean.FALSE));
            }

            @Override
            public void onSuccess(HotCityBean response) {
                // Failure leaves the list null, which makes later callers load it again.
                hotCityIds = response.value;
                NullSafe.ifPresent(onTaskCompleted, consumer -> consumer.accept(Boolean.TRUE));
            }
        });
    }

    private void preloadConfigC(ExecutableTask onTaskCompleted) {
        // The number 96 matches the payment type this set serves. On failure the field stays null
        // and the callback is dropped.
        RequestDispatcher.getInstance().submit(new UnipinPaymentsRetryRequest(this, 96, result -> {
            if (result.isSuccess()) {
                unipinConfigC = result.getData();
                NullSafe.ifPresent(onTaskCompleted, ExecutableTask::execute);
            }
        }));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        NullSafe.ifPresent(countDownTimer, timer -> {
            countDownTimer.cancel();
            countDownTimer = null;
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PaymentsActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        // The monitor is told about the start before super runs, and the end mark follows super.
        NBSApplicationStateMonitor.getInstance().activityStarted(PaymentsActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // Stop is reported to the monitor before super runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(PaymentsActivity.class.getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only records the key press; super keeps the default handling, such as Back closing the
        // page.
        NBSActionInstrumentation.onKeyDownAction(keyCode, PaymentsActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }
}
