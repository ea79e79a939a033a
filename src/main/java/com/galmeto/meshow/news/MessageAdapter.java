package com.galmeto.meshow.news;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.struct.MsgSheet;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.image.ImageLoader;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.dynamic.detail.LoadMoreAdapter;
import com.galmeto.meshow.main.moment.MomentPlayDialog;
import com.galmeto.meshow.room.struct.RoomProfile;
import com.galmeto.meshow.room.util.RoomTextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for message rows whose NewsItem data is a RoomProfile. It loads 10 items per page and
 * removes rows by user or room.
 */
public class MessageAdapter extends LoadMoreAdapter<NewsItem> {

	private MomentPlayDialog popupMenu;
	private ImageLoader imageLoader;
	private int type = -1;
	/**
	 * The type is copied into the MsgSheet sent after removals. It also picks the event code and
	 * the click report, and type 3 takes the first branch in both places.
	 */
	public MessageAdapter(Context context, int type) {
		super(context);
		this.type = type;
		imageLoader = new ImageLoader(mContext, AppUtil.dpToPxWithContext(mContext, 44));
		imageLoader.setAnimationEnabled(false);
	}
	
	/**
	 * Removes every RoomProfile row whose userId matches. A userId of 0 or an empty list does
	 * nothing. Rows whose data is not a RoomProfile are never removed.
	 */
	public void removeByUserId(long userId){
		if(userId == 0){
			return;
		}
		// Matches are collected first and removed in one call, so the index loop never runs over a
		// list that is shrinking.
		List<NewsItem> removeList =  new ArrayList();
		if(items == null || items.size() <=0){
			return;
		}
		boolean isRemove = false;
		boolean isFirst = false;
		for(int i = 0; i < items.size(); i++){
			if(items.get(i).data == null || !(items.get(i).data instanceof RoomProfile)){
				continue;
			}
			RoomProfile profile = ((RoomProfile)(items.get(i).data));
			if(profile == null){
				continue;
			}
			if(profile.userId == userId){
				removeList.add(items.get(i));
				isRemove = true;
				// This records whether the row at index 0 was removed, counted before any removal
				// happens.
				if(i == 0){
					isFirst = true;
				}
			}
		}
		if(isRemove){
			items.removeAll(removeList);
			notifyDataSetChanged();
		}
		
		// This runs after removal, so index 0 is now the new head. If the list is empty, or the
		// head is not a RoomProfile, no event is sent.
		if(isFirst){
			if(items == null || items.size() <=0){
				return;
			}
			if(items.get(0).data == null || (!(items.get(0).data instanceof RoomProfile))){
				return;
			}
			RoomProfile profile = (RoomProfile) (items.get(0).data);
			final MsgSheet msgSheet = new MsgSheet();
			msgSheet.id = profile.id; 
			msgSheet.time = profile.msgTime;
			msgSheet.type = type;
			msgSheet.userId = CommonSetting.getInstance().getUserId();
			msgSheet.lastUpdate = profile.type;
			msgSheet.content = profile.nickname + profile.message;
			msgSheet.readFlag = profile.isNew;
			msgSheet.message = profile.message;
			// The event code depends on type: 2006 when type is 3, otherwise 12006.
			AppMessage appMessage =  new AppMessage((type==3) ? 2006 : 12006, 0, 16, null, null, msgSheet);
			EventManager.getInstance().dispatch(appMessage);
		}
	}

	/**
	 * Works the same way as removeByUserId, but matches on newsId. A newsId of 0 does nothing.
	 */
	public void removeByNewsId(long newsId){
		if(newsId == 0){
			return;
		}
		List<NewsItem> removeList =  new ArrayList();
		if(items == null || items.size() <=0){
			return;
		}
		boolean isRemove = false;
		boolean isFirst = false;
		for(int i = 0; i < items.size(); i++){
			if(items.get(i).data == null || !(items.get(i).data instanceof RoomProfile)){
				continue;
			}
			RoomProfile profile = ((RoomProfile)(items.get(i).data));
			if(profile == null){
				continue;
			}
			if(profile.newsId == newsId){
				removeList.add(items.get(i));
				isRemove = true;
				if(i == 0){
					isFirst = true;
				}
			}
		}
		if(isRemove){
			items.removeAll(removeList);
			notifyDataSetChanged();
		}
		
		if(isFirst){
			if(items == null || items.size() <=0){
				return;
			}
			if(items.get(0).data == null || (!(items.get(0).data instanceof RoomProfile))){
				return;
			}
			RoomProfile profile = (RoomProfile) (items.get(0).data);
			final MsgSheet msgSheet = new MsgSheet();
			msgSheet.id = profile.id; 
			msgSheet.time = profile.msgTime;
			msgSheet.type = type;
			msgSheet.userId = CommonSetting.getInstance().getUserId();
			msgSheet.lastUpdate = profile.type;
			msgSheet.content = profile.nickname + profile.message;
			msgSheet.readFlag = profile.isNew;
			msgSheet.message = profile.message;
			AppMessage appMessage =  new AppMessage((type==3) ? 2006 : 12006, 0, 16, null, null, msgSheet);
			EventManager.getInstance().dispatch(appMessage);
		}
	}
	
	/**
	 * The base adapter returns -1 for ordinary rows. Those rows fall back to the item's own
	 * viewType.
	 */
	public int getItemViewType(int position){
		int type = super.getItemViewType(position);
		if(type == -1){
			type = items.get(position).viewType;
		}
		return type;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MessageViewHolder holder;
		// When the base adapter supplies a view, it is returned unchanged and none of the binding
		// below runs.
		View view = super.getView(position, convertView, parent);
		if(view != null){
			return view;
		}
		int viewType = getItemViewType(position);
		if (convertView == null) {
			holder = new MessageViewHolder();
			switch(viewType){
				case 0:
					convertView = LayoutInflater.from(mContext).inflate(R.layout.kk_message_dynamic, parent, false);
					holder.root = (RelativeLayout) convertView.findViewById(R.id.root);
					holder.headImage = (CircleImageView) convertView.findViewById(R.id.head_img);
					holder.readFlag = (ImageView)convertView.findViewById(R.id.news_readflag);
					holder.content = (TextView) convertView.findViewById(R.id.content);
					holder.time = (TextView) convertView.findViewById(R.id.time);
					holder.comment = (TextView) convertView.findViewById(R.id.comment);
					holder.divider = (ImageView) convertView.findViewById(R.id.div);
					convertView.setTag(holder);
					break;
			}
			
		}
		else {
			holder = (MessageViewHolder) convertView.getTag();
		}
		NewsItem newsItem = items.get(position);
		switch(viewType){
		case 0:
			final RoomProfile roomProfile = (RoomProfile) newsItem.data;
			if(roomProfile!=null){
				// The position is stored on root so the shared click listener can find the item.
				holder.root.setTag(position);
				holder.root.setOnClickListener(itemClickListener);
				// One loader is shared by all rows, so the default image is set again on every
				// bind.
				imageLoader.setDefaultImage(R.drawable.app_avatar_place_holder);
				if(roomProfile.portraitPath128 != null){
					imageLoader.loadImage(roomProfile.portraitPath128, R.drawable.app_avatar_place_holder, holder.headImage);
				} else {
					holder.headImage.setImageResource(R.drawable.app_avatar_place_holder);
				}
				if(roomProfile.isNew == 1){
					holder.readFlag.setVisibility(View.VISIBLE);
				}
				else
					holder.readFlag.setVisibility(View.INVISIBLE);
				
				String name = roomProfile.nickname;
				String content = roomProfile.message;
				// Both name and content are needed. Otherwise the text is cleared so a recycled
				// row shows nothing stale.
				if(! TextUtils.isEmpty(name) && !TextUtils.isEmpty(content)){
					SpannableStringBuilder ssb = new SpannableStringBuilder(name+" " + content);
					ForegroundColorSpan fcs = new ForegroundColorSpan(mContext.getResources().getColor(R.color.kk_ff8400));
					// The colour covers only the name. For example, "Amy" plus "liked" gives "Amy
					// liked", and indices 0 to 3 are coloured.
					ssb.setSpan(fcs, 0, name.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					holder.content.setText(ssb);
				}
				else{
					holder.content.setText("");
				}
				holder.time.setText(RoomTextUtil.formatTime(mContext, roomProfile.msgTime));
				String comment = roomProfile.commentContent;
				if(!TextUtils.isEmpty(comment)){
					holder.comment.setVisibility(View.VISIBLE);
					holder.comment.setText(comment);
				}
				else{
					// INVISIBLE keeps the comment's space, so rows with and without a comment
					// share one layout.
					holder.comment.setVisibility(View.INVISIBLE);
				}
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.divider.getLayoutParams();
				// The margin is reset on every bind because a recycled view may still carry 0 from
				// being the last row. Only the last row gets a full-width divider.
				lp.leftMargin = AppUtil.dpToPxWithContext(mContext, 74);
				if(position == items.size() - 1){
					try {
						lp.leftMargin = (int)0;
					} catch (Exception e) {
					}
				}
				holder.divider.setLayoutParams(lp);
				break;
			}
		}
		return convertView;
	}
	
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			int position = (int) v.getTag();
			// The list may have shrunk since the row was bound, so the stored position is checked
			// first.
			if(items==null || items.size()<=position)
				return;
			NewsItem newsItem = items.get(position);
			if(newsItem == null){
				return;
			}
			if(newsItem.data == null || !(newsItem.data instanceof RoomProfile)){
				return;
			}
			RoomProfile roomProfile = (RoomProfile) newsItem.data;
			final RoomInfo roomData = new RoomInfo();
			roomData.ownerId = roomProfile.newsId;
			// The dialog is reused across clicks. onDismiss releases it and clears the field, so
			// the next click builds a new one.
			if(popupMenu == null){
				popupMenu = new MomentPlayDialog(mContext);
			}
			popupMenu.loadMoment(roomProfile.newsId, true);
			popupMenu.setListener(new MomentPlayDialog.Callback2() {

				@Override
				public void onDismiss() {
					if(popupMenu != null)
						popupMenu.release();
					popupMenu = null;
				}

				@Override
				public void onIndexChanged(int index) {
				}
			});
			
			if(type == 3){
				EventReporter.reportWithRoomId(mContext, "80", "14102", roomData.ownerId);
			}else{
				EventReporter.reportClick(mContext, "80", "14202");
			}
			if(roomProfile.isNew == 1){
				// Only the in-memory flag is cleared. The refresh hides the unread marker.
				roomProfile.isNew = 0;
				notifyDataSetChanged();
			}
		}
	};

	@Override
	public int getViewTypeCount() {
		// This must cover every value getItemViewType can return.
		return 2;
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
	protected boolean checkHasMore(List<NewsItem> items, int total) {
		if(items.size()<getPageSize())
			return false;
		return items.size()< total;
	}
	
	@Override
	public int getLoadMoreType(){
		return 1;
	}
	
	class MessageViewHolder {
		RelativeLayout root;
		CircleImageView headImage;
		ImageView readFlag;
		TextView content;
		TextView time;
		TextView comment;
		ImageView divider;
	}

	@Override
	public int getPageSize() {
		return 10;
	}

	@Override
	public int getInitialOffset() {
		return 0;
	}

}
