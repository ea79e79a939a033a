/*
 * A Runnable that holds a shared notice text and its link, and passes both unchanged to the owning
 * fragment's onSharedNotice when run.
 */
package com.galmeto.meshow.room.adapter;

class NicknameUpdateTask implements Runnable {
    final RoomServiceCallback callback;
    final String notice;
    final String link;

    NicknameUpdateTask(RoomServiceCallback roomServiceCallback, String notice, String link) {
        this.callback = roomServiceCallback;
        this.notice = notice;
        this.link = link;
    }

    @Override
    public void run() {
        callback.fragment.onSharedNotice(notice, link);
    }
}
