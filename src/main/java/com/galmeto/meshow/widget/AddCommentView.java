/*
 * Provides the comment bar shown under a news item: an input field, a send button, a delete
 * button, a shadow overlay and a two-line strip of ready-made comment labels. Touching the field
 * goes through comment-state, visitor and phone-binding checks before showInput posts a runnable
 * that reveals the bar. Keyboard state changes reported through onKeyboardStateChanged show or
 * hide it. Both typed text and tapped labels end in sendComment, which builds an AddNewsCommentReq
 * for userNews and reports the result through CommentCallBack. Show and hide run 100 ms after they
 * are requested, and release() cancels any that are still pending.
 */
package com.galmeto.meshow.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.KeyboardLayout;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.room.http.request.AddNewsCommentReq;
import com.galmeto.meshow.room.sns.httpparser.AddNewsCommentParser;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

/**
 * 添加评论view
 */
@NBSInstrumented
public class AddCommentView extends FrameLayout implements View.OnClickListener, KeyboardLayout.OnKeyboardStateListener {
    private final static String TAG = AddCommentView.class.getSimpleName();
    private CommentCallBack commentCallBack; // 评论结果的回调
    private Button addButton; // 提交按钮
    public ImageView deleteButton; // 删除按钮
    public EditText commentEdit; // 评论输入框
    public CommentaryFlowNoAddLayout commentFlow; // 自定义评论flowlayout
    /**
     * Must be set through setUserNews before sending; while it is null, sendComment does nothing.
     */
    public RoomInfo userNews; // 动态model
    private View lineView; // 分割线
    public View shadowView; // 阴影view
    private Context context;

    private LinearLayout editBase;
    // 键盘显示时为 true，此时输入框的触摸事件不再拦截
    private boolean commentDisabled = false;

    ArrayList<ChatItem> removeItems = new ArrayList<>();

    /**
     * Delegates with defStyleAttr 0; the three-argument constructor has already stored context and
     * inflated the layout by the time the assignment below runs.
     */
    public AddCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public AddCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * 发送评论
     * @param text
     */
    private void sendComment(String text){
        // With no news item there is no owner id to comment on, so the text is silently dropped.
        if(userNews == null)return;

        // Whitespace-only input counts as empty, so "   " sends nothing; the trimmed text is what
        // goes to the server.
        if(TextUtils.isEmpty(text.trim())){
            return;
        }

        // Feature-disabled accounts get the bind-phone dialog instead of a request.
        if(AppUtil.isFeatureDisabled()){
            AppUtil.showNeedBindPhoneDialog(context,R.string.kk_comment_bind_phone_hint);
            return;
        }

        // Captured as final so the callback can copy it into ChatItem.time; it is the owner id and
        // is passed in both of the request's first two long arguments.
        final long time =  userNews.ownerId;
        AddNewsCommentReq request = new AddNewsCommentReq(this.getContext(), time, userNews.ownerId, text.trim(), new Callback2<AddNewsCommentParser>() {
            @Override
            public void onResult2(AddNewsCommentParser addNewsCommentParser) {
                // Code 0 builds a full ChatItem from the trimmed text, the returned comment id,
                // the current user's settings and the current time, and hands it to
                // onCommentAdded.
                if(addNewsCommentParser.getCode() == 0){
                    ChatItem chatItem = new ChatItem();
                    chatItem.name = text.trim();
                    chatItem.userId = addNewsCommentParser.commentId;
                    chatItem.roomId = CommonSetting.getInstance().getUserId();
                    chatItem.extra = CommonSetting.getInstance().facebookToken();
                    chatItem.content = CommonSetting.getInstance().getPortraitUrl();
                    chatItem.seq = System.currentTimeMillis();
                    chatItem.time = time;
                    if (commentCallBack != null) {
                        commentCallBack.onCommentAdded(chatItem);
                    }
                    Logger.logDebug(TAG, "comment comment success rc = " + addNewsCommentParser.getCode());
                }else if(addNewsCommentParser.getCode() == 6050007){
                    ChatItem chatItem = new ChatItem();
                    chatItem.name = text.trim();
                    chatItem.userId = addNewsCommentParser.commentId;
                    if (commentCallBack != null) {
                        commentCallBack.onCommentRejected(chatItem);
                    }
                }else{
                    // Any other code is only logged, and no callback is made.
                    Logger.logWarning(TAG, "comment failed rc = " + addNewsCommentParser.getCode());
                }
            }
        }) {
            // Lists exactly the two codes that onResult2 branches on, 0 and 6050007.
            @Override
            public long[] getAcceptedCodes() {
                return new long[]{0, 6050007};
            }
        };
        // The outcome comes back through onResult2 above.
        RequestDispatcher.getInstance().submit(request);
    }

    /**
     * Posted by showInput; the listener is told first, then the separator, send button and shadow
     * appear and the field takes focus. The delete button is left to the text watcher.
     */
    private Runnable showInputRunnable = () -> {
        if (this.showFlowListener != null) this.showFlowListener.onShowChanged(true);
        lineView.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        shadowView.setVisibility(View.VISIBLE);
        commentEdit.requestFocus();
    };

    /**
     * Unlike the show runnable, this one also hides the label strip, commentFlow.
     */
    private Runnable hideInputRunnable = () -> {
        if (this.showFlowListener != null) this.showFlowListener.onShowChanged(false);
        commentEdit.clearFocus();
        lineView.setVisibility(View.GONE);
        commentFlow.setVisibility(GONE);
        addButton.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
    };

    private void initView() {
        // In the layout editor nothing is inflated, so every view field stays null.
        if (isInEditMode()) {
            return;
        }

        LayoutInflater.from(getContext()).inflate(R.layout.kk_add_comment_view, this, true);
        editBase = (LinearLayout) findViewById(R.id.edit_base);
        commentEdit = (EditText) findViewById(R.id.comment_edit);
        // Sets only the no-suggestions flag, with no input class given alongside it.
        commentEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        shadowView = findViewById(R.id.shadow_view);
        shadowView.setOnClickListener(this);
        deleteButton = (ImageView) findViewById(R.id.delete_comment);
        // Starts hidden; afterwards the text watcher alone decides whether it is shown.
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(this);
        addButton = (Button) findViewById(R.id.add_comment);
        // Starts hidden and only showInputRunnable makes it visible.
        addButton.setVisibility(View.GONE);
        addButton.setOnClickListener(this);
        lineView = findViewById(com.galmeto.bangim.R.id.line_view);
        commentFlow = (CommentaryFlowNoAddLayout) findViewById(R.id.comment_flow);
        // With two lines, the strip holds at most 20 labels.
        commentFlow.setLineNum(2);
        // Tapping a label sends its name as the comment. Visitors are sent to the login screen
        // instead.
        commentFlow.setOnFlowClickListener(new FlowLineLayout.OnFlowClickListener() {
            @Override
            public void onFlowClick(ChatItem item) {
                if (LocalSettings.getInstance().isVisitor()) {
                    context.startActivity(new Intent(context, UserLogin.class));
                    return;
                }
                if (item != null) {
                    AppUtil.hideKeyboard(getContext(), commentEdit);
                    sendComment(item.name);
                }
            }
        });

        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete button is visible exactly while the field holds at least one
                // character.
                if (s.length() > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }
            }
        });

        // Returning true stops the EditText's own touch handling, so focus and the keyboard are
        // driven here instead.
        commentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the keyboard is up the listener steps aside, and the EditText handles
                // touches normally, for example moving the cursor.
                if (commentDisabled) return false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Comment state 0 shows the disabled dialog, makes editBase focusable and
                        // consumes the touch without showing input.
                        if (LocalSettings.getInstance().getAppConfig().getCommentState() == 0) {
                            showDisabledDialog(context);
                            enableEditFocus();
                            return true;
                        }
                        if (LocalSettings.getInstance().isVisitor()) {
                            context.startActivity(new Intent(context, UserLogin.class));
                            return true;
                        }
                        if(AppUtil.isFeatureDisabled()){
                            AppUtil.showNeedBindPhoneDialog(context,R.string.kk_comment_bind_phone_hint);
                            return true;
                        }
                        showInput();
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Only state 1 toggles the keyboard on release. Take state 2: ACTION_DOWN
                        // passes every check and calls showInput, but ACTION_UP returns here
                        // without toggling the keyboard.
                        if (LocalSettings.getInstance().getAppConfig().getCommentState() != 1) {
                            return true;
                        }
                        if(AppUtil.isFeatureDisabled()){
                            return true;
                        }
                        AppUtil.toggleKeyboard(getContext());
                        break;
                }
                return true;
            }
        });

        // The same state-0 check also runs once at construction time.
        if (LocalSettings.getInstance().getAppConfig().getCommentState() == 0) {
            enableEditFocus();
        }
    }

    /**
     * Lets editBase take focus, including in touch mode.
     */
    private void enableEditFocus() {
        editBase.setFocusable(true);
        editBase.setFocusableInTouchMode(true);
    }

    /**
     * Any exception while building or showing the dialog is swallowed, so the touch handler still
     * returns normally.
     */
    private void showDisabledDialog(Context activity) {
        try {
            final Dialog dialog = new Dialog(activity, com.galmeto.bangim.R.style.Theme_KKDialog);
            View view = LayoutInflater.from(activity).inflate(R.layout.kk_dynamic_disable_comment, null);
            dialog.setTitle(null);
            view.findViewById(com.galmeto.bangim.R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    dialog.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            dialog.setContentView(view);
            dialog.show();
        } catch (Exception ignore) {}
    }

    /**
     * 键盘状态改变回调
     */
    @Override
    public void onKeyboardStateChanged(boolean isVisible) {
        // Recorded first so the touch listener sees the new state even when a dialog
        // short-circuits below.
        commentDisabled = isVisible;
        if (!isVisible) {
            hideInput();
            return;
        }

        // Keyboard is visible but the account is feature-disabled: the dialog is shown and the bar
        // stays hidden.
        if(AppUtil.isFeatureDisabled()){
            AppUtil.showNeedBindPhoneDialog(context,R.string.kk_comment_bind_phone_hint);
            return;
        }
        showInput();
    }

    /**
     * 获取editBase 的高度
     * @return
     */
    public int getEditHeight() {
        // Returns 0 before inflation and before the first measure pass.
        return editBase == null ? 0 : editBase.getMeasuredHeight();
    }

    /**
     * 清空输入框
     */
    public void clearInput() {
        if (commentEdit != null) commentEdit.setText("");
    }

    /**
     * 释放资源
     */
    public void release() {
        // Cancels show and hide runnables that are still pending, so none of them runs after
        // release; the listeners are then dropped.
        removeCallbacks(showInputRunnable);
        removeCallbacks(hideInputRunnable);
        commentCallBack = null;
        showFlowListener = null;
    }

    /**
     * 隐藏评论界面
     */
    public void hideInput() {
        // Posting is delayed by 100 ms, so callers that check visibility right away still see the
        // old state.
        postDelayed(hideInputRunnable, 100);
    }

    /**
     * 点击事件处理
     * @param v
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.shadow_view:
                hideInput();
                AppUtil.hideKeyboard(getContext(), commentEdit);
                break;
            case R.id.delete_comment:
                commentEdit.setText("");
                break;
            // Visitors are sent to the login screen and their typed text is kept.
            case R.id.add_comment:
                if (LocalSettings.getInstance().isVisitor()) {
                    context.startActivity(new Intent(context, UserLogin.class));
                    // Exits the instrumentation before the early return so every enter is paired
                    // with an exit.
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                AppUtil.hideKeyboard(getContext(), commentEdit);
                hideInput();
                // The text is read before the field is cleared; swapping these two lines would
                // send an empty string, which sendComment ignores.
                sendComment(commentEdit.getText().toString());
                commentEdit.setText("");
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    //输入界面显示状态回调
    ShowFlowListener showFlowListener;

    /**
     * 显示评论输入界面
     */
    public void showInput() {
        // Visitors are sent to the login screen and the bar never opens.
        if (LocalSettings.getInstance().isVisitor()) {
            context.startActivity(new Intent(context, UserLogin.class));
        } else {
            postDelayed(showInputRunnable, 100);
        }
    }

    /**
     * 显示输入并打开键盘
     */
    public void showInputAndOpenKeyboard() {
        showInput();
        // The keyboard toggles immediately, while the bar's views appear 100 ms later through the
        // posted runnable.
        if (!LocalSettings.getInstance().isVisitor()) AppUtil.toggleKeyboard(context);
    }

    /**
     *
     * 返回评论结果回调
     */
    public void setCommentCallBack(CommentCallBack commentCallBack) {
        this.commentCallBack = commentCallBack;
    }

    /**
     * 按钮展示回调接口
     * @param showFlowListener
     */
    public void setShowFlowListener(ShowFlowListener showFlowListener) {
        this.showFlowListener = showFlowListener;
    }

    public void setUserNews(RoomInfo model){
        this.userNews = model;
    }

    /**
     * 评论返回接口
     */
    public interface CommentCallBack {
        /**
         * onCommentAdded receives the fully filled item; onCommentRejected receives only name and
         * userId.
         */
        void onCommentAdded(ChatItem item);
        void onCommentRejected(ChatItem item);
    }

    /**
     * Reports whether the input bar has just been shown (true) or hidden (false).
     */
    public interface ShowFlowListener {
        void onShowChanged(boolean isShow);
    }
}
