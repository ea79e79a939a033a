/*
 * Callback surface through which gift and user panels ask the room to act: follow, block, mute,
 * kick or report by user id, show cards and profiles from video metadata, send a gift to a member
 * with a count, refresh, switch tabs and close the gift panel.
 */
package com.galmeto.meshow.room.overlay;

import android.view.View;

import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.VideoMeta;

public interface RoomGiftCallback {
    boolean isShowing();

    void onFollow(long userId);

    void onUnfollow(long userId);

    void onBlock(long userId);

    View getGiftView();

    void hideGiftPanel();

    void onGiftPanelClosed();

    void onKickOut(long userId);

    void onRefresh();

    void onMute(long userId);

    void onReport(long userId);

    void onShowCard(VideoMeta videoMeta);

    void onRefreshGift();

    void onSwitchTab(int position);

    void onResume();

    void onTalentClicked(VideoMeta videoMeta);

    void onUserClicked(VideoMeta videoMeta);

    void onManagerClicked(VideoMeta videoMeta);

    void onSendGift(Gift gift, RoomMember member, int count);

    void onShowProfile(VideoMeta videoMeta);

    void onUnmute(long userId);

    void onShowUser(long userId);
    void setMicEnabled(boolean enabled);
}
