/*
 * Binds VipItemEntity rows for the purchase grid. Coin items show their name, and subscription
 * rows show a fixed subscription label plus a tag when a distinct introductory price exists. One
 * selected index, held here, drives the name view's selected state, and displayType picks the tag
 * text.
 */
package com.galmeto.meshow.main.vip;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.okhttp.bean.VipItemInfo;
import com.galmeto.kkcommon.util.AppUtil;

import java.util.List;

public class VipItemAdapter extends BaseMultiItemQuickAdapter<VipItemEntity, BaseViewHolder> {
    /**
     * Index into the adapter data; it changes only through setSelectedPosition, which rejects
     * out-of-range values.
     */
    private int selectedPosition = 0;
    /**
     * 1 picks the "30" tag string; any other value picks the general tag string.
     */
    private int displayType = 1;
    public VipItemAdapter(List<VipItemEntity> data) {
        super(data);
        // Both types share one layout; convert branches on the view type to fill it differently.
        addItemType(0, R.layout.kk_normal_vip_item);
        addItemType(1, R.layout.kk_normal_vip_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, VipItemEntity data) {
        switch (helper.getItemViewType()) {
            case 0:
                VipItemInfo vipItemInfo = data.vipItemInfo;
                if (vipItemInfo != null) {
                    helper.setText(R.id.item_vip_name, vipItemInfo.getNameStr());
                }
                helper.setVisible(R.id.item_first_free_tag_tv, false);
                break;
            case 1:
                if (data.skuDetail != null) {
                    helper.setText(R.id.item_vip_name, AppUtil.getResStringApp(com.galmeto.bangim.R.string.kk_vip_recurring_subscription));
                    // The same test as the popup's price display, so the tag appears exactly when
                    // the introductory price is shown there.
                    if (!TextUtils.isEmpty(data.skuDetail.getIntroductoryPrice()) && !data.skuDetail.getPrice().equals(data.skuDetail.getIntroductoryPrice())) {
                        helper.setText(R.id.item_first_free_tag_tv,
                                        displayType == 1 ?
                                                AppUtil.getResStringApp(R.string.kk_vip_first_free_tag_30_str) :
                                                AppUtil.getResStringApp(R.string.kk_vip_first_free_tag_str))
                                .setVisible(R.id.item_first_free_tag_tv, true);
                    } else {
                        helper.setVisible(R.id.item_first_free_tag_tv, false);
                    }
                } else {
                    helper.setVisible(R.id.item_first_free_tag_tv, false);
                }
                break;
        }
        try {
            // VipItemEntity does not override equals, so indexOf matches by identity; it also
            // scans the whole list on every bind.
            if (getData().indexOf(data) == selectedPosition) {
                helper.getView(R.id.item_vip_name).setSelected(true);
            } else {
                helper.getView(R.id.item_vip_name).setSelected(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public VipItemEntity getSelectedItem() {
        if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
            return getItem(selectedPosition);
        }
        return null;
    }

    public void setSelectedPosition(int selectedPosition) {
        if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
            this.selectedPosition = selectedPosition;
            // Rebinds every row so that the previously selected row loses its highlight.
            notifyDataSetChanged();
        }
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }
}
