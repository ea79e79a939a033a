/*
 * Handles the like choice of the existing-comment dialog. It shows a toast when the adapter
 * reports the comment as already liked by the current user, and otherwise submits a
 * CommentUpRequest for it.
 */
package com.galmeto.meshow.dynamic;

import android.content.DialogInterface;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.util.AppUtil;

/**
 * 评论点赞
 *
 */
class CommentUpListener implements DialogInterface.OnClickListener {

    final DynamicDetailDialog outer;
    final ChatItem item;

    CommentUpListener(DynamicDetailDialog dynamicDetailDialog, ChatItem item) {
        this.outer = dynamicDetailDialog;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no adapter, which happens after dismiss, the check is skipped and the request is
        // still sent.
        if (outer.adapter != null && outer.adapter.isLikedByMe(item))
            AppUtil.showToastByResId(outer.context, R.string.kk_has_agreed);
        else
            RequestDispatcher.getInstance().submit(new CommentUpRequest(this, outer.context, item.userId));
    }
}
