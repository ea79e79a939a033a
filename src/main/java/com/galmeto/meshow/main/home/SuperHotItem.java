package com.galmeto.meshow.main.home;

import com.galmeto.kkcommon.okhttp.bean.SuperHotList;

/**
 * One entry of the super-hot strip: a talent and the user who made the talent super hot.
 */
public class SuperHotItem {
    public SuperHotList.SuperPopularList data;

    public SuperHotItem(SuperHotList.SuperPopularList data) {
        this.data = data;
    }
}
