/*
 * Handles the positive button of the dialog shown when a new comment is rejected as a duplicate:
 * it sends a like for the existing comment, unless that comment is already liked, and hands the
 * outcome to AgreeResultCallback.
 */
package com.galmeto.meshow.dynamic;

import android.content.DialogInterface;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.http.request.LikeCommentRequest;

class AgreeCommentListener implements DialogInterface.OnClickListener {
    final com.galmeto.kkcommon.struct.ChatItem comment;
    final VideoDetailDialog outer;

    AgreeCommentListener(VideoDetailDialog outer, com.galmeto.kkcommon.struct.ChatItem comment) {
        this.outer = outer;
        this.comment = comment;
    }

    public void onClick(DialogInterface dialog, int which) {
        // With no adapter the liked check is skipped and the like is sent; with an adapter, status
        // 1 (the value set after a successful like) shows the already-liked toast instead.
        if ((outer.adapter == null) || (comment.status != 1)) {
            RequestDispatcher.getInstance().submit(new LikeCommentRequest(outer.context, comment.userId, new AgreeResultCallback(this)) {
                @Override
                public long[] getAcceptedCodes() {
                    return new long[] { 0L, 6190002L};
                }
            });
        } else {
            AppUtil.showToastByResId(outer.context, R.string.kk_has_agreed);
        }
    }
}
