package com.galmeto.meshow.room.chat;

import com.galmeto.meshow.room.widget.UserInLayout;

/**
 * A user coming into the room, as the entrance banner (UserInLayout) shows it. A plain entrance
 * (Type.none) leaves the banner by itself; one with an effect stays until the effect ends.
 */
public abstract class UserInMessage extends ChatMessage<UserInMessage> {

	public enum Type {
		/** A plain entrance. */
		none,
		/** An entrance with a car or another effect. */
		car
	}

	public Type type = Type.none;

	/** Shows the entrance in the banner. */
	public abstract void bindView(UserInLayout layout);
}
