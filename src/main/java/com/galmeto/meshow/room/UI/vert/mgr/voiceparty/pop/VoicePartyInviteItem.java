package com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop;

import com.galmeto.kkcommon.okhttp.bean.FriendInfoBean;

/**
 * One row of the voice party's invite list: the friend, and whether the invite can still be
 * sent (status 1) or was sent already (status 0).
 */
public class VoicePartyInviteItem {

    public FriendInfoBean mData;

    public int status;

    public VoicePartyInviteItem(FriendInfoBean mData, int status) {
        this.mData = mData;
        this.status = status;
    }
}
