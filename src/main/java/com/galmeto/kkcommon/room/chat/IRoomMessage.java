package com.galmeto.kkcommon.room.chat;

import com.galmeto.meshow.struct.UserInfo;

/**
 * A room message that binds itself to a {@link RoomMessageViewHolder}-like row.
 *
 * @param <VH> the row's view holder
 */
public interface IRoomMessage<VH> {

    /** The colour of a message's text. */
    int DEFAULT_COLOR = 0xFFFFFFFF;

    void bindView(VH viewHolder);

    void destroy();

    interface UserClickListener {
        void onUserClick(long userId);
    }

    /** A message that names the user who sent it. */
    interface SenderMessage {
        UserInfo getSender();
    }

    /** A message with a user name that can be tapped. */
    interface ClickableMessage {
        void setUserClickListener(UserClickListener listener);
    }

    /** A message of a given type, with an icon. */
    interface TypedMessage {
        int getType();

        String getIconUrl();
    }
}
