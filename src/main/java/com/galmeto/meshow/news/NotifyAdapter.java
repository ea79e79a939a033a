package com.galmeto.meshow.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.util.image.BaseImageLoader;
import com.galmeto.kkcommon.util.image.ImageLoader;
import com.galmeto.meshow.dynamic.detail.LoadMoreAdapter;
import com.galmeto.meshow.room.struct.UserBrief;
import com.galmeto.meshow.room.util.RoomTextUtil;

import java.util.List;

/**
 * Uses the same row layout and image sizing as BulletinAdapter, but binds UserBrief data. This
 * class attaches no click listener.
 */
public class NotifyAdapter extends LoadMoreAdapter<NewsItem> {

	private BaseImageLoader imageLoader;
	private int imageWidth = 0;
	private int imageHeight = 0;

	public NotifyAdapter(Context context) {
		super(context);
		// The width is the screen width minus 20dp, and the height is 230/600 of that. At 1080px
		// and density 3 this gives 1020 by 391.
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
		NotifyViewHolder holder;
		View view = super.getView(position, convertView, parent);
		if (view != null) {
			return view;
		}
		int viewType = getItemViewType(position);
		if (convertView == null) {
			holder = new NotifyViewHolder();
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
			holder = (NotifyViewHolder) convertView.getTag();
		}
		NewsItem msgDynamic = items.get(position);
		switch (viewType) {
		case 0:
			final UserBrief news = (UserBrief) msgDynamic.data;
			if (news != null) {
				holder.title.setText(news.title);
				if (news.isNew == 1) {
					holder.readFlag.setVisibility(View.VISIBLE);
				} else
					holder.readFlag.setVisibility(View.INVISIBLE);
				holder.time
						.setText(RoomTextUtil.formatTime(mContext, news.msgTime));

				String imgUrl = news.img;
				// Only a null URL hides the image, and the size is reapplied on every bind for
				// recycled views.
				if (imgUrl != null) {
					holder.image.setVisibility(View.VISIBLE);
					imageLoader.loadImage(imgUrl, holder.image);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
					lp.height = imageHeight;
					lp.width = imageWidth;
					holder.image.setLayoutParams(lp);

				} else {
					holder.image.setVisibility(View.GONE);
				}
				String message = news.describe;
				if (message != null) {
					holder.message.setText(message);
				} else {
					holder.message.setText("");
				}

				// only these message types offer a "view more" entry
				int msgType = news.type;
				// Every other type, including any new one, hides the entry. Recycled rows are
				// reset here too.
				switch (msgType) {
				case 4:
				case 1011:
				case 1014:
				case 1000:
				case 1001:
				case 1003:
				case 1004:
				case 20:
				case 21:
				case 22:
					holder.viewMore.setVisibility(View.VISIBLE);
					break;
				default:
					holder.viewMore.setVisibility(View.GONE);
					break;
				}
				// Root gets the position tag, but no listener is set on it in this class.
				holder.root.setTag(position);
			}
			break;
		}
		return convertView;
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
		if (items.size() < getPageSize()) {
			return false;
		}
		return items.size() < total;
	}

	class NotifyViewHolder {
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
