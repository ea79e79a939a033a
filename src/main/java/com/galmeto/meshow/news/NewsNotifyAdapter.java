/*
 * Feeds a ListView of notice cards, each with a title, unread marker, time, optional wide banner
 * image and message text, plus a loading footer as the last row when more pages exist. Paging
 * works as in the plain news list: drawing the footer sets loadingMore and posts the mode to the
 * host's Handler, and updateNews or setLoadMoreFailed answers it. Here, though, updateNews appends
 * each batch to the held items unless needClear is set. listType, fixed at construction, decides
 * which rows take clicks and long clicks and whether the newsView area is shown.
 */
package com.galmeto.meshow.news;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.listener.RefreshListener;
import com.galmeto.kkcommon.struct.BaseBean;
import com.galmeto.kkcommon.struct.NotifyBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.image.CircleImageLoader;
import com.galmeto.kkcommon.util.image.ImageLoader;
import com.galmeto.meshow.room.util.RoomTextUtil;

import java.util.ArrayList;

public class NewsNotifyAdapter extends BaseAdapter implements RefreshListener {
	private final String TAG = NewsNotifyAdapter.class.getSimpleName(); // 定义log标签

	private Context context;

	private ListView listView;
	private ArrayList<BaseBean> newsList;

	private Handler handler;
	private ImageLoader imageLoader;

	private View.OnClickListener itemClickListener;
	private View.OnLongClickListener itemLongClickListener;

	private View.OnLongClickListener textLongClickListener;

	private boolean hasMore;

	private boolean needClear; // 是否应该清空list

	/**
	 * Known values change the binding: 40 and 60 get no long clicks, 60 limits clicks to
	 * NotifyBean rows, and 50 always hides newsView.
	 */
	private int listType = -1;

	private int mode;

	private int itemCount;

	private boolean loadingMore;
	private boolean loadingMoreFailed;

	/**
	 * Banner size in pixels, computed in the constructor before initImageLoader reads it.
	 */
	private int imageWidth;
	private int imageHeight;

	public NewsNotifyAdapter(Context context, int listType, ListView listView, Handler handler) {
		this.context = context;
		this.listType = listType;
		this.listView = listView;
		// Styles the list itself: transparent 11 dp dividers and 11 dp of top padding space the
		// cards apart.
		if (listView != null && context != null) {
			listView.setDivider(new ColorDrawable(context.getResources().getColor(
					R.color.transparent)));
			listView.setDividerHeight(AppUtil.dpToPxWithContext(context, 11.0F));
			listView.setPadding(0, AppUtil.dpToPxWithContext(context, 11.0F), 0, 0);
		}
		this.handler = handler;
		// define image view size
		imageWidth = (int) (AppEnvironment.deviceWidth - 20 * AppEnvironment.screenDensity);
		imageHeight = imageWidth * 230 / 600;

		// Must come after the size computation, since the loader is built from imageWidth and
		// imageHeight.
		initImageLoader();

		newsList = new ArrayList<BaseBean>();

	}

	/**
	 * Posts an empty message whose what is the mode, only when hasMore is true; modes other than
	 * 12 and 13 send nothing.
	 */
	private void sendLoadMoreMessage(int start, int rn) {
		if (hasMore) {
			switch (mode) {
				case 12:
					Message loadmoreMsg = handler.obtainMessage(12);
					handler.sendMessage(loadmoreMsg);
					break;
				case 13:
					Message loadmoreMsg2 = handler.obtainMessage(13);
					handler.sendMessage(loadmoreMsg2);
					break;
			}
		}
	}

	private void initImageLoader() {
		int imgWidth, imgHeight;

		imgWidth = imageWidth;
		imgHeight = imageHeight;

		imageLoader = new CircleImageLoader(context, imgWidth, imgHeight);
		imageLoader.setPlaceholder(com.galmeto.future.R.drawable.kk_match_default_bg);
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

	@Override
	public int getItemViewType(int position) {
		if (!hasMore)
			return 0;

		int itemType = (position == itemCount - 1) ? 1 : 0;

		Logger.logInfo(TAG, "getItemViewType_" + position + " = " + itemType);

		return itemType;
	}

	private class NotifyViewHolder {
		View itemView;
		View newsView;
		TextView titleText;
		ImageView readFlagImage;
		TextView timeText;
		ImageView imageView;
		TextView messageText;

		ProgressBar loadingProgress;
		TextView loadingInfo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);

		NotifyViewHolder holder = null;

		if (convertView == null) {
			holder = new NotifyViewHolder();
			switch (type) {

				case 0:

					// Click listeners are not fixed at inflation here but set again on every bind
					// below, so the setters take effect at the next redraw.
					convertView = LayoutInflater.from(context).inflate(com.galmeto.future.R.layout.kk_news_notify_item, parent, false);

					holder.itemView = convertView.findViewById(R.id.root_view);
					holder.newsView = convertView.findViewById(com.galmeto.future.R.id.news_viewmore);
					holder.titleText = (TextView) convertView.findViewById(com.galmeto.future.R.id.news_title);
					holder.readFlagImage = (ImageView) convertView.findViewById(com.galmeto.future.R.id.news_readflag);
					holder.timeText = (TextView) convertView.findViewById(com.galmeto.future.R.id.news_time);
					holder.imageView = (ImageView) convertView.findViewById(com.galmeto.future.R.id.news_image);

					holder.messageText = (TextView) convertView.findViewById(com.galmeto.future.R.id.news_message);

					break;

				case 1:
					convertView = LayoutInflater.from(context).inflate(R.layout.kk_room_list_loadmore, parent, false);

					holder.loadingProgress = (ProgressBar) convertView.findViewById(R.id.loading_more_progress);
					holder.loadingInfo = (TextView) convertView.findViewById(R.id.loading_more_info);

					break;
			}
			NotifyViewHolder finalHolder = holder;
			NullSafe.ifPresent(convertView, view -> view.setTag(finalHolder));

		} else {
			holder = (NotifyViewHolder) convertView.getTag();

		}


		// LOAD MORE
		if (type == 1) {
			Logger.logInfo(TAG, "mIsLoadingMore = " + loadingMore + " , mIsLoadingMoreFailed = " + loadingMoreFailed);

			// A page is already on its way, so the footer is returned as it is.
			if (loadingMore)
				return convertView;

			// The failure text appears once; clearing the flag lets the following bind of the
			// footer retry.
			if (loadingMoreFailed) {
				holder.loadingProgress.setVisibility(View.GONE);
				holder.loadingInfo.setVisibility(View.VISIBLE);
				holder.loadingInfo.setText(R.string.kk_load_failed);
				loadingMoreFailed = false;

			} else {
				// Raised before posting so that redraws while waiting don't send the request
				// again.
				loadingMore = true;
				holder.loadingProgress.setVisibility(View.VISIBLE);
				holder.loadingInfo.setVisibility(View.VISIBLE);
				holder.loadingInfo.setText(com.galmeto.future.R.string.kk_loading);

				sendLoadMoreMessage(newsList.size(), 20);
			}

			return convertView;
		}

		// Footer positions have already returned, so position here indexes newsList.
		BaseBean news = newsList.get(position);

		if (news == null)
			return convertView;
		Logger.logInfo(TAG, "msgnode = " + news);
		// show view more
		holder.newsView.setVisibility(View.VISIBLE);
		// The bean goes on both tappable views because either one may reach the shared click
		// listener, which receives only the view.
		holder.newsView.setTag(R.string.kk_news_idx_tag, news);
		holder.itemView.setTag(R.string.kk_news_idx_tag, news);
		holder.itemView.setTag(com.galmeto.future.R.string.kk_news_position_tag, position);

		holder.titleText.setText(news.title);

		if (news.readFlag == 1) {
			holder.readFlagImage.setVisibility(View.INVISIBLE);
		} else {
			holder.readFlagImage.setVisibility(View.VISIBLE);
		}

		holder.timeText.setText(RoomTextUtil.formatTime(context, news.time));
		String imgUrl = news.imageUrl;
		// Only null hides the banner; an empty string still leaves it visible and is passed to the
		// loader.
		if (imgUrl != null) {
			holder.imageView.setVisibility(View.VISIBLE);
			imageLoader.loadImage(imgUrl, holder.imageView);
			// The cast needs the image's parent to be a LinearLayout; the fixed width and height
			// keep the 600:230 shape whatever the bitmap's size.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
			layoutParams.height = imageHeight;
			layoutParams.width = imageWidth;
			holder.imageView.setLayoutParams(layoutParams);
		} else {
			holder.imageView.setVisibility(View.GONE);
		}
		String msg = news.content;
		if (msg != null) {
			holder.messageText.setText(msg);

			// From API 11 the text becomes selectable in place, with carriage returns hidden.
			// Older systems instead keep the text in the view's tag and rely on
			// textLongClickListener.
			if (Build.VERSION.SDK_INT >= 11) {
				holder.messageText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				holder.messageText.setTextIsSelectable(true);
			} else {
				holder.messageText.setTag(holder.messageText.getText());
				holder.messageText.setOnLongClickListener(textLongClickListener);
			}
		} else {
			holder.messageText.setText("");
		}

		if (holder.itemView != null) {

			// For listType 60 the net effect is a click listener on NotifyBean rows and none on
			// the others; every other listType always gets itemClickListener. The null case clears
			// a listener left on a recycled view.
			if (listType == 60 && news instanceof NotifyBean) {

				holder.itemView.setOnClickListener(itemClickListener);

			}

			if (listType != 60) {
				holder.itemView.setOnClickListener(itemClickListener);
			} else if (!(news instanceof NotifyBean)) {
				holder.itemView.setOnClickListener(null);
			}

			// Long clicks are attached only outside types 40 and 60, and because listType never
			// changes a recycled row never carries one it shouldn't have.
			if (listType != 40
					&& listType != 60) {
				holder.itemView.setOnLongClickListener(itemLongClickListener);
			}

		}

		if (holder.newsView != null) {

			if (listType == 60 && news instanceof NotifyBean) {

				holder.newsView.setOnClickListener(itemClickListener);

			}

			if (listType != 60) {
				holder.newsView.setOnClickListener(itemClickListener);
			} else if (!(news instanceof NotifyBean)) {
				holder.newsView.setOnClickListener(null);
			}

			if (listType != 40
					&& listType != 60) {
				holder.newsView.setOnLongClickListener(itemLongClickListener);
			}

		}

		// Though set VISIBLE earlier in the bind, newsView is hidden again for notices without a
		// link and for every row of list type 50.
		if (listType == 60 && news instanceof NotifyBean
				&& TextUtils.isEmpty(((NotifyBean) news).linkUrl)) {
			holder.newsView.setVisibility(View.GONE);
		}

		if (listType == 50) {

			holder.newsView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Null or empty input only clears loadingMore and needClear; the list, footer and mode stay as
	 * they were.
	 */
	public void updateNews(ArrayList<BaseBean> temp, int mode, boolean hasMore) {

		if (temp == null || temp.size() == 0) {
			loadingMore = false;
			needClear = false;
			return;
		}

		this.hasMore = hasMore;
		this.mode = mode;

		loadingMore = false;
		loadingMoreFailed = false;

		// Without needClear new items are appended, so start is the old size: 20 held items plus a
		// batch of 20 logs 20 + 20 and, with hasMore, gives itemCount 41.
		if (needClear) {
			newsList.clear();
		}
		int count = 0;

		int start = newsList.size();
		int rn = temp.size();

		Logger.logInfo(TAG, "appendRooms->" + start + " + " + rn);

		newsList.addAll(temp);
		count = newsList.size();

		// A footer row is counted whenever hasMore is true, whatever the batch size.
		if (rn >= 20) {
			itemCount = hasMore ? count + 1 : count;

		} else if (rn != 0) {
			itemCount = hasMore ? count + 1 : count;

		} else {
			Logger.logWarning(TAG, "get news data size 0");
		}

		Logger.logInfo(TAG, "count = " + itemCount);

		notifyDataSetChanged();
	}

	/**
	 * Does not notify the ListView, so a redraw must be triggered afterwards.
	 */
	public void clearNews() {
		newsList.clear();
		itemCount = 0;
	}

	public int getNewsCount() {
		return newsList.size();
	}

	public boolean isLoadingMore() {
		return loadingMore;
	}

	@Override
	public void onActivityDestroy() {

		// Empties the image cache, drops the context and detaches from listView, which must be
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

	/**
	 * Clears loadingMore and redraws so the footer shows the failure text once; its next bind
	 * after that retries.
	 */
	public void setLoadMoreFailed() {
		loadingMore = false;
		loadingMoreFailed = true;

		notifyDataSetChanged();
	}

	public void setTextLongClickListener(View.OnLongClickListener textLongClickListener) {
		this.textLongClickListener = textLongClickListener;
	}

	public void setItemClickListener(View.OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setItemLongClickListener(View.OnLongClickListener itemLongClickListener) {
		this.itemLongClickListener = itemLongClickListener;
	}

}
