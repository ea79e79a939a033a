/*
 * Callback pair: onSuccess gets the decoded body, onError an error id and message.
 */
package com.galmeto.kkcommon.baseurl;

public interface ResponseCallback<T> {
    void onSuccess(T body);

    void onError(long errorId, String msg);
}
