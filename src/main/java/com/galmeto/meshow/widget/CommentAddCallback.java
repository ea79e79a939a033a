/*
 * Runs when a praise request finishes. For result code 0 or 6190002 it posts a
 * CommentAddRefreshRunnable to the comment view, so the label toggle runs on the UI thread.
 * FlowClickListener passes it with CancelPraiseRequest.
 */
package com.galmeto.meshow.widget;

import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.meshow.room.sns.httpparser.AddPraiseParser;

class CommentAddCallback implements Callback2<AddPraiseParser> {
    final FlowClickListener flowListener;

    final ChatItem item;

    CommentAddCallback(FlowClickListener myFlowClickListener, ChatItem myItem) {
        flowListener = myFlowClickListener;
        item = myItem;
    }

    @Override
    public void onResult2(AddPraiseParser parser) throws Exception {
        if (parser.getCode() == 0L || parser.getCode() == 6190002L) {
            // 成功 由于在子线程，要在主线程更新
            flowListener.commentView.post(new CommentAddRefreshRunnable(CommentAddCallback.this));
        }
    }
}
