/*
 * Shows a single-choice list of room members and reports the tapped row position through
 * OnSendToSelectedListener. The member list passed to the constructor is kept by reference, and
 * each RoomMember's muted field serves as its selection flag: a tap clears the flag on every other
 * member and toggles it on the tapped one. The view is inflated once and cached. Placement comes
 * from setOffsetX and setOffsetY, and release drops the view, adapter and listener.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;

public class SendToPop implements PopupContent {
	private static final String TAG = "j3";

	private Context context;
	private View contentView;
	private ListView listView;
	private SendToAdapter adapter;
	/**
	 * Stays as this empty list when the constructor receives null, so later size and get calls
	 * still have a list to work on.
	 */
	private ArrayList<RoomMember> items = new ArrayList<>();

	private int offsetX = -1;
	private int offsetY = -1;
	private OnSendToSelectedListener listener;

	public interface OnSendToSelectedListener {
		void onItemSelected(int position);
	}

	public SendToPop(Context context, ArrayList<RoomMember> items) {
		this.context = context;
		if (items != null)
			this.items = items;
		else
			Logger.logDebug(TAG, "sendto list set is null");
	}

	/**
	 * 只能单选
	 * 取消其它items的选择
	 */
	private void deselectOthers(int selected) {
		if (items == null)
			return;

		// With three members and row 1 tapped, the flags at rows 0 and 2 are cleared and row 1 is
		// left for the caller to toggle, so tapping a row that is already selected leaves nothing
		// selected.
		for (int i = 0; i < items.size(); i++) {
			if (i != selected)
				items.get(i).muted = false;
		}
	}

	@Override
	public boolean isOutsideTouchable() {
		return true;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView() {
		if (this.contentView != null) {
			return this.contentView;
		} else {
			this.contentView = LayoutInflater.from(this.context).inflate(
				R.layout.kk_room_pop_send_to, null);
			this.contentView.setFocusable(true);
			this.listView = (ListView) this.contentView
				.findViewById(R.id.send_list);

			adapter = new SendToAdapter(context);
			this.listView.setAdapter(adapter);
			this.listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
						// Without a listener the tap changes nothing, not even the selection
						// flags.
						if (listener != null) {
							deselectOthers(position);

							RoomMember mem = items.get(position);
							mem.muted = !mem.muted;

							adapter.notifyDataSetChanged();
							listener.onItemSelected(position);
						}
					}
				});

			if (items != null) {
				// Six or more members fix the list at 180dp and let it scroll; fewer members let
				// it wrap its rows. The choice is made only once, when the view is inflated.
				if (items.size() >= 6) {
					ViewGroup.LayoutParams lParams = this.listView.getLayoutParams();
					lParams.height = AppUtil.dpToPx(180.0f);
					this.listView.setLayoutParams(lParams);
				} else {
					ViewGroup.LayoutParams lParams = this.listView.getLayoutParams();
					lParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					this.listView.setLayoutParams(lParams);
				}
			}


		}
		return this.contentView;
	}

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
		// Converts 125dp by screen density; at 3.0 the popup is 375px wide.
		return (int) (125f * AppEnvironment.screenDensity);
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

	public void setListener(OnSendToSelectedListener listener) {
		this.listener = listener;
	}

	public void setOffsetX(int x) {
		this.offsetX = x;
	}

	public void setOffsetY(int y) {
		this.offsetY = y;
	}

	@Override
	public void release() {
		if (null != listView) {
			listView.setAdapter(null);
		}
		listView = null;
		adapter.clear();
		listener = null;
		adapter = null;
		this.contentView = null;
	}

	private class SendToAdapter extends BaseAdapter {

		private Context context;
		private int count;

		SendToAdapter(Context context) {
			this.context = context;
			// The row count is taken once here, so members added to or removed from items
			// afterwards are not shown until a new adapter is built; clear sets it to zero.
			count = items.size();
		}

		void clear() {
			count = 0;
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
			ItemHolder holder;
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.kk_send_to_list_item, parent, false);
				holder.label = (TextView) convertView.findViewById(R.id.send_to_text);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			// Each row shows only the member's nickname; this adapter does not draw the selection
			// flag.
			holder.label.setText(items.get(position).getNickName());
			return convertView;
		}
	}

	/**
	 * Caches the label lookup on each recycled row view through its tag.
	 */
	class ItemHolder {
		TextView label;
	}
}
