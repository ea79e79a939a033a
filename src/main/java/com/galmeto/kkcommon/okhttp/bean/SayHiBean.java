/*
 * Serializable response with a list of messages, each a msg text and an int msgId, reached through
 * plain getters and setters.
 */
package com.galmeto.kkcommon.okhttp.bean;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class SayHiBean extends BaseResponse implements Serializable {
    /**
     * Starts as an empty list, so getList returns non-null until setList stores null; setList
     * keeps the passed reference, not a copy.
     */
    public List<MessageBean> list = new ArrayList<>();

    public List<MessageBean> getList() {
        return list;
    }

    public void setList(List<MessageBean> list) {
        this.list = list;
    }

    @Keep
    public static class MessageBean implements Serializable {
        public String msg;

        public int msgId;

        public String getMsg() {
            return msg;
        }

        public int getMsgId() {
            return msgId;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setMsgId(int msgId) {
            this.msgId = msgId;
        }
    }
}
