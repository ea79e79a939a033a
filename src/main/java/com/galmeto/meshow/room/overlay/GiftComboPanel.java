/*
 * Runs the combo side of a live room's gift sending: it sends gift requests over the room socket,
 * keeps the shared list of gift recipients in GiftSelection, and drives the combo button that lets
 * the user resend the last gift with one tap. sendGift records the gift, its count and the running
 * total, then calls showComboPanel, which binds the combo views and installs a click listener that
 * resends through sendGiftRequest and restarts the countdown. UI work from other callers goes
 * through ComboHandler by message code (1 through 7), so it runs on the handler's thread. Edits to
 * the recipient list are synchronized on the class object, and recentGifts is static, so both are
 * shared by every instance. Subclasses supply onPlayGift and may override the blocking and combo
 * hooks.
 */
package com.galmeto.meshow.room.overlay;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftSelection;
import com.galmeto.kkcommon.room.gift.StockGift;
import com.galmeto.kkcommon.sns.socket.SocketMessageFormer;
import com.galmeto.kkcommon.sns.parser2.GiftEvent;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.RoomSummary;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.struct.VideoMeta;
import com.galmeto.kkcommon.util.SimpleAnimatorListener;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.RoundProgressBar;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.GiftEffectManager;
import com.galmeto.meshow.room.GiftQueue;
import com.galmeto.meshow.room.chat.GiftComboDispatcher;
import com.galmeto.meshow.room.chat.GiftWinChatMessage;
import com.galmeto.meshow.room.poplayout.BaseGiftPanel;
import com.galmeto.meshow.room.struct.LuckyGiftWinningBean;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.galmeto.meshow.room.widget.GiftComboBtn;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.opensource.svgaplayer.SVGAImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public abstract class GiftComboPanel extends BaseRoomView implements RoomEventView.SwitchListener, RoomEventView.VisibilityListener {
	
	private static final String TAG = "v9";
	
	/**
	 * Every numbered message this panel posts (1 to 7) is handled in ComboHandler.dispatchMessage;
	 * it is created first in init because later setup and callers post to it.
	 */
	protected ComboHandler handler;
	protected PkPropsController callback;
	public Context context;
	public GiftComboDispatcher chatPanel;
	
	
	private Dialog dialog;
	protected PopupLayer popupManager;

	public View rootView;

	protected int streamId;
	protected LiveRoomInfo roomInfo;
	protected VideoMeta pkInfo;
	
	protected long roomId;
	protected int roomType;
	/**
	 * Price times count of the latest gift from sendGift, compared against the combo price limit
	 * to decide whether the combo button appears.
	 */
	private long totalValue;
	/**
	 * When set, the combo panel skips its fade-in and fade-out, and onComboFinished runs instead
	 * of message 2.
	 */
	private boolean instant = false;

	/**
	 * One-shot flag read by hidePanel: when true, hiding the panel also replays gifts through
	 * onPlayGift with the position passed to hidePanel.
	 */
	protected boolean playOnHide = false;
	protected boolean panelHidden = false;

	protected RoomController roomSender;
	
	/**
	 * The combo's total price (pending gift price times totalCount) must reach this before a
	 * runway check message is sent when the combo ends.
	 */
	public long minRunwayValue = 50000L;
	/**
	 * comboColorsBright, comboColorsLight, comboColorsDark and comboBackgrounds are parallel
	 * six-entry arrays indexed by the clamped combo level 0 to 5.
	 */
	public static int[] comboColorsBright =
		{Color.parseColor("#FFF104"), Color.parseColor("#07F19B"), Color.parseColor("#0DEAF0"),
		Color.parseColor("#FFC733"), Color.parseColor("#FF3595"), Color.parseColor("#FF71ED")};
	
	public static int[] comboColorsLight =
		{Color.parseColor("#FFF000"), Color.parseColor("#50FFC5"), Color.parseColor("#00F2FF"),
		Color.parseColor("#FCDF00"), Color.parseColor("#FF4AA5"), Color.parseColor("#FE4FD5")};
	
	public static int[] comboColorsDark =
		{Color.parseColor("#FFB100"), Color.parseColor("#03915F"), Color.parseColor("#0094A2"),
		Color.parseColor("#FC5428"), Color.parseColor("#DD025B"), Color.parseColor("#BA019C")};
	
	public static int[] comboBackgrounds =
		{R.drawable.kk_combo_gift_btn_bg_1, R.drawable.kk_combo_gift_btn_bg_2, R.drawable.kk_combo_gift_btn_bg_3,
		R.drawable.kk_combo_gift_btn_bg_4, R.drawable.kk_combo_gift_btn_bg_5, R.drawable.kk_combo_gift_btn_bg_6};
	
	/**
	 * Id and count of the last gift sent by sendGift; each combo click resends exactly this id and
	 * count.
	 */
	public int giftId;
	public int pendingCount;
	protected LinearLayout panelLayout;
	protected EditText inputText;
	protected Button sendButton;
	protected ValueAnimator scaleAnimator;
	/**
	 * A remembered selection index; -1 means none. Message 4 restores it only for a user who is
	 * not logged in, then sets it back to -1.
	 */
	protected int pendingPosition = -1;
	/**
	 * Static, so every panel instance shares one list; addGiftToSendList moves a member to its
	 * end, making the last entry the most recently chosen recipient.
	 */
	protected static ArrayList<RoomMember> recentGifts = new ArrayList<RoomMember>();

	@Override
	public void setLandscape(boolean landscape) {
		super.setLandscape(landscape);
		
		// In landscape, with no gift data loaded yet, this posts message 1 with false so the
		// callback shows the gift panel in its non-full-screen form.
		if (landscape && !GiftManager.getInstance().hasGiftData()) {
			Message msg = handler.obtainMessage(1);
			msg.obj = false;
			handler.sendMessage(msg);
		}
	}

	public GiftComboPanel(Context context, View root, PkPropsController callback, PopupLayer popupManager, Dialog dialog, long roomId, int roomType, RoomController roomSender) {
		init(context, root, callback, popupManager, dialog, roomId, roomType, roomSender);
	}
	
	/**
	 * Builds the combo pulse once and reuses it. The animator runs 0 to 520 over 520 ms with a
	 * linear interpolator, so the animated value tracks elapsed milliseconds.
	 */
	private void initProgressAnimator() {
		if (scaleAnimator == null) {
			scaleAnimator = ValueAnimator.ofInt(0, 520).setDuration(520);
			scaleAnimator.setInterpolator(new LinearInterpolator());
			scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int curProgress = (Integer) animation.getAnimatedValue();
					float curScale = 0;
					
					// shrink, grow, shrink, grow, settle back to 1
					if (curProgress < 120) {
						// Worked points: scale is 1 at 0, 0.8 at 120, 1.2 at 240, 0.9 at 360, 1.1
						// at 440 and back to 1.0 at 520, giving a damped bounce.
						curScale = 1 - curProgress * 0.2f / 120;
					} else if (curProgress < 240) {
						curScale = 0.8f + (curProgress - 120) * 0.4f / 120;
					} else if (curProgress < 360) {
						curScale = 1.2f - (curProgress - 240) * 0.3f / 120;
					} else if (curProgress < 440) {
						curScale = 0.9f + (curProgress - 360) * 0.2f / 80;
					} else {
						curScale = 1.1f - (curProgress - 440) * 0.1f / 80;
					}
					
					// comboView exists only after showComboPanel has run, so the pulse may start
					// before the view is bound and simply does nothing.
					if (null != comboView) {
						comboView.setScaleX(curScale);
						comboView.setScaleY(curScale);
					}
				}
				
			});
			// Both cancel and end put the scale back to 1, so startCombo can cancel a running
			// pulse without leaving the view shrunk or enlarged.
			scaleAnimator.addListener(new SimpleAnimatorListener() {

				@Override
				public void onAnimationCancel(Animator animation) {
					if (null != comboView) {
						comboView.setScaleX(1);
						comboView.setScaleY(1);
					}
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (null != comboView) {
						comboView.setScaleX(1);
						comboView.setScaleY(1);
					}
				}
				
			});
		}
	}

	/**
	 * Lazily creates a pool of up to five streams on the music stream and loads the click sound; a
	 * null context leaves soundPool null, and playComboSound then plays nothing.
	 */
	private void initSoundPool() {
		if (context == null)
			return;

		if (soundPool == null) {
			soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 100);
			soundId = soundPool.load(context, R.raw.gift_btn_sound, 1);
		}
	}

	private void init(Context context, View root, PkPropsController callback, PopupLayer popupManager, Dialog dialog,
			long roomId, int roomType, RoomController roomSender)
	{
		// The handler must exist before anything else here, since setLandscape, toggleGiftPanel
		// and others post to it without a null check.
		handler = new ComboHandler(this);
		this.context = context;
		rootView = root;
		this.callback = callback;
		this.popupManager = popupManager;
		this.dialog = dialog;
		this.roomId = roomId;
		this.roomType = roomType;
		this.roomSender = roomSender;
		
		// The fade animations are loaded only when a context is present; every later use goes
		// through NullSafe so a null animation is skipped.
		NullSafe.ifPresent(context, new NullSafe.Action<Context>() {
			@Override
			public void apply(Context ctx) {
				fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.kk_fade_in);
				fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.kk_fade_out);
			}
		});
		
		comboController = new GiftQueue();
		bindEffectListener();

		chatPanel = createChatPanel();
		// Starts each panel with a cleared shared selection, since GiftSelection is a singleton
		// that an earlier room may have filled.
		GiftSelection.getInstance().reset();
	}

	private boolean isLoggedIn() {
		return CommonSetting.getInstance().hasLogin();
	}

	/**
	 * Returns true after asking the callback to show recharging only when both money and coin
	 * balance are zero and a callback exists; otherwise it returns false and does nothing.
	 */
	private boolean tryHandleLogin() {
		if ((LocalSettings.getInstance().getMoney() == 0) && (LocalSettings.getInstance().getCoinBalance() == 0)) {
			if (this.callback != null) {
				this.callback.showRecharge();
				return true;
			}
		}

		return false;
	}

	/**
	 * During a PK, removes the other side's room from the recipient list. Nothing happens when the
	 * list is null or empty or when there is no PK.
	 */
	private void removePkOpponentFromSendList() {
		synchronized (GiftComboPanel.class) {
			if (GiftSelection.getInstance().infoList == null || GiftSelection.getInstance().infoList.size() == 0 || pkInfo == null)
				return;

			long opponentUserId = -1;
			// The opponent is the first segment whose roomId differs from the current room's id,
			// checking the first segment before the second. Example: current room 100, segments
			// 100 and 200, so opponentUserId is 200.
			if (pkInfo.firstSegment != null && pkInfo.firstSegment.roomId != roomInfo.getSessionStart())
				opponentUserId = pkInfo.firstSegment.roomId;
			else if (pkInfo.secondSegment != null && pkInfo.secondSegment.roomId != roomInfo.getSessionStart())
				opponentUserId = pkInfo.secondSegment.roomId;

			Logger.logDebug(TAG, "removePkOpponentFromSendToList leftId = " + (pkInfo.firstSegment != null ? pkInfo.firstSegment.roomId : -1)
					+ " rightId = " + (pkInfo.secondSegment != null ? pkInfo.secondSegment.roomId : -1) + " opponentUserId = " + opponentUserId);
			if (opponentUserId >= 0) {
				// Scans from the end and stops at the first match, so only the last entry for the
				// opponent is removed.
				for (int i = GiftSelection.getInstance().infoList.size() - 1; i >= 0; i--) {
					if (GiftSelection.getInstance().infoList.get(i) != null && opponentUserId == GiftSelection.getInstance().infoList.get(i).getSessionStart()) {
						GiftSelection.getInstance().infoList.remove(i);
						break;
					}
				}
			}
		}
	}

	/**
	 * Adds both PK rooms as possible recipients, skipping any the list already holds by equals, so
	 * a repeated call adds no duplicates.
	 */
	private void addPkGiftsToSendList() {
		synchronized (GiftComboPanel.class) {

			if (GiftSelection.getInstance().infoList == null || pkInfo == null)
				return;

			RoomSummary first = pkInfo.firstSegment;
			RoomSummary second = pkInfo.secondSegment;

			if (first != null) {
				// The portrait URL is the PK info's url with the segment's cover appended.
				RoomMember member = new RoomMember(first.roomId, first.roomName, pkInfo.url + first.cover);
				if (!GiftSelection.getInstance().infoList.contains(member))
					GiftSelection.getInstance().infoList.add(member);
			}

			if (second != null) {
				RoomMember member = new RoomMember(second.roomId, second.roomName, pkInfo.url + second.cover);
				if (!GiftSelection.getInstance().infoList.contains(member))
					GiftSelection.getInstance().infoList.add(member);
			}
		}
	}
	
	protected void replaceGiftInSendList(RoomMember member) {
		synchronized (GiftComboPanel.class) {
			// the same member: a rank room's artists all have id 0 and differ by artistId
			GiftSelection.getInstance().infoList.removeIf(m -> member.equals(m) && m.artistId == member.artistId);

			// The new member is always appended, so after the call it is the last entry and only
			// one entry with its equals and artistId remains.
			GiftSelection.getInstance().infoList.add(member);
		}
	}

	protected AudioManager audioManager;
		
	/**
	 * Plays the click sound at the music stream's current volume ratio and keeps the stream id so
	 * stopSound can cut it off on the next click.
	 */
	private void playComboSound() {
		initSoundPool();
		float vol = getVolumeRatio();
		NullSafe.ifPresent(soundPool, new NullSafe.Action<SoundPool>() {
			@Override
			public void apply(SoundPool pool) {
				streamId = soundPool.play(soundId, vol, vol, 0, 0, 1f);
			}
		});
	}
	
	/**
	 * Holds the combo's result; the combo button's onFinish reads it through getComboController
	 * and hands it to the callback.
	 */
	GiftQueue comboController;

	/**
	 * Cancelling the pulse fires its cancel listener, which puts the scale back to 1; the sound is
	 * stopped as well, so a new combo starts from a clean state.
	 */
	final void stopComboAnimation() {
		if (scaleAnimator != null && scaleAnimator.isRunning())
			scaleAnimator.cancel();

		stopSound();
	}
	
	/**
	 * Returns 1 when there is no context; otherwise the AudioManager is fetched once and cached.
	 */
	private float getVolumeRatio() {
		if (this.context == null) {
			return 1f;
		}
		
		if (null == audioManager) {
			audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		}
		// The cast makes this float division: a music volume of 7 out of 15 gives about 0.47
		// rather than 0.
		return (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * play returns 0 when it fails, so only a positive id from a real stream is stopped.
	 */
	private void stopSound() {
		if (soundPool != null && streamId > 0)
			soundPool.stop(streamId);
	}
	
	protected SoundPool soundPool;
	protected int soundId;

	private GiftEffectManager effectManager;
	private GiftEffectManager.EffectListener effectListener;
	/**
	 * Creates the effect manager and its listener once each. On every update, the listener
	 * refreshes the gift popup only if one is showing.
	 */
	private void bindEffectListener() {
		if (effectManager == null)
			effectManager = new GiftEffectManager(roomSender);

		if (effectListener == null)
			effectListener = new GiftEffectManager.EffectListener() {

				@Override
				public void onUpdate() {
					if (null != popupManager && popupManager.isShowing() && popupManager.getPopLayout() instanceof BaseGiftPanel) {
						((BaseGiftPanel) popupManager.getPopLayout()).onEffectUpdate();
					}
				}

			};

		effectManager.setListener(effectListener);
	}

	/**
	 * Makes the given user the selected recipient and posts message 3, which calls onPlayGift(0).
	 */
	public void onLocalGiftAdded(long userId, String nickname, String portraitUrl) {
		addGiftToSendList(new RoomMember(userId, nickname, portraitUrl));
		if (handler != null) {
			handler.sendEmptyMessage(3);
		}
	}

	protected void addGiftMember(RoomMember member) {
		replaceGiftInSendList(member);
	}

	public GiftComboDispatcher createChatPanel() {
		return new GiftComboDispatcher(context, rootView, isSecondaryType());
	}

	protected BaseGiftPanel.GiftSendListener createGiftListener() {
		return new BaseGiftPanel.GiftSendListener() {
			@Override
			public void onGiftSend(Gift gift, RoomMember member, int count) {
				sendGift(gift, member, count, true);
			}
		};
	}

	public void dismissPopup() {
		if (popupManager != null && popupManager.isShowing() && popupManager.getPopLayout() instanceof BaseGiftPanel) {
			((BaseGiftPanel) popupManager.getPopLayout()).dismissChildPopups();
		}
	}

	/**
	 * Hands the dialog type to message 7, which maps it to a pay dialog type or ignores it.
	 */
	public void showLevelDialog(int dialogType) {
		Message msg = handler.obtainMessage(7);
		msg.arg1 = dialogType;
		handler.sendMessage(msg);
	}

	/**
	 * Does nothing until gift data is loaded; otherwise it refreshes an open gift popup, then
	 * posts message 1 with true to show the panel full screen.
	 */
	public void toggleGiftPanel() {
		if (GiftManager.getInstance().hasGiftData()) {
			if (popupManager != null && popupManager.isShowing() && popupManager.getPopLayout() instanceof BaseGiftPanel) {
				((BaseGiftPanel) popupManager.getPopLayout()).refreshGifts(true);
			}

			Message msg = handler.obtainMessage(1);
			msg.obj = true;
			handler.sendMessage(msg);
		}
	}

	public void resetEffects() {
		if(effectManager != null) {
			effectManager.pause();
		}

		if (popupManager != null && popupManager.isShowing() && popupManager.getPopLayout() instanceof BaseGiftPanel) {
			((BaseGiftPanel) popupManager.getPopLayout()).dismissChildPopups();
		}
	}

	@Override
	public void onRoomStateChanged(LiveRoomInfo info)
	{
		super.onRoomStateChanged(info);
		// While detached is true, onReceiveGift drops every gift; onRoomChanged clears it for the
		// new room.
		detached = true;
		stopComboAnimation();
		chatPanel.clearCombos();
		chatPanel.clearQueue();
		pkInfo = null;
		GiftSelection.getInstance().reset();
	}

	/**
	 * Refreshes the stock tab of an open gift popup, since the combo changed what is held, then
	 * posts message 4 to restore any remembered selection.
	 */
	public void endCombo() {
		if (popupManager != null && popupManager.isShowing() && popupManager.getPopLayout() instanceof BaseGiftPanel) {
			((BaseGiftPanel) popupManager.getPopLayout()).refreshStockGifts();
		}
		handler.sendEmptyMessage(4);
	}

	@Override
	public void onRoomChanged(LiveRoomInfo info)
	{
		detached = false;
		
		// A session id of -1 marks the selected recipient as unset until syncGiftList copies the
		// new room's info into it.
		GiftSelection.getInstance().selectedInfo.setSessionStart(-1);
		synchronized (GiftComboPanel.class) {
			if (GiftSelection.getInstance().infoList != null)
				GiftSelection.getInstance().infoList.clear();
		}
		// Re-adds PK rooms only if pkInfo is still set; after onRoomStateChanged it is null and
		// this adds nothing.
		addPkGiftsToSendList();

		if (info != null) {
			// This compares against the old roomId before it is overwritten below, so a different
			// room clears the lucky flag and re-entering the same room keeps it.
			if (this.roomId != info.getSessionStart())
				GiftSelection.getInstance().selectedInfo.isLucky = false;

			roomInfo = info;
			roomId = info.getSessionStart();
			roomType = info.getRoomType();
			syncGiftList(info);
		}

		// Hiding with position 1 passes 1 to onPlayGift if playOnHide was set.
		hidePanel(1);
	}
	
	/**
	 * Chat messages are delayed 50 ms and lucky wins 150 ms, so a chat message and a win posted
	 * together reach the chat panel in that order.
	 */
	public void postChatMessage(final String content, final int grade, final int price)
	{
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				chatPanel.addChatMessage(content, grade, price);
			}
		}, 50);
	}

	public void postLuckyGiftWinning(final LuckyGiftWinningBean bean)
	{
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				chatPanel.addLuckyWinning(bean);
			}
		}, 150);
	}

	public void onPopupClosed()
	{
		if (popupManager != null && popupManager.isShowing() && popupManager.getPopLayout() instanceof BaseGiftPanel)
		{
			((BaseGiftPanel) popupManager.getPopLayout()).refreshBalance();
		}
	}
	
	public View comboView;
	public GiftComboBtn comboButton;
	public ImageView comboBackground;
	private SVGAImageView starView;
	private SVGAImageView fireView;
	private SVGAImageView lightCircleView;
	private SVGAImageView flashingView;
	public RoundProgressBar comboProgress;
	public ImageView giftIcon;
	public int comboLevel;
	public int lastComboCount;
	
	/**
	 * Clamps the level to the last index of the colour arrays (level 8 becomes 5), sets the
	 * colours and progress at once, then updates the views on the main thread.
	 */
	public void updateCombo(final int level, final int count) {
		int levelIndex = level;
		if (levelIndex >= comboColorsBright.length)
			levelIndex = comboColorsBright.length - 1;
		
		// The progress bar and combo button are bound together in showComboPanel, so a non-null
		// progress bar means the button can be coloured too.
		if (comboProgress != null) {
			comboProgress.setCricleProgressColor(comboColorsBright[levelIndex]);
			comboButton.setGradientColors(comboColorsLight[levelIndex], comboColorsDark[levelIndex]);
			comboProgress.setProgress(count);
		}

		final int currentLevel = levelIndex;
		// Posted to the main looper so a call from any thread touches the views on the UI thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The combo's views come with showComboPanel: a gift of the user's sent without it
				// (the gift guide's, one over the combo's price limit) shows no combo.
				if (comboProgress == null) {
					return;
				}
				onComboStart();
				// flash once when the combo reaches a higher level
				if (currentLevel > comboLevel) {
					// Compared against the previous comboLevel before it is overwritten, so the
					// flash plays only on a rise, not when the level stays the same or drops.
					flashingView.setVisibility(View.VISIBLE);
					flashingView.setCallback(new com.opensource.svgaplayer.SVGACallback() {
						@Override
						public void onFinished() {
							flashingView.setVisibility(View.GONE);
						}

						@Override
						public void onStep(int i, double v) {
						}

						@Override
						public void onPause() {
						}

						@Override
						public void onRepeat() {
						}
					});
					flashingView.startAnimation();
				}
				// comboLevel and lastComboCount are updated only here, so they lag the caller's
				// values until the posted runnable runs.
				comboLevel = currentLevel;
				lastComboCount = count;
				comboBackground.setImageResource(comboBackgrounds[comboLevel]);
				// Effect layers build up by level: stars from level 1, fire from 3, light circle
				// from 5. A layer already visible is not restarted, so repeated calls at the same
				// level leave its animation running.
				if (comboLevel >= 1) {
					if (starView.getVisibility() == View.GONE) {
						starView.setVisibility(View.VISIBLE);
						starView.startAnimation();
					}
				} else {
					starView.setVisibility(View.GONE);
				}
				if (comboLevel >= 3) {
					if (fireView.getVisibility() == View.GONE) {
						fireView.setVisibility(View.VISIBLE);
						fireView.startAnimation();
					}
				} else {
					fireView.setVisibility(View.GONE);
				}
				if (comboLevel >= 5) {
					if (lightCircleView.getVisibility() == View.GONE) {
						lightCircleView.setVisibility(View.VISIBLE);
						lightCircleView.startAnimation();
					}
				} else {
					lightCircleView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * onComboStart and onComboFinished are empty hooks for subclasses; onComboStart runs on each
	 * updateCombo that has combo views, and onComboFinished runs when an instant combo ends.
	 */
	public void onComboStart() {
		
	}
	
	public void onComboFinished() {
		
	}
	
	/**
	 * Closes the popup's child popups, then posts message 6 with a formatted "not enough" text
	 * naming the gift; a null event shows no toast.
	 */
	public void showGiftNotEnough(GiftEvent ev) {
		if (popupManager != null && popupManager.isShowing() && popupManager.getPopLayout() instanceof BaseGiftPanel) {
			((BaseGiftPanel) popupManager.getPopLayout()).dismissChildPopups();
		}
		
		if (ev != null) {
			Message msg = handler.obtainMessage(6);
			msg.obj = context.getString(R.string.kk_room_gift_not_enough, ev.getGiftName());
			handler.sendMessage(msg);
		}
	}

	/**
	 * Passes a received gift to the chat panel unless the panel is detached or the gift went to a
	 * PK room.
	 */
	public void onReceiveGift(GiftWinChatMessage gc) {
		Logger.logVerbose("hsw", "Receive Gift hitTimes=" + gc.hitTimes);

		if (detached || gc == null)
			return;

		// gifts to the PK rooms are not shown here
		if (pkInfo != null) {
			if (pkInfo.firstSegment != null) {
				// When a PK segment's category is zero or less, every gift to that room is
				// dropped; otherwise only gifts whose giftId equals that category are dropped.
				if (pkInfo.firstSegment.category <= 0 && pkInfo.firstSegment.roomId == gc.receiverId)
					return;
				else if (pkInfo.firstSegment.roomId == gc.receiverId && pkInfo.firstSegment.category == gc.giftId)
					return;
			}

			if (pkInfo.secondSegment != null) {
				if (pkInfo.secondSegment.category <= 0 && pkInfo.secondSegment.roomId == gc.receiverId)
					return;
				else if (pkInfo.secondSegment.roomId == gc.receiverId && pkInfo.secondSegment.category == gc.giftId)
					return;
			}
		}

		chatPanel.addGift(gc);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK
		if (resultCode != -1) {
			return;
		}

		// Only request code 3 is handled, and only its action 5 adds the returned user as a
		// recipient and replays through message 3.
		if (requestCode == 3) {
			int action = data.getIntExtra("action", -1);
			long userId = data.getLongExtra("userid", -1L);
			String name = data.getStringExtra("name");
			boolean isMystery = data.getBooleanExtra("ismys", false);

			// the user cannot send gifts to himself
			if (!isMystery && userId == CommonSetting.getInstance().getUserId()
					|| isMystery && userId == CommonSetting.getInstance().getMysteryId()) {
				return;
			}

			// When the callback reports enabled, no recipient is added; sendGift and the panel
			// click listener return early on the same check.
			if (callback != null && callback.isEnabled()) {
				return;
			}

			if (action == 5) {
				addGiftToSendList(new RoomMember(userId, name));
				if (handler != null) {
					handler.sendEmptyMessage(3);
				}
			}
		}
	}
	
	@Override
	public void destroy() {
		// Message 5 closes the gift popup after replacing its dismiss listener with one that does
		// nothing.
		if (handler != null)
			handler.sendEmptyMessage(5);
		stopComboAnimation();
		// The loaded sound is unloaded before the pool is released, and both soundId and soundPool
		// are cleared so initSoundPool builds a new pool if the panel is used again.
		if (soundPool != null) {
			if (soundId > 0) {
				soundPool.unload(soundId);
			}
			soundPool.release();
			soundId = 0;
			soundPool = null;
		}
		if (null != audioManager) {
			audioManager = null;
		}
		
		GiftSelection.getInstance().reset();
	}

	/**
	 * Closing the keyboard also hides the panel, passing -1 as the position, but only when the
	 * panel layout is on screen.
	 */
	@Override
	public void onKeyboardHide() {
		super.onKeyboardHide();
		chatPanel.onKeyboardHide();
		if (panelLayout != null && panelLayout.isShown()) {
			hidePanel(-1);
		}
	}

	@Override
	public void onShow() {
		
	}

	@Override
	public void onHide() {
		
	}

	/**
	 * Posted to the handler so the callback shows the gift panel, not full screen, after the
	 * current message finishes.
	 */
	@Override
	public void onSwitchFinish() {
		
		handler.post(
			new Runnable() {
				
				@Override
				public void run() {
					if (callback != null) {
						callback.showGiftPanel(false);
					}
				}
				
			});
	}

	@Override
	public void onSwitchStart() {
	}

	@Override
	public void onSwitch(boolean flag, long index) {
	}

	/**
	 * isSendBlocked and isComboBlocked return false here; subclasses override them to make combo
	 * clicks do nothing.
	 */
	public boolean isSendBlocked() {
		return false;
	}

	@Override
	public void onKeyboardShown(int level) {
		super.onKeyboardShown(level);
		chatPanel.onKeyboardShown(level);
	}

	/**
	 * Closes the popup's children and, only if resetEffect is true, posts message 5 to dismiss the
	 * popup itself.
	 */
	public void dismissGiftPopup(boolean resetEffect) {
		if (popupManager != null && popupManager.isShowing() && popupManager.getPopLayout() instanceof BaseGiftPanel) {
			((BaseGiftPanel) popupManager.getPopLayout()).dismissChildPopups();
			
			if (resetEffect)
				handler.sendEmptyMessage(5);
		}
	}

	@Override
	public void hideAll()
	{
		if (effectManager != null)
			effectManager.release();
		GiftSelection.getInstance().reset();
		// recentGifts is static, so clearing it here also clears it for every other panel
		// instance.
		recentGifts.clear();
		pkInfo = null;
	}
	
	/**
	 * Set by onRoomStateChanged and cleared by onRoomChanged; gifts that arrive in between are
	 * ignored.
	 */
	private boolean detached = false;
	
	/**
	 * Holds the panel through a WeakReference so queued messages do not keep it reachable; once
	 * the panel is gone, messages are dropped.
	 */
	public static class ComboHandler extends Handler {
		
		private WeakReference<GiftComboPanel> viewRef;
		
		public ComboHandler(GiftComboPanel host) {
			viewRef = new WeakReference<GiftComboPanel>(host);
		}
		
		@Override
		public void dispatchMessage(Message msg) {
			// super runs posted Runnables and handleMessage first. A posted Runnable's message has
			// what 0, which matches no case below.
			super.dispatchMessage(msg);
			
			GiftComboPanel host = viewRef.get();
			if (host == null) {
				return;
			}
			
			switch (msg.what) {
			
				// show or hide the gift panel
				case 1:
					// msg.obj must be a Boolean; senders pass true for full screen and false
					// otherwise.
					boolean fullScreen = (Boolean) msg.obj;
					if (host.callback != null) {
						host.callback.showGiftPanel(fullScreen);
					}
					break;

				// fade out the combo button
				case 2: {
					
					NullSafe.ifPresent(host.fadeOutAnimation, new NullSafe.Action<Animation>() {
						@Override
						public void apply(Animation animation) {
							host.fadeOutAnimation.setDuration(400);
						}
					});
					
					// The view is set to GONE and then given the 400 ms fade-out; ShowEndListener
					// receives the end of that animation.
					if (host.comboView != null) {
						host.comboView.setVisibility(View.GONE);
						host.comboView.clearAnimation();
						NullSafe.ifPresent(host.fadeOutAnimation, new NullSafe.Action<Animation>() {
							@Override
							public void apply(Animation fadeOutAnimation) {
								host.comboView.startAnimation(host.fadeOutAnimation);
								host.fadeOutAnimation.setAnimationListener(new ShowEndListener(ComboHandler.this, host));
							}
						});
					}
					
					// Removes any further queued fade-outs so one hide does not run twice.
					host.handler.removeMessages(2);
					break;
				}

				case 3:
					host.onPlayGift(0);
					break;

				// restore the remembered position
				case 4:
					// Restores the remembered index into the shared selection and replays it, then
					// clears it so it is used once.
					if (!host.isLoggedIn() && host.pendingPosition >= 0) {
						GiftSelection.getInstance().pendingIndex = host.pendingPosition;
						host.onPlayGift(0);
						host.pendingPosition = -1;
					}
					break;
					
				case 5: {
					if (null != host.popupManager && host.popupManager.isShowing() && host.popupManager.getPopLayout() instanceof BaseGiftPanel) {
						host.popupManager.setOnDismissListener(new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
							}
						});
						host.popupManager.dismiss();
					}
					break;
				}

				case 6: {
					// arg1 carries a string resource id and obj a ready-made string; the resource
					// id wins when it is positive.
					if (msg.arg1 > 0) {
						if (msg.arg1 == R.string.kk_not_login_room_yet
								&& null != host.callback) {
							host.callback.isEnabled();
						} else {
							AppUtil.showContextToast(host.context, msg.arg1);
						}
					} else if (msg.obj instanceof String) {
						Toast.makeText(host.context, (String) msg.obj, Toast.LENGTH_SHORT).show();
					}
					break;
				}
					
				case 7:
					// Returns without showing a dialog when a callback exists and reports it is
					// not showing.
					if (null != host.callback && !host.callback.isShowing()) {
						return;
					}
					int dialog_type = 0;
					// Maps the requested level dialog to a pay dialog type: 5 to 1, 8 to 4, 9 to
					// 5, 10 to 6 and 11 to 7; any other value leaves 0 and no dialog is shown.
					switch (msg.arg1) {
					case 5:
						dialog_type = 1;
						break;
					case 8:
						dialog_type = 4;
						break;
					case 9:
						dialog_type = 5;
						break;
					case 10:
						dialog_type = 6;
						break;	
					case 11:
						dialog_type = 7;
						break;
					}
					if (dialog_type > 0) {
						if (host.dialog != null) {
							host.dialog.dismiss();
						}
						// Any earlier dialog is dismissed first, so only one pay dialog is held in
						// host.dialog.
						host.dialog = RoomTextUtil.showPayDialog(host.context, dialog_type, host.roomId);
					}
					break;
					
			}
		}
	}

	public void onResumeRefresh() {
		if (handler != null) {
			EventReporter.reportWithParam("300", "30016", "roomId", String.valueOf(roomId));
			// Removing queued replays first leaves exactly one message 3 pending, however often
			// resume is called.
			handler.removeMessages(3);
			handler.sendEmptyMessage(3);
		}

		// The recharge prompt runs at most once per setting: the flag is cleared right after,
		// whether or not the prompt was shown.
		if (!LocalSettings.getInstance().isRecharged() && AppUtil.isNetworkAvailable() && LocalSettings.getInstance().shouldShowRechargeTip()) {
			tryHandleLogin();
			LocalSettings.getInstance().setShowRechargeTip(false);
		}
	}

	/**
	 * Called by message 3 and 4 with 0 and by hidePanel with its position; subclasses define what
	 * replaying means.
	 */
	protected abstract void onPlayGift(int giftId);

	protected boolean isComboBlocked() {
		return false;
	}

	/**
	 * Keeps only recipients flagged isLucky. Iterating from the end lets removal shift later
	 * entries without skipping any.
	 */
	protected void removeNonPendingGifts() {
		synchronized (GiftComboPanel.class) {
			if (GiftSelection.getInstance().infoList != null && GiftSelection.getInstance().infoList.size() > 0) {
				for (int i = GiftSelection.getInstance().infoList.size() - 1; i >= 0; i--) {
					if (GiftSelection.getInstance().infoList.get(i) != null && !GiftSelection.getInstance().infoList.get(i).isLucky) {
						GiftSelection.getInstance().infoList.remove(i);
					}
				}
			}
		}
	}

	/**
	 * Clears muted on every recipient; the list is assumed to hold no null entries.
	 */
	protected void resetGiftFlags() {
		synchronized (GiftComboPanel.class) {
			if (GiftSelection.getInstance().infoList != null) {
				for (int i = 0; i < GiftSelection.getInstance().infoList.size(); i++) {
					GiftSelection.getInstance().infoList.get(i).muted = false;
				}
			}
		}
	}

	/**
	 * Sends the socket message, then lowers the held count of a stock gift locally without waiting
	 * for the server.
	 */
	protected void sendGiftRequest(int id, long receiver, int count, boolean isStockGift, boolean isCombo, long artistId) {
		String tag = SocketMessageFormer.buildSendGift(id, receiver, count, isStockGift, isCombo, artistId);
		roomSender.onMessage(tag);
		// A gift sent from the stock leaves that many fewer held, counted as it goes out, before the
		// server has accepted it (the bag tab shows it when it loads).
		int held = GiftManager.getInstance().getStockGiftPosition(id);
		if (isStockGift && held >= 0) {
			GiftCategory stock = GiftManager.getInstance().getStockCategory();
			// Example: 10 held and a send of 3 records 7.
			stock.updateStock(id, stock.getGifts().get(held).getGiftCount() - count, null);
		}
	}

	/**
	 * Makes the member the selected recipient: all muted flags are cleared, this member is marked
	 * muted and lucky, and selectedInfo gets a copy, so later edits to the member do not change
	 * the selection.
	 */
	protected void addGiftToSendList(RoomMember member) {
		resetGiftFlags();

		member.muted = true;
		member.isLucky = true;
		GiftSelection.getInstance().selectedInfo = member.clone();
		synchronized (GiftComboPanel.class) {
			// Removing before adding moves an existing equal entry to the end instead of leaving a
			// duplicate.
			if (GiftSelection.getInstance().infoList.contains(member))
				GiftSelection.getInstance().infoList.remove(member);

			GiftSelection.getInstance().infoList.add(member);
		}

		if (recentGifts.contains(member)) {
			recentGifts.remove(member);
		}
		recentGifts.add(member);
	}

	/**
	 * Copies the user's identity into the selected recipient and adds a matching member to the
	 * list if none is there.
	 */
	protected void syncGiftList(UserInfo userInfo) {
		synchronized (GiftComboPanel.class) {
			if (userInfo != null) {
				copyGiftInfo(GiftSelection.getInstance().selectedInfo, userInfo);

				RoomMember member = new RoomMember(userInfo.getSessionStart(), userInfo.getProvince(), userInfo.getStreet());
				if (!GiftSelection.getInstance().infoList.contains(member))
					GiftSelection.getInstance().infoList.add(member);
			}
		}
	}

	/**
	 * artistId is copied only when the source is itself a RoomMember; otherwise the target keeps
	 * its own.
	 */
	protected void copyGiftInfo(RoomMember targetInfo, UserInfo sourceInfo) {
		if (targetInfo != null && sourceInfo != null) {
			targetInfo.setSessionStart(sourceInfo.getSessionStart());
			targetInfo.setProvince(sourceInfo.getProvince());
			targetInfo.setStreet(sourceInfo.getStreet());

			if (sourceInfo instanceof RoomMember) {
				targetInfo.artistId = ((RoomMember) sourceInfo).artistId;
			}
		}
	}

	/**
	 * A null info leaves any current PK unchanged; otherwise both PK rooms are added as
	 * recipients.
	 */
	public void startPk(VideoMeta info) {
		Logger.logDebug(TAG, "startPK pkInfo = " + info);
		if (info == null) {
			return;
		}
		pkInfo = info;
		addPkGiftsToSendList();
	}

	/**
	 * Removes the opponent while pkInfo is still set (removePkOpponentFromSendList needs it), then
	 * clears it and selects the current room's host again.
	 */
	public void endPk() {
		Logger.logDebug(TAG, "endPK pkInfo = " + pkInfo);
		removePkOpponentFromSendList();
		pkInfo = null;
		UserInfo info = roomInfo;
		if (info != null) {
			addGiftToSendList(new RoomMember(info.getSessionStart(), roomInfo.getProvince(), roomInfo.getStreet()));
		}
	}

	/**
	 * Validates, updates the recipient list, sends the gift and records it as the combo's pending
	 * gift, then shows the combo button only for gifts that qualify.
	 */
	public void sendGift(Gift gift, RoomMember member, int count, boolean showCombo) {
		if (callback != null && callback.isEnabled()) {
			return;
		}
		if (gift == null) {
			return;
		}
		if (callback == null) {
			return;
		}

		long price = gift.getPrice();
		long giftCount = count;
		// A negative total, such as from a negative price or a product that wraps past the long
		// range, shows the not-enough-money toast and nothing is sent.
		if (price * giftCount < 0) {
			AppUtil.showToast(R.string.kk_not_enough_money);
			return;
		}

		// The selected recipient takes the given member's identity, and a fresh copy replaces any
		// equal entry in the list, moving it to the end.
		copyGiftInfo(GiftSelection.getInstance().selectedInfo, member);
		GiftSelection.getInstance().selectedInfo.isLucky = true;
		RoomMember target = new RoomMember(GiftSelection.getInstance().selectedInfo.getSessionStart(),
				GiftSelection.getInstance().selectedInfo.getProvince(), GiftSelection.getInstance().selectedInfo.getStreet());
		target.artistId = GiftSelection.getInstance().selectedInfo.artistId;
		target.isLucky = true;
		replaceGiftInSendList(target);

		int id = gift.getId();
		// A member with id 0 stands for the room itself, so the room id is sent as the receiver.
		sendGiftRequest(id, member.getSessionStart() == 0 ? roomId : member.getSessionStart(), count, gift instanceof StockGift, false, member.artistId);
		// Example: price 1000 and count 10 give a totalValue of 10000. The combo shows only if
		// that is within the combo price limit or the current gift is a stock gift.
		totalValue = gift.getPrice() * giftCount;
		giftId = id;
		pendingCount = count;
		totalCount += count;

		// The combo decision looks at the shared currentGift, not the gift just sent; with no
		// current gift the send still happens but no combo appears.
		Gift currentGift = GiftSelection.getInstance().currentGift;
		if (currentGift == null) {
			return;
		}
		if (AppUtil.isComboDisabledGift(currentGift.getId())) {
			return;
		}
		// only stock gifts or gifts under the price limit get the combo button
		if ((currentGift instanceof StockGift || totalValue <= LocalSettings.getInstance().getComboPriceLimit()) && showCombo) {
			showComboPanel(null, false);
		}
	}

	/**
	 * panelHidden is set and the callback told first; the layout is hidden only if it is on
	 * screen, and the input text is cleared last.
	 */
	protected void hidePanel(int position) {
		panelHidden = true;
		if (callback != null) {
			callback.onPanelHidden();
		}
		if (panelLayout != null && panelLayout.isShown()) {
			panelLayout.setVisibility(View.GONE);
		}
		if (playOnHide) {
			// The flag is cleared before onPlayGift runs, so a hidePanel reached from inside
			// onPlayGift does not replay again.
			playOnHide = false;
			onPlayGift(position);
		}
		if (inputText != null) {
			inputText.setText("");
		}
	}

	/**
	 * Each return path calls onClickEventExit to match the enter call; the popup is closed before
	 * the enabled check, so it closes even when the click goes no further.
	 */
	protected LinearLayout.OnClickListener panelClickListener = new LinearLayout.OnClickListener() {
		@Override
		public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (null != popupManager) {
				popupManager.dismiss();
			}
            if (null != callback && callback.isEnabled()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

			if (AppUtil.checkBeforeAction(context, roomId)) {
				EventReporter.report(context, "309", "30906");
			}
            NBSActionInstrumentation.onClickEventExit();
		}
	};

	protected Animation fadeInAnimation;
	protected Animation fadeOutAnimation;
	
	/**
	 * Binds the combo views under the given view, or under the root after inflating the stub, arms
	 * the button's listener when a pending gift and recipient exist, and always starts the button.
	 */
	public void showComboPanel(View currentSender, boolean instant) {
		this.instant = instant;
		
		if (null == currentSender) {
			currentSender = rootView;
			// Once inflated, a ViewStub is removed from the layout, so later lookups return null
			// and inflation happens only the first time.
			ViewStub comboStub = rootView.findViewById(R.id.stub_continue_gift);
			
			if (comboStub != null) {
				comboStub.inflate();
			}
		}

		// The combo layout must exist under currentSender; the lookups that follow assume it does.
		comboView = currentSender.findViewById(R.id.continue_gift_layout);
		comboButton = comboView.findViewById(R.id.gift_combo_btn);
		comboBackground = comboView.findViewById(R.id.img_combo_bg);
		comboButton.setDuration(2700);
		comboButton.setFrontColor(ResourceUtil.getColor(R.color.kk_ff00aa));
		starView = comboView.findViewById(R.id.svga_combo_star);
		fireView = comboView.findViewById(R.id.svga_combo_fire);
		lightCircleView = comboView.findViewById(R.id.svga_combo_light_circle);
		flashingView = comboView.findViewById(R.id.svga_combo_flashing);
		comboProgress = comboView.findViewById(R.id.gift_combo_propgress);
		giftIcon = comboView.findViewById(R.id.gift);

		// Cancels a pending fade-out so a quick new combo is not hidden by the last one's end.
		handler.removeMessages(2);
		
		// Without a pending gift or a recipient, the views are bound and the button started, but
		// no listener is set and no icon loaded.
		if (GiftSelection.getInstance().pendingGift != null && GiftSelection.getInstance().selectedInfo != null) {
			if (!instant) {
				NullSafe.ifPresent(fadeInAnimation, new NullSafe.Action<Animation>() {
					@Override
					public void apply(Animation fadeInAnimation) {
						fadeInAnimation.setDuration(250);
					}
				});

				comboView.setVisibility(View.VISIBLE);
				comboView.clearAnimation();
				NullSafe.ifPresent(fadeInAnimation, new NullSafe.Action<Animation>() {
					@Override
					public void apply(Animation fadeInAnimation) {
						comboView.startAnimation(fadeInAnimation);
						fadeInAnimation.setAnimationListener(new PopAnimationListener(GiftComboPanel.this));
					}
				});
			} else {
				if (null != callback) {
					callback.onInstantCombo();
				}
			}
			
			String url = GiftManager.getInstance().getGiftIconUrl(GiftSelection.getInstance().pendingGift.getId());
			// The application context is passed to the loader rather than the panel's own context.
			ImageLoader.with(context.getApplicationContext()).load(url).into(giftIcon);
			
			comboButton.setListener(
				new GiftComboBtn.OnComboListener() {
					
					@Override
					public void onStart() {
					}
					
					@Override
					public void onFinish() {
                        // When the countdown runs out, the result is handed over, the button
                        // hidden, and a runway check sent if the combo was costly enough.
                        try {
                            if (getComboController().hasResult() && null != callback) {
                                callback.onComboEnd(getComboController().getResult());
                            }

                            // Instant combos were shown without a fade, so they end through the
                            // onComboFinished hook instead of the message 2 fade-out.
                            if (GiftComboPanel.this.instant) {
                                onComboFinished();
                            } else {
                                handler.sendEmptyMessage(2);
                            }

                            Logger.logDebug(TAG, "mGift->" + GiftSelection.getInstance().pendingGift);
                            Logger.logDebug(TAG, "mMinRunWay->" + minRunwayValue);

                            if (GiftSelection.getInstance().pendingGift == null)
                                return;

                            Logger.logDebug(TAG, "mGift.getPrice()->" + GiftSelection.getInstance().pendingGift.getPrice());

                            // Example: price 1000 and totalCount 60 give 60000, which reaches the
                            // default minRunwayValue of 50000 and sends a runway check for this
                            // room and gift.
                            long totalPrice = GiftSelection.getInstance().pendingGift.getPrice() * totalCount;

                            Logger.logDebug(TAG, "totalPrice->" + totalPrice);

                            if (totalPrice >= minRunwayValue)
                                roomSender.onMessage(SocketMessageFormer.buildRunwayCheck(roomInfo.getSessionStart(), GiftSelection.getInstance().pendingGift.getId()));

                            // Reset after each finished combo so the next combo's total starts
                            // from zero.
                            totalCount = 0;
                        } catch (Exception e) {}
					}
					
					// Each tap resends the pending gift with the last count, provided sending is
					// not blocked and, for stock gifts, enough is held.
					@Override
					public void onClick() {

                        if (isComboBlocked()) {
                            return;
                        }

						if (isSendBlocked()) {
							return;
						}
						
						// The pulse and sound start before the stock checks, so a tap rejected for
						// low stock still animates.
						startCombo();

						if (GiftSelection.getInstance().pendingGift instanceof StockGift) {
							// Rejects the tap when fewer are held than one send needs, or when the
							// stock category's list is null, empty or lacks this gift. A null
							// category skips these checks.
							if (((StockGift) GiftSelection.getInstance().pendingGift).getGiftCount() < pendingCount) {
								AppUtil.showToast(R.string.kk_stock_gift_not_enough);
								return;
							} else {
                                GiftCategory category = GiftManager.getInstance().getStockCategory();
                                if (category != null) {
                                    List<Gift> gifts = category.getGifts();
                                    if (gifts == null) {
                                        AppUtil.showToast(R.string.kk_stock_gift_not_enough);
                                        return;
                                    } else {
                                        if (gifts.size() > 0) {
                                            boolean contains = false;
                                            for (Gift g : gifts) {
                                                if (g.getId() == GiftSelection.getInstance().pendingGift.getId()) {
                                                    contains = true;
                                                    break;
                                                }
                                            }
                                            if (!contains) {
                                                AppUtil.showToast(R.string.kk_stock_gift_not_enough);
                                                return;
                                            }
                                        } else {
                                            AppUtil.showToast(R.string.kk_stock_gift_not_enough);
                                            return;
                                        }
                                    }
                                }
                            }
                        }

						// Same negative-total guard as in sendGift, applied to each resend.
						if (GiftSelection.getInstance().pendingGift.getPrice() * pendingCount < 0) {
							AppUtil.showToast(R.string.kk_not_enough_money);
							return;
						}

						// As in sendGift, a recipient id of 0 means the room itself.
						long receiver = GiftSelection.getInstance().selectedInfo.getSessionStart() == 0 ? roomId : GiftSelection.getInstance().selectedInfo.getSessionStart();
						String url = GiftManager.getInstance().getGiftIconUrl(GiftSelection.getInstance().pendingGift.getId());
						ImageLoader.with(context.getApplicationContext()).load(url).into(giftIcon);
						// Resends with the giftId field, which is the id sendGift last recorded,
						// and marks the request as a combo.
						sendGiftRequest(giftId, receiver, pendingCount, GiftSelection.getInstance().pendingGift instanceof StockGift, true, GiftSelection.getInstance().selectedInfo.artistId);
						totalCount += pendingCount;

						Logger.logDebug(TAG, "mTotalCount->" + totalCount);
						
						// Restarting the button resets its countdown, so the combo lasts as long
						// as the user keeps tapping.
						comboButton.restart();
					}
				});
			
		}
		// Started even when no listener was set above, so the button still runs its countdown.
		comboButton.start();
	}
	
	/**
	 * Counts every gift sent since the last combo end, from sendGift and from each combo tap;
	 * onFinish multiplies it by the price for the runway check.
	 */
	public int totalCount = 0;

	public void startCombo() {
		initProgressAnimator();
		// Cancelling first resets the scale and stops the previous click sound, so rapid taps
		// restart the pulse from scale 1 instead of stacking.
		stopComboAnimation();
		scaleAnimator.start();
		playComboSound();
	}
	
	public GiftQueue getComboController() {
		return comboController;
	}
	
	
}
