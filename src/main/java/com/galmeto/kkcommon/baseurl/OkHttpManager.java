/*
 * Holds one process-wide OkHttpClient and sends asynchronous GET requests through it in two ways.
 * execute sends an HttpTask's URL and records the outcome on the task as an error code (0, 90, 91,
 * 92 or 103). It then passes the task to CallbackManager unless the task dispatches itself.
 * request hands a 200 response body to a StreamCallback as a stream and reports failures as
 * AppMessage events keyed by requestId. A request can carry a tag so that cancelByTag can stop it,
 * while cancelAll and reset act on every call, and reset also replaces the client.
 */
package com.galmeto.kkcommon.baseurl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@NBSInstrumented
public class OkHttpManager {

    /**
     * volatile lets the double-checked lock in getInstance hand a fully built instance to other
     * threads.
     */
    private static volatile OkHttpManager instance;
    /**
     * reset replaces this client through initClient. Callers that took the client earlier from
     * getClient keep the old one.
     */
    private OkHttpClient client;
    /**
     * Start time of the most recent request. This one field is shared by every call made through
     * the manager and is read by the callbacks when they log the result.
     */
    private long lastRequestTime;

    /**
     * SocketException and its subclasses give 90, SocketTimeoutException gives 91, and anything
     * else, a null included, keeps 92. SocketTimeoutException is not a SocketException subclass,
     * so the second branch can be reached. Example: a refused connection throws ConnectException,
     * which is a SocketException, so the code is 90.
     */
    private long mapErrorCode(Exception e) {
        long errorCode = 92L;
        if (e != null) {
            if (e instanceof SocketException) {
                errorCode = 90L;
            } else if (e instanceof SocketTimeoutException) {
                errorCode = 91L;
            } else if (e instanceof IOException) {

            }
        }
        return errorCode;
    }

    /**
     * Adds BaseUrlInterceptor as an application interceptor and sets a 10 s connect timeout and 20
     * s read and write timeouts. A timeout reaches onFailure as a SocketTimeoutException, which
     * maps to code 91.
     */
    private void initClient() {
        Handler handler = new Handler(Looper.getMainLooper());
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new BaseUrlInterceptor())
                .connectTimeout(10_000, TimeUnit.MILLISECONDS)
                .readTimeout(20_000, TimeUnit.MILLISECONDS)
                .writeTimeout(20_000, TimeUnit.MILLISECONDS);
        if (builder instanceof OkHttpClient.Builder) {
            client = NBSOkHttp3Instrumentation.builderInit(builder);
        } else {
            client = builder.build();
        }
    }

    /**
     * The unsynchronized first check avoids locking once the instance exists. The second check
     * inside the lock stops two threads that both saw null from each building a client.
     */
    public static OkHttpManager getInstance() {
        if (instance == null) {
            synchronized (OkHttpManager.class) {
                if (instance == null) {
                    instance = new OkHttpManager();
                }
            }
        }
        return instance;
    }

    private OkHttpManager() {
        initClient();
    }

    public void cancelByTag(Object tag) {
        if (tag == null) {
            return;
        }
        // Matching uses equals, so an Integer tag such as request's requestId matches by
        // value. Queued calls are checked as well as running ones, so a call cannot slip through
        // by starting late.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * Cancels all pending requests and rebuilds the client.
     */
    public void reset() {
        // cancelAll runs first so that calls queued or running on the old client's dispatcher are
        // stopped. Without it they would run to completion on the discarded client. Cancelled
        // calls still reach onFailure with an IOException, so their tasks end up with code 92.
        cancelAll();
        initClient();
    }

    /**
     * Cancels every queued and running call, tagged or not, but keeps the same client.
     */
    public synchronized void cancelAll() {
        client.dispatcher().cancelAll();
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * A null task or an empty URL returns at once, so the task is never submitted. The lock covers
     * only building and enqueuing the request; the callbacks run later, outside it.
     */
    public synchronized void execute(final HttpTask task, Object tag) {
        if (task == null) return;
        String url = task.getUrl();
        if (TextUtils.isEmpty(url)) {
            Logger.logWarning("OkHttpManager", "url is null");
            return;
        }
        lastRequestTime = System.currentTimeMillis();
        boolean selfDispatch = task.isSelfDispatched();
        Request.Builder builder = new Request.Builder().url(url);
        if (tag != null) {
            builder.tag(tag);
        }
        Request request = builder.build();
        // enqueue returns immediately, and both callbacks run on OkHttp dispatcher threads rather
        // than on the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppUtil.logApiResult(false, task.getRequestId(), lastRequestTime);
                long errorCode = mapErrorCode(e);
                task.setErrorCode(errorCode);
                task.showConnectError();
                if (!selfDispatch) {
                    CallbackManager.getInstance().submit(task);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                AppUtil.logApiResult(true, task.getRequestId(), lastRequestTime);
                // Only status 200 counts as success. Any other status, 204 or 304 included, takes
                // the else branch and gets code 103.
                if (response.code() == 200) {
                    task.setErrorCode(0L);
                    String body = response.body().string();
                    Logger.logDebugIfNotEmpty("OkHttpManager", body);
                    // The code is already 0 when handleResponse runs. The task is submitted
                    // afterwards, so CallbackManager receives it with the parsed result in place.
                    task.handleResponse(body);
                    if (!selfDispatch) {
                        CallbackManager.getInstance().submit(task);
                    }
                    response.close();
                } else {
                    task.setErrorCode(103L);
                    if (!selfDispatch) {
                        CallbackManager.getInstance().submit(task);
                    }
                    response.close();
                }
            }
        });
    }

    /**
     * The request is tagged with requestId boxed as an Integer, so cancelByTag with any equal
     * Integer cancels it. A requestId of 0 or below returns early and sends no event.
     */
    public synchronized void request(String url, final int requestId, final String requestTag, StreamCallback callback) {
        if (TextUtils.isEmpty(url) || requestId <= 0) {
            Logger.logWarning("OkHttpManager", "url is null");
            return;
        }
        lastRequestTime = System.currentTimeMillis();
        Request request = new Request.Builder().url(url).tag(requestId).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppUtil.logApiResult(false, requestId, lastRequestTime);
                long errorCode = mapErrorCode(e);
                if (errorCode != 0 && requestId > 0) {
                    // The -1 sits where the other dispatches put the HTTP status, since a network
                    // failure has no response.
                    EventManager.getInstance().dispatch(new AppMessage(requestId, errorCode, -1, requestTag, null, null));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                AppUtil.logApiResult(true, requestId, lastRequestTime);
                int code = response.code();
                if (code == 200) {
                    // The stream is handed over live and closed in the finally block once onStream
                    // returns, so the callback must finish reading inside onStream. With a null
                    // callback the body is closed unread.
                    InputStream inputStream = response.body().byteStream();
                    if (inputStream != null) {
                        try {
                            if (callback != null) {
                                callback.onStream(inputStream);
                            }
                        } finally {
                            inputStream.close();
                            response.close();
                        }
                    } else {
                        EventManager.getInstance().dispatch(new AppMessage(requestId, 103L, code, requestTag, null, null));
                    }
                } else {
                    // Example: a 404 reply dispatches an AppMessage carrying code 103 and status
                    // 404.
                    EventManager.getInstance().dispatch(new AppMessage(requestId, 103L, code, requestTag, null, null));
                    response.close();
                }
            }
        });
    }

}
