/*
 * Binds group label chips. Each chip shows a name and a rounded background filled with the label's
 * own colour. Only two special ids get an icon.
 */
package com.galmeto.meshow.im.adapter;

import android.graphics.drawable.Drawable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.okhttp.bean.GroupLabelBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.noober.background.drawable.DrawableCreator;

public class GroupLabelAdapter extends BaseQuickAdapter<GroupLabelBean, BaseViewHolder> {

    public GroupLabelAdapter(int layoutResId) {
        super(R.layout.kk_item_group_label);
    }

    /**
     * A new drawable with 10dp corners is built on each bind, filled with the bean's solid colour.
     */
    private Drawable createBackground(GroupLabelBean item) {
        return new DrawableCreator.Builder()
                .setCornersRadius(AppUtil.dpToPx(10f))
                .setSolidColor(item.getSolidColor())
                .build();
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupLabelBean item) {
        // The flag is true only for ids -1 and 0. Id 0 gets the rank icon, while -1 and every
        // other id are given the member-count icon, which is not shown for the others.
        helper.setGone(R.id.kk_item_group_label_icon, item.id == -1 || item.id == 0);
        helper.setImageResource(R.id.kk_item_group_label_icon,
                item.id == 0 ? R.drawable.kk_group_label_rank_icon :
                        R.drawable.kk_group_label_member_num_icon);
        helper.getView(R.id.kk_item_group_label_view).setBackground(createBackground(item));
        helper.setText(R.id.kk_item_group_label_name, item.name);
    }
}
