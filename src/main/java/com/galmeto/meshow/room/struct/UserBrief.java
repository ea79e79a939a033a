package com.galmeto.meshow.room.struct;

import java.io.Serializable;

/**
 * A system message (box 10) as MessageBoxParser reads it: title, text (describe), picture, and
 * where it leads (type, url). isNew is 1 while unread.
 */
public class UserBrief implements Serializable {
    public long id, msgTime;
    public int isNew, type;
    public String title, describe, img, url;
}
