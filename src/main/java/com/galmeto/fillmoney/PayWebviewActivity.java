/*
 * Hosts a payment page in a WebView, follows its navigation to spot when the payment flow returns
 * or is cancelled, and then confirms the outcome with a server request before showing a success or
 * failure screen. onCreate reads the order details from the intent extras, sets up the WebView
 * with a progress client, a navigation client and a download listener, and loads the starting URL.
 * When navigation reaches the return URL, shouldOverrideUrlLoading uses payMode to choose between
 * verifyPayment and queryOrderStatus. Their callbacks lead either to returnPaySuccess, which opens
 * PaySuccessActivity with request code 10, or to goPayFail. Back presses step through the WebView
 * history until isActivityBack reports the first page, and finish() dispatches an event whenever a
 * room id was supplied.
 */
package com.galmeto.fillmoney;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.payment.parser.MoneyParser;
import app.payment.request.PaymentRecordRequest;
import app.payment.request.PaymentTokenRequest;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galmeto.fillmoney.util.PaymentParams;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.FromWhereActivity;
import com.galmeto.kkcommon.activity.delegate.ActivityDelegate;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RequestTask;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import java.util.Map;

@NBSInstrumented
public class PayWebviewActivity extends FromWhereActivity {
    private static final String TAG = PayWebviewActivity.class.getSimpleName();

    // UI
    private TextView titleView;
    private ProgressBar progressBar; //上面的跳动的progressbar
    private ProgressBar centerProgressBar; //中间加载中的progressbar
    private TextView errorInfoView; //中间加载出错的textview
    /**
     * Set to null in onDestroy, so posted callbacks and isActivityBack check for null before using
     * it.
     */
    protected WebView webView;

    // 传递参数
    private String title; //  页面标题
    /**
     * Starts as the intent URL, then onPageStarted and shouldOverrideUrlLoading overwrite it with
     * the latest address navigated to.
     */
    private String url; //加载的地址
    /**
     * Fixed copy of the starting URL that isActivityBack compares against; it is assigned only
     * when the intent URL is non-empty.
     */
    private String initialUrl; //初始化时的地址
    protected String orderId; //订单号
    private long roomId; //所在房间号
    /**
     * Amount sent with PaymentTokenRequest; it defaults to 0 when the extra is missing.
     */
    private int money; //支付金额
    private String topUpUserName; //充值人的名字
    /**
     * Amount shown on the success page when the paying user is not the current user, and in every
     * handlePayResult success; it is read with getIntExtra, so it never exceeds the int range.
     */
    private long topUpUserCoins; //充值人的充值金额
    /**
     * When greater than zero, verifyPayment skips its success toast.
     */
    private int rewardId;
    /**
     * Decides which verification path runs once the return URL is reached; it defaults to 0.
     */
    private int payMode;

    //dialog
    private MaterialDialog loadingDialog;

    // 进度回调的同步锁
    private Object lock = new Object();

    /**
     * Value carried by the event that finish() dispatches; it stays RESULT_CANCELED unless
     * goFinish or a first-page back press sets it to RESULT_OK.
     */
    protected int resultCode = Activity.RESULT_CANCELED;

    /**
     * Created together with the activity and used to post UI work from callbacks; onDestroy clears
     * its queue.
     */
    private Handler handler = new Handler();

    /**
     * 初始化页面布局
     */
    private void initViews() {
        // Must run after setContentView; onCreate skips it when the URL is empty, so the views
        // stay null in that case.
        titleView = (TextView) findViewById(R.id.kk_title_text);
        ImageView backView = (ImageView) findViewById(R.id.left_bt);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // On the first page the delegate's backPressed flag is set before onBackPressed
                // closes the screen; on later pages onBackPressed only goes back in the WebView
                // history.
                if (isActivityBack()) {
                    ((ActivityDelegate) callback).backPressed.set(true);
                }
                PayWebviewActivity.this.onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Unlike the back button, close always sets the flag and leaves through goFinish, whatever
        // history the WebView holds.
        TextView closeView = (TextView) findViewById(R.id.right_bt_text);
        closeView.setText(R.string.kk_close);
        closeView.setVisibility(View.VISIBLE);
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                ((ActivityDelegate) callback).backPressed.set(true);
                goFinish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        progressBar = (ProgressBar) this.findViewById(R.id.progress_bar_h);
        centerProgressBar = (ProgressBar) this.findViewById(R.id.progress_center);
        errorInfoView = (TextView) this.findViewById(R.id.error_info);
        title = getIntent().getStringExtra("PayWebviewActivity.title");
        webView = (WebView) findViewById(R.id.webview);
        // Stays hidden until ProgressChromeClient reports enough progress to call showWebView.
        webView.setVisibility(View.INVISIBLE);
        // Falls back to the default title when the extra is missing or empty.
        if (TextUtils.isEmpty(title))
            title = getString(R.string.activity_notify);
        titleView.setText(title);
    }

    /**
     * Loading state: hides the page and shows the center spinner, the error text and the top bar,
     * changing each view only when its visibility differs.
     */
    private void hideWebView() {
        if (webView.getVisibility() == View.VISIBLE)
            webView.setVisibility(View.INVISIBLE);
        if (centerProgressBar.getVisibility() == View.GONE)
            centerProgressBar.setVisibility(View.VISIBLE);
        if (errorInfoView.getVisibility() == View.GONE)
            errorInfoView.setVisibility(View.VISIBLE);
        if (progressBar.getVisibility() != View.VISIBLE)
            progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses hideWebView: shows the page and hides both progress bars and the error text.
     */
    private void showWebView() {
        if (webView.getVisibility() == View.INVISIBLE) {
            webView.setVisibility(View.VISIBLE);
        }

        if (centerProgressBar.getVisibility() == View.VISIBLE) {
            centerProgressBar.setVisibility(View.GONE);
        }

        if (errorInfoView.getVisibility() == View.VISIBLE) {
            errorInfoView.setVisibility(View.GONE);
        }

        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 支付页面返回后，需要做一次实际请求以校验用户的支付结果
     */
    protected void verifyPayment(String url) {
        // token and PayerID come from the return URL's query parameters; a missing key gives null
        // from Map.get, and that null is passed on to the request.
        Map<String, String> params = PaymentParams.parse(url);
        RequestDispatcher dispatcher = RequestDispatcher.getInstance();
        // Code 5040104 goes straight to the failure screen, 5040113 goes there through the
        // main-thread handler, and 91 is ignored; only 0 counts as success, and any other code
        // does nothing.
        PaymentTokenRequest request = new PaymentTokenRequest(p -> {
            Logger.logVerbose(TAG, "msMoney" + p.money + " p.getCode() = " + p.getCode());
            long returnCode = p.getCode();
            if (returnCode == 5040104L) {
                goPayFail();
                return;
            } else if (returnCode == 5040113L) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        goPayFail();
                    }
                });
                return;
            } else if (returnCode == 91L) {
                return;
            }

            if (returnCode == 0L) {
                if (rewardId <= 0) {
                    AppUtil.showToastByResId(PayWebviewActivity.this, com.galmeto.kkfillmoney.R.string.kk_fill_money_success);
                }
                // When the payer is the logged-in user, p.money is the new balance and the
                // credited amount is the difference: a stored balance of 100 and a server value of
                // 250 send 150 to the success page and then store 250. Otherwise the local balance
                // stays as it is.
                if (topUpUserName.equals(CommonSetting.getInstance().getNickName())) {
                    long coin = Long.parseLong(p.money);
                    returnPaySuccess(coin - CommonSetting.getInstance().getMoney(), orderId);
                    CommonSetting.getInstance().setMoney(coin);
                } else {
                    returnPaySuccess(topUpUserCoins, orderId);
                }
            }
        }, money, roomId, params.get("token"), params.get("PayerID"), orderId, payMode);
        dispatcher.submit(request);
    }

    /**
     * The result reaches handlePayResult along with the captured order id;
     * shouldOverrideUrlLoading always passes 0 as the amount.
     */
    protected void queryOrderStatus(final long money, final String orderId) {
        RequestDispatcher dispatcher = RequestDispatcher.getInstance();
        PaymentRecordRequest request = new PaymentRecordRequest(money, p -> handlePayResult(p, orderId));
        dispatcher.submit(request);
    }

    /**
     * 充值成功后，将订单号作为结果返回，并打开充值成功页面
     *
     * @param money 充值数额
     */
    protected void returnPaySuccess(long money, String orderId) {
        // The order id is placed in the result before the success screen opens, so it is returned
        // even if this screen closes by another path.
        setResult(Activity.RESULT_OK, new Intent().putExtra("adminOrderNo", orderId));
        //充值成功跳转页面
        Intent payIntent = new Intent(PayWebviewActivity.this, PaySuccessActivity.class);

        Bundle bundle = new Bundle();
        bundle.putLong("xiubi", money);
        bundle.putString("TopUpUserName", topUpUserName);
        payIntent.putExtras(bundle);
        // Request code 10 is the one onActivityResult looks for.
        startActivityForResult(payIntent, 10);
    }

    @Override
    public void finish() {
        // super.finish() runs first; when a room id was supplied, an event with id 2043 then
        // carries the current resultCode field.
        super.finish();
        if (roomId > 0) {
            new RequestTask() {
                @Override
                public CallMessage messageJob() {
                    CallMessage message = new CallMessage();
                    message.put("AppMessage", new AppMessage(2043, 1L, resultCode, null, null, null));
                    return message;
                }

                @Override
                public int messageId() {
                    return 2043;
                }
            };
            EventManager.getInstance().dispatch(new AppMessage(2043, 1L, resultCode, null, null, null));
        }
    }

    public void goFinish() {
        // Calls super.onBackPressed directly, skipping this class's override, so the screen closes
        // without walking back through the WebView history.
        resultCode = Activity.RESULT_OK;
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    /**
     * 进入第三方页面后，返回键变成加载上一页面，若第一个页面则退出当前页面
     *
     * @return true 第一个页面，false 第二个及以上页面
     */
    protected boolean isActivityBack() {
        // True when the WebView is gone, is still on the starting URL, or has no history to go
        // back to.
        return webView == null || initialUrl.equals(webView.getUrl()) || !webView.canGoBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parameter resultCode shadows the field, so the event sent from finish() still uses
        // the field's own value.
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("adminOrderNo", orderId));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // On the first page the screen closes with RESULT_OK; on any other page the WebView moves
        // back one entry.
        if (isActivityBack()) {
            resultCode = Activity.RESULT_OK;
            setResult(Activity.RESULT_OK);
            super.onBackPressed();
        } else {
            webView.goBack();
        }
    }

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, final int newProgress) {
            // The lock only guards the posting; the UI updates themselves run later on the
            // handler's thread.
            synchronized (lock) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Logger.logDebug(TAG, "onProgressChanged->" + newProgress);

                        // Progress updates posted before onDestroy may run after the WebView has
                        // been destroyed, so this guard stops them.
                        if (webView == null) {
                            return;
                        }

                        if (progressBar != null) {
                            progressBar.setProgress(newProgress);
                            progressBar.invalidate();
                        }

                        // At 74 or above the page is shown; below that the loading state comes
                        // back, so a new navigation hides the page again until it has loaded far
                        // enough.
                        if (newProgress >= 74) {
                            showWebView();
                        } else {
                            hideWebView();
                        }
                    }
                });
                super.onProgressChanged(view, newProgress);
            }
        }

        /**
         * Empty body: requests to show a custom view are ignored and the given callback is never
         * used.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        }
    }

    /**
     * Downloads are handed to whichever app handles ACTION_VIEW for the URL, not saved inside this
     * screen.
     */
    private class ExternalDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @NBSInstrumented
    private class MyWebViewClient extends NBSWebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Records the address so the url field follows the page being loaded.
            PayWebviewActivity.this.url = url;
            Logger.logDebug(TAG, "onPageStarted...");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.logDebug(TAG, "onreceiveerrorerrorCode" + errorCode + "___" + description + "——————" + failingUrl);
            // A load error hides the page, shows the error image and the error text as a toast,
            // then opens the failure screen, which also closes this one.
            webView.setVisibility(View.GONE);
            findViewById(R.id.web_error_image).setVisibility(View.VISIBLE);
            AppUtil.showToastMessage(description);
            goPayFail();
            super.onReceivedError(view, errorCode, description, failingUrl);

        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(PayWebviewActivity.this);
            String message = "SSL Certificate error.";
            // Error types not listed here keep the generic message.
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
            }
            message += " The page will not be loaded.";

            builder.setTitle("SSL Certificate Error");
            builder.setMessage(message);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both buttons cancel the load, so a page with a certificate error is never
                    // shown.
                    handler.cancel();
                }

            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }

            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logDebug(TAG, "shouldOverrideUrlLoading...url=" + url);
            PayWebviewActivity.this.url = url;
            if (PayWebviewActivity.this.url.contains(ServerUrl.PAYPAL_RETURN_URL.getUrl())) {
                // Modes 94, 95 and 96 check the order record; every other mode verifies the token
                // and PayerID taken from the URL.
                if (payMode == 94 || payMode == 95 || payMode == 96)
                    queryOrderStatus(0, orderId);
                else
                    verifyPayment(url);
            } else if (PayWebviewActivity.this.url.contains("gojek://")){
                // Opens the custom scheme in an external app; any exception, such as no app being
                // able to handle it, shows a toast and leads to the failure screen.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } catch (Exception e) {
                    AppUtil.showToastResId(R.string.not_install_gojek);
                    goPayFail();
                }
            } else if (PayWebviewActivity.this.url.contains(ServerUrl.PAYPAL_CANCEL_URL.getUrl()))
                finish();
            else {
                view.loadUrl(url);
            }

            return true;
        }
    }

    @Override
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "InlinedApi"})
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_action_webview);
        // Extras are read before the empty-URL check; roomId is read only after it passes.
        url = getIntent().getStringExtra("PayWebviewActivity.url");
        orderId = getIntent().getStringExtra("orderId");
        money = getIntent().getIntExtra("money", 0);
        topUpUserName = getIntent().getStringExtra("TopUpUserName");
        // Read as an int and widened into the long field.
        topUpUserCoins = getIntent().getIntExtra("TopUpUserCoins", 0);
        rewardId = getIntent().getIntExtra("rewardId", 0);
        payMode = getIntent().getIntExtra("payMode", 0);

        Logger.logDebug(TAG, "url=" + url + " mtopupcoin = " + topUpUserCoins);
        // With no URL, an error dialog appears and onCreate returns early, so the views and
        // WebView are never set up.
        if (TextUtils.isEmpty(url)) {
            AppUtil.showErrorDialog(this, R.string.send_request_failed);
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        roomId = getIntent().getLongExtra("roomId", 0L);
        initialUrl = url;
        initViews();

        // 设置webview基本属性
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setClickable(true);
        webView.setDownloadListener(new ExternalDownloadListener());
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        // The navigation client is attached through the instrumentation helper and not through
        // webView.setWebViewClient directly.
        NBSWebLoadInstrument.setWebViewClient(webView, new MyWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        try {
            // Appends the app's version name to the default user agent; if the package lookup
            // fails, the default user agent is kept.
            String useragent = webView.getSettings().getUserAgentString() + "KKTV Native/" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            Logger.logDebug(TAG, "set useragent = " + useragent);
            webView.getSettings().setUserAgentString(useragent);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 设置网站第三方cookies		
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Skips loading when the activity is already finishing.
        if (!isFinishing() && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before being cleared and destroyed, and the
        // field is then set to null so later callbacks can see it is gone.
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.clearCache(true);
            webView.loadUrl("");
            webView.destroy();
            webView = null;
        }
        // Drops pending posts, such as progress updates and the deferred goPayFail, so they cannot
        // run after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        initialUrl = null;
        url = null;
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        ActivityDelegate.pageName = "180";
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    protected void dismissDialog() {
        // Setting the reference to null after dismissing makes repeated calls do nothing.
        if (loadingDialog != null && !isFinishing()) {
            Logger.logVerbose(TAG, "[godeye] dismissDialog");
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    protected void handlePayResult(MoneyParser p, String orderId) {
        dismissDialog();
        long returnCode = p.getCode();
        // Codes 30001005 and 30001007 show the login-invalid dialog and leave this screen open;
        // every other code falls through to the success path below.
        if (returnCode == 30001005L || returnCode == 30001007L) {
            if (!isFinishing()) {
                AppUtil.showLoginInvalidDialog(this, getString(com.galmeto.kkfillmoney.R.string.app_name),
                        getString(com.galmeto.kkfillmoney.R.string.kk_error_http_invalid_token), false);
            }
        } else {
            if (returnCode == 0L && !TextUtils.isEmpty(p.money)) {
                try {
                    long coin = Long.parseLong(p.money);
                    // 服务器返回的余额不小于本地余额时才更新
                    if (CommonSetting.getInstance().getMoney() <= coin) {
                        CommonSetting.getInstance().setMoney(coin);
                        AppUtil.showToastByResId(this, com.galmeto.kkfillmoney.R.string.kk_fill_money_success);
                        EventManager.getInstance().dispatch(new AppMessage(10005030, 0L, 0, p.money, "", null));
                    }
                } catch (NumberFormatException e) {
                    Logger.logWarning(TAG, e.getMessage());
                }
            }

            // Runs for every code other than the two login codes, including non-zero codes and
            // unparsable amounts, and then closes this screen.
            returnPaySuccess(topUpUserCoins, orderId);
            finish();
        }
    }

    protected void goPayFail() {
        // Opens the failure screen and closes this one without changing the result already set.
        Intent payIntent = new Intent(PayWebviewActivity.this, PayFailActivity.class);
        startActivity(payIntent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the key press for instrumentation before normal key handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }
}
