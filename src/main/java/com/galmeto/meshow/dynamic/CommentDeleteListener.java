/*
 * Handles the delete entry of a comment's action menu by opening a confirmation dialog. It keeps
 * the detail dialog, the comment and its list position so the confirm listener can later delete
 * exactly that comment.
 */
package com.galmeto.meshow.dynamic;

import android.view.View;

import com.galmeto.future.R;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.widget.ActionMenuDialog;
import com.galmeto.kkcommon.widget.DialogKit;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class CommentDeleteListener implements View.OnClickListener {

    final DynamicDetailDialog outer;
    final ChatItem item;
    final int position;
    final ActionMenuDialog menu;

    CommentDeleteListener(DynamicDetailDialog outer, ChatItem item, int position, ActionMenuDialog menu) {
        this.outer = outer;
        this.item = item;
        this.position = position;
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        DialogKit.DialogBuilder builder = new DialogKit.DialogBuilder(outer.context);
        builder.setMessageRes(R.string.kk_dynamic_video_dialog_delete_comment);
        builder.setPositiveColor(R.color.kk_custom_dialog_btn_stake_color);
        // The confirm listener reads outer, item and position from this object when the user
        // confirms.
        builder.setPositiveButton(com.galmeto.bangim.R.string.kk_delete, new CommentDeleteConfirmListener(this));
        builder.setNegativeButton(R.string.kk_Cancel_, null);
        builder.create().show();
        // The action menu closes as soon as the confirmation is shown. Cancel has no listener and
        // only closes the dialog.
        menu.dismiss();
        NBSActionInstrumentation.onClickEventExit();
    }
}
