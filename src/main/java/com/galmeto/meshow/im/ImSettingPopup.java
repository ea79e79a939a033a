/*
 * Settings menu for a chat detail page: an OptionsPopup that returns its layout, delete-button id,
 * animation style and the contact profile given at construction.
 */
package com.galmeto.meshow.im;

import android.content.Context;

import com.galmeto.bangim.app.common.view.OptionsPopup;
import com.galmeto.kkcommon.struct.RoomRank;
import com.galmeto.meshow.room.R;

/**
 * 聊天详情设置菜单
 */
public class ImSettingPopup extends OptionsPopup {
    /**
     * May be null; the activity passes a profile that stays null until its request succeeds.
     */
    private RoomRank userInfo;

    public ImSettingPopup(Context context, String identify, RoomRank userInfo) {
        super(context, identify);
        this.userInfo = userInfo;
    }

    @Override
    public int getStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public RoomRank getUserInfo() {
        return userInfo;
    }

    @Override
    public int getDeleteId() {
        return R.id.dynamic_list_item_delete;
    }

    @Override
    public int getLayoutId() {
        return R.layout.kk_meshow_im_detail_setting;
    }
}
