/*
 * Binds the items of a moment-publish picker: an add button, image entries and video entries, each
 * type with its own layout. Image and video entries load a still from item.getPath() and register
 * their preview and delete views for child clicks. The owner therefore handles every tap through
 * the adapter's child-click listener and tells the types apart by view id.
 */
package com.galmeto.meshow.main.profile.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.meshow.main.profile.struct.MomentPublishItem;

import java.util.List;

public class MomentPublishAdapter extends BaseMultiItemQuickAdapter<MomentPublishItem, BaseViewHolder> {

    public MomentPublishAdapter(List<MomentPublishItem> data) {
        super(data);

        // 0: add button, 1: image, 2: video
        addItemType(0, R.layout.kk_item_moment_publish_add);
        addItemType(1, R.layout.kk_item_moment_publish_image);
        addItemType(2, R.layout.kk_item_moment_publish_video);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MomentPublishItem item) {
        // Types other than 0, 1 and 2 bind nothing.
        switch (item.getItemType()) {
            case 0:
                // Only the click target is set; the add cell takes no data from the item.
                helper.addOnClickListener(R.id.kk_moment_publish_add_view);
                break;
            case 1:
                AvatarImageLoader.loadImage(mContext, item.getPath(), helper.getView(R.id.kk_moment_publish_image_iv));
                helper.addOnClickListener(R.id.kk_moment_publish_image_iv)
                        .addOnClickListener(R.id.kk_moment_publish_image_del_view);
                break;
            case 2:
                // Videos use the same image loader on their path, so the cell shows whatever still
                // that loader produces for the video path.
                AvatarImageLoader.loadImage(mContext, item.getPath(), helper.getView(R.id.kk_moment_publish_video_iv));
                helper.addOnClickListener(R.id.kk_moment_publish_video_iv)
                        .addOnClickListener(R.id.kk_moment_publish_video_del_view);
                break;
        }
    }
}
