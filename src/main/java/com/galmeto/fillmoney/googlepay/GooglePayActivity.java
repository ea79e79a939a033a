/*
 * Lists the Google Play coin products and starts a purchase when one is tapped. The screen shows
 * its loading view while billing connects. Once the billing listener reports ready, the app's
 * product ids are queried for their Play details. An empty answer, or a failed setup, replaces the
 * loading view with an unavailable message. A purchase error sends the user to the failure page.
 */
package com.galmeto.fillmoney.googlepay;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.galmeto.fillmoney.BasePaymentActivity;
import com.galmeto.fillmoney.billing.BillingManager;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.okhttp.bean.SkuInfo;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkfillmoney.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-up through Google Play (payment type 18): once the app's billing is connected, the coin
 * products are listed with their Play price, and a tap buys one. A purchase is verified by the
 * app's GooglePayHelper; one that can't be made opens the failure page.
 */
public class GooglePayActivity extends BasePaymentActivity {
    private static final String TAG = "GooglePayActivity";

    private BillingManager billingManager;
    /**
     * Kept in the order of the details response, so a list row's position picks its product.
     */
    private final List<SkuDetails> products = new ArrayList<>();
    /**
     * The user the coins go to: the current user, or another user passed in the intent.
     */
    private long topUpUserId;

    private final BillingManager.BillingListener billingListener = new BillingManager.BillingListener() {
        @Override
        public void onBillingSetupFailed(int responseCode) {
            Logger.logDebug(TAG, "billing setup failed " + responseCode);
            // The message takes the place of the product list, so the user sees why nothing is
            // offered.
            showErrorMessage(getString(R.string.kk_google_pay_unavailable));
        }

        @Override
        public void onBillingReady() {
            // Product ids are only known once the app's product list has loaded, so the details
            // query waits for it.
            billingManager.whenSkusLoaded(() -> {
                List<String> skus = new ArrayList<>();
                for (SkuInfo skuInfo : billingManager.getSkuList()) {
                    skus.add(skuInfo.productId);
                }
                billingManager.queryProducts("inapp", skus);
            });
        }

        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                // The message takes the loading text's place, as when billing can't be set up.
                showErrorMessage(getString(R.string.kk_google_pay_unavailable));
                return;
            }
            // Cleared first so that a second response replaces the rows rather than adding to
            // them.
            products.clear();
            products.addAll(skuDetailsList);
            List<String> rows = new ArrayList<>();
            for (SkuDetails skuDetails : products) {
                // A row reads as the product id, two spaces, then Play's formatted price.
                rows.add(skuDetails.getSku() + "  " + skuDetails.getPrice());
            }
            loadingView.setVisibility(View.GONE);
            listView.setAdapter(new ArrayAdapter<>(GooglePayActivity.this, android.R.layout.simple_list_item_1, rows));
            listView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPurchaseError() {
            goToFailPage();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(R.string.kk_google_pay);
        // With no user in the intent, the coins go to the signed-in user.
        topUpUserId = getIntent().getLongExtra("TopUPUserId", CommonSetting.getInstance().getUserId());
        setTopUpUserName(getIntent().getStringExtra("TopUpUserName"));
        // A top-up for another user names that user above the products.
        if (topUpUserId != CommonSetting.getInstance().getUserId()) {
            topUpNameView.setText(getString(R.string.kk_Activate_Account_, getTopUpUserName()));
            topUpLayout.setVisibility(View.VISIBLE);
        }
        loadingView.setVisibility(View.VISIBLE);
        // The listener reads `billingManager` at tap time, so it can be set here before the
        // manager exists. 18 is this screen's payment type.
        listView.setOnItemClickListener((parent, view, position, id) ->
                billingManager.launchPurchaseFlow(this, products.get(position), 18, roomId, topUpUserId));
        // Created last because the constructor may call the listener at once, and that listener
        // uses the views set up above.
        billingManager = new BillingManager(billingListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing drops the listener, so billing answers that come after the screen closes reach
        // no one.
        if (billingManager != null) {
            billingManager.release();
        }
    }
}
