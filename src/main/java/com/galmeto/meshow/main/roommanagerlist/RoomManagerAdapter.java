/*
 * List adapter for room managers. Each RoomNode row shows a 50dp avatar, a level icon taken from
 * richLevel, and the room name. It also offers a bounds-checked lookup of a row's userId and
 * removal of the first row with a given userId, used by the remove dialog and the list screen.
 */
package com.galmeto.meshow.main.roommanagerlist;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.widget.CircleImageView;

public class RoomManagerAdapter extends BaseQuickAdapter<RoomNode, BaseViewHolder> {

    public RoomManagerAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, RoomNode item) {
        CircleImageView headImg = helper.getView(R.id.kk_item_admin_head);
        headImg.setDrawBackground(false);
        AvatarImageLoader.loadResizedAvatar(mContext, item.sex, AppUtil.dpToPx(50.0F), item.avatar, headImg);
        helper.setImageResource(R.id.kk_item_admin_lv, AppUtil.getResString(item.richLevel))
                .setText(R.id.kk_item_admin_name, item.roomName);
    }

    public long getUserId(int position) {
        // Returns -1 for any index outside the data, and for a null or empty list; callers send a
        // removal only for ids above 0.
        if (mData == null || mData.size() == 0 || position < 0 || position >= mData.size()) {
            return -1;
        }
        return mData.get(position).userId;
    }

    public int removeUser(long userId) {
        int index = -1;
        if (mData != null && mData.size() != 0) {
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).userId == userId) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                // Only the backing list changes here; the caller must notify the adapter using the
                // returned index, and -1 means no row matched.
                mData.remove(index);
            }
        }
        return index;
    }

}
