/*
 * Extends BaseResponse with a description, a key, a list of integer values and a version number.
 * Every field is private, so access goes through getters and setters.
 */
package com.galmeto.kkcommon.struct;

import androidx.annotation.Keep;

import com.galmeto.kkcommon.okhttp.bean.BaseResponse;

import java.util.List;

@Keep
public class FirstChargeBean extends BaseResponse {
    private String describe;
    private String key;
    /**
     * Holds null until set, so check before iterating.
     */
    private List<Integer> value;
    private long version;

    @Keep
    public String getDescribe() {
        return describe;
    }

    @Keep
    public String getKey() {
        return key;
    }

    @Keep
    public List<Integer> getValue() {
        return value;
    }

    @Keep
    public long getVersion() {
        return version;
    }

    @Keep
    public void setDescribe(String describe) {
        this.describe = describe;
    }

    @Keep
    public void setKey(String key) {
        this.key = key;
    }

    @Keep
    public void setValue(List<Integer> value) {
        this.value = value;
    }

    @Keep
    public void setVersion(long version) {
        this.version = version;
    }
}
