/*
 * Builds one text row per gift package for the gift package list. The package list is read once
 * from the app config's callback data when the adapter is built, and the adapter's rows follow its
 * order. Each row shows the package's top-up amount and worth, then one line per gift. The row
 * carries the top-up amount as its tag, and every row shares one click listener.
 */
package com.galmeto.fillmoney;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galmeto.kkcommon.cfg.AppConfigData;
import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.payment.PaymentItem;
import com.galmeto.kkcommon.payment.PaymentSummary;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkfillmoney.R;

import java.util.List;

/**
 * The rows of the gift package list (PackageGiftActivity): one a package of the app config's
 * packages, with the top-up that earns it, its worth and its gifts. A tap goes to the package
 * listener with the package's top-up amount (an Integer) in the row's tag.
 */
public class UserInfoParser extends BaseAdapter {

    private final Context context;
    private final List<PaymentSummary> packages;
    private View.OnClickListener packageClickListener;

    public UserInfoParser(Context context) {
        this.context = context;
        // The list is held as the config gave it, so `getCount` and `getItem` work on it directly.
        AppConfigData data = AppConfigManager.getInstance().getAppConfig().getCallback();
        packages = data.getGoods();
    }

    public void setOnPackageClickListener(View.OnClickListener listener) {
        packageClickListener = listener;
        // Refreshing rebinds the rows on screen, so they pick up the new listener too.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public PaymentSummary getItem(int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a recycled `TextView` is reused; any other view, or none, gets a fresh row.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = AppUtil.dpToPx(14.0F);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTextColor(context.getResources().getColor(R.color.kk_333333));
        PaymentSummary item = getItem(position);
        StringBuilder gifts = new StringBuilder();
        // Each gift adds its own line, so a package with gifts of count 5, unit "days" and count
        // 2, unit "cars" gains "\n5 days\n2 cars" after its main text.
        for (PaymentItem gift : item.giftList) {
            gifts.append('\n').append(gift.count).append(' ').append(gift.unit);
        }
        row.setText(context.getString(R.string.kk_package_item, item.minAmount, item.worth) + gifts);
        // The click listener reads the top-up amount back from the clicked row's tag.
        row.setTag(item.minAmount);
        row.setOnClickListener(packageClickListener);
        return row;
    }
}
