/*
 * Backs a ranking ListView with a list of RoomSettings and draws each row with an avatar, name,
 * level badge, rank position and contribution. addItems replaces the list, clear empties it and
 * updateItem patches one entry's contribution. Each of these sets the separate count field and
 * then notifies observers, so rows appear only through those calls. A row click reads the position
 * stored as a tag on the row background and passes that entry's roomId to the RoomStateListener.
 * setRoomId picks which row gets the highlight background.
 */
package com.galmeto.meshow.room.rank;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.MessageCodeMapper;
import com.galmeto.kkcommon.listener.RefreshListener;
import com.galmeto.kkcommon.room.RoomFragmentManager;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.RoundAngleImageView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.RoomStateListener;
import com.galmeto.meshow.room.struct.RoomSettings;
import com.galmeto.meshow.room.util.RoomTextUtil;

import java.util.ArrayList;
import java.util.List;

public class AlterRoomRankAdapter extends BaseAdapter implements RefreshListener {
	private final String logTag = AlterRoomRankAdapter.class.getSimpleName();
	/**
	 * Holds the row's child views so a recycled row is bound without repeating findViewById.
	 */
	public class ViewHolder {
		TextView name;
		RoundAngleImageView avatar;
		ImageView rankLevel;
		View itemBg;
		View lightBg;
		ImageView rankIdx;
		TextView moneyText;
		TextView rankText;
	}
	private Context context;
	private ArrayList<RoomSettings> items;
	/**
	 * What getCount reports; it is kept apart from items and is only changed by addItems, clear,
	 * updateItem and onActivityDestroy.
	 */
	private int count;
	private RoomStateListener listener;
	/**
	 * The row whose roomId equals this value shows lightBg.
	 */
	private long roomId;
	/**
	 * 1 draws the level badge with AppUtil.getResColor; any other value uses AppUtil.getResString.
	 */
	private int rankType;
	/**
	 * ColorDrawable(0) is fully transparent, because its alpha is 0.
	 */
	private Drawable emptyBackground;
	public AlterRoomRankAdapter(Context context, long roomId, int type) {
		this.context = context;
		this.items = new ArrayList<RoomSettings>();
		this.roomId = roomId;
		this.rankType = type;
		emptyBackground = new ColorDrawable(0);
	}

	@Override
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return count;
	}



	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		AlterRoomRankAdapter.ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.kk_alter_room_rank_list_item, viewGroup, false);
			holder = new AlterRoomRankAdapter.ViewHolder();
			holder.avatar = (RoundAngleImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.rankLevel = (ImageView) convertView.findViewById(R.id.r_lv);
			holder.itemBg = convertView.findViewById(R.id.item_bg);
			holder.lightBg = convertView.findViewById(R.id.light_bg);
			holder.rankIdx = (ImageView) convertView.findViewById(R.id.rank_idx);
			holder.moneyText = (TextView) convertView.findViewById(R.id.money_text);
			holder.rankText = (TextView) convertView.findViewById(R.id.txt_rank);
			// The listener is attached once per inflated row, so it reads the position from the
			// tag instead of capturing it; a captured position would be stale after the row is
			// recycled.
			holder.itemBg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = (int) v.getTag(R.string.kk_rank_idx_tag);
					// The bounds check drops clicks whose tagged position no longer fits a list
					// that has since shrunk.
					if (index >= 0 && index < items.size()) {
						RoomSettings settings = items.get(index);
						if (settings == null) {
							return;
						}
						Logger.i(logTag, "onClcik");
						if(listener!=null)
							listener.onRoomJump(settings.roomId);
					}
				}
			});
			convertView.setTag(holder);
		}else {
			holder =  (AlterRoomRankAdapter.ViewHolder) convertView.getTag();
		}
		
		// The tag is rewritten on every bind so the click handler resolves the position this row
		// shows now.
		holder.itemBg.setTag(R.string.kk_rank_idx_tag, position);
		RoomSettings room = items.get(position);
		if (room != null) {
			// A sex of 0 picks the women default avatar; any other value picks the men one.
			int defaultAvatar = room.sex == 0 ? ResourceUtil.getDrawableResId("kk_head_avatar_women") : ResourceUtil.getDrawableResId("kk_head_avatar_men");
			// The default is set first so a recycled row does not show the previous avatar while
			// the new one loads.
			holder.avatar.setImageResource(defaultAvatar);
			RoundAngleImageView imgAvatar = holder.avatar;
			// The image is scaled to a 45 dp square in pixels; for example, a density of 3 gives
			// 135 x 135.
			ImageLoader.with(context.getApplicationContext())
					.load(room.avatar)
					.placeholder(defaultAvatar)
					.override((int) (45 * AppEnvironment.screenDensity), (int) (45 * AppEnvironment.screenDensity))
					.into(imgAvatar);
			holder.name.setText(room.name);
			int rlvResId;
			if (rankType == 1) {
				rlvResId = AppUtil.getResColor(room.level);
			}else {
				rlvResId = AppUtil.getResString(room.level);
			}
			// -1 means no badge, so the view is hidden rather than left showing a recycled image.
			if (rlvResId != -1) {// is not hide rank level
				holder.rankLevel.setVisibility(View.VISIBLE);
				holder.rankLevel.setImageResource(rlvResId);
			}else {
				holder.rankLevel.setVisibility(View.GONE);
			}
			
			// Positions 0 to 2 show the icon image with blank text; later positions show position
			// + 1 as text, so position 4 reads "5"; -1 hides both.
			int resId = RoomTextUtil.getRankIconRes(position);
			if (resId != -1) {
				if (position < 3) {
					holder.rankIdx.setVisibility(View.VISIBLE);
					holder.rankIdx.setImageResource(resId);
					holder.rankText.setText("");
				}else {
					holder.rankIdx.setVisibility(View.GONE);
					holder.rankText.setVisibility(View.VISIBLE);
					holder.rankText.setText(String.valueOf(position + 1));
				}
			}else {
				holder.rankIdx.setVisibility(View.GONE);
				holder.rankText.setVisibility(View.GONE);
			}
			
			holder.lightBg.setVisibility(roomId == room.roomId ? View.VISIBLE : View.GONE);
			// Only positive contributions are formatted; zero or negative values show "0".
			if (room.contribution > 0) {
				holder.moneyText.setText(AppUtil.formatCountPlain(room.contribution));
				holder.moneyText.setVisibility(View.VISIBLE);
			}else {
				holder.moneyText.setText("0");
			}

			// In non-host mode, when the current room source passes hasFlagTwo, the row background
			// is replaced with the transparent drawable.
			if (!KKCommonApplication.getInstance().isHostMode() && MessageCodeMapper.hasFlagTwo(RoomFragmentManager.getInstance().getCurrent().getRoomSource())) {
				holder.itemBg.setBackgroundDrawable(emptyBackground);
			}
		}
		
		return convertView;
	}
	
	public void clear() {
		if (items != null) {
			count = 0;
			items.clear();
			notifyDataSetChanged();
		}
	}
	public void setListener(RoomStateListener listener) {
		this.listener = listener;
	}
	/**
	 * Replaces the current contents rather than appending. A null list empties items and sets
	 * count to 0.
	 */
	public void addItems(List<RoomSettings> addList) {
		items.clear();
		if (addList == null) {
			count = 0;
			notifyDataSetChanged();
			return;
		}
		Logger.d(logTag, "addList.size="+addList.size());
		items.addAll(addList);
		count = items.size();
		notifyDataSetChanged();
	}

	/**
	 * Notifies only when the id changes, so repeated calls with the same id redraw nothing.
	 */
	public void setRoomId(long roomId_) {
		if (this.roomId != roomId_) {
			this.roomId = roomId_;
			notifyDataSetChanged();
		}
	}

	/**
	 * Ignores null or a roomId of 0. It copies the contribution into the first entry with the same
	 * roomId and adds nothing when there is no match. The list order is kept, so rank positions
	 * are not recomputed.
	 */
	public void updateItem(RoomSettings rs) {
		if (rs == null || rs.roomId == 0) {
			return;
		}
		Logger.d(logTag, "updateList="+rs.roomId);
		if (!items.isEmpty()) {
			for (RoomSettings settings : items) {
				if (settings.roomId == rs.roomId) {
					settings.contribution = rs.contribution;
					break;
				}
			}
		}
		count = items.size();
		notifyDataSetChanged();
	}

	@Override
	public void onActivityDestroy() {
		context = null;
		count = 0;
		if (items != null) {
			items.clear();
		}
		items = null;
	}

	@Override
	public void onActivityPause() {
	}
}
