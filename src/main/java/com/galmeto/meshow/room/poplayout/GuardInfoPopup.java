/*
 * Shows a popup listing the guard entries for one user's room, with a title of filled and total
 * seats and an open/renew button pair whose state depends on whether the local user is in the
 * list. showGuardPopup submits the request, builds the views in initViews, shows the popup and
 * opens a loading dialog. The reply goes to setGuardData, which either fills the adapter at once
 * or, when two or more entries came back, sends a rank query through the RoomController and waits.
 * updateRanks applies the ranks, re-sorts guardList and posts MSG_PART_COUNT so GuardHandler hands
 * the list to the adapter and closes loading; a 5-second delayed copy of that message fills the
 * list if ranks never arrive. Dismissal clears the list, drops the context and views and empties
 * the handler.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.pop.BasePopup;
import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.http.request.GuardInfoRequest;
import com.galmeto.meshow.room.message.RankApi;
import com.galmeto.meshow.room.overlay.PopupActions;
import com.galmeto.meshow.room.overlay.RoomEventView;
import com.galmeto.meshow.room.sns.httpparser.UserGuardListParser;
import com.galmeto.meshow.struct.RoomDetailInfo;
import com.galmeto.meshow.struct.RoomEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GuardInfoPopup extends BasePopup implements RoomEventView.LifecycleListener {
    private static final String TAG = "GuardInfoAdapter";
	/**
	 * Handler message that hands guardList to the adapter and closes the loading dialog; posted at
	 * once by updateRanks or 5 seconds late by setGuardData as a fallback.
	 */
	private static final int MSG_PART_COUNT = 3;
	/**
	 * Handler message that restores the fade animation, posted 400 ms after onResume.
	 */
	private static final int MSG_SHOW_ANIM = 5;
	private Context context;
	private ArrayList<RoomEntry> guardList = new ArrayList<RoomEntry>();
	private RoomController roomHolder;
	private View rootView;
	private TextView titleText;
	/**
	 * Id whose guard list is loaded; when it equals the local user's id, the open/renew area is
	 * hidden in initViews.
	 */
	private long userId;
	private ListView listView;
	private TextView openButton;
	private TextView renewButton;
	private PopupActions callback;
	private TextView noneView;
	private GuardHandler handler;
	private GuardAdapter adapter;
	/**
	 * Seat limit from the last response, compared with the list size in refreshView and in both
	 * button clicks.
	 */
	private int seatTotal;
	/**
	 * Detail of the local user's own entry in guardList, or null when the local user is not
	 * listed; reset on every setGuardData.
	 */
	private RoomDetailInfo myGuardInfo;

	private View anchorView;

	private LoadingDialog loadingDialog;

	/**
	 * Inflates the layout and passes it to the view constructor, then stores the collaborators;
	 * the child views are looked up later in initViews.
	 */
	public GuardInfoPopup(Context context, RoomController roomHd, long userId, View anchorView,
			PopupActions callback){
		this(LayoutInflater.from(context).inflate(R.layout.kk_room_pop_gurad_info, null));
		roomHolder = roomHd;
		this.context = context;
		this.userId = userId;
		this.anchorView = anchorView;
		this.callback = callback;
	}
	
	/**
	 * Returns while a dialog is already showing, so repeated calls don't stack dialogs. A
	 * messageId of 0 selects the default loading text. The dialog can be cancelled with back but
	 * not by touching outside.
	 */
	private void showLoading(int messageId) {
		if (loadingDialog != null && loadingDialog.isShowing())
			return;
		loadingDialog = new LoadingDialog(context);
		if (messageId == 0) {
			loadingDialog.setMessage(context.getString(R.string.kk_loading));
		} else {
			loadingDialog.setMessage(context.getString(messageId));
		}
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(true);
		loadingDialog.show();
	}

	/**
	 * Returns once dismissal has nulled rootView. The branches are checked in order, so an entry
	 * whose online count is 2 wins over a merely listed one, and a full house only matters when
	 * the local user is not listed. The tag set here is what the open click passes to
	 * callback.setStatus; the seat-full branch sets no tag but disables the button.
	 */
	private void refreshView() {
		if (rootView == null)
			return;
		int count = getGuardCount();
		titleText.setText(context.getString(R.string.kk_room_guard_info_title, count, seatTotal));
		noneView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
		boolean isLiving = myGuardInfo != null;
		// Example: 32 entries with seatTotal 32 give haveSeat false, so a user not in the list
		// sees the disabled seat-full text.
		boolean haveSeat = count < seatTotal;
		boolean isNewGuard = myGuardInfo != null && myGuardInfo.getOnlineCount() == 2;
		if (isNewGuard) {
			openButton.setText(R.string.kk_room_guard_renewals_gurad);
			openButton.setEnabled(true);
			openButton.setTag(1);
			renewButton.setVisibility(View.GONE);
		} else if (isLiving) {
			openButton.setVisibility(View.GONE);
			openButton.setText(R.string.kk_room_guard_open_silver_gurad);
			openButton.setEnabled(true);
			openButton.setTag(1);
			renewButton.setVisibility(View.VISIBLE);
		} else if (!haveSeat) {
			openButton.setText(R.string.kk_room_guard_info_seat_full);
			openButton.setEnabled(false);
			renewButton.setVisibility(View.GONE);
		} else {
			openButton.setText(R.string.kk_Become_a_Guardian);
			openButton.setEnabled(true);
			openButton.setTag(0);
			renewButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Can be called when nothing is showing; the field is cleared either way so the next
	 * showLoading builds a new dialog.
	 */
	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}

	private int getGuardCount() {
		return guardList == null ? 0 : guardList.size();
	}

	/**
	 * Collects getRoomId of each non-null entry in list order; the result feeds
	 * RankApi.joinUserIds in loadGuardInfo. Null or empty input gives an empty list.
	 */
	private ArrayList<Long> extractUserIds(ArrayList<RoomEntry> entries) {
		ArrayList<Long> list = new ArrayList<Long>();
		if (entries != null && entries.size() > 0) {
			for (RoomEntry info : entries) {
				if (info != null)
					list.add(info.getRoomId());
			}
		}
		return list;
	}

	@SuppressLint("InflateParams")
	private void initViews() {
		if (titleText != null)
			return;
		// title
		titleText = (TextView) rootView.findViewById(R.id.kk_title_text);
		titleText.setText(context.getString(R.string.kk_room_guard_info_title, 0, 32));

		TextView rightButton = (TextView) rootView.findViewById(R.id.right_bt_text);
		ViewGroup.LayoutParams params = rightButton.getLayoutParams();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		rightButton.setLayoutParams(params);
		rightButton.setText(R.string.kk_room_info_gold_match);
		rightButton.setVisibility(View.GONE);

		rootView.findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				EventReporter.reportEvent(context, "304", "98");
				dismiss();
			}
		});

		// Guard list
		listView = (ListView) rootView.findViewById(R.id.list);
		openButton = (TextView) rootView.findViewById(R.id.open_btn);
		renewButton = (TextView) rootView.findViewById(R.id.renew_btn);
		noneView = (TextView) rootView.findViewById(R.id.none);
		// Ignored while the button has no tag or while the callback reports it is already showing.
		// The second setStatus argument is true when a seat is free or the local user already
		// holds one.
		openButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag() == null)
					return;
				if (callback != null) {
					if (callback.isShowing()) {
						return;
					}
					EventReporter.reportEvent(context, "304", "30401");
					callback.setStatus((Integer) v.getTag(),
							getGuardCount() < seatTotal || myGuardInfo != null);
					dismiss();
				}

			}
		});
		// For the local user's own list the button area is hidden and the empty text switches to
		// the own-list message.
		if(userId == LocalSettings.getInstance().getUserId()){
			rootView.findViewById(R.id.open_ly).setVisibility(View.GONE);
			noneView.setText(R.string.kk_room_guard_my_none);
		}
		
		// Always passes status 0, where the open button passes its tag.
		renewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					if (callback.isShowing()) {
						return;
					}
					callback.setStatus(0,
							getGuardCount() < seatTotal || myGuardInfo != null);
					dismiss();
				}

			}
		});

		adapter = new GuardAdapter(context);
		listView.setAdapter(adapter);

		// Tears down state after closing: the callback gets progress 1 and is dropped, and pending
		// handler messages are removed so a delayed MSG_PART_COUNT cannot fire against the cleared
		// views.
		this.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (callback != null) {
					callback.setProgress(1);
					callback = null;
				}
				guardList.clear();
				context = null;
				rootView = null;
				titleText = null;
				dismissLoading();
				if (handler != null) {
					handler.removeCallbacksAndMessages(null);
					handler = null;
				}
			}
		});
		
		
		
		// Created last, so the handler branches in setGuardData and updateRanks do nothing until
		// initViews has run.
		handler = new GuardHandler(this);
	}

	/**
	 * Scans the whole list without stopping; if the local user's id appears more than once, the
	 * last match's detail is kept.
	 */
	private void findMyGuardInfo(){
		if(guardList == null){
			return;
		}
		for (RoomEntry info : guardList) {
			long mid = LocalSettings.getInstance().getUserId();
			if (info != null && mid == info.getRoomId()) {
				myGuardInfo = info.getRoomDetail();
			}
		}
	}
	
	/**
	 * Ranks are applied only when all three lists have the same length, and each rank is written
	 * only where the id at the same index matches. Sorting happens only in that case, but
	 * MSG_PART_COUNT is posted regardless, replacing any pending 5-second fallback so the rows
	 * show at once.
	 */
	public void updateRanks(ArrayList<Long> idList, ArrayList<Integer> rankList){
		if(idList != null && rankList != null && guardList != null
				&& idList.size() == rankList.size() && guardList.size() == idList.size()){
			for (int i = 0; i < guardList.size(); i++) {
				if(guardList.get(i).getRoomId() == idList.get(i))
					guardList.get(i).setFlag(rankList.get(i));
			}
			// order by status, then by flag, online count and start time, all descending
			Collections.sort(guardList, new Comparator<RoomEntry>() {

				@Override
				public int compare(RoomEntry n1, RoomEntry n2) {
					int result = 0;
					// An entry or detail that is null compares as equal to anything.
					if (n1 == null || n2 == null)
						return 0;
					RoomDetailInfo d1 = n1.getRoomDetail();
					RoomDetailInfo d2 = n2.getRoomDetail();
					if(d1 == null || d2 == null)
						return 0;
					// A differing status puts the higher status first. Otherwise the higher flag
					// wins, then the higher online count, then the later start time.
					if (d1.getStatus() != d2.getStatus())
						result = d1.getStatus() < d2.getStatus() ? 1 : -1;
					else {
						if(n1.getFlag() == n2.getFlag()){
							// Example: equal status and flag with online counts 3 and 5 gives 1,
							// so the entry with 5 sorts ahead.
							if(d1.getOnlineCount() == d2.getOnlineCount())
								result = d1.getStartTime() < d2.getStartTime() ? 1
										: (d1.getStartTime() == d2.getStartTime() ? 0 : -1);
							else
								result = d1.getOnlineCount() < d2.getOnlineCount() ? 1 : -1;
						}else{
							result = n1.getFlag() < n2.getFlag() ? 1 : -1;
						}
						

					}
					return result;
				}
			});
			
		}
		
		if(handler != null){
			handler.removeMessages(MSG_PART_COUNT);
			handler.sendEmptyMessage(MSG_PART_COUNT);
		}
	}
	
	/**
	 * Only a zero result code is used; any other code leaves the popup unchanged, loading dialog
	 * included. With two or more entries the title and buttons update at once but the rows wait
	 * for updateRanks or the 5-second fallback, while the rank query goes out through roomHolder.
	 */
	public void loadGuardInfo(final long roomId) {
		RequestDispatcher.getInstance().submit(new GuardInfoRequest(context, roomId, new Callback2<UserGuardListParser>() {

			@Override
			public void onResult2(UserGuardListParser result) {
				if (result.getCode() == 0) {
					// Example: 3 entries give needGet true and refreshNow false; 1 entry gives
					// needGet false, so the rows fill at once.
					boolean needGet = result.guardList != null && result.guardList.size() > 1;
					setGuardData(result.guardList, result.maxCount, !needGet);
					if(needGet){
						String msg = RankApi
								.joinUserIds(extractUserIds(result.guardList));
						if(roomHolder != null)
							roomHolder.onMessage(msg);
					}
				}
			}
		}));
	}

	/**
	 * Copies guards into the popup's own guardList and recomputes myGuardInfo from scratch.
	 * initViews must have run before refreshNow is true, since it creates the adapter. The adapter
	 * is always given this same guardList, so its setItems never clears it and later sorting in
	 * updateRanks changes the rows it shows.
	 */
	public void setGuardData(List<RoomEntry> guards, int maxCount, boolean refreshNow) {
		guardList.clear();
		myGuardInfo = null;
		seatTotal = maxCount;
		if (guards != null && !guards.isEmpty()) {
			guardList.addAll(guards);
			findMyGuardInfo();
		}
		refreshView();
		if (refreshNow) {
			adapter.setItems(guardList);
			dismissLoading();
		} else {
			if (handler != null) {
				handler.removeMessages(MSG_PART_COUNT);
				// Restarts the 5-second fallback; updateRanks removes it and posts immediately
				// when ranks arrive.
				handler.sendEmptyMessageDelayed(MSG_PART_COUNT, 5000);
			}
		}

	}

	/**
	 * initViews must have run by the time the reply reaches setGuardData, since it creates the
	 * adapter and handler. The loading dialog opened here is closed by setGuardData or by
	 * MSG_PART_COUNT.
	 */
	public void showGuardPopup() {
		loadGuardInfo(userId);
		initViews();

		this.setAnimationStyle(R.style.AnimationRightFade);
		this.update();

		showAt(anchorView);
        showLoading(0);
		EventReporter.reportEvent(context, "304", "99");
	}

	/**
	 * The root view is made focusable in touch mode so its key listener receives the back key,
	 * which reports and dismisses; outside touches do not dismiss.
	 */
	public GuardInfoPopup(View rootView){
		super(rootView);
		this.setTouchable(true);
		this.setOutsideTouchable(false);
		rootView.setFocusableInTouchMode(true);
		rootView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					EventReporter.reportEvent(context, "304", "97");
					dismiss();
					return true;
				}

				return false;
			}
		});
		this.rootView = rootView;
	}

	/**
	 * Rows read items directly by position; once set, items is the popup's guardList.
	 */
	class GuardAdapter extends BaseAdapter {
		private List<RoomEntry> items;
		private Context context;

		GuardAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public RoomEntry getItem(int position) {
			if (items == null || position < 0 || position >= items.size())
				return null;
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Logger.logVerbose(TAG, "GuardInfoAdapter getView->"+position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_room_guard_info_item, parent, false);
				holder.avatarView = (ImageView) convertView.findViewById(R.id.user_avatar);
				holder.yearView = (ImageView) convertView.findViewById(R.id.year);
				holder.guardIconView = (ImageView) convertView.findViewById(R.id.guard_icon);
				holder.timeView = (TextView) convertView.findViewById(R.id.left_time);
				holder.nameView = (TextView) convertView.findViewById(R.id.user_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final RoomEntry guard = items.get(position);
			if (guard == null) {
				Logger.logWarning(TAG, "GuardInfoAdapter "+position+"->UserGuardInfo null");
				return convertView;
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(callback != null){
						callback.sendMessage(guard.getRoomId(), guard.getRoomName());
						EventReporter.reportEvent(context, "304", "30402");
					}
				}
			});
            final int guardImgResId;
            if (guard.getOnlineCount() == 1)
            	guardImgResId = ResourceUtil.getResourceIdByName("kk_head_avatar_men");
            else
            	guardImgResId = ResourceUtil.getResourceIdByName("kk_head_avatar_women");
            
            if (TextUtils.isEmpty(guard.getRoomCover()))
            	holder.avatarView.setImageResource(guardImgResId);
            else
            	ImageLoader.with(context.getApplicationContext()).load(guard.getRoomCover()).placeholder(guardImgResId)
            		.into(holder.avatarView);
            holder.nameView.setText(guard.getRoomName() == null ? "" : guard.getRoomName());
            // Reset first because rows are recycled and neither icon URL may be present; the icon
            // then loads from getNotice, else getOwnerName.
            holder.guardIconView.setImageResource(R.drawable.kk_bg_transparent);
            RoomDetailInfo detail = guard.getRoomDetail();
			if(detail != null && !TextUtils.isEmpty(detail.getOwnerAvatar()))
				holder.yearView.setVisibility(View.VISIBLE);
			else 
				holder.yearView.setVisibility(View.GONE);
			// Without detail the day count shows 0; otherwise it comes from AppUtil.getDaysCount
			// on the start time.
			if (detail == null) {
				holder.timeView.setText(Html.fromHtml(context.getString(R.string.kk_room_guard_pop_time, 0)));
			} else {
				holder.timeView.setText(Html.fromHtml(context.getString(R.string.kk_room_guard_pop_time,
						AppUtil.getDaysCount(detail.getStartTime()))));
				if (!TextUtils.isEmpty(detail.getNotice())) {
					ImageLoader.with(context.getApplicationContext()).load(detail.getNotice())
							.placeholder(R.drawable.kk_bg_transparent).into(holder.guardIconView);
				} else if (!TextUtils.isEmpty(detail.getOwnerName())) {
					ImageLoader.with(context.getApplicationContext()).load(detail.getOwnerName())
							.placeholder(R.drawable.kk_bg_transparent).into(holder.guardIconView);
				}
			}
			return convertView;
		}

		/**
		 * A null list is ignored. A previous list other than the new one is cleared before the new
		 * one is assigned.
		 */
		public void setItems(List<RoomEntry> list) {
			if (list == null)
				return;
			if (this.items != null && this.items != list) {
				this.items.clear();
			}
			this.items = list;
			notifyDataSetChanged();
		}

		class ViewHolder {
			ImageView avatarView;
			ImageView yearView;
			ImageView guardIconView;
			TextView nameView;
			TextView timeView;
		}
	}
	
	/**
	 * Holds the popup weakly so queued messages don't keep it alive; a message arriving after the
	 * popup is collected is dropped. Handling is done in dispatchMessage after the superclass
	 * call.
	 */
	protected static class GuardHandler extends Handler{

		private WeakReference<GuardInfoPopup> handlerRef;
		
        public GuardHandler(GuardInfoPopup host) {
            handlerRef = new WeakReference<GuardInfoPopup>(host);
        }
        @Override
        public void dispatchMessage(Message msg) {
        	super.dispatchMessage(msg);
        	GuardInfoPopup host = handlerRef.get();
        	if (host == null)
        		return;
        	switch (msg.what) {
        	case MSG_PART_COUNT:
        		host.adapter.setItems(host.guardList);
        		host.dismissLoading();
        		break;
        	case MSG_SHOW_ANIM:
				host.setAnimationStyle(R.style.AnimationRightFade);
				host.update();
        		break;
        	default:
        		break;
        	}
        }
	}

	@Override
	public void onPause() {
		setAnimationStyle(0);
		update();
	}

	@Override
	public void onResume() {
		if(handler != null){
			handler.removeMessages(MSG_SHOW_ANIM);
			handler.sendEmptyMessageDelayed(MSG_SHOW_ANIM, 400);
		}
	}
}
