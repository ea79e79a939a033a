/*
 * Sends Retrofit calls through one shared client and turns each answer into a callback, an
 * optional event-bus post and, for calls that carry request info, default error UI. doRequest
 * drops a call whose URL is already in flight, files the call under a key built from its callback,
 * and enqueues it. Both Retrofit outcomes reach handleResult, which frees that URL first and then
 * goes to handleSuccess or handleError. The in-flight URL list and the per-key call lists are
 * shared by all requests and are touched only under this object's lock in doRequest, removeCall
 * and changeServer.
 */
package com.galmeto.kkcommon.baseurl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

// Retrofit网络请求统一入口

class RetrofitManager {
    private static final String TAG = "RetrofitManager";
    private Handler mainHandler;
    /**
     * Set by every doRequest, whichever call it is for. Both result handlers log against it, so
     * when requests overlap the logged start is that of the one that began last.
     */
    private long lastRequestTime;

    /**
     * A call joins its key's list in doRequest and leaves it in removeCall; a key stays in the map
     * even when its list is empty.
     */
    private HashMap<String, List<Call>> callsByKey;

    /**
     * Holds each URL from enqueue until its result is handled; while a URL is here, a new request
     * for it is dropped.
     */
    private List<String> requestUrls;

    protected MeShowApi apiService;

    protected RetrofitManager() {
        initClient();
    }

    private void postOrRun(boolean post, Runnable r) {
        if (post) mainHandler.post(() -> r.run());
        else r.run();
    }

    /**
     * Cuts the callback's toString at the first '$' after position 0. With Object's default
     * toString, an anonymous callback printing like "com.a.Page$1@1f2e" becomes "com.a.Page", so
     * every anonymous callback declared in one class shares a key. A null callback gives a null
     * key, and doRequest then files the call under no key.
     */
    private String keyOf(ResponseCallback cb) {
        if (cb != null) {
            String key;
            // 去掉匿名内部类后缀
            key = cb.toString();
            int i;
            if ((i = key.indexOf("$")) > 0) key = key.substring(0, i);

            Logger.logDebug(TAG, "key => " + key);
            return key;
        }
        return null;
    }

    /**
     * Branches are tried in order and the first match wins. The UI part runs only with both a call
     * and info and a top activity that is not finishing. By this point the callback and the
     * form-post event have already gone out.
     */
    private void handleError(Call call, long status, ApiRequests.RequestInfo info, ResponseCallback cb) {
        if (info != null) AppUtil.logApiResult(false, info.funcTag, lastRequestTime);
        if (info == null && cb == null) return;

        if (cb != null) {
            cb.onError(status, ErrorCodes.getMessage(status));
        }

        if (info != null && info.isFormPost)
            EventBusHelper.postCustomEvent(new CustomEvent<>(null, info.funcTag, status));

        // 默认处理
        if (call != null && info != null) {
            // shouldShowUi is true when bit 1 is clear, which asks for no UI (see ErrorDisplayFlags).
            if (!HttpTask.ErrorDisplayFlags.shouldShowUi(info.requestType)) {
                Activity currentActivity = KKCommonApplication.getInstance().getTopActivity();
                if (currentActivity != null && !currentActivity.isFinishing()) {
                    try {
                        if (status == 20001006) {
                            AppUtil.showUpdateDialog(currentActivity);
                        } else if (ErrorCodes.isKnownError(status, ErrorCodes.getMessage(status))) {
                            AppUtil.showUnknownError(currentActivity, ErrorCodes.getMessage(status), info.funcTag);
                        } else if (status == 30001005) {
                            call.request().url();
                            String appName = currentActivity.getString(R.string.app_name);
                            AppUtil.showLoginInvalidDialog(currentActivity, appName, AppUtil.getResStringApp(R.string.kk_error_http_invalid_token), false);
                            return;
                        }
                        else if (status == 30001007) {
                            AppUtil.loginFromSession();
                        }
                        else if (HttpTask.ErrorDisplayFlags.shouldShowToast(info.requestType)) {
                            AppUtil.showToastMessage(ErrorCodes.getMessage(status));
                        } else if (HttpTask.ErrorDisplayFlags.shouldShowRetry(info.requestType)) {
                            AppUtil.showAlertMessage(currentActivity, ErrorCodes.getMessage(status));
                        } else if (HttpTask.ErrorDisplayFlags.shouldShowDialog(info.requestType)) {
                            AppUtil.showRetryDialog(currentActivity, ErrorCodes.getMessage(status), (dialog, which) -> {
                                // Works on a clone because a Retrofit Call can run only once. The
                                // clone goes through doRequest again with the same info and
                                // callback, so it meets the same in-flight URL check.
                                Call<Object> newCall = call.clone();
                                doRequest(newCall, info, cb);
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Frees the key and URL before anything else, so even a cancelled call lets its URL be
     * requested again. Status given to the callback: no response gives -1. A successful HTTP
     * answer with a BaseResponse body uses that body's code, with 0 meaning success. Any other
     * body succeeds with the HTTP code, e.g. 200. An HTTP failure such as 404 is an error with
     * that code.
     */
    private void handleResult(Call call, Response response, Throwable t, String key, String url, ApiRequests.RequestInfo info, ResponseCallback cb) {
        removeCall(call, key, url);
        if (call.isCanceled()) return;
        if (info == null && cb == null) {
            Logger.logDebug(TAG, "no need return => " + url);
            return;
        }
        // Requests without info, which is every call made through request(), are always posted to
        // the main thread. With info, shouldRetry picks between posting and running inline.
        postOrRun(info == null || info.shouldRetry, () -> {
            // 请求失败
            if (response == null) {
                handleError(call, -1, info, cb);
            } else if (response != null && response.isSuccessful()) {
                Object result = response.body();
                if (result instanceof BaseResponse) {
                    BaseResponse bResp = (BaseResponse) result;
                    long errCode = bResp.code;
                    // 无异常直接回调
                    if (errCode == 0) {
                        handleSuccess(info, cb, result, errCode);
                    } else {
                        handleError(call, errCode, info, cb);
                    }
                } else {
                    handleSuccess(info, cb, result, response.code());
                }
            } else {
                // HTTP 错误码
                Logger.logError(TAG, "error => " + response.code());
                handleError(call, response.code(), info, cb);
            }
        });
    }

    private void handleSuccess(ApiRequests.RequestInfo info, ResponseCallback cb, Object result, long status) {
        if (info != null) AppUtil.logApiResult(true, info.funcTag, lastRequestTime);

        if (cb != null) cb.onSuccess(result);

        if (info != null && info.isFormPost) {
            EventBusHelper.postCustomEvent(new CustomEvent<>(result, info.funcTag, status));
        }
    }

    /**
     * Gson without HTML escaping writes characters such as < > = & in bodies as they are, not as
     * unicode escapes.
     */
    private void initClient() {
        mainHandler = new Handler(Looper.getMainLooper());

        GsonBuilder builder = new GsonBuilder();
        builder.disableHtmlEscaping();
        Gson gson = builder.create();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.client(OkHttpManager.getInstance().getClient());
        retrofitBuilder.baseUrl(ServerUrl.DOMAIN_API.getUrl());
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));

        apiService = retrofitBuilder.build().create(MeShowApi.class);

        callsByKey = new HashMap<>();
        requestUrls = new ArrayList<>();
    }

    /**
     * Removes one occurrence; a missing key, call or URL is a no-op. Synchronized as doRequest is:
     * answers finish on several threads, and two removals at once could leave a finished URL in
     * requestUrls, which then drops every later request for it.
     */
    private synchronized void removeCall(Call call, String key, String url) {
        Logger.logDebug(TAG, "removeCall key=" + key + ", url => " + url);
        if (!TextUtils.isEmpty(key)) {
            List<Call> list = callsByKey.get(key);
            if (list != null) {
                list.remove(call);
            }
        }

        if (!TextUtils.isEmpty(url)) {
            requestUrls.remove(url);
        }
    }

    // 切换Api域名同时重置OkHttp
    public synchronized void changeServer() {
        Logger.logError(TAG, "changeServer reInit");
        OkHttpManager.getInstance().reset();
        callsByKey.clear();
        requestUrls.clear();
        initClient();
    }

    /**
     * Passes no request info, so there is no result logging, no form event and no default error
     * UI, and the callback always runs on the main thread.
     */
    protected void request(final Call call, ResponseCallback cb) {
        doRequest(call, null, cb);
    }

    /**
     * Synchronized so that checking and adding the URL happen as one step. A null call, an empty
     * URL or a URL already in flight returns without enqueueing, and the caller's callback is
     * never called.
     */
    protected synchronized void doRequest(final Call call, ApiRequests.RequestInfo info, ResponseCallback cb) {
        if (call == null) {
            return;
        }

        lastRequestTime = System.currentTimeMillis();

        // 标记加入请求队列
        final String url = call.request().url().toString();
        if (TextUtils.isEmpty(url)) {
            Logger.logWarning(TAG, "url is null!!!");
            return;
        }
        if (requestUrls.contains(url)) {
            Logger.logError(TAG, "current url is in request!");
            return;
        } else requestUrls.add(url);

        String key = keyOf(cb);
        if (!TextUtils.isEmpty(key)) {
            if (callsByKey.containsKey(key)) callsByKey.get(key).add(call);
            else {
                List<Call> list = new ArrayList<>();
                list.add(call);
                callsByKey.put(key, list);
            }
        }

        // 手动处理返回
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                handleResult(call, null, t, key, url, info, cb);
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResult(call, response, null, key, url, info, cb);
            }
        });
    }

}
