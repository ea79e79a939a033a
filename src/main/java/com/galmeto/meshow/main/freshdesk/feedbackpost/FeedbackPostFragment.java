/*
 * Collects a feedback submission made of four parts: a type picked from a radio group, a contact
 * given as email or phone, a description of at least ten characters, and optional attachments
 * handled by FeedbackPostView. initViews wires the listeners and then calls resetForm, which
 * preloads the contact last saved in CommonSetting. submitFeedback checks the inputs in order,
 * saves the contact and hands a SubmitFeedbackBean to submitToServer, which shows a loading dialog
 * while the request runs. On success the form is reset and refreshListener, if set, lets the host
 * reload its records. Activity results and destruction are passed on to the attachment helper.
 */
package com.galmeto.meshow.main.freshdesk.feedbackpost;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.y.BaseFragment;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import com.galmeto.kkcommon.okhttp.bean.FeedbackContactBean;
import com.galmeto.kkcommon.okhttp.bean.SubmitFeedbackBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.GsonUtils;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.SpanUtils;
import com.galmeto.kkcommon.widget.EditInputLayout;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.kkcommon.widget.MultiRadioGroup;
import com.galmeto.kkcommon.widget.ScrollEditText;
import com.galmeto.meshow.main.freshdesk.post.FeedbackPostView;

public class FeedbackPostFragment extends BaseFragment {
    private ScrollEditText reasonEdit;
    private EditInputLayout contactLayout;
    private EditText contactEdit;
    private TextView reasonCount;
    private RadioGroup contactRadioGroup;
    private MultiRadioGroup typeRadioGroup;
    private Button submitButton;
    /**
     * Owns the attachment picking and upload state. It is created in initViews and is null until
     * then, which is why later calls on it go through NullSafe.
     */
    private FeedbackPostView attachmentHelper;
    private TextView tipText;
    private RadioButton topUpRadio;
    private RadioButton appErrorRadio;
    private RadioButton suggestionRadio;
    private RadioButton otherRadio;

    private RadioButton emailRadio;
    private RadioButton phoneRadio;

    private LoadingDialog loadingDialog;

    /**
     * Optional; run after each successful submission.
     */
    private Action refreshListener;

    /**
     * Stays 0 until the user picks a type. Values 1 to 4 follow the order of the four type buttons
     * and match the codes FeedbackRecordAdapter labels.
     */
    private int feedbackType = 0;

    @Override
    protected int getLayoutId() {
        return com.galmeto.future.R.layout.kk_frag_feed_back_post;
    }

    @Override
    protected void initViews() {
        // The service tip is shown only from user level 15 upward, and its display is reported
        // with that threshold as the level parameter.
        if (CommonSetting.getInstance().getUserLevel() >= 15) {
            findView(com.galmeto.future.R.id.kk_feed_back_tip_view).setVisibility(View.VISIBLE);
            trackPostEvent("services_show_whatsapp", "level",
                    String.valueOf(15));
        } else {
            findView(com.galmeto.future.R.id.kk_feed_back_tip_view).setVisibility(View.GONE);
        }
        tipText = (TextView) findView(com.galmeto.future.R.id.kk_feed_back_tip);
        submitButton = (Button) findView(com.galmeto.future.R.id.kk_feedback_post_submit_btn);
        reasonCount = (TextView) findView(com.galmeto.future.R.id.kk_feed_back_reason_count);
        reasonEdit = (ScrollEditText) findView(com.galmeto.future.R.id.kk_feed_back_post_reason_edit);
        typeRadioGroup = (MultiRadioGroup) findView(com.galmeto.future.R.id.kk_feed_back_type_radio_group);
        topUpRadio = (RadioButton) findView(com.galmeto.future.R.id.kk_feed_back_radio_btn_a);
        appErrorRadio = (RadioButton) findView(com.galmeto.future.R.id.kk_feed_back_radio_btn_b);
        suggestionRadio = (RadioButton) findView(com.galmeto.future.R.id.kk_feed_back_radio_btn_c);
        otherRadio = (RadioButton) findView(com.galmeto.future.R.id.kk_feed_back_radio_btn_d);
        contactRadioGroup = (RadioGroup) findView(com.galmeto.future.R.id.kk_feed_back_contact_radio_group);
        emailRadio = (RadioButton) findView(com.galmeto.future.R.id.kk_feed_back_contact_radio_email);
        phoneRadio = (RadioButton) findView(com.galmeto.future.R.id.kk_feed_back_contact_radio_phone);
        attachmentHelper = new FeedbackPostView(rootView, getContext());
        contactLayout = (EditInputLayout) findView(com.galmeto.future.R.id.kk_feed_back_contact_edit);
        contactEdit = contactLayout.getEditext();
        contactEdit.setHint(ResourceUtil.getString(com.galmeto.future.R.string.kk_Enter_your_Email));
        // Contact input is capped at 30 characters for both email and phone.
        contactEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30) {
        }});
        contactEdit.setTextColor(ResourceUtil.getColor(R.color.kk_333333));
        // Switching between email and phone clears the field, so text typed for one kind is never
        // kept under the other's hint and input type.
        contactRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            contactEdit.setText(null);
            if (checkedId == emailRadio.getId()) {
                contactEdit.setHint(ResourceUtil.getString(com.galmeto.future.R.string.kk_Enter_your_Email));
                contactEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                trackPostClick("feedback_email_click");
            } else if (checkedId == phoneRadio.getId()) {
                contactEdit.setHint(ResourceUtil.getString(com.galmeto.future.R.string.kk_Enter_your_Telephone));
                contactEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                trackPostClick("feedback_phone_click");
            }
        });
        // Draws 0/500 before any text is typed, since the watcher runs only on changes.
        updateReasonCount(0);
        reasonEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the trimmed length, so leading and trailing spaces are not
                // counted.
                updateReasonCount(s.toString().trim().length());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        submitButton.setOnClickListener(v -> submitFeedback());
        // The helper calls back here when a chosen image is too large, and the fragment shows the
        // size warning.
        attachmentHelper.setListener(() -> showToast(getString(com.galmeto.future.R.string.kk_feedback_post_image_size)));
        typeRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == topUpRadio.getId()) {
                feedbackType = 1;
                trackPostClick("feedback_top_up_click");
            } else if (checkedId == appErrorRadio.getId()) {
                feedbackType = 2;
                trackPostClick("feedback_app_error_click");
            } else if (checkedId == suggestionRadio.getId()) {
                feedbackType = 3;
                trackPostClick("feedback_suggestion_click");
            } else if (checkedId == otherRadio.getId()) {
                feedbackType = 4;
                trackPostClick("feedback_other_click");
            }
        });
        // Runs after the contact listener is attached. resetForm checks the saved contact button
        // first, which lets the listener clear the field, and only then writes the saved contact
        // back.
        resetForm();
        // Builds the tip line from the tip string and the service number, with the number carrying
        // a clickable span.
        SpanUtils utils = SpanUtils.t(tipText);
        utils.a(getString(com.galmeto.future.R.string.kk_feed_back_post_tip_num));
        utils.p(getResources().getColor(R.color.kk_a8aab3));
        utils.a("+15550100123");
        utils.m(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                trackPostClick("services_click_whatsapp");
                openWhatsApp();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(true);
                ds.setColor(getResources().getColor(com.galmeto.future.R.color.kk_d9298b));
            }
        });
        utils.l();
    }

    private void trackPostClick(String event) {
        EventReporter.trackEvent("feedback_post_page", event);
    }

    private void trackPostEvent(String event, String... params) {
        EventReporter.trackEventWithParams("feedback_post_page", event, params);
    }

    /**
     * Draws the count followed by /500, so 12 gives 12/500. The number's colour depends on whether
     * it is zero.
     */
    private void updateReasonCount(int num) {
        SpanUtils utils = SpanUtils.t(reasonCount);
        utils.a(String.valueOf(num));
        utils.p(num == 0 ?
                ResourceUtil.getColor(R.color.kk_black_20) :
                ResourceUtil.getColor(R.color.kk_343434));
        utils.a("/500");
        utils.p(ResourceUtil.getColor(R.color.kk_black_20));
        utils.l();
    }

    private void showToast(String text) {
        AppUtil.showAlertMessage(getContext(), text);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of attachment picking arrive through the fragment, so they are passed to the
        // helper, which may not exist if the views were never built.
        NullSafe.ifPresent(attachmentHelper, helper -> helper.onActivityResult(requestCode, resultCode, data));
    }

    private void showLoading() {
        // The dialog is created once and reused. The second null check covers createLoadingDialog
        // returning null, and the dialog is shown only if it is not already showing and the host
        // activity is alive.
        if (loadingDialog == null) {
            loadingDialog = AppUtil.createLoadingDialog(getContext(), ResourceUtil.getString(com.galmeto.future.R.string.kk_loading));
        }

        if (loadingDialog == null) {
            return;
        }

        if (!loadingDialog.isShowing() && AppUtil.isActivityAlive(getContext())) {
            loadingDialog.show();
        }
    }

    private void submitFeedback() {
        trackPostClick("feedback_submit_click");
        int checkedTypeId = typeRadioGroup.getCheckedRadioButtonId();
        String contact = contactEdit.getText().toString().trim();
        String content = reasonEdit.getText().toString().trim();
        // 1 = email, 2 = phone
        int contactType = emailRadio.isChecked() ? 1 : 2;
        // Checks stop at the first failure. A type must differ from the group's default id, and
        // the contact must not be empty. An email must be well formed, though phone numbers get no
        // format check. The trimmed description needs at least 10 characters, so "  too short " (9
        // after trimming) is rejected. contactType is 2 whenever the email button is not checked.
        if (checkedTypeId == typeRadioGroup.getCheckedDefaultId()) {
            showToast(getString(com.galmeto.future.R.string.kk_Select_feedback_type));
            return;
        } else if (TextUtils.isEmpty(contact)) {
            showToast(getString(com.galmeto.future.R.string.kk_Enter_your_contact_details));
            return;
        } else if (contactType == 1 && !AppUtil.isValidEmail(contact)) {
            showToast(getString(R.string.kk_error_mailbox_format));
            return;
        } else if (content.length() < 10 || TextUtils.isEmpty(content)) {
            showToast(getString(com.galmeto.future.R.string.kk_feedback_post_reason_tip));
            return;
        }

        trackPostEvent("feedback_contact", "content", contact);
        trackPostEvent("feedback_description", "content", content);

        SubmitFeedbackBean bean = new SubmitFeedbackBean();
        bean.contactType = contactType;
        bean.contactAddress = contact;
        bean.description = content;
        bean.type = feedbackType;
        // Attachments are sent only when the helper reports a non-empty string of uploaded URLs;
        // otherwise the field stays unset.
        if (attachmentHelper != null && !TextUtils.isEmpty(attachmentHelper.getUploadedUrls())) {
            bean.attachments = attachmentHelper.getUploadedUrls();
        }

        // The contact is saved before the request is sent, so the next resetForm preloads it even
        // if the submission fails.
        FeedbackContactBean contactBean = new FeedbackContactBean();
        contactBean.contact = contact;
        contactBean.type = contactType;
        CommonSetting.getInstance().saveFeedbackContact(GsonUtils.toJson(contactBean));

        submitToServer(bean);
    }

    private void resetForm() {
        // Returns the type group to its default, so submitFeedback again asks for a type.
        typeRadioGroup.resetToDefault();
        String jsonString = CommonSetting.getInstance().getFeedbackContact();
        if (!TextUtils.isEmpty(jsonString)) {
            FeedbackContactBean contactBean = GsonUtils.fromJson(jsonString, FeedbackContactBean.class);
            if (contactBean != null) {
                // A saved type of 1 selects email and any other saved type selects phone. Checking
                // the button fires the contact listener, which clears the field, so the text must
                // be set afterwards.
                int checkDefault = contactBean.type == 1 ?
                        emailRadio.getId() : phoneRadio.getId();
                contactRadioGroup.check(checkDefault);
                contactEdit.setText(contactBean.contact);
                // Puts the cursor after the restored contact.
                contactEdit.setSelection(contactBean.contact.length());
            } else {
                contactEdit.setText(null);
            }
        } else {
            contactEdit.setText(null);
        }

        reasonEdit.setText(null);
        // Clears both the helper's data and its shown items, so no attachment from an earlier
        // submission is sent again.
        NullSafe.ifPresent(attachmentHelper, helper -> {
            helper.clearData();
            helper.refreshItems(null);
        });
    }

    private void dismissLoading() {
        if (loadingDialog == null) {
            return;
        }

        // Dismisses only while the host activity is alive, matching showLoading.
        if (loadingDialog.isShowing() && AppUtil.isActivityAlive(getContext())) {
            loadingDialog.dismiss();
        }
    }

    private void openWhatsApp() {
        // Opens the chat link in any app that handles the URL. If none does, startActivity throws,
        // the exception is printed and the event after it is not reported.
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=15550100123"));
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
            trackPostClick("services_intent_whatsapp");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void submitToServer(SubmitFeedbackBean bean) {
        showLoading();
        KkApiClient.getInstance().submitFeedback(bean, new ResponseCallback<BaseResponse>() {
            @Override
            public void onError(long code, String msg) {
                dismissLoading();
                // Shows the server message, or the numeric code when the message is empty.
                AppUtil.showToastMessage(TextUtils.isEmpty(msg) ? String.valueOf(code) : msg);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Resets the form before the toast and refresh, which empties it and reloads the
                // contact that was just saved.
                resetForm();
                dismissLoading();
                AppUtil.showToastMessage(ResourceUtil.getString(com.galmeto.future.R.string.kk_Successful_submission));
                NullSafe.ifPresent(refreshListener, action -> refreshListener.run());
                EventReporter.trackEvent("feedback_record_page", "99");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the helper free its resources along with the fragment.
        NullSafe.ifPresent(attachmentHelper, FeedbackPostView::release);
    }

    public void setRefreshListener(Action refreshListener) {
        this.refreshListener = refreshListener;
    }
}
