/*
 * Posted to the fragment handler by ItemResultExecutor, it applies the parsed count first to the
 * room info's type and then to the mic presenter's index.
 */
package com.galmeto.meshow.room.adapter;

import com.galmeto.meshow.struct.UserInfo;

class PostResultTask implements Runnable {
    final ItemResultExecutor executor;

    PostResultTask(ItemResultExecutor itemResultExecutor) {
        this.executor = itemResultExecutor;
    }

    @Override
    public void run() {
        ItemResultExecutor owner = this.executor;
        UserInfo info = owner.callback.fragment.roomInfo;
        // roomInfo may be null; then only the type update is skipped, and the mic presenter is
        // still notified.
        if (info != null) {
            info.setType(owner.result.getCount());
        }

        ItemResultExecutor current = this.executor;
        current.callback.fragment.micPresenter.notifyIndex(current.result.getCount());
    }
}
