/*
 * Extends the section adapter with one more row type, 4, that shows a topic summary with picture,
 * hashed title, count and content. getView first lets the parent chain bind its rows and handles
 * type 4 only when they return null; an image fetcher sized to 68 dp, built in the constructor,
 * loads the topic picture.
 */
package com.galmeto.meshow.dynamic.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.image.ImageFetcher;
import com.galmeto.meshow.dynamic.TypedItem;
import com.galmeto.meshow.struct.MessageInfo;

public class TopicHeaderAdapter extends TopicSectionAdapter {
	private ImageFetcher imageLoader;

	public TopicHeaderAdapter(Context context, ListView listView) {
		super(context, listView);
		initImageLoader();
	}

	@Override
	protected int getDynamicFrom() {
		return 4;
	}

	@Override
	protected boolean isHeaderType(int type) {
		return type == 1;
	}

	@Override
	protected boolean isSectionViewType(int type) {
		return type == 0;
	}

	private void initImageLoader() {
		// Created once per adapter, so every bound topic row shares the same fetcher and loading
		// placeholder.
		imageLoader = new ImageFetcher(mContext, AppUtil.dpToPxWithContext(mContext, 68f));
		imageLoader.setLoadingImage(R.drawable.kk_live_room_bg_3);
	}

	@Override
	public int getViewTypeCount() {
		// One more than the parent's types, e.g. 4 + 1 = 5, so the topic row's type 4 stays inside
		// the range of type ids the list accepts.
		return super.getViewTypeCount() + 1;
	}

	@Override
	public boolean isPinnedViewType(int type) {
		return type == 0;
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
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = super.getView(position, convertView, parent);
		if (itemView != null) {
			return itemView;
		} else if (getItemViewType(position) == 4) {
			View topicView = convertView;
			TopicHolder topicHolder;
			if (convertView == null) {
				topicView = LayoutInflater.from(mContext).inflate(R.layout.kk_topic_top_view, parent, false);
				topicHolder = new TopicHolder();
				topicHolder.topicImage = topicView.findViewById(R.id.topic_image);
				topicHolder.topicName = topicView.findViewById(R.id.topic_name);
				topicHolder.topicNum = topicView.findViewById(R.id.topic_num);
				topicHolder.topicContent = topicView.findViewById(R.id.topic_content);
				topicView.setTag(topicHolder);
			} else {
				topicHolder = (TopicHolder) topicView.getTag();
			}

			// The row is filled only when its data is a MessageInfo; otherwise the recycled view
			// keeps what it showed before.
			TypedItem i = items.get(position);
			if (i != null && i.data instanceof MessageInfo) {
				MessageInfo info = (MessageInfo) i.data;

				// An empty URL hides the image view instead of starting a load.
				if (TextUtils.isEmpty(info.url)) {
					topicHolder.topicImage.setVisibility(View.GONE);
				} else {
					imageLoader.loadImage(info.url, topicHolder.topicImage);
				}

				topicHolder.topicName.setText(AppUtil.wrapWithHashes(info.title));
				// The count line is formatted from the message's type field through a format
				// string resource.
				topicHolder.topicNum.setText(mContext.getString(R.string.kk_num_part, info.type));
				topicHolder.topicContent.setText(info.content);
			}
			return topicView;
		}
		// Any other unhandled type gets the recycled view back unchanged, or null when there is
		// none.
		return convertView;
	}

	private static class TopicHolder {
		public TextView topicNum;
		public ImageView topicImage;
		public TextView topicName;
		public TextView topicContent;

	}
}
