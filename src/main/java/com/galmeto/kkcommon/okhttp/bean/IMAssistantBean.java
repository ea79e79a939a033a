/*
 * Response for assistant messages: a message list, a total, start and last-read times and a path
 * prefix; TYPE_ACTOR and TYPE_USER hold the assistant type codes 11 and 12.
 */
package com.galmeto.kkcommon.okhttp.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class IMAssistantBean extends BaseResponse {
    public long startTime;
    public List<MessageListBean> messageList;
    public long lastReadTime;
    public String pathPrefix;
    public int total;
    @Keep
    public static class MessageListBean {
        public int id;
        public int type;
        public String title; // 标题
        public String nickname; // 昵称
        public int isnew;
        public String describe;
        public long msgtime;
        public String url;
    }

    /**
     * 11=主播小助手
     * 12=用户小助手
     */
    public static final int TYPE_ACTOR = 11;
    public static final int TYPE_USER = 12;
}
