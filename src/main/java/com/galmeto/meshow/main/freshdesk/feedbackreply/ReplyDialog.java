/*
 * A dialog for adding a reply to one feedback entry: a text box with a character counter and a
 * submit button enabled only while the trimmed text is not empty. The text watcher keeps content
 * current, and submitReply sends it with feedbackId through KkApiClient while a loading dialog is
 * shown. Callers set the feedback id with setFeedbackId before the user submits. On success the
 * box is cleared and refreshListener, if set, lets the caller reload the replies.
 */
package com.galmeto.meshow.main.freshdesk.feedbackreply;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galmeto.future.R;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.SpanUtils;
import com.galmeto.kkcommon.widget.LoadingDialog;

public class ReplyDialog extends MaterialDialog {
    private View rootView;
    /**
     * The context passed in, used for the loading dialog and its activity-alive checks.
     */
    private Context context;
    private EditText replyEdit;
    private TextView countText;
    private Button submitButton;
    private Action refreshListener;

    private LoadingDialog loadingDialog;

    /**
     * Stays 0 until setFeedbackId is called, and is sent as it stands.
     */
    private long feedbackId;
    /**
     * Trimmed text of the edit box, updated on every change; it is null until the first change.
     */
    private String content;

    public ReplyDialog(Context context) {
        // The builder is made by a static method because it is needed in the super call. The
        // custom view exists only after super returns, so rootView and initViews come after it.
        super(buildReplyDialog(context));
        rootView = getCustomView();
        this.context = context;
        initViews();
    }

    private static MaterialDialog.Builder buildReplyDialog(Context context) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        // false keeps the custom layout out of a scroll wrapper.
        builder.customView(R.layout.kk_dialog_feedback_reply, false);
        builder.title(ResourceUtil.getString(R.string.kk_Reply));
        return builder;
    }

    private void dismissLoading() {
        if (loadingDialog == null) {
            return;
        }

        if (loadingDialog.isShowing() && AppUtil.isActivityAlive(context)) {
            loadingDialog.dismiss();
        }
    }

    private void initViews() {
        replyEdit = rootView.findViewById(R.id.kk_feedback_reply_edit);
        countText = rootView.findViewById(R.id.kk_feedback_reply_count);
        submitButton = rootView.findViewById(R.id.kk_feedback_reply_btn);
        // Draws 0/500 before any typing, since the watcher runs only on changes.
        updateCount(0);
        replyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                content = s.toString().trim();
                // Text made only of spaces leaves the button disabled, so an empty reply cannot be
                // sent by tapping it.
                submitButton.setEnabled(!TextUtils.isEmpty(content));
                updateCount(content.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        submitButton.setOnClickListener(v -> submitReply());
        replyEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                trackFocus("feedback_reply_description");
            }
        });
    }

    private void submitReply() {
        trackEventWithParams("feedback_reply_submit_click", "content", content);
        showLoading();
        KkApiClient.getInstance().replyFeedback(feedbackId, this.content, new ResponseCallback<BaseResponse>() {
            @Override
            public void onError(long code, String msg) {
                // A failure only closes the loading dialog. The text is kept and no message is
                // shown.
                dismissLoading();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Clearing the text runs the watcher, which resets content to empty, disables the
                // button and sets the count back to 0.
                replyEdit.setText(null);
                dismissLoading();
                AppUtil.showToastMessage(ResourceUtil.getString(R.string.kk_Successful_reply));
                NullSafe.ifPresent(refreshListener, action -> refreshListener.run());
            }
        });
    }

    private void trackFocus(String event) {
        EventReporter.trackEvent("feedback_reply_page", event);
    }

    private void trackEventWithParams(String event, String... params) {
        EventReporter.trackEventWithParams("feedback_reply_page", event, params);
    }

    /**
     * Draws the count followed by /500, so 7 gives 7/500. The number's colour depends on whether
     * it is zero.
     */
    private void updateCount(int num) {
        SpanUtils utils = SpanUtils.t(countText);
        utils.a(String.valueOf(num));
        utils.p(num == 0 ?
                ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_black_20) :
                ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_343434));
        utils.a("/500");
        utils.p(ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_black_20));
        utils.l();
    }


    /**
     * Created once and reused; shown only if it is not already showing and the activity behind the
     * context is alive.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = AppUtil.createLoadingDialog(context, ResourceUtil.getString(R.string.kk_loading));
        }

        if (loadingDialog == null) {
            return;
        }

        if (!loadingDialog.isShowing() && AppUtil.isActivityAlive(context)) {
            loadingDialog.show();
        }
    }

    public void setRefreshListener(Action refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setFeedbackId(long feedbackId) {
        this.feedbackId = feedbackId;
    }
}
