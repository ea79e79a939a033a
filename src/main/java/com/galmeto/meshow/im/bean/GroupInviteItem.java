package com.galmeto.meshow.im.bean;

import com.galmeto.kkcommon.okhttp.bean.FriendInfoBean;

/**
 * One row of the invite dialog: the user, and 1 while the user may be invited, 0 once invited.
 */
public class GroupInviteItem {
    public FriendInfoBean mData;
    public int status;

    public GroupInviteItem(FriendInfoBean data, int status) {
        this.mData = data;
        this.status = status;
    }
}
