package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class DynamicVideoRecommendList implements Serializable {

    public static class DynamicVideoList implements Serializable {
    }
}
