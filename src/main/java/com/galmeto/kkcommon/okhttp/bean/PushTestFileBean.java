package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class PushTestFileBean implements Serializable {

    public static class ValueBean implements Serializable {
    }
}
