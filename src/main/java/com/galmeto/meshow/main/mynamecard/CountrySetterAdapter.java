/*
 * Binds City rows into a list where each row shows an icon, a name and a radio button. The button
 * is checked for the city matching the stored country code.
 */
package com.galmeto.meshow.main.mynamecard;

import android.widget.RadioButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.AppSetting;
import com.galmeto.kkcommon.struct.City;
import com.galmeto.kkcommon.util.Util;

public class CountrySetterAdapter extends
		BaseQuickAdapter<City, BaseViewHolder> {

	/**
	 * childLayoutId is ignored; every row uses kk_item_country_setter.
	 */
	public CountrySetterAdapter(int childLayoutId) {
		super(R.layout.kk_item_country_setter);
	}

	@Override
	protected void convert(BaseViewHolder holder, City item) {
		holder.setImageResource(R.id.kk_item_country_icon,
				Util.getDrawableId(mContext, item.icon))
		.setText(R.id.kk_item_country_name, item.name);
		
		RadioButton rb = holder.getView(R.id.kk_item_country_rb);
		// Compares the absolute value of the stored code, so codes 86 and -86 both check the city
		// whose id is 86.
		rb.setChecked(Math.abs(AppSetting.getInstance().getCountryCode()) == item.id);
	}

}
