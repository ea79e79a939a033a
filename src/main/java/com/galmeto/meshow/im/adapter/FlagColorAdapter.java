/*
 * Binds a list of flag colour options, each drawn as a rounded swatch, and marks the row whose
 * layout position equals selectedPosition. Callers change the choice through setSelectedPosition.
 */
package com.galmeto.meshow.im.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.im.bean.FlagSelectBean;
import com.noober.background.drawable.DrawableCreator;

public class FlagColorAdapter extends BaseQuickAdapter<FlagSelectBean, BaseViewHolder> {

    /**
     * Starts at 0, so the first row counts as selected before any call.
     */
    private int selectedPosition = 0;

    public FlagColorAdapter() {
        super(R.layout.kk_item_create_flag_color);
    }

    /**
     * item.colors must be a string Color.parseColor accepts, such as "#FF0000"; anything else
     * makes parsing throw during binding.
     */
    private Drawable buildColorDrawable(FlagSelectBean item){
        return new DrawableCreator.Builder()
                .setCornersRadius(AppUtil.dpToPx(12.0F))
                .setSolidColor(Color.parseColor(item.colors)).build();
    }

    @Override
    protected void convert(BaseViewHolder helper, FlagSelectBean item) {
        helper.setGone(R.id.kk_item_create_flag_color_select, selectedPosition == helper.getLayoutPosition())
                .setImageDrawable(R.id.kk_item_create_flag_color_circle, buildColorDrawable(item));
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Every row is rebound, so the marker on the previously selected row is cleared as well.
        notifyDataSetChanged();
    }

}
