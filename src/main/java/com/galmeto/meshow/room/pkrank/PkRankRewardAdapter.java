/*
 * Renders each SeasonStrongestKingInfo in rewardList as a row showing a rank badge or number, an
 * avatar, a shortened nickname and a money count, and lets one row at a time expand to show up to
 * three contributors. Expansion is tracked by selectedPosition, which each arrow tap toggles
 * before a full refresh rebinds every row. The expanded row's contributors are read from
 * contributionMap by the row's user id. Taps on a row or on a contributor slot go to one
 * ContributionClickListener with a user id and a portrait path.
 */
package com.galmeto.meshow.room.pkrank;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.struct.ContributionInfo;
import com.galmeto.kkcommon.struct.SeasonStrongestKingInfo;
import com.galmeto.kkcommon.struct.WinningContribution;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.room.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PkRankRewardAdapter extends RecyclerView.Adapter<PkRankRewardAdapter.RewardViewHolder> {
    private Context context;
    private ArrayList<SeasonStrongestKingInfo> rewardList;
    /**
     * Adapter position of the expanded row, or -1 when no row is expanded; a single int means
     * expanding one row collapses any other.
     */
    private int selectedPosition;

    private ContributionClickListener contributionListener;
    /**
     * Contributor data keyed by user id; a row whose id has no entry expands to three placeholder
     * slots.
     */
    private Map<Long, ContributionInfo> contributionMap;

    public PkRankRewardAdapter(Context context) {
        this.context = context;
        selectedPosition = -1;
        contributionMap = new HashMap<>();
    }

    /**
     * First tops the container up to three child slots, each showing the placeholder avatar, then
     * fills slot i from the i-th contributor. Example: with one existing child, two are inflated,
     * and the one that brings the count to 3 hides its divider, so only the last slot lacks a
     * line. Slots beyond the contributor count keep their current content.
     */
    private void bindContributions(ContributionInfo contributionInfo, LinearLayout ll) {
        if (ll == null){
            return;
        }
        while (ll.getChildCount() < 3) {
            // A null root means the item's own layout_* attributes are not applied from the
            // container.
            View itemView = LayoutInflater.from(context).inflate(R.layout.kk_pk_rank_record_contribution_item, null);
            if (itemView == null){
                break;
            }
            ll.addView(itemView);
            CircleImageView img = itemView.findViewById(R.id.contribution_portrait_img);
            img.setImageResource(R.drawable.app_avatar_place_holder);
            View lineView = itemView.findViewById(R.id.line_view);
            if (ll.getChildCount() == 3) {
                lineView.setVisibility(View.GONE);
            }
        }
        // Taken after the top-up, so it is normally 3 and caps how many contributors can be shown.
        int itemCount = ll.getChildCount();
        if (contributionInfo == null){
            return;
        }
        // Prefix joined to each relative portrait path, both for loading the avatar and for the
        // click callback.
        String url = contributionInfo.pathPrefix;
        ArrayList<WinningContribution> winningContributionList = contributionInfo.winningContributionList;
        if (winningContributionList == null || winningContributionList.size() <= 0){
            return;
        }
        for (int i = 0; i < winningContributionList.size(); i++) {
            WinningContribution contribution = winningContributionList.get(i);
            // Null entries leave their slot untouched; with five contributors only indices 0 to 2
            // are drawn.
            if (contribution == null || i >= itemCount){
                continue;
            }
            View itemView = ll.getChildAt(i);
            if (itemView == null){
                continue;
            }
            // Set on each bind, replacing the listener from any earlier contributor shown in this
            // reused slot.
            itemView.setOnClickListener(view -> {
                if (contributionListener != null) {
                    contributionListener.onContributionClick(contribution.userId, url + contribution.portrait);
                }
            });
            CircleImageView portraitImg = itemView.findViewById(R.id.contribution_portrait_img);
            TextView nameTv = itemView.findViewById(R.id.contribution_name_tv);
            TextView sessionTv = itemView.findViewById(R.id.contribution_session);
            AvatarImageLoader.loadAvatar(context, url + contribution.portrait, portraitImg);
            // An empty nickname leaves whatever name text the slot already holds.
            if (!TextUtils.isEmpty(contribution.nickname)) {
                nameTv.setText(contribution.nickname);
            }
            sessionTv.setText(context.getString(R.string.kk_session, AppUtil.formatCountPlain(contribution.contributionWinNum)));
        }
    }

    /**
     * 清空数据
     */
    public void clearRewards() {
        // The list object is kept and emptied in place, so getItemCount reports 0 after the
        // refresh.
        if (null != rewardList) {
            rewardList.clear();
        }
        notifyDataSetChanged();
    }

    private void loadContribution(long userId) {

        // Recreates the map if it is null so the lookups by user id can run.
        if (contributionMap == null) {
            contributionMap = new HashMap<>();
        }
        if (contributionMap.containsKey(userId) && contributionMap.get(userId) != null) {
        }
    }

    @Override
    public void onBindViewHolder(RewardViewHolder holder, final int position) {
        // Nothing is bound for an empty list, leaving the holder's views as they were.
        if (rewardList == null || rewardList.size() == 0) {
            return;
        }
        final SeasonStrongestKingInfo info = rewardList.get(position);
        if (info == null) {
            return;
        }
        //添加小贡献榜单
        holder.arrowImg.setOnClickListener(view -> {
            // Tapping the expanded row collapses it; tapping another moves expansion there. The
            // position is the one captured at bind time, and the full refresh is what collapses
            // the previously expanded row.
            if (selectedPosition == position) {
                selectedPosition = -1;
            } else {
                selectedPosition = position;
                loadContribution(info.userId);
            }
            notifyDataSetChanged();
        });

        // Expanded rows show the up arrow and contributors; a missing map entry passes null, which
        // still leaves three placeholder slots.
        if (selectedPosition == position) {
            holder.contributionRl.setVisibility(View.VISIBLE);
            holder.arrowImg.setImageResource(R.drawable.kk_room_arrow_up_icon);
            bindContributions(contributionMap.get(info.userId), holder.contributionLl);
        } else {
            holder.contributionRl.setVisibility(View.GONE);
            holder.arrowImg.setImageResource(R.drawable.kk_room_arrow_down_icon);
        }

        // The row reports info.portrait unchanged, whereas contributor slots report the path with
        // pathPrefix prepended.
        holder.rewardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (contributionListener != null) {
                    contributionListener.onContributionClick(info.userId, info.portrait);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Both views are reset first because holders are reused across rankings.
        holder.rankingTv.setVisibility(View.VISIBLE);
        holder.rankingImg.setVisibility(View.GONE);
        // Any value of 3 or less takes this branch, but only 1, 2 and 3 set a medal background.
        if (info.ranking <= 3) {
            holder.rankingTv.setVisibility(View.GONE);
            holder.rankingImg.setVisibility(View.VISIBLE);
            if (info.ranking == 1) {
                holder.rankingImg.setBackgroundResource(R.drawable.kk_new_rank_1);
            } else if (info.ranking == 2) {
                holder.rankingImg.setBackgroundResource(R.drawable.kk_new_rank_2);
            } else if (info.ranking == 3) {
                holder.rankingImg.setBackgroundResource(R.drawable.kk_new_rank_3);
            }
        } else {
            holder.rankingTv.setVisibility(View.VISIBLE);
            holder.rankingImg.setVisibility(View.GONE);
            // Example: ranking 12 is shown as the text "12".
            holder.rankingTv.setText(String.valueOf(info.ranking));
        }
        AvatarImageLoader.loadAvatar(context, info.portrait, holder.portraitImg);
        if (!TextUtils.isEmpty(info.nickname)) {
            // The nickname is cut by truncateText with a limit of 7; an empty one clears the text
            // so a reused row doesn't show the previous name.
            holder.nameTv.setText(AppUtil.truncateText(info.nickname, 7));
        } else {
            holder.nameTv.setText("");
        }
        // A space is appended to the compact count before it is placed into the kk_pk_money
        // string.
        holder.moneyTv.setText(context.getString(R.string.kk_pk_money, AppUtil.formatCountCompact(info.showMoneyCount) + " "));
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is not reached.
        return rewardList == null ? 0 : rewardList.size();
    }

    @Override
    public RewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.kk_pk_rank_reward_item, parent, false);
        return new RewardViewHolder(view);
    }

    public void setContributionListener(ContributionClickListener listener) {
        this.contributionListener = listener;
    }

    /**
     * 条目布局
     */
    class RewardViewHolder extends RecyclerView.ViewHolder {

        /**
         * Root of the row; its click reports the row's own user.
         */
        RelativeLayout rewardLayout;
        /**
         * 排名
         */
        TextView rankingTv;
        /**
         * 排名图标
         */
        ImageView rankingImg;

        /**
         *头像
         */
        CircleImageView portraitImg;

        /**
         *名字
         */
        TextView nameTv;

        /**
         * 金额
         */
        TextView moneyTv;

        /**
         * 右侧箭头
         */
        ImageView arrowImg;

        /**
         * 贡献榜单区域布局
         */
        RelativeLayout contributionRl;

        /**
         * 贡献前三
         */
        LinearLayout contributionLl;

        public RewardViewHolder(View itemView) {
            super(itemView);
            rewardLayout = itemView.findViewById(R.id.reward_rl);
            rankingTv = itemView.findViewById(R.id.ranking_tv);
            rankingImg = itemView.findViewById(R.id.ranking_img);
            portraitImg = itemView.findViewById(R.id.portrait_img);
            portraitImg.setDrawBackground(false);
            nameTv = itemView.findViewById(R.id.name_tv);
            moneyTv = itemView.findViewById(R.id.money_tv);
            arrowImg = itemView.findViewById(R.id.right_arrow_img);
            contributionRl = itemView.findViewById(R.id.contribution_rl);
            contributionLl = itemView.findViewById(R.id.contribution_ll);
        }
    }

    /**
     * 贡献榜单item点击回调
     */
    public interface ContributionClickListener {
        /**
         * portrait is either the raw row portrait or the prefixed contributor path, depending on
         * which view was tapped.
         */
        void onContributionClick(long userId, String portrait);
    }
}
