/*
 * Binds each RoomMember into one row of the top-audience list. A row shows a 50dp avatar with its
 * top-list background, the nickname, the rich-level image, one badge icon and one identity icon.
 * The adapter keeps no state of its own, so convert reads everything from the item. It sets the
 * visibility of each optional view on every path, so a recycled row never keeps the badge or
 * identity icon of the member it showed before.
 */
package com.galmeto.meshow.room.adapter2;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.widget.CommonAvatarView;
import com.galmeto.meshow.room.R;

import java.util.List;

public class AudienceTopAdapter extends BaseQuickAdapter<RoomMember, BaseViewHolder> {

    public AudienceTopAdapter() {
        super(R.layout.kk_item_room_audience_top);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, RoomMember item) {
        CommonAvatarView avatarView = (CommonAvatarView) holder.getView(R.id.kk_audience_top_avatar_user);
        // The 50dp width is converted to pixels here, so the avatar scales with screen density.
        avatarView.setAvatarWithWide(item.getSex(), AppUtil.dpToPx(50.0F), item.getPortraitUrl());
        avatarView.setAvatarBg(item.getSex(), item.getAvatarBgType(), item.getTopAvatarBg());
        // Super VIP (vipType 100004) names use kk_D0265E; every other type, normal VIP included,
        // gets kk_EDEDED.
        holder.setText(R.id.kk_audience_top_name, item.getNickName())
                .setImageResource(R.id.kk_audience_top_rlv, AppUtil.getResString(item.getRichLevel()))
                .setTextColor(R.id.kk_audience_top_name, item.getVipType() == 100004 ? mContext.getResources().getColor(R.color.kk_D0265E) : mContext.getResources().getColor(R.color.kk_EDEDED));
        ImageView topGuardView = (ImageView) holder.getView(R.id.kk_audience_top_icon);
        List<UserMedal> medalList = item.getMedalList();
        // The badge slot shows one icon, chosen in this order: normal VIP, then super VIP, then
        // the image of the first medal in the list, else the slot is hidden. For example a super
        // VIP who also holds medals gets only the super VIP icon.
        if (item.getVipType() == 100001) {
            topGuardView.setVisibility(View.VISIBLE);
            topGuardView.setImageResource(R.drawable.kk_nomal_vip_icon);
        } else if (item.getVipType() == 100004) {
            topGuardView.setVisibility(View.VISIBLE);
            topGuardView.setImageResource(R.drawable.kk_super_vip_icon);
        } else if (medalList != null && !medalList.isEmpty()) {
            topGuardView.setVisibility(View.VISIBLE);
            UserMedal userMedal = medalList.get(0);
            String imagePath = userMedal.getImageUrl();
            AvatarImageLoader.loadImage(mContext, imagePath, topGuardView);
        } else {
            topGuardView.setVisibility(View.GONE);
        }

        ImageView identityImg = (ImageView) holder.getView(R.id.kk_audience_top_identity);
        // Identity codes map to icons: 2 is admin, with a variant that follows vipType; 5 is
        // agency; 4, 7, 8 and 9 share the official icon; 10 is guard. Any other code hides the
        // view.
        switch (item.identity) {
            case 2:
                identityImg.setVisibility(View.VISIBLE);
                // 隐身管理员不显示管理员图标
                if (!item.isStealth()) {
                    // Admin icon variant: normal VIP uses admin2, super VIP uses admin3, anyone
                    // else uses admin1.
                    if (item.getVipType() == 100001) {
                        identityImg.setImageResource(R.drawable.kk_room_admin2_icon);
                    } else if (item.getVipType() == 100004) {
                        identityImg.setImageResource(R.drawable.kk_room_admin3_icon);
                    } else {
                        identityImg.setImageResource(R.drawable.kk_room_admin1_icon);
                    }
                } else {
                    identityImg.setVisibility(View.GONE);
                }
                break;
            case 5:
                identityImg.setVisibility(View.VISIBLE);
                identityImg.setImageResource(R.drawable.kk_room_agency_icon);
                break;
            case 4:
            case 7:
            case 8:
            case 9:
                identityImg.setVisibility(View.VISIBLE);
                identityImg.setImageResource(R.drawable.kk_room_offical_icon);
                break;
            case 10:
                identityImg.setVisibility(View.VISIBLE);
                identityImg.setImageResource(R.drawable.kk_room_guard_icon);
                break;
            default:
                identityImg.setVisibility(View.GONE);
                break;
        }
    }
}
