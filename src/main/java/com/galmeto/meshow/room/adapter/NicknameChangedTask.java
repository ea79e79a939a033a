/*
 * Carries one nickname change to the fragment as a Runnable. When it runs, it packs both nicknames
 * and the user id into a Bundle under three fixed keys and asks the fragment to show its
 * modify-nickname dialog with that bundle.
 */
package com.galmeto.meshow.room.adapter;

import android.os.Bundle;

class NicknameChangedTask implements Runnable {
    final RoomEventListener listener;
    final String newNickname;
    final String oldNickname;
    final long userId;

    NicknameChangedTask(RoomEventListener listener, String newNickname, String oldNickname, long userId) {
        this.listener = listener;
        this.newNickname = newNickname;
        this.oldNickname = oldNickname;
        this.userId = userId;
    }

    @Override
    public void run() {
        Bundle bundle = new Bundle();
        bundle.putString("newNickname", newNickname);
        bundle.putString("oldNickname", oldNickname);
        bundle.putLong("userId", userId);
        listener.fragment.showModifyNicknameDialog(bundle);
    }
}
