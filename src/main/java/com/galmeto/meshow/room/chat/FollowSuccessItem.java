/*
 * Builds a one-off chat line saying that a user followed: the user's nickname as a tappable link,
 * then a space and a localized tip. The text is built once in the constructor from the parser's
 * user. bind shows it and sends long presses to the listener.
 */
package com.galmeto.meshow.room.chat;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.room.chat.ChatViewHolder;
import com.galmeto.kkcommon.room.flyway.LinkSpan;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.parser.RoomUserParser;

public class FollowSuccessItem extends ChatMessage<FollowSuccessItem> implements ChatItem.HasUser {
	private ChatItem.OnItemListener listener;
	private final RoomMember message;
	public SpannableStringBuilder nameText = new SpannableStringBuilder();
	public SpannableStringBuilder tipText = new SpannableStringBuilder();

	public FollowSuccessItem(RoomUserParser parser, ChatItem.OnItemListener listener) {
		this.listener = listener;
		this.message = parser.getUser();
		buildContent();
	}

	private void buildContent() {
		String tip = ResourceUtil.getString(R.string.kk_room_follow_success);

		LinkSpan linkSpan = new LinkSpan() {
			@Override
			public void onClick(View widget) {
				if (listener != null) {
					listener.onUserClick(message.getUserId());
				}
			}
		};
		// Only VIP types 100001 and 100004 set a link colour; any other type keeps the span's
		// default colour.
		if (message.getVipType() == 100001) {
			linkSpan.setColor(ResourceUtil.getColor(R.color.kk_message_normal_name));
		} else if (message.getVipType() == 100004) {
			linkSpan.setColor(ResourceUtil.getColor(R.color.kk_ff0084));
		}

		String name = message.getNickname();
		nameText.append(name);
		nameText.setSpan(linkSpan, nameText.length() - name.length(),
				nameText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		tipText.append(" ");
		tipText.append(tip);
		// The colour span runs to tip.length() + 1 so that it covers the leading space as well as
		// the tip.
		tipText.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.kk_ffffff)), 0,
				tip.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		nameText.append(tipText);
	}

	@Override
	public UserInfo getUser() {
		return message;
	}

	@Override
	public void destroy() {
		// Clearing leaves empty text; a later bind would show nothing.
		nameText.clear();
		tipText.clear();
	}

	@Override
	public void bind(com.galmeto.kkcommon.room.chat.ChatViewHolder holder) {
		if (holder == null) {
			return;
		}
		holder.contentView.setText(nameText);
		// Returning false leaves the long press unconsumed.
		holder.contentView.setOnLongClickListener(view -> {
			if (listener != null) {
				listener.onMessageLongClick(message);
			}
			return false;
		});
	}
}
