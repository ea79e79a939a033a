package com.galmeto.meshow.news;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.image.BaseImageLoader;
import com.galmeto.kkcommon.util.image.ImageLoader;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.dynamic.detail.LoadMoreAdapter;
import com.galmeto.meshow.room.struct.UserProfile;
import com.galmeto.meshow.room.util.RoomTextUtil;

import java.util.List;

/**
 * Adapter for bulletin rows holding a UserProfile. A tap opens the item's url in ActionWebview and
 * clears its unread flag.
 */
public class BulletinAdapter extends LoadMoreAdapter<NewsItem> {

	private BaseImageLoader imageLoader;
	private int imageWidth = 0;
	private int imageHeight = 0;

	public BulletinAdapter(Context context) {
		super(context);
		// The image is the screen width minus 20dp, and its height keeps a 600:230 ratio. For
		// example, 1080px at density 3 gives a width of 1020 and a height of 230*1020/600, which
		// is 391 after integer truncation.
		imageWidth = (int) (AppEnvironment.deviceWidth - 20
				* AppEnvironment.screenDensity);
		imageHeight = 230 * imageWidth / 600;
		imageLoader = new ImageLoader(mContext, imageWidth, imageHeight);
		imageLoader.setDefaultImage(R.drawable.kk_match_default_bg);
		imageLoader.setAnimationEnabled(false);
	}

	public int getItemViewType(int position) {
		int type = super.getItemViewType(position);
		if (type == -1) {
			type = items.get(position).viewType;
		}
		return type;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		BulletinViewHolder holder;
		View view = super.getView(position, convertView, parent);
		if (view != null) {
			return view;
		}
		int viewType = getItemViewType(position);
		if (convertView == null) {
			holder = new BulletinViewHolder();
			switch (viewType) {
			case 0:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.kk_news_notify_item, parent, false);
				holder.root = convertView.findViewById(R.id.news_notify_item_root);
				holder.viewMore = convertView.findViewById(R.id.news_viewmore);
				holder.title = (TextView) convertView.findViewById(R.id.news_title);
				holder.readFlag = (ImageView) convertView.findViewById(R.id.news_readflag);
				holder.time = (TextView) convertView.findViewById(R.id.news_time);
				holder.image = (ImageView) convertView.findViewById(R.id.news_image);
				holder.message = (TextView) convertView.findViewById(R.id.news_message);
				convertView.setTag(holder);
				break;
			}

		} else {
			holder = (BulletinViewHolder) convertView.getTag();
		}
		NewsItem msgDynamic = items.get(position);
		switch (viewType) {
		case 0:
			final UserProfile news = (UserProfile) msgDynamic.data;
			if (news != null) {
				holder.title.setText(news.title);
				if (news.isNew == 1) {
					holder.readFlag.setVisibility(View.VISIBLE);
				} else
					holder.readFlag.setVisibility(View.INVISIBLE);
				holder.time
						.setText(RoomTextUtil.formatTime(mContext, news.msgTime));

				String imgUrl = news.img;
				// Only a null URL hides the image. An empty string still shows the view.
				if (imgUrl != null) {
					holder.image.setVisibility(View.VISIBLE);
					imageLoader.loadImage(imgUrl, holder.image);
					// The size is applied on every bind because recycled views may carry other
					// params.
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
					lp.height = imageHeight;
					lp.width = imageWidth;
					holder.image.setLayoutParams(lp);

				} else {
					holder.image.setVisibility(View.GONE);
				}
				String message = news.message;
				if (message != null) {
					holder.message.setText(message);
				} else {
					holder.message.setText("");
				}
				
				// "View more" appears only when there is a url. A tap on root still fires and can
				// clear the unread flag.
				if (TextUtils.isEmpty(news.activityUrl)) {
					holder.viewMore.setVisibility(View.GONE);
				} else {
					holder.viewMore.setVisibility(View.VISIBLE);
				}

				holder.root.setTag(position);
				holder.viewMore.setTag(position);
				holder.root.setOnClickListener(itemClickListener);
				holder.viewMore.setOnClickListener(itemClickListener);
			} else {
				// Listeners are cleared for rows without data, so a recycled view cannot act on an
				// old position.
				holder.root.setOnClickListener(null);
				holder.viewMore.setOnClickListener(null);
			}
			break;
		}
		return convertView;
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag set during binding is an Integer position.
			int position = (Integer) v.getTag();
			if (items == null || items.size() <= position) {
				return;
			}
			NewsItem newsItem = items.get(position);
			if (newsItem == null) {
				return;
			}
			if (newsItem.data == null
					|| !(newsItem.data instanceof UserProfile)) {
				return;
			}
			UserProfile data = (UserProfile) newsItem.data;
			// The webview opens only for a non-empty url. The read flag below is cleared either
			// way.
			if (!TextUtils.isEmpty(data.activityUrl)){
				Intent intent = new Intent(mContext, ActionWebview.class);
				intent.putExtra("ActionWebview.url", data.activityUrl);
				intent.putExtra("ActionWebview.title",
						mContext.getString(R.string.kk_news_bulletin));
				intent.putExtra("com.galmeto.meshow.ActionWebview.shareTitle", data.title);
				intent.putExtra("com.galmeto.meshow.ActionWebview.shareContent", data.message);
				intent.putExtra("com.galmeto.meshow.ActionWebview.shareImageUrl",
						data.img);
				intent.putExtra("com.galmeto.meshow.ActionWebview.shareUrl", data.activityUrl);
				intent.putExtra("enterFrom", AppUtil.getChannelAction(null, "Message.Bulletin"));
				mContext.startActivity(intent);
				// The id is narrowed to int for the report.
				EventReporter.reportClickWithExtra("143", "14302", (int)data.id, data.activityUrl);
			}
			if(data.isNew == 1){
				data.isNew = 0;
				notifyDataSetChanged();
			}
		}
	};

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
		if (items.size() < getPageSize()) {
			return false;
		}
		return items.size() < total;
	}

	class BulletinViewHolder {
		View root;
		View viewMore;
		TextView title;
		ImageView readFlag;
		TextView time;
		ImageView image;
		TextView message;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getPageSize() {
		return 10;
	}

	@Override
	public int getInitialOffset() {
		return 0;
	}

	@Override
	public int getLoadMoreType() {
		return 1;
	}

}
