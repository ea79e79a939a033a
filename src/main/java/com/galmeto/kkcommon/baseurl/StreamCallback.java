/*
 * Receives a response body stream, which OkHttpManager.request closes once onStream returns.
 */
package com.galmeto.kkcommon.baseurl;

import java.io.InputStream;

public interface StreamCallback {
    void onStream(InputStream stream);
}
