/*
 * Shows a profile's moments list with two row types: an add button and a replay thumbnail taken
 * from a RoomInfo banner. The type comes from each item's getItemType and selects the registered
 * layout. Taps reach the caller through the adapter's child click and long-click listeners, not
 * item clicks.
 */
package com.galmeto.meshow.main.profile.moments;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.util.AvatarImageLoader;

import java.util.List;

public class ProfileMomentsAdapter extends BaseMultiItemQuickAdapter<ProfileMomentsItem, BaseViewHolder> {
    public ProfileMomentsAdapter(List<ProfileMomentsItem> list) {
        super(list);
        // 0 为添加按钮，1 为直播回播
        addItemType(0, R.layout.kk_item_profile_moments_add);
        addItemType(1, R.layout.kk_item_profile_video_show);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ProfileMomentsItem item) {
        // getItemType also chose the layout, so each case binds views that its own layout
        // contains.
        switch (item.getItemType()) {
            case 0:
                // 添加按钮无内容
                helper.addOnClickListener(R.id.kk_add_img);
                break;
            case 1:
                // A row without a video or banner loads no image and registers no listeners, so it
                // ignores taps.
                if (item.video == null) {
                    return;
                }
                if(item.video.banner == null){
                    return;
                }
                // The drawable passed here is the placeholder used for the thumbnail.
                AvatarImageLoader.loadImageWithPlaceholder(mContext, item.video.banner.url, R.drawable.kk_live_room_bg_4,
                        (ImageView) helper.getView(R.id.kk_item_profile_video_img));
                // 设置点击事件
                helper.addOnLongClickListener(R.id.kk_item_profile_video_img)
                        .addOnLongClickListener(R.id.kk_item_profile_video_cover)
                        .addOnClickListener(R.id.kk_item_profile_video_img)
                        .addOnClickListener(R.id.kk_item_profile_video_cover);
                break;
            // Types other than 0 and 1 bind nothing.
            default:
                break;
        }

    }
}
