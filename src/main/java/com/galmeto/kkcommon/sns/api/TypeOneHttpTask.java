/*
 * HttpTask base whose display flags equal TOAST (1). Bit 1 lets error UI through and bit 2 is
 * clear, so a failing code shows a toast message.
 */
package com.galmeto.kkcommon.sns.api;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;

public abstract class TypeOneHttpTask<T extends ResponseParser> extends HttpTask<T> {
    public TypeOneHttpTask(Context context, Callback2<T> callback) {
        super(context, callback);
    }

    public TypeOneHttpTask(Context context) {
        super(context);
    }

    public TypeOneHttpTask(Callback2<T> callback) {
        super(callback);
    }

    @Override
    public int getDisplayFlags() {
        return ErrorDisplayFlags.TOAST;
    }

}
