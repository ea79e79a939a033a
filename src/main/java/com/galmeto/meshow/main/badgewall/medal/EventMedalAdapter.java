/*
 * Binds one event medal per row, showing a worn marker, the medal name and an icon. The icon URL
 * comes from the JSON in the item's icon field: the bright image if the medal is earned, the dark
 * one if not.
 */
package com.galmeto.meshow.main.badgewall.medal;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.okhttp.bean.CustomMedalList;
import com.galmeto.kkcommon.okhttp.bean.MedalIconBean;
import com.galmeto.kkcommon.util.GsonUtils;

public class EventMedalAdapter extends BaseQuickAdapter<CustomMedalList, BaseViewHolder> {

    /**
     * Every row inflates kk_item_event_badge, whatever layoutId is passed.
     */
    public EventMedalAdapter(int layoutId) {
        super(R.layout.kk_item_event_badge);
    }

    @Override
    protected void convert(BaseViewHolder helper, CustomMedalList item) {
        // INVISIBLE rather than GONE keeps the marker's space, so rows line up whether or not the
        // medal is worn.
        helper.getView(R.id.kk_item_event_badge_quiped).setVisibility(item.isWear == 1 ? View.VISIBLE : View.INVISIBLE);
        helper.setText(R.id.kk_item_event_badge_icon_name, item.name);
        // The icon field is a JSON string, parsed on each bind into its image variants.
        MedalIconBean medalIconBean = GsonUtils.fromJson(item.icon, MedalIconBean.class);
        // Only isGet == 1 counts as earned; 0 or any other value picks the dark image.
        String iconUrl = item.isGet == 1 ? medalIconBean.phone_large : medalIconBean.dark_phone_large;
        ImageLoader.with(mContext)
                .load(iconUrl)
                .into((ImageView) helper.getView(R.id.kk_item_event_badge_icon));
    }
}
