/*
 * Supplies rows for a list of purchasable amounts under one payment method. Each row shows the
 * price worked out from the method's rate, an optional adjustment line, and the amount with a
 * currency label chosen by payment type. Callers give the amounts through setAmounts and the click
 * handler through setItemClickListener. The handler is attached only when a row is first inflated,
 * so it must be set before rows are created. Each row layout carries its amount as a tag keyed by
 * R.string.paypal_buybtn_tag, so the shared handler can tell which amount was tapped.
 */
package com.galmeto.fillmoney.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.payment.PaymentHelper;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkfillmoney.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PaymentAmountAdapter extends BaseAdapter {

    private Context context;
    private List<Integer> amounts;
    /**
     * Read on every getView call for the type, rate, rateBase, adjust and config values.
     */
    private PaymentHelper payment;

    /**
     * Stays null until setItemClickListener is called. Recycled rows are never given a new
     * listener.
     */
    private View.OnClickListener itemClickListener = null;

    public PaymentAmountAdapter(Context context, PaymentHelper payment) {
        this.context = context;
        amounts = new ArrayList<>();
        this.payment = payment;
    }


    /**
     * A null list is ignored. Otherwise the adapter keeps the caller's list itself, and clear()
     * empties the list it held before, unless it is the same list. The adapter is not notified here.
     */
    public void setAmounts(List<Integer> amounts) {
        if (amounts == null) {
            return;
        }
        if (this.amounts != amounts) {
            this.amounts.clear();
        }
        this.amounts = amounts;
    }


    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return amounts.size();
    }

    @Override
    public Object getItem(int position) {
        return amounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the root view's layout_ attributes from XML are
            // not applied.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.kk_charge_goods_list_item, null);
            holder = new ViewHolder();
            holder.itemLayout = convertView.findViewById(R.id.item_layout);
            holder.icon = convertView.findViewById(R.id.xcoin_icon);
            holder.moneyText = convertView.findViewById(R.id.money);
            holder.adjustText = (TextView) convertView.findViewById(R.id.money_adjust);
            holder.buyText = convertView.findViewById(R.id.buy);
            convertView.setTag(holder);
            holder.itemLayout.setOnClickListener(itemClickListener);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // setTag(int, Object) needs a resource id as key, so a string resource id is used as the
        // key here.
        holder.itemLayout.setTag(R.string.paypal_buybtn_tag, amounts.get(position));
        int amount = amounts.get(position);
        // Any payment type not named in the switch keeps the dollar label.
        int currencyUnit = R.string.kk_num_dollars;

        // currency unit shown for each payment type
        switch (payment.type) {
            case 10:
                currencyUnit = R.string.kk_num_dollars;
                break;

            case 62:
            case 64:
            case 65:
                currencyUnit = R.string.kk_num_inr;
                break;

            case 69:
                currencyUnit = R.string.kk_num_dollars;
                break;

            case 96:
            case 99:
                currencyUnit = R.string.kk_num_qpay;
                break;

            case 80:
            case 81:
            case 82:
                currencyUnit = R.string.kk_num_bkash;
                break;

            case 55:
                currencyUnit = R.string.kk_num_ksh;
                break;
            case 56:
                currencyUnit = R.string.kk_num_pkr;
                break;
            case 57:
                currencyUnit = R.string.kk_num_rs;
                break;
            case 94:
                currencyUnit = R.string.kk_num_idr;
                break;
            case 95:
                currencyUnit = R.string.kk_num_idr;
                break;
        }

        long realMoney;
        PaymentHelper payment = this.payment;
        // A nonzero rateBase takes priority. For example, amount 100, rate 75 and rateBase 10 give
        // 100 * 75 / 10 = 750. The cast to long is applied before multiplying, and the division
        // truncates.
        if (payment.rateBase != 0) {
            realMoney = (long) amount * payment.rate / payment.rateBase;
        } else {
            if (payment.config == null) {
                // With no rateBase and no config, the price is the plain product. For example,
                // rate 3 and amount 100 give 300.
                realMoney = payment.rate * amount;
            } else {
                // With a config, its payRate over baseRate is used. For example, payRate 3,
                // baseRate 2 and amount 100 give 150.
                realMoney = (long) amount * payment.config.payRate / payment.config.baseRate;
            }
        }
        // The adjustment is worked out only when config is null. For example, adjust 2 and amount
        // 100 give 200, which is taken off realMoney. With a config, adjustMoney stays 0, so the
        // full price shows next to a formatted zero adjustment. Math.abs means a negative adjust
        // is also subtracted.
        if (payment.adjust != 0) {
            long adjustMoney = 0L;
            if (payment.config == null) {
                adjustMoney = payment.adjust * amount;
            }
            holder.moneyText.setText(AppUtil.formatMoney(realMoney - Math.abs(adjustMoney)));
            holder.adjustText.setText(String.format(Locale.US, context.getString(R.string.kk_payment_adjust), AppUtil.formatMoney(Math.abs(adjustMoney))));
        } else {
            holder.moneyText.setText(AppUtil.formatMoney(realMoney));
            holder.adjustText.setText("");
        }
        // The currency resource is a format pattern that receives the amount as a string, with "=
        // " put in front of it.
        holder.buyText.setText(String.format(Locale.US, "= " + this.context.getString(currencyUnit), String.valueOf(amount)));

        return convertView;
    }

    /**
     * Kept in the row view's tag so that recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        View itemLayout;
        ImageView icon;
        TextView moneyText;
        TextView buyText;
        TextView adjustText;
    }


}
