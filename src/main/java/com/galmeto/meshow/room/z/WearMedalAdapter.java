/*
 * An adapter for the badges a member is wearing. Each row parses the item's icon JSON and loads
 * only the large phone image into a single image view. No text is shown.
 */
package com.galmeto.meshow.room.z;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.okhttp.bean.CustomWearMedalList;
import com.galmeto.kkcommon.okhttp.bean.MedalIconBean;
import com.galmeto.kkcommon.util.GsonUtils;
import com.galmeto.meshow.room.R;

public class WearMedalAdapter extends BaseQuickAdapter<CustomWearMedalList, BaseViewHolder> {
    public WearMedalAdapter() {
        super(R.layout.kk_item_room_mem_pop_badge);
    }

    @Override
    protected void convert(BaseViewHolder helper, CustomWearMedalList item) {
        MedalIconBean bean = GsonUtils.fromJson(item.icon, MedalIconBean.class);
        ImageLoader.with(this.mContext)
                .load(bean.phone_large)
                .into((ImageView) helper.getView(R.id.kk_room_mem_pop_badge_img));
    }
}
