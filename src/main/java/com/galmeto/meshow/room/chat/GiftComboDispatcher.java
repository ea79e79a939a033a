/*
 * Routes gift-combo chat messages to a fixed set of combo layouts (two by default) and queues
 * whatever cannot be shown. addGift tries three things in order: merge into a layout showing the
 * same hitId, start a new combo in a layout, then the tryAddOther hook. Failing all three, the
 * message waits in a per-priority LinkedList in pendingMsgs. The layouts call back through
 * ComboListener, and onComboEnd and onComboStart pull waiting messages, highest priority first.
 * Win results go first to active layouts, then to waiting messages, and lucky wins are also held
 * per hitId in luckyGiftBeans under lock.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.struct.LuckyGiftWinningBean;
import com.galmeto.meshow.room.widget.GiftComboLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/*
 * 礼物连击调度
 * 挑选一个空闲的layout显示礼物连击
 * 如果没有空闲的layout，则加入等待列表
 */
public class GiftComboDispatcher implements GiftComboLayout.ComboListener, BaseActivity.KeyboardCallback {

	/**
	 * Upper bound on layouts; addLayout throws once layouts holds this many.
	 */
	private int comboSize = 2;
	private AnimationDrawable comboNumberAnim;
	List<GiftComboLayout> layouts = new ArrayList<GiftComboLayout>();
	/**
	 * Keys are message priorities from 0 to ChatMessage.MAX_PRIORITY; each list is kept first-in
	 * first-out.
	 */
	HashMap<Integer, LinkedList<ChatMessage>> pendingMsgs = new HashMap<Integer, LinkedList<ChatMessage>>();
	/**
	 * Lucky wins that no active layout accepted, keyed by hitId; they are replayed into a layout
	 * when a lucky-gift message with that hitId is placed.
	 */
	HashMap<String, LinkedList<LuckyGiftWinningBean>> luckyGiftBeans = new HashMap<String, LinkedList<LuckyGiftWinningBean>>();
	private ImageView fullImageView;

	public GiftComboLayout comboLayout1, comboLayout2;
	protected Context context;

	public GiftComboDispatcher(Context context, View parenetView, boolean isLandscape) {
		// In portrait the combo views live in a ViewStub, which must be inflated before the
		// findViewById calls below can find them.
		if (!isLandscape) {
			if (comboLayout1 == null) {
				ViewStub vs = (ViewStub) parenetView.findViewById(R.id.stub_vert_gift_combo);
				if (vs != null) {
					vs.inflate();
				}
			}
		}

		this.context = context;
		comboLayout1 = (GiftComboLayout) parenetView.findViewById(R.id.gift_combo_1);
		comboLayout2 = (GiftComboLayout) parenetView.findViewById(R.id.gift_combo_2);
		// This local shadows the field and reaches it only through setFullImageView below.
		ImageView fullImageView = (ImageView) parenetView.findViewById(R.id.full_image_view);
		if (isLandscape) {
			ViewGroup.LayoutParams params = fullImageView.getLayoutParams();
			// Height takes the device width and width is 0.5625 of it, so a device width of 1080
			// gives a width of 607.
			params.height = AppEnvironment.deviceWidth;
			params.width = (int) (params.height * 0.5625f);
			fullImageView.setLayoutParams(params);
			fullImageView.setVisibility(View.VISIBLE);
		}
		// Size is set before addLayout so that both layouts fit under the limit.
		setComboSize(2);
		addLayout(comboLayout1);
		addLayout(comboLayout2);
		setFullImageView(fullImageView);

		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) comboLayout1.getLayoutParams();
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) comboLayout2.getLayoutParams();
		// These margins are captured once, after the layout lookup, and are what restoreLayouts
		// returns to.
		topMargin1 = layoutParams1.topMargin;
		topMargin2 = layoutParams2.topMargin;
	}

	/**
	 * 返回第一个空闲的layout，没有则返回null
	 * */
	private GiftComboLayout findFreeLayout() {
		for (int i = 0; i < layouts.size(); i++) {
			GiftComboLayout layout = layouts.get(i);
			if (layout.isIdle()) {
				return layout;
			}
		}

		return null;
	}

	/**
	 * Casts each shown message to GiftWinChatMessage; the scan stops at the first layout that has
	 * no current message.
	 */
	private GiftComboLayout findLayoutBySender(String hitId) {
		for (int i = 0; i < layouts.size(); i++) {
			GiftComboLayout layout = layouts.get(i);
			if (layout.getCurMsg() == null) {
				return null;
			} else if (hitId.equals(((GiftWinChatMessage) layout.getCurMsg()).hitId)) {
				return layout;
			}
		}

		return null;
	}

	public boolean suspended = false;

	public int topMargin1;

	public int topMargin2;

	@Override
	public void setExpanded(GiftComboLayout layout, boolean expanded) {
		// While the keyboard has shifted the layouts, expand and collapse changes are ignored so
		// they do not overwrite the shifted margins.
		if (suspended) {
			return;
		}

		// Only the first layout moves the second: its top margin becomes 40dp when the first
		// expands and 100dp when it collapses.
		if (layout.getId() == R.id.gift_combo_1) {
			if (expanded) {
				RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) comboLayout2.getLayoutParams();
				layoutParams2.topMargin = AppUtil.dpToPx(40);
				comboLayout2.setLayoutParams(layoutParams2);
			} else {
				RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) comboLayout2.getLayoutParams();
				layoutParams2.topMargin = AppUtil.dpToPx(100);
				comboLayout2.setLayoutParams(layoutParams2);
			}

		}
	}

	@Override
	public void onKeyboardShown(int height) {
		moveLayoutsUp(height);
	}

	@Override
	public void onKeyboardHide() {
		restoreLayouts();
	}

	public void moveLayoutsUp(int topMargin) {
		// The height argument does not set the offset; each call subtracts a further 100dp from
		// the current top margins, so two calls without restoreLayouts shift them by 200dp.
		suspended = true;
		if (comboLayout1 != null) {
			RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) comboLayout1.getLayoutParams();
			layoutParams1.topMargin = layoutParams1.topMargin - AppUtil.dpToPxWithContext(context, 100);
			comboLayout1.setLayoutParams(layoutParams1);
		}
		if (comboLayout2 != null) {
			RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) comboLayout2.getLayoutParams();
			layoutParams2.topMargin = layoutParams2.topMargin - AppUtil.dpToPxWithContext(context, 100);
			comboLayout2.setLayoutParams(layoutParams2);
		}

	}

	public void restoreLayouts() {
		// Clears suspended and puts back the margins read in the constructor, whatever shifts
		// happened in between.
		suspended = false;
		if (comboLayout1 != null) {
			RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) comboLayout1.getLayoutParams();
			layoutParams1.topMargin = topMargin1;
			comboLayout1.setLayoutParams(layoutParams1);
		}
		if (comboLayout2 != null) {
			RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) comboLayout2.getLayoutParams();
			layoutParams2.topMargin = topMargin2;
			comboLayout2.setLayoutParams(layoutParams2);
		}
	}

	/**
	 * 其他添加方式，默认不处理，子类可重写
	 */
	protected boolean tryAddOther(ChatMessage msg) {
		return false;
	}

	/**
	 * 找到可合并的layout：优先找已显示同一hitId连击的layout；有空闲的layout时不合并到其他hitId的layout上
	 */
	private boolean tryCombo(ChatMessage msg) {
		// Each pass picks a candidate layout and returns true on the first insertMsg that accepts
		// the message; every message passed here must be a GiftWinChatMessage or the casts throw.
		for (int i = 0; i < layouts.size(); i++) {
			GiftComboLayout layout = layouts.get(i);

			if (hasIdleLayout()) { // 有空闲的layout,就不合并到其他非空闲的layout上
				// 找出第一个空闲的layout
				if (layout.getCurMsg() != null && !((GiftWinChatMessage) msg).hitId.equals(((GiftWinChatMessage) layout.getCurMsg()).hitId)) {
					layout = findFreeLayout();
				}
			}

			// 如果已经有显示同一hitId的礼物连击了,就直接插入
			GiftComboLayout layoutByUser = findLayoutBySender(((GiftWinChatMessage) msg).hitId);
			if (layoutByUser != null) {
				layout = layoutByUser;
			}

			if (layout.insertMsg(msg)) {
				// Gift type 2 marks a lucky gift: wins stored for its hitId are replayed into the
				// layout and the list is emptied, though its key stays in the map.
				if (GiftManager.getInstance().getGift((int) ((GiftWinChatMessage) msg).giftId).getGiftType() == 2) { // 幸运礼物，插入中奖数据
					synchronized (lock) {
						if (luckyGiftBeans.get(((GiftWinChatMessage) msg).hitId) == null)
							return true;
						LinkedList<LuckyGiftWinningBean> listBeans = luckyGiftBeans.get(((GiftWinChatMessage) msg).hitId);
						for (LuckyGiftWinningBean luckyGiftWinningBean : listBeans) {
							Logger.logInfo("LMN luck ", "tryCombo  luckyGiftWinningBean =" + luckyGiftWinningBean.toString());
							layout.offerLuckyGiftWin(luckyGiftWinningBean);
						}
						luckyGiftBeans.get(((GiftWinChatMessage) msg).hitId).clear();
					}
				}
				return true;
			}
		}

		return false;
	}

	public GiftComboDispatcher setFullImageView(ImageView FullImageView) {
		this.fullImageView = FullImageView;
		return this;
	}

	private boolean tryAddNewMsg(ChatMessage msg) {
		// 依次尝试添加到各个layout
		for (int i = 0; i < layouts.size(); i++) {
			GiftComboLayout layout = layouts.get(i);
			// addMessage starts a new combo, unlike insertMsg in tryCombo, and the first layout in
			// list order that accepts it wins.
			if (layout.addMessage(msg)) {
				if (GiftManager.getInstance().getGift((int) ((GiftWinChatMessage) msg).giftId).getGiftType() == 2) { // 幸运礼物，插入中奖数据
					if (luckyGiftBeans.get(((GiftWinChatMessage) msg).hitId) == null)
						return true;
					synchronized (lock) {
						LinkedList<LuckyGiftWinningBean> listBeans = luckyGiftBeans.get(((GiftWinChatMessage) msg).hitId);
						for (LuckyGiftWinningBean luckyGiftWinningBean : listBeans) {
							Logger.logInfo("LMN luck ", "tryAdd2View  luckyGiftWinningBean =" + luckyGiftWinningBean.toString());
							layout.offerLuckyGiftWin(luckyGiftWinningBean);
						}
						luckyGiftBeans.get(((GiftWinChatMessage) msg).hitId).clear();
					}
				}
				return true;
			}
		}

		return false;
	}

	@Override
	public void onLevelChanged(int level) {
		// Only levels 6 and up play the full-screen number animation, and a new one never
		// interrupts one that is still running.
		if (level < 6 || fullImageView == null)
			return;
		if (comboNumberAnim != null && comboNumberAnim.isRunning()) {
			return;
		}

		// The drawable name is built from the level (level 7 loads kk_combo_number_bg_level_7) and
		// must be an AnimationDrawable or the cast throws.
		comboNumberAnim = (AnimationDrawable) ResourceUtil.getDrawable("kk_combo_number_bg_level_" + level);
		int duration = comboNumberAnim.getNumberOfFrames();
		fullImageView.setBackgroundDrawable(comboNumberAnim);
		fullImageView.setVisibility(View.VISIBLE);
		comboNumberAnim.start();

		// The delay is (frames - 1) * 50 ms, so a 20-frame animation is stopped and hidden after
		// 950 ms.
		new Handler(context.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				comboNumberAnim.stop();
				fullImageView.setVisibility(View.INVISIBLE);
				fullImageView.setBackground(null);
			}

		}, (duration - 1) * 50);
	}

	@Override
	public void onComboEnd(GiftComboLayout layout) {
		// 在等待队列中找到一个加入
		for (int i = ChatMessage.MAX_PRIORITY; i >= 0; i--) {
			LinkedList<ChatMessage> pending = pendingMsgs.get(i);
			if (pending == null || pending.size() == 0) {
				continue;
			}

			ChatMessage msg = pending.peek();

			if (pending != null) {
				if (tryCombo(msg)) {
					pendingMsgs.get(i).remove(msg);
					return;
				} else if (tryAddNewMsg(msg)) {
					pendingMsgs.get(i).remove(msg);
					return;
				} else if (tryAddOther(msg)) {
					pendingMsgs.get(i).remove(msg);
					return;
				}
			}

		}
	}

	@Override
	public boolean onComboStart(GiftComboLayout layout, ChatMessage chatMessage) {
		// 从等待队列中查找一个加入
		for (int i = ChatMessage.MAX_PRIORITY; i >= 0; i--) {
			LinkedList<ChatMessage> pendings = pendingMsgs.get(i);
			if (pendings == null || pendings.size() == 0) {
				continue;
			}

			Iterator<ChatMessage> iterator = pendings.iterator();
			while (iterator.hasNext()) {
				if (layout.insertMsg(iterator.next())) {
					iterator.remove();
					return true;
				}
			}
		}

		return false;
	}

	/*
	 * 添加消息，无法显示时放入对应优先级的等待列表
	 */
	public GiftComboDispatcher addGift(ChatMessage msg) {
		Logger.logVerbose("pqr ", "729===addmsg " + msg.getDesc());
		// Creates the queue for this priority up front so the enqueue paths below never meet null.
		if (pendingMsgs.get(msg.priority) == null) {
			pendingMsgs.put(msg.priority, new LinkedList<ChatMessage>());
		}

		/*
		 * 如果有更高优先级的消息，则放入等待队列
		 */
		for (int i = ChatMessage.MAX_PRIORITY; i > msg.priority; i--) {
			if (pendingMsgs.get(i) != null && pendingMsgs.get(i).size() > 0) {
				pendingMsgs.get(msg.priority).add(msg);
				return this;
			}

		}

		// Placement order is merge into an existing combo, then a new combo, then the subclass
		// hook; the empty branches only end the chain.
		if (tryCombo(msg)) {
		} else if (tryAddNewMsg(msg)) {
		} else if (tryAddOther(msg)) {
		} else {
			pendingMsgs.get(msg.priority).add(msg); // 放入等待队列
		}

		return this;
	}

	public GiftComboDispatcher addLayout(GiftComboLayout layout) {
		// Throws once comboSize layouts are held; the constructor adds two with comboSize 2.
		if (layouts.size() >= comboSize) {
			throw new RuntimeException("cant greater than comboSize");
		}

		layouts.add(layout);
		// Registers this dispatcher for the layout's combo callbacks, which drive onComboStart,
		// onComboEnd, setExpanded and onLevelChanged.
		layout.setListener(this);
		return this;
	}

	public void clearQueue() {
		// Drops every waiting message, while stored lucky wins and the combos on screen are kept.
		pendingMsgs.clear();
	}

	/**
	 * 获取任意一个空闲的礼物连击,如果没有,则返回null
	 */
	protected GiftComboLayout getFreeLayout() {
		for (int i = 0; i < layouts.size(); i++) {
			if (layouts.get(i).isIdle()) {
				return layouts.get(i);
			}
		}

		return null;
	}

	public boolean hasIdleLayout() {
		for (int i = 0; i < layouts.size(); i++) {
			if (layouts.get(i).isIdle()) {
				return true;
			}
		}
		return false;
	}

	/*
	 * 是否中奖了
	 */
	public void addChatMessage(String hitId, int giftId, int count) {
		Logger.logVerbose("pqr", "isGiftWin " + hitId);
		// A win goes to the first active layout holding a matching message, else to the first
		// waiting message, highest priority first, that accepts it; if none accepts, it is not
		// kept.
		for (int i = 0; i < layouts.size(); i++) {
			GiftComboLayout layout = layouts.get(i);
			if (!layout.isIdle()) {
				if (layout.hasMatchingMsg(hitId, giftId, count)) {
					return;
				}
			}
		}

		for (int i = ChatMessage.MAX_PRIORITY; i >= 0; i--) {
			LinkedList<ChatMessage> pendings = pendingMsgs.get(i);
			if (pendings == null) {
				continue;
			}
			int size = pendings.size();

			for (int j = 0; j < size; j++) {
				ChatMessage msg = pendings.get(j);
				if (msg.applyGiftWin(hitId, giftId, count)) {
					return;
				}
			}
		}

	}

	/**
	 * Guards luckyGiftBeans, which tryCombo and tryAddNewMsg read and clear.
	 */
	Object lock = new Object();

	/**
	 * 收到幸运礼物中奖
	 */
	public void addLuckyWinning(LuckyGiftWinningBean luckyGiftWinningBean) {
		Logger.logVerbose("pqr", "isGiftWin " + luckyGiftWinningBean.getHitId());
		Logger.logVerbose("pqr", "isGiftWin  content" + luckyGiftWinningBean.toString());
		for (int i = 0; i < layouts.size(); i++) {
			GiftComboLayout layout = layouts.get(i);
			if (!layout.isIdle()) {
				// Idle layouts are skipped, and the first active layout that accepts the win ends
				// the call without storing it.
				if (layout.offerLuckyGiftWin(luckyGiftWinningBean)) {
					return;
				}
			}
		}
		// Appends to the list for this hitId, creating it on the first win, before any pending
		// message sees the win.
		synchronized (lock) {
			if (luckyGiftBeans.get(luckyGiftWinningBean.getHitId()) == null) {
				LinkedList<LuckyGiftWinningBean> listLuckyGiftWinningBean = new LinkedList<LuckyGiftWinningBean>();
				listLuckyGiftWinningBean.add(luckyGiftWinningBean);
				luckyGiftBeans.put(luckyGiftWinningBean.getHitId(), listLuckyGiftWinningBean);
			} else {
				LinkedList<LuckyGiftWinningBean> listLuckyGiftWinningBean = luckyGiftBeans.get(luckyGiftWinningBean.getHitId());
				listLuckyGiftWinningBean.add(luckyGiftWinningBean);
				luckyGiftBeans.put(luckyGiftWinningBean.getHitId(), listLuckyGiftWinningBean);
			}
		}
		// Waiting messages from MAX_PRIORITY down to priority 1 are offered the same win; the loop
		// stops at 1, so priority 0 messages are not offered it.
		for (int i = ChatMessage.MAX_PRIORITY; i > 0; i--) {
			LinkedList<ChatMessage> pendings = pendingMsgs.get(i);
			if (pendings == null) {
				continue;
			}

			int size = pendings.size();

			for (int j = 0; j < size; j++) {
				ChatMessage msg = pendings.get(j);
				if (msg.applyLuckyGiftWin(luckyGiftWinningBean)) {
					return;
				}
			}
		}
	}

	public GiftComboDispatcher setComboSize(int comboSize) {
		this.comboSize = comboSize;
		return this;
	}

	public void clearCombos() {
		// Resets the two layouts found in the constructor; pending queues and stored lucky wins
		// are left as they are.
		comboLayout1.reset();
		comboLayout2.reset();
	}

}
