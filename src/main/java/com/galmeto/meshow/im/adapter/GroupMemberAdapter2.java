package com.galmeto.meshow.im.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.okhttp.bean.GroupMemberInfo;
import com.galmeto.kkcommon.util.AvatarImageLoader;

/**
 * The member preview of a group: avatar (the portrait after the list's prefix) and name; a tap on
 * the avatar goes to the item child click listener.
 */
public class GroupMemberAdapter2 extends BaseQuickAdapter<GroupMemberInfo, BaseViewHolder> {

    private String urlPrefix = "";

    public GroupMemberAdapter2() {
        super(R.layout.kk_item_group_member_grid);
    }

    public void setUrlPrefix(String urlPrefix) {
        this.urlPrefix = urlPrefix == null ? "" : urlPrefix;
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupMemberInfo item) {
        String portrait = TextUtils.isEmpty(item.smallPortrait) ? item.portrait : item.smallPortrait;
        AvatarImageLoader.loadResizedAvatar(mContext, item.gender, 0,
                TextUtils.isEmpty(portrait) ? null : urlPrefix + portrait,
                (ImageView) helper.getView(R.id.kk_item_group_member_grid_avatar));
        helper.setText(R.id.kk_item_group_member_grid_name, item.nickname)
                .addOnClickListener(R.id.kk_item_group_member_grid_avatar);
    }
}
