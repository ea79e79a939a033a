/*
 * Handles the reply to the AddPraiseRequest sent by FlowClickListener. On code 0 or 6190002 it
 * posts a CommentDislikeRefreshRunnable to flip the label on the UI thread, then reports one
 * analytics event.
 */
package com.galmeto.meshow.widget;

import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.room.sns.httpparser.AddPraiseParser;

class CommentDislikeCallback implements Callback2<AddPraiseParser> {
    final FlowClickListener flowListener;

    final ChatItem item;

    CommentDislikeCallback(FlowClickListener myFlowClickListener, ChatItem myItem) {
        flowListener = myFlowClickListener;
        item = myItem;
    }

    @Override
    public void onResult2(AddPraiseParser parser) {
        if (parser.getCode() == 0L || parser.getCode() == 6190002L) {
            // 成功 由于在子线程，要在主线程更新
            flowListener.commentView.post(new CommentDislikeRefreshRunnable(CommentDislikeCallback.this));
            // A resolved page code of "130" sends one fixed event. Otherwise the event id follows
            // the accepted code: 8009 for 6190002 and 8008 for 0.
            if ("130".equals(EventReporter.resolvePageCode("80"))) {
                EventReporter.sendEvent(flowListener.commentView.context, "130", "11519");
            } else {
                EventReporter.sendEvent(flowListener.commentView.context, EventReporter.resolvePageCode("80"), parser.getCode() == 6190002L ? "8009" : "8008");
            }
        }
    }
}
