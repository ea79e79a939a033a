package com.galmeto.kkcommon.okhttp.bean;

import com.galmeto.meshow.struct.UserInfo;
import java.io.Serializable;

public class SuperHotList implements Serializable {

    private static final long serialVersionUID = 1L;

    public static class SuperPopularList implements Serializable {
        public String actorInfo;
        public UserInfo userInfo;
        public long remainTime;
        public long totalTime;
    }
}
