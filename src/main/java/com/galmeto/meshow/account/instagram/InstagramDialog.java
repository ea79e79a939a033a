/*
 * Hosts the Instagram sign-in page and turns its outcome into AuthListener calls. show builds a
 * loading dialog, a title bar and a web view that starts loading authUrl, wraps them in a
 * MaterialDialog and clears WebView cookies. The MaterialDialog is shown only from onPageFinished,
 * after a page has loaded. OAuthWebViewClient watches navigation for the redirect URI, extracts
 * the code or error and closes both dialogs. notifyOnDismiss is shared state that decides whether
 * closing the dialog also reports "user cancel".
 */
package com.galmeto.meshow.account.instagram;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.DialogKit;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.kkcommon.widget.webview.SimpleWebView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Shows the Instagram authorization page in a dialog. When the redirect with the code
 * arrives, the AuthListener is called.
 */
@NBSInstrumented
public class InstagramDialog {

	private LoadingDialog loadingDialog;
	private AuthListener listener;
	private LinearLayout container;
	private WebView webView;
	private TextView titleView;
	private MaterialDialog authDialog;
	private String authUrl;
	/**
	 * Reset to true by each show and cleared before any dismissal the code makes itself, so a
	 * redirect or a page error is not also reported as a user cancel.
	 */
	private boolean notifyOnDismiss = true;
	private Context context;
	static final FrameLayout.LayoutParams FILL_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	
	public interface AuthListener {
		public void onCodeReceived(String code);
		public void onError(String error);
	}
	
	public InstagramDialog(Context context, String authUrl, AuthListener listener) {
		this.context = context;
		this.authUrl = authUrl;
		this.listener = listener;
	}
	
	private void createTitleView() {
		titleView = new TextView(context);
		titleView.setText("Instagram");
		titleView.setTextColor(Color.WHITE);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setBackgroundColor(Color.BLACK);
		titleView.setPadding(6, 4, 4, 4);
		container.addView(titleView);
	}
	
	/**
	 * Needs container to exist already. loadUrl starts the first request, but onPageFinished uses
	 * authDialog, which showDialog builds only after this method returns.
	 */
	private void initWebView() {
		webView = new SimpleWebView(context);
		if(Build.VERSION.SDK_INT>=21){
			webView.getSettings().setMixedContentMode(0);
		}
		
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		WebView mWebView = webView;
		
		if (!(mWebView instanceof WebView)) {
			mWebView.setWebViewClient(new OAuthWebViewClient());
		} else {
			NBSWebLoadInstrument.setWebViewClient(mWebView, new OAuthWebViewClient());
		}
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.loadUrl(authUrl);
		webView.setLayoutParams(FILL_PARAMS);
		container.addView(webView);
	}
	
	/**
	 * The null checks let this run before show has built either dialog.
	 */
	public void dismiss() {
		if (authDialog != null)
			authDialog.dismiss();
		if(loadingDialog != null)
			loadingDialog.dismiss();
	}
	
	@NBSInstrumented
	private class OAuthWebViewClient extends NBSWebViewClient {

		private String redirectUri;
		/**
		 * Turns the static encoded value back into plain text so shouldOverrideUrlLoading can
		 * match either form. If decoding fails, the encoded string is kept.
		 */
		OAuthWebViewClient() {
			try {
        		redirectUri = URLDecoder.decode(InstagramAuthenticator.redirectUri, "utf-8"); 
			} catch (UnsupportedEncodingException e) {
				redirectUri = InstagramAuthenticator.redirectUri;
			}
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			String title = webView.getTitle();
			// An empty or missing page title keeps the current title text.
			if (title != null && title.length() > 0) {
				titleView.setText(title);
			}
			Log.d("Instagram-WebView", "onPageFinished URL: " + url);
	        // Shows the auth dialog when a page finishes and the dialog is not yet visible. It
	        // stays hidden once a redirect or error has cleared notifyOnDismiss, or when the
	        // activity behind context is no longer alive.
	        if(!authDialog.isShowing() && notifyOnDismiss && AppUtil.isActivityAlive(InstagramDialog.this.context)) {
				Log.d("Instagram-WebView", "llll page finish show dialog");
	        	authDialog.show();
	        }
	        loadingDialog.dismiss();
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("Instagram-WebView", "Loading URL: " + url);
			super.onPageStarted(view, url, favicon);
			
			// Shown at each page start while the activity is alive, and dismissed again in
			// onPageFinished. A null loadingDialog means show has not run yet.
			if (loadingDialog != null && !loadingDialog.isShowing() && AppUtil.isActivityAlive(context))
				loadingDialog.show();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.d("Instagram-WebView", "Page error: " + description);
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Cleared before dismiss so the dismiss listener does not add a "user cancel" after
			// the page error.
			notifyOnDismiss = false;
			listener.onError(description);
			dismiss();
		}

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			Logger.logDebug(
					"Instagram-WebView",
					"onReceivedSslError...");
			
		    String message;
		    
            // Picks a message for the primary error. Any code not listed gets the generic text.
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
            default:
            	message = "SSL Certificate error.";
                break;
            }
            
            message += " The page will not be loaded.";
            
		    DialogKit.DialogBuilder builder = new DialogKit.DialogBuilder(context);
		    builder.setTitle("SSL Certificate Error");
		    builder.setMessage(message);
		    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            // the certificate error stops the page from loading
		            handler.cancel();
		        }
		    });
		    
		    builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            handler.cancel();
		        }
		    });
		    
		    // Both buttons cancel the handler, so the page load stops whichever button is chosen.
		    // Until one is pressed, the handler is left pending.
		    builder.create().show();
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {	
			Log.d("Instagram-WebView", "Redirecting URL " + url);
			
			// Compares against both the encoded static value and the decoded copy, because a
			// navigated URL carries the redirect in plain form: a ':' appears as is, not as %3A.
			if(url.startsWith(InstagramAuthenticator.redirectUri) || url.startsWith(this.redirectUri)) {
				Uri uri = Uri.parse(url);
				String code = uri.getQueryParameter("code");
				// Cleared for the same reason as in onReceivedError: the dismiss below must not
				// report a cancel.
				notifyOnDismiss = false;
				dismiss();
				Log.d("Instagram-WebView", "llll callback dismiss");
				// A redirect without a code reports the error query parameter, or "no code" when
				// that is also absent. Returning true keeps the web view from loading the redirect
				// target.
				if (code == null || code.length() == 0) {
					String error = uri.getQueryParameter("error");
					listener.onError(error != null ? error : "no code");
					return true;
				}
				listener.onCodeReceived(code);
				return true;
			}
			return false;
		}
	}

	protected void showDialog() {
		notifyOnDismiss = true;
		loadingDialog = new LoadingDialog(context);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.setMessage("Loading...");
		loadingDialog.show();
		
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		
		createTitleView();
		initWebView();
		MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
		builder.theme(Theme.LIGHT);
		builder.customView(container, false);
		authDialog = builder.build();
		// Fires on every dismissal, including those from dismiss(), which is why the code clears
		// notifyOnDismiss before calling it.
		authDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(notifyOnDismiss)
					listener.onError("user cancel");
			}
		});
		// Removes every cookie in the WebView store, including any earlier Instagram session.
		CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
	}
	
	public void show() {
		showDialog();
	}
}
