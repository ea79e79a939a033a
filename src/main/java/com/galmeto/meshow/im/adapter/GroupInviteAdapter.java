/*
 * Binds one row per invite candidate. A row with no friend data is hidden. Otherwise the row shows
 * the friend's avatar and name, plus an invite button whose look, text and enabled state come from
 * the item's status. The two rounded button backgrounds are built once in the constructor and
 * shared by every row.
 */
package com.galmeto.meshow.im.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.bangim.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.okhttp.bean.FriendInfoBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.im.bean.GroupInviteItem;
import com.noober.background.drawable.DrawableCreator;

public class GroupInviteAdapter extends BaseQuickAdapter<GroupInviteItem, BaseViewHolder> {

    /**
     * Grey fill used for the sent state, where status is 0.
     */
    private Drawable mSentBackground;
    private Drawable mInviteBackground;

    /**
     * Both drawables have 12dp corners. They are made here once, not in convert, so binding a row
     * never allocates a drawable.
     */
    public GroupInviteAdapter() {
        super(com.galmeto.future.R.layout.kk_item_group_invite);
        mSentBackground =
                new DrawableCreator.Builder().setCornersRadius(AppUtil.dpToPx(12f))
                        .setSolidColor(ResourceUtil.getColor(R.color.kk_F0F2F5)).build();
        mInviteBackground =
                new DrawableCreator.Builder().setCornersRadius(AppUtil.dpToPx(12f))
                .setSolidColor(ResourceUtil.getColor(com.galmeto.future.R.color.kk_d9298b)).build();
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupInviteItem item) {
        FriendInfoBean data = item.mData;
        // A row whose mData is null is hidden, so no content from an earlier item shows or takes taps.
        if (data == null) {
            helper.itemView.setVisibility(View.INVISIBLE);
            return;
        }
        // Rows are recycled, so a view hidden earlier for a null-data item must be made visible
        // again here.
        helper.itemView.setVisibility(View.VISIBLE);
        AvatarImageLoader.loadResizedAvatar(mContext, data.gender, 0, data.portrait,
                (ImageView) helper.getView(com.galmeto.future.R.id.kk_group_invite_avatar));
        // Taps on the avatar and the button reach the adapter's item child click listener, and the
        // owner tells them apart by view id.
        helper.setText(com.galmeto.future.R.id.kk_group_invite_name, data.nickname)
                .addOnClickListener(com.galmeto.future.R.id.kk_group_invite_avatar)
                .addOnClickListener(com.galmeto.future.R.id.kk_group_invite_btn);
        Button inviteBtn = helper.getView(com.galmeto.future.R.id.kk_group_invite_btn);
        // Only status 1 enables the button. Status 0 gives a disabled button with the grey sent
        // look. Any other value, such as 2, also disables it but keeps the invite background,
        // white text and invite label.
        inviteBtn.setEnabled(item.status == 1);
        // On the signed-in user's own row the button is removed from layout, compared by user id.
        inviteBtn.setVisibility(data.userId == CommonSetting.getInstance().getUserId() ? View.GONE : View.VISIBLE);
        inviteBtn.setBackground(item.status == 0 ? mSentBackground : mInviteBackground);
        inviteBtn.setTextColor(
                ResourceUtil.getColor(item.status == 0 ? R.color.kk_C0C2CC : R.color.kk_white));
        inviteBtn.setText(ResourceUtil.getString(item.status == 0 ? com.galmeto.future.R.string.kk_Invite_Sent : com.galmeto.future.R.string.kk_invite));
    }
}
