/*
 * Binds the horizontal picture strip that SkillImageUploader drives. View type 0 is the add slot,
 * and view type 1 shows a picture loaded from the item's caption, which the uploader fills with
 * the local file path. Each clickable child id is registered, so taps reach the uploader's
 * onItemChildClick as add, delete or preview actions.
 */
package com.galmeto.meshow.main.skill.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.meshow.main.skill.entity.SkillImageItem;

import java.util.List;

public class SkillImageAdapter extends BaseMultiItemQuickAdapter<SkillImageItem, BaseViewHolder> {

    public SkillImageAdapter(List<SkillImageItem> data) {
        super(data);
        addItemType(0, R.layout.kk_item_skill_image_add);
        addItemType(1, R.layout.kk_item_skill_image);
    }

    @Override
    protected void convert(BaseViewHolder helper, SkillImageItem item) {
        switch (helper.getItemViewType()) {
            case 0:
                helper.addOnClickListener(R.id.kk_skill_upload_image_add);
                break;
            case 1:
                AvatarImageLoader.loadImage(mContext, item.caption, helper.getView(R.id.kk_skill_upload_image));

                helper.addOnClickListener(R.id.kk_skill_upload_del)
                        .addOnClickListener(R.id.kk_skill_upload_image);
                break;
        }
    }
}
