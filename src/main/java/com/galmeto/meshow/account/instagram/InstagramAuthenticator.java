/*
 * Runs Instagram's authorization-code login. startAuthorization shows an InstagramDialog, and its
 * listener passes the returned code to requestAccessToken. That method posts the code on a
 * background thread, fills userInfo with the id, username and token from the JSON reply, and sends
 * the outcome to handler. The handler dismisses the progress dialog and calls the AuthCallback on
 * its own thread. The encoded redirect URI is kept in a static field that the dialog's web client
 * also reads. Call setCallback before starting, because the default callback ignores both results.
 */
package com.galmeto.meshow.account.instagram;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.struct.GiftTypeMessage50;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.json.JSONTokener;

public class InstagramAuthenticator {
	
	/**
	 * Static and overwritten by every constructor call with the URL-encoded form, so the dialog's
	 * web client matches against the value from the most recently built authenticator.
	 */
	public static String redirectUri = "";
	private String clientId;
	private String clientSecret;
	private String authorizeUrl;
	private String accessToken;
	private InstagramDialog dialog;
	private ProgressDialog progressDialog;
	public static int MSG_FAILED = 1;
	private static int MSG_SUCCESS = 2;
	/**
	 * No-op default, so handler and the dialog's error listener can call it without a null check.
	 */
	private AuthCallback callback = new AuthCallback() {
		
		@Override
		public void onSuccess(GiftTypeMessage50 info) {
			
		}
		
		@Override
		public void onFail(String error) {
			
		}
	};
	private GiftTypeMessage50 userInfo = new GiftTypeMessage50();
	
	public interface AuthCallback {
		public void onSuccess(GiftTypeMessage50 userInfo);
		public void onFail(String error);
	}
	
	public InstagramAuthenticator(Context context, String clientId, String clientSecret, String redirectUri) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		try {
			// Encoding turns reserved characters such as ':' and '/' into %3A and %2F, and the
			// encoded value goes into authorizeUrl and the token request body.
			this.redirectUri = URLEncoder.encode(redirectUri, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String tokenUrl = "https://api.instagram.com/oauth/access_token?client_id="+clientId+"&client_secret="+clientSecret+"&redirect_uri="+this.redirectUri+"&grant_type=authorization_code";
		authorizeUrl = "https://api.instagram.com/oauth/authorize/?client_id="+clientId+"&redirect_uri="+this.redirectUri+"&response_type=code";
		InstagramDialog.AuthListener listener = new InstagramDialog.AuthListener() {
			
			@Override
			public void onError(String error) {
				callback.onFail(error);
			}
			
			@Override
			public void onCodeReceived(String code) {
				requestAccessToken(code);
			}
		};
		dialog = new InstagramDialog(context, authorizeUrl, listener);
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);
	}
	
	private void requestAccessToken(final String code) {
		progressDialog.setMessage("Getting access token ...");		
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				Logger.logDebug("InstagramAPI", "Getting access token");
				int what = MSG_SUCCESS;
				HttpURLConnection urlConnection = null;
				try {
					URL url = new URL("https://api.instagram.com/oauth/access_token");

			
					Logger.logDebug("InstagramAPI", "Opening Token URL " + url.toString());
					urlConnection = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
					urlConnection.setRequestMethod("POST");
					urlConnection.setDoInput(true);
					urlConnection.setDoOutput(true);
					OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
					// The form body repeats the same redirect_uri that went into authorizeUrl,
					// together with the code taken from the redirect.
					writer.write("client_id=" + clientId + "&client_secret=" + clientSecret + "&grant_type=authorization_code" + "&redirect_uri=" + redirectUri + "&code=" + code);
					writer.flush();
					writer.close();
					String response = AppUtil.readStreamToString(urlConnection.getInputStream());
					Logger.logDebug("InstagramAPI", "response received");
					// A reply that is not a JSON object, or that lacks access_token or any of
					// user.id, user.username and user.full_name, throws here or below and is
					// reported as MSG_FAILED.
					JSONObject jsonObj = (JSONObject) new JSONTokener(response).nextValue();
				
					accessToken = jsonObj.getString("access_token");
					Logger.logDebug("InstagramAPI", "Got access token");
				
					String id = jsonObj.getJSONObject("user").getString("id");
					String user = jsonObj.getJSONObject("user").getString("username");
					String name = jsonObj.getJSONObject("user").getString("full_name");
					
					userInfo.name = user;
					userInfo.id = id;
					userInfo.token = accessToken;
				
				} catch (Exception e) {
					what = MSG_FAILED;
					e.printStackTrace();
				} finally {
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
				}
				// Sent after the finally block, so the connection is closed first. arg1 1 marks
				// the token stage, which handler turns into "Failed to get access token".
				handler.sendMessage(handler.obtainMessage(what, 1, 0));
			}
		}.start();	
	}

	public void startAuthorization() {
		dialog.show();
	}
	
	/**
	 * Created during construction, so it binds to the constructing thread's Looper and that thread
	 * needs one, normally the main thread. handleMessage then runs there, where the progress
	 * dialog can be dismissed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_FAILED) {
				progressDialog.dismiss();	
				if(msg.arg1 == 1)
					callback.onFail("Failed to get access token");
				else if(msg.arg1 == 2)
					callback.onFail("Failed to get user information");
			} else if (msg.what == MSG_SUCCESS) {
				progressDialog.dismiss();
				callback.onSuccess(userInfo);
			}
		}
	};
	
	public void setCallback(AuthCallback callback) {
		this.callback = callback;
	}
}
