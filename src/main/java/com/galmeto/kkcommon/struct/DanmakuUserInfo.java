/*
 * Serializable danmaku line: the sender's id, nickname and level, with the message text.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class DanmakuUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long userId;
    public String nickname;
    public int level;
    public String message;
}
