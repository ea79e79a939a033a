/*
 * Runs a room's first-recharge offer through two dialogs: a gift dialog that shows the offered
 * gift and its price, and a top-up dialog that shows one payment method with its cost and starts
 * the payment. Showing the gift dialog fetches the offer config while none is loaded. The first
 * item of the loaded list fills the gift views and picks a city entry. When the top-up dialog
 * opens, that entry's payment mode selects a payment from the wallet module's list. Mode 18 is
 * priced through the wallet balance query and other modes through a fixed count, and that path
 * also decides which wallet call the top-up button makes. Outside callers report success or no
 * result, and a success reported while visible hands the config's gift id to the listener.
 */
package com.galmeto.meshow.room.overlay;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.module.BaseModule;
import com.galmeto.kkcommon.module.ModuleRegistry;
import com.galmeto.kkcommon.module.WalletModule;
import com.galmeto.kkcommon.payment.PaymentHelper;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.ShareConfig;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.http.request.GetFirstChargeConfigReq;
import com.galmeto.meshow.struct.RoomFirstChargeCityConfig;
import com.galmeto.meshow.struct.RoomFirstChargeConfig;
import com.galmeto.meshow.struct.RoomFirstChargeConfigs;

import java.util.ArrayList;
import java.util.List;

public class FirstChargeManager extends BaseRoomView {
    private Context context;

    /**
     * Both dialogs are built on their first show and reused afterwards. Their views are bound into
     * the fields below only at that point, so the refresh methods skip any view not yet built.
     */
    private Dialog firstChargeDialog;
    private Dialog topUpDialog;

    private TextView giftTitleText;
    private ImageView giftImage;
    private TextView giftCostText;

    private ImageView payIcon;
    private TextView payNameText;
    private TextView costsText;
    private Button topUpButton;
    private TextView changeMethodText;

    /**
     * Set only from the first item of a loaded config list. While null, the gift refresh, the
     * top-up dialog and the payment request all do nothing.
     */
    private RoomFirstChargeConfig firstChargeConfig;
    /**
     * Chosen by refreshGiftView from the config's city list. onPaymentsLoaded ignores any payment
     * list while this is null.
     */
    private RoomFirstChargeCityConfig cityConfig;
    private PaymentHelper selectedPayment;
    /**
     * Balance result kept for mode 18, so the top-up click can pass it to createOrder; that click
     * does nothing while it is null.
     */
    private ShareConfig cachedPrice;
    /**
     * Amount passed to useCoupon for modes other than 18. It starts at 5 and is replaced by
     * toPayType's result once such a payment is selected, e.g. mode 55 sets it to 10.
     */
    private int payAmount = 5;
    private int cityCode;

    private static final String TAG = "ea";

    public interface FirstChargeListener {
        void onGiftGranted(long giftId);
    }

    private FirstChargeListener listener;

    public FirstChargeManager(Context context, FirstChargeListener listener) {
        Logger.logDebug(TAG,"FirstChargeManager Constructor" +
                "  listener = " + listener + " this = " + this);
        this.context = context;
        this.listener = listener;
        // Math.abs turns a negative city id such as -12 into 12. That value is used both to match
        // city entries and to request payment items.
        this.cityCode = Math.abs(CommonSetting.getInstance().getCityId());
    }

    private void onConfigLoaded(List<RoomFirstChargeConfig> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        // Only the first entry is used. An empty or null list returns early, leaving any earlier
        // config in place.
        this.firstChargeConfig = list.get(0);

        refreshGiftView();
    }

    /**
     * Held in a field so the same callback object is passed to every queryPaymentItems call.
     */
    private Consumer<ArrayList<PaymentHelper>> configCallback = paymentHelpers -> onPaymentsLoaded(paymentHelpers);

    private void onPaymentsLoaded(ArrayList<PaymentHelper> paymentList) {
        if (paymentList == null || paymentList.size() == 0 || cityConfig == null) {
            return;
        }

        // The first payment whose mode equals the city entry's mode wins. If none matches,
        // selectedPayment keeps what it held before, which is null on a first load.
        for (PaymentHelper config : paymentList) {
            if (config.paymentMode == cityConfig.paymentMode) {
                this.selectedPayment = config;
                break;
            }
        }

        if (selectedPayment == null) return;

        // Mode 18 gets its price from the wallet's balance query, which arrives in priceCallback.
        // Any other mode is priced here from toPayType's count, e.g. mode 10 gives 1 and mode 62
        // gives 10.
        if (selectedPayment.paymentMode == 18) {
            BaseModule module = ModuleRegistry
                    .getInstance().getModule(BaseModule.ModuleKey.WALLET);

            if (module instanceof WalletModule) {
                ((WalletModule) module).queryBalance(priceCallback);
            }
        } else {
            int payType = toPayType(selectedPayment.paymentMode);
            // The same count becomes the amount the top-up click sends to useCoupon.
            payAmount = payType;
            refreshTopUpPayment(selectedPayment, payType);
        }
    }

    private void refreshGiftView() {
        if (firstChargeConfig == null) return;

        NullSafe.ifPresent(giftTitleText, view -> view.setText(
                AppUtil.getFormattedString(R.string.kk_first_charge_gift_title,
                        firstChargeConfig.giftName)
        ));
        NullSafe.ifPresent(giftImage, view -> ImageLoader.with(context)
                .load(firstChargeConfig.giftShowUrl)
                .override(AppUtil.dpToPx(170.0F), AppUtil.dpToPx(170.0F))
                .into(view));

        // The city entry is picked only after the config is set, so it is in place before the
        // top-up dialog can request payments.
        cityConfig = findCityConfig(cityCode);

        NullSafe.ifPresent(giftCostText, view -> view.setText(
                AppUtil.getFormattedString(R.string.kk_first_charge_gift_costs,
                        (firstChargeConfig.giftPrice) + "")
        ));
    }

    private void refreshTopUpPayment(PaymentHelper paymentHelper, long count) {
        // View updates are posted to the main thread whatever thread the caller is on, and the
        // null check runs inside the posted task.
        runOnMainThread(() -> {
            if (paymentHelper == null) return;


            NullSafe.ifPresent(payIcon, view -> ImageLoader.with(context)
                    .load(paymentHelper.iconUrl).into(view));
            NullSafe.ifPresent(payNameText, view -> view.setText(
                    TextUtils.isEmpty(paymentHelper.name) ? "" : paymentHelper.name
            ));
            // The cost is count times the selected payment's unit price, cast to long, e.g. count
            // 10 with a unit price of 3 shows 30.
            long payCount = (long) (count * this.selectedPayment.unitPrice);

            int nameRes = currencyNameRes(this.selectedPayment.paymentMode);
            // Only modes that currencyNameRes knows get a currency name after the count. For any
            // other mode the second argument is empty, so the cost line shows just the number.
            String showCount = nameRes > 0 ? count + " " + AppUtil.getResStringApp(nameRes) : "";
            // The formatted resource string is parsed as HTML before it is set.
            NullSafe.ifPresent(costsText, view -> view.setText(Html.fromHtml(AppUtil.getFormattedString(
                    R.string.kk_top_up_dialog_cost,
                    payCount + "", showCount))
            ));
        });

    }

    /**
     * Caches a non-null balance result for the top-up click, then shows it against the already
     * selected payment. A null result changes nothing.
     */
    private Consumer<ShareConfig> priceCallback = shareConfig -> {
        if (shareConfig == null) return;

        cachedPrice = shareConfig;
        refreshPrice(selectedPayment, shareConfig);
    };

    private void refreshPrice(PaymentHelper paymentHelper, ShareConfig shareConfig) {
        runOnMainThread(() -> {

            if (paymentHelper == null) return;

            NullSafe.ifPresent(payIcon, v -> ImageLoader.with(context)
                    .load(paymentHelper.iconUrl).into(v));
            NullSafe.ifPresent(payNameText, v -> v.setText(
                    TextUtils.isEmpty(paymentHelper.name) ? "" : paymentHelper.name
            ));

            if (shareConfig != null) {
                // Only the text before the first space is shown as the amount, e.g. a price of
                // "4.99 USD" shows "4.99". The currency comes from its own field.
                String[] vArr = shareConfig.price.split(" ");
                String price = vArr != null && vArr.length > 0 ? vArr[0] : shareConfig.price;
                String name = shareConfig.currency;
                NullSafe.ifPresent(costsText, view -> view.setText(
                        AppUtil.getFormattedString(R.string.kk_top_up_dialog_cost, price, name)
                ));
            }
        });
    }

    private void fetchFirstChargeConfig() {
        // Failed responses and missing data are ignored, so the gift dialog keeps showing whatever
        // it showed before.
        GetFirstChargeConfigReq req = new GetFirstChargeConfigReq(context, resp -> {
            if (resp.isSuccess()) {
                RoomFirstChargeConfigs configs = resp.getData();

                if (configs != null && configs.value != null) {
                    onConfigLoaded(configs.value);
                }
            }
        });

        RequestDispatcher.getInstance().submit(req);
    }

    private void showTopUpDialog() {
        // A loaded config is required, because both the city entry and the payment request depend
        // on it.
        if (firstChargeConfig == null) return;

        if (topUpDialog == null) {
            topUpDialog = new Dialog(context, R.style.Theme_KKDialog);
            topUpDialog.setCanceledOnTouchOutside(false);
            View dialogView = LayoutInflater.from(context)
                    .inflate(R.layout.kk_frist_charge_top_up_dialog_layout, null);
            // close
            dialogView.findViewById(R.id.kk_top_up_dialog_close_img).setOnClickListener(view -> {
                dismissTopUpDialog();
                EventReporter.reportWithParam("room_first_charge_top_up_page","first_charge_top_up_close_btn_click","roomId",AppEnvironment.liveRoomId+"");
            });
            payIcon = (ImageView) dialogView.findViewById(R.id.kk_top_up_dialog_pay_icon);
            payNameText = (TextView) dialogView.findViewById(R.id.kk_top_up_dialog_pay_name);
            costsText = (TextView) dialogView.findViewById(R.id.kk_top_up_dialog_costs_tv);

            // top up
            topUpButton = (Button) dialogView.findViewById(R.id.kk_top_up_dialog_top_up_btn);
            topUpButton.setOnClickListener(view -> {
                onTopUpClick();
                EventReporter.reportWithParam("room_first_charge_top_up_page",
                        "first_charge_top_up_charge_btn_click",
                        "roomId",AppEnvironment.liveRoomId+"");
            });

            //change pay method
            changeMethodText = (TextView) dialogView.findViewById(R.id.kk_top_up_dialog_change_method_tv);
            changeMethodText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            // Opens the payments screen with request code 0.
            changeMethodText.setOnClickListener(view -> openPriceHelp());

            topUpDialog.setContentView(dialogView);
        }

        // A dialog that is already visible is left alone. Otherwise payment items are requested
        // again on each show, so the selection and price are reloaded before the dialog appears.
        if (topUpDialog.isShowing()) return;

        requestPrice();
        topUpDialog.show();
    }

    private void dismissFirstChargeDialog() {
        if (firstChargeDialog != null && firstChargeDialog.isShowing()) {
            firstChargeDialog.dismiss();
        }
    }

    private void dismissTopUpDialog() {
        if (topUpDialog != null && topUpDialog.isShowing()) {
            topUpDialog.dismiss();
        }
    }

    /**
     * Looks for the entry whose city equals the code and, separately, for an entry with city 0 as
     * a fallback; with duplicates, the last one seen wins. E.g. with entries for cities 0 and 5,
     * code 5 gives the city-5 entry and code 7 gives the city-0 entry; without a city-0 entry,
     * code 7 gives null.
     */
    private RoomFirstChargeCityConfig findCityConfig(int city) {
        if (firstChargeConfig == null || firstChargeConfig.cityConfigs == null
                || firstChargeConfig.cityConfigs.size() == 0) return null;


        RoomFirstChargeCityConfig matched = null;
        RoomFirstChargeCityConfig def = null;
        for (RoomFirstChargeCityConfig item : firstChargeConfig.cityConfigs) {
            if (item.city == city) {
                matched = item;
            }
            if (item.city == 0) {
                def = item;
            }
        }

        if(matched == null && def !=null){
            return def;
        }

        return matched;

    }


    /**
     * Maps a payment mode to the string resource of its currency name, and several modes share a
     * name. A result of 0 means no name, which refreshTopUpPayment shows as an empty currency.
     */
    private int currencyNameRes(int payType) {
        if (payType == 62) {
            return R.string.kk_inr;
        } else if (payType == 57) {
            return R.string.kk_rs;
        } else if (payType == 56) {
            return R.string.kk_pkr;
        } else if (payType == 55) {
            return R.string.kk_ksh;
        } else if (payType == 94) {
            return R.string.kk_idr;
        } else if (payType == 64 || payType == 65) {
            return R.string.kk_inr;
        } else if (payType == 96 || payType == 99) {
            return R.string.kk_qpay;
        } else if (payType == 10 || payType == 69) {
            return R.string.kk_usd;
        }
        return 0;
    }

    /**
     * Asks the wallet module for the payment items of the user's city, with the result coming back
     * through configCallback. Nothing is requested without a config, or when the registry's wallet
     * entry isn't a WalletModule.
     */
    private void requestPrice() {

        if (firstChargeConfig == null) return;

        BaseModule module = ModuleRegistry
                .getInstance().getModule(BaseModule.ModuleKey.WALLET);

        if (module instanceof WalletModule) {
            ((WalletModule) module).queryPaymentItems(context, cityCode, configCallback);
        }

    }

    private void openPriceHelp() {
        AppUtil.openPaymentsForResult(context, 0);
    }

    private void onTopUpClick() {

        // Nothing happens until onPaymentsLoaded has selected a payment.
        if (selectedPayment == null) return;

        BaseModule module = ModuleRegistry
                .getInstance().getModule(BaseModule.ModuleKey.WALLET);

        if (module instanceof WalletModule) {
            WalletModule walletModule = (WalletModule) module;
            // Mode 18 places an order with the cached balance result. Other modes go through
            // useCoupon with payAmount: mode 56 passes 50002 and every other mode passes 50001.
            if (selectedPayment.paymentMode == 18) {
                if (cachedPrice == null) return;

                walletModule.createOrder(context, 50001,
                        selectedPayment, cachedPrice, LocalSettings.getInstance().getUserId());
            } else {
                if (selectedPayment.paymentMode == 56) {
                    walletModule.useCoupon(context, 50002,
                            selectedPayment, payAmount, LocalSettings.getInstance().getUserId());
                } else {
                    walletModule.useCoupon(context, 50001,
                            selectedPayment, payAmount, LocalSettings.getInstance().getUserId());

                }
            }
        }
    }

    /**
     * 提供给外部调用 处理首充支付抛出异常 充值无结果的情况
     */
    public void onFirstChargeNoResult() {
        Logger.logDebug("FirstChargePay", "FirstChargeManager onFirstChargeNoResult " +
                "isShow() = " + isVisible() + " this  = " + this);
        // Calls made while the manager isn't visible are ignored, leaving any open dialog up.
        if (!isVisible()) return;

        dismissTopUpDialog();
        dismissFirstChargeDialog();
    }

    /**
     * 提供给外部调用 处理支付成功的情况
     */
    public void onFirstChargeSuccess() {
        Logger.logDebug("FirstChargePay", "FirstChargeManager onFirstChargeSuccess" +
                " mListener = " + listener
                + " isShow() = " + isVisible()
                + " mTopUpDialog = " + topUpDialog
                + " mFirstChargeDialog = " + firstChargeDialog
                + " this = " + this);
        if (!isVisible()) {
            return;
        }
        dismissTopUpDialog();
        dismissFirstChargeDialog();

        // The listener gets the config's gift id only when both the listener and a loaded config
        // exist.
        NullSafe.ifPresent(listener, it -> {
            NullSafe.ifPresent(firstChargeConfig, config -> {
                it.onGiftGranted(config.giftId);
            });
        });
    }

    /**
     * Ignored while the manager isn't visible. The dialog and its three gift views are created on
     * the first call and kept for later calls.
     */
    public void showFirstChargeDialog() {
        if (!isVisible()) {
            return;
        }

        if (firstChargeDialog == null) {
            firstChargeDialog = new Dialog(context, R.style.Theme_KKDialog);

            firstChargeDialog.setCanceledOnTouchOutside(false);

            View dialogView = LayoutInflater.from(context)
                    .inflate(R.layout.kk_frist_charge_dialog_layout, null);


            this.giftTitleText = (TextView) dialogView.findViewById(R.id.first_charge_gift_title_tv);
            this.giftImage = (ImageView) dialogView.findViewById(R.id.first_charge_gift_preview_img);
            this.giftCostText = (TextView) dialogView.findViewById(R.id.first_charge_gift_cost_tv);

            // close
            dialogView.findViewById(R.id.first_charge_close_img).setOnClickListener(view -> {
                dismissFirstChargeDialog();
                EventReporter.reportWithParam("room_first_charge_page","first_charge_close_btn_click","roomId",AppEnvironment.liveRoomId+"");
            });

            // top up btn
            dialogView.findViewById(R.id.first_charge_send_btn).setOnClickListener(view -> {
                showTopUpDialog();
                EventReporter.reportWithParam("room_first_charge_page",
                        "first_charge_send_btn_click",
                        "roomId",AppEnvironment.liveRoomId+"");
            });

            firstChargeDialog.setContentView(dialogView);
        }

        // A dialog that is already showing is not refreshed again.
        if (firstChargeDialog.isShowing()) return;

        // Without a config, the gift views are filled when the request returns. With one, they are
        // refreshed at once, which also re-picks the city entry.
        if (firstChargeConfig == null) {
            fetchFirstChargeConfig();
        } else {
            refreshGiftView();
        }

        firstChargeDialog.show();
    }

    /**
     * Does nothing and doesn't call the base version.
     */
    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {

    }

    @Override
    public void onRoomStateChanged(LiveRoomInfo info) {
        super.onRoomStateChanged(info);
        // Any room state change closes both dialogs; the loaded config, city entry and selected
        // payment are kept.
        dismissFirstChargeDialog();
        dismissTopUpDialog();
    }

    @Override
    public void destroy() {
        super.destroy();
        dismissFirstChargeDialog();
        dismissTopUpDialog();
        // Teardown also clears the wallet module's state.
        ModuleRegistry.getInstance().getModule(BaseModule.ModuleKey.WALLET).clear();
    }

    /**
     * Modes 10 and 69 give 1; modes 55, 56, 62, 64 and 65 give 10; any other mode gives 0, which
     * then also becomes payAmount.
     */
    private int toPayType(int payMode) {

        if (payMode == 10 || payMode == 69) {
            return 1;
        } else if (payMode == 55
                || payMode == 56
                || payMode == 62
                || payMode == 64
                || payMode == 65) {
            return 10;
        }
        return 0;
    }

}
