/*
 * Renders a follow-state button from an Integer code. convert picks a background, icon, text and
 * text color for the code, then applies all four to the holder in one chained call. The four
 * fields are scratch values rewritten on every bind, and every switch branch assigns all of them,
 * so nothing from a previous row leaks into the next.
 */
package com.galmeto.meshow.room.adapter2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;

public class FollowStatusAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    private int followIconRes;
    private int followBgRes;
    private int followTextColor;
    private String followText;

    public FollowStatusAdapter() {
        super(R.layout.kk_item_room_follow_status);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, Integer item) {
        switch (item) {
            // default shares the branch with 0, so any code other than 1 or 2 renders as not
            // followed; for example 7 shows the add icon and the kk_attention text.
            default:
            case 0:// 未关注
                followTextColor = ResourceUtil.getColor(R.color.kk_333333);
                followIconRes = R.drawable.app_follow_add_icon;
                followBgRes = R.drawable.kk_shape_room_follow_status0;
                followText = ResourceUtil.getString(R.string.kk_attention);
                break;
            case 1:// 已关注
                followTextColor = ResourceUtil.getColor(R.color.kk_white);
                followIconRes = R.drawable.kk_following_icon;
                followBgRes = R.drawable.kk_shape_room_follow_status1;
                followText = ResourceUtil.getString(R.string.kk_has_attentioned);
                break;
            case 2:// 互相关注
                followTextColor = ResourceUtil.getColor(R.color.kk_333333);
                followIconRes = R.drawable.app_friend_icon;
                followBgRes = R.drawable.kk_shape_room_follow_status2;
                followText = ResourceUtil.getString(R.string.kk_Friend);
                break;
        }

        viewHolder.setBackgroundRes(R.id.kk_item_room_follow_status_view, followBgRes)
                .setImageResource(R.id.kk_item_room_follow_status_img, followIconRes)
                .setText(R.id.kk_item_room_follow_status_text, followText)
                .setTextColor(R.id.kk_item_room_follow_status_text, followTextColor);
    }
}
