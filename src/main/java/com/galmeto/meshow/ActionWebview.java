/*
 * Shows a web page from a URL passed in the launching intent and bridges its scripts to native
 * features through two JavaScript interfaces. onCreate reads the intent extras and first lets
 * goOtherPage divert room or family links to native screens. It then configures the WebView, loads
 * the URL and records its host in allowedHost. Each navigation goes through MyWebViewClient, which
 * updates msUrl and pageUrl, asks the server for share settings and diverts room and family links
 * again. isLoadedPage compares the current page's host with allowedHost to gate session data and
 * activity launches. Script calls arrive off the main thread, so view work is posted to mHandler,
 * and the close paths report mRc through setResult.
 */
package com.galmeto.meshow;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.activity.FromWhereActivity;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.activity.delegate.ActivityDelegate;
import com.galmeto.kkcommon.cfg.AppSettings;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.sns.httpnew.reqtask.NewsItemParser;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RequestTask;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.DialogKit.DialogBuilder;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.http.reqtask.UserLiveReq;
import com.galmeto.meshow.room.sns.httpparser.UserLiveParser;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ActionWebview extends FromWhereActivity{
    private static final String TAG = ActionWebview.class.getSimpleName();

    /**
     * Intent extra keys that callers use for the page title, title bar colour, start URL and
     * optional share fields; onCreate and initViews read them.
     */
    public static final String WEB_TITLE					= "ActionWebview.title";
    public static final String WEB_TITLE_BG   			    = "ActionWebview.titleBg";
    public static final String WEB_URL						= "ActionWebview.url";
    public static final String WEB_SHARE_URL				= "com.galmeto.meshow.ActionWebview.shareUrl";
    public static final String WEB_SHARE_CONTNET    		= "com.galmeto.meshow.ActionWebview.shareContent";
    public static final String WEB_SHARE_TITLE	    		= "com.galmeto.meshow.ActionWebview.shareTitle";
    public static final String WEB_SHARE_IMAGE	    		= "com.galmeto.meshow.ActionWebview.shareImageUrl";
    public static final String SUNSHINE_AWARDS              = "http://live1.example/m/sunshineAward/index.php";

    /**
     * Script-visible name of GameInterface: pages call gameAPIJava methods, and native replies go
     * to a page object named gameAPIJS.
     */
    private static final String GAME_SCRIPT_FLAG          	= "gameAPIJava";
    /**
     * Also used as extra keys on the intent built for KKRoomActivity, so the room screen receives
     * the same key names this screen reads.
     */
    public static final String KEY_ROOM_ID					= "roomId";
    public static final String KEY_ROOM_SOURCE				= "roomSource";

    /**
     * Script-visible name of JavaScriptInterface.
     */
    private static final String JAVA_SCRIPT_FLAG			= "Application";

    private String title;

    /**
     * checkUrl accepts these room prefixes and the bare site roots below, so a page anywhere on
     * those hosts whose query has a numeric roomid becomes a room launch instead of a page load.
     */
    private static final String M_URL_ROOM_1				= "http://live1.example/m/?roomid=";
    private static final String M_URL_ROOM_5				= "http://live5.example/m/?roomid=";
    private static final String M_URL_ROOM_7				= "http://live7.example/m/?roomid=";
    /**
     * Family prefixes: getFamilyId reads everything after the prefix as an integer id.
     */
    private static final String WEB_URL_FAMILY_1			= "http://live1.example/m/?family=";
    private static final String WEB_URL_FAMILY_2			= "http://live8.example/m/?family=";
    private static final String WEB_URL_FAMILY_7			= "http://live7.example/m/?family=";
    private static final String WEB_URL_ROOM_1			    = "http://live1.example/";
    private static final String WEB_URL_ROOM_5			    = "http://live5.example/";
    private static final String WEB_URL_ROOM_7			    = "http://live7.example/";
    /**
     * A page starting at either pay URL lets the payments screen try to open before anything else
     * happens.
     */
    private static final String WEB_URL_PAY	                = "http://live1.example/Pay/Index";
    private static final String WEB_URL_PAY_7	            = "http://live7.example/Pay/Index";
    private static final String BACK_CONRIRM_STRING         = "kk://back.bubble.true";

    /**
     * Keys of userinfo. They are also the JSON field names that getUserInfo returns and the key
     * names that getProperty and setProperty accept.
     */
    private static final String APPID 						= "appId";
    private static final String USERID						= "userId";
    private static final String TOKEN						= "token";
    private static final String NICKNAME					= "nickName";
    private static final String SEX							= "sex";
    private static final String CURRENTMONEY			    = "currentMoney";
    private static final String PHONENUMBER				    = "phoneNumber";
    private static final String AVATARURL					= "avatarUrl";
    private static final String LANGUAGE					= "l";

    private static final String RICHLV					    = "richLv";
    private static final String VIPTYPE					    = "vipType";
    private static final String ISACTOR					    = "isActor";

    private static final String CURRENTGOLD					    = "currentGold";

    private static final String ROOM_MODE					= "mode";



    private static final int M_URL_ROOM_1_LENGTH = M_URL_ROOM_1.length();
    private static final int WEB_URL_ROOM_1_LENGTH = WEB_URL_ROOM_1.length();
    /**
     * Offsets at which getFamilyId starts reading the family id.
     */
    private static final int WEB_URL_FAMILY_1_LENGTH = WEB_URL_FAMILY_1.length();
    private static final int WEB_URL_FAMILY_2_LENGTH = WEB_URL_FAMILY_2.length();
    /**
     * 8 × 1024 × 1024 = 8,388,608 bytes, passed to setAppCacheMaxSize.
     */
    public static final Long WEB_GAME_CACH_MAX_SIZE = 8L * 1024 * 1024;

    public NBSTraceUnit _nbs_trace;

    private ProgressBar mHTopProgressBar;
    private ProgressBar mCenterProgressBar;
    private TextView mLoadingText;
    private TextView titleTextView;
    private View titleBarBgV;
    /**
     * Package-private because AlertRunnable reads it. It is set to null in onDestroy, and every
     * posted runnable checks for null before touching it.
     */
    WebView webView;
    private LoadingDialog mProgress;

    private int roomSource;

    /**
     * Set when startCustomActivity opens another screen. The next onResume refreshes userinfo and
     * notifies the page, then clears the flag.
     */
    private boolean mbFlag;

	private PopupLayer mSharePoper;
    private String shareUrl;
    private String shareContent;
    private String shareImagUrl;
    private String shareTitle;
    private TextView shareText;

    /**
     * Share settings returned by requestShareConfig for the current URL; when non-empty they take
     * precedence over the intent-supplied share fields, field by field.
     */
    private String mShareConfigUrl;
    private String mShareConfigContent;
    private String mShareConfigImgUrl;

    private long mRoomId;
    /**
     * Every value is stored as a string. setProperty only overwrites keys that are already
     * present, so a page cannot add keys.
     */
    private HashMap<String, String> userinfo = new HashMap<>();
    /**
     * Becomes true once the page reports a ticket purchase; goChatRoom passes it to the room
     * screen as roomConnect.
     */
    private boolean isBuyTicketState = false;
    /**
     * Overwritten on every navigation and used for the share-settings lookup.
     */
    private String msUrl;
    /**
     * The URL the screen was opened with; isActivityBack treats it as the start of the history.
     */
    private String msTempUrl;
    /**
     * Written on the main thread and read by isLoadedPage from the script bridge thread, hence
     * volatile.
     */
    private volatile String allowedHost;
    private volatile String pageUrl;

    /**
     * Only serialises the posting of progress updates; the posted work itself runs later on the
     * main thread.
     */
    private Object lock = new Object();

    /**
     * A value of 0 means no custom colour, both for the title bar and for getStatusBarColor.
     */
    private int titleBarColor;

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "InlinedApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(ActionWebview.class.getName());
		// Read before super.onCreate so the colour is already known during base-class setup.
		titleBarColor = getIntent().getIntExtra(WEB_TITLE_BG, 0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_activity_action_webview);

        msUrl = getIntent().getStringExtra(WEB_URL);
        Logger.logDebug(TAG, "WebView Url ==> " + msUrl);

		// Defaults to 1 when the caller gives no source.
		roomSource = getIntent().getIntExtra(KEY_ROOM_SOURCE, 1);
		// Without a URL, only an error dialog is shown and setup stops here, so webView stays
		// null; onBackPressed, onDestroy and the posted runnables all cope with that.
		if (TextUtils.isEmpty(msUrl)) {
			AppUtil.showErrorDialog(this, R.string.send_request_failed);
            NBSAppInstrumentation.activityCreateEndIns();
			return;
		}
        // A positive room id here later makes finish report the close result as an event.
        mRoomId = getIntent().getLongExtra(KEY_ROOM_ID, 0);

        // msUrl changes on every navigation; this copy keeps the first URL.
        msTempUrl = msUrl;
        // A room or family link opens a native screen instead. finish() does not return from
        // onCreate, so setup continues and only the isFinishing check below keeps the page from
        // loading.
        if (goOtherPage(msTempUrl)){
            finish();
        }

		initViews();
        // setMixedContentMode exists from API 21 onward; compatibility mode lets a secure page
        // load some insecure subresources.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setClickable(true);

        // 配置webview下载监听器
        webView.setDownloadListener(new DownloadHandler());
        // Lays the page out at its own viewport width and zooms out to fit the screen, with pinch
        // zoom on and the on-screen zoom buttons off.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);

        // 配置WebViewClient
        NBSWebLoadInstrument.setWebViewClient(webView, new MyWebViewClient());

        // 配置ProgressBar
        webView.setWebChromeClient(new ProgressChromeClient());

        // js相关的设置
        webView.addJavascriptInterface(new JavaScriptInterface(), JAVA_SCRIPT_FLAG);
        // Both bridges stay attached for every page the WebView visits. The methods that hand out
        // user data or start screens check isLoadedPage themselves.
        webView.addJavascriptInterface(new GameInterface(), GAME_SCRIPT_FLAG);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAppCacheMaxSize(WEB_GAME_CACH_MAX_SIZE);
        // setLayerType needs API 11. The page starts with no layer; openHardware can switch to a
        // hardware layer later.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        try {
            // The suffix is appended to the default user agent with no separating space, followed
            // by this app's versionName.
            String newUserAgent = webView.getSettings().getUserAgentString() + "LiveApp Native/"
                    + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            Logger.logDebug(TAG, "set useragent = "+newUserAgent);
            webView.getSettings().setUserAgentString(newUserAgent);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Filled before the first load so that getUserInfo and getProperty have data as soon as
        // the page asks.
        resetUserInfo();
        // 如果中间程序中断，就不再执行下面的内容了
        if (!isFinishing() && !TextUtils.isEmpty(msUrl)) {
            // allowedHost is fixed here from the opening URL and never changes; it is null if that
            // URL has no host, and then isLoadedPage always fails.
            allowedHost = Uri.parse(msUrl).getHost();
            webView.loadUrl(msUrl);
        }
        // shareTitle was already set by initViews. The event fires only on the kk_my_invites page,
        // and any exception is swallowed.
        try {
            if(shareTitle.equals(ResourceUtil.getStringByName("kk_my_invites")))
                EventReporter.reportPageEvent("myinvite_page", "99");
        }catch (Exception e){}
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Downloads do not happen inside the WebView: the URL is handed to whichever app handles
     * ACTION_VIEW for it.
     */
    private class DownloadHandler implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, ActionWebview.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps the current-URL fields and the share settings in step with navigation, and diverts
     * room and family links to native screens.
     */
    @NBSInstrumented
    private class MyWebViewClient extends NBSWebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Set when a page starts rather than when it finishes, so isLoadedPage already
            // reflects the page that is loading.
            pageUrl = url;
            msUrl = url;
            requestShareConfig();
            Logger.logDebug(TAG, "onPageStarted..." );
			// goOtherPage runs for every URL except the two pay pages. For a pay page it runs only
			// if openPaymentsActivity (called with -1) returns true; otherwise the pay page loads
			// in the WebView.
			if ((!WEB_URL_PAY.equals(url) && !WEB_URL_PAY_7.equals(url))
					|| (AppUtil.openPaymentsActivity(ActionWebview.this, -1))) {
                goOtherPage(url);
                super.onPageStarted(view, url, favicon);
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            Logger.logDebug(TAG, "onreceiveerror");

            // GONE rather than INVISIBLE: showWebView only restores an INVISIBLE page, so later
            // progress updates leave the error image showing.
            webView.setVisibility(View.GONE);

            findViewById(R.id.web_error_image).setVisibility(View.VISIBLE);

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Both buttons call handler.cancel(), so the dialog only informs the user and the page
            // is never loaded over a bad certificate.
            String message = "SSL Certificate error.";
            DialogBuilder builder = new DialogBuilder(ActionWebview.this);

            // Primary error codes not listed here keep the generic message.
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
                    handler.cancel();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.create().show();
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logDebug(TAG, "shouldOverrideUrlLoading..." + "url="+url);
            msUrl = url;
            if (!goOtherPage(url)){
                view.loadUrl(url);
                // When the screen was opened with the my_liveroom_request title, any further
                // in-page navigation switches the title to the table variant.
                if(TextUtils.equals(title, ActionWebview.this.getString(R.string.my_liveroom_request))){
                    titleTextView.setText(R.string.my_liveroom_request_table);
                }
            }
            return true;
        }

    }

    /**
     * Drives the loading state from load progress. Full-screen custom views are not shown, because
     * the callback is never used.
     */
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        }

        @Override
        public void onProgressChanged(final WebView view, final int progress) {
            synchronized (lock) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.logDebug(TAG, "onProgressChanged->"
                                + progress);
                        // Progress callbacks can still be queued after onDestroy has nulled
                        // webView.
                        if (null == webView) {
                            return;
                        }
                        if (null != mHTopProgressBar) {
                            mHTopProgressBar.setProgress(progress);
                            mHTopProgressBar.invalidate();
                        }
                        //当加载百分比>=74的时候,才显示Webview,
                        if (progress >= 74) {
                            if (!TextUtils.isEmpty(view.getTitle())) {
                                initTitleBar(view.getTitle());
                            }
                            showWebView();
                        } else {
                            hideWebView();
                        }
                    }
                });
            }
            super.onProgressChanged(view, progress);
        }

    }

    /**
     * Bridge for game pages, exposed as gameAPIJava. Its methods run on the WebView's script
     * thread, so the ones that touch views or userinfo post to mHandler.
     */
    class GameInterface {
        private GameInterface() {}

        @JavascriptInterface
        public void loading(final int isLoading, final String message, String isOnRoomPage) {
            Logger.logDebug(TAG, "isLoading=" + isLoading + ",message=" + message);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (null == webView) {
                        return;
                    }
                    if (1 == isLoading) {
                        hideWebView();//使之隐藏, 只显示进度条
                        //设置新的提示信息
                        if (!TextUtils.isEmpty(message)) {
                            mLoadingText.setText(message);
                        }
                    } else {
                        showWebView();//使之显示
                    }
                }
            });
        }

        @JavascriptInterface
        public void sendMessage(String message) {
            Logger.logDebug(TAG, "sendMessage = " + message);
            // A network type of 0 or below is treated as offline, and the page is told so through
            // gameAPIJS.connectFailed(). Otherwise the raw message is dispatched as the payload of
            // an app event.
            int networkType = AppUtil.getNetworkType(ActionWebview.this);
            if (networkType <= 0) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (null == webView) {
                            return;
                        }
                        webView.loadUrl("javascript:gameAPIJS.connectFailed()");
                    }
                });

            } else {
                EventManager.getInstance().dispatch(
                        new AppMessage(2014, 0, 0, message, null, null));
            }
        }

        @JavascriptInterface
        public void alert(final String message, final String title, final int oneButton, final int enabled,
                          final String functionString, final String functionParam, final String type, final String sureString,
                          final String cancelString) {
            Logger.logDebug(TAG, "message = " + message + ",title = " + title + ",oneButton = " + oneButton + ",enabled = "
                    + enabled + ",functionString = " + functionString + ",functionParam = " + functionParam + ",sureString = "
                    + sureString + ",cancelString = " + cancelString);
            // Both the title and the message are needed, even for a toast; AlertRunnable chooses
            // between a toast and a dialog by type.
            if (TextUtils.isEmpty(message) || TextUtils.isEmpty(title)) {
                Logger.logWarning(TAG, "title=" + title + ",message=" + message);
                return;
            }
            mHandler.post(new AlertRunnable(ActionWebview.this, type, message, oneButton, cancelString, sureString,
                    title, functionString, functionParam, enabled));
        }

        @JavascriptInterface
        public void heartBeatInterval() {
        }

        /**
         * Answers asynchronously by calling gameAPIJS.dataProperty, and only for pages on the
         * opening host and keys present in userinfo; other requests get no callback at all.
         */
        @JavascriptInterface
        public void getProperty(String key) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (null == webView || !isLoadedPage()) {
                        return;
                    }
                    Logger.logDebug(TAG, "key=" + key);
                    if (TextUtils.isEmpty(key)) {
                        return;
                    }
                    if (!userinfo.containsKey(key)) {
                        return;
                    }
                    String value = userinfo.get(key);
                    // value is escaped as JSON inside a single-quoted js string
                    String data = JSONObject.quote(value).replace("\\", "\\\\").replace("'", "\\'");
                    String loadJsUrl = "javascript:gameAPIJS.dataProperty('{\"key\":\"" + key + "\",\"data\":" + data
                            + "}')";
                    Logger.logDebug(TAG, "loadJsUrl dataProperty key=" + key);
                    webView.loadUrl(loadJsUrl);
                }
            });
        }

        @JavascriptInterface
        public void setProperty(final String key, final String value) {
            Logger.logDebug(TAG, "key=" + key + ",value=" + value);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                        return;
                    }
                    if (userinfo.containsKey(key)) {
                        userinfo.remove(key);
                        userinfo.put(key, value);
                    }
                    if (key.equals(SEX)) {
                        try {
                            // For example, "1" stores 1, while "male" throws
                            // NumberFormatException, which is caught and logged.
                            CommonSetting.getInstance().setSex(Integer.valueOf(value));
                        } catch (Exception e) {
                            Logger.logDebug(TAG, "js return value error:" + value);
                        }
                    }
                    if (key.equals(NICKNAME)) {
                        CommonSetting.getInstance().setNickName(value);
                    }
                    // The refresh event is sent only after the money value parses successfully.
                    if (key.equals(CURRENTMONEY)) {
                        try {
                            CommonSetting.getInstance().setMoney(Long.valueOf(value));
                            EventManager.getInstance().dispatch(
                                    new AppMessage(10091, 0, 0, null, null, null));
                        } catch (Exception e) {
                            Logger.logDebug(TAG, "js return value error:" + value);
                        }
                    }
                    // The gold value is stored through setProfileLastRead.
                    if(key.equals(CURRENTGOLD)){
                        try {
                            CommonSetting.getInstance().setProfileLastRead(Long.valueOf(value));
                        }catch (Exception e){
                            Logger.logDebug(TAG, "js return value error:" + value);
                        }
                    }
                    if(key.equals(RICHLV)){
                        try {
                            CommonSetting.getInstance().setProfileRichLevel(Integer.valueOf(value));
                        }catch (Exception e){
                            Logger.logDebug(TAG, "js return value error:" + value);
                        }
                    }
                    if(key.equals(VIPTYPE)){
                        try{
                            CommonSetting.getInstance().setProfileFlag(Integer.valueOf(value));
                        }catch (Exception e){
                            Logger.logDebug(TAG, "js return value error:" + value);
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void registerGame(int gameId) {
            Logger.logDebug(TAG, "registerGame id = " + gameId);

            EventManager.getInstance().dispatch(
                    new AppMessage(2012, 0, gameId, null, null, null));
        }
    }

    /**
     * 隐藏需要隐藏的view <br>
     * 默认显示progressbar<br>
     *<br>
     */
    private void hideWebView() {
        // Only a VISIBLE page is hidden, so a page set GONE by onReceivedError stays GONE.
        if (webView.getVisibility() == View.VISIBLE) {
            webView.setVisibility(View.INVISIBLE);
        }
        if (mCenterProgressBar.getVisibility() == View.GONE) {
            mCenterProgressBar.setVisibility(View.VISIBLE);
        }
        if (mLoadingText.getVisibility() == View.GONE) {
            mLoadingText.setVisibility(View.VISIBLE);
        }
        if (mHTopProgressBar.getVisibility() != View.VISIBLE) {
            mHTopProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示需要显示的view <br>
     *<br>
     */
    private void showWebView() {
        // Only an INVISIBLE page is revealed; a GONE one stays hidden.
        if (webView.getVisibility() == View.INVISIBLE) {
            webView.setVisibility(View.VISIBLE);
        }
        if (mCenterProgressBar.getVisibility() == View.VISIBLE) {
            mCenterProgressBar.setVisibility(View.GONE);
        }
        if (mLoadingText.getVisibility() == View.VISIBLE) {
            mLoadingText.setVisibility(View.GONE);
        }
        if (mHTopProgressBar.getVisibility() == View.VISIBLE) {
            mHTopProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Room links are checked before family links. A true result means the URL went to a native
     * screen and must not load in the WebView.
     */
    private boolean goOtherPage(String url) {

        boolean bRectResult = goChatRoom(url);
        if (bRectResult) {
            return true;
        } else {
            return goFamilyPage(url);
        }
    }

    /**
     * Matches only when getRoomParams finds a positive roomid. It returns true at once, and the
     * UserLiveReq result later decides between opening the room (liveType > 0) and the user's
     * profile.
     */
    private boolean goChatRoom(String url) {
        RoomParams roomParam = getRoomParams(url);
        if (roomParam.roomId > 0 ){
            final Intent intent = new Intent(ActionWebview.this, KKRoomActivity.class);
            intent.putExtra(KEY_ROOM_ID, roomParam.roomId);
            intent.putExtra(KEY_ROOM_SOURCE, roomParam.roomSource);
            intent.putExtra("screenType", roomParam.screenType);
            // Reflects whether a ticket purchase had been reported by the time the link was
            // followed.
            intent.putExtra("roomConnect", isBuyTicketState);
            // Forwarded to the room only when the intent that opened this screen carried a
            // non-empty value.
            final String enterFrom = getIntent().getStringExtra("enterFrom");
            //请求一次userLive接口
            Callback2<UserLiveParser> callback2 = new Callback2<UserLiveParser>() {
                @Override
                public void onResult2(UserLiveParser result) throws Exception {
                    if (result.liveType > 0) {
                        if (!TextUtils.isEmpty(enterFrom))
                            intent.putExtra("enterFrom", enterFrom);
                        AppUtil.startRoomIntent(ActionWebview.this, intent);
                        // The screen closes after entering the room only if the application asks
                        // for that.
                        if (KKCommonApplication.getInstance().shouldFinishOnEnterRoom())
                            finish();
                    } else{
                        AppUtil.openUserProfileSimple(ActionWebview.this, roomParam.roomId, false, false, "", true);
                    }
                }
            };
            RequestDispatcher.getInstance().submit(new UserLiveReq(ActionWebview.this, roomParam.roomId, callback2));
            return true;
        }
         return false;
    }

    /**
     * The family screen is looked up by class name. If it is absent, ClassNotFoundException gives
     * false and the URL loads in the WebView.
     */
    private boolean goFamilyPage(String url) {
        int familyId = getFamilyId(url);
        if (familyId > 0) {
            try {
				Class targetClass = Class
						.forName("com.galmeto.meshow.family.FamilyInfoActivity");
				Intent intent = new Intent(ActionWebview.this, targetClass);
				intent.putExtra("familyId", familyId);
				startActivity(intent);
				return true;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return false;
			}
        } else
            return false;
    }

    /**
     * Customized JavaScript interface for both this app and remote webpages
     */
    private class JavaScriptInterface {

        @JavascriptInterface
        public void start1v1() {
            // Only hands off to the login and network check; nothing is returned to the page.
            AppUtil.checkLoginOrNetwork(ActionWebview.this);
        }

        @JavascriptInterface
        public void backTo1v1() {
            // Dispatches the event first, then closes this screen.
            EventManager.getInstance().dispatch(new AppMessage(-65535 + 66));
            finish();
        }

        @JavascriptInterface
        @SuppressLint("DefaultLocale")
        public void startVideo(String videoAddress) {
            Logger.logDebug(TAG, "startVideo videoAddress = "+ videoAddress);
            // A null address is ignored.
            if (videoAddress == null) {
                return;
            }
            startSystemPlay(videoAddress);
        }

        @JavascriptInterface
        public void openHardware() {
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                Logger.logDebug(TAG, "close hardware");
                // Layer changes must happen on the main thread, hence the post.
                mHandler.post(() -> webView.setLayerType(View.LAYER_TYPE_HARDWARE, null));
            }
        }

        @JavascriptInterface
        public void startLiveRoom() {
            finish();
        }

        @JavascriptInterface
        public String getUserInfo() {
            String info = null;
        	if(!CommonSetting.getInstance().isVisitor() && isLoadedPage()){
        		info = getJsonUserinfo();
        	}
            Logger.logDebug(TAG, "userInfo ready=" + (info != null));
            return info;
        }

        @JavascriptInterface
        public void notify(String resultInfo) {
            Logger.logDebug(TAG, "resultInfo=" + resultInfo);
        }

        @JavascriptInterface
        public void complete(boolean complete) {
            if (complete) {
            	Logger.logDebug(TAG, "comment success");
            } else {
            	Logger.logDebug(TAG, "comment failed//");
            }
            finish();
        }

        @JavascriptInterface
        public void sharePage(String title, String content, String shareUrl, String imgUrl) {
            Logger.logDebug(TAG, "content=" + content + ",shareUrl=" + shareUrl + ",title=" + title + ",imageUrl=" + imgUrl);
            if (TextUtils.isEmpty(content)) {
                Logger.logDebug(TAG, "error share context is empty");
                return;
            }
            final String mTitle = title;
            final String mContent = content;
            final String mShareUrl = shareUrl;
            final String mImgUrl = imgUrl;

            try {
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.showPopupWithSix(ActionWebview.this, mSharePoper, mTitle, mContent, mShareUrl, mImgUrl, shareTitle.equals(ResourceUtil.getStringByName("kk_my_invites")));
                    }
                });
            }catch (Exception e){}

        }

        @JavascriptInterface
        public void inviteFriendRegister(String code) {
            AppUtil.copyToClipboard(code);
        }

        /**
         *
         * @param activityName
         *            类名
         * @param paramName
         *            传递进 Activity 的intent 中 key 值
         * @param paramValue
         *            传递进 Activity 的intent 中 value值
         */
        @JavascriptInterface
        public void startCustomActivity(String activityName, String[] paramName, String[] paramValue) {
            if (!isLoadedPage()) {
                return;
            }
            Intent intent;
            try {
                intent = new Intent(ActionWebview.this
                        , Class.forName(activityName));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if (paramName!= null && paramName.length > 0 && paramValue != null){
                for (int i =0; i < paramName.length; i++){
                   if (i < paramValue.length && !TextUtils.isEmpty(paramName[i]) && !TextUtils.isEmpty(paramValue[i])){
                       try {
                           intent.putExtra(paramName[i], Long.valueOf(paramValue[i]));
                       }catch (Exception e){
                           intent.putExtra(paramName[i], paramValue[i]);
                       }
                   }
                }
            }
            startActivity(intent);
            // Makes the next onResume refresh userinfo and notify the page.
            mbFlag = true;
        }
        @JavascriptInterface
        public void onTicketPurchased(int userTickets) {
            Logger.logInfo(TAG, "onTicketPurchased:" + userTickets);
            // Negative counts are stored as 0; for example, -3 stores 0.
            CommonSetting.getInstance().setProfileFirstLuckyValue(Math.max(userTickets, 0));
            isBuyTicketState = true;
            // Sets both the close result and mRc, which finish reports when a room id is present.
            mRc = Activity.RESULT_OK;
            setResult(Activity.RESULT_OK);
        }

    }

    /**
     * Rebuilds the snapshot from CommonSetting. userId is included only when positive and avatar,
     * nickname and phone only when non-empty. Since isKKUrlOrInternalChannel always returns true,
     * the token is included whenever it is non-empty or statistics are enabled. The other fields
     * are always added.
     */
    private void resetUserInfo() {
        userinfo.clear();
        if (CommonSetting.getInstance().getUserId() > 0)
            userinfo.put(USERID, String.valueOf(CommonSetting.getInstance().getUserId()));
        if (AppSettings.isStatisticsEnabled || (!TextUtils.isEmpty(CommonSetting.getInstance().getToken()) && isKKUrlOrInternalChannel())){
        	userinfo.put(TOKEN, CommonSetting.getInstance().getToken());
        }
        userinfo.put(SEX, String.valueOf(CommonSetting.getInstance().getSex()));
        if (!TextUtils.isEmpty(CommonSetting.getInstance().getAvatarUrl()))
            userinfo.put(AVATARURL, CommonSetting.getInstance().getAvatarUrl());
        userinfo.put(CURRENTMONEY, String.valueOf(CommonSetting.getInstance().getMoney()));
        if (!TextUtils.isEmpty(CommonSetting.getInstance().getNickName()))
            userinfo.put(NICKNAME, CommonSetting.getInstance().getNickName());
        if (!TextUtils.isEmpty(CommonSetting.getInstance().getPhoneNumber()))
            userinfo.put(PHONENUMBER, CommonSetting.getInstance().getPhoneNumber());
        userinfo.put(RICHLV, String.valueOf(CommonSetting.getInstance().getRichLevel()));
        userinfo.put(VIPTYPE, String.valueOf(CommonSetting.getInstance().getVipType()));
        userinfo.put(ISACTOR, String.valueOf(CommonSetting.getInstance().isActor()));
        userinfo.put(APPID, String.valueOf(AppSettings.serverType));
        userinfo.put(LANGUAGE, CommonSetting.getInstance().getLanguage());

    }
    /**
     * Calls the page function js with jsParam spliced in verbatim, or with errorCode when jsParam
     * is empty. For example, js "cb" with no param and errorCode 1 gives javascript:cb(1). An
     * empty js does nothing. AlertRunnable passes 1 from its positive button and 0 from its
     * negative button.
     */
    final void loadErrorJsUrl(String js, String jsParam, int errorCode) {
        String loadJsUrl = null;
        if (!TextUtils.isEmpty(js)) {
            if (!TextUtils.isEmpty(jsParam)) {
                loadJsUrl = "javascript:" + js + "(" + jsParam + ")";
            } else {
                loadJsUrl = "javascript:" + js + "(" + errorCode + ")";
            }
        }
        Logger.logDebug(TAG, "loadErrorJsUrl =" + loadJsUrl);
        if (!TextUtils.isEmpty(loadJsUrl)) {
            webView.loadUrl(loadJsUrl);
        }
    }

    private void onMessage(String message) {
        Logger.logDebug(TAG, "onMessage =" + message);
        // The message is wrapped as a single-quoted string literal exactly as given.
        String loadJsUrl = "javascript:gameAPIJS.onMessage('" + message + "')";
        Logger.logDebug(TAG, "loadJsUrl =" + loadJsUrl);
        webView.loadUrl(loadJsUrl);
    }

    private boolean isKKUrlOrInternalChannel() {
        return  true;
    }

    /**
     * Whether the page shown is on the host of the url that the screen was opened with: only that
     * page may start the app's screens and read the user's session and profile, not one that it led to.
     */
    private boolean isLoadedPage() {
        // Compared case-insensitively. If there is no page yet or the page URL has no host, the
        // result is false.
        String host = pageUrl != null ? Uri.parse(pageUrl).getHost() : null;
        return host != null && host.equalsIgnoreCase(allowedHost);
    }

    private String getJsonUserinfo() {
        // Copies every entry as a string field; getUserInfo returns the result straight to the
        // page.
        JSONObject jObjTemp = new JSONObject();
        Set<Map.Entry<String, String>> entrySet = userinfo.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            try {
                jObjTemp.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger.logDebug(TAG, "json info keys=" + userinfo.keySet());
        return NBSJSONObjectInstrumentation.toString(jObjTemp);
    }


    private void initViews() {

        titleBarBgV = findViewById(R.id.title_bar);

        titleTextView = (TextView) findViewById(R.id.kk_title_text);
        ImageView leftImageView = (ImageView) findViewById(R.id.left_bt);

        // If back will leave the screen, the delegate's backPressed flag is set first.
        // onBackPressed then either steps back in the WebView history or closes.
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if(isActivityBack())
                    ((ActivityDelegate)callback).backPressed.set(true);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        TextView close = (TextView)findViewById(R.id.right_bt_text);
        close.setText(R.string.kk_close);
        close.setVisibility(View.VISIBLE);
        // Close always leaves the screen, skipping the WebView history, and reports RESULT_OK.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                ((ActivityDelegate)callback).backPressed.set(true);
                goFinish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        mHTopProgressBar = (ProgressBar) findViewById(R.id.progress_bar_h);
        mCenterProgressBar = (ProgressBar) findViewById(R.id.progress_center);
        mLoadingText = (TextView) findViewById(R.id.error_info);

		title = getIntent().getStringExtra(WEB_TITLE);
        mSharePoper = new PopupLayer(findViewById(R.id.root_view));
		webView = (WebView) findViewById(R.id.webview);
		// The page starts hidden and is revealed by showWebView once progress reaches 74.
		webView.setVisibility(View.INVISIBLE);

		// title falls back to the activity_notify string, so it is never empty afterwards.
		if (TextUtils.isEmpty(title)) {
			title = getString(R.string.activity_notify);
		}

        if (titleBarColor != 0){
            titleBarBgV.setBackgroundColor(titleBarColor);
        }
        titleTextView.setMaxEms(10);
		titleTextView.setText(title);

        shareTitle = getIntent().getStringExtra(WEB_SHARE_TITLE);


        // Falls back to title, which makes shareTitle non-null for later equals calls.
        if(TextUtils.isEmpty(shareTitle)){
            shareTitle = title;
        }

        shareContent = getIntent().getStringExtra(WEB_SHARE_CONTNET);
        shareImagUrl = getIntent().getStringExtra(WEB_SHARE_IMAGE);
        shareUrl = getIntent().getStringExtra(WEB_SHARE_URL);

        ImageView rightButton = (ImageView) findViewById(R.id.right_bt);
        initShareContent();

	}


    /**
     * Runs from initViews and again when share settings arrive. The share button appears only when
     * intent content or server content exists. Visitors get the login dialog; others get the
     * popup, with server values preferred field by field.
     */
    private void initShareContent() {
        ImageView rightButton = (ImageView) findViewById(R.id.right_bt);
        if(TextUtils.isEmpty(shareContent)&&TextUtils.isEmpty(mShareConfigContent)){
            rightButton.setVisibility(View.INVISIBLE);
        }else {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setImageResource(R.drawable.app_share_icon);
            shareText = (TextView) findViewById(R.id.right_bt_text);
            shareText.setVisibility(View.GONE);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CommonSetting.getInstance().isVisitor()) {
                        AppUtil.showLoginDialog(ActionWebview.this);
                    } else {
                        try {
                            AppUtil.showPopupWithSix(ActionWebview.this, mSharePoper, shareTitle, 
                            		TextUtils.isEmpty(mShareConfigContent) ? shareContent : mShareConfigContent,
                                    TextUtils.isEmpty(mShareConfigUrl) ? shareUrl : mShareConfigUrl,  
                                    TextUtils.isEmpty(mShareConfigImgUrl) ? shareImagUrl : mShareConfigImgUrl, 
                                    shareTitle.equals(ResourceUtil.getStringByName("kk_my_invites")));
                            // The news-bulletin page reports one analytics event and every other
                            // page another.
                            if(getString(R.string.kk_news_bulletin).equals(title))
                                EventReporter.reportEvent(ActionWebview.this , "143" , "14303");
                            else
                                EventReporter.reportEvent(ActionWebview.this ,"180" , "18002");
                        }catch (Exception e){
                        }
                    }
                }
            });
        }
    }

    /**
     * 弹出等待提示框
     */
    private void showWaiting() {
        // The dialog is created once and reused; cancelling it acts as Back.
        if (mProgress == null) {
            mProgress = new LoadingDialog(this);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onBackPressed();
                }
            });
        }

        mProgress.setMessage(getString(R.string.kk_loading));
        mProgress.show();
    }

    @Override
    public void finish() {
        super.finish();
        if (ServerUrl.KK_SHOP_VIP_URL.getUrl().equals(msTempUrl)){
            CommonSetting.getInstance().isVisitor();
        }
        if (mRoomId > 0) {
			new RequestTask() {
				@Override
				public int getRequestType() {
					return 2043;
				}

				@Override
				public CallMessage buildCallMessage() {
					CallMessage msg = new CallMessage();
					msg.put("AppMessage", new AppMessage(2043, 1, mRc, null, null, null));
					return msg;
				}
			};
            EventManager.getInstance().dispatch(
					new AppMessage(2043, 1, mRc, null, null, null));
        }
    }

    /**
     * Stays RESULT_CANCELED unless the screen closes through back or close, or the page reports a
     * ticket purchase.
     */
    private int mRc = Activity.RESULT_CANCELED;

    /**
     * Leaves through the base back handling directly, bypassing the WebView history.
     */
    public void goFinish() {
        mRc = Activity.RESULT_OK;
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    /**
     * True when back should leave the screen: there is no WebView, the page is still the opening
     * URL, or there is no history. After one in-page link, for example, canGoBack is true and the
     * URL differs, so the WebView goes back instead.
     */
    private boolean isActivityBack(){
        return webView == null || msTempUrl.equals(webView.getUrl()) || !webView.canGoBack();
    }


    @Override
    public void onBackPressed() {
        if(isActivityBack()) {
            if(!TextUtils.isEmpty(shareTitle)&&shareTitle.equals(ResourceUtil.getStringByName("kk_my_invites"))) {
                EventReporter.reportPageEvent("myinvite_page", "98");
            }
            mRc = Activity.RESULT_OK;
            setResult(Activity.RESULT_OK);
            super.onBackPressed();
        }
        else
            webView.goBack();
    }


    /**
     * Created while the activity is constructed on the main thread, so every post runs on the UI
     * thread. onDestroy drops any posts still pending.
     */
    private  Handler mHandler = new Handler();


    class RoomParams {
        long roomId;
        int roomSource;
        int screenType;
    }

    /**
     * Defaults are roomId 0, roomSource 1 and screenType 2, and only URLs accepted by checkUrl are
     * parsed. For example, ?roomid=123&screenType=1 gives 123, 1, 1. With roomid=abc, the parse
     * throws, is caught, and every field keeps its default, so no room opens.
     */
    private RoomParams getRoomParams(String url) {
        RoomParams params = new RoomParams();
        params.roomSource = 1;
        params.screenType = 2;

        if(!checkUrl(url)){
            return params;
        }

        Uri uri = Uri.parse(url);
        try {
            String id = uri.getQueryParameter("roomid");
            Logger.logInfo(TAG, ">>>getQueryParameter roomId = " + id);
            if (!TextUtils.isEmpty(id)) {
                params.roomId = Long.parseLong(id);
            }
            String source = uri.getQueryParameter("roomSource"); 
            Logger.logInfo(TAG, ">>>getQueryParameter roomsource = " + source);
            if (!TextUtils.isEmpty(source)) {
                params.roomSource = Integer.parseInt(source);
            }

            String screenType = uri.getQueryParameter("screenType");
            Logger.logInfo(TAG, ">>>getQueryParameter screenType = " + screenType);
            if (!TextUtils.isEmpty(screenType)) {
                params.screenType = Integer.parseInt(screenType);
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return params;
    }

    private boolean checkUrl(String url) {
        return url.startsWith(M_URL_ROOM_1) || url.startsWith(M_URL_ROOM_5) || url.startsWith(M_URL_ROOM_7)
                || url.startsWith(WEB_URL_ROOM_1) || url.startsWith(WEB_URL_ROOM_5) || url.startsWith(WEB_URL_ROOM_7);
    }

    /**
     * Everything after the prefix must be the id. For example, prefix+"25" gives 25, while
     * prefix+"25&x=1" throws NumberFormatException and gives 0. Any other URL also gives 0.
     */
    private int getFamilyId(String url) {
        if (TextUtils.isEmpty(url)) {
            Logger.logWarning(TAG, "url error ==>" + url);
            return 0;
        }
        int familyId = 0;
        try {
            if (url.startsWith(WEB_URL_FAMILY_1)) {
                familyId = Integer.valueOf(url.substring(WEB_URL_FAMILY_1_LENGTH, url.length()));
            } else if (url.startsWith(WEB_URL_FAMILY_2)) {
                familyId = Integer.valueOf(url.substring(WEB_URL_FAMILY_2_LENGTH, url.length()));
            }else if (url.startsWith(WEB_URL_FAMILY_7)) {
                familyId = Integer.valueOf(url.substring(31, url.length()));
            }
        } catch (NumberFormatException e) {
            Logger.logDebug(TAG
                    , "not FAMILY url");
        }
        Logger.logDebug(TAG, "FAMILY="+ familyId);
        return familyId;
    }

    @Override
    protected  void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ActionWebview.class.getName());
        ActivityDelegate.pageName = "180";
        super.onResume();
        if (webView != null ) {
            // After a custom activity returns, userinfo is rebuilt. The lucky-draw page is
            // reloaded; any other page has its onResume called if it defines one.
            if (mbFlag) {
                resetUserInfo();
                if(TextUtils.equals(title, ActionWebview.this.getString(R.string.kk_room_more_game_lucky_draw))){
                    String javapScript = "javascript:location.reload()";
                    webView.loadUrl(javapScript);
                    Logger.logDebug(TAG, "load js=" + javapScript);
                }else{
                    String onResumeJs = "javascript:window.hasOwnProperty(\"onResume\") ? onResume() : void(0)";
                    webView.loadUrl(onResumeJs);
                    Logger.logDebug(TAG, "load js=" + onResumeJs);
                }
            }
        }
        // Cleared every time, so the refresh happens only once per launched activity.
        mbFlag = false;
        JSONObject paraObj = new JSONObject();
        try {
            paraObj.put("actyUrl",msUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }


    @Override
    protected  void onDestroy(){
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.clearCache(true);
            webView.loadUrl("");
            webView.destroy();
            webView = null;
        }
        // Pending posts could otherwise run after the views are gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        msTempUrl = null;
        msUrl = null;
    }

    @Override
    protected  void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ActionWebview.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected  void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ActionWebview.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected  void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ActionWebview.class.getName());
        super.onStop();
    }

    @Override
    public int getStatusBarColor() {
        // Matches the status bar to the custom title bar colour when one was given.
        if (titleBarColor != 0){
            return titleBarColor;
        }
        return super.getStatusBarColor();
    }

    /**
     * 调用系统播放器播放视频
     */
    public void startSystemPlay(String url) {
    	Intent tempIntent = new Intent(Intent.ACTION_VIEW);
    	String tempType="";
		// The extension check ignores case, so CLIP.MP4 gives video/mp4. An unlisted extension
		// gives "video/" with an empty subtype. If no app can play it, a toast is shown.
		if (url.toLowerCase(Locale.getDefault()).endsWith(".mp4")) {
			tempType= "mp4";
		} else if (url.toLowerCase(Locale.getDefault()).endsWith(".3gp")) {
			tempType= "3gp";
		} else if (url.toLowerCase(Locale.getDefault()).endsWith(".mov")) {
			tempType= "mov";
		} else if (url.toLowerCase(Locale.getDefault()).endsWith(".wmv")) {
			tempType= "wmv";
		}else if (url.toLowerCase(Locale.getDefault()).endsWith(".m3u8")) {
			tempType= "m3u8";
		}
		tempIntent.setDataAndType(Uri.parse(url), "video/" + tempType);
		try {
			startActivity(tempIntent);
		} catch (Exception e) {
			AppUtil.showToastByResId(this, R.string.kk_room_audio_play_failed);
			return;
		}
    }

    private void requestShareConfig(){
        // Runs on every page start. Each successful response overwrites the three share fields and
        // re-runs initShareContent.
        if(TextUtils.isEmpty(msUrl))return;
        NewsItemParser parser = new NewsItemParser(ActionWebview.this, result -> {
            if(result.isSuccess()){
                mShareConfigContent = result.getData().content;
                mShareConfigImgUrl = result.getData().img;
                mShareConfigUrl = result.getData().shareUrl;
                initShareContent();
            }
        }, msUrl);
        RequestDispatcher.getInstance().submit(parser);
    }
}
