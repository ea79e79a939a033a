/*
 * Posting result: newsId and errorMsg alongside the inherited code.
 */
package com.galmeto.kkcommon.okhttp.bean;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * 发布动态的结果
 */
@Keep
public class PostDynamicResult extends BaseResponse {
    public String newsId;
    public String errorMsg;

    @NonNull
    @Override
    public String toString() {
        // A null newsId or errorMsg prints as the text null, from Java string concatenation.
        return "code:" + code + " newsId:" + newsId + " errMsg:" + errorMsg;
    }
}
