package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class SuperHotList implements Serializable {

    public static class SuperPopularList implements Serializable {
    }
}
