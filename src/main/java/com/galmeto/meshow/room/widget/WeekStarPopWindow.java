/*
 * Pops up a near-full-screen window that loads a web page in a rounded WebView, with a close
 * button and a loading spinner. showUrl records the host of the given address and loads it, and
 * the WebView client stores each page address as loading starts. The JavaScript bridge named
 * Application compares that address with the recorded host before handing the page the user's
 * profile snapshot or starting an app screen. The profile is gathered once, while the constructor
 * sets up the WebView, and bridge calls arrive off the main thread, so view changes they cause are
 * posted to mainHandler.
 */
package com.galmeto.meshow.room.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.cfg.AppSettings;
import com.galmeto.kkcommon.pop.KKPopupWindow;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.DialogKit;
import com.galmeto.meshow.room.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人气周星pop
 */
@NBSInstrumented
public class WeekStarPopWindow extends KKPopupWindow {
    public static final String TAG = WeekStarPopWindow.class.getSimpleName();
    private CornersWebView webView;
    private ImageView closeButton;
    private Context context;
    private Object lock = new Object();
    private ProgressBar progressBar;
    /**
     * Handler on the context's main looper; the bridge and progress callbacks post view changes
     * through it.
     */
    private Handler mainHandler;

    public WeekStarPopWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.kk_week_star_pop_window, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.context = context;
        mainHandler = new Handler(context.getMainLooper());
        contentView = getContentView();
        webView = (CornersWebView) contentView.findViewById(R.id.web_view);
        closeButton = (ImageView) contentView.findViewById(R.id.img_close);
        progressBar = (ProgressBar) contentView.findViewById(R.id.kk_room_action_webview_progress);
        // CornersWebView gets 20 dp for its first two radii and 0 for the last two.
        webView.setCornerRadii(AppUtil.dpToPx(20F), AppUtil.dpToPx(20F), 0, 0);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setClickable(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Returning true consumes every long press, so the WebView's default long-press handling
        // does not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
        });
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        // The height is 80 percent of AppUtil.getConfigCode(), truncated to an int; the width
        // stays MATCH_PARENT from the super call.
        setHeight((int) (AppUtil.getConfigCode() * 0.8));
        setupWebView();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Dismisses only when the window is up.
                if (isShowing()) dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        setupPopupStyle();
    }

    private View contentView;

    /**
     * Profile values for the page, keyed by the names the page reads; fillUserParams fills the map
     * and buildUserInfoJson turns it into JSON.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Both addresses are written on the main thread and read on the bridge thread, hence volatile:
     * allowedHost comes from showUrl and pageUrl from onPageStarted.
     */
    private volatile String allowedHost;
    private volatile String pageUrl;

    /**
     * Copies every entry of params into one JSON object and returns its text. getUserInfo, its
     * only caller, runs it only for a signed-in user on the allowed host.
     */
    private String buildUserInfoJson() {
        JSONObject json = new JSONObject();

        for (Map.Entry<String, String> m : params.entrySet()) {
            try {
                json.put(m.getKey(), m.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // the values hold the token and phone number, so only the keys are logged
        Logger.logDebug(TAG, "json info keys=" + params.keySet());
        return NBSJSONObjectInstrumentation.toString(json);
    }

    private void setupPopupStyle() {
        setAnimationStyle(android.R.style.Animation_Dialog);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private void setupWebView() {
        // Mixed-content mode exists only from Lollipop on, and compatibility mode lets the page
        // load some insecure subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setClickable(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // Exposes JsBridge to page script as the global object Application.
        webView.addJavascriptInterface(new JsBridge(), "Application");
        MyWebViewClient client = new MyWebViewClient();
        webView.setWebViewClient(client);
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        // The profile snapshot is taken here, once per window, so later changes to the user's
        // settings do not reach getUserInfo until a new window is built.
        fillUserParams();
    }

    /**
     * Always sets sex, currentMoney, richLv, vipType, isActor, appId and l; sets userId only when
     * it is positive, and avatarUrl, nickName and phoneNumber only when they are non-empty.
     */
    private void fillUserParams() {
        params.clear();

        long mUserId = CommonSetting.getInstance().getUserId();
        if (mUserId > 0) {
            params.put("userId", String.valueOf(mUserId));
        }


        // The token is added whenever statistics are enabled, even if it is empty, and otherwise
        // only when it is non-empty.
        if (AppSettings.isStatisticsEnabled || !TextUtils.isEmpty(CommonSetting.getInstance().getToken())) {
            params.put("token", CommonSetting.getInstance().getToken());
        }

        params.put("sex", String.valueOf(CommonSetting.getInstance().getSex()));
        if (!TextUtils.isEmpty(CommonSetting.getInstance().getAvatarUrl())) {
            params.put("avatarUrl", CommonSetting.getInstance().getAvatarUrl());
        }
        params.put("currentMoney", String.valueOf(CommonSetting.getInstance().getMoney()));
        if (!TextUtils.isEmpty(CommonSetting.getInstance().getNickName()))
            params.put("nickName", CommonSetting.getInstance().getNickName());
        if (!TextUtils.isEmpty(CommonSetting.getInstance().getPhoneNumber())) {
            params.put("phoneNumber", CommonSetting.getInstance().getPhoneNumber());
        }

        params.put("richLv", String.valueOf(CommonSetting.getInstance().getRichLevel()));
        params.put("vipType", String.valueOf(CommonSetting.getInstance().getVipType()));
        params.put("isActor", String.valueOf(CommonSetting.getInstance().isActor()));
        params.put("appId", String.valueOf(AppSettings.serverType));
        params.put("l", CommonSetting.getInstance().getLanguage());

    }

    /**
     * Shows the window, then stores the host before loadUrl so the bridge's gate is set before any
     * page script runs. A URL with no host leaves allowedHost null, and isLoadedPage then rejects
     * every page.
     */
    public void showUrl(View parent, int gravity, int x, int y, String url) {
        showAtLocation(parent, gravity, x, y);
        allowedHost = Uri.parse(url).getHost();
        webView.loadUrl(url);
    }

    private class JsBridge {

        @JavascriptInterface
        public String getUserInfo() {
            // Stays null for visitors and for pages off the allowed host, so such a page receives
            // null instead of the JSON.
            String userInfo = null;
            if (!CommonSetting.getInstance().isVisitor() && isLoadedPage()) {
                userInfo = buildUserInfoJson();
            }
            // Logs only whether data was returned, never its content.
            Logger.logDebug(TAG, "userInfo==" + (userInfo == null ? "null" : "<hidden>"));
            return userInfo;
        }

        /**
         * complete and notify only log what the page reports.
         */
        @JavascriptInterface
        public void complete(boolean success) {
            if (success) {
                Logger.logDebug(TAG, "comment success");
            } else {
                Logger.logDebug(TAG, "comment failed//");
            }
        }

        @JavascriptInterface
        public void notify(String resultInfo) {
            Logger.logDebug(TAG, "resultInfo=" + resultInfo);
        }

        @JavascriptInterface
        public void openHardware() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Logger.logDebug(TAG, "close hardware");
                // Bridge methods run off the main thread, so the layer change is posted to the
                // main looper.
                mainHandler.post(() -> webView.setLayerType(View.LAYER_TYPE_HARDWARE, null));
            }
        }

        @JavascriptInterface
        public void inviteFriendRegister(String url) {
            // Copies the given text to the clipboard.
            AppUtil.copyToClipboard(url);
        }

        @JavascriptInterface
        public void startCustomActivity(String fullName, String[] keys, String[] values) {
            // Refuses when the current page is not on the host that showUrl loaded.
            if (!isLoadedPage()) {
                return;
            }
            Class<?> clazz;
            try {
                // An unknown class name ends the call without starting anything.
                clazz = Class.forName(fullName);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            Intent intent = new Intent(context, clazz);
            // Each key pairs with the value at the same index, and pairs with an empty side, or
            // keys past the end of values, are skipped. A value that parses as a long goes in as a
            // Long, otherwise as a String: values 42 and abc give a Long 42 and a String abc.
            if (keys != null && keys.length > 0 && values != null) {
                for (int i = 0; i < keys.length; i++) {
                    if (i < values.length && !TextUtils.isEmpty(keys[i]) && !TextUtils.isEmpty(values[i])) {
                        try {
                            intent.putExtra(keys[i], Long.valueOf(values[i]));
                        } catch (Exception e) {
                            intent.putExtra(keys[i], values[i]);
                        }
                    }
                }
            }
            context.startActivity(intent);
        }

        @SuppressLint("DefaultLocale")
        @JavascriptInterface
        public void startVideo(String videoAddress) {

            Logger.logDebug(TAG, "startVideo videoAddress = "
                    + videoAddress);
            // A null address is ignored; any other goes to playVideo.
            if (videoAddress == null)
                return;

            playVideo(videoAddress);
        }
    }

    /**
     * Whether the page shown is on the host of the one that showUrl gave: only that page may start
     * the app's screens and read the user's session and profile, not one that it led to.
     */
    private boolean isLoadedPage() {
        String host = pageUrl != null ? Uri.parse(pageUrl).getHost() : null;
        return host != null && host.equalsIgnoreCase(allowedHost);
    }

    /**
     * Opens the address with a view intent typed video/ plus a subtype taken from the extension,
     * matched without regard to case, so clip.MP4 gives video/mp4. An unknown extension leaves the
     * subtype empty, giving video/. If nothing handles the intent, the exception is caught and a
     * play-failed toast shows.
     */
    public void playVideo(String videoAddress) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = "";
        if (videoAddress.toLowerCase(Locale.getDefault()).endsWith(".mp4")) {
            type = "mp4";
        } else if (videoAddress.toLowerCase(Locale.getDefault()).endsWith(".3gp")) {
            type = "3gp";
        } else if (videoAddress.toLowerCase(Locale.getDefault()).endsWith(".mov")) {
            type = "mov";
        } else if (videoAddress.toLowerCase(Locale.getDefault()).endsWith(".wmv")) {
            type = "wmv";
        } else if (videoAddress.toLowerCase(Locale.getDefault()).endsWith(".m3u8")) {
            type = "m3u8";
        }

        Uri uri = Uri.parse(videoAddress);
        intent.setDataAndType(uri, "video/" + type);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            AppUtil.showToastByResId(context, R.string.kk_room_audio_play_failed);
        }
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        }

        @Override
        public void onProgressChanged(final WebView view, int newProgress) {
            // The view changes run later, on the main looper.
            synchronized (lock) {
                mainHandler.post(() -> {
                    // Below 74 the spinner shows and the page stays invisible but keeps its
                    // layout; at 74 or more the page shows and the spinner goes. Example: progress
                    // 50 keeps the spinner, and 80 reveals the page.
                    if (newProgress >= 74) {
                        progressBar.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.INVISIBLE);
                    }
                });
                super.onProgressChanged(view, newProgress);
            }
        }
    }

    @NBSInstrumented
    private class MyWebViewClient extends NBSWebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Finishing and failing both hide the spinner.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Stored first so the bridge's host check follows the page now loading rather than the
            // one showUrl asked for.
            pageUrl = url;
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
            // Reports a fixed event with enterId 1 on every page start.
            final HashMap<String, Object> mapValue = new HashMap<>();
            mapValue.put("enterId", 1);        //进入
            EventReporter.report("905", "300100", mapValue);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            progressBar.setVisibility(View.GONE);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true without loading anything means the WebView does not follow the
            // navigations that reach this hook, such as link taps.
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // the certificate error stops the page from loading
            Logger.logDebug(TAG, "onReceivedSslError...");
            DialogKit.DialogBuilder builder = new DialogKit.DialogBuilder(context);

            final String message;

            // Picks the dialog text from the primary error, and any code not listed uses the
            // generic text. Example: an expired certificate shows "The certificate has expired.
            // The page will not be loaded."
            int errorCode = error.getPrimaryError();
            switch (errorCode) {
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
                default:
                    message = "SSL Certificate error.";
                    break;
            }

            String sslMsg = message + " The page will not be loaded.";

            builder.setTitle("SSL Certificate Error");
            builder.setMessage(sslMsg);
            // Both buttons call cancel, so the dialog offers no way to proceed.
            builder.setPositiveButton("OK",
                    (dialog, which) -> handler.cancel());
            builder.setNegativeButton("cancel",
                    (dialog, which) -> handler.cancel());
            builder.create().show();

        }
    }
}
