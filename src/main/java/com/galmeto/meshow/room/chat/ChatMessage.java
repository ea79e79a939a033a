package com.galmeto.meshow.room.chat;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.room.chat.IChatMessage;
import com.galmeto.meshow.room.struct.LuckyGiftWinningBean;
import com.galmeto.meshow.room.widget.ComboNumberLayout;
import com.galmeto.meshow.room.widget.GiftWinXLayout;
import com.galmeto.meshow.struct.UserInfo;

/**
 * A message of the room: a row of the chat list (bindHolder) or a gift combo row (bindView). Gift
 * messages climb combo levels by the amount they add up to; the combo rows take them by priority.
 *
 * @param <T> the message's own type, that isSameGift compares with
 */
public abstract class ChatMessage<T extends ChatMessage> implements ChatItem<com.galmeto.kkcommon.room.chat.ChatViewHolder> {

	/** The highest priority a message can have; the combo rows serve it first. */
	public static final int MAX_PRIORITY = 2;
	/** Set as level to have the next bind redraw the level. */
	public static final int LEVEL_UP_VALUE = -1;

	/** The amount (price x count x hits) at which each combo level starts; level n starts at [n-1]. */
	protected int[] levelThresholds = {0, 5000, 20000, 50000, 100000, 300000, Integer.MAX_VALUE};
	protected int maxLevel = 6;

	public int priority = 0;
	public int hitTimes = 1;
	protected int level;
	private int currentLevel = 1;
	private boolean levelUp;

	/** The colours of the chat rows: names, text and the notices of the room. */
	protected static final int NAME_COLOR = IChatMessage.NAME_COLOR;
	protected static final int TEXT_COLOR = IChatMessage.TEXT_COLOR;
	protected static final int SYSTEM_COLOR = IChatMessage.SYSTEM_MESSAGE_COLOR;

	/** The text of the chat row; subclasses build it in their constructor. */
	protected SpannableStringBuilder content = new SpannableStringBuilder();

	protected void appendText(CharSequence text, int color) {
		int start = content.length();
		content.append(text);
		content.setSpan(new ForegroundColorSpan(color), start, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	protected void appendName(String name) {
		appendText(name == null ? "" : name, NAME_COLOR);
	}

	/** Text that calls onLinkClick when tapped. */
	protected void appendLink(CharSequence text) {
		int start = content.length();
		content.append(text);
		content.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				onLinkClick();
			}
		}, start, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/** A tap on the text of appendLink. */
	protected void onLinkClick() {
	}

	/** The number of gifts one hit sends; 0 for a message without a gift. */
	public int getGiftCount() {
		return 0;
	}

	public int getCurrentLevel() {
		return currentLevel;
	}

	/** The combo level that the last update reached. */
	public int getComboLevel() {
		return currentLevel;
	}

	/** Whether the last update raised the combo level. */
	public boolean isLevelUp() {
		return levelUp;
	}

	/** Whether the next bind must redraw the level. */
	public boolean shouldRefresh() {
		return level == LEVEL_UP_VALUE;
	}

	/** The combo level that an amount reaches, from 1 to maxLevel. */
	protected int computeLevel(long amount) {
		int l = 1;
		while (l < maxLevel && l < levelThresholds.length && amount >= levelThresholds[l]) {
			l++;
		}
		return l;
	}

	/** Takes the hits so far and the amount of one hit, and notes whether this hit raised the level. */
	protected void updateLevel(int hitTimes, long amount) {
		this.hitTimes = hitTimes;
		currentLevel = computeLevel(hitTimes * amount);
		levelUp = hitTimes > 1 && currentLevel > computeLevel((hitTimes - 1) * amount);
	}

	public boolean isSelfSend() {
		return false;
	}

	/** Marks the message as the win of hitId, if it is that send; false when it is not. */
	public boolean updateWinState(String hitId, int punchCount, int index) {
		return false;
	}

	/** Marks the message as won by a lucky gift draw, if it is that send. */
	public boolean checkLuckyWin(LuckyGiftWinningBean bean) {
		return false;
	}

	/** A gift win for a waiting message. */
	public boolean applyGiftWin(String hitId, int giftId, int count) {
		return updateWinState(hitId, count, 0);
	}

	/** A lucky gift win for a waiting message. */
	public boolean applyLuckyGiftWin(LuckyGiftWinningBean bean) {
		return checkLuckyWin(bean);
	}

	/** Whether o continues the combo of this message. */
	public boolean isSameGift(T o) {
		return false;
	}

	/** What the logs say of the message. */
	public String getDesc() {
		return getClass().getSimpleName() + " priority=" + priority + " level=" + currentLevel + " " + content;
	}

	/** Binds a gift combo row; the medal views start hidden, for a recycled row. */
	public void bindView(ChatViewHolder viewHolder) {
		if (viewHolder == null) {
			return;
		}
		for (int i = 0; i < 4; i++) {
			ImageView medal = viewHolder.getMedalView(i);
			if (medal != null) {
				medal.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The chat panel binds a row here: through bind, which a row of its own binding (a history
	 * line, ChatMessageItem) overrides, else bindView, which a message row of the chat list's views
	 * (IChatMessage) overrides. Rows put their text in either of the row's two text views, so a
	 * recycled row starts with both empty.
	 */
	public void bindHolder(com.galmeto.kkcommon.room.chat.ChatViewHolder holder) {
		if (holder != null && holder.contentView != null && holder.content != null) {
			holder.contentView.setText(null);
			holder.content.setText(null);
		}
		bind(holder);
	}

	/**
	 * Binds a row of the chat list: its text, and the second button with the text of
	 * getButtonText (hidden when there is none, as on a recycled row).
	 */
	@Override
	public void bindView(com.galmeto.kkcommon.room.chat.ChatViewHolder holder) {
		if (holder == null || holder.content == null) {
			return;
		}
		holder.content.setText(content);
		if (holder.secondButton != null) {
			CharSequence button = getButtonText();
			holder.secondButton.setVisibility(button == null ? View.GONE : View.VISIBLE);
			holder.secondButton.setText(button);
		}
	}

	/** The text of the row's second button (a ButtonItem's), or null for none. */
	protected CharSequence getButtonText() {
		return null;
	}

	@Override
	public void destroy() {
		content.clear();
	}

	/** The views of a gift combo row. */
	public static class ChatViewHolder {
		public TextView nameText;
		public TextView contentText;
		public ImageView giftImage;
		public ImageView luckyBgImage;
		public ImageView avatarImage;
		public ComboNumberLayout comboNumberLayout;
		public GiftWinXLayout winLayout;
		public ImageView userIdentify1;
		public ImageView userIdentify2;
		public ImageView userIdentify3;
		public ImageView userIdentify4;
		public ImageView comboBgImage;
		public View giftLayout;
		public ImageView luckyGiftImage;
		public ComboNumberLayout secondComboNumberLayout;
		public View winningLayout;
		public ImageView winImage;
		public View luckyFlipper;

		/** The index-th medal view (the user identify icons), or null. */
		public ImageView getMedalView(int index) {
			switch (index) {
				case 0:
					return userIdentify1;
				case 1:
					return userIdentify2;
				case 2:
					return userIdentify3;
				case 3:
					return userIdentify4;
				default:
					return null;
			}
		}
	}

	/** Told of a combo's level; each implementor takes it under its own name. */
	public interface ChatMessageListener extends com.galmeto.meshow.room.chat.ChatMessageListener {
		default void updateCombo(int level, int progress) {
			onRoomSizeChanged(level, progress);
		}

		default void onRoomSizeChanged(int level, int progress) {
		}

		@Override
		default void onLevelUp(int level, int progress) {
			updateCombo(level, progress);
		}
	}

	/**
	 * Told of a tap on a chat row; the rows of ChatItem also hand it the taps on their user's name
	 * and the long taps, which a listener of row taps alone ignores.
	 */
	public interface OnChatClickListener extends ChatItem.OnItemListener {
		void onChatClick(ChatMessage message);

		@Override
		default void onUserClick(long userId) {
		}

		@Override
		default void onMessageLongClick(UserInfo user) {
		}
	}

	/** Told of taps on the names, users and rows of the chat. */
	public interface ChatListener {
		void onUserLongClick(UserInfo user);

		void onNameClick(long userId);

		void onUserClick(UserInfo user);

		void onMessageClick(ChatMessage message);
	}

	/** A row with a button. */
	public interface ButtonItem {
	}

	/** A row whose button starts an action. */
	public interface ActionButtonItem extends ButtonItem {
	}

	/** A row whose button confirms. */
	public interface ConfirmButtonItem extends ButtonItem {
	}

	/** A row whose button opens a detail. */
	public interface DetailButtonItem extends ButtonItem {
	}

	/** A row whose links take a listener. */
	public interface LinkClickable {
		void setLinkListener(OnChatClickListener listener);
	}

	/** A row with links. */
	public interface LinkItem extends LinkClickable {
	}

	/** A row with an emoticon that can be sent again. */
	public interface EmoMessage {
		String getContent();

		int getType();
	}

	/** A row of a user: a tap on it opens the user's card. */
	public interface UserMessage extends ChatItem.UserCardItem {
	}

	/** A horn row. */
	public interface HornMessage {
		HornDetail getHorn();
	}

	/** What a horn row shows: its sender (with the room to go to) and its text. */
	public static class HornDetail {
		public UserInfo user;
		public String content;
	}
}
