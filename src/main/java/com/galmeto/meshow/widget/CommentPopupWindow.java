/*
 * Shows a full-screen, focusable popup that hosts an AddCommentView inside a KeyboardLayout,
 * raises the soft keyboard when shown and dismisses itself when the keyboard goes down. Both show
 * methods clear the ready flag, toggle the keyboard after 100 ms and set ready after 500 ms, so a
 * keyboard-down event inside that window does not close the popup. showCommentExistDialog lets the
 * user either praise the author of an existing comment or reopen the popup at the anchor view. The
 * praise path runs from FollowClickListener through an AddPraiseRequest to
 * CommentUpResultCallback, which updates the comment view and reports an event when a success code
 * comes back.
 */
package com.galmeto.meshow.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.galmeto.future.R;
import com.galmeto.kkcommon.pop.KKPopupWindow;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.widget.KeyboardLayout;
import com.galmeto.meshow.room.http.request.AddPraiseRequest;
import com.galmeto.meshow.room.sns.httpparser.AddPraiseParser;

public class CommentPopupWindow extends KKPopupWindow {
    Context context;
    private KeyboardLayout keyboardLayout;
    private AddCommentView commentView;
    /**
     * False from the start of each show until 500 ms later; while false, a keyboard-down event
     * does not dismiss the popup.
     */
    private boolean ready = false;
    private View anchorView;
    Handler handler;

    public CommentPopupWindow(Context context, View anchorView, RoomInfo userNews) {
        // The -1 values are MATCH_PARENT for width and height. The inflated root must be a
        // KeyboardLayout because the delegated constructor casts it. The context, anchor and
        // handler are assigned only here, after that constructor returns.
        this(LayoutInflater.from(context).inflate(R.layout.kk_add_comment_layout, null), -1, -1, true, userNews);
        this.anchorView = anchorView;
        this.context = context;
        // The handler posts to the main looper, so the delayed keyboard toggle and ready flag run
        // on the UI thread.
        handler = new Handler(this.context.getMainLooper());
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * If the layout has no add_comment_view, this does nothing.
     */
    public void setCommentCallback(AddCommentView.CommentCallBack callback) {
        if (commentView != null)
            commentView.setCommentCallBack(callback);
    }

    public void setUserNews(RoomInfo userNews) {
        if (commentView != null)
            commentView.setUserNews(userNews);
    }

    /**
     * The view must be a KeyboardLayout that contains add_comment_view. SOFT_INPUT_ADJUST_RESIZE
     * makes the window resize with the keyboard, which is how the layout's size listener learns
     * the keyboard state.
     */
    public CommentPopupWindow(View view, int w, int h, boolean focusable, RoomInfo userNews) {
        super(view, w, h, focusable);
        keyboardLayout = (KeyboardLayout) view;
        commentView = view.findViewById(R.id.add_comment_view);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setOutsideTouchable (true);
        keyboardLayout.setOnSizeChangedListener(new KeyboardLayout.OnSizeChangedListener() {
            @Override
            public void onKeyboardStateChanged(boolean up) {
                commentView.onKeyboardStateChanged(up);
                // Only a keyboard-down event closes the popup, and only once ready is set. For
                // example, if the keyboard drops 300 ms after a show, the popup stays open.
                if(!up){
                    if(ready)
                        dismiss();
                }
            }
        });
        commentView.setUserNews(userNews);
    }

    /**
     * Acts as the praise button of the comment-exists dialog. It keeps the popup for its context,
     * the comment view to update and the comment item whose userId is praised.
     */
    static class FollowClickListener implements DialogInterface.OnClickListener {
        final CommentPopupWindow popup;
        final DynamicContentCommentView view;
        final ChatItem item;
        FollowClickListener(CommentPopupWindow popup, DynamicContentCommentView view, ChatItem item) {
            this.popup = popup;
            this.view = view;
            this.item = item;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // If the comment view reports the item as already agreed, only a toast is shown and no
            // request is sent.
            if (view != null && view.hasAgreed(item)) {
                AppUtil.showToastByResId(popup.context, com.galmeto.bangim.R.string.kk_has_agreed);
            } else {
                RequestDispatcher.getInstance().submit(new AddPraiseRequest(popup.context, item.userId,
                        new CommentUpResultCallback(this)) {
                    // 6190002 is handled as an accepted result as well
                    @Override
                    public long[] getAcceptedCodes() {
                        return new long[]{0L, 6190002};
                    }
                });
            }
        }


        /**
         * Takes the listener rather than its fields so the result handler can reach the comment
         * view, the item and the popup's context.
         */
        static class CommentUpResultCallback implements Callback2<AddPraiseParser> {
            final FollowClickListener listener;
            CommentUpResultCallback(FollowClickListener listener) {
                this.listener = listener;
            }
            @Override
            public void onResult2(AddPraiseParser parser) {
                final long code = parser.getCode();
                // Both accepted codes count as success: the item is added or updated in the view,
                // and the event is reported as 8009 for 6190002 or 8008 for 0. Any other code does
                // nothing.
                if (code == 0 || code == 6190002) {
                    if (listener.view != null) {
                        listener.view.addOrUpdateComment(listener.item, true);
                    }
                    EventReporter.report(listener.popup.context, EventReporter.getPageCode("80"), code == 6190002 ? "8009" : "8008");
                }
            }
        }
    }

    /**
     * The praise button uses FollowClickListener. The re-enter button reopens this popup at the
     * bottom of the anchor view, and only if an anchor was given.
     */
    public void showCommentExistDialog(ChatItem chatItem, DynamicContentCommentView view) {
        AppUtil.showDialogWithTwoButtons(context, null,
                context.getResources().getString(com.galmeto.bangim.R.string.kk_dynamic_comment_exist), context.getResources().getString(com.galmeto.bangim.R.string.kk_dynamic_comment_up_ta), new FollowClickListener(this, view, chatItem),
                context.getResources().getString(com.galmeto.bangim.R.string.kk_dynamic_comment_re_enter), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (anchorView != null) {
                            showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
                        }
                    }
                }, false);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // The input is shown and focused, and the shadow made visible, before the window appears,
        // so the keyboard toggle has a focused field to target.
        commentView.showInput();
        commentView.commentEdit.requestFocus();
        commentView.shadowView.setVisibility(View.VISIBLE);
        super.showAsDropDown(anchor);
        // Set after super shows the window, so a keyboard change during showing cannot dismiss it.
        ready = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtil.toggleKeyboard(context);
            }
        }, 100);
        // After 500 ms, a keyboard-down event closes the popup again. Each show posts new
        // runnables, and earlier ones are not removed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ready = true;
            }
        }, 500);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Same sequence as showAsDropDown: prepare and focus the input, show the window, clear
        // ready, toggle the keyboard at 100 ms and set ready at 500 ms.
        commentView.showInput();
        commentView.commentEdit.requestFocus();
        commentView.shadowView.setVisibility(View.VISIBLE);
        super.showAtLocation(parent, gravity, x, y);
        ready = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtil.toggleKeyboard(context);
            }
        }, 100);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ready = true;
            }
        }, 500);
    }
}
