/*
 * Applies a successful like sent by AgreeCommentListener: the adapter's copy of the comment gets
 * status 1 and an incremented type and is reposted, then the keyboard is hidden and the comment
 * input cleared.
 */
package com.galmeto.meshow.dynamic;

import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.room.sns.httpparser.AddPraiseParser;

class AgreeResultCallback implements Callback2<AddPraiseParser> {
    final AgreeCommentListener owner;

    AgreeResultCallback(AgreeCommentListener owner) {
        this.owner = owner;
    }

    public void onResult2(AddPraiseParser parser) {
        long rc_code = parser.getCode();
        // Code 6190002 is treated exactly like 0, matching the two codes the request accepts.
        if ((rc_code == 0) || (rc_code == 6190002)) {
            if (owner.comment != null) {
                if (owner.outer.adapter != null) {
                    // The adapter's own instance is updated so the list shows the change; if the
                    // comment is no longer listed, only the input is reset.
                    com.galmeto.kkcommon.struct.ChatItem item = owner.outer.adapter.findComment(owner.comment);
                    if (item != null) {
                        item.status = 1;
                        item.type++;
                        owner.outer.adapter.postReply(item);
                        EventReporter.onEvent("197", "19710");
                    }
                }
                if (owner.outer.commentView != null) {
                    AppUtil.hideKeyboard(owner.outer.context, owner.outer.commentView.commentEdit);
                    owner.outer.commentView.clearInput();
                }
            }
        }
    }
}
