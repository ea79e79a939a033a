/*
 * Handles the delete entry of a comment's menu: it opens a confirmation dialog whose delete button
 * runs ConfirmDeleteListener, then closes the menu. The comment, its list position and the menu
 * are captured at creation so the later confirmation can still reach them through this object.
 */
package com.galmeto.meshow.dynamic;

import android.view.View;

import com.galmeto.future.R;
import com.galmeto.kkcommon.widget.CommentMenuDialog;
import com.galmeto.kkcommon.widget.DialogKit;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class DeleteCommentListener implements View.OnClickListener {
    final com.galmeto.kkcommon.struct.ChatItem comment;
    final int position;
    final CommentMenuDialog popup;
    final VideoDetailDialog outer;

    DeleteCommentListener(VideoDetailDialog outer, com.galmeto.kkcommon.struct.ChatItem comment, int position,
            CommentMenuDialog popup) {
        this.outer = outer;
        this.comment = comment;
        this.position = position;
        this.popup = popup;
    }

    public void onClick(View v) {
        // The NBS enter and exit calls wrap the whole handler body for click instrumentation.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        DialogKit.DialogBuilder builder = new DialogKit.DialogBuilder(outer.context);
        builder.setMessage(R.string.kk_dynamic_video_dialog_delete_comment);
        builder.setPositiveTextColor(R.color.kk_custom_dialog_btn_stake_color);
        builder.setPositiveButton(com.galmeto.bangim.R.string.kk_delete, new ConfirmDeleteListener(this));
        builder.setNegativeButton(R.string.kk_Cancel_, null);
        builder.create().show();
        // The menu closes after the dialog opens; the confirmation still works because it holds
        // this listener, not the menu.
        popup.close();
        NBSActionInstrumentation.onClickEventExit();
    }
}
