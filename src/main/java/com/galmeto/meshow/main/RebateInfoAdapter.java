/*
 * Binds a list of PersonName items to rows of two buttons, with the first name on the left and the
 * last name on the right, and reuses each row's holder through the view tag.
 */
package com.galmeto.meshow.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galmeto.future.R;
import com.galmeto.meshow.room.adapter.BaseListAdapter;
import com.galmeto.meshow.struct.PersonName;

public class RebateInfoAdapter extends BaseListAdapter<PersonName>{

	public RebateInfoAdapter(Context context) {
		super(context);
	}

	@Override
	public View getItemView(int position, View contentView, ViewGroup parent) {
		RebateInfoHolder rebateInfoHolder;
		if(null == contentView){
			contentView = inflater.inflate(R.layout.kk_item_rebate_info_xml,
					parent, false);
			rebateInfoHolder = new RebateInfoHolder(contentView);
			contentView.setTag(rebateInfoHolder);
		}else{
			rebateInfoHolder = (RebateInfoHolder)contentView.getTag();
		}
		
		// Rows are filled only when items exist; with an empty list the inflated row keeps its
		// layout defaults.
		if(!items.isEmpty()){
			PersonName personName = items.get(position);
			rebateInfoHolder.leftButton.setText(personName.firstName());
			rebateInfoHolder.rightButton.setText(personName.lastName());
		}
		return contentView;
	}
	
	static class RebateInfoHolder{
		Button leftButton;
		Button rightButton;
		/**
		 * Looks up both buttons once per inflated row, so rebinding a recycled row needs no
		 * further findViewById.
		 */
		RebateInfoHolder(View rootView){

			leftButton = (Button)rootView.findViewById(R.id.kk_rebate_info_left);
			rightButton = (Button)rootView.findViewById(R.id.kk_rebate_info_right);
		}
	}

}
