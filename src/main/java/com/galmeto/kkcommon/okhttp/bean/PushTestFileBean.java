/*
 * A BaseResponse subclass without fields of its own; it nests a ValueBean that holds one url.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class PushTestFileBean extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public static class ValueBean implements Serializable {
        public String url;
    }
}
