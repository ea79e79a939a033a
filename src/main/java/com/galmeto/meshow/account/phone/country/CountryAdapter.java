/*
 * Binds each Country to a list row showing its full name, its dialing number formatted through a
 * string resource, and a flag image, and passes every touch on a row's root view to an optional
 * MotionEvent consumer set by the owning screen.
 */
package com.galmeto.meshow.account.phone.country;

import android.annotation.SuppressLint;
import android.view.MotionEvent;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.struct.Country;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.callback.Consumer;

public class CountryAdapter extends BaseQuickAdapter<Country, BaseViewHolder> {

    /**
     * Null until setOnTouchConsumer is called, so the touch listener checks it on every event.
     */
    private Consumer<MotionEvent> touchConsumer;

    public CountryAdapter(int layoutResId) {
        super(R.layout.kk_item_phone_country);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void convert(BaseViewHolder helper, Country item) {
        // The flag is looked up by name, so a shortCode of "CN" resolves a drawable called
        // "flag_cn".
        helper.setText(R.id.kk_item_phone_country_name, item.fullName)
                .setText(R.id.kk_item_phone_country_num
                        , mContext.getString(R.string.kk_country_num, String.valueOf(item.number)))
                .setImageResource(R.id.kk_item_phone_country_icon, ResourceUtil.getDrawableId("flag_" + item.shortCode.toLowerCase()));
        helper.getView(R.id.kk_item_phone_country_rootview).setOnTouchListener((touch, motionEvent) -> {
            if (touchConsumer != null) touchConsumer.accept(motionEvent);
            // Returning false leaves the touch unconsumed, so the row's normal click handling
            // still runs.
            return false;
        });
    }

    public void setOnTouchConsumer(Consumer<MotionEvent> consumer) {
        this.touchConsumer = consumer;
    }
}
