/*
 * Binds rank rows to a RecyclerView. Each row shows the ranking, avatar, name, score and dan icon.
 * An arrow on each row expands a contribution panel, and only one row is expanded at a time,
 * tracked by expandedPosition. The expanded panel is filled from the contributions map, keyed by
 * user id, through bindContributions. Taps on a row or on a contribution slot both reach
 * OnContributionClickListener as a user id and a full portrait url. setRankList either replaces
 * the rows or appends to them.
 */
package com.galmeto.kkcommon.room.pkrank;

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

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.struct.ContributionInfo;
import com.galmeto.kkcommon.struct.UserRankMatchInfo;
import com.galmeto.kkcommon.struct.WinningContribution;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * pk rank adapter
 */
public class PKRankAdapter extends RecyclerView.Adapter<PKRankAdapter.RankViewHolder> {

    public Context context;

    /**
     * Receives both row taps and contribution-slot taps.
     */
    private OnContributionClickListener clickListener;

    // current expanded contribution position
    private int expandedPosition;

    // rank list
    private ArrayList<UserRankMatchInfo> rankList;

    // expanded contribution
    private Map<Long, ContributionInfo> contributions;

    public PKRankAdapter(Context context) {
        this.context = context;
        // -1 means no row is expanded.
        expandedPosition = -1;

        contributions = new HashMap<>();
    }

    public void setContributionClickListener(OnContributionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Runs when a row is expanded. It recreates the contributions map if it is null and leaves
     * existing entries as they are.
     */
    private void prepareContributions(long userId) {
        if (contributions == null) {
            contributions = new HashMap<>();
        }
        if (contributions.containsKey(userId) && contributions.get(userId) != null) {
        }
    }

    /**
     * Makes sure the container holds three slots, then fills slot i from list entry i. Entries
     * past the third are skipped. A null entry or a missing child leaves that slot unchanged.
     */
    private void bindContributions(ContributionInfo contributionInfo, LinearLayout contriLayout) {
        if (contriLayout == null)
            return;

        // three children layout
        while (contriLayout.getChildCount() < 3) {
            View child = createContributionView();
            // A null view stops the loop. Without this, the loop would never reach three children.
            if (child == null) {
                break;
            }
            contriLayout.addView(child);
            CircleImageView portrait = child.findViewById(R.id.contribution_portrait_img);
            portrait.setImageResource(R.drawable.app_avatar_place_holder);
            View lineView = child.findViewById(R.id.line_view);
            // The count is checked after addView, so a count of 3 marks the third slot, whose
            // divider is hidden.
            if (contriLayout.getChildCount() == 3) {
                lineView.setVisibility(View.GONE);
            }
        }

        int childrenNum = contriLayout.getChildCount();
        // With no contribution data, the slots keep showing placeholders.
        if (contributionInfo == null) {
            return;
        }

        // show real contribution
        String pathPrefix = contributionInfo.pathPrefix;
        ArrayList<WinningContribution> list = contributionInfo.winningContributionList;
        if (list == null || list.size() <= 0) {

        } else {
                for (int i = 0; i < list.size(); ++i) {
                    WinningContribution contribution = list.get(i);
                    // With five entries, only i = 0, 1 and 2 are bound, because childrenNum is 3.
                    if (contribution != null && i < childrenNum) {
                        View childView = contriLayout.getChildAt(i);
                        if (childView != null) {
                            childView.setOnClickListener(v -> {
                                if (clickListener != null) {
                                    // The full url is the response's pathPrefix joined to the
                                    // relative portrait path.
                                    clickListener.onContributionClick(contribution.userId, pathPrefix + contribution.portrait);
                                }
                            });
                            CircleImageView portrait = childView.findViewById(R.id.contribution_portrait_img);
                            TextView name = childView.findViewById(R.id.contribution_name_tv);
                            TextView session = childView.findViewById(R.id.contribution_session);

                            AvatarImageLoader.loadAvatar(context, pathPrefix + contribution.portrait, portrait);
                            // An empty nickname leaves the name the slot showed before.
                            if (!TextUtils.isEmpty(contribution.nickname)) {
                                name.setText(contribution.nickname);
                            }
                            session.setText(context.getString(R.string.kk_session, AppUtil.formatCountPlain(contribution.contributionWinNum)));
                        }
                    }
                }
        }

    }

    /** Shows the rows of a page: the first page replaces the list, later pages are appended. */
    public void setRankList(ArrayList<UserRankMatchInfo> list, boolean append) {
        // The list is made on first use, so getItemCount returns 0 until then.
        if (rankList == null) {
            rankList = new ArrayList<>();
        }
        if (!append) {
            rankList.clear();
            // A new first page clears the expansion, so the same position does not open for a
            // different user.
            expandedPosition = -1;
        }
        // list must not be null. The rows are copied into the adapter's own list.
        rankList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * expandedPosition is kept as it is.
     */
    public void clear() {
        if (rankList != null) {
            rankList.clear();
        }
        notifyDataSetChanged();
    }

    protected View createContributionView() {
        // Inflated without a parent, so the item's root layout_ attributes are dropped, and
        // addView gives it the container's default params.
        View topView = LayoutInflater.from(context).inflate(R.layout.kk_pk_rank_contribution_item, null);
        return topView;
    }

    /**
     * Subclasses may override these two to use other arrow icons.
     */
    protected int getExpandIconRes() {
        return R.drawable.kk_arrow_up_icon;
    }

    protected int getCollapseIconRes() {
        return R.drawable.kk_arrow_down_icon;
    }

    public View createItemView(ViewGroup parent, int viewType) {
        // The parent supplies layout params, and attachToRoot is false because RecyclerView
        // attaches the view itself.
        View topView = LayoutInflater.from(context).inflate(R.layout.kk_pk_rank_item, parent, false);
        return topView;
    }

    @Override
    public int getItemCount() {
        if (rankList == null)
            return 0;
        return rankList.size();
    }

    @Override
    public void onBindViewHolder(RankViewHolder holder, int position) {
        // Only the last row hides its divider.
        if (position == getItemCount() - 1) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        // Hidden before the early returns, so a row with no data never shows a stale panel.
        holder.contributionLayout.setVisibility(View.GONE);

        if (rankList == null || position >= rankList.size())
            return;

        UserRankMatchInfo rankInfo = rankList.get(position);
        if (rankInfo == null)
            return;

        // show contributions
        holder.arrowImage.setOnClickListener(v -> {
            if (expandedPosition == position) {
                expandedPosition = -1;
            } else {
                expandedPosition = position;
                prepareContributions(rankInfo.userId);
            }
            notifyDataSetChanged();
        });
        if (expandedPosition == position) {
            holder.contributionLayout.setVisibility(View.VISIBLE);
            holder.arrowImage.setImageResource(getExpandIconRes());
            // A user with no map entry passes null, so the panel shows three placeholder slots.
            bindContributions(contributions.get(rankInfo.userId), holder.contributionContainer);
        } else {
            holder.contributionLayout.setVisibility(View.GONE);
            holder.arrowImage.setImageResource(getCollapseIconRes());
        }

        holder.rankLayout.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onContributionClick(rankInfo.userId, rankInfo.pathPrefix + rankInfo.portrait);
            }
        });

        // Reset on every bind because holders are reused, and the top-3 branch swaps these two
        // views.
        holder.rankingView.setVisibility(View.VISIBLE);
        holder.rankingImage.setVisibility(View.GONE);

        // For example, 120 shows "99+"; 0 with time 0 shows "--"; 2 shows the second-place image;
        // 0 with a nonzero time, or a negative value, falls through to plain text.
        int ranking = rankInfo.ranking;
        if (ranking > 99) {
            holder.rankingView.setText("99+");
        } else if (ranking == 0 && rankInfo.time == 0) {
            holder.rankingView.setText("--");
        } else if (rankInfo.ranking >= 1 && rankInfo.ranking <= 3) {
            holder.rankingView.setVisibility(View.GONE);
            holder.rankingImage.setVisibility(View.VISIBLE);
            if (rankInfo.ranking == 1) {
                holder.rankingImage.setBackgroundResource(R.drawable.kk_new_rank_1);
            } else if (rankInfo.ranking == 2) {
                holder.rankingImage.setBackgroundResource(R.drawable.kk_new_rank_2);
            } else if (rankInfo.ranking == 3) {
                holder.rankingImage.setBackgroundResource(R.drawable.kk_new_rank_3);
            }
        } else {
            holder.rankingView.setVisibility(View.VISIBLE);
            holder.rankingImage.setVisibility(View.GONE);
            holder.rankingView.setText(String.valueOf(rankInfo.ranking));
        }

        AvatarImageLoader.loadAvatar(context, rankInfo.pathPrefix + rankInfo.portrait, holder.portraitView);

        // Cleared first so that a recycled holder shows no earlier name when the nickname is
        // empty. Longer names are cut by truncateText with a limit of 7.
        holder.nameView.setText("");
        if (!TextUtils.isEmpty(rankInfo.nickname)) {
            holder.nameView.setText(AppUtil.truncateText(rankInfo.nickname, 7));
        }
        holder.integralView.setText(context.getString(R.string.kk_pk_rnak_fen, AppUtil.formatCountPlain(Long.valueOf(rankInfo.integral).longValue())));
        // A dan of 0 or less uses INVISIBLE rather than GONE, so the icon's space stays in the
        // layout.
        if (rankInfo.gameDan > 0) {
            holder.danImage.setVisibility(View.VISIBLE);
            holder.danImage.setBackgroundResource(AppUtil.getPkRankIcon(rankInfo.gameDan, 2));
        } else {
            holder.danImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public PKRankAdapter.RankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = createItemView(parent, viewType);
        PKRankAdapter.RankViewHolder viewHolder = new PKRankAdapter.RankViewHolder(view);
        return viewHolder;
    }

    /**
     * Looks up each row's views once, when the holder is created.
     */
    class RankViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rankLayout;
        TextView rankingView; // ranking text
        ImageView rankingImage; // ranking top 3 image
        CircleImageView portraitView;
        TextView nameView;
        TextView integralView;
        ImageView danImage;
        View bottomLine;
        ImageView arrowImage;

        RelativeLayout contributionLayout;
        LinearLayout contributionContainer;

        public RankViewHolder(View itemView) {
            super(itemView);
            rankLayout = itemView.findViewById(R.id.my_rank_rl);
            rankingView = itemView.findViewById(R.id.ranking_tv);
            rankingImage = itemView.findViewById(R.id.ranking_img);
            portraitView = itemView.findViewById(R.id.portrait_img);
            // Rows draw their avatar without the background; the own-rank row in PKRankListView
            // turns it on.
            portraitView.setDrawBackground(false);
            nameView = itemView.findViewById(R.id.name_tv);
            integralView = itemView.findViewById(R.id.integral_tv);
            danImage = itemView.findViewById(R.id.game_dan_img);
            danImage.setVisibility(View.INVISIBLE);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            arrowImage = itemView.findViewById(R.id.right_arrow_img);

            contributionLayout = itemView.findViewById(R.id.contribution_rl);
            contributionContainer = itemView.findViewById(R.id.contribution_ll);
        }
    }

    /**
     * portrait is already the full url: pathPrefix joined to the relative path.
     */
    public interface OnContributionClickListener {
        /**
         * @param portrait full portrait url
         */
        void onContributionClick(long userId, String portrait);
    }
}
