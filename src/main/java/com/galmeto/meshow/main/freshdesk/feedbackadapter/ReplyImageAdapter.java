/*
 * Shows a row of reply images, one per string, loading each string as an image source into the
 * head image view with kk_live_room_bg_4 as the placeholder.
 */
package com.galmeto.meshow.main.freshdesk.feedbackadapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.util.AvatarImageLoader;

public class ReplyImageAdapter extends BaseQuickAdapter<String, com.chad.library.adapter.base.BaseViewHolder> {

    /**
     * Every row inflates kk_item_feedback_details_head_img, whatever layout id is passed in.
     */
    public ReplyImageAdapter(int layoutResId) {
        super(R.layout.kk_item_feedback_details_head_img);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        AvatarImageLoader.loadImageWithPlaceholder(mContext, item
                , R.drawable.kk_live_room_bg_4, (ImageView) helper.getView(R.id.kk_feedback_details_head_img));
    }
}
