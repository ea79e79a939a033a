package com.galmeto.meshow.room.struct;

import androidx.annotation.Keep;

import com.galmeto.kkcommon.okhttp.bean.BaseResponse;

import java.util.List;

/**
 * The user's message boxes as the message center lists them: per box (msgType) its newest line,
 * time and unread count. The screens keep these entries as JSON too, and replace an entry by the
 * box it belongs to.
 */
@Keep
public class UserMessageListBean extends BaseResponse {
    public List<MessageListBean> messageList;

    @Keep
    public static class MessageListBean {
        public int msgType;
        public String title;
        public String message;
        public long msgtime;
        public long count;

        /** Two entries are equal when they belong to the same box. */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            return msgType == ((MessageListBean) obj).msgType;
        }

        @Override
        public int hashCode() {
            return msgType;
        }
    }
}
