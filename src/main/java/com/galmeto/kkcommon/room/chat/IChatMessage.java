package com.galmeto.kkcommon.room.chat;

import com.galmeto.meshow.struct.UserInfo;

/**
 * A message of the room's chat list that binds itself to its row's view holder.
 *
 * @param <VH> the row's view holder
 */
public interface IChatMessage<VH> {

    /** The colour of a user's name. */
    int NAME_COLOR = 0xFF70C8FF;
    /** The colour of a message's text. */
    int TEXT_COLOR = 0xFFFFFFFF;
    /** The colour of the room's own notices. */
    int SYSTEM_MESSAGE_COLOR = 0xFFFFD75E;

    void bindView(VH viewHolder);

    /** Drops what the message holds (handlers, loads) when its row goes. */
    void destroy();

    /** The kind of message; 0 for a plain one. */
    default int getType() {
        return 0;
    }

    /** Gets the id of a user whose name was tapped. */
    interface OnUserClickListener {
        void onUserClick(long userId);
    }

    /** The same listener under its other name. */
    interface UserClickListener extends OnUserClickListener {
    }

    /** A message with user names that can be tapped; each message takes one of the two forms. */
    interface UserClickable {
        default void setUserClickListener(OnUserClickListener listener) {
        }

        default void setListener(UserClickListener listener) {
        }
    }

    /** A message that opens a page when tapped. */
    interface UrlMessage {
        String getUrl();
    }

    /** A message with a link. */
    interface LinkMessage {
        String getLink();
    }

    /** A horn message: a tap opens its sender's or receiver's card. */
    interface HornMessage {
        ClickParams getClickParams();
    }

    /** The row that asks the viewer to follow the host. */
    interface FollowGuide {
    }

    /** The row that asks the viewer to chat. */
    interface ChatGuide {
    }

    /** What a tap on a message opens. */
    class ClickParams {
        public UserInfo user;
    }
}
