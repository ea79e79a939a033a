/*
 * Drives the bottom toolbar of a live push room. The constructor finds each button in the given
 * root view and routes clicks to panels that share one PopupLayer: more, gift records, beauty and
 * mic list. Each show method closes whatever that layer is showing before setting its own content.
 * Incoming gift events become a capped, newest-first record list. Mic seat callbacks keep an
 * on-mic list and a pending list, both guarded by one lock, and update a count badge on the mic
 * button. View work from those callbacks is posted with runOnMainThread. destroy unregisters the
 * chat listener and drops the lists and panels.
 */
package com.galmeto.meshow.push.bottombar;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bangim.core.user.ChatManager;
import com.galmeto.bangim.logic.im.data.StrangerManager;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.sns.parser2.MicEvent;
import com.galmeto.kkcommon.struct.EmoticonInfo;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.BadgeView;
import com.galmeto.kkcommon.widget.DialogKit;
import com.galmeto.kkpush.PushConfig;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.pk.GiftRecordPop;
import com.galmeto.meshow.push.pk.MicListPop;
import com.galmeto.meshow.push.pk.MorePop;
import com.galmeto.meshow.push.struct.GiftRecord;
import com.galmeto.meshow.room.poplayout.BeautyPopup;
import com.galmeto.meshow.room.overlay.BaseRoomView;
import com.galmeto.meshow.room.overlay.ForwardingRoomController;
import com.galmeto.meshow.room.ui.RoomListeners;
import com.galmeto.meshow.room.overlay.RoomPanelCallback2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Besides being a room view, it gets chat unread counts and room visibility and seat events
 * through the implemented listener interfaces.
 */
public class BottomBar extends BaseRoomView implements ChatManager.ChatMessageListener, RoomListeners.VisibilityListener, RoomListeners.SeatListener {
	protected final boolean hostMode;
	RoomPanelCallback2 callback;
	protected Context context;
	private final View bottomLayout;
	protected PopupLayer popup;
	protected final ImageView messageButton;
	protected final ImageView moreButton;
	protected final ImageView moreRedDot;
	protected final ImageView giftRecordButton;
	private TextView chatNumText;
	protected final View beautyLayout;
	private final ImageView beautifyButton;
	protected ImageView micButton;
	protected RelativeLayout micNumLayout;
	protected ImageView micNumBg;
	protected TextView micNumText;

	/**
	 * Gift records for this user, newest at index 0, with at most 50 entries kept.
	 */
	private List<GiftRecord> giftRecords = new ArrayList<GiftRecord>();

	protected MorePop morePanel;
	private GiftRecordPop giftRecordPanel;
	private MicListPop micPanel;
	/**
	 * Members waiting for review; their count drives the mic button badge and is emptied when the
	 * mic panel closes.
	 */
	private ArrayList<RoomMember> pendingMics = new ArrayList<RoomMember>();
	/**
	 * Current on-mic members, sorted by state2 from high to low; micDataSource hands this same
	 * list object to the mic panel.
	 */
	private ArrayList<RoomMember> onMicList = new ArrayList<RoomMember>();
	/**
	 * Guards the on-mic and pending lists, which seat callbacks and the UI thread can both change.
	 */
	private Object lock = new Object();
	private boolean micOn = false;
	protected int panelMode = PushConfig.getInstance().getPushMicMode();
	private BadgeView micCountPopup;
	protected View pkButton;
	private BeautyPopup beautyPanel;
	private ImageView pkImage;
	private PopupLayer pkPopup;
	private PopupLayer wheelPopup;
	private View wheelPanel;
	/**
	 * Registers with ChatManager at once, so destroy must run to remove the listener. Any view
	 * looked up here except the screen-record button and the wheel panel must exist in root, or
	 * the setter calls that follow fail.
	 */
	protected BottomBar(Context context, View root, RoomPanelCallback2 callback, PopupLayer popup, boolean hostMode) {
		super();
		this.context = context;
		ChatManager.getInstance().addListener(this);
		this.callback = callback;
		this.popup = popup;

		bottomLayout = root.findViewById(R.id.bottom_layout);

		messageButton = (ImageView) root.findViewById(R.id.btn_private_chat);
		messageButton.setOnClickListener(clickListener);

		moreButton = (ImageView) root.findViewById(R.id.btn_more);
		moreButton.setOnClickListener(clickListener);
		moreRedDot = (ImageView) root.findViewById(R.id.more_red_point_img);
		moreRedDot.setVisibility(CommonSetting.getInstance().isMoreRedPointVisible() ? View.VISIBLE : View.GONE);
		giftRecordButton = (ImageView) root.findViewById(R.id.btn_gift_record);
		giftRecordButton.setOnClickListener(clickListener);

		pkButton=root.findViewById(R.id.kk_btn_pk);
		pkImage=root.findViewById(R.id.kk_push_bottom_pk_img);
		pkButton.setOnClickListener(clickListener);

		beautyLayout = root.findViewById(R.id.beauty_face_layout);
		beautifyButton = (ImageView) root.findViewById(R.id.btn_beautify_face);
		beautifyButton.setOnClickListener(clickListener);
		// The screen-record button is optional in the layout, so it gets a listener only when
		// present.
		if (root.findViewById(R.id.btn_screen_record) != null) {
			root.findViewById(R.id.btn_screen_record).setOnClickListener(clickListener);
		}
		// On API 19 and below the beauty entry is hidden entirely.
		if (Build.VERSION.SDK_INT <= 19) {
			beautyLayout.setVisibility(View.GONE);
			root.findViewById(R.id.btn_beautify_face).setVisibility(View.GONE);
		}

		chatNumText = root.findViewById(R.id.chat_num);

		micButton = root.findViewById(R.id.btn_mic);
		micButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMicPanel();
			}
		});
		micNumLayout = root.findViewById(R.id.mic_num_ly);
		micNumBg = root.findViewById(R.id.mic_num_bg);
		micNumText = root.findViewById(R.id.mic_num);

		this.hostMode = hostMode;
		wheelPanel=root.findViewById(R.id.kk_push_bottom_wheel_pan);
		if(wheelPanel!=null)
			wheelPanel.setOnClickListener(clickListener);

		pkPopup = new PopupLayer(root);
		wheelPopup = new PopupLayer(root);

	}

	/**
	 * Factory for the audience bar, with hostMode false; createHost is the same with hostMode
	 * true.
	 */
	public static BottomBar create(Context context, View root, RoomPanelCallback2 callback, PopupLayer popup) {
		return new BottomBar(context, root, callback, popup, false);
	}

	public static BottomBar createHost(Context context, View root, RoomPanelCallback2 callback, PopupLayer popup) {
		return new BottomBar(context, root, callback, popup, true);
	}

	@Override
	public void setLandscape(boolean b) {
		super.setLandscape(b);
	}

	/**
	 * Empty hook; onRoomChanged calls it before refreshing the badge.
	 */
	public void onInitialized() {
	}

	/**
	 * On each room change, seeds the message badge from the stranger unread count; the long count
	 * is cast to int.
	 */
	@Override
	public void onRoomChanged(LiveRoomInfo roomInfo) {
		onInitialized();
		showMicCount((int) StrangerManager.getInstance().getUnreadCount());
	}

	@Override
	public void onUnreadCountChanged(int numWaiting) {
		showMicCount(numWaiting);
	}

	/**
	 * The badge is created once, on first use, and attached to the message button; later calls
	 * only change its count.
	 */
	private void showMicCount(int numWaiting) {
		if (null == micCountPopup) {
			micCountPopup = new BadgeView(this.context);
			micCountPopup.attachTo(messageButton);
			micCountPopup.setBadgeMargin(3f, true);
		}
		NullSafe.ifPresent(micCountPopup, f -> f.setBadgeCount(numWaiting));
	}

	/**
	 * Copies sender, receiver, gift and combo data from the event and stamps the current time.
	 * When GiftManager knows the gift id, income is replaced by price times the actor divide rate,
	 * truncated to long.
	 */
	private GiftRecord buildGiftRecord(MicEvent event) {
		if (event == null) {
			return null;
		}
		GiftRecord record = new GiftRecord();
		record.senderProvince = event.getSender().getProvince();
		record.senderId = event.getSender().getSessionStart();
		String receiverName = event.getReceiver().getProvince();
		record.receiverId = event.getReceiver().getSessionStart();
		record.giftId = event.getGiftId();
		record.giftCount = event.getGiftCount();
		String giftName = event.getGiftName();
		String giftSign = event.getGiftSign();
		record.comboCount = event.getComboCount();
		record.income = event.getIncome();
		record.timestamp = System.currentTimeMillis();

		Gift gift = GiftManager.getInstance().getGift((int)record.giftId);
		// get gift info according to gift id
		if (gift != null) {
			record.income = (long) (gift.getPrice() * gift.getActorDivideRate());
		}
		return record;
	}

	/**
	 * Keeps only gifts whose receiver is the current user. A new record merges with an older one
	 * from the same sender, to the same receiver, with the same gift, when their timestamps are
	 * less than 3000 ms apart. For example, an old combo of 3 and a new combo of 2 arriving 2 s
	 * later give one record with combo 5. The merged record moves to the front and the old entry
	 * is dropped.
	 */
	public void addGiftRecord(MicEvent event) {
		if (event == null) {
			return;
		}
		GiftRecord record = buildGiftRecord(event);
		if (record == null || record.receiverId != PushConfig.getInstance().getUserId()) {
			return;
		}
		int length = giftRecords.size();
		for (int i = 0; i < length; i++) {
			GiftRecord old = giftRecords.get(i);
			if (old.senderId != record.senderId ||
					old.receiverId != record.receiverId ||
					old.giftId != record.giftId ||
					Math.abs(old.timestamp - record.timestamp) >= 3000){
				continue;
			}
			// Breaking right after the removal keeps the loop from reading past the changed list.
			giftRecords.remove(old);
			record.comboCount += old.comboCount;
			break;
		}

		giftRecords.add(0, record);

		// Each call adds one record, so dropping the oldest once holds the list at 50.
		if (giftRecords.size() > 50) {
			giftRecords.remove(giftRecords.size() - 1);
		}
	}

	/**
	 * An equal member already in the list is replaced rather than duplicated, then the list is
	 * re-sorted. The open mic panel is refreshed on the main thread, only while the shared popup
	 * is showing a MicListPop.
	 */
	public void addOnMic(RoomMember member){
		synchronized (lock) {
			if (member==null)return;
			if (onMicList == null) {
				onMicList = new ArrayList<RoomMember>();
			}
			if (onMicList.contains(member)) {
				onMicList.remove(member);
			}
			onMicList.add(member);
			if (micComparator == null) {
				micComparator = new MicRankComparator();
			}
			Collections.sort(onMicList, micComparator);
			if (popup != null && popup.getContent() instanceof MicListPop && popup.isShowing()) {
				if (micPanel != null) {
					runOnMainThread(new Runnable() {
						@Override
						public void run() {
							micPanel.setMicList(onMicList);
						}
					});}
			}
		}
	}

	/**
	 * The pending list is checked and changed under the lock, as addOnMic changes the mic list. A
	 * member goes into the pending list only when it is neither on mic nor already pending.
	 */
	public void addPendingMic(final RoomMember member) {

		if (member == null) {
			return;
		}

		if (onMicList == null) {
			onMicList = new ArrayList<RoomMember>();
		}

		synchronized (lock) {
			if (!onMicList.contains(member) && !pendingMics.contains(member)) {
				pendingMics.add(member);
			}
		}
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				updateMicBadge();
			}
		});
		//更新mic panel的待审核信息
		if (null != micPanel && member.state2 == 2) {
			micPanel.markPending(member.getSessionStart());
		}
		// A member already on mic gets the new state2 copied onto the listed entry, which is then
		// re-added so the list re-sorts. Any other member is sent on to the callback as a count
		// update.
		if (null != callback && member != null && null != onMicList && onMicList.contains(member)) {
			for (RoomMember user : onMicList) {
				if (user != null && user.getSessionStart() == member.getSessionStart()) {
					user.state2 = member.state2;
					addOnMic(user);
					break;
				}
			}
		} else if (null != callback && member != null) {
			callback.updateCount(member.getSessionStart(), member.state2);
		}
	}

	/**
	 * Reads pendingMics, so it must run on the main thread. More than 9 pending uses the wider
	 * background, so 12 pending shows "12" on kk_news_bg; zero hides the badge and resets its text
	 * to 0.
	 */
	private void updateMicBadge() {
		// 显示未审核数目
		if (pendingMics.size() > 0) {
			micButton.setImageResource(R.drawable.kk_push_mic_img);
			micNumLayout.setVisibility(View.VISIBLE);
			if (pendingMics.size() > 9) {
				micNumBg.setBackgroundResource(R.drawable.kk_news_bg);
			} else {
				micNumBg.setBackgroundResource(R.drawable.kk_news_bg_circle);
			}
			micNumText.setText(String.valueOf(pendingMics.size()));
		} else {
			micButton.setImageResource(R.drawable.kk_push_mic_img);
			micNumLayout.setVisibility(View.GONE);
			micNumBg.setBackgroundResource(R.drawable.kk_sunshine_red_bg);
			micNumText.setText(String.valueOf(0));
		}
	}

	public void updateMicStatus(long suid, int status) {
		if (null != micPanel) {
			micPanel.updateUserStatus(suid, status);
		}
	}
	private void ensureBeautyPanel() {
		if (beautyPanel == null) {
			beautyPanel = new BeautyPopup(context, filterListener, true);
			beautyPanel.setSaveSelectedIndex(true);
		}
	}
	protected void ensureMorePanel() {
		if (morePanel == null) {
			morePanel = new MorePop(context, popup.getAnchor(), callback, hostMode);
		}
	}

	/**
	 * Creates the more panel if needed, so it may be called before the panel is first shown.
	 */
	public void setPanelMode(int pannelMode) {
		this.panelMode = pannelMode;
		ensureMorePanel();
		morePanel.setMode(pannelMode);
	}

	public void pauseMorePanel() {
		if (null != morePanel) {
			morePanel.pause();
		}
	}

	public void resumeMorePanel() {
		if (null != morePanel) {
			morePanel.resume();
		}
	}

	public void stopMorePanel() {
		if (null != morePanel) {
			morePanel.stop();
		}
	}

	/**
	 * Refreshes on the main thread and does nothing while no more panel has been created.
	 */
	public void refreshMorePanel() {
		runOnMainThread(() -> {
			if (null != morePanel) {
				morePanel.refreshItems();
			}
		});
	}

	/**
	 * Returns early when no one is on mic, so pending entries are kept in that case. Otherwise
	 * both lists are emptied and the panel and badge are refreshed on the main thread.
	 */
	public void clearMics() {
		synchronized (lock) {
			if (onMicList == null || onMicList.size() == 0) {
				return;
			}
			onMicList.clear();
			pendingMics.clear();
			if (null != micPanel) {
				micPanel.clearList();
			}
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if (micPanel != null) {
						micPanel.setMicList(onMicList);
					}
					updateMicBadge();
				}
			});
		}
	}

	/**
	 * Removes the first on-mic member with this uid. The loop stops right after the removal, so
	 * the for-each iterator is not advanced over the changed list. If that member was pending too,
	 * it also leaves the pending list and the badge is redrawn.
	 */
	public void removeMic(long seatUid) {
		synchronized (lock) {
			if (onMicList == null || onMicList.size() == 0) {
				return;
			}
			for (RoomMember user : onMicList) {
				if (user != null && user.getSessionStart() == seatUid) {
					onMicList.remove(user);
					// refresh panel
					if (null != micPanel) {
						runOnMainThread(new Runnable() {
							@Override
							public void run() {
								micPanel.setMicList(onMicList);
							}
						});
					}
					// 移除审核中列表
					if (pendingMics.contains(user)) {
						pendingMics.remove(user);
						runOnMainThread(new Runnable() {
							@Override
							public void run() {
								updateMicBadge();
							}
						});
					}
					break;
				}
			}
		}
	}

	public void setMoreRedDot(boolean flag) {
		NullSafe.ifPresent(moreRedDot, f -> f.setVisibility(flag ? View.VISIBLE : View.GONE));
	}

	/**
	 * Closes any panel on the shared popup first, then shows the beauty panel at the bottom and
	 * reports the open event.
	 */
	public void showBeautyPanel() {
		if (popup == null || context == null) {
			return;
		}
		if (popup.isShowing()) {
			popup.dismiss();
		}

		ensureBeautyPanel();
		popup.setContent(beautyPanel);
		popup.showAtGravity(Gravity.BOTTOM);
		EventReporter.report("401", "40101");
	}
	public void showBottomLayout() {
		bottomLayout.setVisibility(View.VISIBLE);
	}

	public void hideBottomLayout() {
		bottomLayout.setVisibility(View.GONE);
	}

	public void dimBottomLayout() {
		bottomLayout.setVisibility(View.INVISIBLE);
	}

	public void dismissPopup() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}

	public void dismissWheelPopup() {
		if (wheelPopup != null && wheelPopup.isShowing()) {
			wheelPopup.dismiss();
		}
	}

	/**
	 * Passes the live record list to the panel each time it opens.
	 */
	public void showGiftRecords() {
		if (popup == null || context == null || callback == null) {
			return;
		}
		if (popup.isShowing()) {
			popup.dismiss();
		}
		if (null == giftRecordPanel) {
			giftRecordPanel = new GiftRecordPop(context);
		}
		giftRecordPanel.setRecords(giftRecords);
		popup.setContent(giftRecordPanel);
		popup.showAtGravity(Gravity.BOTTOM);
	}

	/**
	 * Built and shown on the main thread. The nickname is HTML-escaped before it is put into the
	 * HTML message, and the message is left out when the nickname is empty.
	 */
	public void showMicErrorDialog(final RoomMember member) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				DialogKit.DialogBuilder builder = new DialogKit.DialogBuilder(BottomBar.this.context);
				builder.setTitle(BottomBar.this.context.getString(R.string.kk_mic_error));
				builder.setTitleColor(R.color.kk_room_text_gray);
				String nickname = "用户";
				if (member != null) {
					nickname = member.getProvince();
				}
				if (!TextUtils.isEmpty(nickname)) {
					builder.setMessage(
							Html.fromHtml(ResourceUtil.getString(R.string.kk_user_off_line_mic, TextUtils.htmlEncode(nickname))));
				}
				builder.setPositiveButton(BottomBar.this.context.getString(R.string.kk_know), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
	}

	/**
	 * The panel is created once and reloaded each time with the current list, mic state and mode.
	 * The dismiss listener clears pending entries and the badge only when the popup still holds a
	 * MicListPop at close.
	 */
	public void showMicPanel() {
		if (popup == null || context == null || callback == null) {
			return;
		}
		if (popup.isShowing()) {
			popup.dismiss();
		}

		if (null == micPanel) {
			micPanel = new MicListPop(context, micDataSource, hostMode);
		}
		micPanel.setCallback(callback);
		micPanel.setMicList(onMicList);
		micPanel.setMicOn(micOn);
		micPanel.setMicMode(panelMode);
		popup.setContent(micPanel);
		popup.showAtGravity(Gravity.BOTTOM);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (popup.getContent() instanceof MicListPop) {
					synchronized (lock) {
						pendingMics.clear();
					}
					updateMicBadge();
				}
			}
		});
	}

	public void showMorePanel() {
		if (popup == null || context == null || callback == null) {
			return;
		}
		if (popup.isShowing()) {
			popup.dismiss();
		}
		ensureMorePanel();
		popup.setContent(morePanel);
		popup.setEventInfo(null, "405", context);
		popup.showAtGravity(Gravity.BOTTOM);
		EventReporter.report("401", "40102");
	}

	@Override
	public void onShow() {

	}

	@Override
	public void onHide() {

	}

	@Override
	public void onSeatUpdate(final long seatUid, int seatNo) {

	}

	@Override
	public void onSeatClear() {

	}

	@Override
	public void onSeatState(long seatUid, int seatStatus) {
		removeMic(seatUid);
	}

	@Override
	public void onSeatName(String seatName) {

	}

	@Override
	public void onSeatLock(int seatNo) {

	}

	@Override
	public void onSeatTitle(String title) {

	}

	@Override
	public void onSeatKick(int seatNo) {

	}

	@Override
	public void onSeatEmpty() {

	}

	@Override
	public void onSeatOrder(long seatUid1, ArrayList<Long> seatUids1,
							ArrayList<Long> seatUids2) {

	}

	/**
	 * micOn is set at once, so a mic panel opened later gets the new state. Turning the mic off
	 * also clears the on-mic and pending lists on the main thread.
	 */
	@Override
	public void onSeatMute(boolean on) {
		micOn = on;
		// refresh panel
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (!on) {
					clearMicState();
				}
				if (micPanel != null) {
					micPanel.setMicOn(on);
				}
			}
		});
	}

	/**
	 * Sorts higher state2 first: for lhs 1 and rhs 2 it returns 1, so the member with state2 2
	 * comes first.
	 */
	class MicRankComparator implements Comparator<RoomMember> {

		@Override
		public int compare(RoomMember lhs, RoomMember rhs) {
			return rhs.state2 - lhs.state2;
		}
	}

	private MicRankComparator micComparator;

	private void clearMicState() {
		if (null != onMicList) {
			onMicList.clear();
		}
		if (null != micPanel) {
			micPanel.clearList();
		}
		// refresh pending mic list
		if (pendingMics != null) {
			pendingMics.clear();
			updateMicBadge();
		}
	}

	/**
	 * After this runs, the lists, callback and popup are null and the chat listener is removed.
	 */
	@Override
	public void destroy() {
		super.destroy();
		if (null != ChatManager.getInstance()) {
			ChatManager.getInstance().removeListener(this);
		}
		giftRecords.clear();
		this.callback = null;
		giftRecords = null;

		popup = null;
		morePanel = null;
		giftRecordPanel = null;
		micPanel = null;
		if (null != pendingMics) {
			pendingMics.clear();
			pendingMics = null;
		}

		if (null != onMicList) {
			onMicList.clear();
			onMicList = null;
		}
	}

	/**
	 * 底部礼物轮盘与pk
	 */
	@Override
	public void hideAll() {
		super.hideAll();
		if(pkPopup != null && pkPopup.isShowing()){
			pkPopup.dismiss();
		}
		if(wheelPopup != null && wheelPopup.isShowing()){
			wheelPopup.dismiss();
		}

	}
	/**
	 * Dispatches by view id. The pk branch reports the click but does nothing more in host mode.
	 * Outside host mode it refreshes only when the callback is a ForwardingRoomController. The
	 * wheel branch stops the callback timer and closes the wheel popup.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_private_chat) {// 消息列表按钮
				callback.isPanelShowing();
			} else if (id == R.id.btn_more) {// 更多按钮
				showMorePanel();
			} else if (id == R.id.btn_gift_record) {// 礼物流水按钮
				showGiftRecords();
			} else if (id == R.id.btn_beautify_face) {// 美颜按钮
				showBeautyPanel();
			} else if (id == R.id.kk_btn_pk) {
				EventReporter.reportWithParam("401", "room_pk_btn_click", "roomId", "" + AppEnvironment.liveRoomId);
				if (hostMode) return;

				if (callback != null && callback instanceof ForwardingRoomController) {
					((ForwardingRoomController) callback).refresh();
					pkPopup.dismiss();
				}
			} else if (id == R.id.btn_screen_record) {// 屏幕录制按钮
				callback.onHide();
			} else if (id == R.id.kk_push_bottom_wheel_pan) {
				EventReporter.report("401", "wheel_game_click");//礼物轮盘入口点击.
				if(callback!=null){
					callback.stopTimer();
					wheelPopup.dismiss();
				}
			}
		}
	};
	/**
	 * Returns the live on-mic list rather than a snapshot.
	 */
	private MicListPop.MicDataSource micDataSource = new MicListPop.MicDataSource() {

		@Override
		public ArrayList<RoomMember> getMicList() {
			return onMicList;
		}
	};
	/**
	 * Passes each beauty panel change to the callback, and does nothing once destroy has cleared
	 * it.
	 */
	private BeautyPopup.BeautyListener filterListener = new BeautyPopup.BeautyListener() {

		@Override
		public void onEmotionSelected(EmoticonInfo emotion) {
			if (callback == null) {
				return;
			}
			callback.bindRoomData(emotion);
		}

		@Override
		public void onFilterChanged(String filterName, int progress) {
			if (callback == null) {
				return;
			}
			callback.showMessage(filterName, progress);
		}

		@Override
		public void onBeautyChanged(int index, int value) {
			if (callback == null) {
				return;
			}
			callback.updateRank(index, value);
		}
	};

}
