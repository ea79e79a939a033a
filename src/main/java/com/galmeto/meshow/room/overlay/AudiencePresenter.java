package com.galmeto.meshow.room.overlay;

import com.galmeto.kkcommon.struct.RoomMember;

/**
 * What a room's audience views (the noble strip, the audience popup, the mic panel) ask of their
 * room: pages of viewers and top gifters, a member's card, the mic queue and its requests.
 */
public interface AudiencePresenter {
    /** Loads the members from startIndex to endIndex of the noble strip. */
    void requestMembers(int startIndex, int endIndex);

    void requestViewers(int start, int end);

    void requestTopGifters(int start, int end);

    void requestOrderList();

    void showUserInfo(RoomMember member);

    void openUserCard(long userId, int from);

    void onMemberClick();

    /** Acts on a member of the mic queue (state as the queue gives it). */
    void handleOrder(long userId, int state);

    boolean isMicRequestBlocked();

    void requestMic(boolean on);

    void onAudienceMicToggle(boolean started);

    void onMicOpened();

    void onClose();
}
