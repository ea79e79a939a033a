/*
 * The outer class has no fields; it groups SuperPopularList and the two types nested inside it.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class SuperHotList implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * One entry pairs an ActorInfo with a UserInfo and two long times, remainTime and totalTime.
     */
    public static class SuperPopularList implements Serializable {
        public ActorInfo actorInfo;
        public UserInfo userInfo;
        public long remainTime;
        public long totalTime;

        /** The talent of the entry, and the room to enter. */
        public static class ActorInfo implements Serializable {
            public long userId;
            public String nickname;
            public String portrait;
            public int gender;
            /**
             * roomSource and screenType are kept only on the actor side; UserInfo has neither.
             */
            public int roomSource;
            public int screenType;
        }

        /** The user of the entry. */
        public static class UserInfo implements Serializable {
            public long userId;
            public String nickname;
            public String portrait;
            public int gender;
        }
    }
}
