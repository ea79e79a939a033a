/*
 * Shows a dropdown list of gift quantities and reports the chosen number through
 * OnNumSelectedListener. The view is inflated on the first getView call and cached. The row labels
 * come from a string array resource, while the numbers sent to the listener come from a fixed
 * array indexed by the same row position. The caller places the popup with setOffsetX and
 * setOffsetY before it is shown, and release drops the view, adapter and listener so the next
 * getView builds everything again.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.R;

public class GiftNumPop implements PopupContent {

	private Context context;

	private View contentView;
	private ListView listView;

	/**
	 * Both offsets stay -1 until the matching setter runs; getLocationX and getLocationY return
	 * them unchanged.
	 */
	private int offsetX = -1;
	private int offsetY = -1;
	private NumberAdapter adapter;
	private OnNumSelectedListener listener;

	public interface OnNumSelectedListener {
		void onNumSelected(int num);
	}

	public GiftNumPop(Context context) {
		this.context = context;
		// The context is cast to Activity here, so passing any other Context throws
		// ClassCastException.
		AppUtil.getStatusBarHeight((Activity) this.context);
	}

	@Override
	public boolean isOutsideTouchable() {
		return true;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView() {
		// Later calls return this cached view, so the adapter and click listener are set up once
		// per inflation.
		if (this.contentView != null) {
			return this.contentView;
		} else {
			this.contentView = LayoutInflater.from(this.context).inflate(R.layout.kk_room_pop_gift_send_num, null);
			this.contentView.setFocusable(true);
			this.listView = (ListView) this.contentView.findViewById(R.id.num_list);

			adapter = new NumberAdapter(context);
			this.listView.setAdapter(adapter);
			this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					if (listener != null) {
						// The row position picks the value: tapping row 0 sends -1 and row 3 sends
						// 99, so the string array behind the labels has to list its entries in
						// this same order.
						int[] tasks = {-1, 1, 9, 99, 143, 999, 9999};
						int num = tasks[i];
						listener.onNumSelected(num);
					}
				}
			});
		}
		return this.contentView;
	}

	/**
	 * 显示位置X坐标
	 */
	@Override
	public int getLocationX() {
		return this.offsetX;
	}

	@Override
	public int getLocationY() {
		return this.offsetY;
	}

	@Override
	public int getHeight() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public int getWidth() {
		// Converts 125dp to pixels by hand; at a density of 2.0 the popup is 250px wide.
		return (int)(125f * AppEnvironment.screenDensity);
	}

	@Override
	public Drawable getBackground() {
		return context.getResources().getDrawable(
			R.color.kk_black_80);
	}

	@Override
	public int getAnimationStyle() {
		return R.style.KKRoomPopupColorAnimation;
	}

	@Override
	public void release() {
		if(null != listView) {
			listView.setAdapter(null);
		}
		listView = null;
		adapter.clear();
		adapter = null;
		this.contentView = null;
		this.listener = null;
	}

	public void setListener(OnNumSelectedListener listener) {
		this.listener = listener;
	}

	public void setOffsetX(int x) {
		this.offsetX = x;
	}

	public void setOffsetY(int y) {
		this.offsetY = y;
	}

	/**
	 * The count is fixed from the string array when the adapter is built, and clear zeroes it so
	 * the list shows no rows after release.
	 */
	private class NumberAdapter extends BaseAdapter {
		private Context context;
		private int count;
		private String[] sendNumArr;

		NumberAdapter(Context context) {
			this.context = context;
			sendNumArr = context.getResources().getStringArray(R.array.kk_meshow_send_gift_count_arr);
			count = sendNumArr.length;
		}

		void clear() {
			count = 0;
			sendNumArr = null;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView label;
			if (convertView == null) {
				label = new TextView(context);
				convertView = (View)label;
				convertView.setId(R.id.send_gift_num_pop_list);
				label.setTextColor(context.getResources().getColor(R.color.kk_text_white));
				label.setTextSize(13);
				label.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);

				// The row is created as MATCH_PARENT in both directions, then its height is
				// overridden to 30dp; at density 3.0 that gives a 90px row with 30px left and 6px
				// right padding.
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					-1, -1, Gravity.CENTER);
				float screenDensity = AppEnvironment.screenDensity;
				layoutParams.height = (int) (30 * screenDensity);
				label.setPadding((int) (10 * screenDensity), 0,
					(int) (2 * screenDensity), 0);
				label.setLayoutParams(layoutParams);
				label.setMaxLines(1);
				label.setSingleLine();
			} else {
				label = (TextView)convertView;
			}
			label.setText(sendNumArr[position]);
			return convertView;
		}
	}
}
