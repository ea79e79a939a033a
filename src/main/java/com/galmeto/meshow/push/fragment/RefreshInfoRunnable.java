/*
 * When run, forwards the carousel room ID from a parsed program-room change to the carousel
 * controller of the fragment held by the given RoomInfoHolder.
 */
package com.galmeto.meshow.push.fragment;

import com.galmeto.kkcommon.sns.parser2.ProgRoomChangeParser;

class RefreshInfoRunnable implements Runnable {
    final BasePushFragment.RoomInfoHolder holder;
    final ProgRoomChangeParser info;

    RefreshInfoRunnable(BasePushFragment.RoomInfoHolder holder, ProgRoomChangeParser info) {
        this.holder = holder;
        this.info = info;
    }

    @Override
    public void run() {
        holder.fragment.carouselController.onCarouselChanged(info.carouselRoomId);
    }
}
