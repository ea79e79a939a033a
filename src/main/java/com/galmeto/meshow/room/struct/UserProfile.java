package com.galmeto.meshow.room.struct;

import java.io.Serializable;

/**
 * A notice of the bulletin box (6) as MessageBoxParser reads it: title, text, picture and the
 * activity page it leads to. isNew is 1 while unread.
 */
public class UserProfile implements Serializable {
    public long id, msgTime;
    public int isNew;
    public String title, message, activityUrl, img;
}
