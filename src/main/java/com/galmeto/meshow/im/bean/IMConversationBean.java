package com.galmeto.meshow.im.bean;

/**
 * What a row of the message center shows of one conversation or notice box: the peer's IM
 * identifier (null for a notice box), its last line and when it came, the unread count, whether
 * the last message failed to send and whether the row is pinned.
 */
public class IMConversationBean {

    public String identify;
    public boolean sendFail;
    public String lastMessage;
    /** Milliseconds since the epoch; 0 with no message. */
    public long lastMessageTime;
    public long unReadNum;
    private boolean top;

    /** An empty notice box. */
    public IMConversationBean() {
    }

    public IMConversationBean(String identify, boolean sendFail, String lastMessage, long lastMessageTime, long unReadNum, boolean top) {
        this.identify = identify;
        this.sendFail = sendFail;
        this.lastMessage = lastMessage;
        this.lastMessageTime = lastMessageTime;
        this.unReadNum = unReadNum;
        this.top = top;
    }

    public boolean isTop() {
        return top;
    }
}
