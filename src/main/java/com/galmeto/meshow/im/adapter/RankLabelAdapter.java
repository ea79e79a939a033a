package com.galmeto.meshow.im.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.im.bean.ConversationTag;
import com.noober.background.drawable.DrawableCreator;

/**
 * Shows a user's tags (active, gender, city) as rounded chips in each tag's own colour; a gender
 * tag reads the gender its colour index stands for.
 */
public class RankLabelAdapter extends BaseQuickAdapter<ConversationTag, BaseViewHolder> {

    public RankLabelAdapter(int layoutResId) {
        super(R.layout.kk_item_group_rank_label);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConversationTag item) {
        String text = item.type == ConversationTag.TagType.gender
                ? mContext.getString(item.colorIndex == 0 ? R.string.kk_Female : R.string.kk_Male) : item.label;
        helper.setText(R.id.kk_item_group_rank_label_text, text);
        helper.getView(R.id.kk_item_group_rank_label_text).setBackground(new DrawableCreator.Builder()
                .setCornersRadius(AppUtil.dpToPx(8f))
                .setSolidColor(item.getColor())
                .build());
    }
}
