/*
 * A BaseResponse subclass listing ReplyList entries.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ReplyListBean extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<ReplyList> replyList;

    /**
     * One reply: its content, createTime, and a replyRole int code.
     */
    public static class ReplyList implements Serializable {
        public String content;
        public int replyRole;
        public long createTime;
    }
}
