/*
 * Runs one HTTP GET request and parses its body into the ResponseParser subclass returned by
 * createResult. run opens the connection, reads the whole body as text, parses it in
 * handleResponse, and then hands the task to CallbackManager unless isSelfDispatched returns true.
 * openStream and handleResponse both write the shared errorCode, which getResult copies onto the
 * result. Any code not listed in getIgnoredErrorCodes leads to error UI on the current activity,
 * chosen by the code itself and by the bit flags from getDisplayFlags. The task also acts as the
 * retry listener, so onClick resubmits it through RequestDispatcher.
 */
package com.galmeto.kkcommon.sns.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

@NBSInstrumented
public abstract class HttpTask<T extends ResponseParser> implements Runnable, AppUtil.RetryClickListener {
    protected String logTag = HttpTask.class.getSimpleName();
    protected int connectTimeout = 15000;
    protected int readTimeout = 15000;
    /**
     * Holds -1 until a request runs. openStream sets 0 after HTTP 200, 103 for any other status,
     * and 90, 91 or 92 when an exception is thrown. After that, the parser's return value replaces
     * it once a body is parsed.
     */
    private long errorCode = -1;
    protected T result;
    /**
     * Set only by the constructors that take a callback. Those constructors also set mode to
     * "single", so CallbackManager delivers the result only to this callback.
     */
    Callback2<T>  callback;
    private String mode;

    public static int STATE_IDLE = 0;
    public static int STATE_RUNNING = 1;
    public static int STATE_CANCELLED = 2;
    public static int STATE_DONE = 3;
    /**
     * run moves the state to RUNNING and then DONE, and isCancelled compares it with
     * STATE_CANCELLED.
     */
    private int state = STATE_IDLE;

    public abstract String getUrl();

    public abstract int getRequestId();
    /**
     * Returning true makes CallbackManager queue delivery onto the main thread instead of calling
     * back on the worker thread.
     */
    public boolean runOnUiThread() {
        return false;
    }
    public HttpTask() {
        logTag = getClass().getSimpleName();
    }

    public HttpTask(Callback2<T> callback) {
        this();
        // Tasks built without a callback leave mode null, and CallbackManager.deliver then
        // broadcasts their result to every registered callback.
        this.mode = "single";
        this.callback = callback;
    }

    public HttpTask(Context context, Callback2<T> callback) {
        // The context is not stored.
        this(callback);
    }

    public HttpTask(Context context) {
        this();
    }

    public long[] getIgnoredErrorCodes() {
        // Lists the codes for which shouldShowError returns false. By default the list holds only
        // 0.
        return getAcceptedCodes();
    }

    /**
     * The codes that count as a normal result (the callers' name for the ignored error codes).
     */
    public long[] getAcceptedCodes() {
        return new long[]{0L};
    }

    public String getContentType() {
        return null;
    }

    /**
     * Tests bits of getDisplayFlags. Traced through showResultError: flags 0 show no UI, flags 1
     * show a toast, flags 3 show an alert message, and flags 5 show a retry dialog. Codes that
     * have their own handling come before these flags.
     */
    public static class ErrorDisplayFlags {
        
        public static final int TOAST = 1;
        public static final int DIALOG = 4;
        public static final int ALERT = 8;
        public static boolean shouldShowRetry(int displayFlags) {
            // Returns true when bit 2 is set or bit 8 is set. With flags 3 it returns true,
            // because 3 & 2 is nonzero.
            return !shouldShowToast(displayFlags) || (displayFlags & ALERT) == ALERT;
        }

        public static boolean shouldShowDialog(int displayFlags) {
            return (displayFlags & DIALOG) == DIALOG;
        }

        public static boolean shouldShowUi(int displayFlags) {
            // Returns true when bit 1 is clear. showResultError and showConnectError return early
            // when this is true, so only flags with bit 1 set get any UI.
            return (displayFlags & TOAST) == 0;
        }
        
        public static boolean shouldShowToast(int displayFlags) {
            // Returns true when bit 2 is clear. Flags 1 give true, and flags 3 give false.
            return (displayFlags & 2) == 0;
        }
    }

    public int getDisplayFlags() {
        // 0 leaves bit 1 clear, so by default no error UI is shown.
        return 0;
    }

    public abstract T createResult();

    /**
     * Returns the body stream only for HTTP 200. Any other status or any exception returns null
     * and leaves its code in errorCode for run and showConnectError.
     */
    private synchronized InputStream openStream(String url) {
        InputStream is = null;

        try {
            URL urlConnect = new URL(url);
            URLConnection conn = urlConnect.openConnection();
            HttpURLConnection connection = (HttpURLConnection)NBSInstrumentation.openConnection(conn);
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestProperty("Charset", "utf-8");
            if (getContentType() != null) {
                connection.setRequestProperty("Content-Type", getContentType());
            }
            
            Logger.logDebug(logTag, "connect...");
            long cTime = System.currentTimeMillis();
            connection.connect();
            Logger.logDebug(logTag, "connect complete->"+(System.currentTimeMillis()-cTime));
            int statusCode = connection.getResponseCode();

            if (statusCode == HttpURLConnection.HTTP_OK) {
                is = connection.getInputStream();
                Logger.logDebug(logTag, "getInputStream ->"+(System.currentTimeMillis()-cTime));
                errorCode = 0;
            } else {
                Logger.logWarning(logTag, "status error----->" + statusCode);
                errorCode = 103L;
            }
        } catch (SocketException ex) {
            errorCode = 90L;
            ex.printStackTrace();
        } catch (SocketTimeoutException ex) {
            ex.printStackTrace();
            errorCode = 91L;
        } catch (IOException ex) {
            ex.printStackTrace();
            errorCode =  92L;
        } catch (Exception ex) {
            ex.printStackTrace();
            errorCode =  92L;
        }
        return is;
    }

    private String readStream(InputStream is) throws IOException {
        // Uses the platform default charset and drops the line breaks, so a multi-line body is
        // joined into one string. An empty body gives an empty string.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
        StringBuffer buffer = new StringBuffer();
        String line = "";
        while ((line = bufferedReader.readLine()) != null)
            buffer.append(line);
        return buffer.toString();
    }

    public void handleResponse(String content) {
        // Each call builds a fresh result, so an earlier parse is discarded. The parser's return
        // value is stored both on the result and in errorCode, and shouldShowError then compares
        // it with the ignored codes.
        result = createResult();
            long rc = result.parse(content); 
            result.setCode(rc);
            errorCode = rc;
            Logger.logDebugIfNotEmpty(logTag, content);
        if (shouldShowError())
            showResultError(result);
    }

    protected void showResultError(final T result) {
        // Error UI needs the current activity. When there is none, or it is finishing, the error
        // is dropped without any UI.
        final Activity activity = KKCommonApplication.getInstance().getCurrentActivity();
        if (ErrorDisplayFlags.shouldShowUi(getDisplayFlags()) || activity == null || activity.isFinishing())
            return;

        Handler handler = new Handler(activity.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The update code, unknown errors, and codes 30001005 and 30001007 are checked
                    // before the display flags. Only when none of them match do the flags choose a
                    // toast, a retry dialog or an alert, in that order.
                    if (errorCode == 20001006L) {
                        AppUtil.showUpdateDialog(activity);
                    } else if (ErrorCodes.isUnknownError(errorCode, getErrorMessage(result))) {
                        AppUtil.showUnknownError(activity,getErrorMessage(result), getRequestId());
                    } else if (errorCode == 30001005L) {//登录态失效，提示重新登录
                        Logger.logWarning("INVALID_TOKEN", "HTTP_INVALID_TOKEN type = " + HttpTask.this.result.getType());
                        AppUtil.showLoginInvalidDialog(activity, AppUtil.getResStringApp(R.string.app_name)
                                , AppUtil.getResStringApp(R.string.kk_error_http_invalid_token)
                                , false);
                    } else if (errorCode == 30001007L){
                        AppUtil.loginFromSession();
                    } else if (ErrorDisplayFlags.shouldShowToast(getDisplayFlags())) {
                        AppUtil.showToastMessage(getErrorMessage(result));
                    } else if (ErrorDisplayFlags.shouldShowDialog(getDisplayFlags())) {
                        AppUtil.showRetryDialog(activity, getErrorMessage(result), HttpTask.this);
                    } else if (ErrorDisplayFlags.shouldShowRetry(getDisplayFlags())) {
                        AppUtil.showAlertMessage(activity, getErrorMessage(result));
                    }                       
                }catch (Exception e) {
                   e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returning true means the subclass delivers its own result, so run skips
     * CallbackManager.submit.
     */
    public boolean isSelfDispatched() {
        return false;
    }

    public void showConnectError() {
        final Activity activity = KKCommonApplication.getInstance().getCurrentActivity();
        if (ErrorDisplayFlags.shouldShowUi(getDisplayFlags()) || activity == null || activity.isFinishing())
            return;

        Handler handler = new Handler(activity.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the retry dialog is offered here, and only when bit 4 is set in
                    // addition to bit 1. The message comes from the errorCode that openStream set.
                    if (ErrorDisplayFlags.shouldShowDialog(getDisplayFlags())) {
                        AppUtil.showRetryDialog(activity, ErrorCodes.getErrorMessage(errorCode), HttpTask.this);
                    }                        
                }catch(Exception e) {
                    Logger.logWarning("hsw", "not a ui context for request="+getUrl());
                }
            }
        });
    }



    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final HttpTask<?> other = (HttpTask<?>)obj;
        // Two tasks of the same class with the same request id are equal, which matches hashCode.
        return getRequestId() == other.getRequestId();
    }

    public String getMode() {
        return mode;
    }

    public void setErrorCode(long errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public int hashCode() {
        return this.getRequestId();
    }

    public String getErrorMessage(T result) {
        // Reads the code stored on the result, not the task's errorCode field.
        return ErrorCodes.getErrorMessage(result.getCode());
    }

    public Callback2<T> getCallback() {
        return callback;
    }
    
    protected boolean shouldShowError() {
        boolean result = true;
        // Returns true unless errorCode is in the ignored list. With the default list, any code
        // other than 0 returns true.
        for (long error : getIgnoredErrorCodes()) {
            if (errorCode == error) {
                result =  false;
                break;
            }
        }
        return result;
    }

    public T getResult() {
        // Builds an empty result when nothing was parsed, then stamps it with the request id and
        // the current errorCode. So after a timeout, callbacks still receive a result whose code
        // is 91.
        if (result == null)
            result = createResult();
        if (result == null)
            return null;

        result.setType(getRequestId());
        result.setCode(errorCode);
        return result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A retry click resubmits this same task object through RequestDispatcher.
        RequestDispatcher.getInstance().submit(this);
    }

    public synchronized boolean isCancelled() {
        return state == STATE_CANCELLED;
    }

    @Override
    public void run() {
        // A cancelled task skips everything except the call to removeTask at the end.
        if (!isCancelled()) {
            state = STATE_RUNNING;
            String urlString = getUrl();
            // An empty URL returns at once, with no delivery and no removeTask call.
            if (TextUtils.isEmpty(urlString))
                return;

            try {
                Logger.logDebug(logTag, "=======>httptask connect encode url==" + URLDecoder.decode(urlString,"UTF-8"));
            } catch (UnsupportedEncodingException e1) {e1.printStackTrace();}
            InputStream inputStream = openStream(urlString);
                Logger.logDebug(logTag, "=======>connect rc = "+errorCode);
            // Cancellation is checked again after connecting, so a task cancelled during the
            // connect reads and parses nothing.
            if (inputStream != null && !isCancelled()) {
                try {
                    String str = readStream(inputStream);
                    handleResponse(str);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A read failure records 92 and leaves result unparsed. getResult later builds
                    // an empty result carrying that code.
                    errorCode = 92L;
                } 
                state = STATE_DONE;
            } else {
                showConnectError();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Delivery happens after the stream is closed, whether the request succeeded or
            // failed.
            if (!isSelfDispatched())
                CallbackManager.getInstance().submit(this);
        }
        RequestDispatcher.getInstance().removeTask(this);

    }
}
