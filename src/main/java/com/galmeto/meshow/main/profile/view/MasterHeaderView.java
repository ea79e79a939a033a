/*
 * Builds the header of the user's own profile page: it inflates a fixed layout into itself, fills
 * avatar, identity, level, VIP, rank, medal and count views from a RoomRank, and shows a
 * nine-entry shortcut grid. Every tap is forwarded to a MasterHeaderCallback set through
 * setCallback; the grid routes by each MenuItem's type code, and the count panels by which panel
 * was tapped. Construction inflates the views before posting the menu load, because the menu list
 * and adapter exist only after inflation. bindProfile resets the medal row and shimmer on each
 * call, then schedules a one-off check that may show a moment tip.
 */
package com.galmeto.meshow.main.profile.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.struct.City;
import com.galmeto.kkcommon.struct.RoomRank;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.DeviceUtil;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.StatusBarUtil2;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.widget.CommonAvatarView;
import com.galmeto.kkcommon.widget.ShimmerLayout;
import com.galmeto.meshow.WebPageDialog;
import com.galmeto.meshow.main.profile.adapter.MasterGridAdapter;
import com.galmeto.meshow.main.profile.mgr.GridLayoutScrollManager;
import com.galmeto.meshow.main.profile.struct.MenuItem;
import com.galmeto.meshow.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class MasterHeaderView extends LinearLayout {

    public Context context;
    private View initViews;
    private View avatarLayout; //头部Avatar布局
    private CommonAvatarView avatarView;
    private TextView nameView; //主播昵称
    private TextView idView; //主播ID
    private TextView cityView; //主播属地
    private TextView descView; //主播描述
    private ImageView rlvView; //rlv
    private ImageView alvView; //alv
    private ImageView officialView; //官方标识
    private ImageView vipView; // vip标识
    private ShimmerLayout shimmerView; // shimmer 发光边框
    private ImageView rankFlagView; // 财富等级图标
    private LinearLayout medalLayout; //用户勋章

    private TextView beanCountView;
    private TextView totalSendView; // 累计送出豆豆
    private TextView totalReceiveView; // 累计收到豆豆
    private TextView gemCountView; // 钻石数量
    private TextView friendsCountView; // 好友数量
    private TextView followerCountView; // 粉丝数量
    private TextView followingCountView; // 关注数量

    private View beanView; // 豆豆相关布局
    private View gemsView; // 钻石
    private View friendsView; // 好友
    private View followerView; // 粉丝
    private View followingView; // 关注
    private View momentTipView; // 动态提示
    private View momentTitleView; // 我的动态标题栏

    private RecyclerView gridRecyclerView; // 快捷入口
    /**
     * Backing list for the grid, filled and reset only inside loadMenuItems.
     */
    private List<MenuItem> menuItems; // 快捷入口Items
    private MasterGridAdapter menuAdapter;
    /**
     * Null until setCallback; click paths pass through a null check or NullSafe.ifPresent before
     * forwarding.
     */
    private MasterHeaderCallback callback; //回调接口

    //动态提示最大偏移
    private int tipMaxOffset;

    /**
     * The first nine methods are reached from grid type codes 1 to 9, and the last five from the
     * count panels.
     */
    public interface MasterHeaderCallback {
        void onTopUpClick();
        void onVipClick();
        void onStoreClick();
        void onEarnClick();
        void onLevelClick();
        void onBadgeClick();//徽章
        void onRoomManageClick();//房间管理

        void onPeopleClick();

        void onBagClick();//我的背包

        void onBeanClick();
        void onGemClick();
        void onFriendsClick();
        void onFollowerClick();
        void onFollowingClick();
    }


    public MasterHeaderView(Context context) {
        this(context, null);
    }

    public MasterHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflation must come before loadMenuItems, which uses menuItems and menuAdapter created in
     * initViews.
     */
    public MasterHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initViews();
        loadMenuItems();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(){
        // Inflating with this as root attaches the layout to this view and returns it, so view and
        // this find the same children.
        View view = LinearLayout.inflate(context, R.layout.kk_view_master_profile_head, this);
        // Screen y beyond which the moment title counts as hidden behind the bottom bars: screen
        // height minus navigation bar and tab bar, plus 15 dp slack; e.g. 2000 - 100 - 150 + 45
        // (15 dp at density 3) = 1795 px.
        tipMaxOffset = DeviceUtil.getScreenHeight(context) - StatusBarUtil2.getNavigationBarHeight(context) - ThemeUtils.getTabBarHeight() + AppUtil.dpToPx(15.0F);

        initViews = view.findViewById(R.id.kk_profile_top_root);
        avatarLayout = view.findViewById(R.id.kk_profile_top_avatar_layout);
        menuItems = new ArrayList<>();
        //头部marginTop适配
        LinearLayout.LayoutParams layoutParams = (LayoutParams) avatarLayout.getLayoutParams();
        // Pushes the avatar block down by the status bar height plus 40 dp so it is not drawn
        // under the status bar.
        layoutParams.topMargin = DeviceUtil.getStatusBarHeight(context) + AppUtil.dpToPx(40.0F);
        avatarLayout.setLayoutParams(layoutParams);

        avatarView = (CommonAvatarView) findViewById(R.id.kk_me_profile_avatar_v);
        nameView = (TextView) view.findViewById(R.id.kk_profile_top_name);
        idView = (TextView) view.findViewById(R.id.kk_profile_top_id);
        cityView = (TextView) view.findViewById(R.id.kk_profile_top_city);
        descView = (TextView) view.findViewById(R.id.kk_profile_top_desc);
        rlvView = (ImageView) view.findViewById(R.id.kk_profile_top_rlv);
        alvView = (ImageView) view.findViewById(R.id.kk_profile_top_alv);
        officialView = (ImageView) view.findViewById(R.id.kk_profile_top_official);
        vipView = (ImageView) view.findViewById(R.id.kk_profile_top_vip);
        
        shimmerView = (ShimmerLayout) view.findViewById(R.id.shimmerLayout);
        rankFlagView = (ImageView) view.findViewById(R.id.img_rank_flag);
        beanCountView = (TextView) view.findViewById(R.id.kk_master_bean_count);
        totalSendView = view.findViewById(R.id.kk_master_total_send_bean);
        totalReceiveView = view.findViewById(R.id.kk_master_total_receive);
        gemCountView = (TextView) view.findViewById(R.id.kk_master_gem_count);
        friendsCountView = (TextView) view.findViewById(R.id.kk_master_friends_count);
        followerCountView = (TextView) view.findViewById(R.id.kk_master_follower_count);
        followingCountView = (TextView) view.findViewById(R.id.kk_master_following_count);
        
        beanView = view.findViewById(R.id.kk_master_bean_view);
        gemsView = view.findViewById(R.id.kk_master_gems_view);
        friendsView = view.findViewById(R.id.kk_master_friends_view);
        followerView = view.findViewById(R.id.kk_master_follower_view);
        followingView = view.findViewById(R.id.kk_master_following_view);
        
        medalLayout = (LinearLayout) view.findViewById(R.id.kk_profile_top_medal);
        momentTipView = view.findViewById(R.id.kk_moment_tip_view);
        // Stays hidden until showMomentTip finds the title on screen and the setting allows the
        // tip.
        momentTipView.setVisibility(GONE);
        //动态位置
        momentTitleView = view.findViewById(R.id.kk_master_moment_title);
        gridRecyclerView = view.findViewById(R.id.kk_master_grid_rv);
        // Four columns, so the nine shortcuts fill rows of 4, 4 and 1.
        gridRecyclerView.setLayoutManager(new GridLayoutScrollManager(context, 4));
        menuAdapter = new MasterGridAdapter();
        gridRecyclerView.setAdapter(menuAdapter);
        menuAdapter.setOnItemClickListener((adapter, itemView, position) -> {
            // Taps before setCallback, or on a position with no item, do nothing.
            if (callback == null) {
                return;
            }
            
            MenuItem item = menuAdapter.getItem(position);

            if (item == null) {
                return;
            }

            // Type codes map one to one onto callback methods, and codes outside 1 to 9 are
            // ignored. Display order comes from loadMenuItems, not from these numbers.
            switch (item.type) {
                case 1:
                    callback.onTopUpClick();
                    break;
                case 2:
                    callback.onEarnClick();
                    break;
                case 3:
                    callback.onVipClick();
                    break;
                case 4:
                    callback.onStoreClick();
                    break;
                case 5:
                    callback.onBagClick();
                    break;
                case 6:
                    callback.onLevelClick();
                    break;
                case 7:
                    callback.onBadgeClick();
                    break;
                case 8:
                    callback.onPeopleClick();
                    break;
                case 9:
                    callback.onRoomManageClick();
                    break;
                default:
                    break;
            }
        });

        // The five count panels each forward to their own callback method when a callback is set.
        beanView.setOnClickListener(v -> NullSafe.ifPresent(callback, callback -> MasterHeaderView.this.callback.onBeanClick()));
        gemsView.setOnClickListener(v -> NullSafe.ifPresent(callback, callback -> MasterHeaderView.this.callback.onGemClick()));
        friendsView.setOnClickListener(v -> NullSafe.ifPresent(callback, new Consumer<MasterHeaderCallback>() {
            @Override
            public void accept(MasterHeaderCallback callback) {
                MasterHeaderView.this.callback.onFriendsClick();
            }
        }));
        followerView.setOnClickListener(v -> NullSafe.ifPresent(callback, new Consumer<MasterHeaderCallback>() {
            @Override
            public void accept(MasterHeaderCallback callback) {
                MasterHeaderView.this.callback.onFollowerClick();
            }
        }));
        followingView.setOnClickListener(v -> NullSafe.ifPresent(callback, new Consumer<MasterHeaderCallback>() {
            @Override
            public void accept(MasterHeaderCallback callback) {
                MasterHeaderView.this.callback.onFollowingClick();
            }
        }));
    }

    //设置用户信息
    public void bindProfile(RoomRank roomRank) {
        // Needs a non-null roomRank, since every getter is called on it directly. It writes every
        // header view, so a second call replaces all values from the first.
        avatarView.setAvatarUrl(roomRank.getGender(), roomRank.getPortraitUrl());
        avatarView.setAvatarBg(roomRank.getGender(),roomRank.getAvatarBgType(),roomRank.getAvatarBgColor());
        // Tapping the site admin badge opens a web dialog on the official account page URL.
        avatarView.setSiteAdmin(roomRank.getSiteAdminType(), v -> {
            WebPageDialog dialog = new WebPageDialog();
            dialog.setContext(context);
            String identityString = ServerUrl.Official_Account_URL.getUrl();
            AppUtil.identityString(identityString);
            dialog.setUrl(identityString);
            dialog.show();
        });
        nameView.setText(roomRank.getNickName());
        idView.setText(context.getString(com.galmeto.bangim.R.string.kk_room_namecard_userid, String.valueOf(roomRank.getUserId())));
        cityView.setText(City.getCityDisplayName(roomRank.getCityId(), true));
        // TextUtils.isEmpty treats a null and an empty signature alike, so the description line is
        // hidden for both.
        descView.setVisibility(TextUtils.isEmpty(roomRank.getSignature()) ? GONE : View.VISIBLE);
        descView.setText(roomRank.getSignature());
        rlvView.setImageResource(AppUtil.getResString(roomRank.getRichLevel()));
        alvView.setImageResource(AppUtil.getResColor(roomRank.actorLevel));
        // Bean, gem and total counts use compact formatting, while friend, follower and following
        // counts are shown as plain integers.
        beanCountView.setText(AppUtil.formatCountCompact(roomRank.getBeanCount()));
        gemCountView.setText(AppUtil.formatCountCompact(roomRank.getScore2()));
        totalSendView.setText(ResourceUtil.getString(com.galmeto.bangim.R.string.kk_total_send_bean, AppUtil.formatCountCompact(roomRank.getTotalSendBean())));
        totalReceiveView.setText(ResourceUtil.getString(com.galmeto.bangim.R.string.kk_total_receive_bean, AppUtil.formatCountCompact(roomRank.getTotalReceiveBean())));
        friendsCountView.setText(String.valueOf(roomRank.getFriendsCount()));
        followerCountView.setText(String.valueOf(roomRank.getFansCount()));
        followingCountView.setText(String.valueOf(roomRank.getFollowingCount()));

        AppUtil.setOfficialIcon(officialView, roomRank.getOfficialId());
        // Each of the two VIP type codes selects its own badge image; any other code hides the
        // badge.
        if (roomRank.getVipType() == 100001) {
            vipView.setVisibility(View.VISIBLE);
            vipView.setImageResource(com.galmeto.bangim.R.drawable.kk_nomal_vip_icon);
        } else if (roomRank.getVipType() == 100004) {
            vipView.setVisibility(View.VISIBLE);
            vipView.setImageResource(com.galmeto.bangim.R.drawable.kk_super_vip_icon);
        } else {
            vipView.setVisibility(GONE);
        }
        //财富等级
        shimmerView.stopShimmerAnimation();
        if (TextUtils.isEmpty(roomRank.getRankFlagUrl())) {
            shimmerView.setVisibility(GONE);
        } else {
            shimmerView.setVisibility(View.VISIBLE);
            AvatarImageLoader.loadImage(context, roomRank.getRankFlagUrl(), rankFlagView);

            // Only rank flag type 3 animates; other types show the flag still.
            if (roomRank.getRankFlagType() == 3) {
                shimmerView.startShimmerAnimation();
            }
        }
        //勋章
        ArrayList<UserMedal> list = roomRank.getMedalList();
        // Cleared before rebuilding so repeated binds do not stack medals; entries with no image
        // URL are skipped, and each medal shown is loaded at 20 by 20 dp.
        medalLayout.removeAllViews();

        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                UserMedal userMedal = list.get(i);
                if (userMedal == null || userMedal.getImageUrl() == null || TextUtils.isEmpty(userMedal.getImageUrl())) {
                    continue;
                }

                ImageView imageView = new ImageView(context);
                imageView.setBackgroundColor(context.getResources().getColor(com.galmeto.bangim.R.color.transparent));
                ImageLoader.with(context).load(userMedal.getImageUrl()).override(AppUtil.dpToPx(20.0F),AppUtil.dpToPx(20.0F)).into(imageView);
                medalLayout.addView(imageView);
            }
        }

        // Delayed 500 ms so the title has been laid out before showMomentTip reads its on-screen
        // position.
        momentTitleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                showMomentTip(true);
            }
        }, 500);
    }

    /**
     * Posted to the view's message queue, so the list is built on the UI thread after current
     * work. Clearing first means a second call replaces the entries instead of appending. The grid
     * shows entries in this order, whatever their type codes.
     */
    public void loadMenuItems() {
        post(() -> {
            
            menuItems.clear();
            menuItems.add(new MenuItem(context.getString(R.string.kk_top_up), R.drawable.kk_me_profile_topup_icon, 1));
            menuItems.add(new MenuItem(context.getString(com.galmeto.bangim.R.string.kk_Store), R.drawable.kk_me_profile_store_icon, 4));
            menuItems.add(new MenuItem(context.getString(R.string.kk_Vip), R.drawable.kk_me_profile_vip_icon, 3));
            menuItems.add(new MenuItem(context.getString(R.string.kk_my_bag), R.drawable.kk_me_profile_mybag_icon, 5));
            menuItems.add(new MenuItem(context.getString(R.string.kk_My_Badge), R.drawable.kk_my_profile_my_badge_icon, 7));
            menuItems.add(new MenuItem(context.getString(R.string.kk_My_Level), R.drawable.kk_me_profile_mylevel_icon, 6));
            menuItems.add(new MenuItem(context.getString(R.string.kk_my_people), R.drawable.kk_my_profile_my_people_icon, 8));
            menuItems.add(new MenuItem(context.getString(R.string.kk_room_info_manager), R.drawable.kk_my_profile_room_mgmt_icon, 9));
            menuItems.add(new MenuItem(context.getString(R.string.kk_me_earn_title), R.drawable.kk_me_profile_earning_icon, 2));

            menuAdapter.setNewData(menuItems);
        });
    }

    /**
     * Passing false does nothing; it never hides a tip that is already showing.
     */
    public void showMomentTip(boolean show) {
        if (!show) return;

        int[] location = new int[2];
        // location[1] is the title's top edge in screen pixels; with tipMaxOffset 1795, a top at
        // 1600 qualifies and one at 1900 does not.
        momentTitleView.getLocationOnScreen(location);
        boolean titleAboveTipLine = tipMaxOffset > location[1];

        // The visibility test keeps a second call from scheduling another hide while the tip is
        // showing, and shouldShowMomentTip gates it on the stored setting.
        if (titleAboveTipLine && momentTipView.getVisibility() != VISIBLE && CommonSetting.getInstance().shouldShowMomentTip()) {
            momentTipView.setVisibility(View.VISIBLE);
            // After 5 seconds the tip is hidden and the setting is saved through saveMomentTip.
            momentTipView.postDelayed(() -> {
                momentTipView.setVisibility(View.GONE);
                CommonSetting.getInstance().saveMomentTip();
            }, 5 * 1000);
        }
    }

    /**
     * A null callback is allowed; grid taps then return early.
     */
    public void setCallback(MasterHeaderCallback callback) {
        this.callback = callback;
    }
}
