/*
 * A BaseResponse subclass with a list of BannerList entries.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class RankBannersBean extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<BannerList> bannerList;

    /**
     * Each banner is a picture string and a skipUrl string.
     */
    public static class BannerList implements Serializable {
        public String picture;
        public String skipUrl;
    }
}
