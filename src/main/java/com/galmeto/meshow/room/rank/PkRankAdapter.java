/*
 * Renders a two-sided PK fan leaderboard with exactly five rows, each showing one fan from the
 * left list and one from the right at the same rank. setRankData sorts both lists by contribution,
 * highest first, copies them into the adapter and redraws. getView then binds each side of a row
 * from the entry at that position, or from a "no people" placeholder when that side has fewer
 * entries. Rows 0–2 show medal icons and rows 3–4 show their rank number, and both sides of a row
 * always show the same rank marker.
 */
package com.galmeto.meshow.room.rank;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.room.chat.ChatTextUtil;
import com.galmeto.kkcommon.struct.PkFansInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.RoomGiftCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PkRankAdapter extends BaseAdapter {
    /**
     * Both lists are created in the constructor and refilled only by setRankData, so index i
     * always holds the i-th highest contributor for that side.
     */
    private ArrayList<PkFansInfo> leftList;
    private ArrayList<PkFansInfo> rightList;
    private Context context;
    /**
     * One drawable instance is shared as the trailing icon of every contribution label on both
     * sides.
     */
    private Drawable contributionIcon;
    /**
     * Receives the tapped fan's userId. It may be null, so it is checked at click time rather than
     * when the row is bound.
     */
    private RoomGiftCallback userClickListener;
    private String avatarBaseUrl;

    public PkRankAdapter(Context context, String avatarBaseUrl, RoomGiftCallback userClickListener) {
        this.context = context;
        leftList = new ArrayList<>();
        rightList = new ArrayList<>();
        this.avatarBaseUrl = avatarBaseUrl;
        this.userClickListener = userClickListener;

        Drawable drawable = ResourceUtil.getDrawable(R.drawable.kk_gem_icon_28_24);
        // AppUtil.selectFirstDrawable chooses between the gem icon and the contribution icon. The
        // bounds set below are required because setCompoundDrawables draws with the drawable's own
        // bounds, which are empty until set.
        drawable = AppUtil.selectFirstDrawable(drawable,
                ResourceUtil.getDrawable(R.drawable.kk_meshow_vert_top_contribution));
        contributionIcon = drawable;
        contributionIcon.setBounds(0, 0, contributionIcon.getMinimumWidth(), contributionIcon.getMinimumHeight());
    }

    @Override
    public int getCount() {
        // The row count does not depend on the list sizes. If the left list holds 2 fans, rows 2,
        // 3 and 4 show the placeholder on the left.
        return 5;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are recycled, so whatever one branch below sets, the other branch must reset. That
        // is why the placeholder branches clear the click listener and hide the rich image and the
        // contribution label.
        PkRankHolder mholder;
        if (convertView == null) {
            mholder = new PkRankHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.kk_room_pk_user_rank_item, parent, false);

            mholder.leftAvatar = (CircleImageView) convertView.findViewById(R.id.left_head);
            mholder.leftRankLevel = (TextView) convertView.findViewById(R.id.left_rank_level);
            mholder.leftRichImg = (ImageView) convertView.findViewById(R.id.left_rich_img);
            mholder.leftName = (TextView) convertView.findViewById(R.id.left_name);
            mholder.leftContribution = (TextView) convertView.findViewById(R.id.left_contribution);

            mholder.rightAvatar = (CircleImageView) convertView.findViewById(R.id.right_head);
            mholder.rightRankLevel = (TextView) convertView.findViewById(R.id.right_rank_level);
            mholder.rightRichImg = (ImageView) convertView.findViewById(R.id.right_rich_img);
            mholder.rightName = (TextView) convertView.findViewById(R.id.right_name);
            mholder.rightContribution = (TextView) convertView.findViewById(R.id.right_contribution);
            convertView.setTag(mholder);
        } else {
            mholder = (PkRankHolder) convertView.getTag();
        }

        // A position at or past this side's list size gets the placeholder avatar and text, and no
        // click action.
        if (leftList == null || leftList.size() <= position) {
            //left gone
            mholder.leftAvatar.setImageResource(R.drawable.pk_user_rank_anchor_no_people_img);
            mholder.leftAvatar.setOnClickListener(null);
            mholder.leftRichImg.setVisibility(View.GONE);
            mholder.leftName.setText(context.getResources().getString(R.string.kk_pk_user_rank_no_people));
            mholder.leftContribution.setVisibility(View.GONE);
        } else {
            //left visible
            final PkFansInfo leftInfo = leftList.get(position);
            if(leftInfo != null) {
                // The avatar URL is avatarBaseUrl with the fan's portrait path appended directly,
                // with no separator added.
                AvatarImageLoader.loadAvatar(context, avatarBaseUrl + leftInfo.portrait, mholder.leftAvatar);
                // The listener captures this row's leftInfo, so a recycled row gets a fresh
                // listener pointing at its new fan.
                mholder.leftAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (userClickListener != null) {
                            userClickListener.onReport(leftInfo.userId);
                        }
                    }
                });

                // The int returned for the fan's richLevel is used directly as a drawable resource
                // id for the rich-level image.
                int drawId = AppUtil.getResString(leftInfo.richLevel);
                mholder.leftRichImg.setVisibility(View.VISIBLE);
                mholder.leftRichImg.setImageResource(drawId);
                // The nickname is passed through ChatTextUtil.limitLength with a limit of 6 so it
                // fits the narrow half-row.
                mholder.leftName.setText(ChatTextUtil.limitLength(leftInfo.nickname, 6));
                mholder.leftContribution.setCompoundDrawables(null, null, contributionIcon, null);
                mholder.leftContribution.setVisibility(View.VISIBLE);
                mholder.leftContribution.setText(AppUtil.formatCount(leftInfo.contribution));
            }
        }
        // Same rule as the left side: a position beyond rightList's size shows the placeholder and
        // removes the click action.
        if (rightList == null || rightList.size() <= position) {
            //right gone
            mholder.rightAvatar.setImageResource(R.drawable.pk_user_rank_anchor_no_people_img);
            mholder.rightAvatar.setOnClickListener(null);
            mholder.rightRichImg.setVisibility(View.GONE);
            mholder.rightName.setText(context.getResources().getString(R.string.kk_pk_user_rank_no_people));
            mholder.rightContribution.setVisibility(View.GONE);
        } else {
            //right visible
            final PkFansInfo rightInfo = rightList.get(position);
            if(rightInfo != null) {
                AvatarImageLoader.loadAvatar(context, avatarBaseUrl + rightInfo.portrait, mholder.rightAvatar);
                mholder.rightAvatar.setOnClickListener(v -> {
                    if (userClickListener != null) {
                        userClickListener.onReport(rightInfo.userId);
                    }
                });

                int drawId = AppUtil.getResString(rightInfo.richLevel);
                mholder.rightRichImg.setVisibility(View.VISIBLE);
                mholder.rightRichImg.setImageResource(drawId);
                mholder.rightName.setText(ChatTextUtil.limitLength(rightInfo.nickname, 6));
                mholder.rightContribution.setCompoundDrawables(null, null, contributionIcon, null);
                mholder.rightContribution.setVisibility(View.VISIBLE);
                mholder.rightContribution.setText(AppUtil.formatCount(rightInfo.contribution));
            }
        }
        // The rank label is reset on every bind because a recycled view may still carry a medal
        // drawable or a number from another position.
        mholder.leftRankLevel.setVisibility(View.VISIBLE);
        mholder.rightRankLevel.setVisibility(View.VISIBLE);
        mholder.leftRankLevel.setText("");
        mholder.rightRankLevel.setText("");
        mholder.leftRankLevel.setCompoundDrawables(null, null, null, null);
        mholder.rightRankLevel.setCompoundDrawables(null, null, null, null);

        Drawable imgLeft = null;
        Drawable imgRight = null;
        // Positions 0, 1 and 2 get gold, silver and bronze medals with empty text. Position 3
        // shows "4" and position 4 shows "5".
        switch (position) {
            case 0:
                imgLeft = ResourceUtil.getDrawableByName("kk_rank_gold_medal_icon");
                imgRight = ResourceUtil.getDrawableByName("kk_rank_gold_medal_icon");
                break;
            case 1:
                imgLeft = ResourceUtil.getDrawableByName("kk_rank_silvermedal_icon");
                imgRight = ResourceUtil.getDrawableByName("kk_rank_silvermedal_icon");
                break;
            case 2:
                imgLeft = ResourceUtil.getDrawableByName("kk_rank_bronzemedal_icon");
                imgRight = ResourceUtil.getDrawableByName("kk_rank_bronzemedal_icon");
                break;
            case 3:
            case 4:
            default:
                mholder.leftRankLevel.setText(String.valueOf(position + 1));
                mholder.rightRankLevel.setText(String.valueOf(position + 1));
                break;
        }
        if (imgLeft != null) {
            // The bounds are set to 20×25 dp in pixels because setCompoundDrawables uses bounds
            // rather than intrinsic size.
            imgLeft.setBounds(0, 0, AppUtil.dpToPx(20), AppUtil.dpToPx(25));
            mholder.leftRankLevel.setCompoundDrawables(imgLeft, null, null, null);
        }
        if (imgRight != null) {
            imgRight.setBounds(0, 0, AppUtil.dpToPx(20), AppUtil.dpToPx(25));
            mholder.rightRankLevel.setCompoundDrawables(imgRight, null, null, null);
        }

        return convertView;
    }

    /**
     * Both arguments must be non-null and are sorted in place, so the caller's own lists are
     * reordered too. The adapter then keeps shallow copies, so later adds or removes on the
     * caller's lists do not affect it.
     */
    public void setRankData(ArrayList<PkFansInfo> leftdata, ArrayList<PkFansInfo> rightdata) {
        Collections.sort(leftdata, new Comparator<PkFansInfo>() {
            @Override
            public int compare(PkFansInfo lhs, PkFansInfo rhs) {
                // Comparing rhs to lhs gives descending order: contributions 5, 20, 12 become 20,
                // 12, 5. Collections.sort is stable, so equal contributions keep their input
                // order.
                return Long.valueOf(rhs.contribution).compareTo(Long.valueOf(lhs.contribution));
            }
        });
        Collections.sort(rightdata, new Comparator<PkFansInfo>() {
            @Override
            public int compare(PkFansInfo lhs, PkFansInfo rhs) {
                return Long.valueOf(rhs.contribution).compareTo(Long.valueOf(lhs.contribution));
            }
        });
        // The lists are cleared before adding so earlier data never mixes with the new ranking.
        leftList.clear();
        rightList.clear();
        leftList.addAll(leftdata);
        rightList.addAll(rightdata);

        this.notifyDataSetChanged();
    }

    /**
     * Holds one row's ten view references. It is attached to the row view's tag, so findViewById
     * runs only when a row is first inflated.
     */
    class PkRankHolder {
        CircleImageView leftAvatar;
        ImageView leftRichImg;
        TextView leftRankLevel;
        TextView leftName;
        TextView leftContribution;
        CircleImageView rightAvatar;
        ImageView rightRichImg;
        TextView rightRankLevel;
        TextView rightName;
        TextView rightContribution;
    }
}
