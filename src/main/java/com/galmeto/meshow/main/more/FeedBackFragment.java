/*
 * Collects a feedback text and a contact value and sends them, with the feedback type and device
 * info, through HttpManager when the submit button is tapped. The reply comes back as an
 * AppMessage through the EventManager listener registered in initViews. onMessage first closes the
 * loading dialog opened by the submit tap. It then either shows the login-invalid dialog for two
 * specific return codes, or, for message type 10007001, shows an error toast or notifies the
 * SuccessCallback. feedbackType is set by the two-argument constructor or restored from the "TYPE"
 * argument in onCreate, and it picks the hint shown in the reason field.
 */
package com.galmeto.meshow.main.more;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.lxj.xpopup.R;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.y.BaseFragment;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.ServerTask;
import com.galmeto.kkcommon.struct.DeviceInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.room.http.HttpManager;
import com.galmeto.meshow.room.http.PageDataHolder;

/**
 * 反馈提交fragment
 */
@SuppressLint("ValidFragment")
public class FeedBackFragment extends BaseFragment implements EventManager.Listener {

    /**
     * Stays null if initViews returned early; onDestroy checks for null so it only unregisters a
     * listener that was actually registered.
     */
    private String listenerId; //注册事件监听返回的id
    /**
     * Holds the ServerTask returned for each submit tap; it is created in initViews, so a tap can
     * only happen after it exists.
     */
    private PageDataHolder feedbackSender;
    private LoadingDialog loadingDialog;

    private EditText reasonEdit;
    private EditText numEdit;
    private Button submitButton;

    /**
     * Values 0, 1 and 2 each select a reason hint in initViews; any other value leaves the
     * layout's default hint.
     */
    private int feedbackType;
    /**
     * Only the two-argument constructor sets this, so a fragment built through the empty
     * constructor has no callback and a successful reply is not reported to anyone.
     */
    private SuccessCallback callback;

    /**
     * Used when the fragment is re-created without arguments from the caller; feedbackType is then
     * read back from the arguments in onCreate.
     */
    public FeedBackFragment() {
    }

    public FeedBackFragment(int type, SuccessCallback callback) {
        this.feedbackType = type;
        this.callback = callback;
        // The type is also put in the arguments so onCreate can restore it after the fragment is
        // re-created, where the field set above would be lost.
        Bundle args = new Bundle();
        args.putInt("TYPE", type);
        setArguments(args);
    }

    @Override
    public void onMessage(AppMessage msg) {

        // Runs before any branch, so the dialog opened on submit closes on every reply, including
        // errors and the invalid-token case.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // token 失效
        if (msg.getReturnCode() == 30001005L || msg.getReturnCode() == 30001007L) {
            // The dialog is shown only while the host activity is not finishing; in both cases the
            // return below skips the message-type switch.
            if (!getActivity().isFinishing()) {
                AppUtil.showLoginInvalidDialog(getContext(), getContext().getString(R.string.app_name),
                        getString(com.galmeto.bangim.R.string.kk_error_http_invalid_token), false);
            }
            return;
        }
        switch (msg.getMessageType()) {
            case 10007001:
                // A non-zero code is turned into user text by ErrorCodes; only a zero code counts
                // as success.
                if (msg.getReturnCode() != 0) {
                    AppUtil.showToastMessage(ErrorCodes.getErrorMessage(msg.getReturnCode()));
                } else {
                    if (null != callback) {
                        callback.onSuccess();
                    }
                }
                break;
        }
    }

    @Override
    protected void initViews() {
        // Returning here also skips listener registration, so no replies are received and
        // listenerId stays null.
        if (rootView == null) {
            return;
        }
        // Registering before the submit listener is attached means a reply to any submit from this
        // screen can reach onMessage.
        listenerId = EventManager.getInstance().register(this);
        feedbackSender = new PageDataHolder();
        reasonEdit = (EditText) rootView.findViewById(com.galmeto.future.R.id.kk_feed_back_reason_edit);
        numEdit = (EditText) rootView.findViewById(com.galmeto.future.R.id.kk_feed_back_num_edit);
        numEdit.setHint(com.galmeto.future.R.string.more_setting_feedback_contect_title);
        submitButton = (Button) findView(com.galmeto.future.R.id.kk_feed_back_btn);
        switch (feedbackType) {
            case 0:
                reasonEdit.setHint(getString(com.galmeto.future.R.string.more_setting_feedback_product_hint));
                break;
            case 1:
                reasonEdit.setHint(getString(com.galmeto.future.R.string.more_setting_feedback_app_hint));
                break;
            case 2:
                reasonEdit.setHint(getString(com.galmeto.future.R.string.more_setting_feedback_other_hint));
                break;
        }

        // The submit button is enabled only while the reason field is non-empty; the contact field
        // is never checked. The button's state before the first edit comes from the layout.
        reasonEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        submitButton.setOnClickListener(v -> {
            // Creates the dialog on the first tap only; later taps reuse it, and the isShowing
            // check stops it being shown twice.
            NullSafe.runIfNull(loadingDialog, () -> loadingDialog = AppUtil.createLoadingDialog(getContext(), getString(com.galmeto.future.R.string.kk_loading)));
            NullSafe.ifPresent(loadingDialog, (dialog) -> {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            });
            // The text of both fields is sent as entered, including an empty contact value; a null
            // task is not queued.
            ServerTask task = HttpManager.getInstance().sendFeedback(reasonEdit.getText().toString(), numEdit.getText().toString(), feedbackType, DeviceInfo.getInstance());
            if (task != null && feedbackSender != null) {
                feedbackSender.addTask(task);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the type saved by the two-argument constructor; with no arguments the field
        // keeps its default of 0.
        if (getArguments() != null) {
            feedbackType = getArguments().getInt("TYPE");
        }
    }

    @Override
    protected int getLayoutId() {
        return com.galmeto.future.R.layout.kk_fragment_feed_back;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(listenerId != null) EventManager.getInstance().unregister(listenerId);
    }
}
