/*
 * Describes one share target by a type code, an icon and a display name. The TYPE_ constants
 * supply the codes 0 through 7.
 */
package com.galmeto.kkcommon.struct;

import androidx.annotation.Keep;

@Keep
public class ShareTypeBean {
    public static final int TYPE_FRIENDS = 0;
    public static final int TYPE_FACEBOOK = 1;
    public static final int TYPE_WHATSAPP = 2;
    public static final int TYPE_INS = 3;
    public static final int TYPE_MESSENGER = 4;
    public static final int TYPE_TWITTER = 5;
    public static final int TYPE_LINK = 6;
    public static final int TYPE_MORE = 7;
    public int type;
    public int icon;
    public String name;

    /**
     * Stores the values as given. type is not checked against the TYPE_ constants, so any int is
     * accepted.
     */
    public ShareTypeBean(int type, int icon, String name) {
        this.type = type;
        this.icon = icon;
        this.name = name;
    }
}
