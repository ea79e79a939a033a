/*
 * Routes taps on labels in a DynamicContentCommentView's flow layout. isRead labels lead to the
 * comment path: a disabled dialog, login, a phone-binding prompt or AddCommentListener. Other
 * labels toggle praise: status 1 sends CancelPraiseRequest with CommentAddCallback, any other
 * status sends AddPraiseRequest with CommentDislikeCallback, and the callback toggles the label
 * once the server answers. Analytics ids use the status at tap time, before any reply.
 */
package com.galmeto.meshow.widget;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.http.request.AddPraiseRequest;
import com.galmeto.meshow.room.http.request.CancelPraiseRequest;

class FlowClickListener implements FlowLineLayout.OnFlowClickListener  {
    final DynamicContentCommentView commentView;
    FlowClickListener(DynamicContentCommentView dynamicContentCommentView) {
        commentView = dynamicContentCommentView;
    }

    @Override
    public void onFlowClick(ChatItem label) {
        if (label == null) {
            return;
        }
        // The comment-switch check comes before the visitor check. A visitor tapping an isRead
        // label while the switch is 0 therefore sees the disabled dialog rather than the login
        // screen.
        if (label.isRead && LocalSettings.getInstance().getAppConfig().getCommentSwitch() == 0) {
            commentView.showDisabledDialog(commentView.context);
            return;
        }
        if (CommonSetting.getInstance().isVisitor()) {
            AppUtil.openLogin(commentView.context);
            return;
        }
        if (label.isRead) {
            if (AppUtil.isFeatureDisabled()) {
                AppUtil.showNeedBindPhoneDialog(commentView.context, R.string.kk_comment_bind_phone_hint);
                return;
            }
            // Nothing happens if no AddCommentListener is set.
            if (commentView.addCommentListener != null) {
                commentView.addCommentListener.onAddComment(commentView, commentView.getUserNews());
            }
        } else {
            if (label.status == 1) {
                // 取消点赞
                RequestDispatcher.getInstance().submit(new CancelPraiseRequest(label.userId, new CommentAddCallback(FlowClickListener.this, label)));
            } else {
                // 点赞
                RequestDispatcher.getInstance().submit(new AddPraiseRequest(commentView.context, label.userId, new CommentDislikeCallback(FlowClickListener.this, label)));
            }

            // Only the live, hot and attention pages report, with event ids paired by status; on
            // the live list, for example, status 1 sends 19511 and any other status sends 19506.
            if (commentView.type == DynamicContentView.PAGE_LIVE_LIST) {
                EventReporter.sendEvent(commentView.context, commentView.getPageCode(commentView.type), label.status == 1 ? "19511" : "19506");
            } else if (commentView.type == DynamicContentView.PAGE_HOT_LIST) {
                EventReporter.sendEvent(commentView.context, commentView.getPageCode(commentView.type), label.status == 1 ? "19810" : "19809");
            } else if (commentView.type == DynamicContentView.PAGE_ATTENTION_LIST) {
                EventReporter.sendEvent(commentView.context, commentView.getPageCode(commentView.type), label.status == 1 ? "19607" : "19606");
            }
        }
    }
}
