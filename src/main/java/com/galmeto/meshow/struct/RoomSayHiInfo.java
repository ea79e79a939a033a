/*
 * Holds a greeting message for a room: a tag, a user id and a PrivateMsgBean that carries the same
 * message in up to three locales, each as text plus a message id. The @Keep annotations ask the
 * Android shrinker to keep these types instead of removing or renaming them. Each locale bean is
 * its own class with identical fields, so code that reads one locale has to call that locale's
 * getter.
 */
package com.galmeto.meshow.struct;

import androidx.annotation.Keep;

@Keep
public class RoomSayHiInfo  {

    /**
     * The field name starts with a capital letter, so setMsgTag can assign it without this because
     * its parameter msgTag differs only by case.
     */
    private int MsgTag;
    private PrivateMsgBean privateMsg;
    /**
     * An int here, while LiveRoomInfo and UserInfo keep user ids as long.
     */
    private int userId;

    public int getMsgTag() {
        return MsgTag;
    }

    public PrivateMsgBean getPrivateMsg() {
        return privateMsg;
    }

    public int getUserId() {
        return userId;
    }

    public void setMsgTag(int msgTag) {
        MsgTag = msgTag;
    }

    public void setPrivateMsg(PrivateMsgBean privateMsg) {
        this.privateMsg = privateMsg;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Keep
    public static class PrivateMsgBean {

        private EnBean en;

        private InIDBean in_ID;

        private ViVNBean vi_VN;

        public EnBean getEn() {
            return en;
        }

        public InIDBean getIn_ID() {
            return in_ID;
        }

        public ViVNBean getVi_VN() {
            return vi_VN;
        }

        public void setEn(EnBean en) {
            this.en = en;
        }

        public void setIn_ID(InIDBean in_ID) {
            this.in_ID = in_ID;
        }

        public void setVi_VN(ViVNBean vi_VN) {
            this.vi_VN = vi_VN;
        }

        @Keep
        public static class InIDBean {
            private String msg;
            private int msgId;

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

        @Keep
        public static class ViVNBean {
            private String msg;
            private int msgId;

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

        @Keep
        public static class EnBean {
            private String msg;
            private int msgId;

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
}
