package com.galmeto.kkcommon.room.chat;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.meshow.room.chat.ChatMessage;
import com.galmeto.meshow.room.overlay.ChatPanel;

/**
 * A chat line of a user of the room, to everybody or to another user. A tap on a name puts
 * "@name" into the input of the chat panel given, or, without one, goes to the link listener as
 * a tap on that user.
 */
public class RoomChatMessage extends ChatMessage<RoomChatMessage> implements ChatMessage.LinkItem {

	/** The colour of the text of a line that the viewer sent or that was sent to the viewer. */
	public static int selfColor = 0xFFFFC850;

	public final RoomMember fromUser;
	public final RoomMember toUser;
	public final boolean fromGreatAnchor;
	public final long roomId;
	public final int msgTag;
	private final ChatPanel panel;
	private OnChatClickListener linkListener;

	public RoomChatMessage(Context context, RoomMember fromUser, RoomMember toUser, CharSequence text, boolean fromGreatAnchor, long roomId) {
		this(context, fromUser, toUser, text, fromGreatAnchor, roomId, 0, null);
	}

	public RoomChatMessage(Context context, RoomMember fromUser, RoomMember toUser, CharSequence text, boolean fromGreatAnchor, long roomId, ChatPanel panel) {
		this(context, fromUser, toUser, text, fromGreatAnchor, roomId, 0, panel);
	}

	public RoomChatMessage(Context context, RoomMember fromUser, RoomMember toUser, CharSequence text, boolean fromGreatAnchor, long roomId, int msgTag, ChatPanel panel) {
		this.fromUser = fromUser;
		this.toUser = toUser;
		this.fromGreatAnchor = fromGreatAnchor;
		this.roomId = roomId;
		this.msgTag = msgTag;
		this.panel = panel;
		if (fromUser != null) {
			appendUser(fromUser);
		}
		if (toUser != null) {
			appendText(" @", TEXT_COLOR);
			appendUser(toUser);
		}
		appendText(": ", TEXT_COLOR);
		if (text != null) {
			content.append(text);
		}
	}

	private void appendUser(final RoomMember user) {
		int start = content.length();
		appendName(user.getNickName());
		content.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (panel != null) {
					panel.insertAt(user.getNickName(), user.getUserId());
				} else if (linkListener != null) {
					linkListener.onUserClick(user.getUserId());
				}
			}
		}, start, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	@Override
	public void setLinkListener(OnChatClickListener listener) {
		this.linkListener = listener;
	}
}
