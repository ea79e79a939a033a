/*
 * Wraps a full-screen keyboard-aware dialog that plays a moment and its comments, with the view
 * logic held in a DynamicPlayController. The controller reports user actions through a
 * PlayDetailListener, and this class turns them into network requests: delete, like or unlike a
 * moment, like or unlike a comment, follow, and load more comments. The offset field is the shared
 * paging position for comments: loadComments advances it and a page swipe resets it. Callers build
 * it, optionally set a Callback2, then call loadMoment or showMoment, and call release when done.
 */
package com.galmeto.meshow.main.moment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.x.KeyboardDialog;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.sns.api.RequestCallback;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.parser.ApiResult;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.reqtask.FollowReq;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.main.profile.mgr.DynamicPlayController;
import com.galmeto.meshow.room.http.req.CancelCommentLikeReq;
import com.galmeto.meshow.room.http.req.CancelDynamicLikeReq;
import com.galmeto.meshow.room.http.req.CommentLikeReq;
import com.galmeto.meshow.room.http.req.DeleteDynamicReq;
import com.galmeto.meshow.room.http.req.DynamicLikeReq;
import com.galmeto.meshow.room.http.req.GetCommentListReq;
import com.galmeto.meshow.room.http.req.GetDynamicDetailReq;
import com.galmeto.meshow.room.sns.httpparser.AddPraiseParser;

import java.util.ArrayList;
import java.util.List;

public class MomentPlayDialog implements BaseActivity.KeyboardCallback {
    private Context context;
    private DynamicPlayController presenter;
    private KeyboardDialog dialog;
    private View contentView;
    private Callback2 listener;
    /**
     * Count of comments already loaded for the current moment, used as the start of the next
     * comments page.
     */
    private int offset;
    private LoadingDialog progressDialog;

    public MomentPlayDialog(Context context) {
        this.context = context;
        initDialog();
    }

    private void reportClick(String action) {
        EventReporter.report("dynamic_detail", action);
    }

    private void showDialog() {
        // Showing a dialog on an activity that is finishing or gone fails, so the call is skipped
        // then.
        if (!AppUtil.isActivityAlive(context)) return;
        dialog.show();
    }

    private void showProgress() {
        // The progress dialog is created on first use with the uploading text and reused
        // afterwards.
        if (progressDialog == null) {
            progressDialog = AppUtil.createProgressDialog(context, context.getString(R.string.kk_uploading));
        }

        if (progressDialog != null && !progressDialog.isShowing()) {
            if (!AppUtil.isActivityAlive(context)) return;
            progressDialog.show();
        }
    }

    private void deleteMoment(RoomInfo roomInfo) {
        if (roomInfo == null) return;
        // The moment is deleted by the room's ownerId; on success an event carrying that id is
        // posted and the dialog closes, while a failed result leaves it open.
        RequestDispatcher.getInstance().sendRequest(new DeleteDynamicReq(context, roomInfo.ownerId,
                new RequestCallback<ApiResult>() {
                    @Override
                    public void onResponse(ApiResult result) throws Exception {
                        if (result.isSuccess()) {
                            EventBusHelper.postCustomEvent(new CustomEvent<>(roomInfo.ownerId, -65405));
                            dismissDialog();
                        }
                    }
                }));
    }

    private void dismissDialog() {
        if (!AppUtil.isActivityAlive(context)) return;
        dialog.dismiss();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (!AppUtil.isActivityAlive(context)) return;
            progressDialog.dismiss();
        }
    }

    private void requestFollow(long followedId) {
        // 不关注自己
        if (followedId != CommonSetting.getInstance().getUserId()) {
            // The same id is passed as both arguments of the follow request.
            RequestDispatcher.getInstance().sendRequest(new FollowReq(context, followedId, followedId));
        }
    }

    private void initDialog() {
        dialog = new KeyboardDialog(context, R.style.Theme_VideoDialog);
        contentView = LayoutInflater.from(context).inflate(com.galmeto.future.R.layout.kk_activity_moment_play, null);
        // Match-parent params make the content fill the whole dialog.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setContentView(contentView);
        presenter = new DynamicPlayController(context, contentView);
        // Registers this object for the keyboard shown and hidden callbacks, which are forwarded
        // to the controller.
        dialog.attach(contentView, this);
        presenter.setPlayDetailListener(new DynamicPlayController.PlayDetailListener() {

            @Override
            public void loadMore(int index) {
                // The controller's request for more moments reaches the caller as an index change.
                if (listener != null) listener.onIndexChanged(index);
            }

            @Override
            public void onPageSwiped() {
                // A swipe to another moment resets comment paging, so the next comments request
                // starts from the first comment.
                offset = 0;
            }

            @Override
            public void onUserAvatarClick(long userId) {
                AppUtil.openUserPage(context, userId);
            }

            @Override
            public void onDeleteDynamic(RoomInfo roomInfo) {
                deleteMoment(roomInfo);
            }

            @Override
            public void onDynamicLikeClick(RoomInfo roomInfo) {
                toggleLike(roomInfo);
            }

            @Override
            public void onCommentLikeClick(ChatItem chatItem) {
                // A comment like tap toggles that comment's like through playMedia.
                playMedia(chatItem);
            }

            @Override
            public void onLoadMoreComments(long roomId) {
                loadComments(roomId);
            }

            @Override
            public void onFollowClick(long targetId) {
                requestFollow(targetId);
            }

            @Override
            public void onDismiss() {
                dismissDialog();
            }
        });

        // Every dismissal, whether from dismissDialog or from the user, is reported to the
        // listener if one is set.
        dialog.setOnDismissListener(dialogInterface -> {
            NullSafe.ifNotNull(listener, Callback2::onDismiss);
        });
    }

    public void release() {
        // Detaches the keyboard callbacks and releases the controller; the dialog itself is not
        // dismissed here.
        if (dialog != null) dialog.detach(this);
        if (presenter != null) presenter.release();
    }

    public void setListener(Callback2 listener) {
        this.listener = listener;
    }

    public void loadMoment(long dynamicId, boolean showProgress) {
        if (showProgress) showProgress();
        // The progress dialog is closed on any response; only a success shows the moment, with an
        // empty list so it appears on its own.
        RequestDispatcher.getInstance().sendRequest(new GetDynamicDetailReq(context, dynamicId, parser -> {
            dismissProgress();
            if (parser.isSuccess()) {
                RoomInfo roomInfo = parser.data;
                showMoment(new ArrayList<>(), roomInfo);
            }
        }));
    }

    public void showMoment(List<RoomInfo> list, RoomInfo roomInfo) {
        // Data is handed to the controller before the dialog appears.
        NullSafe.ifNotNull(presenter, it -> presenter.setData(list, roomInfo));
        showDialog();
    }

    @Override
    public void onKeyboardShown(int softKeyboardHeight) {
        NullSafe.ifNotNull(presenter, c -> c.onKeyboardShown(softKeyboardHeight));
    }

    public boolean isShowing() {
        return dialog == null ? false : dialog.isShowing();
    }

    @Override
    public void onKeyboardHide() {
        NullSafe.ifNotNull(presenter, DynamicPlayController::onKeyboardHidden);
    }

    public void playMedia(ChatItem chatItem) {
        // An active comment gets its like cancelled, otherwise it is liked; both requests parse
        // into the same chat item and accept result code 0 and one extra code as success.
        if (chatItem.isActive()) {
            RequestDispatcher.getInstance().sendRequest(new CancelCommentLikeReq(context,
                    chatItem.userId) {
                @Override
                public ResponseParser getParser() {
                    return new AddPraiseParser(chatItem);
                }

                @Override
                public long[] getAcceptedCodes() {
                    long[] statics = new long[2];
                    statics[0] = 0;
                    statics[1] = 6190002;
                    return statics;
                }
            });
        } else {
            RequestDispatcher.getInstance().sendRequest(new CommentLikeReq(context,
                    chatItem.userId) {
                @Override
                public ResponseParser getParser() {
                    return new AddPraiseParser(chatItem);
                }

                @Override
                public long[] getAcceptedCodes() {
                    long[] statics = new long[2];
                    statics[0] = 0;
                    statics[1] = 6190002;
                    return statics;
                }
            });
        }
    }

    public void toggleLike(RoomInfo roomInfo) {
        if (roomInfo == null) return;
        // The followed flag picks like or unlike; only a like is reported to event tracking.
        if (!roomInfo.followed) {
            reportClick("dynamic_like_click");
            RequestDispatcher.getInstance().sendRequest(new DynamicLikeReq(context, roomInfo.ownerId));
        } else {
            RequestDispatcher.getInstance().sendRequest(new CancelDynamicLikeReq(context, roomInfo.ownerId));
        }
    }

    public void loadComments(long dynamicId) {
        // Comments are fetched 10 at a time from offset: with offset 0 and 10 returned, offset
        // becomes 10 and the next call starts there; an empty or null page leaves offset as is but
        // is still passed to the controller.
        RequestDispatcher.getInstance().sendRequest(new GetCommentListReq(context, dynamicId, offset, 10,
                parser -> {
                    if (parser.isSuccess()) {
                        List<ChatItem> data = parser.data;
                        if (data != null && !data.isEmpty()) {
                            offset += data.size();
                        }
                        NullSafe.ifNotNull(presenter, it -> presenter.appendComments(data));
                    } else {
                        // On failure the controller gets null, so it can end its loading state
                        // without new items.
                        presenter.appendComments(null);
                    }
                }));
    }

    public void refreshList(List<RoomInfo> list) {
        // Appends more moments to the controller's list without reopening the dialog.
        NullSafe.ifNotNull(presenter, c -> c.appendDynamics(list));
    }

    public interface Callback2 {
        void onIndexChanged(int index);
        void onDismiss();
    }
}
