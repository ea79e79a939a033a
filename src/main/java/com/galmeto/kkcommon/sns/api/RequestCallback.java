/*
 * Lets a caller implement only onResponse: the default onResult2 passes each result to it
 * unchanged.
 */
package com.galmeto.kkcommon.sns.api;

import com.galmeto.kkcommon.sns.parser.ResponseParser;

/**
 * A Callback2 whose result arrives in onResponse.
 */
public interface RequestCallback<T extends ResponseParser> extends Callback2<T> {

    void onResponse(T result) throws Exception;

    @Override
    default void onResult2(T result) throws Exception {
        onResponse(result);
    }
}
