/*
 * Shows a thumbnail for each group news item by loading a prefix plus the item's url into the
 * image, with a placeholder. Items of type 2 take the cover prefix and set the cover view's
 * visibility; all other types take the plain prefix.
 */
package com.galmeto.meshow.im.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.okhttp.bean.GroupNewsListBean;
import com.galmeto.kkcommon.util.AvatarImageLoader;

public class GroupDynamicAdapter extends BaseQuickAdapter<GroupNewsListBean.PreviewNewsList, BaseViewHolder> {

    private String urlPrefix;
    private String coverUrlPrefix;

    public GroupDynamicAdapter() {
        super(R.layout.kk_item_group_dynamic);
        // Both prefixes begin empty, so until the setters run each url is loaded as given.
        urlPrefix = "";
        coverUrlPrefix = "";
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupNewsListBean.PreviewNewsList item) {

        helper.setGone(R.id.kk_group_dynamic_cover, item.type == 2);

        final String prefix = item.type == 2 ? coverUrlPrefix : urlPrefix;
        AvatarImageLoader.loadImageWithPlaceholder(mContext,
                prefix + item.url,
                R.drawable.kk_live_room_bg_4,
                (ImageView) helper.getView(R.id.kk_group_dynamic_image));
    }

    /**
     * Neither setter refreshes the list, so rows already bound keep their old URLs until they are
     * rebound.
     */
    public void setUrlPrefix(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }

    public void setCoverUrlPrefix(String coverUrlPrefix) {
        this.coverUrlPrefix = coverUrlPrefix;
    }
}
