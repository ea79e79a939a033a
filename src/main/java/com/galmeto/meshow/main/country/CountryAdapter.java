/*
 * Binds each CountryItem into one row of the country-switch list: its flag image, name, talent
 * count, a divider line and a radio button that marks the current country. The check compares the
 * item code against one of two stored country codes, chosen by a common setting. Clicks on the row
 * view go to the adapter's child-click listener.
 */
package com.galmeto.meshow.main.country;

import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.util.Util;
import com.galmeto.kkcommon.AppSetting;
import com.galmeto.meshow.room.RegionManager;
import com.galmeto.meshow.struct.CountryItem;

public class CountryAdapter extends BaseQuickAdapter<CountryItem, BaseViewHolder> {
    public CountryAdapter() {
        super(R.layout.kk_item_switch_country);

    }

    @Override
    protected void convert(BaseViewHolder helper, CountryItem item) {
        // The flag is a drawable name resolved at bind time, and the image is cleared when no name
        // is present.
        if(!TextUtils.isEmpty(item.getFlag()))
            helper.setImageResource(R.id.kk_item_switch_country_image, Util.getResourceId(mContext, item.getFlag()));
        else
            helper.setImageDrawable(R.id.kk_item_switch_country_image, null);
        helper.setText(R.id.kk_item_switch_country_name, item.getName());
        // A zero talent count clears the count text.
        if(item.getTalentCount() != 0) {
            helper.setText(R.id.kk_item_switch_country_count, mContext.getString(R.string.kk_talents, String.valueOf(item.getTalentCount())));
        } else {
            helper.setText(R.id.kk_item_switch_country_count, "");
        }
        View line = helper.getView(R.id.kk_item_switch_country_line);
        // Only the row at the last data position hides its divider. With three items, positions 0
        // and 1 show the line and position 2 hides it.
        line.setVisibility(helper.getLayoutPosition() == mData.size() - 1 ? View.GONE : View.VISIBLE);
        // When the user-country setting is on, the check matches the app-setting code. Otherwise
        // it matches the region manager's code, which is the value the activity writes when a row
        // is tapped.
        if(CommonSetting.getInstance().useUserCountry()) {
            ((RadioButton)helper.getView(R.id.kk_item_switch_country_box)).setChecked(item.getCode() == AppSetting.getInstance().getCountryCode());
        }
        else {
            ((RadioButton)helper.getView(R.id.kk_item_switch_country_box)).setChecked(item.getCode() == RegionManager.getInstance().getCountryCode());
        }

        // The whole row view is registered as a child click target, so a tap reaches the listener
        // that the activity sets on this adapter.
        helper.addOnClickListener(R.id.kk_item_switch_country_view);
    }
}
