/*
 * Holds share settings, namely type, title, link and image size, plus gift ranking values.
 */
package com.galmeto.kkcommon.struct;

public class ShareInfo2 {
    public int shareType;
    public String title;
    public String link;
    public int imageWidth;
    public int imageHeight;

    public String giftName;
    public int total;
    public int ranking;
    public int needMore;
    public String iconUrl;
}
