/*
 * Drives the header of the "my group" tab: the group card, the user's own contribution rank row, a
 * message badge and a two-tab ViewPager holding a member page (index 0) and a contribution page
 * (index 1). The constructor finds every view and wires the tabs, indicator, app bar and page
 * listeners at once. After that, updateGroupInfo either fills the card or shows the no-group view,
 * and hooks the contribution page's results into updateRank. The rank row starts as a posted
 * placeholder and is visible only while tab 1 is selected. Clicks and page changes go out through
 * GroupMineListener, which stays null until setListener and is cleared again by release.
 */
package com.galmeto.meshow.im.group4;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.galmeto.bangim.core.im.BadgeDrawables;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.okhttp.bean.GroupInfo;
import com.galmeto.kkcommon.okhttp.bean.GroupLabelBean;
import com.galmeto.kkcommon.okhttp.bean.UserContribution;
import com.galmeto.kkcommon.struct.City;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.SpanUtils;
import com.galmeto.kkcommon.widget.BadgeView;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.im.adapter.GroupLabelAdapter;
import com.galmeto.meshow.im.adapter.GroupPagerAdapter;
import com.galmeto.meshow.im.adapter.RankLabelAdapter;
import com.galmeto.meshow.im.bean.ConversationTag;
import com.galmeto.meshow.im.mine.GroupRankPage;
import com.galmeto.meshow.im.mine.GroupTaskPage;
import com.galmeto.meshow.im.mine.Page;
import com.galmeto.meshow.room.util.RoomTextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * 群聊tab-我的群聊,头部
 */
public class GroupMineHeader {

    private Context context;
    private View rootView;

    private ImageView infoCard;//群聊卡片
    private ImageView descIcon;//跳转到群介绍 icon
    private View groupInfoView;// 群信息
    private GroupPagerAdapter pagerAdapter;
    private CircleImageView groupAvatar;
    private TextView groupName;
    private ImageView groupFlag;
    private TextView groupDesc;
    private TextView groupTimer;
    private Button activeButton;
    private RecyclerView headerLabelList;
    private GroupLabelAdapter headerLabelAdapter;
    private List<GroupLabelBean> labels;


    private AppBarLayout appBar;
    private MagicIndicator tabIndicator;
    private ViewPager pager;

    private View noGroupView;//无群
    private Button createButton;
    private View rankInfoView;//排行信息
    private RecyclerView rankLabelList;
    private RankLabelAdapter rankLabelAdapter;
    /**
     * Rebuilt on every updateRank call; it is cleared first so tags never pile up across updates.
     */
    private List<ConversationTag> detailItems;
    private TextView rankValue;
    private ImageView rankImage;
    private TextView rankText;
    private ImageView rankAvatar;
    private TextView rankName;
    private View msgCountView;
    private BadgeView msgBadge;//消息数

    /**
     * List order fixes the tab index: 0 is memberPage and 1 is contributionPage, which updateRank
     * and onPageSelected both rely on.
     */
    private List<Page> tabPages;// 分页页面

    private GroupTaskPage memberPage;// 成员页面
    private GroupRankPage contributionPage;// 贡献页面

    private Drawable activeBackground;//活跃度背景

    private GroupMineListener listener;

    /**
     * rootView must contain every id looked up in initViews. Callbacks that fire before
     * setListener are dropped by the NullSafe checks.
     */
    public GroupMineHeader(View rootView, Context context) {
        this.rootView = rootView;
        this.context = context;
        initViews();
    }

    /**
     * Builds a new SimpleDateFormat on each call in the default time zone. For example, a join
     * time at noon on the 5th of March renders as "yyyy/MM/dd" with those values.
     */
    private String formatDate(long millis) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        Date date = new Date(millis);
        return formatter.format(date);
    }

    /**
     * 时间的差异-天
     *
     * @return int
     */
    public static int daysBetween(Date smdate, Date bdate) {
        long between_days;
        int result;
        // Divides by 86,400,000 ms per day, so the integer division drops any partial day. For
        // example, a 60-hour gap gives 2 and a 20-hour gap gives 0.
        between_days = (bdate.getTime() - smdate.getTime()) / (1000 * 3600 * 24);
        result = (int) Math.ceil((float) between_days);
        // A gap of less than a day, or a start date after the end date, is reported as 1, so the
        // result is never below 1.
        if (result <= 0) {
            result = 1;
        }
        return result;
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        detailItems = new ArrayList<>();
        tabPages = new ArrayList<>();
        labels = new ArrayList<>();

        activeBackground = RoomTextUtil.createActiveBackground();

        infoCard = rootView.findViewById(R.id.kk_group_mine_info_card);
        activeButton = rootView.findViewById(R.id.kk_group_mine_head_active);
        activeButton.setBackground(activeBackground);
        descIcon = rootView.findViewById(R.id.kk_frag_group_mine_desc_icon);
        rankInfoView = rootView.findViewById(R.id.kk_frag_group_mine_rank_info);
        rankImage = rootView.findViewById(R.id.kk_item_group_mine_rank_img);
        rankText = rootView.findViewById(R.id.kk_item_group_mine_rank_text);
        rankAvatar = rootView.findViewById(R.id.kk_item_group_mine_rank_avatar);
        rankName = rootView.findViewById(R.id.kk_item_group_mine_rank_name);
        rankLabelList = rootView.findViewById(R.id.kk_item_group_mine_rank_label);
        rankLabelList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rankLabelAdapter = new RankLabelAdapter(0);
        rankLabelList.setAdapter(rankLabelAdapter);
        rankValue = rootView.findViewById(R.id.kk_item_group_mine_rank_value);
        groupAvatar = rootView.findViewById(R.id.kk_group_mine_head_avatar);
        groupName = rootView.findViewById(R.id.kk_group_mine_head_name);
        groupDesc = rootView.findViewById(R.id.kk_group_mine_head_desc);
        groupTimer = rootView.findViewById(R.id.kk_group_mine_head_timer);
        groupFlag = rootView.findViewById(R.id.kk_group_mine_head_flag);
        noGroupView = rootView.findViewById(R.id.kk_group_mine_head_none);
        createButton = rootView.findViewById(R.id.kk_group_mine_head_create);
        msgCountView = rootView.findViewById(R.id.kk_group_mine_head_msg_count);
        msgBadge = new BadgeView(context);
        msgBadge.setBadgePadding(3f, true);
        msgBadge.bindTarget(msgCountView);
        groupInfoView = rootView.findViewById(R.id.kk_group_mine_head_info);
        appBar = rootView.findViewById(R.id.kk_frag_group_mine_appbar);
        tabIndicator = rootView.findViewById(R.id.kk_frag_group_mine_tab);
        pager = rootView.findViewById(R.id.kk_frag_group_mine_vp);

        memberPage = new GroupTaskPage(context);
        contributionPage = new GroupRankPage(context);

        tabPages.add(memberPage);
        tabPages.add(contributionPage);

        // 成员列表更新，自动更新贡献排行
        memberPage.setListener(() -> NullSafe.ifPresent(contributionPage, v -> contributionPage.loadRank(false)));

        // Tab titles come from a string array and are read by page index, so the array must have
        // at least as many entries as tabPages.
        pagerAdapter = new GroupPagerAdapter(tabPages, context.getResources().getStringArray(R.array.kk_group_mine_tab));
        pager.setAdapter(pagerAdapter);

        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabPages.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3.0));
                indicator.setLineWidth(UIUtil.dip2px(context, 18.0));
                indicator.setRoundRadius(UIUtil.dip2px(context, 1.5));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_df2a8b));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setText(pagerAdapter.getPageTitle(index));
                colorTransitionPagerTitleView.setTextSize(14);
                colorTransitionPagerTitleView.setSelectedColor(ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_333333));
                colorTransitionPagerTitleView.setNormalColor(ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_a8aab3));
                // Tapping a title moves the pager, which in turn fires onPageSelected below.
                colorTransitionPagerTitleView.setOnClickListener(v -> pager.setCurrentItem(index));
                return colorTransitionPagerTitleView;
            }
        });
        tabIndicator.setNavigator(commonNavigator);
        // Keeps the indicator line and title colors in step with the pager's scroll position.
        ViewPagerHelper.bind(tabIndicator, pager);

        // 头部完全展开时才允许下拉刷新
        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, offset) -> {
            // Offset 0 means the app bar is fully expanded. Any collapse, even a partial one,
            // turns pull-to-refresh off on both pages.
            memberPage.updateRefreshState(offset == 0);
            contributionPage.updateRefreshState(offset == 0);
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the contribution tab (index 1) shows the user's rank row.
                rankInfoView.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                NullSafe.ifPresent(listener, v -> listener.onPageSelected(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        descIcon.setOnClickListener(v -> NullSafe.ifPresent(listener, v1 -> listener.onDescClick()));
        headerLabelList = rootView.findViewById(R.id.kk_group_mine_head_label);
        // Touches on the label strip are forwarded to infoCard and its result is returned, so
        // tapping a label behaves like touching the card.
        headerLabelList.setOnTouchListener((view, motionEvent) -> infoCard.onTouchEvent(motionEvent));
        headerLabelList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        headerLabelAdapter = new GroupLabelAdapter(0);
        headerLabelList.setAdapter(headerLabelAdapter);
        createButton.setOnClickListener(v -> NullSafe.ifPresent(listener, v1 -> listener.onCreateClick()));

        // 触发排行默认数据
        rootView.post(() -> updateRank(null));
    }

    private void updateRank(UserContribution model) {
        // The row is only forced visible here; hiding it when the user leaves tab 1 is left to
        // onPageSelected.
        if (pager.getCurrentItem() == 1) {
            rankInfoView.setVisibility(View.VISIBLE);
        }

        detailItems.clear();
        // A null model, as sent by the posted default call, shows "-" for the rank, 0 for the
        // value and no active tag.
        if (model == null) {
            rankImage.setVisibility(View.GONE);
            rankText.setVisibility(View.VISIBLE);
            rankText.setText("-");
            rankValue.setText("0");
        } else {
            int rank = model.rank;
            rankImage.setVisibility(rank <= 3 ? View.VISIBLE : View.GONE);
            rankText.setVisibility(rank > 3 ? View.VISIBLE : View.GONE);
            // Ranks 1 to 3 get a medal image and any other value falls to the default branch as
            // text. For example, rank 2 shows the second image, while rank 5 or rank 0 shows the
            // digits "5" or "0".
            switch (rank) {
                case 1:
                    rankImage.setVisibility(View.VISIBLE);
                    rankText.setVisibility(View.GONE);
                    rankImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.kk_pk_season_rank_num_1));
                    break;
                case 2:
                    rankImage.setVisibility(View.VISIBLE);
                    rankText.setVisibility(View.GONE);
                    rankImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.kk_pk_season_rank_num_2));
                    break;
                case 3:
                    rankImage.setVisibility(View.VISIBLE);
                    rankText.setVisibility(View.GONE);
                    rankImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.kk_pk_season_rank_num_3));
                    break;
                default:
                    rankImage.setVisibility(View.GONE);
                    rankText.setVisibility(View.VISIBLE);
                    rankText.setText(String.valueOf(rank));
                    break;
            }

            // The active tag is added before the gender and city tags, so it appears first when
            // present.
            if (model.active == 1) {
                detailItems.add(new ConversationTag(ConversationTag.TagType.active, AppUtil.getResStringApp(R.string.kk_group_label_active)));
            }

            rankValue.setText(String.valueOf(model.contribution));
        }

        // Avatar, gender, city and nickname always come from the signed-in user's CommonSetting,
        // whether or not a model is present.
        AvatarImageLoader.loadResizedAvatar(context, CommonSetting.getInstance().getSex(), 0, CommonSetting.getInstance().getAvatarUrl(), rankAvatar);
        detailItems.add(new ConversationTag(ConversationTag.TagType.gender, CommonSetting.getInstance().getSex()));
        detailItems.add(new ConversationTag(ConversationTag.TagType.city, City.getCityDisplayName(CommonSetting.getInstance().getCityId(), true)));
        rankLabelAdapter.setNewData(detailItems);
        rankName.setText(CommonSetting.getInstance().getNickName());
    }

    public void setMsgCount(long count) {
        // The (int) cast keeps only the low 32 bits, so a count above Integer.MAX_VALUE wraps
        // around before it reaches the badge.
        NullSafe.ifPresent(msgBadge, v -> msgBadge.setBadgeNumber((int) count));
    }

    /**
     * Asks both pages to reload with a false flag: tasks on the member page and the ranking on the
     * contribution page.
     */
    public void stopLoading() {
        NullSafe.ifPresent(memberPage, v -> memberPage.loadTasks(false));
        NullSafe.ifPresent(contributionPage, v -> contributionPage.loadRank(false));
    }

    public void setListener(GroupMineListener listener) {
        this.listener = listener;
    }

    /**
     * 更新群信息
     *
     * @param groupInfo 群信息
     */
    public void updateGroupInfo(final GroupInfo groupInfo) {
        // Both pages are created in the constructor. If either is missing, nothing is updated, and
        // neither the card click nor the rank listener is set.
        if (memberPage == null || contributionPage == null)
            return;

        // With no group, tasks are turned off, the card is swapped for the create prompt, and the
        // message badge is hidden.
        if (groupInfo == null) {
            memberPage.setTaskEnabled(false);
            groupInfoView.setVisibility(View.GONE);
            noGroupView.setVisibility(View.VISIBLE);
            msgBadge.hide(false);
        } else {
            memberPage.setTaskEnabled(true);
            groupInfoView.setVisibility(View.VISIBLE);
            noGroupView.setVisibility(View.GONE);

            AvatarImageLoader.loadGroupAvatar(context, groupInfo.smallPortrait, groupAvatar);
            groupName.setText(groupInfo.name);

            AvatarImageLoader.loadImage(context, groupInfo.smallMark, groupFlag);

            groupDesc.setText(groupInfo.desc);

            groupTimer.setText(GroupMineHeader.this.formatDate(groupInfo.joinTime));

            // Builds the "joined" text, the date and the day count, separated by 3 dp spaces,
            // through SpanUtils bound to groupTimer.
            final SpanUtils spanUtils = SpanUtils.with(groupTimer);
            spanUtils.append(context.getString(R.string.kk_Joined));
            spanUtils.appendSpace(AppUtil.dpToPx(3f));
            spanUtils.append(formatDate(groupInfo.joinTime));
            spanUtils.appendSpace(AppUtil.dpToPx(3f));
            // Counts the days from the join time to now. For example, a join 60 hours ago gives
            // "2", and a join under a day ago gives "1".
            spanUtils.append(context.getString(R.string.kk_group_join_time, String.valueOf(daysBetween(new Date(groupInfo.joinTime), new Date(System.currentTimeMillis())))));
            spanUtils.create();

            activeButton.setVisibility(groupInfo.active == 0 ? View.GONE : View.VISIBLE);

            labels.clear();
            // The member count always comes first with type -1. The prestige rank follows with
            // type 0, but only when it is above 0. The server's labels come last. For example, 120
            // members, prestige rank 0 and two server labels give three entries.
            labels.add(new GroupLabelBean(-1, String.valueOf(groupInfo.memberNum)));
            if (groupInfo.prestigeRank > 0)
                labels.add(new GroupLabelBean(0, String.valueOf(groupInfo.prestigeRank)));
            if (null != groupInfo.labelList && !groupInfo.labelList.isEmpty())
                labels.addAll(groupInfo.labelList);
            headerLabelAdapter.setNewData(labels);

        }

        // Replaced on each call and captures that call's groupInfo. When no group exists, the
        // click does nothing.
        infoCard.setOnClickListener(v -> {
            if (groupInfo == null)
                return;

            NullSafe.ifPresent(listener, view -> {
                // The listener receives the group's IM identifier, not the raw groupInfo.id.
                listener.onGroupCardClick(BadgeDrawables.toGroupIdentifier(groupInfo.id));
            });
        });

        // Set again on each update. Every ranking the contribution page delivers is drawn by
        // updateRank.
        contributionPage.setListener(model -> updateRank(model));
    }

    /**
     * Dropping the listener turns later clicks and page changes into no-ops.
     */
    public void release() {
        listener = null;
        NullSafe.ifPresent(detailItems, view -> detailItems.clear());
    }

    public interface GroupMineListener {
        void onDescClick();

        void onCreateClick();

        void onGroupCardClick(String card);

        void onPageSelected(int position);
    }
}
