/*
 * Shows one theme's large picture, a row of radio options built from its price list and a buy
 * button, all created once in getView. setThemeInfo and getView both call bind, so whichever runs
 * last fills the views. A buy tap sends the checked option's price type, the current user's id and
 * the theme id to the API client. Only a success callback reaches the listener; an error shows a
 * retry toast.
 */
package com.galmeto.meshow.push.pk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.struct.VoicePartyThemeInfo;
import com.galmeto.kkcommon.struct.VoicePartyThemePriceInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.meshow.push.R;

/**
 * The detail of a store theme: its picture, its prices (one option each) and a buy button that
 * buys the chosen price for the host and tells the listener.
 */
public class VoicePartyThemeDetailPop implements PopupContent {

    public interface OnBuyListener {
        void onBought(long userId);

        void dismiss();
    }

    private final Context context;
    private final OnBuyListener listener;
    private String fromPageId;
    private VoicePartyThemeInfo themeInfo;
    private LinearLayout rootView;
    private ImageView picture;
    private RadioGroup prices;

    public VoicePartyThemeDetailPop(Context context, OnBuyListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setFromPageId(String fromPageId) {
        this.fromPageId = fromPageId;
    }

    /**
     * May run before or after getView; on a view already built, bind replaces the options with
     * those of the new theme.
     */
    public void setThemeInfo(VoicePartyThemeInfo themeInfo) {
        this.themeInfo = themeInfo;
        bind();
    }

    @Override
    public View getView() {
        if (rootView == null) {
            rootView = new LinearLayout(context);
            rootView.setOrientation(LinearLayout.VERTICAL);
            rootView.setBackgroundColor(Color.WHITE);
            int padding = AppUtil.dpToPx(15);
            rootView.setPadding(padding, padding, padding, padding);
            picture = new ImageView(context);
            picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            rootView.addView(picture, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.dpToPx(200)));
            prices = new RadioGroup(context);
            prices.setOrientation(RadioGroup.HORIZONTAL);
            rootView.addView(prices);
            TextView buy = new TextView(context);
            buy.setText("Buy");
            buy.setGravity(Gravity.CENTER);
            buy.setTextColor(Color.WHITE);
            buy.setBackgroundColor(Color.parseColor("#FFFF6A8B"));
            buy.setOnClickListener(v -> buy());
            rootView.addView(buy, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.dpToPx(44)));
            bind();
        }
        return rootView;
    }

    private void bind() {
        // Nothing can be bound until both the views from getView and a theme exist.
        if (rootView == null || themeInfo == null) {
            return;
        }
        AvatarImageLoader.loadImage(context, themeInfo.largePicture, picture);
        // Old options go first so a rebind never doubles them; with a null price list the group
        // stays empty and buy finds nothing checked.
        prices.removeAllViews();
        if (themeInfo.priceList == null) {
            return;
        }
        for (int i = 0; i < themeInfo.priceList.size(); i++) {
            VoicePartyThemePriceInfo price = themeInfo.priceList.get(i);
            RadioButton option = new RadioButton(context);
            // RadioGroup.check and getCheckedRadioButtonId work by view id; the price object rides
            // along as the tag for buy to read.
            option.setId(View.generateViewId());
            option.setTag(price);
            // For example a price of 30 with type 2 reads "30/" plus the week string; an unknown
            // type leaves the label ending in the slash.
            option.setText(price.price + "/" + priceUnit(price.type));
            prices.addView(option);
            // The first option starts checked, so a tap on buy works without a pick.
            if (i == 0) {
                prices.check(option.getId());
            }
        }
    }

    /**
     * Types 1 to 4 map to day, week, month and year; any other value gives an empty unit.
     */
    private String priceUnit(int type) {
        switch (type) {
            case 1:
                return AppUtil.getResStringApp(R.string.kk_price_day);
            case 2:
                return AppUtil.getResStringApp(R.string.kk_price_week);
            case 3:
                return AppUtil.getResStringApp(R.string.kk_price_month);
            case 4:
                return AppUtil.getResStringApp(R.string.kk_price_year);
            default:
                return "";
        }
    }

    /**
     * Buys the checked price for the current user; the listener hears of it once the server
     * accepts.
     */
    private void buy() {
        if (themeInfo == null || prices == null) {
            return;
        }
        // With nothing checked the id is -1, findViewById gives null and the tap is ignored.
        View checked = prices.findViewById(prices.getCheckedRadioButtonId());
        if (checked == null || !(checked.getTag() instanceof VoicePartyThemePriceInfo)) {
            return;
        }
        VoicePartyThemePriceInfo price = (VoicePartyThemePriceInfo) checked.getTag();
        // Read once, so the listener hears the same id that went with the request.
        long userId = CommonSetting.getInstance().getUserId();
        KkApiClient.getInstance().reportUser(userId, themeInfo.id, price.type, new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (listener != null) {
                    listener.onBought(userId);
                }
            }

            @Override
            public void onError(long code, String msg) {
                AppUtil.showToastResId(R.string.kk_voice_party_try_again);
            }
        });
    }

    @Override
    public int getPopHeight() {
        return AppUtil.dpToPx(360);
    }
}
