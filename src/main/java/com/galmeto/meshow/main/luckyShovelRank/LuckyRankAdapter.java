/*
 * Binds one LuckyRankInfo to each row of a ranking list: rank badge, avatar, name, level icon,
 * live marker, score label and score. treasureMode is fixed at construction and switches both the
 * level icon lookup and the score label between the treasure and lucky shovel sent variants.
 */
package com.galmeto.meshow.main.luckyShovelRank;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.okhttp.bean.LuckyRankInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;

public class LuckyRankAdapter extends BaseQuickAdapter<LuckyRankInfo, BaseViewHolder> {

    private boolean treasureMode;

    public LuckyRankAdapter(int layoutResId, boolean treasureMode) {
        super(layoutResId);
        this.treasureMode = treasureMode;
    }

    @Override
    protected void convert(BaseViewHolder helper, LuckyRankInfo item) {
        // Ranks 1 to 3 show a medal image and hide the number. Any other rank, including 0 or a
        // negative value, hides the medal and prints the rank as text. Each branch sets both views
        // because recycled rows keep the visibility from their previous bind.
        if (item.rank == 1) {
            helper.getView(R.id.kk_item_top_top).setVisibility(View.VISIBLE);
            helper.getView(R.id.kk_item_top_top_num).setVisibility(View.GONE);
            helper.setImageResource(R.id.kk_item_top_top, R.drawable.kk_rank_gold_medal_icon);
        } else if (item.rank == 2) {
            helper. getView(R.id.kk_item_top_top).setVisibility(View.VISIBLE);
            helper.getView(R.id.kk_item_top_top_num).setVisibility(View.GONE);
            helper.setImageResource(R.id.kk_item_top_top, R.drawable.kk_rank_silvermedal_icon);
        } else if (item.rank == 3) {
            helper.getView(R.id.kk_item_top_top).setVisibility(View.VISIBLE);
            helper.getView(R.id.kk_item_top_top_num).setVisibility(View.GONE);
            helper.setImageResource(R.id.kk_item_top_top, R.drawable.kk_rank_bronzemedal_icon);
        } else {
            helper.getView(R.id.kk_item_top_top).setVisibility(View.GONE);
            helper.getView(R.id.kk_item_top_top_num).setVisibility(View.VISIBLE);
            helper.setText(R.id.kk_item_top_top_num, String.valueOf(item.rank));
        }

        AvatarImageLoader.loadResizedAvatar(mContext, item.gender, AppUtil.dpToPx(54), item.portrait, (ImageView) helper.getView(R.id.kk_item_top_avatar));
        helper.setText(R.id.kk_item_top_name, item.nickname);
        // In treasureMode the level icon resource comes from AppUtil.getResColor; otherwise it
        // comes from AppUtil.getResString. Both are keyed by item.level.
        helper.setImageResource(R.id.kk_item_top_lv,treasureMode ? AppUtil.getResColor(item.level):AppUtil.getResString(item.level));

        // Any nonzero liveType shows the live marker and starts its frame animation. The cast
        // requires the play image drawable to be an AnimationDrawable.
        if (item.liveType != 0) {
            helper.getView(R.id.kk_item_top_isLive).setVisibility(View.VISIBLE);
            ((AnimationDrawable) ((ImageView)(helper.getView(R.id.kk_item_top_play_img))).getDrawable()).start();
        } else {
            // The live marker is hidden explicitly because a recycled row may still show it from
            // an earlier live item.
            helper.getView(R.id.kk_item_top_isLive).setVisibility(View.GONE);
        }


        if (treasureMode){
            helper.setText(R.id.kk_item_score_label, AppUtil.getResStringApp(R.string.kk_treasure_score));
        }else {
            helper.setText(R.id.kk_item_score_label, AppUtil.getResStringApp(R.string.kk_lucky_shovel_rank_sent));
        }
        helper.setText(R.id.kk_item_treasure_score, AppUtil.formatCountK(item.score));

        // Registers the row root and the follow button as child click targets, so taps go to the
        // adapter's item child click listener rather than being handled here.
        helper.addOnClickListener(R.id.kk_item_top_top_rootview)
                .addOnClickListener(R.id.kk_item_top_follow);
    }
}
