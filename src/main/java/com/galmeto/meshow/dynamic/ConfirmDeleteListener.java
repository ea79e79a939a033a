/*
 * Runs when the comment delete confirmation is accepted and passes the comment and position
 * captured by DeleteCommentListener to VideoDetailDialog.deleteComment.
 */
package com.galmeto.meshow.dynamic;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final DeleteCommentListener owner;

    ConfirmDeleteListener(DeleteCommentListener owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.outer.deleteComment(owner.comment, owner.position);
    }
}
