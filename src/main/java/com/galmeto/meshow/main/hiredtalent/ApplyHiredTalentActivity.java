/*
 * Collects an application form with personal fields, an agency number, an ID photo and one of four
 * payout methods, then hands the filled ApplyHiredTalentInfo to the presenter. The selected city
 * id drives updatePaymentViews, which decides which payout radios are shown and checked. The radio
 * group's listener then swaps the matching account inputs in and out. Photo uploads go through the
 * presenter with a type code, 0 for the ID photo and 1 for the bank photo, and come back through
 * the view callbacks, which store the URLs that submitApplication requires. initView must run
 * before bindListeners, because the listeners are attached to views it looks up.
 */
package com.galmeto.meshow.main.hiredtalent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.sns.parser.ApiResult;
import com.galmeto.kkcommon.struct.ApplyHiredTalentInfo;
import com.galmeto.kkcommon.struct.City;
import com.galmeto.kkcommon.ui.TrackedPage;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.PictureChooser;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.main.mynamecard.CountrySetterActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the presenter's view and handles its own clicks for submit, country choice and both
 * upload areas.
 */
@NBSInstrumented
@TrackedPage
public class ApplyHiredTalentActivity extends BaseMvpActivity<ApplyHiredTalentView, ApplyHiredTalentPresenter> implements View.OnClickListener, ApplyHiredTalentView {
    private NestedScrollView scrollView;
    private TextInputLayout nameInput;
    private TextInputEditText nameEdit;

    private TextInputLayout phoneInput;
    private TextInputEditText phoneEdit;

    private TextInputEditText addressEdit;

    private TextInputLayout emailInput;
    private TextInputEditText emailEdit;

    private TextInputLayout nationalInput;
    private TextInputEditText nationalEdit;

    private Button submitButton;

    private TextView countryText;

    /**
     * Holds every text field on the form and is filled in initView; hideKeyboardOnScroll walks it
     * to drop the keyboard from whichever field owns it.
     */
    private List<TextInputEditText> editTexts;

    private View idImgView;

    private View idImgPk;
    private View idImgIndia;

    private ImageView idImageView;
    private ImageView bankImageView;

    /**
     * Set only by onUploadSuccess and cleared to null by onUploadFailed. submitApplication refuses
     * to send while the ID URL is empty, or while the bank URL is empty when bank payout is
     * chosen.
     */
    private String idImageUrl;
    private String bankImageUrl;

    private RadioGroup paymentGroup;

    private RadioButton bankRadio;
    private RadioButton paypalRadio;
    private RadioButton epRadio;

    private RadioButton payoneerRadio;

    private TextInputLayout epNumInput;

    private TextInputLayout payoneerAccountInput;
    private TextInputEditText epNumEdit;
    private TextInputEditText payoneerAccountEdit;
    private TextInputLayout paypalAccountInput;
    private TextInputEditText paypalAccountEdit;

    private TextInputLayout bankAccountInput;
    private TextInputEditText bankAccountEdit;

    private TextInputLayout bankNumInput;

    private TextInputEditText bankNumEdit;
    private View uploadBankView;
    private View uploadIdView;

    /**
     * Loaded once in initView and reused both for invalid text fields and for missing photo areas.
     */
    private Animation shakeAnimation;
    /**
     * May hold a negative value, but every use goes through Math.abs, so -1159 and 1159 select the
     * same payout rules and send the same id. Starts at 1097 and is replaced by the country
     * picker's result.
     */
    private int cityId;

    /**
     * Created lazily by the first showProgress and then reused by uploads and by the final submit.
     */
    private LoadingDialog progressDialog;

    private TextInputLayout agencyInput;
    private TextInputEditText agencyEdit;

    private TextView uploadBankHint;

    private View bankNumTip;

    private LoadingDialog uploadingDialog;
    /**
     * Built in initView and handed to the presenter on each upload click; it also receives every
     * activity result so it can complete its pick.
     */
    private PictureChooser mediaPicker;

    /**
     * Posted through runOnUiThread; it scrolls vertically to the view's top offset within its
     * parent.
     */
    private void scrollToView(View view) {
        runOnUiThread(() -> scrollView.scrollTo(0, view.getTop()));
    }

    /**
     * Every analytics event from this screen goes under one page key with a per-action name.
     */
    private void trackAgreementClick(String action) {
        EventReporter.report("talent_agreement_page", action);
    }

    /**
     * Each of the four show*Views helpers makes one payout method's inputs visible and hides the
     * other three methods' inputs. Only the bank variant also shows the photo upload area and the
     * account number tip.
     */
    private void showBankPaymentViews() {
        uploadBankView.setVisibility(View.VISIBLE);
        bankAccountInput.setVisibility(View.VISIBLE);
        bankNumInput.setVisibility(View.VISIBLE);
        bankNumTip.setVisibility(View.VISIBLE);
        paypalAccountInput.setVisibility(View.GONE);
        epNumInput.setVisibility(View.GONE);
        payoneerAccountInput.setVisibility(View.GONE);
    }

    private void showEpPaymentViews() {
        epNumInput.setVisibility(View.VISIBLE);
        uploadBankView.setVisibility(View.GONE);
        bankAccountInput.setVisibility(View.GONE);
        bankNumInput.setVisibility(View.GONE);
        bankNumTip.setVisibility(View.GONE);
        paypalAccountInput.setVisibility(View.GONE);
        payoneerAccountInput.setVisibility(View.GONE);
    }

    /**
     * Can be called off the UI thread, since the work is posted there. It skips showing when the
     * dialog is already visible or the activity is no longer alive.
     */
    private void showProgress() {
        runOnUiThread(() -> {
            if (progressDialog == null) {
                progressDialog = AppUtil.createLoadingDialogCancelable(ApplyHiredTalentActivity.this, ApplyHiredTalentActivity.this.getString(R.string.kk_loading), true);
            }
            if (progressDialog != null && !progressDialog.isShowing() && AppUtil.isActivityAlive(ApplyHiredTalentActivity.this)) {
                progressDialog.show();
            }
        });
    }

    private void showPaypalViews() {
        uploadBankView.setVisibility(View.GONE);
        bankAccountInput.setVisibility(View.GONE);
        bankNumInput.setVisibility(View.GONE);
        bankNumTip.setVisibility(View.GONE);
        paypalAccountInput.setVisibility(View.VISIBLE);
        epNumInput.setVisibility(View.GONE);
        payoneerAccountInput.setVisibility(View.GONE);
    }

    private void showPayoneerViews() {
        epNumInput.setVisibility(View.GONE);
        uploadBankView.setVisibility(View.GONE);
        bankAccountInput.setVisibility(View.GONE);
        bankNumInput.setVisibility(View.GONE);
        bankNumTip.setVisibility(View.GONE);
        paypalAccountInput.setVisibility(View.GONE);
        payoneerAccountInput.setVisibility(View.VISIBLE);
    }

    /**
     * Must run after setContentView, because every lookup here reads the inflated layout.
     */
    private void initView() {
        title(getString(R.string.kk_aht_title));

        editTexts = new ArrayList<>();
        scrollView = findViewById(R.id.kk_aht_nestedScrollView);

        nameEdit = findViewById(R.id.kk_aht_name_edit);
        nameInput = findViewById(R.id.kk_aht_name_input);
        phoneEdit = findViewById(R.id.kk_aht_phone_edit);
        phoneInput = findViewById(R.id.kk_aht_phone_input);
        addressEdit = findViewById(R.id.kk_aht_address_edit);
        emailEdit = findViewById(R.id.kk_aht_email_edit);
        emailInput = findViewById(R.id.kk_aht_email_input);
        nationalEdit = findViewById(R.id.kk_aht_national_edit);
        nationalInput = findViewById(R.id.kk_aht_national_input);
        submitButton = findViewById(R.id.kk_aht_apply_btn);
        countryText = findViewById(R.id.kk_aht_country_text);
        idImageView = findViewById(R.id.kk_aht_upload_id_image);
        paymentGroup = findViewById(R.id.kk_aht_payment_rg);
        bankRadio = findViewById(R.id.kk_aht_payment0);
        paypalRadio = findViewById(R.id.kk_aht_payment1);
        epRadio = findViewById(R.id.kk_aht_payment2);
        payoneerRadio = findViewById(R.id.kk_aht_payment3);

        epNumInput = findViewById(R.id.kk_aht_payment_ep_num_input);
        payoneerAccountInput = findViewById(R.id.kk_aht_payment_payoneer_account_input);

        epNumEdit = findViewById(R.id.kk_aht_payment_ep_num_edit);
        payoneerAccountEdit = findViewById(R.id.kk_aht_payment_payoneer_account_edit);

        paypalAccountInput = findViewById(R.id.kk_aht_payment_paypal_account_input);
        paypalAccountEdit = findViewById(R.id.kk_aht_payment_paypal_account_edit);

        bankAccountInput = findViewById(R.id.kk_aht_payment_bc_account_input);
        bankAccountEdit = findViewById(R.id.kk_aht_payment_bc_account_edit);
        bankNumInput = findViewById(R.id.kk_aht_payment_bc_num_input);
        bankNumEdit = findViewById(R.id.kk_aht_payment_bc_num_edit);
        uploadBankView = findViewById(R.id.kk_aht_upload_bank);
        bankImageView = findViewById(R.id.kk_aht_upload_bank_image);
        uploadIdView = findViewById(R.id.kk_aht_upload_id);

        agencyEdit = findViewById(R.id.kk_aht_agency_edit);
        agencyInput = findViewById(R.id.kk_aht_agency_input);

        uploadBankHint = findViewById(R.id.kk_aht_upload_bank_hint);
        bankNumTip = findViewById(R.id.kk_aht_payment_bc_num_edit_tip);

        idImgView = findViewById(R.id.kk_id_img_view);
        idImgPk = findViewById(R.id.kk_id_img_pk);
        idImgIndia = findViewById(R.id.kk_id_img_india);

        uploadingDialog = AppUtil.createLoadingDialog(ApplyHiredTalentActivity.this, getResources().getString(com.galmeto.bangim.R.string.kk_uploading));

        // Default city before the user picks one; the label and cityId are kept in step here and
        // in onActivityResult.
        countryText.setText(City.getCityDisplayName(1097, true));
        cityId = 1097;

        editTexts.add(nameEdit);

        editTexts.add(phoneEdit);

        editTexts.add(addressEdit);

        editTexts.add(emailEdit);

        editTexts.add(nationalEdit);

        editTexts.add(bankAccountEdit);

        editTexts.add(bankNumEdit);

        editTexts.add(paypalAccountEdit);

        editTexts.add(agencyEdit);

        editTexts.add(epNumEdit);
        editTexts.add(payoneerAccountEdit);

        // The same animation instance is started on whichever view failed validation.
        shakeAnimation = AnimationUtils.loadAnimation(this, com.galmeto.bangim.R.anim.kk_anim_view_slight_shake);

        // Runs before bindListeners, so no checked-change callback fires here; for the default
        // city 1097 the PayPal inputs appear because the default branch calls showPaypalViews
        // directly.
        updatePaymentViews();

        // The presenter uploads the picked image's cut path and treats an empty one as a failure,
        // so cropping is turned on for every pick.
        mediaPicker = new PictureChooser(this);
        mediaPicker.setCropEnabled(true);
    }

    /**
     * Posted to the UI thread; called once from initView and again after each country choice.
     */
    private void updatePaymentViews() {
        runOnUiThread(() -> {
            //按国家/地区切换可选的提现方式
            switch (Math.abs(cityId)) {
                // Cities 1159 and 1096 offer bank and PayPal, plus EP only for 1159, and show an
                // ID sample image chosen by city. Checking bank lets the group's listener swap in
                // the bank inputs, but only when the check actually moves to bank; if bank was
                // already checked, nothing changes.
                case 1159:
                case 1096:
                    payoneerRadio.setVisibility(View.GONE);
                    payoneerRadio.setChecked(false);

                    idImgView.setVisibility(View.VISIBLE);
                    idImgPk.setVisibility(Math.abs(cityId) == 1159 ? View.VISIBLE : View.GONE);
                    idImgIndia.setVisibility(Math.abs(cityId) == 1159 ? View.GONE : View.VISIBLE);
                    epRadio.setVisibility(Math.abs(cityId) == 1159 ? View.VISIBLE : View.GONE);
                    bankRadio.setVisibility(View.VISIBLE);
                    paypalRadio.setVisibility(View.VISIBLE);
                    bankRadio.setChecked(true);
                    // The bank upload hint text uses the same city test as the sample image.
                    uploadBankHint.setText(getString(Math.abs(cityId) == 1159 ? R.string.kk_apply_bank_upload_hint_pa : R.string.kk_apply_bank_upload_hint_in));

                    break;
                // City 1019 offers only Payoneer. showPayoneerViews is called directly because the
                // listener does not run when Payoneer was already checked.
                case 1019:
                    epRadio.setVisibility(View.GONE);
                    bankRadio.setVisibility(View.GONE);
                    paypalRadio.setVisibility(View.GONE);
                    paypalAccountInput.setVisibility(View.GONE);

                    idImgView.setVisibility(View.GONE);

                    payoneerRadio.setVisibility(View.VISIBLE);
                    payoneerRadio.setChecked(true);
                    showPayoneerViews();
                    break;
                // Any other city offers PayPal only.
                default:
                    epRadio.setVisibility(View.GONE);
                    bankRadio.setVisibility(View.GONE);
                    paypalRadio.setVisibility(View.VISIBLE);

                    idImgView.setVisibility(View.GONE);

                    payoneerRadio.setVisibility(View.GONE);

                    // Bank, EP and Payoneer are hidden in this branch, so a selection on any of
                    // them moves to PayPal.
                    if (epRadio.isChecked() || bankRadio.isChecked() || payoneerRadio.isChecked()) {
                        paypalRadio.setChecked(true);
                    }
                    payoneerRadio.setChecked(false);

                    // Called directly rather than left to the listener, because no check change
                    // happens when PayPal was already selected or nothing was selected yet.
                    showPaypalViews();
                    break;
            }
        });
    }

    /**
     * Text watchers clear a field's error once it has text. Focus listeners report an analytics
     * event each time a field loses focus while holding non-blank text, so one field can report
     * several times.
     */
    private void bindListeners() {
        countryText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        uploadIdView.setOnClickListener(this);
        uploadBankView.setOnClickListener(this);
        nameEdit.addTextChangedListener(new TextWatcher() {//姓名 edittext 输入监听
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Acts only while an error is shown: non-empty text turns the error off, and the
                // error stays while the field is still empty.
                if (nameInput.isErrorEnabled()) {
                    nameInput.setErrorEnabled(TextUtils.isEmpty(s.toString()));
                }
            }
        });

        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !TextUtils.isEmpty(((EditText) v).getText().toString().trim())) {
                    trackAgreementClick("name_click");
                }
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (phoneInput.isErrorEnabled()) {
                    phoneInput.setErrorEnabled(TextUtils.isEmpty(s.toString()));
                }
            }
        });

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !TextUtils.isEmpty(((EditText) v).getText().toString().trim())) {
                    trackAgreementClick("phone_click");
                }
            }
        });

        addressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !TextUtils.isEmpty(((EditText) v).getText().toString().trim())) {
                    trackAgreementClick("add_click");
                }
            }
        });

        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (emailInput.isErrorEnabled()) {
                    emailInput.setErrorEnabled(TextUtils.isEmpty(s.toString()));
                }
            }
        });

        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !TextUtils.isEmpty(((EditText) v).getText().toString().trim())) {
                    trackAgreementClick("email_click");
                }
            }
        });

        nationalEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (nationalInput.isErrorEnabled()) {
                    nationalInput.setErrorEnabled(TextUtils.isEmpty(s.toString()));
                }
            }
        });

        nationalEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus && !TextUtils.isEmpty(((EditText) v).getText().toString().trim())) {
                trackAgreementClick("id_click");
            }
        });

        // Swaps the payout inputs to match the checked radio and reports the choice; Payoneer
        // reports no event. This also fires for checks made by updatePaymentViews once listeners
        // are bound.
        paymentGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.kk_aht_payment0:
                    trackAgreementClick("bank_click");
                    showBankPaymentViews();
                    break;
                case R.id.kk_aht_payment1:
                    trackAgreementClick("paypal_click");
                    showPaypalViews();
                    break;
                case R.id.kk_aht_payment2:
                    trackAgreementClick("ep_click");
                    showEpPaymentViews();
                    break;
                case R.id.kk_aht_payment3:
                    showPayoneerViews();
                    break;
            }
        });

        // Fires on every scroll step, so the keyboard drops as soon as the form moves.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> hideKeyboardOnScroll());
    }

    /**
     * Mirrors showProgress: it is posted to the UI thread and only dismisses a dialog that is
     * showing in a live activity.
     */
    private void dismissProgress() {
        runOnUiThread(() -> {
            if (progressDialog != null && progressDialog.isShowing() && AppUtil.isActivityAlive(ApplyHiredTalentActivity.this)) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Does nothing if the layout has no EditText, and it does not turn on the layout's error
     * state.
     */
    private void focusErrorField(TextInputLayout textInputLayout) {
        //输入框抖动.
        if (null != textInputLayout && null != textInputLayout.getEditText()) {
            textInputLayout.getEditText().setFocusable(true);
            textInputLayout.getEditText().setFocusableInTouchMode(true);
            textInputLayout.getEditText().requestFocus();

            // Posted so the keyboard toggle runs after the focus request has been handled.
            textInputLayout.getEditText().post(() -> AppUtil.toggleInputMethod(ApplyHiredTalentActivity.this));

            //抖动.
            if (null != shakeAnimation) {
                textInputLayout.getEditText().startAnimation(shakeAnimation);
            }
        }
    }

    /**
     * Checks fields in form order and stops at the first problem, scrolling to it or shaking it.
     * Only when every check passes does it build the request, show the progress dialog and call
     * the presenter.
     */
    private void submitApplication() {
        //姓名不为空
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            scrollToView(nameEdit);
            focusErrorField(nameInput);
            return;
        }

        //手机号不为空且不少于6位
        if (TextUtils.isEmpty(phoneEdit.getText().toString().trim()) || phoneEdit.getText().toString().trim().length() < 6) {
            scrollToView(phoneEdit);
            focusErrorField(phoneInput);
            AppUtil.showToastMessage(getString(R.string.kk_aht_edit_phone_must));
            return;
        }

        //邮箱不为空
        if (TextUtils.isEmpty(emailEdit.getText().toString().trim())) {
            scrollToView(emailEdit);
            focusErrorField(emailInput);
            AppUtil.showToastMessage(getString(R.string.kk_Wrong_Format));
            return;
        }

        //身份证号不为空
        if (TextUtils.isEmpty(nationalEdit.getText().toString().trim())) {
            scrollToView(nationalEdit);
            focusErrorField(nationalInput);
            return;
        }

        //身份证照不为空
        if (TextUtils.isEmpty(idImageUrl)) {
            scrollToView(uploadIdView);
            uploadIdView.startAnimation(shakeAnimation);
            return;
        }

        //银行开户名、银行账号不为空,且已上传银行卡照片
        if (bankRadio.isChecked()) {
            if (TextUtils.isEmpty(bankAccountEdit.getText().toString().trim())) {
                focusErrorField(bankAccountInput);
                return;
            }

            if (TextUtils.isEmpty(bankNumEdit.getText().toString().trim())) {
                focusErrorField(bankNumInput);
                return;
            }

            // The bank photo is required only on the bank path, and it is checked after both bank
            // text fields.
            if (TextUtils.isEmpty(bankImageUrl)) {
                scrollToView(uploadBankView);
                uploadBankView.startAnimation(shakeAnimation);
                return;
            }
        }

        //paypal账号不为空
        if (paypalRadio.isChecked()) {
            if (TextUtils.isEmpty(paypalAccountEdit.getText().toString().trim())) {
                focusErrorField(paypalAccountInput);
                return;
            }
        }

        // EP and Payoneer each need only their single account field.
        if (epRadio.isChecked()) {
            if (TextUtils.isEmpty(epNumEdit.getText().toString().trim())) {
                focusErrorField(epNumInput);
                return;
            }
        }

        if (payoneerRadio.isChecked()) {
            if (TextUtils.isEmpty(payoneerAccountEdit.getText().toString().trim())) {
                focusErrorField(payoneerAccountInput);
                return;
            }
        }

        // Required. Its number format is checked when it is parsed below.
        if (TextUtils.isEmpty(agencyEdit.getText().toString().trim())) {
            focusErrorField(agencyInput);
            return;
        }

        ApplyHiredTalentInfo applyInfo = new ApplyHiredTalentInfo();
        // Stored as typed, untrimmed, although the checks above used trimmed text.
        applyInfo.name = nameEdit.getText().toString();
        applyInfo.phone = phoneEdit.getText().toString();
        // Absolute value, matching the city handling in updatePaymentViews.
        applyInfo.cityId = Math.abs(cityId);
        applyInfo.email = emailEdit.getText().toString();
        applyInfo.nationalId = nationalEdit.getText().toString();
        applyInfo.idImageUrl = idImageUrl;

        // Non-digits or a value beyond the long range stop the submit at the agency field.
        try {
            // " 123 " trims and parses to 123, while "12a" or an overlong number throws and lands
            // in the catch below.
            applyInfo.agencyId = Long.parseLong(agencyEdit.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
            focusErrorField(agencyInput);
            AppUtil.showToastMessage(getString(R.string.kk_Wrong_Format));
            return;
        }

        // Optional, and left unset when blank.
        if (!TextUtils.isEmpty(addressEdit.getText().toString().trim())) {
            applyInfo.address = addressEdit.getText().toString();
        }

        // RadioGroup keeps at most one radio checked, so at most one of these four blocks runs and
        // sets paymentType to a value from 0 to 3. Bank is the only one that fills bankAccount,
        // bankNumber and bankImageUrl instead of paymentAccount.
        if (bankRadio.isChecked()) {
            applyInfo.paymentType = 0; //银行卡提现
            applyInfo.bankAccount = bankAccountEdit.getText().toString();//银行帐户
            applyInfo.bankNumber = bankNumEdit.getText().toString();//银行账号
            applyInfo.bankImageUrl = bankImageUrl;
        }
        if (paypalRadio.isChecked()) {
            applyInfo.paymentType = 1; //paypal提现
            applyInfo.paymentAccount = paypalAccountEdit.getText().toString();//paypal账号
        }
        if (epRadio.isChecked()) {
            applyInfo.paymentType = 2; //ep提现
            applyInfo.paymentAccount = epNumEdit.getText().toString();
        }
        if (payoneerRadio.isChecked()) {
            applyInfo.paymentType = 3;
            applyInfo.paymentAccount = payoneerAccountEdit.getText().toString();
        }

        // The dialog stays up until onApplySuccess dismisses it.
        showProgress();
        mPresenter.submitApply(applyInfo);
    }

    /**
     * Visits every field because the one holding the keyboard is not tracked.
     */
    private void hideKeyboardOnScroll() {
        if (editTexts == null || editTexts.isEmpty()) {
            return;
        }

        for (int i = 0; i < editTexts.size(); ++i) {
            AppUtil.hideKeyboard(this, editTexts.get(i));
        }
    }

    /**
     * Type 0 stores and previews the ID photo and type 1 the bank photo; any other type only
     * closes the dialog and resets the picker.
     */
    @Override
    public void onUploadSuccess(String url, String path, int type) {
        dismissProgress();
        runOnUiThread(() -> {
            switch (type) {
                case 0:
                    idImageUrl = url;
                    AvatarImageLoader.loadImage(ApplyHiredTalentActivity.this, url, idImageView);
                    break;
                case 1:
                    bankImageUrl = url;
                    AvatarImageLoader.loadImage(ApplyHiredTalentActivity.this, url, bankImageView);
                    break;
            }

            if (mediaPicker != null) {
                mediaPicker.reset();
            }
        });
    }

    @Override
    public void onUploadStart() {
        // Called by the presenter right after it queues the upload task.
        showProgress();
    }

    /**
     * Clearing the stored URL makes submitApplication ask for this photo again, even if an earlier
     * upload had succeeded.
     */
    @Override
    public void onUploadFailed(int type) {
        dismissProgress();
        switch (type) {
            case 0:
                idImageUrl = null;
                break;
            case 1:
                bankImageUrl = null;
                break;
        }
        AppUtil.showToastResId(com.galmeto.bangim.R.string.kk_upload_failed);
    }

    /**
     * Called for every response to the apply request; on a non-success result the dialog closes
     * and the form stays open with its input.
     */
    @Override
    public void onApplySuccess(ApiResult apiResult) {
        dismissProgress();
        if (apiResult.isSuccess()) {
            AppUtil.showToastMessage(getString(R.string.kk_Submit_successfully));
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker sees every result first, including the country picker's, before the null-data
        // check below.
        if (mediaPicker != null) {
            mediaPicker.onActivityResult(requestCode, resultCode, data);
        }

        // A result without data is ignored for the country update, even with RESULT_OK.
        if (data == null) return;
        if (resultCode == Activity.RESULT_OK) {
            // Request code 1 is the country picker started from onClick, and 1097 is the fallback
            // when the result carries no cityId.
            if (requestCode == 1) {
                countryText.setText(City.getCityDisplayName(data.getIntExtra("cityId", 1097), true));
                cityId = data.getIntExtra("cityId", 1097);
                updatePaymentViews();
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The upload areas pass type 0 or 1, which the presenter hands back unchanged to the
        // upload callbacks.
        switch (v.getId()) {
            case R.id.kk_aht_apply_btn:
                trackAgreementClick("submit_click");
                submitApplication();
                break;
            case R.id.kk_aht_country_text:
                trackAgreementClick("country_click");
                Intent intent = new Intent(this, CountrySetterActivity.class);
                // Passes the current cityId as an extra; the choice returns to onActivityResult
                // under request code 1.
                intent.putExtra("cityId", cityId);
                startActivityForResult(intent, 1);
                break;
            case R.id.kk_aht_upload_id:
                trackAgreementClick("id_upload_click");
                mPresenter.uploadImage(0, mediaPicker);
                break;
            case R.id.kk_aht_upload_bank:
                mPresenter.uploadImage(1, mediaPicker);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ApplyHiredTalentActivity.class.getName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_apply_hired_talent);
        int type = getIntent().getIntExtra("type", 0);
        // setContentView inflates the layout, then initView looks up views, then bindListeners
        // attaches to them; reordering leaves fields null when used.
        initView();
        bindListeners();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This and the following lifecycle methods bracket each super call with the
        // instrumentation agent's hooks.
        NBSActionInstrumentation.onKeyDownAction(keyCode, ApplyHiredTalentActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ApplyHiredTalentActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ApplyHiredTalentActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ApplyHiredTalentActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ApplyHiredTalentActivity.class.getName());
        super.onStop();
    }
}
