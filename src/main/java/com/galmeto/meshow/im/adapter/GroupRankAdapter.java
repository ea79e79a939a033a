/*
 * Binds one ranked group per row: avatar, flag, name, prestige points, a rank shown as a medal for
 * the top three or as a number, an active button, and a horizontal list of labels. Row clicks are
 * reported through the view registered with addOnClickListener, and touches on the inner label
 * list are handed to that view so they act on the row too.
 */
package com.galmeto.meshow.im.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.okhttp.bean.GroupLabelBean;
import com.galmeto.kkcommon.okhttp.bean.GroupRankBean;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.meshow.room.util.RoomTextUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupRankAdapter extends BaseQuickAdapter<GroupRankBean.GroupRank, BaseViewHolder> {

    private Drawable buttonBackground;

    public GroupRankAdapter(int type) {
        super(R.layout.kk_item_group_board_rank);
        // Built once and set on every row's button, so all rows share one drawable instance.
        buttonBackground = RoomTextUtil.createActiveButtonBackground();
    }

    @Override
    protected void convert(final BaseViewHolder helper, final GroupRankBean.GroupRank item) {

        AvatarImageLoader.loadGroupAvatar(mContext, item.smallPortrait, (ImageView) helper.getView(R.id.kk_group_board_rank_avatar));
        AvatarImageLoader.loadImage(mContext, item.smallMark, (ImageView) helper.getView(R.id.kk_group_board_rank_flag));
        helper.setText(R.id.kk_group_board_rank_name, item.name)
                .setText(R.id.kk_group_board_points, String.valueOf(item.prestige))
                .addOnClickListener(R.id.kk_group_board_rank_view);

        ImageView mMedalIv = (ImageView) helper.getView(R.id.kk_group_board_rank_icon);
        TextView mRankTv = (TextView) helper.getView(R.id.kk_group_board_rank_text);
        // Subtracting the header views makes the first data row position 0; for example, pos 3
        // falls to the else branch and shows "4".
        int pos = helper.getLayoutPosition() - getHeaderLayoutCount();
        if (pos == 0 || pos == 1 || pos == 2) {
            mMedalIv.setVisibility(View.VISIBLE);
            mRankTv.setVisibility(View.GONE);
            mMedalIv.setImageDrawable(RoomTextUtil.getRankMedalDrawable(pos));
        } else {
            mMedalIv.setVisibility(View.GONE);
            mRankTv.setVisibility(View.VISIBLE);
            mRankTv.setText(String.valueOf(pos + 1));
        }

        Button groupActiveBtn = helper.getView(R.id.kk_group_board_rank_active);
        groupActiveBtn.setVisibility(item.active == 1 ? View.VISIBLE : View.GONE);
        groupActiveBtn.setBackground(buttonBackground);

        RecyclerView groupLabels = helper.getView(R.id.kk_group_board_rank_label);
        // Hands each touch to the row view and returns its result, so a tap on the labels reaches
        // the row.
        groupLabels.setOnTouchListener((v, event) -> helper.getView(R.id.kk_group_board_rank_view).onTouchEvent(event));
        // The layout manager and adapter are created only the first time a recycled holder is
        // bound; later binds reuse them and just replace the data.
        if (groupLabels.getLayoutManager() == null)
            groupLabels.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        if (groupLabels.getAdapter() == null || !(groupLabels.getAdapter() instanceof GroupLabelAdapter))
            groupLabels.setAdapter(new GroupLabelAdapter(0));
        // The order is fixed: member count first, then the rank only when it is above 0, then the
        // item's own labels. For example, memberNum 30, rank 5 and two labels give four entries.
        List<GroupLabelBean> labelBeans = new ArrayList<>();
        labelBeans.add(new GroupLabelBean(-1, String.valueOf(item.memberNum)));
        if (item.rank > 0)
            labelBeans.add(new GroupLabelBean(0, String.valueOf(item.rank)));
        if (item.labelList != null && !item.labelList.isEmpty()) {
            labelBeans.addAll(item.labelList);
        }

        ((GroupLabelAdapter) groupLabels.getAdapter()).setNewData(labelBeans);
    }
}
