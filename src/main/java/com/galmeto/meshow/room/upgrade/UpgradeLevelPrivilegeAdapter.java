/*
 * Binds the privilege rows of an upgrade card: each item shows an icon, loaded from baseUrl plus
 * the item's icon path, and its name. A single isNew flag styles the whole list, switching between
 * a solid background with the "new" tag visible and a two-color gradient with the tag hidden.
 */
package com.galmeto.meshow.room.upgrade;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.kkcommon.okhttp.bean.UnViewedUpgradeCard;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.noober.background.drawable.DrawableCreator;

public class UpgradeLevelPrivilegeAdapter extends BaseQuickAdapter<UnViewedUpgradeCard.CardListBean.PrivilegeListBean, BaseViewHolder> {

    private String baseUrl;
    private Context context;
    private boolean isNew;

    /**
     * Both backgrounds are built once per adapter with the same corner radius and shared by every
     * row.
     */
    private Drawable normalDrawable = new DrawableCreator.Builder().setCornersRadius(AppUtil.dpToPx(7.0F))
            .setGradientColor(ResourceUtil.getColor(R.color.kk_FADCA0), ResourceUtil.getColor(R.color.kk_D1A879))
            .build();

    private Drawable newDrawable = new DrawableCreator.Builder().setCornersRadius(AppUtil.dpToPx(7.0F))
            .setSolidColor(ResourceUtil.getColor(R.color.kk_D7D9DB)).build();

    public UpgradeLevelPrivilegeAdapter(int layoutResId) {
        // Rows always use kk_item_upgrade_level_privilege.
        super(R.layout.kk_item_upgrade_level_privilege);
    }

    @Override
    protected void convert(BaseViewHolder helper, UnViewedUpgradeCard.CardListBean.PrivilegeListBean bean) {
        helper.getView(R.id.kk_item_privilege_bg).setBackground(isNew ? newDrawable : normalDrawable);
        // context and baseUrl are read at bind time, so set them before rows bind; a null baseUrl
        // would be concatenated as the text "null".
        AvatarImageLoader.loadImage(context, baseUrl + bean.icon, helper.getView(R.id.kk_item_privilege_img));
        helper.setText(R.id.kk_item_privilege_tip, bean.name)
                .setGone(R.id.kk_item_privilege_new, !isNew);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setNew(boolean aNew) {
        // Only rows bound after this call pick up the new style; rows already on screen keep
        // theirs until rebound.
        isNew = aNew;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public boolean isNew() {
        return isNew;
    }

}
