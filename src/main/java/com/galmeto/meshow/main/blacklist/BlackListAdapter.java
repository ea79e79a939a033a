/*
 * Binds one blocked user per row: a circular avatar sized to 50 dp, a level icon from richLevel,
 * and the room name.
 */
package com.galmeto.meshow.main.blacklist;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.widget.CircleImageView;

public class BlackListAdapter extends BaseQuickAdapter<RoomNode, BaseViewHolder> {

    public BlackListAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder holder, RoomNode node) {
        CircleImageView avatar = holder.getView(R.id.kk_item_black_list_head);
        // Drawing of the avatar's own background is turned off.
        avatar.setDrawBackground(false);
        // dpToPx turns 50 dp into pixels for the resize. sex is passed along with the avatar URL
        // to the loader.
        AvatarImageLoader.loadResizedAvatar(mContext, node.sex, AppUtil.dpToPx(50.0F), node.avatar, avatar);
        // The level icon's resource id is looked up from richLevel.
        holder.setImageResource(R.id.kk_item_black_list_lv, AppUtil.getResString(node.richLevel))
                .setText(R.id.kk_item_black_list_name, node.roomName);
    }
}
