/*
 * Decodes a Base64 upload address into JSON and reads its FileName field through Gson; the result
 * is null when the JSON has no FileName.
 */
package com.galmeto.kkcommon.aliyun;

import android.util.Base64;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class AliUtil {
    /**
     * 解析出FileName
     */
    public static String decodeFileName(String encodedAddress) {
        String decodedString = new String(Base64.decode(encodedAddress, Base64.DEFAULT));
        UploadAddress uploadAddressBean = NBSGsonInstrumentation.fromJson(new Gson(), decodedString, UploadAddress.class);
        return uploadAddressBean.FileName;
    }

    @Keep
    public class UploadAddress {
        public String Endpoint;
        public String Bucket;
        public String FileName;
    }
}
