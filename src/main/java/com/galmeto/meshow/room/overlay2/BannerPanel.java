/*
 * Shows a self-rotating strip of images for the current room. On a room change it requests news
 * entries for the room's user id and takes the first media URL of each entry. It then gives the
 * views to a pager that switches pages on its own, with swiping disabled. If no usable URL comes
 * back, the room's cover image is shown instead. A room-state change clears the pager's adapter.
 * Each request gets a fresh list stored in a field, so a late reply for an earlier room can be
 * spotted and dropped.
 */
package com.galmeto.meshow.room.overlay2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.meshow.room.http.request.DynamicListRequest;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.BaseRoomView;
import com.galmeto.meshow.room.sns.httpparser.UserNewsListParser;
import com.galmeto.meshow.room.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class BannerPanel extends BaseRoomView {

	private Context context;
	private CustomViewPager viewPager;
	private View rootView;
	/**
	 * Identity token for the latest banner request: loadBanner replaces it on every call, and each
	 * reply compares its own list against it.
	 */
	private List<String> imageUrls = new ArrayList<>();

	public BannerPanel(Context context, View rootView) {
		this.context = context;
		this.rootView = rootView;
		this.viewPager = rootView.findViewById(R.id.custom_view_pager);
	}


	@Override
	public void onRoomStateChanged(LiveRoomInfo roomInfo) {
		super.onRoomStateChanged(roomInfo);
		if (viewPager == null) {
			return;
		}
		viewPager.setAdapter(null);
	}

	@Override
	public void onRoomChanged(LiveRoomInfo roomInfo) {
		super.onRoomChanged(roomInfo);
		loadBanner(roomInfo);
	}

	private void loadBanner(LiveRoomInfo roomInfo) {
		final List<String> imageUrls = new ArrayList<>();
		// The new list is stored before the request is submitted, so only the reply to the newest
		// call passes the identity check below.
		this.imageUrls = imageUrls;
		RequestDispatcher.getInstance().submit(new DynamicListRequest(context, roomInfo.getUserId(), 0,10, 8, new Callback2<UserNewsListParser>() {
			@Override
			public void onResult2(UserNewsListParser userNewsListParser) {
				// A later loadBanner has replaced the field, so this reply belongs to an older
				// request and is ignored. The comparison is by reference because two empty lists
				// would be equal.
				if (BannerPanel.this.imageUrls != imageUrls) {
					return;
				}
				if (userNewsListParser.isSuccess() && userNewsListParser.getNewsList().size()!=0) {
					for (RoomInfo roomInfo : userNewsListParser.getNewsList()) {
						// Only the first media item of each entry is used; entries with no media
						// or an empty unit are skipped.
						if (roomInfo.mediaList!=null && roomInfo.mediaList.size()!=0 && !TextUtils.isEmpty(roomInfo.mediaList.get(0).unit)) {
							imageUrls.add(roomInfo.mediaList.get(0).unit);
						}
					}
				}
				// Fall back to the room's own image when no news media is available
				if (imageUrls.size()==0) {
					imageUrls.clear();
					// Here roomInfo is the loadBanner parameter again, since the loop variable of
					// the same name is out of scope; its cover URL is added without any check.
					imageUrls.add(roomInfo.getCoverUrl());
				}
				showImages(imageUrls);
			}
		}));
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	@Override
	public void hideAll() {
		super.hideAll();
	}

	/**
	 * Builds one full-size, center-cropped image view per URL in list order, then installs a new
	 * adapter. The page count is passed to the pager separately before auto switching starts.
	 */
	private void showImages(List<String> urls) {
		List<View> views = new ArrayList<>();
		for(String url : urls) {
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			AvatarImageLoader.loadImage(context, url, imageView);
			views.add(imageView);
		}
		ViewListPagerAdapter viewListPagerAdapter = new ViewListPagerAdapter(views);
		viewPager.setAdapter(viewListPagerAdapter);
		viewPager.setViewCount(urls.size());
		viewPager.setPageEnabled(false);
		viewPager.setNoTouchAndAutoSwitch(true);
		viewPager.startSwitch();
	}
}
