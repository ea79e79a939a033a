/*
 * Response listing advance notices: a count and the advanceNotices list, with pathPrefix and
 * officialOperatorId at the top level and code and isSuccess inherited from BaseResponse. Each
 * notice pairs a left and a right ActorInfo with pkState, a start and end time and an official
 * icon.
 */
package com.galmeto.kkcommon.okhttp.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class AdvanceNoticeBean extends BaseResponse {
    public final static int STATUS_ING = 1;
    public final static int STATUS_2 = 2;
    public final static int STATUS_3 = 3;

    public long officialOperatorId;

    public String pathPrefix;
    public int count;
    public List<AdvanceNotices> advanceNotices;

    @Keep
    public static class AdvanceNotices {
        public int pkState;
        public long startTime;
        public long endTime;

        /**
         * Both ActorInfo fields default to null until set.
         */
        public ActorInfo leftActorInfo;
        public ActorInfo rightActorInfo;

        /**
         * 官方icon
         */
        public String officalIcon;

        @Keep
        public static class ActorInfo {
            public int actorId;
            public String portrait;
            public String nickname;
            public int gender;
            public int actorLevel;
            public int richLevel;
            public int roomSource;
            public int roomMode;
            public int screenType;
            public int liveType;
        }
    }
}
