/*
 * Callbacks a gift view uses to read the current and target room summaries, open a user's info
 * with block, follow and guard flags, and react to avatar or name taps.
 */
package com.galmeto.meshow.room.overlay;

import android.view.View;

import com.galmeto.kkcommon.struct.ChatUser;
import com.galmeto.kkcommon.struct.RoomSummary;

public interface GiftUserCallback {
    RoomSummary getCurrentUser();

    void showUserInfo(long roomId, String user, ChatUser userInfo, boolean isBlocked, boolean isFollowed, boolean isGuarded);

    RoomSummary getTargetUser();

    void onAvatarClick(ChatUser user, View anchor);

    void onNameClick(ChatUser user, View anchor);
}
