/*
 * Binds recommended-group rows: avatar, flag, name and description, an active tag, and a join
 * button styled from the user's membership status, plus a horizontal strip of labels. The strip
 * lists the member count first, then the prestige rank when it is positive, then the group's own
 * labels. It is given to a nested GroupLabelAdapter that is created once per row view and reused.
 * Clicks on the join button and on the row view go to the quick adapter's child-click listener,
 * and touches on the strip are forwarded to the row view.
 */
package com.galmeto.meshow.im.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.bangim.R;
import com.galmeto.kkcommon.okhttp.bean.GroupLabelBean;
import com.galmeto.kkcommon.okhttp.bean.RecommendGroups;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.noober.background.drawable.DrawableCreator;

import java.util.ArrayList;
import java.util.List;

public class RecommendGroupAdapter extends BaseQuickAdapter<RecommendGroups.GroupList, BaseViewHolder> {

    private Drawable transparentBg = new DrawableCreator.Builder()
            .setCornersRadius(AppUtil.dpToPx(15.0F))
            .setSolidColor(Color.TRANSPARENT)
            .build();

    /**
     * Template for the status 0 button: a pink gradient with a ripple. Rows receive copies of it,
     * never this instance.
     */
    private Drawable rippleBg = new DrawableCreator.Builder()
            .setCornersRadius(AppUtil.dpToPx(15.0F))
            .setGradientColor(ResourceUtil.getColor(R.color.kk_EE53BF), ResourceUtil.getColor(com.galmeto.future.R.color.kk_d9298b))
            .setGradientAngle(360)
            .setRipple(true, ResourceUtil.getColor(R.color.kk_df2a8b_0))
            .build();
    /**
     * One active-tag background, shared by every row.
     */
    private Drawable activeBg = RoomTextUtil.createActiveTagBackground();

    public RecommendGroupAdapter(int layoutResId) {
        super(com.galmeto.future.R.layout.kk_item_group_recommend);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecommendGroups.GroupList item) {
        AvatarImageLoader.loadGroupAvatar(mContext, item.smallPortrait, (ImageView) helper.getView(com.galmeto.future.R.id.kk_item_group_recommend_avatar));
        AvatarImageLoader.loadImage(mContext, item.smallMark, (ImageView) helper.getView(com.galmeto.future.R.id.kk_item_group_recommend_flag));
        helper.setText(com.galmeto.future.R.id.kk_item_group_recommend_name, item.name)
                .setText(com.galmeto.future.R.id.kk_item_group_recommend_description, item.desc)
                .addOnClickListener(com.galmeto.future.R.id.kk_item_group_recommend_btn)
                .addOnClickListener(com.galmeto.future.R.id.kk_item_group_recommend_view);

        Button btnActive = helper.getView(com.galmeto.future.R.id.kk_item_group_recommend_active);
        // An active value of 0 hides the tag with GONE so it takes no space; any other value shows
        // it.
        btnActive.setVisibility(item.active == 0 ? View.GONE : View.VISIBLE);
        btnActive.setBackground(activeBg);

        Button btnRecommend = helper.getView(com.galmeto.future.R.id.kk_item_group_recommend_btn);
        int status = item.userStatus;
        switch (status) {
            case 0:
                btnRecommend.setEnabled(true);
                // Each button gets a new drawable made from the shared constant state, which keeps
                // the ripple's animation state separate for each view.
                btnRecommend.setBackground(rippleBg.getConstantState().newDrawable());
                btnRecommend.setTextColor(Color.WHITE);
                btnRecommend.setText(ResourceUtil.getString(com.galmeto.future.R.string.kk_Join));
                break;
            case 1:
                // Status 1 disables the button with grey kk_Sent text. Status 2 shows kk_Joined in
                // the same grey but stays clickable.
                btnRecommend.setEnabled(false);
                btnRecommend.setBackground(transparentBg);
                btnRecommend.setTextColor(ResourceUtil.getColor(R.color.kk_a8aab3));
                btnRecommend.setText(ResourceUtil.getString(R.string.kk_Sent));
                break;
            case 2:
                btnRecommend.setEnabled(true);
                btnRecommend.setBackground(transparentBg);
                btnRecommend.setTextColor(ResourceUtil.getColor(R.color.kk_a8aab3));
                btnRecommend.setText(ResourceUtil.getString(com.galmeto.future.R.string.kk_Joined));
                break;
            default:
                // An unrecognised status shows an enabled kk_Join button with white text on the
                // transparent background.
                btnRecommend.setEnabled(true);
                btnRecommend.setBackground(transparentBg);
                btnRecommend.setTextColor(Color.WHITE);
                btnRecommend.setText(ResourceUtil.getString(com.galmeto.future.R.string.kk_Join));
                break;
        }

        RecyclerView labelsRecycler = helper.getView(com.galmeto.future.R.id.kk_item_group_recommend_label_rv);
        // The strip passes touches to the row view's onTouchEvent and returns its result, so
        // touching the labels acts like touching the row.
        labelsRecycler.setOnTouchListener((v, event) -> helper.getView(com.galmeto.future.R.id.kk_item_group_recommend_view).onTouchEvent(event));
        // The layout manager and adapter are set only the first time a row view is bound; later
        // binds just replace the data.
        if (labelsRecycler.getLayoutManager() == null) {
            labelsRecycler.setLayoutManager(new LinearLayoutManager(mContext,
                    LinearLayoutManager.HORIZONTAL, false));
        }
        if (labelsRecycler.getAdapter() == null ||
                !(labelsRecycler.getAdapter() instanceof GroupLabelAdapter)) {
            labelsRecycler.setAdapter(new GroupLabelAdapter(0));
        }

        List<GroupLabelBean> labels = new ArrayList<>();
        // Example: memberNum 128, prestigeRank 0 and two labels "A" and "B" give three entries:
        // (-1, "128"), then the two labels with their own ids. The rank entry is skipped because 0
        // is not positive.
        labels.add(new GroupLabelBean(-1, String.valueOf(item.memberNum)));
        if (item.prestigeRank > 0) {
            labels.add(new GroupLabelBean(0, String.valueOf(item.prestigeRank)));
        }
        // labelList must not be null for this loop. Each label is copied into a new bean rather
        // than passed through.
        for (GroupLabelBean itemLabel : item.labelList) {
            labels.add(new GroupLabelBean(itemLabel.id, itemLabel.name));
        }
        ((GroupLabelAdapter) labelsRecycler.getAdapter()).setNewData(labels);
    }


    public void setSelectable(boolean armoryMode) {
    }

}
