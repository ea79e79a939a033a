/*
 * Serializable banner entry holding several parallel link and image fields, such as url,
 * activityUrl, landingUrl, imageUrl and picUrl, with link, open and target kinds as ints.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class BannerInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long activityId;
    public String activityUrl;
    public String topUrl;
    public String imageUrl;
    public String url;
    public int linkType;
    public String title;
    public String shareUrl;
    public long id;
    public int openType;
    public String shareImageUrl;
    public int bannerId;
    public String picUrl;
    public String picPath;
    public int target;
    public String landingUrl;
}
