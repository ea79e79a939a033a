/*
 * Shows a web page in a popup window with a close button and a progress spinner. The constructor
 * inflates the layout, configures the WebView, sets the window height and wires the clients and
 * the script bridge. showAt then displays the window, records the URL's host and loads the page.
 * Links to that host stay in the view, and other links are handed to an external viewer. Page
 * script reaches the app through the object registered as "Application", which can return a JSON
 * snapshot of the signed-in user, start activities, play videos and copy text.
 */
package com.galmeto.meshow.room.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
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
 * almost full screen
 */

@NBSInstrumented
public class AlmostFullScreenPop extends KKPopupWindow {
	public static final String TAG = AlmostFullScreenPop.class.getSimpleName();

	private Context context;
	private Handler mainHandler;

	private View contentView;
	private CornersWebView webView;
	private ImageView closeButton;

	private ProgressBar progressBar;

	/**
	 * Serves as the lock held while progress updates are posted to the main looper.
	 */
	private Object progressLock = new Object();
	/**
	 * Filled once, during construction, and read whenever script asks for user info.
	 */
	private HashMap<String, String> userParams = new HashMap<>();
	/**
	 * Holds the host of the last URL given to showAt. While it is null, every navigation is sent
	 * to an external viewer.
	 */
	private String allowedHost;

	public AlmostFullScreenPop(Context context) {
		// The window starts as MATCH_PARENT in both directions and focusable; the height is
		// replaced further down.
		super(LayoutInflater.from(context).inflate(R.layout.kk_week_star_pop_window, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		this.context = context;
		mainHandler = new Handler(context.getMainLooper());
		contentView = getContentView();
		webView = (CornersWebView) contentView.findViewById(R.id.web_view);
		closeButton = (ImageView)contentView.findViewById(R.id.img_close);
		progressBar = (ProgressBar)contentView.findViewById(R.id.kk_room_action_webview_progress);
		webView.setCornerRadii(AppUtil.dpToPx(20.0F), AppUtil.dpToPx(20.0F), 0.0F, 0.0F);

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
		// Returning true consumes the long press, so the WebView shows no selection or context
		// menu of its own.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				NBSActionInstrumentation.onLongClickEventEnter(view,this);
				NBSActionInstrumentation.onLongClickEventExit();
				return true;
			}
		});
		webView.setLayerType(View.LAYER_TYPE_NONE, null);

		// The height is 80% of the value AppUtil.getConfigCode returns, truncated to an int; for
		// example, 2000 gives 1600.
		double para = (double) AppUtil.getConfigCode();
		this.setHeight((int)(para * 0.8d));

		initWebView();

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSActionInstrumentation.onClickEventEnter(view,this);
				if(isShowing())
					dismiss();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		configurePopup();
	}

	/**
	 * Copies userParams into a JSONObject; a pair that put rejects is skipped after its stack
	 * trace is printed. All values are strings, so a userId of 123 appears as "123".
	 */
	private String buildUserInfoJson() {
		JSONObject userInfoJSON = new JSONObject();
		for (Map.Entry<String, String> entry : userParams.entrySet()) {
			try {
				userInfoJSON.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// 内容含token，只记录键的数量
		Logger.logDebug(TAG, "json info=" + userInfoJSON.length() + " keys");
		return NBSJSONObjectInstrumentation.toString(userInfoJSON);
	}

	private class ProgressChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(final WebView view, final int newProgress) {

			// Visibility changes are posted to the main looper. Below 74 the spinner shows and the
			// page is hidden; from 74 on, the page is shown. For example, 60 hides the page and 80
			// reveals it.
			synchronized (progressLock) {
				mainHandler.post(()->{
					if(newProgress < 74){
						progressBar.setVisibility(View.VISIBLE);
						webView.setVisibility(View.INVISIBLE);
					}else{
						progressBar.setVisibility(View.GONE);
						webView.setVisibility(View.VISIBLE);
					}
					});
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
		}
	}

	private void configurePopup() {
		this.setAnimationStyle(android.R.style.Animation_Dialog);
		this.setOutsideTouchable(true);
		this.setFocusable(true);
	}

	private void initWebView() {
		// Mixed content mode exists only from API 21. Compatibility mode lets an HTTPS page load
		// some HTTP content.
		if(Build.VERSION.SDK_INT >= 21){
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

		// Script calls the @JavascriptInterface methods of JsInterface through the name
		// Application.
		webView.addJavascriptInterface(new JsInterface(), "Application");
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new ProgressChromeClient());
		webView.setLayerType(View.LAYER_TYPE_NONE, null);

		// User data is captured only here, at construction, so later changes to the signed-in user
		// are not seen by getUserInfo.
		fillUserParams();
	}

	private void fillUserParams() {
		// userId is added only when it is positive, and avatar, nickname and phone only when they
		// are non-empty. Sex, money, levels, vip type, actor flag, appId and language are always
		// added, as strings.
		userParams.clear();

		if (CommonSetting.getInstance().getUserId() > 0)
			userParams.put("userId", String.valueOf(CommonSetting.getInstance().getUserId()));
		// The token is added whenever it is non-empty, and also when statistics are enabled, even
		// if it is empty.
		if (AppSettings.isStatisticsEnabled || !TextUtils.isEmpty(CommonSetting.getInstance().getToken()))
			userParams.put("token", CommonSetting.getInstance().getToken());
		userParams.put("sex", String.valueOf(CommonSetting.getInstance().getSex()));
		if (!TextUtils.isEmpty(CommonSetting.getInstance().getAvatarUrl()))
			userParams.put("avatarUrl", CommonSetting.getInstance().getAvatarUrl());
		userParams.put("currentMoney", String.valueOf(CommonSetting.getInstance().getMoney()));
		if (!TextUtils.isEmpty(CommonSetting.getInstance().getNickName()))
			userParams.put("nickName", CommonSetting.getInstance().getNickName());
		if (!TextUtils.isEmpty(CommonSetting.getInstance().getPhoneNumber()))
			userParams.put("phoneNumber", CommonSetting.getInstance().getPhoneNumber());
		userParams.put("richLv", String.valueOf(CommonSetting.getInstance().getRichLevel()));
		userParams.put("vipType",  String.valueOf(CommonSetting.getInstance().getVipType()));
		userParams.put("isActor", String.valueOf(CommonSetting.getInstance().getIsActor()));
		userParams.put("appId", String.valueOf(AppSettings.serverType));
		userParams.put("l", CommonSetting.getInstance().getLanguage());
	}


	@NBSInstrumented
	private class MyWebViewClient extends NBSWebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			// Returning false keeps same-host links in the WebView; the host comparison ignores
			// case. Any other link is sent to an ACTION_VIEW intent and not loaded here. If no app
			// can open it, the exception is printed and the link is still not loaded.
			if (allowedHost != null && allowedHost.equalsIgnoreCase(uri.getHost())) {
				return false;
			}
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Hides the spinner at the end of the load even if the last progress callback showed
			// it.
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			progressBar.setVisibility(View.VISIBLE);

			// Every page start reports one event carrying enterId 1.
			HashMap<String, Object> data = new HashMap<>();
			data.put("enterId", 1);
			EventReporter.report("905", "300100", data);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
			Logger.logDebug(TAG, "onReceivedSslError...");
			DialogKit.DialogBuilder dialogBuilder = new DialogKit.DialogBuilder(context);
			final String message;
			// Only the message text depends on the primary error type. Both buttons call cancel,
			// so whichever is pressed, the request is cancelled and the page does not load.
			switch (error.getPrimaryError()) {
				case SslError.SSL_NOTYETVALID:
					message = "The certificate is not yet valid.";
					break;
				case SslError.SSL_EXPIRED:
					message = "The certificate has expired.";
					break;
				case SslError.SSL_IDMISMATCH:
					message = "The certificate Hostname mismatch.";
					break;
				case SslError.SSL_UNTRUSTED:
					message = "The certificate authority is not trusted.";
					break;
				default:
					message = "SSL Certificate error.";
					break;
			}
			dialogBuilder.setTitle("SSL Certificate Error");
			dialogBuilder.setMessage(message + " The page will not be loaded.");
			dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.cancel();
				}
			});
			dialogBuilder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.cancel();
				}
			});
			dialogBuilder.create().show();
		}
	}

	private class JsInterface {
		@JavascriptInterface
		@SuppressLint("DefaultLocale")
		public void startVideo(String videoAddress) {
			Logger.logDebug(TAG, "startVideo videoAddress = " + videoAddress);

			// A null address is ignored; any other string goes to playVideo.
			if (videoAddress == null) {
				return;
			}
			playVideo(videoAddress);
		}

		@JavascriptInterface
		public void inviteFriendRegister(String code) {
			AppUtil.copyToClipboard(code);
		}

		@JavascriptInterface
		public void complete(boolean success) {
			if (success) {
				Logger.logDebug(TAG, "comment success");
			} else {
				Logger.logDebug(TAG, "comment failed//");
			}
		}

		@JavascriptInterface
		public String getUserInfo() {
			// Visitors get null; signed-in users get the JSON built from userParams.
			String userInfo = null;
			if (!CommonSetting.getInstance().isVisitor()) {
				userInfo = buildUserInfoJson();
			}
			// 内容含token，不写入日志
			Logger.logDebug(TAG, "userInfo==" + (userInfo == null ? "null" : "[hidden]"));

			return userInfo;
		}

		@JavascriptInterface
		public void startCustomActivity(String className, String[] keys,
										String[] values) {

			Intent intent = null;
			try {
				// The class is looked up with Class.forName; if that fails, the call returns
				// without starting anything.
				intent = new Intent(context, Class.forName(className));
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// A pair is added only when its index exists in both arrays and both key and value are
			// non-empty; extra keys beyond values.length are skipped.
			if (keys != null && keys.length > 0 && values != null) {
				for (int i = 0; i < keys.length; i++) {
					if (i < values.length) {
						if (!TextUtils.isEmpty(keys[i])
								&& !TextUtils.isEmpty(values[i])) {
							try {
								// A value that parses as a long becomes a Long extra, and anything
								// else falls back to a String. For example, "42" becomes 42L and
								// "abc" stays "abc".
								intent.putExtra(keys[i], Long.valueOf(values[i]));
							} catch (Exception e) {
								intent.putExtra(keys[i], values[i]);
							}

						}
					}

				}
			}
			context.startActivity(intent);
		}

		@JavascriptInterface
		public void notify(String resultInfo) {
			Logger.logDebug(TAG, "resultInfo=" + resultInfo);
		}

		@JavascriptInterface
		public void openHardware(){
			// JavaScript interface calls arrive off the main thread, so the layer change is posted
			// to the main looper.
			if (Build.VERSION.SDK_INT >= 11) {
				Logger.logDebug(TAG, "close hardware");
				mainHandler.post(() -> webView.setLayerType(View.LAYER_TYPE_HARDWARE, null));
			}
		}
	}

	public void playVideo(String videoUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The MIME type is "video/" plus the recognised extension, matched case-insensitively; for
		// example, clip.MP4 gives video/mp4. An unmatched URL gets no extension in its type.
		String ext = "";
		if (videoUrl.toLowerCase(Locale.getDefault()).endsWith(".mp4")) {
			ext = "mp4";
		} else if (videoUrl.toLowerCase(Locale.getDefault()).endsWith(".3gp")) {
			ext = "3gp";
		} else if (videoUrl.toLowerCase(Locale.getDefault()).endsWith(".mov")) {
			ext = "mov";
		} else if (videoUrl.toLowerCase(Locale.getDefault()).endsWith(".wmv")) {
			ext = "wmv";
		} else if (videoUrl.toLowerCase(Locale.getDefault()).endsWith(".m3u8")) {
			ext = "m3u8";
		}
		intent.setDataAndType(Uri.parse(videoUrl), "video/" + ext);
		// If no app accepts the intent, a toast reports the failure instead of the exception
		// escaping.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			AppUtil.showToastByResId(context, R.string.kk_room_audio_play_failed);
		}
	}

	public void showAt(View parent, int gravity, int offsetX, int offsetY, String url) {
		// The window is shown first. allowedHost is set before loadUrl, so links and redirects
		// from the new page are compared with this URL's host.
		showAtLocation(parent, gravity, offsetX , offsetY);
		allowedHost = url == null ? null : Uri.parse(url).getHost();
		webView.loadUrl(url);
	}
}
