/*
 * HttpTask base with display flags 3. Bits 1 and 2 are set, so errors show as an alert message
 * rather than a toast.
 */
package com.galmeto.kkcommon.sns.api;

import android.content.Context;

import com.galmeto.kkcommon.sns.parser.ResponseParser;

public abstract class TypeThreeHttpTask<T extends ResponseParser> extends HttpTask<T>{
    
    public TypeThreeHttpTask(Context context, Callback2<T> callback) {
        super(context, callback);
    }

    @Override
    public int getDisplayFlags() {
        return 3;
    }
    
    

}
