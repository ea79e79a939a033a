/*
 * Shows a gift combo in chat: the sender's avatar and name, a "give out" line, the combo count,
 * the gift image, medals or a stealth icon, and a win overlay. The constructor copies the sender
 * and receiver data and calls bindGiftInfo. bindGiftInfo sets the combo level through the
 * inherited computeLevel and updateLevel, tells levelListener about a level-up when the current
 * user sent the gift, and prebuilds the shortened name and the give-out text. bindView keeps the
 * holder it was given. updateWinState and checkLuckyWin later use that holder to show or hide the
 * win layout. Combo messages are matched by hitId.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.struct.LuckyGiftWinningBean;
import com.galmeto.meshow.room.widget.GiftWinXLayout;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;

public class GiftWinChatMessage extends ChatMessage<GiftWinChatMessage>{

	/**
	 * Compared with the receiver's getSessionStart() to decide whether the give-out text names a
	 * target user.
	 */
	private long currentUserId;
	public long userId;
	private String userNickname;
	public long receiverId;
	/**
	 * Identifies the combo; isSameGift, updateWinState and checkLuckyWin all compare against it.
	 */
	public String hitId;
	public long giftId;
	public long giftPrice;
	private int giftCount;
	private final String avatarUrl;

	private Context context;
	private UserInfo sender;
	private String giveOutText;
	private String winnerNames;
	/**
	 * Taken from sender.isVerified(). When it is true, medals are not loaded and bindView shows
	 * only the stealth icon.
	 */
	private boolean stealth;
	private SpannableStringBuilder textBuilder = new SpannableStringBuilder();
	private ArrayList<UserMedal> medals;
	private ChatItem.OnUserClickListener listener;
	/**
	 * The last holder passed to bindView; it stays null until the first bind.
	 */
	private ChatViewHolder chatViewHolder;
	/**
	 * Saved by updateWinState so that a later bindView can redraw the overlay at the same index.
	 */
	private int winIndex;
	private boolean winning = false;

	private ChatMessageListener levelListener;

	@Override
	public int getGiftCount() {
		return giftCount;
	}

	public GiftWinChatMessage(Context context, ChatMessageListener levelListener, long currentUserId, UserInfo sender, UserInfo receiver, int giftCount, long giftPrice, String myName, String hisName, String avatarUrl, String hitId, int hitTimes,long giftId) {
		this.context = context.getApplicationContext();
		this.giftCount = giftCount;
		this.giftId = giftId;
		this.currentUserId = currentUserId;
		this.giftPrice = giftPrice;
		this.avatarUrl = avatarUrl;
		this.hitId = hitId;
		Logger.logVerbose("hsw", "isGiftWin mHtiId=" + this.hitId + "============= send gift");
		this.hitTimes = hitTimes;
		this.sender = sender;
		this.userId = sender.getSessionStart();
		this.userNickname = sender.getOccupation();
		sender.getConstellation();
		sender.getAge();
		this.stealth = sender.isVerified();
		if(receiver != null){
			this.receiverId = receiver.getSessionStart();
		}

		this.levelListener = levelListener;
		bindGiftInfo(sender, receiver, giftCount, myName, hisName);
	}

	/**
	 * Returns how far, as a percentage, the combo total has moved from the previous level's
	 * threshold toward the current level's threshold, using the inherited levelThresholds and
	 * maxLevel. Example: level 2, thresholds[1]=100, thresholds[2]=300, amount=200 gives
	 * (200-100)*100/(300-100) = 50. At maxLevel the lower bound is 0. When the level runs past the
	 * table, or the threshold is Integer.MAX_VALUE, the result is 100.
	 */
	private int computeProgress(){
		int oldLevel = getCurrentLevel();
		int amount = (int) (giftCount * hitTimes * giftPrice);
		if(getCurrentLevel() < levelThresholds.length && levelThresholds[getCurrentLevel()] != Integer.MAX_VALUE) {
			int levelThreshold = 0;
			if(oldLevel == maxLevel) {
				levelThreshold = 0;
			} else {
				levelThreshold = levelThresholds[oldLevel - 1];
			}
			return (amount - levelThreshold) * 100 / (levelThresholds[oldLevel] - levelThreshold);
		} else {
			return 100;
		}
	}
	
	private void bindGiftInfo(UserInfo sender, UserInfo receiver, int punchCount, String myName, String hisName) {
		if (!sender.isVerified()) {
			medals = sender.getMedals();
		}
		// The level is computed from the value of one hit, and updateLevel then folds in hitTimes.
		level = computeLevel(giftCount * giftPrice);
		updateLevel(hitTimes, giftCount * giftPrice);

		Logger.logVerbose("hsw", "level="+level + " amount=" + giftCount * giftPrice);
		// A self-sent combo forces level to LEVEL_UP_VALUE and reports the current level and
		// progress to the listener, when one was supplied.
		if(isSelfSend()) {
			this.level = LEVEL_UP_VALUE;
			Logger.logVerbose("hsw", "sendgift lvup = " + computeProgress());
			if(levelListener != null)
				levelListener.onLevelUp(getCurrentLevel(), computeProgress());
		}
		// 显示赠送人的勋章时,减去显示的勋章,放到取送给谁的名字用
		int minusWidth = 5;
		// More medals leave less room for the name, and a combo above 100 hits costs extra room.
		// With 3 medals and 50 hits the width is 5-3=2, and the name is shortened to 7.
		if(medals != null && medals.size() > 2){
			int medalLen = medals.size();
			minusWidth = 5 - (hitTimes > 100 ? medalLen * 2 : medalLen);
		} else{
			// With 2 medals and 150 hits the width is (int)(5-3.0)-2=0, so the name gets 5. With
			// no medals, which is always the case for stealth senders, it gets 10.
			minusWidth = (hitTimes > 100 ? (int) (5 - 1.5 * (medals != null ? medals.size() : 0)) : 5) - (medals != null ? medals.size() : 0);
		}

		winnerNames = ChatItem.NameUtil.shorten(sender.getProvince(), minusWidth + 5);

		// The target name is left out when there is no receiver or when the receiver is the
		// current user. Otherwise the receiver's name, shortened to 5, follows "give to".
		if (receiver == null || receiver.getSessionStart() == currentUserId) {
			giveOutText = ResourceUtil.getString(R.string.kk_give_out) + " " + hisName;
		} else {
			String targetUserName = ChatItem.NameUtil.shorten(receiver.getProvince(), 5);
			giveOutText = ResourceUtil.getString(R.string.kk_give_out) + " " + hisName + " " + ResourceUtil.getString(R.string.kk_give_to) + " "
			              + targetUserName;
		}
	}

	@Override
    public void destroy(){
		this.textBuilder.clear();
	}

	@Override
    public boolean updateWinState(final String hitId, final int punchCount,final int index) {
		Logger.logVerbose("hsw", "isGiftWin ,hitId=" + this.hitId + " " + hitId + ",mHitTimes="+ hitTimes +" " + punchCount);

		// A win needs both the same hitId and a hit count equal to punchCount.
		winning = this.hitId != null && this.hitId.equals(hitId) && hitTimes == punchCount;
		// winIndex is stored even when there is no win. Until a holder is bound nothing is drawn
		// here, and bindView draws the overlay later for non-lucky gifts.
		winIndex = index;
		if (winning && chatViewHolder != null) {
			// Posting to the main looper makes the overlay change run on the UI thread, whichever
			// thread calls this method.
			new Handler(context.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Logger.logVerbose("hsw", "isGiftWin show " + winning);

					GiftWinXLayout giftWinXLayout = chatViewHolder.winLayout;
					giftWinXLayout.setWinIndex(index);
					giftWinXLayout.showWin();
				}
			});



		}
		return winning;
	}

	@Override
	public boolean checkLuckyWin(LuckyGiftWinningBean bean) {
		// For gift type 2, the lucky-gift branch in bindView, the per-combo win overlay is hidden.
		if(chatViewHolder != null && chatViewHolder.winLayout != null && GiftManager.getInstance().getGift((int)giftId) != null && GiftManager.getInstance().getGift((int)giftId).getGiftType() == 2){
			chatViewHolder.winLayout.setVisibility(View.GONE);
		}
		// Unlike updateWinState, a lucky win only needs the same hitId, whatever the hit count.
		winning = this.hitId != null && this.hitId.equals(bean.getHitId());
		return winning;
	}

	@Override
	public boolean isSelfSend(){
		// True when the local user sent the gift. For a stealth sender it is also true when the
		// mystery id matches.
		return LocalSettings.getInstance().getUserId() == userId || (stealth && CommonSetting.getInstance().getMysteryId() == userId);
	}

	@Override
    public void bindView(ChatViewHolder viewHolder) {
		// The holder is stored before the null check, so binding null also drops the stored
		// reference.
		super.bindView(viewHolder);
		this.chatViewHolder = viewHolder;
		if (viewHolder == null)
			return;
		new ChatItem.AvatarBinder(sender).bind(viewHolder.avatarImage);
		AvatarImageLoader.loadAvatar(context, sender.getSex(), userNickname, viewHolder.avatarImage);

		viewHolder.nameText.setVisibility(View.VISIBLE);
		viewHolder.avatarImage.setVisibility(View.VISIBLE);

		viewHolder.nameText.setText(AppUtil.truncateText(winnerNames, 5));

		// listener is read at tap time with no null check, so setListener has to be called before
		// the name or avatar can be tapped.
		viewHolder.nameText.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View view) {
				NBSActionInstrumentation.onClickEventEnter(view, this);
				listener.onUserClick(sender.getSessionStart());
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		viewHolder.avatarImage.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View view) {
				NBSActionInstrumentation.onClickEventEnter(view, this);
				listener.onUserClick(sender.getSessionStart());
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		viewHolder.contentText.setClickable(false);
		viewHolder.contentText.setText(giveOutText);

		int level = getCurrentLevel();
		// The colour level is applied only when a refresh is requested or the holder shows a
		// different level, so rebinding at the same level keeps its current state.
		if (shouldRefresh() || viewHolder.comboNumberLayout.getLevel() != level) {
			viewHolder.comboNumberLayout.setColorLevel(level);
		}
		viewHolder.comboNumberLayout.setNumber(hitTimes);
		viewHolder.comboNumberLayout.setPerCount(giftCount);
		
		RelativeLayout.LayoutParams layoutParams;
		layoutParams = (RelativeLayout.LayoutParams) viewHolder.secondComboNumberLayout.getLayoutParams();
		// Lucky gifts (type 2) sit in giftLayout, and the second combo number is placed right of
		// layout_gift.
		if(GiftManager.getInstance().getGift((int)giftId) != null && GiftManager.getInstance().getGift((int)giftId).getGiftType() == 2){
			/* 设置幸运礼物的礼物位置 */
			viewHolder.giftLayout.setVisibility(View.VISIBLE);
			viewHolder.giftImage.setVisibility(View.GONE);
			layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.layout_gift);
			ImageLoader.with(context.getApplicationContext()).load(avatarUrl).into(viewHolder.luckyGiftImage);


			// The light animation starts only if none is running, so rebinding does not restart
			// it.
			if(viewHolder.luckyBgImage.getAnimation()==null){
				Animation lightBgAnim = AnimationUtils.loadAnimation(context, R.anim.kk_lucky_gift_light_bg_anim);
				lightBgAnim.setInterpolator(new LinearInterpolator());
				viewHolder.luckyBgImage.startAnimation(lightBgAnim);
			}
		} else {
			/* 设置礼物的位置 */
			layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.position1);
			layoutParams.topMargin = 0;
			ImageLoader.with(context.getApplicationContext()).load(avatarUrl).into(viewHolder.giftImage);
			viewHolder.giftImage.setVisibility(View.VISIBLE);
			viewHolder.giftLayout.setVisibility(View.GONE);
			// Holders are rebound, so an animation left from a lucky gift is stopped here.
			viewHolder.luckyBgImage.clearAnimation();
		}
		viewHolder.secondComboNumberLayout.setLayoutParams(layoutParams);


		// Stealth senders show only the stealth icon in slot 0. Otherwise each medal loads into
		// its own slot. medals is filled in bindGiftInfo exactly when stealth is false, because
		// both come from isVerified().
		if (stealth) {
			ImageView medalView = viewHolder.getMedalView(0);
			medalView.setVisibility(View.VISIBLE);
			medalView.setImageResource(R.drawable.kk_room_stealth_v_icon);
		} else {
			for (int i = 0; i < medals.size(); i++) {
				UserMedal medal = medals.get(i);
				ImageView medalView = viewHolder.getMedalView(i);
				medalView.setVisibility(View.VISIBLE);
				ImageLoader.with(context.getApplicationContext()).load(medal.getImageUrl()).into(medalView);

			}
		}
		// Redraws a stored combo win on each bind for non-lucky gifts, because the holder's
		// overlay may have been reset.
		if(winning && GiftManager.getInstance().getGift((int)giftId) != null && GiftManager.getInstance().getGift((int)giftId).getGiftType() != 2) {
			GiftWinXLayout giftWinXLayout = viewHolder.winLayout;
			giftWinXLayout.setWinIndex(winIndex);
			giftWinXLayout.showWin();
		}
	}

	 /**
	 * 礼物是否一样
	 */

	@Override
	public boolean isSameGift(GiftWinChatMessage o) {
		// Two messages belong to the same combo when their hitIds are equal. TextUtils.equals also
		// counts two null hitIds as equal.
		if (o == null)
			return false;
		return TextUtils.equals(hitId, o.hitId);
	}

	public void setListener(ChatItem.OnUserClickListener listener) {
		this.listener = listener;
	}
}
