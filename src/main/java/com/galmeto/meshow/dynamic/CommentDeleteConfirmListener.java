/*
 * Handles the positive button of the comment-delete confirmation by asking the detail dialog's
 * adapter to delete the comment and position held by the originating click listener.
 */
package com.galmeto.meshow.dynamic;

import android.content.DialogInterface;

class CommentDeleteConfirmListener implements DialogInterface.OnClickListener {

    final CommentDeleteListener listener;

    CommentDeleteConfirmListener(CommentDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The adapter is null once the detail dialog has been dismissed, and then the press does
        // nothing.
        if (listener.outer.adapter != null)
            listener.outer.adapter.deleteComment(listener.item, listener.position);
    }
}
