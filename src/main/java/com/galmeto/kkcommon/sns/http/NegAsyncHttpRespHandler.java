package com.galmeto.kkcommon.sns.http;

import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.parser.ResponseParser;

/**
 * A request callback that takes the parsed answer in onResponse.
 */
public abstract class NegAsyncHttpRespHandler<T extends ResponseParser> implements Callback2<T> {

    public abstract void onResponse(T result) throws Exception;

    @Override
    public void onResult2(T result) throws Exception {
        onResponse(result);
    }
}
