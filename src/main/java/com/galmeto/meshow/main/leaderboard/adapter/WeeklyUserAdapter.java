/*
 * Shows each UserRoomInfo as a circular avatar with a white border; WeeklyStarAdapter uses it for
 * the strip of users inside each row.
 */
package com.galmeto.meshow.main.leaderboard.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.struct.UserRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.CircleImageView;

public class WeeklyUserAdapter extends BaseQuickAdapter<UserRoomInfo, BaseViewHolder> {

    public WeeklyUserAdapter() {
        super(R.layout.kk_item_weekly_user);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, UserRoomInfo item) {
        CircleImageView circleImageView = helper.getView(R.id.kk_user_avatar_image);
        // The 6 dp width is converted to pixels for the screen density, and the border is set
        // again on every bind.
        circleImageView.setBorderWidth(AppUtil.dpToPx(6.0F));
        circleImageView.setBorderColor(ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_white));
        AvatarImageLoader.loadAvatar(mContext, item.avatar, circleImageView);
    }
}
