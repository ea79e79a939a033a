package com.galmeto.fillmoney;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.payment.UnipinPayments;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkfillmoney.R;

/**
 * Lets the user pick a channel of a payment service (its UnipinPayments configs): a dialog, shown
 * at once, with a title row and one row per config, the config in the row's tag. A tap on any row
 * closes the dialog and goes to the listener; the title row carries no config.
 */
public class PaymentConfigChooser {

    private final Dialog dialog;

    public PaymentConfigChooser(Context context, UnipinPayments payments, boolean cancelable, View.OnClickListener listener) {
        dialog = new Dialog(context, R.style.Theme_KKDialog);
        dialog.setCancelable(cancelable);
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setBackgroundColor(context.getResources().getColor(R.color.kk_ffffff));
        View.OnClickListener onRow = v -> {
            dialog.dismiss();
            listener.onClick(v);
        };
        rows.addView(row(context, context.getString(R.string.kk_choose_payment_channel), onRow));
        if (payments != null && payments.paymentConfigs != null) {
            for (UnipinPayments.PaymentConfigsBean config : payments.paymentConfigs) {
                TextView row = row(context, TextUtils.isEmpty(config.type) ? config.channel : config.type, onRow);
                row.setTag(config);
                rows.addView(row);
            }
        }
        dialog.setContentView(rows);
        dialog.show();
    }

    private static TextView row(Context context, String text, View.OnClickListener onRow) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(context.getResources().getColor(R.color.kk_333333));
        int padding = AppUtil.dpToPx(14.0F);
        row.setPadding(padding, padding, padding, padding);
        row.setOnClickListener(onRow);
        return row;
    }
}
