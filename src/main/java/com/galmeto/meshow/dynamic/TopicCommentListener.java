/*
 * Handles the outcome of submitting a comment from a DynamicContentCommentView on behalf of a
 * BaseTopicCommentActivity, acting on that activity's popup field in both cases.
 */
package com.galmeto.meshow.dynamic;

import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.widget.AddCommentView;
import com.galmeto.meshow.widget.DynamicContentCommentView;

class TopicCommentListener implements AddCommentView.CommentCallBack {

    final BaseTopicCommentActivity activity;
    final DynamicContentCommentView commentView;

    TopicCommentListener(BaseTopicCommentActivity activity, DynamicContentCommentView commentView) {
        this.activity = activity;
        this.commentView = commentView;
    }

    @Override
    public void onCommentRejected(ChatItem chatItem) {
        // On rejection the popup is not dismissed; it shows its existing-comment dialog for the
        // rejected item.
        activity.popup.showCommentExistDialog(chatItem, commentView);
    }

    @Override
    public void onCommentAdded(ChatItem chatItem) {
        // The comment is put into the view before the popup closes, and only then is the event
        // reported.
        commentView.addOrUpdateComment(chatItem, false);
        activity.popup.dismiss();
        EventReporter.report(activity, "198", "19811");
    }
}
