/*
 * Binds flag pattern options as an image resource over a rounded background, and marks the row
 * whose layout position equals selectedPosition. Selection works as in the colour list:
 * setSelectedPosition stores the index and rebinds all rows.
 */
package com.galmeto.meshow.im.adapter;

import android.graphics.drawable.Drawable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.im.bean.FlagSelectBean;
import com.noober.background.drawable.DrawableCreator;

public class FlagPatternAdapter extends BaseQuickAdapter<FlagSelectBean, BaseViewHolder> {

    private int selectedPosition = 0;

    public FlagPatternAdapter() {
        super(R.layout.kk_item_create_flag_pattern);
    }

    /**
     * Uses no item data, so every row gets an identical background, yet a new drawable is still
     * built on each bind.
     */
    private Drawable buildPatternDrawable(){
        return new DrawableCreator.Builder()
                .setCornersRadius(AppUtil.dpToPx(20.0F))
                .setSolidColor(ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_DA2A8C_65)).build();
    }

    @Override
    protected void convert(BaseViewHolder helper, FlagSelectBean item) {
        // Layout position counts any header views, so with headers added the marked row is shifted
        // from the data index.
        helper.setGone(R.id.kk_item_create_flag_pattern_select, selectedPosition == helper.getLayoutPosition())
                .setImageResource(R.id.kk_item_create_flag_pattern_img, item.resource);
        helper.getView(R.id.kk_item_create_flag_pattern_circle).setBackground(buildPatternDrawable());
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}
