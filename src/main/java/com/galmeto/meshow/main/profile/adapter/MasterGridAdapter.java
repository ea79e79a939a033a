/*
 * Binds each MenuItem into a grid cell from a fixed layout, showing its icon resource and its
 * title; BaseQuickAdapter inflates the layout and calls convert for each item it binds.
 */
package com.galmeto.meshow.main.profile.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.meshow.main.profile.struct.MenuItem;

public class MasterGridAdapter extends BaseQuickAdapter<MenuItem, BaseViewHolder> {

    public MasterGridAdapter() {
        super(R.layout.kk_item_master_grid_view);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MenuItem item) {
        helper.setImageResource(R.id.kk_master_grid_image, item.iconRes)
                .setText(R.id.kk_master_grid_text, item.title);
    }
}
