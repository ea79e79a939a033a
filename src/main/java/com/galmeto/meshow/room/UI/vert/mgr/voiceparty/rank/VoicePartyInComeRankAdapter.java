/*
 * Binds each VoicePartyInComeInfo row of an income ranking list: avatar, a frame for the top three
 * ranks, a rank badge or number, nickname, level icon and formatted score. The avatar prefix set
 * by the owner is prepended to every item's portrait before loading.
 */
package com.galmeto.meshow.room.UI.vert.mgr.voiceparty.rank;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.galmeto.meshow.struct.VoicePartyInComeInfo;

public class VoicePartyInComeRankAdapter extends BaseQuickAdapter<VoicePartyInComeInfo, BaseViewHolder> {

    /**
     * Prepended as-is to each item's portrait when the avatar is loaded.
     */
    private String avatarPrefix;

    public VoicePartyInComeRankAdapter() {
        super(R.layout.kk_item_voice_party_in_come_rank);
    }

    public void setAvatarPrefix(String prefix) {
        avatarPrefix = prefix;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, VoicePartyInComeInfo item) {
        ImageView portraitView = holder.getView(R.id.kk_rank_avatar);
        AvatarImageLoader.loadAvatar(mContext, portraitView.getWidth(), avatarPrefix + item.portrait, portraitView);

        // A frame drawable exists only for ranks 1 to 3; the frame view is hidden for every other
        // rank.
        Drawable drawable = getRankCircleDrawable(item.rank);
        holder.setGone(R.id.kk_rank_circle, drawable != null)
                .setImageDrawable(R.id.kk_rank_circle, drawable);

        // 排名
        drawable = RoomTextUtil.getRankDrawable(item.rank - 1);
        // getRankDrawable takes the zero-based rank, hence rank - 1. With no drawable, the text
        // view shows the row's layout position plus one rather than item.rank; for example, the
        // third row shows "3".
        holder.setGone(R.id.kk_rank_image, drawable != null)
                .setGone(R.id.kk_rank_text, drawable == null)
                .setImageDrawable(R.id.kk_rank_image, drawable)
                .setText(R.id.kk_rank_text, String.valueOf(holder.getLayoutPosition() + 1))
                .setText(R.id.kk_rank_name, item.nickname)
                .setImageResource(R.id.kk_rank_lv, AppUtil.getResString(item.level))
                .setText(R.id.kk_rank_gems, AppUtil.formatCountPlain(item.score));
    }

    /**
     * Any rank outside 1 to 3, including 0 and negatives, gives null.
     */
    private Drawable getRankCircleDrawable(int rank) {
        switch (rank) {
            case 1:
                return ResourceUtil.getDrawable(R.drawable.kk_rank_hollow_avatar_1);
            case 2:
                return ResourceUtil.getDrawable(R.drawable.kk_rank_hollow_avatar_2);
            case 3:
                return ResourceUtil.getDrawable(R.drawable.kk_rank_hollow_avatar_3);
        }
        return null;
    }
}
