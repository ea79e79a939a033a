/*
 * A BaseResponse subclass that carries a list of FeedbackList entries.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FeedbackListBean extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<FeedbackList> feedbackList;

    /**
     * One entry: its feedbackId, state and type codes, createTime, description, and its
     * attachments kept as one string.
     */
    public static class FeedbackList implements Serializable {
        public int state;
        public long feedbackId;
        public long createTime;
        public int type;
        public String description;
        public String attachments;
    }
}
