/*
 * Packs a nickname change (new name, old name, user id) into a Bundle under fixed keys and has the
 * owning fragment show its modify-nickname dialog with it.
 */
package com.galmeto.meshow.room.adapter;

import android.os.Bundle;

class NicknameChangeTask implements Runnable {
    final RoomServiceCallback callback;
    final String newNickname;
    final String oldNickname;
    final long userId;

    NicknameChangeTask(RoomServiceCallback roomServiceCallback, String newname, String oldname, long id) {
        this.callback = roomServiceCallback;
        this.newNickname = newname;
        this.oldNickname = oldname;
        this.userId = id;
    }

    @Override
    public void run() {
        Bundle b = new Bundle();
        // The key strings must match whatever reads this Bundle; a mismatch leaves that value
        // absent.
        b.putString("newNickname", newNickname);
        b.putString("oldNickname", oldNickname);
        b.putLong("userId", userId);

        this.callback.fragment.showModifyNicknameDialog(b);
    }
}
