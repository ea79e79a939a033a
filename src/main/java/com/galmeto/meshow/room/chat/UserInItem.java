package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.meshow.room.widget.UserInLayout;
import com.galmeto.meshow.struct.UserInfo;

/**
 * The banner of a user coming into the room: the name and the entrance text, and the car of the
 * effect when there is one. A tap on the banner goes to the click listener.
 */
public class UserInItem extends UserInMessage implements ChatMessage.UserMessage {

	private final Context context;
	public final RoomMember user;
	public final String entrance;
	public final String effect;
	public final String extra;
	private OnChatClickListener clickListener;

	public UserInItem(Context context, RoomMember user, String entrance, String effect, String extra) {
		this.context = context.getApplicationContext();
		this.user = user;
		this.entrance = entrance;
		this.effect = effect;
		this.extra = extra;
		this.type = TextUtils.isEmpty(effect) ? Type.none : Type.car;
		appendName(user.getNickName());
		appendText(" " + (entrance == null ? "" : entrance), TEXT_COLOR);
	}

	public void setClickListener(OnChatClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	public UserInfo getUser() {
		return user;
	}

	@Override
	public void bindView(UserInLayout layout) {
		if (layout == null) {
			return;
		}
		layout.normalLayout.setVisibility(View.VISIBLE);
		layout.potentialLayout.setVisibility(View.GONE);
		layout.content.setText(content);
		if (type == Type.car) {
			layout.carIcon.setVisibility(View.VISIBLE);
			ImageLoader.with(context).load(effect).into(layout.carIcon);
		} else {
			layout.carIcon.setVisibility(View.GONE);
		}
		layout.setOnClickListener(v -> {
			if (clickListener != null) {
				clickListener.onChatClick(UserInItem.this);
			}
		});
	}
}
