/*
 * Feeds a ListView of message rows from a list of BaseBean items, with a loading footer as the
 * last row when more pages exist. The host pushes each page through updateNews, which replaces the
 * held items and sets the row count. Drawing the footer in getView raises loadingMore and posts a
 * message carrying the current mode to the host's Handler. The host answers with updateNews, which
 * clears the flag, or with setLoadMoreFailed, which makes the footer show a failure text once. Row
 * content depends on listType, fixed at construction: 20 and 30 each have their own binding.
 */
package com.galmeto.meshow.news;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.listener.RefreshListener;
import com.galmeto.kkcommon.struct.BaseBean;
import com.galmeto.kkcommon.struct.RankEntry;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.image.CircleImageLoader;
import com.galmeto.kkcommon.util.image.ImageLoader;
import com.galmeto.meshow.room.util.RoomTextUtil;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter implements RefreshListener {

	private final String TAG = NewsAdapter.class.getSimpleName(); // 定义log标签

	private Context context;
	private ListView listView;
	private ArrayList<BaseBean> newsList;
	private Handler handler;
	private ImageLoader imageLoader;
	private View.OnClickListener itemClickListener;
	private View.OnLongClickListener itemLongClickListener;
	
	/**
	 * Set by each non-empty updateNews; while false there is no footer row and no page is ever
	 * requested.
	 */
	private boolean hasMore;

	/**
	 * Chooses the row binding in getView: 20 and 30 are handled, and for any other value only the
	 * time field is filled.
	 */
	private int listType = -1;
	
	/**
	 * Message code the footer posts to the handler; only 12 and 13 produce a message.
	 */
	private int mode;

	/**
	 * Rows the ListView sees: the held items plus one footer row when hasMore is true. It is kept
	 * apart from newsList.size(), so it must be reset whenever the list is.
	 */
	private int itemCount;

	/**
	 * True from the moment the footer asks for a page until updateNews or setLoadMoreFailed
	 * answers, so repeated redraws of the footer don't post duplicate requests.
	 */
	private boolean loadingMore;
	private boolean loadingMoreFailed;

	public NewsAdapter(Context context, int listType, ListView listView, Handler handler) {
		this.context = context;
		this.listType = listType;
		this.listView = listView;
		this.handler = handler;

		initImageLoader();

		newsList = new ArrayList<BaseBean>();
		

	}


	/**
	 * Posts an empty message whose what is the current mode, leaving the fetch to the handler.
	 * Nothing is sent when hasMore is false or when mode is neither 12 nor 13.
	 */
	private void sendLoadMoreMessage(int start, int rn) {
		if (hasMore) {
			switch (mode) {
			case 12:{
				Message loadmoreMsg = handler.obtainMessage(12);
				handler.sendMessage(loadmoreMsg);
				break;
			}
			case 13:{
				Message loadmoreMsg = handler.obtainMessage(13);
				handler.sendMessage(loadmoreMsg);
				break;
			}
			}
		}
	}


	private void openUserCard(long tarUserId){
		AppUtil.openUserProfileSimple(context, tarUserId, false, false, "", false);
	}

	/**
	 * Circle-cropped avatars 45 dp on each side, converted with the screen density; at density 2.0
	 * that is 90 by 90 pixels.
	 */
	private void initImageLoader() {
		int imgWidth, imgHeight;

		imgWidth = (int) (45 * AppEnvironment.screenDensity);
		imgHeight = imgWidth;

		imageLoader = new CircleImageLoader(context, imgWidth, imgHeight);
		imageLoader.setPlaceholder(R.drawable.app_avatar_place_holder);
	}

	@Override
	public void onActivityPause() {

	}

	@Override
	public void onActivityResume() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return itemCount;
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
	public int getViewTypeCount() {
		return 2;
	}
	
	/**
	 * With hasMore, only the last position is the footer (type 1): for 20 items itemCount is 21,
	 * so position 20 is the footer. Without hasMore every row is type 0.
	 */
	@Override
	public int getItemViewType(int position) {
		if (!hasMore)
			return 0;

		int itemType = (position == itemCount - 1) ? 1 : 0;

		Logger.logInfo(TAG, "getItemViewType_" + position + " = " + itemType);

		return itemType;
	}

	private class NewsViewHolder {
		View itemView;	
		ImageView headImage;
		ImageView readFlagImage;
		TextView countText;	
		TextView nameText;
		TextView messageText;
		TextView msgTimeText;
		ProgressBar loadingProgress;
		TextView loadingInfo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Reporting two view types keeps the ListView from recycling a footer view into a message
		// row or the reverse, so the holder in a convertView's tag always matches the type.
		int type = getItemViewType(position);

		NewsViewHolder holder = null;

		if (convertView == null) {
			holder = new NewsViewHolder();
			switch (type) {

			case 0:

				convertView = LayoutInflater.from(context).inflate(R.layout.kk_news_item, parent, false);

				holder.itemView = convertView.findViewById(R.id.news_item);
				holder.headImage = (ImageView) convertView.findViewById(R.id.news_head);
				holder.readFlagImage = (ImageView) convertView.findViewById(R.id.news_readflag);
				holder.countText = (TextView)convertView.findViewById(R.id.news_count);
				holder.nameText = (TextView) convertView.findViewById(R.id.news_name);
				holder.messageText = (TextView) convertView.findViewById(R.id.news_message);
				holder.msgTimeText = (TextView)convertView.findViewById(R.id.news_msgtime);

				// Listeners are attached only when a row is first inflated. The setters must
				// therefore be called before the list lays out, because recycled rows keep
				// whatever listeners they got then.
				if (holder.itemView != null) {
					holder.itemView.setOnClickListener(itemClickListener);
					holder.itemView.setOnLongClickListener(itemLongClickListener);
				}

				break;

			case 1:
				convertView = LayoutInflater.from(context).inflate(com.galmeto.bangim.R.layout.kk_room_list_loadmore, parent, false);

				holder.loadingProgress = (ProgressBar) convertView
						.findViewById(com.galmeto.bangim.R.id.loading_more_progress);
				holder.loadingInfo = (TextView) convertView.findViewById(com.galmeto.bangim.R.id.loading_more_info);

				break;
			}
			NewsViewHolder finalHolder = holder;
			NullSafe.ifPresent(convertView, view -> {
				view.setTag(finalHolder);
			});

		} else {
			holder = (NewsViewHolder) convertView.getTag();

		}


		// LOAD MORE
		if (type == 1) {
			Logger.logInfo(TAG, "mIsLoadingMore = " + loadingMore
					+ " , mIsLoadingMoreFailed = " + loadingMoreFailed);

			// A request is already pending: the footer keeps its progress state and nothing is
			// sent.
			if (loadingMore)
				return convertView;

			// The failure text is shown only once; clearing the flag here means the next time the
			// footer is drawn it starts a new request.
			if (loadingMoreFailed) {
				holder.loadingProgress.setVisibility(View.GONE);
				holder.loadingInfo.setVisibility(View.VISIBLE);
				holder.loadingInfo.setText(com.galmeto.bangim.R.string.kk_load_failed);
				loadingMoreFailed = false;

			} else {
				// Set before posting, so a redraw caused by the message can't post a second
				// request.
				loadingMore = true;
				holder.loadingProgress.setVisibility(View.VISIBLE);
				holder.loadingInfo.setVisibility(View.VISIBLE);
				holder.loadingInfo.setText(R.string.kk_loading);

				sendLoadMoreMessage(newsList.size(), 20);
			}

			return convertView;
		}
		
		// Footer positions have already returned above, so position here is below newsList.size().
		BaseBean news = newsList.get(position);
		
		if(news == null)
			return convertView;

		// The bean and position go on the row view under resource keys because the one shared
		// click listener receives only the clicked view.
		holder.itemView.setTag(com.galmeto.bangim.R.string.kk_news_idx_tag, news);
		holder.itemView.setTag(R.string.kk_news_position_tag, position);
		switch (listType) {
		case 20:
			holder.countText.setVisibility(View.GONE);
			// readFlag 1 marks a read item; INVISIBLE hides the unread marker but keeps its space
			// so the text doesn't shift.
			if (news.readFlag == 1) {
				holder.readFlagImage.setVisibility(View.INVISIBLE);
			} else {
				holder.readFlagImage.setVisibility(View.VISIBLE);
			}
			// A null content leaves name and avatar as the recycled view had them and only blanks
			// the message.
			if(news.content != null){
				if (TextUtils.isEmpty(news.imageUrl)) {
					holder.headImage.setImageResource(R.drawable.app_avatar_place_holder);
				} else {
					imageLoader.loadImage(news.imageUrl,holder.headImage);
				}
				holder.messageText.setText(news.content);
				holder.nameText.setText(news.title);
			} else {
				holder.messageText.setText("");
			}

			break;
		case 30:
			// Lists of type 30 must hold RankEntry beans; any other BaseBean throws
			// ClassCastException here.
			RankEntry rank = (RankEntry) news;
			holder.countText.setVisibility(View.GONE);
			if (news.readFlag == 1) {
				holder.readFlagImage.setVisibility(View.INVISIBLE);
			} else {
				holder.readFlagImage.setVisibility(View.VISIBLE);
			}

			if(news.content != null){

				if (TextUtils.isEmpty(news.imageUrl)) {
					holder.headImage.setImageResource(R.drawable.app_avatar_place_holder);
				} else {
					imageLoader.loadImage(news.imageUrl,holder.headImage);
				}
			}

			final long userId = rank.fromUserId;

			// A new listener on each bind captures this row's fromUserId, replacing the one left
			// by a recycled view.
			holder.headImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openUserCard(userId);
				}
			});
			holder.messageText.setText(news.content);
			holder.nameText.setText(news.title);
			break;
		}
		
		holder.msgTimeText.setVisibility(View.INVISIBLE);
		// The time shows only when the bean has both a non-zero time and non-empty content.
		if(news.time == 0){
			holder.msgTimeText.setVisibility(View.INVISIBLE);
		} else if(TextUtils.isEmpty(news.content)){
			holder.msgTimeText.setVisibility(View.INVISIBLE);
		} else{
			holder.msgTimeText.setVisibility(View.VISIBLE);
			holder.msgTimeText.setText(RoomTextUtil.formatTime(context, news.time));
		}

		return convertView;
	}

	/**
	 * A null or empty batch only clears loadingMore and keeps the list, hasMore, mode and
	 * itemCount as they were, so the footer stays and can ask again.
	 */
	public void updateNews(ArrayList<BaseBean> temp, int mode, boolean hasMore) {

		if (temp == null || temp.size() == 0) {
			loadingMore = false;
			return;
		}

		this.hasMore = hasMore;
		this.mode = mode;

		loadingMore = false;
		loadingMoreFailed = false;

		// Each batch replaces the held items rather than adding to them, so start below is always
		// 0.
		newsList.clear();

		int count = 0;

		int start = newsList.size();
		int rn = temp.size();

		Logger.logInfo(TAG, "appendRooms->" + start + " + " + rn);

		newsList.addAll(temp);
		count = newsList.size();

		// A footer slot is added for any batch with hasMore; 20 items give itemCount 21, and 15
		// items give 16.
		if (rn >= 20) {
			itemCount = hasMore ? count + 1
					: count;

		} else if (rn != 0) {
			itemCount = hasMore ? count + 1 : count;

		} else {
			Logger.logWarning(TAG, "get news data size 0");
		}

		Logger.logInfo(TAG, "count = " + itemCount);

		notifyDataSetChanged();
	}

	/**
	 * Does not notify the ListView, so a notifyDataSetChanged or updateNews call must follow.
	 */
	public void clearNews() {
		newsList.clear();
		itemCount = 0;
	}

	public int getNewsCount() {

		return newsList.size();
	}


	@Override
	public void onActivityDestroy() {

		// Empties the loader's cache, drops the context and detaches from listView, which must be
		// non-null; the adapter can't draw rows after this.
		if (imageLoader != null) {
			if (imageLoader.getImageCache() != null) {
				imageLoader.getImageCache().clear();
			}
			imageLoader = null;
		}

		context = null;

		listView.setAdapter(null);

		itemCount = 0;
		
		newsList.clear();

	}

	public boolean isLoadingMore() {
		return loadingMore;
	}

	/**
	 * Clears loadingMore and redraws so that the footer's next bind shows the failure text.
	 */
	public void setLoadMoreFailed() {
		loadingMore = false;
		loadingMoreFailed = true;

		notifyDataSetChanged();
	}

	public void setItemClickListener(
			View.OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	
	public void setItemLongClickListener(
			View.OnLongClickListener itemLongClickListener) {
		this.itemLongClickListener = itemLongClickListener;
	}
	
}
