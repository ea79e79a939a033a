package com.galmeto.meshow.push.fragment;

import com.galmeto.kkcommon.sns.parser2.ProgRoomChangeParser;

class RefreshInfoRunnable implements Runnable {
    final BasePushFragment.RoomInfoHolder h;
    final ProgRoomChangeParser info;

    RefreshInfoRunnable(BasePushFragment.RoomInfoHolder h, ProgRoomChangeParser info) {
        this.h = h;
        this.info = info;
    }

    /**
     * Passes the carousel room id from a room-change message on to the fragment's carousel
     * controller.
     */
    @Override
    public void run() {
        h.fragment.carouselController.onCarouselChanged(info.carouselRoomId);
    }
}
