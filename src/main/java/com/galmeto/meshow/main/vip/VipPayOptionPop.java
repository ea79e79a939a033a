/*
 * Popup for choosing how to pay for a subscription SKU that is passed in through
 * setSelectedSkuDetail. Tapping a payment row sets payMethod and refreshes the check marks.
 * Pay-now passes the method and SKU to the callback, then dismisses. setSelectedSkuDetail must be
 * called before pay-now is tapped, or null is passed.
 */
package com.galmeto.meshow.main.vip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.billingclient.api.SkuDetails;
import com.galmeto.future.R;
import com.galmeto.kkcommon.callback.BiConsumer;
import com.galmeto.kkcommon.pop.BasePopup;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;

public class VipPayOptionPop extends BasePopup {
    /**
     * Handed unchanged to the callback on pay-now; it is not checked for null.
     */
    public SkuDetails selectedSkuDetail;

    private View contentView;
    private View bottomLayout;
    private ImageView paypalCheckImg;
    private ImageView googleCheckImg;
    public BiConsumer<Integer, SkuDetails> callback;
    /**
     * Defaults to Google Play; it is never reset, so a choice carries over to later shows of the
     * same popup.
     */
    private int payMethod = 2;

    public VipPayOptionPop(Context context, BiConsumer<Integer, SkuDetails> callback) {
        super(LayoutInflater.from(context).inflate(R.layout.kk_vip_pay_option_pop, null));
        contentView = getContentView();
        this.callback = callback;
        initViews();
    }

    private void initViews() {
        bottomLayout = contentView.findViewById(R.id.vip_pay_option_bottom);
        contentView.findViewById(R.id.vip_pay_option_root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int[] location = new int[2];
                bottomLayout.getLocationOnScreen(location);
                // Touches above the bottom panel dismiss the popup; returning false leaves the
                // event unconsumed.
                if (motionEvent.getRawY() < location[1]) {
                    dismiss();
                }
                return false;
            }
        });

        paypalCheckImg = contentView.findViewById(R.id.paypal_select_img);
        googleCheckImg = contentView.findViewById(R.id.google_select_img);
        contentView.findViewById(R.id.paypal_item).setOnClickListener(view -> {
            payMethod = 1;
            updatePayMethodUi();
        });
        contentView.findViewById(R.id.google_item).setOnClickListener(view -> {
            payMethod = 2;
            updatePayMethodUi();
        });
        contentView.findViewById(R.id.pay_now_btn).setOnClickListener(view -> {
            // The callback runs before dismiss, then the pay event is reported with the chosen
            // method.
            NullSafe.ifPresent(callback, consumer -> consumer.accept(payMethod, selectedSkuDetail));
            dismiss();
            EventReporter.report("buy_vip_pay", "buy_vip_pay_now_click", "payMethod", String.valueOf(payMethod));
        });
        // Syncs the check marks with the default method; this also sends one method-click event at
        // construction.
        updatePayMethodUi();
    }

    private void updatePayMethodUi() {
        // 1 = PayPal, 2 = Google Play
        switch (payMethod) {
            case 1:
                paypalCheckImg.setSelected(true);
                googleCheckImg.setSelected(false);
                // Reported on every row tap, including repeated taps on the method already
                // selected.
                EventReporter.report("buy_vip_pay", "buy_vip_pay_method_click", "payMethod", String.valueOf(payMethod));
                break;
            case 2:
                paypalCheckImg.setSelected(false);
                googleCheckImg.setSelected(true);
                EventReporter.report("buy_vip_pay", "buy_vip_pay_method_click", "payMethod", String.valueOf(payMethod));
                break;
        }
    }

    /**
     * After this call, pay-now only dismisses the popup and reports the event.
     */
    public void releaseCallback() {
        callback = null;
    }

    public void setSelectedSkuDetail(SkuDetails skuDetail) {
        selectedSkuDetail = skuDetail;
    }
}
