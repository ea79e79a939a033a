/*
 * Shows each star type as one image loaded from its imgUrl; SkillStatusAdapter lays these out in a
 * two-column grid and handles their item clicks.
 */
package com.galmeto.meshow.main.skill.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.okhttp.bean.StarTalentApplyParameter;
import com.galmeto.kkcommon.util.AvatarImageLoader;

public class SkillTypeAdapter extends BaseQuickAdapter<StarTalentApplyParameter.StarTypeList, BaseViewHolder> {

    public SkillTypeAdapter() {
        super(R.layout.kk_item_skill_type);
    }

    @Override
    protected void convert(BaseViewHolder helper, StarTalentApplyParameter.StarTypeList item) {
        AvatarImageLoader.loadImage(mContext, item.imgUrl, helper.getView(R.id.kk_skill_type_image));
    }
}
