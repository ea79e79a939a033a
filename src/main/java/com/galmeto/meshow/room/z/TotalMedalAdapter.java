/*
 * A grid adapter for the full badge list. Each cell parses the item's icon JSON into a
 * MedalIconBean, loads its full-colour large phone image, and shows the badge name beneath it.
 */
package com.galmeto.meshow.room.z;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.okhttp.bean.CustomMedalList;
import com.galmeto.kkcommon.okhttp.bean.MedalIconBean;
import com.galmeto.kkcommon.util.GsonUtils;
import com.galmeto.meshow.room.R;

public class TotalMedalAdapter extends BaseQuickAdapter<CustomMedalList, BaseViewHolder> {
    public TotalMedalAdapter(int roomSource) {
        super(R.layout.kk_item_total_badges);
    }

    @Override
    protected void convert(BaseViewHolder helper, CustomMedalList item) {
        // The full-colour large icon is always used here, whether or not the badge is earned,
        // unlike the detail popup.
        MedalIconBean icon = GsonUtils.fromJson(item.icon, MedalIconBean.class);
        ImageLoader.with(mContext)
                .load(icon.phone_large)
                .into((ImageView) helper.getView(R.id.kk_badge_wall_icon));

        helper.setText(R.id.kk_badge_wall_name, item.name);
    }
}
