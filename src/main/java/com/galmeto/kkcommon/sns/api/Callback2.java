/*
 * Callback that receives one parsed ResponseParser result; onResult2 may throw.
 */
package com.galmeto.kkcommon.sns.api;

import com.galmeto.kkcommon.sns.parser.ResponseParser;

public interface Callback2<T extends ResponseParser> {
    public void onResult2(T result) throws Exception;
}
