/*
 * Binds one worn medal per cell of the badge wall. It loads the medal's large phone image, parsed
 * from the JSON icon field, into the cell's image view.
 */
package com.galmeto.meshow.main.badgewall.medal;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.okhttp.bean.CustomWearMedalList;
import com.galmeto.kkcommon.okhttp.bean.MedalIconBean;
import com.galmeto.kkcommon.util.GsonUtils;

public class WearMedalAdapter extends BaseQuickAdapter<CustomWearMedalList, BaseViewHolder> {


    public WearMedalAdapter(int layoutResId) {
        // The cell layout is always kk_badge_wall_img's parent, kk_item_badge_wall, whatever value
        // is passed.
        super(R.layout.kk_item_badge_wall);
    }

    @Override
    protected void convert(BaseViewHolder helper, CustomWearMedalList item) {
        // There is no earned check here; every worn medal uses the bright phone_large image.
        MedalIconBean medalIconBean = GsonUtils.fromJson(item.icon, MedalIconBean.class);
        ImageLoader.with(mContext)
                .load(medalIconBean.phone_large)
                .into((ImageView) helper.getView(R.id.kk_badge_wall_img));
    }
}
