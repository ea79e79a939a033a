package com.galmeto.kkcommon.okhttp.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 兼容两套 error code 字段 ErrTag 和 TagCode，客户端统一解析成 code
 */
@Keep
public class BaseResponse {
    @SerializedName(value = "TagCode", alternate = "ErrTag")
    public long code;

    /**
     * A body with neither key leaves code at 0, which counts as success.
     */
    public boolean isSuccess() {
        return code == 0;
    }
}
