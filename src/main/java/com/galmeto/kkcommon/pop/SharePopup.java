/*
 * Builds a share popup that lists share channels in a four-column grid and passes the chosen
 * content to that channel. Each constructor fills one ShareInfo from a different source: a user, a
 * live room, a plain title/content/URL set, an existing ShareInfo, or a RoomInfo. Each one derives
 * local cache paths for the images and starts their downloads. getView inflates the layout once
 * and fills the adapter from buildShareTypes. It maps each tapped item type to a channel code,
 * which dispatchShareClick routes to one of the listener fields. getView must run before any tap
 * can arrive, and release clears the view, the statistics callback and the listeners.
 */
package com.galmeto.kkcommon.pop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import com.galmeto.kkcommon.share.FacebookShareActivity;
import com.galmeto.kkcommon.share.GenericShare;
import com.galmeto.kkcommon.share.InstagramShareActivity;
import com.galmeto.kkcommon.share.MessengerShare;
import com.galmeto.kkcommon.share.ShareFriendsDialog;
import com.galmeto.kkcommon.share.ShareTypeAdapter;
import com.galmeto.kkcommon.share.WhatsAppShare;
import com.galmeto.kkcommon.struct.ShareTypeBean;
import com.galmeto.kkcommon.struct.ShareInfo;
import com.galmeto.kkcommon.struct.MediaItem;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.StatisticsUtil;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 分享弹窗
 */
public class SharePopup implements PopupContent {
	private final String TAG = SharePopup.class.getSimpleName();
	/**
	 * Channel code of the most recent share action, for example 4103 for copy link or 7 for
	 * Facebook. Each listener copies it into shareInfo.shareType and passes it to
	 * StatisticsUtil.onShare.
	 */
	private int currentShareType;
	/** 分享类型 */
	protected int shareSource;
	/** 分享内容 */
	protected ShareInfo shareInfo;
	/** 为 true 时，点击分享项会按分享内容 id 发起一次请求 */
	private boolean shouldReport = false;
	/**
	 * Read by buildShareTypes only while getView builds the list, so setFriendsEnabled has to be
	 * called before getView for the Friends item to appear.
	 */
	private boolean friendsEnabled;
	/**
	 * Set only by the LiveRoomInfo constructor; a value of 0 or more makes that constructor copy
	 * the id into createTime, while the default -1 leaves createTime alone.
	 */
	public int roomIndex = -1;
	/**
	 * Set as the adapter's empty view, so it shows until buildShareTypes fills the list.
	 */
	private AnimProgressBar progressBar;
	private ShareTypeAdapter adapter;
	/**
	 * Stays null until getView creates it; until then buildShareTypes returns null instead of
	 * adding items.
	 */
	private List<ShareTypeBean> shareTypes;
	/**
	 * Created on the first Friends tap with shareInfo.id and reused on later taps.
	 */
	private ShareFriendsDialog friendsDialog;
	private RecyclerView recyclerView;
	/** 点击事件回调 */
	protected View.OnClickListener externalClickListener;
	/** Statistics callback */
	private StatisticsUtil.StatisticsCallback statCallback = new StatisticsUtil.StatisticsCallback() {

	};
	/**
	 * Created in getView on the thread that calls it; while it is null, runOnMainThread drops its
	 * runnable.
	 */
	private Handler handler;

	/**
	 * Copies the user's fields into a fresh ShareInfo and keeps the given source as both
	 * shareSource and contentType.
	 */
	public SharePopup(Context context, UserInfo userInfo, int source) {
		this.context = context;
		this.shareSource = source;
		shareInfo = new ShareInfo();
		CommonSetting.getInstance().getUserId();
		shareInfo.contentType = shareSource;
		shareInfo.id = userInfo.getId();
		shareInfo.title = userInfo.getTitle();
		shareInfo.roomFlag = userInfo.getRoomFlag();
		shareInfo.nickname = userInfo.getNickname();
		shareInfo.liveMode = userInfo.getLiveMode();
		shareInfo.linkUrl = userInfo.getLinkUrl();
		shareInfo.summary = userInfo.getSummary();
		// Names the cache file by the URL's hashCode, so the same URL always maps to the same
		// file; for example, the URL "a" has hashCode 97 and gives pictureCacheDir + "97". An
		// empty URL leaves subtitle unset.
		if (!TextUtils.isEmpty(shareInfo.linkUrl)) {
			shareInfo.subtitle = AppEnvironment.pictureCacheDir + shareInfo.linkUrl.hashCode();
		}
		if (!TextUtils.isEmpty(shareInfo.summary)) {
			shareInfo.extraInfo = AppEnvironment.pictureCacheDir + shareInfo.summary.hashCode();
		}
		// Both downloads are started without checking the URLs, including when the path above was
		// left unset.
		AppUtil.downloadFileAsync(shareInfo.linkUrl, shareInfo.subtitle);
		AppUtil.downloadFileAsync(shareInfo.summary, shareInfo.extraInfo);
	}

	/**
	 * Unlike the other constructors, this one sets shouldReport, so reportShare sends the share
	 * request for this room's id.
	 */
	public SharePopup(Context context, LiveRoomInfo liveRoomInfo, int source) {
		this.context = context;
		this.shareSource = source;
		shouldReport = true;
		roomIndex = liveRoomInfo.roomIndex;
		int viewModel = liveRoomInfo.viewModel;
		shareInfo = new ShareInfo();
		CommonSetting.getInstance().getUserId();
		shareInfo.contentType = shareSource;
		shareInfo.id = liveRoomInfo.getId();
		shareInfo.title = liveRoomInfo.getTitle();
		shareInfo.roomFlag = liveRoomInfo.getRoomFlag();
		shareInfo.nickname = liveRoomInfo.getNickname();
		// The configured format receives the room title; for example, the format "Watch %s" with
		// the title "Night" gives "Watch Night". Locale.US keeps the formatting independent of the
		// device locale.
		shareInfo.coverUrl = String.format(Locale.US, AppConfigManager.getInstance().getAppConfig().getShareTitleFormat(), liveRoomInfo.getTitle());
		shareInfo.linkUrl = liveRoomInfo.linkUrl;
		shareInfo.summary = liveRoomInfo.summary;
		if (roomIndex >= 0) {
			shareInfo.createTime = shareInfo.id;
		}
		if (!TextUtils.isEmpty(shareInfo.linkUrl)) {
			shareInfo.subtitle = AppEnvironment.pictureCacheDir + shareInfo.linkUrl.hashCode();
		}
		if (!TextUtils.isEmpty(shareInfo.summary)) {
			shareInfo.extraInfo = AppEnvironment.pictureCacheDir + shareInfo.summary.hashCode();
		}
		AppUtil.downloadFileAsync(shareInfo.linkUrl, shareInfo.subtitle);
		AppUtil.downloadFileAsync(shareInfo.summary, shareInfo.extraInfo);
	}

	/**
	 * Uses the fixed source 8 and lets the caller hide the Facebook item. shareContent and
	 * shareUrl are static on ShareInfo, so assigning them here affects every ShareInfo until the
	 * next assignment.
	 */
	public SharePopup(Context context, String title, String shareContent, String shareUrl, String cover, boolean hideFacebook) {
		this.context = context;
		this.hideFacebook = hideFacebook;
		this.shareSource = 8;
		shareInfo = new ShareInfo();
		shareInfo.contentType = 8;
		// An empty or null title falls back to the default share title stored in coverUrl.
		shareInfo.coverUrl = TextUtils.isEmpty(title) ? ResourceUtil.getDefaultShareTitle() : title;
		ShareInfo.shareContent = shareContent;
		Logger.logVerbose(TAG, "=====0419 ShareTypePop shareUrl = " + shareUrl);
		ShareInfo.shareUrl = shareUrl;
		Logger.logVerbose(TAG, "=====0419 ShareTypePop mShare.shareUrl = " + ShareInfo.getShareUrlWithParams(shareInfo));
		shareInfo.linkUrl = cover;
		if (!TextUtils.isEmpty(shareInfo.linkUrl)) {
			shareInfo.subtitle = AppEnvironment.pictureCacheDir + shareInfo.linkUrl.hashCode();
		}
		AppUtil.downloadFileAsync(shareInfo.linkUrl, shareInfo.subtitle);
	}

	/**
	 * Same as the constructor above, except that hideFacebook keeps its default of false, so the
	 * Facebook item is listed.
	 */
	public SharePopup(Context context, String title, String shareContent, String shareUrl, String cover) {
		this.context = context;
		this.shareSource = 8;
		shareInfo = new ShareInfo();
		shareInfo.contentType = 8;
		shareInfo.coverUrl = TextUtils.isEmpty(title) ? ResourceUtil.getDefaultShareTitle() : title;
		ShareInfo.shareContent = shareContent;
		Logger.logVerbose(TAG, "=====0419 ShareTypePop shareUrl = " + shareUrl);
		ShareInfo.shareUrl = shareUrl;
		Logger.logVerbose(TAG, "=====0419 ShareTypePop mShare.shareUrl = " + ShareInfo.getShareUrlWithParams(shareInfo));
		shareInfo.linkUrl = cover;
		if (!TextUtils.isEmpty(shareInfo.linkUrl)) {
			shareInfo.subtitle = AppEnvironment.pictureCacheDir + shareInfo.linkUrl.hashCode();
		}
		AppUtil.downloadFileAsync(shareInfo.linkUrl, shareInfo.subtitle);
	}

	/**
	 * Uses source 17 and also stores roomId; it has no hideFacebook option.
	 */
	public SharePopup(Context context, String title, String shareContent, String shareUrl, String cover, long roomId) {
		this.context = context;
		this.shareSource = 17;
		shareInfo = new ShareInfo();
		shareInfo.contentType = 17;
		shareInfo.roomId = roomId;
		shareInfo.coverUrl = TextUtils.isEmpty(title) ? ResourceUtil.getDefaultShareTitle() : title;
		ShareInfo.shareContent = shareContent;
		ShareInfo.shareUrl = shareUrl;
		Logger.logVerbose(TAG, "=====0419 ShareTypePop mShare.shareUrl = " + ShareInfo.getShareUrlWithParams(shareInfo));
		shareInfo.linkUrl = cover;
		if (!TextUtils.isEmpty(shareInfo.linkUrl)) {
			shareInfo.subtitle = AppEnvironment.pictureCacheDir + shareInfo.linkUrl.hashCode();
		}
		AppUtil.downloadFileAsync(shareInfo.linkUrl, shareInfo.subtitle);
	}

	/**
	 * Keeps the caller's object itself rather than a copy, so setting contentType to 8 and filling
	 * a default coverUrl also change the caller's ShareInfo.
	 */
	public SharePopup(Context context, ShareInfo shareInfo) {
		this.context = context;
		this.shareSource = 8;
		this.shareInfo = shareInfo;
		this.shareInfo.contentType = 8;
		if (TextUtils.isEmpty(shareInfo.coverUrl)) {
			shareInfo.coverUrl = ResourceUtil.getDefaultShareTitle();
		}
		this.shareInfo.coverUrl = shareInfo.coverUrl;
		ShareInfo.shareContent = ShareInfo.shareContent;
		ShareInfo.shareUrl = ShareInfo.shareUrl;
		Logger.logVerbose(TAG, "=====0419 ShareTypePop mShare.shareUrl = " + ShareInfo.getShareUrlWithParams(this.shareInfo));
		String imageUrl = shareInfo.linkUrl;
		this.shareInfo.linkUrl = imageUrl;
		this.shareInfo.isSharedByMe = shareInfo.isSharedByMe;
		if (!TextUtils.isEmpty(imageUrl)) {
			this.shareInfo.subtitle = AppEnvironment.pictureCacheDir + this.shareInfo.linkUrl.hashCode();
		}
		AppUtil.downloadFileAsync(this.shareInfo.linkUrl, this.shareInfo.subtitle);
	}

	/**
	 * Maps the room's fields onto ShareInfo: roomId goes to id, maxSeats to roomFlag, ownerId to
	 * dynamicId, and startTime as text to reason. roomFlag later feeds the title check in getView.
	 */
	public SharePopup(Context context, RoomInfo info, int source) {
		this.context = context;
		this.shareSource = source;
		shareInfo = new ShareInfo();
		CommonSetting.getInstance().getUserId();
		shareInfo.contentType = shareSource;
		shareInfo.id = info.roomId;
		shareInfo.title = info.title;
		shareInfo.roomFlag = info.maxSeats;
		shareInfo.dynamicId = info.ownerId;
		shareInfo.reason = String.valueOf(info.startTime);
		shareInfo.coverUrl = context.getString(R.string.kk_share_dynamic_title, info.title);
		// When intro is present, it is wrapped by wrapWithHashes and put in front of the
		// description.
		if (!TextUtils.isEmpty(info.intro)) {
			shareInfo.dynamicTitle = AppUtil.wrapWithHashes(info.intro) + info.description;
		} else {
			shareInfo.dynamicTitle = info.description;
		}

		// An empty description replaces whatever was built above with a default text: the image
		// text when roomType is 1, and the video text for any other type.
		if (TextUtils.isEmpty(info.description)) {
			shareInfo.dynamicTitle = info.roomType == 1 ? context.getString(R.string.kk_share_dynamic_default_image)
					: context.getString(R.string.kk_share_dynamic_default_video);
		}
		// Room type 1 takes the code and pic of the first media item, and other types take the
		// banner's imageUrl and label. An empty media list or a missing banner leaves linkUrl and
		// summary unset, so no cache paths are derived below.
		if (info.roomType == 1) {
			if (info.mediaList != null && info.mediaList.size() > 0) {
				MediaItem mediaItem = info.mediaList.get(0);
				shareInfo.linkUrl = mediaItem.code;
				shareInfo.summary = mediaItem.pic;
			}
		} else {
			if (info.banner != null) {
				shareInfo.linkUrl = info.banner.imageUrl;
				shareInfo.summary = info.banner.label;
			}
		}
		// The content type was already set to the original source above. Only shareSource becomes
		// 6 here, and only when a banner is present.
		if (info.roomType == 3 && info.banner != null) {
			this.shareSource = 6;
			shareInfo.tagText = info.banner.title;
			// Puts the video's cache path, built from the banner title, into description.
			shareInfo.description = AppEnvironment.videoCacheDir + shareInfo.tagText;
		}
		if (!TextUtils.isEmpty(shareInfo.linkUrl)) {
			shareInfo.subtitle = AppEnvironment.pictureCacheDir + shareInfo.linkUrl.hashCode();
		}
		if (!TextUtils.isEmpty(shareInfo.summary)) {
			shareInfo.extraInfo = AppEnvironment.pictureCacheDir + shareInfo.summary.hashCode();
		}
		AppUtil.downloadFileAsync(shareInfo.linkUrl, shareInfo.subtitle);
		AppUtil.downloadFileAsync(shareInfo.summary, shareInfo.extraInfo);
	}


	/**
	 * 处理分享项的点击事件
	 *
	 * @param channelType 分享渠道类型
	 * @param view        分享项视图
	 */
	private void prepareToShare(int channelType, View view) {
		// Only logs the channel code and forwards it to dispatchShareClick.
		Logger.logVerbose(TAG, "prepareToShare channelType = " + channelType);
		dispatchShareClick(channelType, view);
	}


	/**
	 * 在主线程中执行
	 *
	 * @param runnable 消息对象
	 */
	private void runOnMainThread(Runnable runnable) {
		// Before getView has created the handler, the runnable is dropped silently.
		if (handler == null) {
			return;
		}
		// Runs the runnable inline when already on the main thread. Otherwise it posts to the
		// handler, which is bound to the looper of the thread that called getView.
		if (AppUtil.isMainThread()) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
	}

	private boolean hideFacebook;

	/**
	 * Appends items in a fixed order to the list created in getView. Friends is added only when
	 * enabled, and Facebook only when hideFacebook is false. For example, with Friends off and
	 * Facebook hidden, the list holds five items of types 2, 3, 4, 6 and 7. The item types are
	 * mapped to channel codes in getView's click listener.
	 */
	private List<ShareTypeBean> buildShareTypes() {
		if (null == shareTypes) {
			return null;
		}
		if (getFriendsEnabled()) {
			shareTypes.add(new ShareTypeBean(0, R.drawable.kk_share_friends_icon, ResourceUtil.getString(R.string.kk_SK_Friends)));
		}
		if (!hideFacebook) {
			shareTypes.add(new ShareTypeBean(1, R.drawable.kk_share_facebook, ResourceUtil.getString(R.string.kk_room_share_facebook)));
		}
		shareTypes.add(new ShareTypeBean(2, R.drawable.kk_share_whatsapp, ResourceUtil.getString(R.string.kk_room_share_whatsapp)));
		shareTypes.add(new ShareTypeBean(3, R.drawable.kk_share_instagram, ResourceUtil.getString(R.string.kk_room_share_instagram)));
		shareTypes.add(new ShareTypeBean(4, R.drawable.kk_share_messenger, ResourceUtil.getString(R.string.kk_room_share_messenger)));
		shareTypes.add(new ShareTypeBean(6, R.drawable.kk_share_copylink_btn, ResourceUtil.getString(R.string.kk_room_share_quick_link)));
		shareTypes.add(new ShareTypeBean(7, R.drawable.kk_share_others, ResourceUtil.getString(R.string.kk_room_share_others)));
		return shareTypes;
	}

	@Override
	public int getPopHeight() {
		// Subtracts 265 dp and the measured title bar from fallbackHeight. For example, 1920 -
		// (3.0 * 265 + 150) = 975. titleBarHeight is 0 until getView has measured the title bar.
		return (int) (AppEnvironment.fallbackHeight - (AppEnvironment.screenDensity * 265.0F + titleBarHeight));
	}


	/**
	 * Used to inflate views and start activities. It must be an Activity when
	 * shareInfo.isSharedByMe is true, because facebookListener then casts it.
	 */
	protected Context context;
	/**
	 * Caches the inflated view; a non-null value means getView has already built everything.
	 */
	private View contentView;

	/***
	 * @return 是否显示朋友分享项
	 */
	public boolean getFriendsEnabled() {
		return friendsEnabled;
	}

	protected boolean showTitle = false;

	@SuppressLint("InflateParams")
	@Override
	public View getView() {
		// Later calls return the cached view without rebuilding the list or repeating the page
		// report.
		if (contentView != null) {
			return contentView;
		}
		handler = new Handler();
		// release sets copyLinkListener to null; this puts the default back while still keeping
		// any listener that was set before getView.
		if (copyLinkListener == null) {
			copyLinkListener = defaultCopyLinkListener;
		}
		// Obtain layout inflater from context
		contentView = LayoutInflater.from(context).inflate(R.layout.kk_common_room_pop_share_layout, null);
		// The dismiss area reports its click and then forwards the tap to externalClickListener
		// when one is set.
		contentView.findViewById(R.id.dismiss_view).setOnClickListener((v) -> {
			EventReporter.reportClick(context, "21", "2115");
			if (null != externalClickListener) {
				externalClickListener.onClick(v);
			}
		});
		shareTypes = new ArrayList<ShareTypeBean>();
		progressBar = new AnimProgressBar(context);
		recyclerView = (RecyclerView) contentView.findViewById(R.id.kk_share_pop_rv);
		// Shows the share items four per row.
		recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
		adapter = new ShareTypeAdapter(0);
		adapter.setEmptyView(progressBar);
		recyclerView.setAdapter(adapter);
		// The handler was just created on this thread, so the list fills inline on the main thread
		// and is otherwise posted.
		runOnMainThread(() -> adapter.setNewData(buildShareTypes()));
		// reportShare runs for every tapped item before the item type is turned into a channel
		// code. Type 0 opens the friends dialog directly. The others map as follows: 1 to 7
		// (Facebook), 2 to 11 (WhatsApp), 3 to 9 (Instagram), 4 to 12 (Messenger), 6 to 4103 (copy
		// link) and 7 to 13 (plain-text send).
		adapter.setOnItemClickListener((quickAdapter, view, position) -> {
			ShareTypeBean item = adapter.getItem(position);
			if (null == item) {
				return;
			}
			reportShare();
			switch (item.type) {
				case 0:
					shareToFriends();
					break;
				case 1:
					prepareToShare(7, view);
					break;
				case 2:
					prepareToShare(11, view);
					break;
				case 3:
					prepareToShare(9, view);
					break;
				case 4:
					prepareToShare(12, view);
					break;
				case 5:
					prepareToShare(8, view);
					break;
				case 6:
					prepareToShare(4103, view);
					break;
				case 7:
					prepareToShare(13, view);
					break;
			}
		});
		// The layout may lack this title view, hence the null check before setting the text.
		final TextView title = (TextView) contentView.findViewById(R.id.sharetext_top);
		if (title != null) {
			boolean flag = shareInfo.roomFlag == 9 || shareInfo.roomFlag == 1 || shareInfo.roomFlag == 2
					|| shareInfo.roomFlag == 11;

			if (flag && !CommonSetting.getInstance().isGuestMode() && CommonSetting.getInstance().isLoggedIn() && (shareSource != 5 && shareSource != 6)) {

				title.setText(R.string.kk_share_app_title_top);
			} else {
				title.setText(R.string.kk_share_app_title_top);
			}
		}
		String coffersInfo = AppConfigManager.getInstance().getAppConfig().shareCoffersText;
		TextView coffersInfoTxt = (TextView) contentView.findViewById(R.id.share_coffers_text);
		// Hides the extra text line when the app config gives no text.
		if (TextUtils.isEmpty(coffersInfo)) {
			coffersInfoTxt.setVisibility(View.GONE);
		} else {
			coffersInfoTxt.setVisibility(View.VISIBLE);
			coffersInfoTxt.setText(coffersInfo);
		}
		final LinearLayout title_layout = (LinearLayout) contentView.findViewById(R.id.sharetitlelayout);
		// Measures with UNSPECIFIED specs so the title bar's natural height is known before any
		// layout pass; getPopHeight uses that height.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		title_layout.measure(w, h);
		this.titleBarHeight = title_layout.getMeasuredHeight();

		{ // Report share page shown
			// Reports that the share page was shown, together with the current user id.
			HashMap<String, Object> paramMap = new HashMap<>();
			paramMap.put("userId", CommonSetting.getInstance().getUserId());
			EventReporter.reportWithParams("21", "99", paramMap);
		}

		// Set statistics callback
		StatisticsUtil.setCallback(statCallback);

		return contentView;
	}

	/**
	 * Copies the built share text to the clipboard and confirms with a toast. The click is
	 * reported as an event on page "84" and through StatisticsUtil.onShare on any other page.
	 */
	private final View.OnClickListener defaultCopyLinkListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			currentShareType = 4103;
			if ("84".equals(EventReporter.getCurrentPage(null))) {
				EventReporter.reportClick(context, "84", "8402");
			} else {
				StatisticsUtil.onShare(false, currentShareType, shareInfo.contentType, ShareInfo.getShareId(shareInfo));
			}
			shareInfo.shareType = currentShareType;
			if (v != null) {
				v.setTag(false);
			}
			AppUtil.copyToClipboard(ShareInfo.buildShareText(context, shareInfo));
			AppUtil.showToastByResId(context, R.string.kk_room_share_quick_link_copy_success);

			AppUtil.sendNotifyRequest(context, 10000025L);
			if (null != externalClickListener) {
				externalClickListener.onClick(v);
			}
		}
	};
	/**
	 * Protected and not final; getView installs the default only when this is null.
	 */
	protected View.OnClickListener copyLinkListener = defaultCopyLinkListener;
	/**
	 * Hands the whole ShareInfo to FacebookShareActivity under the "share" extra. When
	 * isSharedByMe is true, it starts that activity for a result with request code 3, so the
	 * hosting Activity's onActivityResult receives it.
	 */
	private View.OnClickListener facebookListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			currentShareType = 7;
			shareInfo.shareType = currentShareType;
			Intent intent = new Intent(context, FacebookShareActivity.class);
			intent.putExtra("share", shareInfo);
			if (shareInfo.isSharedByMe) {
				((Activity) context).startActivityForResult(intent, 3);
			} else {
				context.startActivity(intent);
			}

			if (null != externalClickListener) {
				externalClickListener.onClick(v);
			}

			StatisticsUtil.onShare(false, currentShareType, shareInfo.contentType, ShareInfo.getShareId(shareInfo));
		}
	};
	/**
	 * Sends the room share request only for live-room popups with a positive id; for example, an
	 * id of 0 sends nothing. Both callbacks ignore the result.
	 */
	public void reportShare() {
		if (shareInfo == null) {
			return;
		}
		if (shouldReport && shareInfo.id > 0) {
			KkApiClient.getInstance().reportRoomShare(shareInfo.id, new ResponseCallback<BaseResponse>() {
				@Override
				public void onSuccess(BaseResponse response) {

				}

				@Override
				public void onError(long errorCode, String errorMessage) {
				}
			});
		}
	}



	/**
	 * Serves the Others item: it sends the built share text as text/plain through ACTION_SEND.
	 */
	private View.OnClickListener smsListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			currentShareType = 13;
			shareInfo.shareType = currentShareType;
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, ShareInfo.buildShareText(context, shareInfo));
			context.startActivity(sendIntent);

			AppUtil.sendNotifyRequest(context, 10000025L);

			if (null != externalClickListener) {
				externalClickListener.onClick(v);
			}
			StatisticsUtil.onShare(false, currentShareType, shareInfo.contentType, ShareInfo.getShareId(shareInfo));
		}
	};
	/**
	 * Passes the built share text to MessengerShare.
	 */
	private View.OnClickListener messengerListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			currentShareType = 12;
			shareInfo.shareType = currentShareType;
			MessengerShare.shareText(context, ShareInfo.buildShareText(context, shareInfo));
			AppUtil.sendNotifyRequest(context, 10000025L);
			if (null != externalClickListener) {
				externalClickListener.onClick(v);
			}
			StatisticsUtil.onShare(false, currentShareType, shareInfo.contentType, ShareInfo.getShareId(shareInfo));
		}
	};
	/**
	 * Content type 6 opens InstagramShareActivity with the whole ShareInfo, and that branch does
	 * not call externalClickListener. Any other type shares the plain text and calls
	 * externalClickListener.
	 */
	private View.OnClickListener instagramListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v != null)
				v.setTag(false);
			currentShareType = 9;
			shareInfo.shareType = currentShareType;
			AppUtil.sendNotifyRequest(context, 10000025L);

			if (shareInfo.contentType == 6) {
				Logger.logVerbose(TAG, "share instagram video url = " + shareInfo.tagText);
				Intent intent = new Intent(context, InstagramShareActivity.class);
				intent.putExtra("share", shareInfo);
				context.startActivity(intent);
			} else {
				GenericShare.shareText(context, ShareInfo.buildShareText(context, shareInfo));
				if (null != externalClickListener) {
					externalClickListener.onClick(v);
				}
			}

			StatisticsUtil.onShare(false, currentShareType, shareInfo.contentType, ShareInfo.getShareId(shareInfo));
		}
	};
	/**
	 * Target of channel codes 8 and 10 in dispatchShareClick; tapping them does nothing.
	 */
	private View.OnClickListener emptyListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// empty on click
		}
	};

	/**
	 * Passes the built share text to WhatsAppShare.
	 */
	private View.OnClickListener whatsAppListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			currentShareType = 11;
			shareInfo.shareType = currentShareType;
			WhatsAppShare.shareTextToWhatsApp(context, ShareInfo.buildShareText(context, shareInfo));
			AppUtil.sendNotifyRequest(context, 10000025L);

			if (null != externalClickListener) {
				externalClickListener.onClick(v);
			}
			StatisticsUtil.onShare(false, currentShareType, shareInfo.contentType, ShareInfo.getShareId(shareInfo));
		}
	};
	private IWXAPI wxApi;
	/** 点击事件回调 */
	public void setExternalClickListener(View.OnClickListener listener) {
		// shareToFriends calls this listener without a null check, so it needs to be set before
		// the Friends item can be tapped.
		this.externalClickListener = listener;
	}

	public void setFriendsEnabled(boolean friendsEnabled) {
		// Must be set before getView, because buildShareTypes reads it only at that point.
		this.friendsEnabled = friendsEnabled;
	}

	@Override
	public void release() {
		// After release, externalClickListener is null and copyLinkListener stays null until
		// getView builds the view again and puts the default copy-link listener back.
		contentView = null;

		// Statistics cleanup
		StatisticsUtil.removeCallback();

		externalClickListener = null;
		copyLinkListener = null;
		wxApi = null;
	}

	@Override
	public int getAnimStyle() {
		return R.style.KKRoomPopupShareAnimation;
	}

	/**
	 * Filled by getView from the measured title bar and subtracted in getPopHeight.
	 */
	protected int titleBarHeight = 0;

	/**
	 * Reports the Friends tap, creates the dialog on first use, and shows it only when it is not
	 * already showing.
	 */
	private void shareToFriends() {
		// Report friends click
		EventReporter.reportEvent("share_page", "friends_click");
		if (shareInfo == null) {
			return;
		}
		// 打开好友列表
		NullSafe.runIfNull(friendsDialog, () -> {
			friendsDialog = new ShareFriendsDialog(context, shareInfo.id);
		});
		NullSafe.ifPresent(friendsDialog, popup -> {
			if (!friendsDialog.isShowing()) {
				// Passes contentView as the clicked view, since no item view is at hand here.
				externalClickListener.onClick(contentView);
				friendsDialog.show();
			}
		});
	}

	// 分发分享项点击事件
	private void dispatchShareClick(int channelType, View view) {
		// Ignores taps whose view is INVISIBLE or GONE, so hidden items never share.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Channel codes without a case fall to default and do nothing.
		switch (channelType) {
			case 7:
				facebookListener.onClick(view);
				break;
			case 11:
				whatsAppListener.onClick(view);
				break;
			case 9:
				instagramListener.onClick(view);
				break;
			case 12:
				messengerListener.onClick(view);
				break;
			case 8:
				emptyListener.onClick(view);
				break;
			case 4103:
				copyLinkListener.onClick(view);
				break;
			case 13:
				smsListener.onClick(view);
				break;
			case 10:
				emptyListener.onClick(view);
				break;
			default:
				break;
		}
	}

	@Override
	public int getXOffset() {
		return 0;
	}

	/**
	 * Takes the listener and does nothing with it; the hide setter below does the same.
	 */
	public void setOnShowListener(View.OnClickListener listener) {
	}

	public void setOnHideListener(View.OnClickListener listener) {
	}

	@Override
	public boolean isOutsideTouchable() {
		// Reports that the popup accepts touches outside its content.
		return true;
	}

	@Override
	public Drawable getBackground() {
		// A null background means the popup supplies no background drawable of its own.
		return null;
	}

	@Override
	public int getHeight() {
		// Fills the parent in both directions, together with getWidth.
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}

	@Override
	public int getWidth() {
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}

}
