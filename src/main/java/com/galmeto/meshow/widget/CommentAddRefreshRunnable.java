/*
 * Runs on the UI thread through View.post and toggles the callback's ChatItem in the owning view's
 * flow layout.
 */
package com.galmeto.meshow.widget;

class CommentAddRefreshRunnable implements Runnable {
    final CommentAddCallback callback;

    CommentAddRefreshRunnable(CommentAddCallback myCallback) {
        callback = myCallback;
    }

    @Override
    public void run() {
        callback.flowListener.commentView.commentFlowLayout.toggleSelection(callback.item);
    }
}
