/*
 * Binds each SuperHotItem to a strip cell that shows two people: the talent from actorInfo and the
 * user from userInfo. Each person gets a resized avatar, loaded with their gender and portrait,
 * and a nickname. Either half is skipped when its info is null, and a null item or null data
 * leaves the cell unbound.
 */
package com.galmeto.meshow.main.homeFrag.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.okhttp.bean.SuperHotList;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.meshow.main.home.SuperHotItem;

import java.util.List;

/**
 * The super-hot strip: each entry shows its talent and user, avatar and name.
 */
public class SuperHotAdapter extends BaseQuickAdapter<SuperHotItem, BaseViewHolder> {

    public SuperHotAdapter(List<SuperHotItem> items) {
        super(R.layout.kk_item_super_hot_warp, items);
    }

    @Override
    protected void convert(BaseViewHolder helper, SuperHotItem item) {
        // Nothing is set in this case, so the views keep whatever they last showed.
        if (item == null || item.data == null) {
            return;
        }
        SuperHotList.SuperPopularList.ActorInfo actor = item.data.actorInfo;
        if (actor != null) {
            AvatarImageLoader.loadResizedAvatar(mContext, actor.gender, 0, actor.portrait,
                    (ImageView) helper.getView(R.id.kk_item_super_hot_talent_avatar));
            helper.setText(R.id.kk_item_super_hot_talent_name, actor.nickname);
        }
        SuperHotList.SuperPopularList.UserInfo user = item.data.userInfo;
        if (user != null) {
            AvatarImageLoader.loadResizedAvatar(mContext, user.gender, 0, user.portrait,
                    (ImageView) helper.getView(R.id.kk_item_super_hot_user_avatar));
            helper.setText(R.id.kk_item_super_hot_user_name, user.nickname);
        }
    }
}
