/*
 * A Runnable posted by RoomMemberCallback that shows the fetched member's profile card on the
 * fragment, passing on the openDetail flag the callback was built with.
 */
package com.galmeto.meshow.room.adapter;

import com.galmeto.kkcommon.struct.RoomMember;

class PostResultCallbackTask implements Runnable {
    final RoomMemberCallback callback;
    final RoomMember member;

    PostResultCallbackTask(RoomMemberCallback callback, RoomMember item) {
        this.callback = callback;
        this.member = item;
    }

    @Override
    public void run() {
        RoomMemberCallback owner = this.callback;
        owner.fragment.showProfileCard(member, owner.openDetail);
    }
}
