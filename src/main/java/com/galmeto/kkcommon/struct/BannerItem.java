/*
 * Serializable banner list item: texts, images, an action URL, position and count ints, status and
 * kind codes, and a selection flag.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class BannerItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public int count;
    public int position;
    public String url;
    public String title;
    public String actionUrl;
    public String imageUrl;
    public String label;
    public int status;
    public String icon;
    public String tag;
    public int kind;
    public String subtitle;
    public boolean selected;
    public long createTime;
    public String extra;
}
