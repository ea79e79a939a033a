package com.galmeto.meshow.room.adapter;

class NicknameUpdateTask implements Runnable {
    final RoomServiceCallback callback;
    final String newNickname;
    final String oldNickname;

    /**
     * Argument order matters: the second argument becomes newNickname and the third oldNickname,
     * whatever the parameter names say.
     */
    NicknameUpdateTask(RoomServiceCallback roomServiceCallback, String string, String newname) {
        this.callback = roomServiceCallback;
        this.newNickname = string;
        this.oldNickname = newname;
    }

    @Override
    public void run() {
        callback.fragment.onSharedNotice(newNickname, oldNickname);
    }
}
