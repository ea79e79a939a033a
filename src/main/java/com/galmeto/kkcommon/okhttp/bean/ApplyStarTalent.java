/*
 * A serializable set of application fields, with picture URLs held together as one string rather
 * than a list.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class ApplyStarTalent implements Serializable {

    private static final long serialVersionUID = 1L;

    public int starTypeId;
    public String videoUrl;
    public String selfIntroduction;
    public String pictureUrls;
    public String contactWay;
}
