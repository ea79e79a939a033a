/*
 * Shows a popup that either offers to bind a Payoneer account or shows one bound account for
 * withdrawal, and reports taps to an AccountPopListener. setAccountState stores the mode and
 * account, then calls updateState to switch between the two child views and restyle the account
 * row. The click handlers read the same two fields, so a tap only acts in the mode last set.
 * Dismissing clears both fields, so setAccountState must run again before each show for taps to do
 * anything.
 */
package com.galmeto.fillmoney.payoneer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galmeto.kkcommon.okhttp.bean.WithDrawAccountInfo;
import com.galmeto.kkcommon.pop.BasePopup;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.SpanUtils;
import com.galmeto.kkfillmoney.R;
import com.noober.background.drawable.DrawableCreator;

public class PayoneerAccountPop extends BasePopup {
    private View contentView;
    private View noAccountView;
    private TextView bindAccountTip;

    private View payoneerAccountView;
    private TextView accountTypeTv;
    private TextView accountEmailTv;
    private ImageView payoneerAccountCheckImg;
    private TextView reviewingTv;

    /**
     * Starts as no_account so the updateState call made during construction has a mode to switch
     * on; the dismiss listener later sets it to null.
     */
    private AccountState accountState = AccountState.no_account;
    /**
     * Null or the object from setAccountState; status 1 makes the account selectable, any other
     * status means it is under review.
     */
    private WithDrawAccountInfo accountInfo;
    private AccountPopListener listener;

    public PayoneerAccountPop(Context context, AccountPopListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.kk_payoneer_accounts_pop, null));
        this.listener = listener;
        contentView = getContentView();
        initViews();
        // Once both fields are cleared, the bind and check handlers ignore taps until
        // setAccountState is called again.
        setOnDismissListener(() -> {
            accountState = null;
            accountInfo = null;
        });
    }

    /**
     * A selected row gets a horizontal gradient at angle 0 between two theme colors, any other row
     * a flat grey fill; both use 6dp corners converted to pixels.
     */
    private Drawable buildBackground(boolean isSelected) {
        if (isSelected) {
            return new DrawableCreator.Builder()
                    .setGradient(DrawableCreator.Gradient.Linear)
                    .setGradientAngle(0)
                    .setGradientColor(AppUtil.getColor(R.color.kk_698dfe), AppUtil.getColor(R.color.kk_5c6af7))
                    .setCornersRadius(AppUtil.dpToPx(6.0F))
                    .build();
        } else {
            return new DrawableCreator.Builder()
                    .setSolidColor(AppUtil.getColor(R.color.kk_C9CCD6))
                    .setCornersRadius(AppUtil.dpToPx(6.0F))
                    .build();
        }

    }

    private void initViews() {

        contentView.findViewById(R.id.close_btn_img).setOnClickListener((v) -> dismiss());

        noAccountView = contentView.findViewById(R.id.no_account_v);
        bindAccountTip = contentView.findViewById(R.id.bind_account_tip_tv);
        contentView.findViewById(R.id.bind_account_btn).setOnClickListener((v) -> {
            // The null check is needed because dismissing the popup sets accountState to null.
            if (accountState != null && accountState == AccountState.no_account) {
                NullSafe.ifPresent(listener, l -> l.onBindAccountClick());
            }
        });

        payoneerAccountView = contentView.findViewById(R.id.payoneer_account_v);
        accountTypeTv = contentView.findViewById(R.id.account_type_tv);
        accountEmailTv = contentView.findViewById(R.id.account_email_tv);
        payoneerAccountCheckImg = contentView.findViewById(R.id.payoneer_account_check_img);
        payoneerAccountCheckImg.setOnClickListener((v) -> {
            // In account mode a status other than 1 only shows the reviewing toast, and status 1
            // passes accountInfo to onAccountSelected; with no accountInfo nothing happens.
            if (accountState != null && accountState == AccountState.account) {
                if (accountInfo == null) return;
                if (accountInfo.status != 1) {
                    AppUtil.showToastResId(R.string.kk_payoneer_reviewing_tip);
                    return;
                }
                NullSafe.ifPresent(listener, l -> l.onAccountSelected(accountInfo));
            }
        });
        reviewingTv = contentView.findViewById(R.id.payoneer_account_reviewing_tv);
        // A tap anywhere on the row reuses the check image's handler, so the same status rules
        // apply.
        payoneerAccountView.setOnClickListener((v) -> payoneerAccountCheckImg.performClick());

        // Both labels are built once here; updateState never touches bindAccountTip or
        // accountTypeTv, so their text stays fixed for the popup's lifetime.
        SpanUtils spanUtils = SpanUtils.t(bindAccountTip);
        spanUtils.a(AppUtil.getResStringApp(R.string.kk_no_payoneer_account_tip_1));
        spanUtils.h(20);
        spanUtils.c(R.drawable.kk_payoneer_icon_translate_bg, 2);
        spanUtils.h(20);
        spanUtils.a(AppUtil.getResStringApp(R.string.kk_no_payoneer_account_tip_2));
        spanUtils.l();

        SpanUtils spanUtilsAccount = SpanUtils.t(accountTypeTv);
        spanUtilsAccount.c(R.drawable.kk_payoneer_icon_white_bg, 2);
        spanUtilsAccount.h(20);
        spanUtilsAccount.a(AppUtil.getResStringApp(R.string.kk_payoneer_account_name));
        spanUtilsAccount.l();

        updateState();
    }

    /**
     * Only account mode fills in the row. With info, status 1 shows the check image on the
     * gradient and any other status shows the reviewing label on grey. With no info, the email is
     * blanked, the background is grey and the check image is shown.
     */
    private void updateState() {
        switch (accountState) {
            case no_account:
                noAccountView.setVisibility(View.VISIBLE);
                payoneerAccountView.setVisibility(View.GONE);
                break;
            case account:
                noAccountView.setVisibility(View.GONE);
                payoneerAccountView.setVisibility(View.VISIBLE);
                NullSafe.ifPresentOrElse(accountInfo, (info) -> {
                    accountEmailTv.setText(TextUtils.isEmpty(accountInfo.email) ? "" : accountInfo.email);
                    payoneerAccountView.setBackground(buildBackground(info.status == 1));
                    if (info.status == 1) {
                        reviewingTv.setVisibility(View.GONE);
                        payoneerAccountCheckImg.setVisibility(View.VISIBLE);
                    } else {
                        reviewingTv.setVisibility(View.VISIBLE);
                        payoneerAccountCheckImg.setVisibility(View.GONE);

                    }
                }, () -> {
                    accountEmailTv.setText("");
                    payoneerAccountView.setBackground(buildBackground(false));
                    reviewingTv.setVisibility(View.GONE);
                    payoneerAccountCheckImg.setVisibility(View.VISIBLE);
                });
                break;
        }
    }

    public void setAccountState(AccountState accountState, @Nullable WithDrawAccountInfo info) {
        // A null state is ignored and keeps the previous mode and account; otherwise a null info
        // clears the stored account.
        if (accountState == null) return;
        this.accountState = accountState;
        if (null != info) {
            // The stored clone, not info itself, is what onAccountSelected later receives.
            this.accountInfo = info.clone();
        } else {
            this.accountInfo = null;
        }
        updateState();
    }

    public interface AccountPopListener {
        void onBindAccountClick();

        void onAccountSelected(final WithDrawAccountInfo info);
    }

    public enum AccountState {
        no_account,
        account
    }
}
