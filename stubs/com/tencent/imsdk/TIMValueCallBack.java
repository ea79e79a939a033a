package com.tencent.imsdk;

/**
 * Stand-in for the IM SDK's result callback (the SDK and its server can't be had here).
 */
public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
