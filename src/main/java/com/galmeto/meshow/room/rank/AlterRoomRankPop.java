/*
 * Shows a popup whose ViewPager holds two rank lists, star on page 0 and rich on page 1, each a
 * ListView backed by an AlterRoomRankAdapter. show builds the views lazily through initView,
 * requests the star rank, and anchors the popup. Tab clicks and pager swipes keep selectedTab, the
 * tab colours, the indicator animation and the current page in step. Each list is requested
 * through RoomController.onMessage at most once per fetch cycle. Lists, single-row updates and
 * room id changes come in through public methods that post to RankHandler, so adapters change on
 * the thread that built the popup. Dismissing calls reset, which drops the handler, so the next
 * show rebuilds the pages and adapters.
 */
package com.galmeto.meshow.room.rank;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.pop.BasePopup;
import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.kkcommon.sns.message.MessageBuilder;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.RoomEventView;
import com.galmeto.meshow.room.overlay.RoomStateListener;
import com.galmeto.meshow.room.struct.RoomSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AlterRoomRankPop extends BasePopup implements RoomEventView.LifecycleListener {
	private final static float density = AppEnvironment.screenDensity;
	private View rootView;
	private boolean isHorizontal;
	private View anchorView;	
	private TextView starTab;
	private TextView richTab;

	private RelativeLayout.LayoutParams tabIndicatorParams;
	private View tabIndicator;
	private ViewPager pager;
	private List<View> pages;

	private View starRankRoot;
	private View richRankRoot;
	private ListView starList;
	private ListView richList;
	/**
	 * 0 for the star tab and 1 for the rich tab, matching the pager page index.
	 */
	private int selectedTab;

	private TextView starEmptyText;
	private TextView richEmptyText;

	/**
	 * (deviceWidth - 164 dp) / 3; for example, 1080 px at density 3 gives (1080 - 492) / 3 = 196
	 * px.
	 */
	private int indicatorOffset = (int)((AppEnvironment.deviceWidth-AppEnvironment.screenDensity*164)/3);
	/**
	 * Set once the star list has arrived; while true, requestStarRank sends nothing. reset clears
	 * it.
	 */
	private boolean starFetched;
	private boolean richFetched;
	private AlterRoomRankAdapter starAdapter;
	private AlterRoomRankAdapter richAdapter;
	private long roomId;


	private int whiteColor;
	private int pinkColor;
	/**
	 * A non-null handler marks the views as built; reset sets it back to null.
	 */
	private RankHandler handler;
	private Context context;
	private LoadingDialog loadingDialog;
	private RoomStateListener listener;
	private RoomController roomAction;
	private View rrlLayout;

	/**
	 * In host mode the local user id replaces the given roomId, and the star list highlights that
	 * row.
	 */
	public AlterRoomRankPop(Context context,View anchorView, LoadingDialog loadingDialog,long roomId, RoomStateListener listener,
							RoomController action) {
		this(context,LayoutInflater.from(context).inflate(R.layout.kk_alter_room_rank_list, null));
		this.roomId = roomId;
		if (KKCommonApplication.getInstance().isHostMode()) {
			this.roomId = LocalSettings.getInstance().getUserId();
		}
		this.listener = listener;
		this.roomAction = action;
		this.anchorView = anchorView;
		this.loadingDialog = loadingDialog;
	}
	
	/**
	 * Both pages come from the same layout, so the same view ids are looked up in each page. The
	 * star adapter gets the current roomId for highlighting, while the rich adapter gets 0L.
	 */
	private void initPages() {
		pager = (ViewPager) rootView.findViewById(R.id.rank_viewpager);
		pages = new ArrayList<View>();
		
		// The context must be an Activity here, or the cast fails.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		pages.add(inflater.inflate(R.layout.kk_meshow_room_rank_list, null));
		pages.add(inflater.inflate(R.layout.kk_meshow_room_rank_list, null));
		starList = (ListView) pages.get(0).findViewById(R.id.kk_meshow_room_rank_lv);
		starRankRoot = pages.get(0).findViewById(R.id.kk_meshow_room_rank_list_rootview);
		// A tap on the page root outside the list dismisses the popup.
		starRankRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		starEmptyText = (TextView) pages.get(0).findViewById(R.id.error_txt);
		starAdapter = new AlterRoomRankAdapter(context, roomId, 1);
		starAdapter.setListener(listener);
		starList.setAdapter(starAdapter);
		richList = (ListView) pages.get(1).findViewById(R.id.kk_meshow_room_rank_lv);
		richRankRoot = pages.get(1).findViewById(R.id.kk_meshow_room_rank_list_rootview);
		richRankRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		richEmptyText = (TextView) pages.get(1).findViewById(R.id.error_txt);
		richAdapter = new AlterRoomRankAdapter(context, 0L, 2);
		richAdapter.setListener(listener);
		richList.setAdapter(richAdapter);
		pager.setAdapter(new RankPagerAdapter(pages));
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new PageChangeListener());
		
	}

	private void initView() {
		// When already built, showing again only returns the pager to the star page.
		if (!isNotInitialized()) {
			pager.setCurrentItem(0);
			return;
		}
		// The handler is created first because its presence is what isNotInitialized checks.
		handler = new RankHandler(this);
		setBackgroundDrawable(new BitmapDrawable());
		// onClose is delivered on each dismiss, and the listener is kept for the next show.
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if (listener != null) {
					listener.onClose();
				}
				reset();
			}
		});
		
		TextView title = (TextView) rootView.findViewById(R.id.kk_title_text);
		title.setText(R.string.kk_alter_room_rank_title);
		pinkColor = rootView.getResources().getColor(R.color.kk_fans_rak_pink);
		whiteColor = rootView.getResources().getColor(R.color.kk_ffffff);
		rootView.findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		starTab = (TextView) rootView.findViewById(R.id.rank_tab_star);
		richTab = (TextView) rootView.findViewById(R.id.rank_tab_rich);

		starTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectStarTab(v);
			}
		});
		
		richTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectRichTab(v);
			}
		});

		// isHorizontal is read only here and in the indicator methods, so setHorizontal must be
		// called before the first show.
		updateMiddleView();

		tabIndicator = rootView.findViewById(R.id.tab_room_idx_view);
		rrlLayout = rootView.findViewById(R.id.rrl_layout);
		layoutIndicator();
		initPages();
	}

	private boolean isNotInitialized() {
		return handler == null;
	}
	
	private void selectRichTab(View v) {
		if (selectedTab == 1) {
			return;
		}
		selectedTab = 1;
		showRichTab();
	}

	private void selectStarTab(View v) {
		if (selectedTab == 0) {
			return;
		}
		selectedTab = 0;
		showStarTab();
	}

	/**
	 * Horizontal mode uses (fallbackHeight - 252 dp) / 2; for example, 1920 px at density 3 gives
	 * (1920 - 756) / 2 = 582 px.
	 */
	private void layoutIndicator() {
		tabIndicatorParams = (RelativeLayout.LayoutParams) tabIndicator.getLayoutParams();
		if (isHorizontal) {
			tabIndicatorParams.leftMargin = (int)((AppEnvironment.fallbackHeight - 252 * AppEnvironment.screenDensity ) / 2);
		}else {
			tabIndicatorParams.leftMargin = indicatorOffset;
		}
		tabIndicator.setLayoutParams(tabIndicatorParams);
	}

	private void moveIndicator(int to) {
		// A running slide is cancelled so a quick second tab change starts from a settled state.
		if (tabIndicator.getAnimation() != null  && !tabIndicator.getAnimation().hasEnded()) {
			tabIndicator.getAnimation().cancel();
		}
		TranslateAnimation ta;
		// The indicator slides between 0 and one step: to = 1 moves it from 0 to the step, and to
		// = 0 moves it from the step to 0. In vertical mode the step is 82 dp + indicatorOffset,
		// for example 246 + 196 = 442 px.
		if (isHorizontal) {
			ta = new TranslateAnimation((int) ((1 - to) * 170 * AppEnvironment.screenDensity), (int) (to * 170 * AppEnvironment.screenDensity), 0, 0);
		}else {
			ta = new TranslateAnimation((int) ((1 - to) * (82 * AppEnvironment.screenDensity + indicatorOffset )), (int) (to * (82 * AppEnvironment.screenDensity + indicatorOffset) ), 0, 0);
		}
		ta.setDuration(250);
		// A TranslateAnimation does not move the layout, so fillAfter keeps the indicator drawn at
		// its end position.
		ta.setFillAfter(true);
		ta.setFillEnabled(true);
		tabIndicator.startAnimation(ta);
	}

	 private void showRichTab() {
		 	starTab.setTextColor(whiteColor);
		 	richTab.setTextColor(pinkColor);
			moveIndicator(1);
			pager.setCurrentItem(1);
			// updateView receives true when a request was just sent, which shows the loading
			// dialog instead of the empty text.
			updateView(requestRichRank(), selectedTab);
	 }

	 private void showStarTab() {
			starTab.setTextColor(pinkColor);
			richTab.setTextColor(whiteColor);
			moveIndicator(0);
			pager.setCurrentItem(0);
			updateView(requestStarRank(), selectedTab);
	 }

	 /**
	  * Sends the request only when the list is not yet fetched and a controller exists, and
	  * returns whether it was sent.
	  */
	 private final boolean requestStarRank() {
		Logger.d("AlterRoomRankPop", "getAlterRoomStarRank mIsStarFetched="+starFetched+", mAction="+roomAction);
		if ((!starFetched) && roomAction != null) {
			roomAction.onMessage(MessageBuilder.starRankRequest());
			return true;
		}
		return false;
	 }

	 private final boolean requestRichRank() {
		Logger.d("AlterRoomRankPop", "getAlterRoomStarRank mIsRichFetched="+richFetched+", mAction="+roomAction);
		if ((!richFetched) && roomAction != null) {
			roomAction.onMessage(MessageBuilder.richRankRequest());
			return true;
		}
		return false;
	 }

	/**
	 * pos picks the page's empty text and adapter. While data is loading the text is hidden;
	 * otherwise the loading dialog closes and the page-specific empty message appears when the
	 * adapter has no rows.
	 */
	private void updateView(boolean isGettingData, int pos) {
		Logger.d("AlterRoomRankPop", "updateView isGettingData="+isGettingData+", pos="+pos);
		TextView txtInfo = (pos == 0) ? starEmptyText : richEmptyText;
		if (isGettingData) {
			showLoading(0);
			txtInfo.setVisibility(View.GONE);
		} else {
			dismissLoading();
			int count = (pos == 0) ? starAdapter.getCount() : richAdapter.getCount();
			if (count > 0) {
				txtInfo.setVisibility(View.GONE);
				return;
			}
			txtInfo.setVisibility(View.VISIBLE);
			if (pos == 0)
				txtInfo.setText(R.string.kk_no_data_star);
			else
				txtInfo.setText(R.string.kk_no_data_rich);
		}
	}



	private void updateMiddleView() {
		if (isHorizontal) {
			rootView.findViewById(R.id.middle_view).setVisibility(View.GONE);
			rootView.findViewById(R.id.middle_view_hori).setVisibility(View.VISIBLE);
		}
	}

	public void show() {
		// initView must run before updateView, which uses the empty-text views and adapters that
		// initView creates.
		initView();

		updateView(requestStarRank(), 0);
		// Setting the style and calling update() applies the enter animation before the popup is
		// shown.
		setAnimationStyle(R.style.AnimationRightFade);
		update();
		int w = anchorView.getWidth();
		showAtAnchor(anchorView);
	}

	@Override
	public void onPause() {
		// A style of 0 turns off popup animations while paused.
		setAnimationStyle(0);
		update();
	}
	
	@Override
	public void onResume() {
		// Removing pending messages first leaves a single restore 400 ms after the last resume.
		if (handler != null) {
			handler.removeMessages(6);
			handler.sendEmptyMessageDelayed(6, 400);
		}
	}

	public void updateRoomId(long roomid) {
		if (this.roomId == roomid) {
			return;
		}
		// Before the views are built, the id is only stored; initPages later hands it to the star
		// adapter.
		if (isNotInitialized()) {
			this.roomId = roomid;
			return;
		}

		Message msg = handler.obtainMessage(2);
		msg.obj = roomid;
		handler.sendMessage(msg);
	}

	/**
	 * Handles swipes. The equality check stops the work from running twice when a tab click has
	 * already set selectedTab and then moved the pager.
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			if (position == selectedTab) {
				return;
			}
			selectedTab = position;
			switch (position) {
			case 0:
				showStarTab();
				break;
			case 1:
				showRichTab();
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}
	
	/**
	 * Holds the popup through a WeakReference, so queued messages do not keep it reachable. It
	 * returns early once the popup has been collected.
	 */
	private static class RankHandler extends Handler {
		private WeakReference<AlterRoomRankPop> popRef;

		public RankHandler(AlterRoomRankPop pop) {
			popRef = new WeakReference<AlterRoomRankPop>(pop);
		}

		@Override
		public void dispatchMessage(Message msg) {
			AlterRoomRankPop pop = popRef.get();
			if (pop == null)
				return;
			switch (msg.what) {
			case 2:
				// Only the star adapter takes the room id, matching initPages, where the rich
				// adapter is given 0L.
				pop.roomId = (Long) msg.obj;
				if (pop.starAdapter != null) {
					pop.starAdapter.setRoomId(pop.roomId);
				}
				break;
			case 3:
				@SuppressWarnings("unchecked")
				ArrayList<RoomSettings> items = (ArrayList<RoomSettings>) msg.obj;
				// arg1 == 1 marks a star list; any other value is treated as the rich list.
				if (msg.arg1 == 1) {
					if (pop.starAdapter != null) {
						pop.starAdapter.addItems(items);
						pop.starFetched = true;
					}
				} else {
					if (pop.richAdapter != null) {
						pop.richAdapter.addItems(items);
						pop.richFetched = true;
					}
				}
				// Refreshes the visible tab only when the list was for it.
				if ((msg.arg1 == 1 ? 0 : 1) == pop.selectedTab) {
					pop.updateView(false, pop.selectedTab);
				}
				break;
			case 4:
				RoomSettings rs = (RoomSettings) msg.obj;
				if (msg.arg1 == 1) {
					if (pop.starAdapter != null) {
						pop.starAdapter.updateItem(rs);
					}
				}else {
					if (pop.richAdapter != null) {
						pop.richAdapter.updateItem(rs);
					}
				}
				break;
			case 6:
				pop.setAnimationStyle(R.style.AnimationRightFade);
				pop.update();
				break;
			// Clears both fetched flags and both lists, then requests again only the list for the
			// visible tab.
			case 1:
				pop.richFetched = false;
				pop.starFetched = false;
				if (pop.starAdapter != null) pop.starAdapter.clear();
				if (pop.richAdapter != null) pop.richAdapter.clear();
				if (pop.selectedTab == 0) {
					pop.updateView(pop.requestStarRank(), pop.selectedTab);
				}else {
					pop.updateView(pop.requestRichRank(), pop.selectedTab);
				}
				break;
			default:
				break;
			}
		}
	}


	/**
	 * Dropped when the views are not built, so lists that arrive before show or after a dismiss
	 * are lost.
	 */
	public void postRankList(ArrayList<RoomSettings> items, int type) {
		if (isNotInitialized()) {
			return;
		}
		Message msg = handler.obtainMessage(3);
		msg.obj = items;
		msg.arg1 = type;
		handler.sendMessage(msg);
	}

	public void postRankUpdate(RoomSettings rs, int type) {
		if (isNotInitialized()) {
			return;
		}
		Message msg = handler.obtainMessage(4);
		msg.obj = rs;
		msg.arg1 = type;// 1:star rank other:rich rank
		handler.sendMessage(msg);
	}

	/**
	 * Removing all callbacks and messages stops queued list updates from touching adapters after a
	 * dismiss.
	 */
	public void reset() {
		richFetched = false;
		starFetched = false;
		selectedTab = 0;
		dismissLoading();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	/**
	 * A msgId of 0 uses the default loading string. An existing dialog is reused, and one is
	 * created only if none was supplied.
	 */
	public void showLoading(int msgId) {
		dismissLoading();
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context);
		}
		if (msgId == 0) {
			loadingDialog.setMessage(context.getString(R.string.kk_loading));
		}else {
			loadingDialog.setMessage(context.getString(msgId));
		}
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(true);
		loadingDialog.show();

	}
	public void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void setHorizontal() {
		isHorizontal = true;
	}

	/**
	 * Only stores the context and content view; the other constructor fills in the room and
	 * callbacks.
	 */
	public AlterRoomRankPop(Context context, View contentView) {
		super(contentView);
		this.context = context;
		rootView = contentView;
	}

}
