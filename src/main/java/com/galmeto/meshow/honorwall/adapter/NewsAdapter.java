/*
 * Binds each special-news item to a list row: title, formatted time and content go into three text
 * views, and the item's image URL is loaded as a bitmap into the row's image view.
 * BaseQuickAdapter calls convert for each row it binds or recycles.
 */
package com.galmeto.meshow.honorwall.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.meshow.room.struct.GetSpecialNewsBean;
import com.galmeto.meshow.room.util.RoomTextUtil;

public class NewsAdapter extends BaseQuickAdapter<GetSpecialNewsBean.NewsBean, BaseViewHolder> {
    public NewsAdapter(int layoutResId) {
        super(R.layout.kk_item_special);
    }

    @Override
    protected void convert(BaseViewHolder helper, GetSpecialNewsBean.NewsBean item) {
        helper.setText(R.id.kk_item_special_title, item.title)
                .setText(R.id.kk_item_special_time,RoomTextUtil.formatTime(mContext,item.time))
                .setText(R.id.kk_item_special_desc,item.content);
        // The placeholder background shows while the bitmap is loading.
        ImageLoader.with(mContext).asBitmap()
                .load(item.imgUrl)
                .placeholder(R.drawable.kk_match_default_bg)
                .into((ImageView) helper.getView(R.id.kk_item_special_img));
    }
}
