package com.galmeto.kkcommon.room.chat;

import android.view.View;
import android.widget.ImageView;

import com.galmeto.kkcommon.struct.RoomMember;

import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.meshow.room.chat.ChatMessage;
import com.galmeto.meshow.struct.UserInfo;

/**
 * A row of the room's chat list that binds itself to its view holder. (Not the stored chat of
 * com.galmeto.kkcommon.struct.ChatItem: this one is a view item.)
 *
 * @param <VH> the row's view holder
 */
public interface ChatItem<VH> {

	/** Binds the row; a row that binds under bindView's name needs nothing else. */
	default void bind(VH holder) {
		bindView(holder);
	}

	/** Binds the row under the name that the rows of a message holder use. */
	void bindView(VH holder);

	void destroy();

	/** The colour of a row's text. */
	int TEXT_COLOR = IChatMessage.TEXT_COLOR;

	/** The user level from which a name shows in the colour of the higher levels (a chosen value). */
	int[] LEVEL_THRESHOLDS = {10};
	/** The colour of a keyword that links to a user. */
	int KEYWORD_COLOR = 0xFFFFD75E;

	/** A row that reports taps to a listener set on it. */
	interface HasListener {
		void setListener(OnItemListener listener);
	}

	/** Gets the id of a user whose name was tapped. */
	interface OnUserClickListener extends IChatMessage.OnUserClickListener {
	}

	/** A row whose user name reports its taps to a listener set on it. */
	interface ClickableItem {
		void setListener(OnUserClickListener listener);
	}

	/** A notice row of the room, shown in the row's notice line. */
	interface NoticeItem {
	}

	/** Told of taps on a row's user. */
	interface OnItemListener extends OnUserClickListener {
		void onMessageLongClick(UserInfo user);

		/** A tap on a user's message: that user, as a tap on the name. */
		default void onMessageClick(UserInfo user) {
			onUserClick(user.getUserId());
		}
	}

	/** A row about one user. */
	interface HasUser {
		UserInfo getUser();
	}

	/**
	 * Told of taps in the chat list: a user's id, a row, a user to mention, an avatar. The chat
	 * panel's taps on a row (onChatClick) reach onItemClick, a tap on a name onUserIdClick.
	 */
	interface Listener extends ChatMessage.OnChatClickListener {
		void onUserIdClick(long userId);

		void onItemClick(ChatItem item);

		void onAtUser(UserInfo user);

		void onAvatarClick(UserInfo user);

		@Override
		default void onChatClick(ChatMessage message) {
			onItemClick(message);
		}

		@Override
		default void onUserClick(long userId) {
			onUserIdClick(userId);
		}

		/** A long tap on a user's message mentions the user. */
		@Override
		default void onMessageLongClick(UserInfo user) {
			onAtUser(user);
		}
	}

	/**
	 * Told of a tapped row and a tapped user of the chat. The chat panel's taps on a row
	 * (onChatClick) reach onChatItem.
	 */
	interface ChatItemListener extends ChatMessage.OnChatClickListener {
		void onChatItem(ChatItem chatItem);

		void onChatUserClick(UserInfo userInfo);

		@Override
		default void onChatClick(ChatMessage message) {
			onChatItem(message);
		}

		@Override
		default void onMessageLongClick(UserInfo user) {
			onChatUserClick(user);
		}
	}

	/** Hands every call on to another listener; subclasses take over some. */
	class ChatItemListenerWrapper implements ChatItemListener {
		private final ChatItemListener wrapped;

		public ChatItemListenerWrapper(ChatItemListener wrapped) {
			this.wrapped = wrapped;
		}

		@Override
		public void onChatItem(ChatItem chatItem) {
			if (wrapped != null) {
				wrapped.onChatItem(chatItem);
			}
		}

		@Override
		public void onChatUserClick(UserInfo userInfo) {
			if (wrapped != null) {
				wrapped.onChatUserClick(userInfo);
			}
		}
	}

	/** The row that asks the viewer to follow the host. */
	interface FollowGuideItem {
	}

	/** The row that asks the viewer to share the room. */
	interface ShareGuideItem {
	}

	/** The row that asks the viewer to chat. */
	interface GuideChatItem {
	}

	/** A tip row of the room. */
	interface ChatTipItem {
	}

	/** A row with an emoticon that can be sent again. */
	interface EmoSelectItem {
		String getContent();

		int getType();
	}

	/** A row that opens a user's card. */
	interface UserCardItem extends HasUser {
	}

	/** A row that links to another room. */
	interface RoomLinkItem {
		RoomEntry getEntry();
	}

	/** The room a row links to: its host. */
	class RoomEntry {
		public UserInfo user;
	}

	/** Shortens the names that rows show. */
	class NameUtil {
		/** The name cut to max characters (with "..." after), or "" for none. */
		public static String shorten(String name, int max) {
			if (name == null) {
				return "";
			}
			return AppUtil.truncateText(name, Math.max(max, 1));
		}
	}

	/** Shows a user's labels (the badges) in a row's label view, or hides it for a user with none. */
	class LabelBinder {
		private final RoomMember user;

		public LabelBinder(RoomMember user) {
			this.user = user;
		}

		public void into(View view) {
			if (view == null) {
				return;
			}
			boolean hasLabels = user != null && user.badgeIds != null && !user.badgeIds.isEmpty();
			view.setVisibility(hasLabels ? View.VISIBLE : View.GONE);
		}
	}

	/** Shows a user's avatar in a view. */
	class AvatarBinder {
		private final UserInfo user;

		public AvatarBinder(UserInfo user) {
			this.user = user;
		}

		public void bind(ImageView view) {
			if (view == null || user == null) {
				return;
			}
			AvatarImageLoader.loadAvatar(view.getContext(), user.getSex(), user.getPortraitUrl(), view);
		}
	}
}
