package com.galmeto.meshow.room.poplayout;

import com.galmeto.kkcommon.struct.FeedItem;
import com.galmeto.kkcommon.struct.ReportTarget;

/**
 * The room fragment's name for the member card of the vertical room, which
 * {@link RoomMemMenuPopup} is, and for the card's listeners: the fragment implements them under
 * its own names, and each of the card's calls reaches the name the fragment took for it (the
 * card's option codes are the fragment's action codes).
 */
public interface UserMenuPopup {

    /** The card's user button is the follow button in the room. */
    interface OnFollowListener extends RoomMemMenuPopup.UserSelectListener {
        void onFollowClick(long userId);

        @Override
        default void onUserSelected(long userId) {
            onFollowClick(userId);
        }
    }

    interface OnMenuActionListener extends RoomMemMenuPopup.MenuActionListener {
        void onReport(ReportTarget target);

        void onAction(int action, long userId, String nickname, boolean isSelf, String url, boolean fromRoom);

        /** Told when the menus close; the room's own listener has nothing more to close. */
        default void onDismiss() {
        }

        @Override
        default void onMenuOption(int vOption, long userId, String userName, boolean isStealth, String headUrl,
                                  boolean isMale) {
            onAction(vOption, userId, userName, isStealth, headUrl, isMale);
        }

        @Override
        default void onMenuDismiss() {
            onDismiss();
        }

        /** The room opens no feed item from the card. */
        @Override
        default void onUserCardClick(FeedItem userInfo) {
        }

        @Override
        default void onSelfCardClick(FeedItem userInfo) {
        }
    }
}
