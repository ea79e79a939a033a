/*
 * Dialog that collects a code in a VerificationCodeView and passes it, or a forgot-password tap,
 * to a PasswordCallback. The confirm button is enabled only once the code has at least six
 * characters. The owner replies through handleResult: success dismisses the dialog and failure
 * shows a shaking error text. Dismissing or cancelling runs release, which clears the callback and
 * stops the animations.
 */
package com.galmeto.fillmoney.payoneer;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.widget.VerificationCodeView;
import com.galmeto.kkfillmoney.R;

/**
 * 输入兑换密码
 */
public class PayPasswordDialog extends Dialog {

    private VerificationCodeView codeInput;
    private TextView errorTipView;
    private Button confirmButton;
    private Animation shakeAnimation;
    private PasswordCallback callback;

    /**
     * The soft keyboard is requested 300 ms after the dialog is shown, posted on the input view,
     * rather than at construction time.
     */
    protected PayPasswordDialog(Context context, PasswordCallback callback) {
        super(context, R.style.Theme_KKDialog);
        setContentView(R.layout.kk_input_exchange_password_layout);
        setCancelable(true);
        this.callback = callback;
        initViews();
        // Release is hooked to both dismiss and cancel, so a closed dialog no longer keeps the
        // caller's callback.
        setOnDismissListener(dialog -> release());
        setOnCancelListener(dialog -> release());
        setOnShowListener(dialog -> {
            codeInput.postDelayed(() -> codeInput.showSoftInput(), 300);
        });
    }

    private void initViews() {
        findViewById(R.id.close_btn).setOnClickListener(v -> dismiss());

        codeInput = (VerificationCodeView) findViewById(R.id.exchange_pwd_input_vcv);
        // confirmButton is only assigned further down in this method, so this listener depends on
        // no text change arriving before initViews returns.
        codeInput.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
            @Override
            public void onTextChange(View v, String result) {
                // For example "12345" disables the button and "123456" enables it; null or empty
                // text also disables it.
                if (TextUtils.isEmpty(result) || result.length() < 6) {
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setEnabled(true);
                }
            }

            @Override
            public void onComplete(View v, String result) {

            }
        });

        errorTipView = findViewById(R.id.exchange_pwd_incorrect_tip_tv);

        confirmButton = (Button) findViewById(R.id.exchange_pwd_confirm_btn);
        // The callback is read at tap time, so a tap after release finds the null that release
        // left.
        confirmButton.setOnClickListener(v -> NullSafe.ifPresent(callback,
                (cb) -> cb.onPasswordEntered(codeInput.getResult())));

        findViewById(R.id.exchange_foget_pwd_tv).setOnClickListener(v -> NullSafe.ifPresent(callback,
                (cb) -> cb.onForgotPassword()));
    }

    /**
     * An empty message returns without touching the tip. The shake moves the tip from 0 to 10 px
     * along X over 100 ms, and the CycleInterpolator(4) makes it swing back and forth four times.
     * It is built once and reused, and clearing the view's animation first restarts the shake on
     * every new error.
     */
    private void showError(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if(shakeAnimation == null) {
            shakeAnimation = new TranslateAnimation(0, 10, 0, 0);
            shakeAnimation.setDuration(100);
            shakeAnimation.setInterpolator(new CycleInterpolator(4));

        }
        errorTipView.clearAnimation();
        errorTipView.setText(message);
        errorTipView.startAnimation(shakeAnimation);
    }

    public void release() {
        this.callback = null;
        if (shakeAnimation != null) {
            shakeAnimation.cancel();
            // Nulling the animation means a later showError builds a new one.
            shakeAnimation = null;
        }
        if (errorTipView != null) {
            errorTipView.clearAnimation();
        }
        if (codeInput != null) {
            codeInput.release();
        }
    }

    /**
     * Meant for the owner to call after checking the password from onPasswordEntered; a failure
     * keeps the dialog open so the user can retry.
     */
    public void handleResult(boolean isSuccess, String errorMessage) {
        if (isSuccess) {
            dismiss();
        } else {
            showError(errorMessage);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public interface PasswordCallback {
        /**
         * Receives codeInput.getResult() at the moment confirm is tapped.
         */
        void onPasswordEntered(String passwordString);

        void onForgotPassword();
    }
}
