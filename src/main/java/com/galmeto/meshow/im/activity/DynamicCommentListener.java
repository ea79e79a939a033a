/*
 * Connects a comment input to a dynamic-content comment view. A rejected comment opens the popup's
 * existing-comment dialog for that view. An accepted comment is merged into the view, the popup is
 * closed and an event is reported. Each callback reads popupMenu from the given activity when it
 * runs.
 */
package com.galmeto.meshow.im.activity;

import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.widget.AddCommentView;
import com.galmeto.meshow.widget.DynamicContentCommentView;

class DynamicCommentListener implements AddCommentView.CommentCallBack {
    final GroupDynamicActivity activity;
    final DynamicContentCommentView commentView;
    DynamicCommentListener(GroupDynamicActivity activity, DynamicContentCommentView commentView) {
        this.activity = activity;
        this.commentView = commentView;
    }

    @Override
    public void onCommentRejected(ChatItem chatItem) {
        activity.popupMenu.showCommentExistDialog(chatItem, commentView);
    }

    @Override
    public void onCommentAdded(ChatItem chatItem) {
        commentView.addOrUpdateComment(chatItem, false);
        activity.popupMenu.dismiss();
        EventReporter.sendEvent(activity, "196", "19609");
    }
}
