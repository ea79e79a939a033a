/*
 * Hosts an in-room activity web page inside a popup and exposes two JavaScript bridges,
 * "bannerAPIJava" and "Application", through which the page can read the user's profile, launch
 * app screens, play video, copy text and switch rendering mode. getView must run first: it
 * inflates and configures the WebView and snapshots user data into params, and loadUrl does
 * nothing while webView is still null. loadUrl records the target host in allowedHost, and
 * MyWebViewClient records each started page in pageUrl. isLoadedPage compares the two, so bridge
 * methods that return user data or start screens act only while the current page is on that host.
 * release tears the WebView down.
 */
package com.galmeto.meshow.room;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.cfg.AppSettings;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.DialogKit;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.LocalSettings;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies the view, background, animation and size that the popup host reads through
 * PopupContent.
 */
@NBSInstrumented
public class RoomActionWebViewDialog implements PopupContent {

	public static final String TAG = RoomActionWebViewDialog.class.getSimpleName();

	/**
	 * These views are all assigned in getView and stay null until then.
	 */
	private WebView webView;
	private ProgressBar progressBar;
	private View shareButton;

	private Context context;
	/**
	 * Bound to the context's main looper so bridge methods, which WebView calls on a background
	 * thread, can post view changes back to the UI thread.
	 */
	private Handler mainHandler;
	/**
	 * keep links always in webView
	 */
	public boolean keepLinksInView = false;

	/**
	 * Snapshot of user fields taken in getView; later changes to CommonSetting are not seen until
	 * getView runs again.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	private View.OnClickListener clickListener;
	private View rootView;
	/**
	 * Both host fields are volatile because loadUrl and onPageStarted write them on the UI thread
	 * while isLoadedPage reads them on the JavaScript bridge thread.
	 */
	private volatile String allowedHost;
	private volatile String pageUrl;

	public RoomActionWebViewDialog(Context context) {
		this.context = context;
		mainHandler = new Handler(context.getMainLooper());
	}

	/**
	 * 用户验证信息转成 JSON 字符串
	 */
	private String toJsonString() {
		// Each params entry becomes a string-valued JSON member; an empty map yields "{}".
		JSONObject json = new JSONObject();
		for (Map.Entry<String, String> entry : this.params.entrySet()) {
			try {
				json.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Logger.logDebug(TAG, "json info=" + NBSJSONObjectInstrumentation.toString(json));
		return NBSJSONObjectInstrumentation.toString(json);
	}

	private void populateUserParams() {
		// Cleared first so a repeated getView does not keep keys that no longer apply, such as a
		// nickname that became empty.
		this.params.clear();
		// userId is added only for a positive id; avatar, nickname and phone only when non-empty;
		// every value is stored as a string, so isActor true becomes "true".
		if (CommonSetting.getInstance().getUserId() > 0) {
			this.params.put("userId", String.valueOf(CommonSetting.getInstance().getUserId()));
		}
		// The token key appears when the statistics flag is set, even with an empty token, or
		// whenever a token exists; with the flag off and no token it is absent.
		if (AppSettings.isStatisticsEnabled
				|| !TextUtils.isEmpty(CommonSetting.getInstance().getToken())) {
			this.params.put("token", CommonSetting.getInstance().getToken());
		}
		this.params.put("sex", String.valueOf(CommonSetting.getInstance().getSex()));
		if (!TextUtils.isEmpty(CommonSetting.getInstance().getAvatarUrl())) {
			this.params.put("avatarUrl", CommonSetting.getInstance().getAvatarUrl());
		}
		this.params.put("currentMoney", String.valueOf(CommonSetting.getInstance().getMoney()));
		if (!TextUtils.isEmpty(CommonSetting.getInstance().getNickName())) {
			this.params.put("nickName", CommonSetting.getInstance().getNickName());
		}
		if (!TextUtils.isEmpty(CommonSetting.getInstance().getPhoneNumber())) {
			this.params.put("phoneNumber", CommonSetting.getInstance().getPhoneNumber());
		}
		this.params.put("richLv", String.valueOf(CommonSetting.getInstance().getRichLevel()));
		this.params.put("vipType", String.valueOf(CommonSetting.getInstance().getVipType()));
		this.params.put("isActor", String.valueOf(CommonSetting.getInstance().isActor()));
		this.params.put("appId", String.valueOf(AppSettings.serverType));
		this.params.put("l", CommonSetting.getInstance().getLParam());
	}

	@Override
	public Drawable getBackground() {
		return context.getResources().getDrawable(R.drawable.kk_bg_transparent);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View getView() {
		// Inflated with no parent because the popup host attaches the returned view itself.
		rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_action_webview, null);
		progressBar = (ProgressBar) rootView.findViewById(R.id.kk_room_action_webview_progress);
		webView = (WebView) rootView.findViewById(R.id.kk_room_action_webview);
		shareButton = rootView.findViewById(R.id.kk_room_action_webview_share);

		// On API 21 and above the compatibility mixed-content mode lets a secure page load some
		// insecure subresources.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setClickable(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportZoom(true);
		// 启用 DOM 存储
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		// 启用缓存
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// The page reaches these objects as window.bannerAPIJava and window.Application; both
		// share the same host check through isLoadedPage.
		webView.addJavascriptInterface(new BannerJsInterface(), "bannerAPIJava");
		webView.addJavascriptInterface(new CommonJsInterface(), "Application");
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new ProgressWebChromeClient());

		// Starts with no layer; either openHardware bridge method can switch to a hardware layer
		// later at the page's request.
		webView.setLayerType(View.LAYER_TYPE_NONE, null);

		// The listener is read at click time, so setClickListener may be called before or after
		// getView.
		shareButton.setOnClickListener(v -> {
			if (clickListener != null) {
				clickListener.onClick(v);
			}
		});

		populateUserParams();
		return rootView;
	}

	/**
	 * Stops loading and clears state before destroy; the call is skipped if getView never ran.
	 */
	public void destroyWebView() {
		if (webView != null) {
			webView.stopLoading();
			webView.clearFormData();
			webView.clearAnimation();
			webView.clearDisappearingChildren();
			webView.clearHistory();
			webView.destroyDrawingCache();
			webView.destroy();
		}
	}

	public void setKeepLinksInView(boolean keepLinksInView) {
		this.keepLinksInView = keepLinksInView;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * The host is recorded before loading, so by the time onPageStarted sets pageUrl for this
	 * load, isLoadedPage has the host to compare against.
	 */
	public void loadUrl(String url) {
		if (webView != null) {
			allowedHost = Uri.parse(url).getHost();
			webView.loadUrl(url);
		}
	}

	@NBSInstrumented
	private class BannerJsInterface {
		/**
		 * Rebuilt from scratch on every getUserInfo call.
		 */
		private JSONObject userInfoJson;

		@JavascriptInterface
		public void onTicketPurchased(int restTime) {
			// Negative remaining time is clamped, so -5 is stored as 0.
			if (restTime < 0) {
				restTime = 0;
			}
			LocalSettings.getInstance().setTicketRestTime(restTime);
		}

		/**
		 * 获取验证用户身份的参数
		 */
		@JavascriptInterface
		public String getUserInfo() {
			// Returns an empty string for visitors or when the current page is not on the loaded
			// host.
			if (CommonSetting.getInstance().isVisitor() || !isLoadedPage()) {
				return "";
			}
			// Fields are read live from LocalSettings at call time, while the userId value,
			// isStealth and l come from CommonSetting.
			userInfoJson = new JSONObject();
			try {
				if (LocalSettings.getInstance().getUserId() > 0) {
					userInfoJson.put("userId", CommonSetting.getInstance().getUserId());
				}
				if (AppSettings.isStatisticsEnabled
						|| !TextUtils.isEmpty(LocalSettings.getInstance().getToken())) {
					userInfoJson.put("token", LocalSettings.getInstance().getToken());
				}
				userInfoJson.put("sex", String.valueOf(LocalSettings.getInstance().getSex()));
				if (!TextUtils.isEmpty(LocalSettings.getInstance().getAvatarUrl())) {
					userInfoJson.put("avatarUrl", LocalSettings.getInstance().getAvatarUrl());
				}
				userInfoJson.put("currentMoney", String.valueOf(LocalSettings.getInstance().getMoney()));
				if (!TextUtils.isEmpty(LocalSettings.getInstance().getNickName())) {
					userInfoJson.put("nickName", LocalSettings.getInstance().getNickName());
				}
				if (!TextUtils.isEmpty(LocalSettings.getInstance().getPhoneNumber())) {
					userInfoJson.put("phoneNumber", LocalSettings.getInstance().getPhoneNumber());
				}
				userInfoJson.put("richLv", String.valueOf(LocalSettings.getInstance().getRichLevel()));
				userInfoJson.put("vipType", String.valueOf(LocalSettings.getInstance().getVipType()));
				userInfoJson.put("isActor", String.valueOf(LocalSettings.getInstance().isActor()));
				userInfoJson.put("appId", String.valueOf(AppSettings.serverType));
				userInfoJson.put("isStealth", String.valueOf(CommonSetting.getInstance().isStealth()));

				userInfoJson.put("l", CommonSetting.getInstance().getLParam());
			} catch (JSONException e) {
				e.printStackTrace();

			}
			// Whatever members were added before any exception are still returned.
			return NBSJSONObjectInstrumentation.toString(userInfoJson);
		}

		@JavascriptInterface
		@SuppressLint("DefaultLocale")
		public void startVideo(String videoUrl) {
			if (videoUrl == null)
				return;
			playVideo(videoUrl);
		}

		@JavascriptInterface
		public void inviteFriendRegister(String text) {
			AppUtil.copyToClipboard(text);
		}

		@JavascriptInterface
		public void openHardware() {
			// The layer change is posted to the main thread because view methods must run there;
			// the null check covers a call arriving before getView.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mainHandler.post(() -> {
					if (webView != null) {
						webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
					}
				});

			}
		}

		@JavascriptInterface
		public void showNativeToast(String str) {
			AppUtil.showToast(str);
		}

		@JavascriptInterface
		public void goToActivityWeb(String title, String url) {
			// Opens the separate web screen only for a non-empty URL from the loaded host; an
			// empty title falls back to the activity_notify string.
			if (!TextUtils.isEmpty(url) && isLoadedPage()) {
				Intent intent = new Intent(context, ActionWebview.class);
				intent.putExtra("ActionWebview.url", url);
				if (TextUtils.isEmpty(title)) {
					intent.putExtra("ActionWebview.title",
							context.getString(R.string.activity_notify));
				} else {
					intent.putExtra("ActionWebview.title", title);
				}
				context.startActivity(intent);
			}
		}

		@JavascriptInterface
		public void startCustomActivity(String className, String[] keys, String[] values) {
			if (!isLoadedPage()) {
				return;
			}
			Intent intent = null;
			try {
				intent = new Intent(context, Class.forName(className));
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if (keys != null && keys.length > 0 && values != null) {
				int size = keys.length;
				for (int i = 0; i < size; i++) {
					// Keys beyond the end of values are ignored, and pairs with an empty key or
					// value are skipped.
					if (i < values.length) {
						if (!TextUtils.isEmpty(keys[i]) && !TextUtils.isEmpty(values[i])) {
							try {
								// Numeric values go in as Long extras, anything else as strings:
								// keys ["id","tag"] with values ["42","abc"] give id=42L and
								// tag="abc", and "12.5" stays a string.
								intent.putExtra(keys[i], Long.valueOf(values[i]));
							} catch (Exception ignored) {
								intent.putExtra(keys[i], values[i]);
							}
						}
					}
				}
			}
			context.startActivity(intent);
		}

	}

	/**
	 * Mirrors most banner bridge methods under the name "Application"; complete and notify only
	 * log what the page reports.
	 */
	private class CommonJsInterface {

		@JavascriptInterface
		public void complete(boolean isSuccess) {
			if (isSuccess) {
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
		public String getUserInfo() {
			// Unlike the banner bridge, this returns null rather than an empty string when the
			// user is a visitor or the page is on another host.
			String jsonStr = null;
			if (!CommonSetting.getInstance().isVisitor() && isLoadedPage()) {
				// Serialises the params snapshot taken in getView, not live settings.
				jsonStr = toJsonString();
			}
			Logger.logDebug(TAG, "userInfo==" + jsonStr);
			return jsonStr;
		}

		@JavascriptInterface
		public void startCustomActivity(String className, String[] keys, String[] values) {
			if (!isLoadedPage()) {
				return;
			}
			Intent intent = null;
			try {
				intent = new Intent(context, Class.forName(className));
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if (keys != null && keys.length > 0 && values != null) {
				int size = keys.length;
				for (int i = 0; i < size; i++) {
					if (i < values.length) {
						if (!TextUtils.isEmpty(keys[i]) && !TextUtils.isEmpty(values[i])) {
							try {
								intent.putExtra(keys[i], Long.valueOf(values[i]));
							} catch (Exception ignored) {
								intent.putExtra(keys[i], values[i]);
							}
						}
					}
				}
			}
			context.startActivity(intent);
		}

		@JavascriptInterface
		@SuppressLint("DefaultLocale")
		public void startVideo(String videoAddress) {
			Logger.logDebug(TAG, "startVideo videoAddress = " + videoAddress);
			if (videoAddress == null) {
				return;
			}
			playVideo(videoAddress);
		}

		@JavascriptInterface
		public void inviteFriendRegister(String text) {
			AppUtil.copyToClipboard(text);
		}

		@JavascriptInterface
		public void openHardware() {
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				Logger.logDebug(TAG, "close hardware");
				mainHandler.post(() -> webView.setLayerType(View.LAYER_TYPE_HARDWARE, null));
			}
		}
	}

	@NBSInstrumented
	private class MyWebViewClient extends NBSWebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Updated on every page start, including navigations away from the loaded page, so the
			// host check always reflects what is shown.
			pageUrl = url;
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

			Logger.logDebug(TAG, "onReceivedSslError...");
			DialogKit.DialogBuilder builder = new DialogKit.DialogBuilder(context);

			String message = "SSL Certificate error.";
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
			// Both buttons cancel the handler, so the page is never loaded after an SSL error
			// whichever button is chosen.
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.cancel();
				}
			});

			builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.cancel();
				}
			});

			Dialog dialog = builder.create();
			dialog.show();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true makes WebView abandon the navigation, and nothing here loads it
			// elsewhere; returning false, when keepLinksInView is set, lets links load inside this
			// view.
			return !keepLinksInView;
		}
	}

	/**
	 * Builds a MIME type from the file extension, ignoring case: "clip.MP4" gives "video/mp4", and
	 * an unknown extension gives "video/" with an empty subtype.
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

		intent.setDataAndType(Uri.parse(videoAddress), "video/" + type);

		// If no app can handle the intent, startActivity throws and a play-failed toast is shown
		// instead.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			AppUtil.showToastByResId(context, R.string.kk_room_audio_play_failed);
		}

	}

	private class ProgressWebChromeClient extends WebChromeClient {
		private Object lock = new Object();

		@Override
		public void onProgressChanged(WebView view, final int newProgress) {
			synchronized (lock) {
				mainHandler.post(() -> {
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

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
		}
	}

	@Override
	public void release() {
		destroyWebView();
	}

	/**
	 * Whether the page shown is on the host of the one that loadUrl gave: only that page may start
	 * the app's screens and read the user's session and profile, not one that it led to.
	 */
	private boolean isLoadedPage() {
		// pageUrl is null until the first page starts, so this returns false; a null allowedHost
		// also returns false, and hosts are compared without regard to case.
		String host = pageUrl != null ? Uri.parse(pageUrl).getHost() : null;
		return host != null && host.equalsIgnoreCase(allowedHost);
	}

	@Override
	public int getThemeRes() {
		// 0 means no theme resource is supplied.
		return 0;
	}

	@Override
	public int getAnimStyle() {
		return R.style.KKRoomPopupShareAnimation;
	}

	@Override
	public int getGravity() {
		// NO_GRAVITY and WRAP_CONTENT size let the inflated layout decide where the popup sits and
		// how large it is.
		return Gravity.NO_GRAVITY;
	}

	@Override
	public int getWidth() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public int getHeight() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public boolean isFullScreen() {
		return false;
	}
}
