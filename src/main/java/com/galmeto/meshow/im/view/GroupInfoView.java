/*
 * Fills a group header card from one GroupInfo: avatar, name, mark icon, a sideways-scrolling row
 * of labels, a description and the time since joining. The constructor calls initView, which binds
 * the child views and sets up the label row with its spacing. setGroupInfo then loads the images,
 * fills the texts and replaces the label data with the list built by buildLabelList. A null
 * GroupInfo leaves every field as it was.
 */
package com.galmeto.meshow.im.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.okhttp.bean.GroupInfo;
import com.galmeto.kkcommon.okhttp.bean.GroupLabelBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.im.adapter.GroupLabelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 部落信息（部落头像、名称、标签、简介、加入时长）
 */
public class GroupInfoView extends RelativeLayout {
    private CircleImageView avatarImage;
    private TextView nameText;
    private TextView joinTimeText;
    private TextView descText;
    private ImageView iconImage;
    private GroupLabelAdapter labelAdapter;
    private RecyclerView labelRecycler;

    public GroupInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * 构造部落标签的列表，包括
     * 1. 部落成员数标签
     * 2. 部落风云
     * 3. 自定义部落标签
     */
    private List<GroupLabelBean> buildLabelList(GroupInfo info) {
        // A null info yields an empty list, so the adapter simply shows no labels.
        if (info == null) {
            return new ArrayList<>();
        }
        List<GroupLabelBean> list = new ArrayList<>();
        // The member-count entry always comes first and is built with -1 as its first argument;
        // the rank entry uses 0.
        list.add(new GroupLabelBean(-1, String.valueOf(info.memberNum)));
        int rank = info.prestigeRank;
        // Only a negative rank drops the rank entry. For example, rank 0 still adds a "0" label,
        // while rank -1 leaves only the member count and the custom labels.
        if (rank >= 0) {
            list.add(new GroupLabelBean(0, String.valueOf(rank)));
        }
        List<GroupLabelBean> labelList = info.labelList;
        if (labelList != null) {
            // Custom labels are appended after the built-in entries, in the order the server list
            // gives them.
            list.addAll(labelList);
        }
        return list;
    }

    private void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.kk_group_info_layout, this);
        avatarImage = rootView.findViewById(R.id.group_head_cimg);
        nameText = rootView.findViewById(R.id.group_name_tv);
        iconImage = rootView.findViewById(R.id.group_icon_img);
        labelRecycler = rootView.findViewById(R.id.group_lavels_rcv);
        descText = rootView.findViewById(R.id.group_desc_tv);
        joinTimeText = rootView.findViewById(R.id.group_join_time_label_tv);

        labelAdapter = new GroupLabelAdapter(0);
        // Every label, including the last one, gets a 4 dp gap on its right side.
        labelRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.right = AppUtil.dpToPx(4.0F);
            }
        });
        // A horizontal GridLayoutManager with a span of 1 lays the labels out in a single row that
        // scrolls sideways.
        labelRecycler.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false));
        labelRecycler.setAdapter(labelAdapter);
    }

    public void setGroupInfo(GroupInfo info) {
        if (info == null) {
            return;
        }
        AvatarImageLoader.loadGroupAvatar(getContext(), info.smallPortrait, avatarImage);
        // The name is passed through truncateText with a limit of 30.
        nameText.setText(AppUtil.truncateText(info.name, 30));
        AvatarImageLoader.loadImage(getContext(), info.smallMark, iconImage);
        NullSafe.ifPresent(labelAdapter, t -> t.setNewData(buildLabelList(info)));
        // A null or empty description falls back to the app's default description string.
        descText.setText(TextUtils.isEmpty(info.desc) ? AppUtil.getResStringApp(R.string.kk_group_default_desc) : info.desc);
        // The day count is computed from the current time against joinTime.
        int day = AppUtil.daysBetween(System.currentTimeMillis(), info.joinTime);
        // A day count of 0 or less is shown as 1, so a group joined today reads as day 1. For
        // example, day = 0 shows 1, and day = 12 shows 12. The formatted join date appears
        // alongside the count.
        joinTimeText.setText(AppUtil.getFormattedString(R.string.kk_group_joined_time, AppUtil.formatYearMonthDay(info.joinTime), day <= 0 ? 1 : day));
    }
}
