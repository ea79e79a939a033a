/*
 * Posted by CommentDislikeCallback so that toggleSelection on the label's ChatItem runs on the
 * comment view's UI thread.
 */
package com.galmeto.meshow.widget;

class CommentDislikeRefreshRunnable implements Runnable {
    final CommentDislikeCallback callback;

    CommentDislikeRefreshRunnable(CommentDislikeCallback myCallback) {
        callback = myCallback;
    }

    @Override
    public void run() {
        callback.flowListener.commentView.commentFlowLayout.toggleSelection(callback.item);
    }
}
