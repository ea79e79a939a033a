package com.galmeto.bangim.frame.model;

/**
 * What every conversation row sorts and opens by: the peer's identifier, the time of its last
 * message and whether it is pinned.
 */
public abstract class ConversationBase {

    protected String peer;
    protected long timestamp;
    protected boolean top;

    public String getPeer() {
        return peer;
    }

    public void setPeer(String peer) {
        this.peer = peer;
    }

    /** Seconds since the epoch of the last message; 0 with none. */
    public long getTimestamp() {
        return timestamp;
    }

    public boolean isTop() {
        return top;
    }
}
