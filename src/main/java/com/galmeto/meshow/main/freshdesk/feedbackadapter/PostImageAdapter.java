/*
 * Drives the attachment grid of the feedback form, where each PostImageItem is either the add tile
 * or an uploaded picture. The item's type picks one of the layouts registered in the constructor.
 * convert binds each row and registers child clicks, which reach whatever item child click
 * listener is set on the adapter.
 */
package com.galmeto.meshow.main.freshdesk.feedbackadapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.util.AvatarImageLoader;

import java.util.List;

public class PostImageAdapter extends BaseMultiItemQuickAdapter<PostImageItem, BaseViewHolder> {
    public PostImageAdapter(List<PostImageItem> data) {
        super(data);
        // The two item types must be registered before any row is created; each row's type comes
        // from PostImageItem.getItemType.
        addItemType(PostImageItem.ITEM_TYPE_ADD, R.layout.kk_item_feedback_post_add);
        addItemType(PostImageItem.ITEM_TYPE_IMAGE, R.layout.kk_item_feedback_post_img);
    }

    @Override
    protected void convert(BaseViewHolder helper, PostImageItem item) {
        switch (helper.getItemViewType()) {
            case PostImageItem.ITEM_TYPE_ADD:
                // The add tile has no data to bind, only its click to report.
                helper.addOnClickListener(R.id.kk_item_feedback_post_add);
                break;
            case PostImageItem.ITEM_TYPE_IMAGE:
                // The picture is loaded from the caption field inherited from PhotoInfo. Both the
                // delete button and the picture report clicks, so the listener tells them apart by
                // view id.
                AvatarImageLoader.loadImage(mContext, item.caption,
                        (ImageView) helper.getView(R.id.kk_item_feedback_post_image));
                helper.addOnClickListener(R.id.kk_item_feedback_post_del)
                        .addOnClickListener(R.id.kk_item_feedback_post_image);
                break;
        }
    }
}
