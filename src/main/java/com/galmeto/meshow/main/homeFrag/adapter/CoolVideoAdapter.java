/*
 * Binds each recommended video entry into a grid cell, showing the uploader's avatar (loaded with
 * their gender), the cover image, the nickname and the like count. It also stores a selected index
 * that the owning list adapter sets and compares before deciding whether to refresh the grid.
 */
package com.galmeto.meshow.main.homeFrag.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.okhttp.bean.DynamicVideoRecommendList;
import com.galmeto.kkcommon.util.AvatarImageLoader;

public class CoolVideoAdapter extends BaseQuickAdapter<DynamicVideoRecommendList.DynamicVideoList, BaseViewHolder> {


    private int selectedIndex;

    public CoolVideoAdapter() {
        super(R.layout.kk_item_home_cool_video);
    }

    @Override
    protected void convert(BaseViewHolder helper, DynamicVideoRecommendList.DynamicVideoList item) {
        AvatarImageLoader.loadResizedAvatar(mContext, item.gender, 0,
                item.portrait, (ImageView) helper.getView(R.id.kk_cool_video_avatar));

        AvatarImageLoader.loadImage(mContext, item.imgUrl, (ImageView) helper.getView(R.id.kk_cool_video_cover));
        // The like count goes through String.valueOf so the text overload of setText is used;
        // passing the raw int would select the overload that treats it as a string resource id.
        helper.setText(R.id.kk_cool_video_name, item.nickname)
                .setText(R.id.kk_cool_video_like, String.valueOf(item.praiseCount));

        // The cover is set visible on every bind because cells are recycled and the view is not
        // otherwise reset here.
        ImageView cover = helper.getView(R.id.kk_cool_video_cover);
        cover.setVisibility(View.VISIBLE);

    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
