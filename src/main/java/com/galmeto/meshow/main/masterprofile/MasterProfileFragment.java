/*
 * Shows the signed-in user's own profile page as a header over a two-column grid of their moments,
 * with a title bar, pull-to-refresh and a floating publish button. initViews builds the views and
 * creates a ProfileMomentController that owns loading the moments. Profile data arrives from three
 * paths, which bind it into the header and title: the cached profile when the activity is created,
 * a UserInfoRequest on pull-to-refresh or reload, and a lighter header-only request in onResume.
 * Reloads are also triggered by CallbackManager messages, EventBus events and two activity
 * results. The EventBus and CallbackManager registrations from initViews are undone in onDestroy.
 */
package com.galmeto.meshow.main.masterprofile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.apply.agreement.SignAgreementActivity;
import com.galmeto.kkcommon.y.BaseFragment;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.struct.RoomRank;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.DeviceUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.fab.SpeedDialActionItem;
import com.galmeto.kkcommon.widget.fab.SpeedDialView;
import com.galmeto.meshow.WebPageDialog;
import com.galmeto.meshow.kbi.CashOutActivity;
import com.galmeto.meshow.main.PropsListActivity;
import com.galmeto.meshow.main.badgewall.BadgeWallActivity;
import com.galmeto.meshow.main.editprofile.EditProfileActivity;
import com.galmeto.meshow.main.followsorfans.FollowsOrFansActivity;
import com.galmeto.meshow.main.friends.FriendsListActivity;
import com.galmeto.meshow.main.more.SettingActivity;
import com.galmeto.meshow.main.mypeople.MyPeopleActivity;
import com.galmeto.meshow.main.profile.adapter.ProfileMomentAdapter;
import com.galmeto.meshow.main.profile.mgr.ProfileMomentController;
import com.galmeto.meshow.main.profile.view.MasterHeaderView;
import com.galmeto.meshow.main.profile.view.ProfileEmptyView;
import com.galmeto.meshow.main.profile.view.ProfileLoadMoreView;
import com.galmeto.meshow.main.roommanager.RoomManagerActivity;
import com.galmeto.meshow.main.vip.BuyVipActivity;
import com.galmeto.meshow.room.decoration.GridSpacingItemDecoration;
import com.galmeto.meshow.room.http.request.UserInfoRequest;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.galmeto.meshow.util.ThemeUtils;

import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的 - 主播
 * 我的页面，包含个人信息、【个人资料、设置】等入口；钱包、背包、动态等信息
 */

public class MasterProfileFragment extends BaseFragment implements Callback2<ResponseParser> {
    private static final String TAG = MasterProfileFragment.class.getSimpleName();

    private TextView nameView; // 昵称
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ProfileMomentAdapter adapter;
    private MasterHeaderView headerView;
    private ProfileEmptyView emptyView;
    private ProfileMomentController presenter;
    private SpeedDialView speedDialView;
    private View editButton;
    private View settingButton;

    /**
     * Scroll distance in pixels over which the title bar fades from transparent to opaque; set in
     * initViews to 200dp.
     */
    private int scrollThreshold;
    /**
     * Inner bar, pushed below the status bar in initViews; barRootView is the container whose
     * background alpha follows the scroll.
     */
    private View barView;
    private View barRootView;

    /**
     * Kept as a field because updateTitleBarAlpha reads its first visible positions and reloadData
     * scrolls it back to the top.
     */
    private StaggeredGridLayoutManager layoutManager;
    private GridSpacingItemDecoration itemDecoration;

    /**
     * Id returned by CallbackManager.register in initViews; onDestroy unregisters it and sets it
     * back to null.
     */
    private String callbackId;

    /**
     * Maps the list's scroll offset to the title bar's background alpha and the nickname's text
     * alpha. At offset 0 or less both are fully transparent. Within the threshold, while item 0
     * (the header) is still first visible, the background alpha is linear in the offset, and the
     * nickname keeps whatever alpha it last had. Example: with a 600px threshold and offset 150,
     * alpha is (150 / 600.0) * 255 = 63.75, truncated to 63. Otherwise both are fully opaque.
     */
    private void updateTitleBarAlpha() {
        Logger.logVerbose(TAG, "computeVerticalScrollOffset ==> " + recyclerView.computeVerticalScrollOffset());
        int scrollY = recyclerView.computeVerticalScrollOffset();
        // Passing null lets the layout manager allocate an array with one entry per span, so two
        // entries here.
        int[] firstVisibleItemPositions = layoutManager.findFirstVisibleItemPositions(null);
        if (scrollY <= 0) {
            barRootView.setBackgroundColor(ColorUtils.setAlphaComponent(ResourceUtil.getColor(R.color.kk_white), 0));
            nameView.setTextColor(ColorUtils.setAlphaComponent(ResourceUtil.getColor(R.color.kk_333333), 0));
        } else if (scrollY <= scrollThreshold && null != firstVisibleItemPositions && firstVisibleItemPositions.length > 0 && firstVisibleItemPositions[0] == 0) {
            barRootView.setBackgroundColor(ColorUtils.setAlphaComponent(ResourceUtil.getColor(R.color.kk_white), (int) ((scrollY / (double) scrollThreshold) * 255)));
        } else {
            barRootView.setBackgroundColor(ColorUtils.setAlphaComponent(ResourceUtil.getColor(R.color.kk_white), 255));
            nameView.setTextColor(ColorUtils.setAlphaComponent(ResourceUtil.getColor(R.color.kk_333333), 255));
        }
    }

    /**
     * 重新加载数据
     */
    private void reloadData() {
        // User id and source type are read again because the account may have changed since the
        // controller was created.
        NullSafe.ifPresent(presenter, p -> p.setUserId(CommonSetting.getInstance().getUserId()));
        NullSafe.ifPresent(presenter, p -> p.setSourceType(CommonSetting.getInstance().getSourceType()));
        NullSafe.ifPresent(refreshLayout, r -> r.setRefreshing(true));
        // Scroll to the top before fetching, so the title bar and header start from their
        // unscrolled state.
        NullSafe.ifPresent(layoutManager, l -> l.scrollToPositionWithOffset(0, 0));
        fetchProfile();
    }

    /**
     * "我" 页面的点击埋点
     */
    private void trackClick(String button) {
        EventReporter.report("me", button);
    }

    /**
     * Fills the page from the profile held in CommonSetting without a network call, then loads the
     * first page of moments. Visitors get no profile, only the spinner stopped. The binding is
     * posted to the main thread so this can be called from any thread.
     */
    public void loadCachedProfile() {
        if (CommonSetting.getInstance().isVisitor()) {
            NullSafe.ifPresent(refreshLayout, r -> r.setRefreshing(false));
            return;
        }

        postToMainThread(() -> {
            final RoomRank cachedProfile = CommonSetting.getInstance().getUserProfile();
            NullSafe.ifPresent(nameView, n -> n.setText(cachedProfile.getNickname()));
            NullSafe.ifPresent(headerView, h -> h.bindProfile(cachedProfile));
            NullSafe.ifPresent(presenter, p -> p.loadMoments(false));
            NullSafe.ifPresent(refreshLayout, r -> r.setRefreshing(false));
        });
    }

    /**
     * 刷新我的页面信息
     */
    public void fetchProfile() {
        // Visitors have no user id to query, so only the spinner is stopped.
        if (CommonSetting.getInstance().isVisitor()) {
            NullSafe.ifPresent(refreshLayout, r -> r.setRefreshing(false));
            return;
        }

        // The callback binds the nickname, header and first page of moments only on success, but
        // it stops the spinner in every case so a failed request does not leave it spinning.
        RequestDispatcher.getInstance().submit(new UserInfoRequest(
                getContext(), CommonSetting.getInstance().getUserId(), true, response -> {
            if (response.isSuccess()) {
                final RoomRank profile = response.userInfo;
                NullSafe.ifPresent(nameView, n -> n.setText(profile.getNickname()));
                NullSafe.ifPresent(headerView, h -> h.bindProfile(profile));
                NullSafe.ifPresent(presenter, p -> p.loadMoments(false));
            }
            NullSafe.ifPresent(refreshLayout, r -> r.setRefreshing(false));
        }));
    }

    @Override
    protected void initViews() {
        // Both registrations must be matched in onDestroy; the CallbackManager id is kept in
        // callbackId for that.
        EventBusHelper.register(this);
        callbackId = CallbackManager.getInstance().register(this);

        scrollThreshold = AppUtil.dpToPx(200);

        editButton = findView(com.galmeto.future.R.id.kk_master_profile_edit);
        settingButton = findView(com.galmeto.future.R.id.kk_master_profile_setting);
        nameView = (TextView) findView(com.galmeto.future.R.id.kk_master_profile_name);
        barView = findView(com.galmeto.future.R.id.kk_master_profile_bar);
        barRootView = findView(com.galmeto.future.R.id.kk_master_profile_bar_root);
        // The top margin equals the status bar height, so the bar draws below the status bar
        // instead of under it.
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) barView.getLayoutParams();
        p.topMargin = DeviceUtil.getStatusBarHeight(getContext());
        barView.setLayoutParams(p);
        speedDialView = (SpeedDialView) findView(com.galmeto.future.R.id.kk_master_profile_fab);
        refreshLayout = (SwipeRefreshLayout) findView(com.galmeto.future.R.id.kk_master_profile_refresh);
        refreshLayout.setColorSchemeColors(ResourceUtil.getColor(com.galmeto.future.R.color.kk_color_theme));
        // Pull-to-refresh runs fetchProfile directly. Unlike reloadData, it neither scrolls to the
        // top nor resets the controller's user id.
        refreshLayout.setOnRefreshListener(this::fetchProfile);
        recyclerView = (RecyclerView) findView(com.galmeto.future.R.id.kk_master_profile_rv);
        layoutManager = new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        itemDecoration = new GridSpacingItemDecoration(AppUtil.dpToPx(9), AppUtil.dpToPx(12), AppUtil.dpToPx(8), AppUtil.dpToPx(8));
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new ProfileMomentAdapter();
        adapter.setHeaderAndEmpty(true);
        recyclerView.setAdapter(adapter);
        headerView = new MasterHeaderView(getContext());
        emptyView = new ProfileEmptyView(getContext());
        adapter.setEmptyView(emptyView);
        adapter.addHeaderView(headerView);
        adapter.setLoadMoreView(new ProfileLoadMoreView());
        // The controller is created only after the adapter has its header, empty view and
        // load-more view, and it is handed the same adapter, list and empty view. It needs the
        // user id and source type set before its first load.
        presenter = new ProfileMomentController(getContext(), true, recyclerView, adapter, emptyView);
        presenter.setUserId(CommonSetting.getInstance().getUserId());
        presenter.setSourceType(CommonSetting.getInstance().getSourceType());
        // Reaching the end of the list asks the controller for the next page (loadMoments(true)).
        // Other callers pass false.
        adapter.setOnLoadMoreListener(() -> NullSafe.ifPresent(presenter, p2 -> p2.loadMoments(true)), recyclerView);
        // Two speed-dial actions, photo and video, share one listener, which tells them apart by
        // the item id.
        SpeedDialActionItem.Builder picItemBuilder = new SpeedDialActionItem.Builder(com.galmeto.future.R.id.fab_dynamic_pic,
                com.galmeto.future.R.drawable.kk_dynamic_fab_pic);
        picItemBuilder.setFabBackgroundColor(ThemeUtils.getThemeColor());
        speedDialView.addActionItem(picItemBuilder.create());
        SpeedDialActionItem.Builder videoItemBuilder = new SpeedDialActionItem.Builder(com.galmeto.future.R.id.fab_dynamic_video,
                com.galmeto.future.R.drawable.kk_dynamic_fab_video);
        videoItemBuilder.setFabBackgroundColor(ThemeUtils.getThemeColor());
        speedDialView.addActionItem(videoItemBuilder.create());
        speedDialView.setOnActionSelectedListener(actionItem -> {
            // Visitors are sent to login instead of publishing.
            if (CommonSetting.getInstance().isVisitor()) {
                AppUtil.openLogin(getActivity());
                return false;
            }
            switch (actionItem.getId()) {
                case com.galmeto.future.R.id.fab_dynamic_pic:
                    // The photo action passes 1 and the video action passes 3 to
                    // requestPermissionsToPublish, each followed by its own report with the
                    // matching mediaType.
                    AppUtil.requestPermissionsToPublish(getContext(), 1);
                    EventReporter.reportWithParam("100", "release_news_click", "mediaType", "photo");
                    break;
                case com.galmeto.future.R.id.fab_dynamic_video:
                    AppUtil.requestPermissionsToPublish(getContext(), 3);
                    EventReporter.reportWithParam("100", "release_news_click", "mediaType", "video");
                    break;
            }
            return false;
        });
        speedDialView.setOnChangeListener(new SpeedDialView.OnChangeListener() {
            @Override
            public boolean onMainActionSelected() {
                // The main button only reports the click; it returns false like the action
                // listener.
                EventReporter.report("100", "release_news_add_click");
                return false;
            }

            @Override
            public void onToggleChanged(boolean open) {
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Every scroll step recomputes the title bar alpha and refreshes the header's
                // moment tip from the controller's loaded state.
                updateTitleBarAlpha();
                NullSafe.ifPresent(headerView, new Consumer<MasterHeaderView>() {
                    @Override
                    public void accept(MasterHeaderView h) {
                        headerView.showMomentTip(presenter.isLoaded());
                    }
                });
            }
        });
        // headerCallback is a field initialised when the fragment is constructed, so it already
        // exists here.
        headerView.setCallback(headerCallback);
        // "My Moments" opens the list of the user's own moments.
        headerView.findViewById(com.galmeto.future.R.id.kk_master_moment_title).setOnClickListener(
                v -> AppUtil.startActivityByName(getContext(), "com.galmeto.meshow.dynamic.MyDynamicActivity"));
        // Settings is opened without a request code, so its result never reaches onActivityResult.
        settingButton.setOnClickListener(v -> startActivity(new Intent(getContext(), SettingActivity.class)));
        editButton.setOnClickListener(v -> {
            // Request code 50 is one of the two codes onActivityResult reloads on when the result
            // is RESULT_OK.
            startActivityForResult(new Intent(getContext(), EditProfileActivity.class), 50);
            trackClick("edit_proifile_click");
        });
    }

    /**
     * Handles every tap target in the header. Each handler reports the click through trackClick
     * first, then opens the matching screen for the current user id.
     */
    private MasterHeaderView.MasterHeaderCallback headerCallback = new MasterHeaderView.MasterHeaderCallback() {
        @Override
        public void onFollowingClick() {
            trackClick("following_click");
            Intent intent = new Intent(getContext(), FollowsOrFansActivity.class);
            // FollowsOrFansActivity serves both lists. This handler passes type 10003003 and the
            // following title, and onFollowerClick passes 10003004 and the followers title.
            intent.putExtra("type", 10003003);
            intent.putExtra("userId", CommonSetting.getInstance().getUserId());
            intent.putExtra("title", getString(R.string.kk_following));
            startActivity(intent);
        }

        @Override
        public void onBagClick() {
            trackClick("my_bag");
            final Intent i = new Intent(getContext(), PropsListActivity.class);
            i.putExtra("userid", CommonSetting.getInstance().getUserId());
            // Request code 48 makes onActivityResult reload the page when the bag returns
            // RESULT_OK.
            startActivityForResult(i, 48);
        }

        @Override
        public void onFollowerClick() {
            trackClick("fans_click");
            Intent intent = new Intent(getContext(), FollowsOrFansActivity.class);
            intent.putExtra("type", 10003004);
            intent.putExtra("userId", CommonSetting.getInstance().getUserId());
            intent.putExtra("title", getString(com.galmeto.future.R.string.kk_Followers));
            startActivity(intent);
        }

        @Override
        public void onFriendsClick() {
            trackClick("my_friends");
            Intent intent = new Intent(getContext(), FriendsListActivity.class);
            intent.putExtra("userId", CommonSetting.getInstance().getUserId());
            intent.putExtra("action", 0);
            startActivity(intent);
        }

        @Override
        public void onBeanClick() {
            // Bean and top-up taps both lead to the same payments screen and differ only in the
            // reported button name.
            trackClick("beans_click");
            AppUtil.openPayments(getContext());
        }

        @Override
        public void onLevelClick() {
            trackClick("my_level");
            String url = ServerUrl.ME_PROFILE_MY_LEVEL_URL.getUrl();
            AppUtil.identityString(url);
            // The user id is appended directly to the end of the level page URL.
            RoomTextUtil.openWebPage(getContext(), getString(com.galmeto.future.R.string.kk_My_Level),
                    url + CommonSetting.getInstance().getUserId());
        }

        @Override
        public void onGemClick() {
            trackClick("gems_click");
            // Results for request codes 23 here and 17 in onBadgeClick match no case in
            // onActivityResult, so they cause no reload.
            startActivityForResult(new Intent(getContext(), CashOutActivity.class), 23);
        }

        @Override
        public void onPeopleClick() {
            trackClick("my_people");
            startActivity(new Intent(getContext(), MyPeopleActivity.class));
        }

        @Override
        public void onBadgeClick() {
            trackClick("my_badge");
            startActivityForResult(new Intent(getContext(), BadgeWallActivity.class), 17);
        }

        @Override
        public void onStoreClick() {
            trackClick("store_click");
            RoomTextUtil.openWebPage(getContext(), getString(R.string.kk_Store),
                    ServerUrl.KK_SHOP_VIP_URL.getUrl());
        }

        @Override
        public void onEarnClick() {
            trackClick("earnings");
            // Any sign state other than 3 opens the agreement screen. Only state 3 shows the
            // earnings web page in a dialog.
            if (CommonSetting.getInstance().getUserProfile().getSignState() != 3) {
                startActivity(new Intent(getContext(), SignAgreementActivity.class));
            } else {
                final WebPageDialog dialog = new WebPageDialog();
                // requireNonNull throws if the fragment is no longer attached when the tap is
                // handled.
                dialog.setContext(Objects.requireNonNull(getContext()));
                dialog.setUrl(ServerUrl.EARNINGS_H5_URL.getUrl());
                dialog.setTitle(getString(com.galmeto.future.R.string.kk_me_earn_title));
                dialog.show();
            }
        }

        @Override
        public void onRoomManageClick() {
            trackClick("my_room_info_manager");
            startActivity(new Intent(getContext(), RoomManagerActivity.class));
        }

        @Override
        public void onTopUpClick() {
            trackClick("topup_click");
            AppUtil.openPayments(getContext());
        }

        @Override
        public void onVipClick() {
            trackClick("vip_click");
            Intent intent = new Intent(getContext(), BuyVipActivity.class);
            // Tells the VIP screen the purchase started from this page.
            intent.putExtra("BuyVipFromPage", "me");
            startActivity(intent);
        }
    };

    @Override
    public void onResult2(ResponseParser response) throws Exception {
        // Messages are ignored when there is no response, when the fragment is detached, or when
        // the response is not a CallMessage.
        if (response == null || getActivity() == null || !(response instanceof CallMessage)) {
            return;
        }

        switch (response.getType()) {
            // This message type reloads the whole page through reloadData.
            case -65501:
                reloadData();
                break;
            case -65516:
                // 停止刷新，当前页面在前台时打开登录
                NullSafe.ifPresent(refreshLayout, r -> r.setRefreshing(false));
                // isTopActivity decides whether the login screen is opened.
                if (AppUtil.isTopActivity(getActivity())) {
                    AppUtil.openLogin(getActivity());
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadCachedProfile();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results never reload.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Only the bag (48) and edit-profile (50) screens trigger a reload; other request
            // codes fall through the switch.
            case 48:
            case 50:
                reloadData();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the EventBusHelper.register call in initViews.
        EventBusHelper.unregister(this);
        // Clearing the id after unregistering means a repeated destroy does not unregister the
        // same id twice.
        if (null != callbackId) {
            CallbackManager.getInstance().unregister(callbackId);
            callbackId = null;
        }
        if (presenter != null) {
            // The controller is released last, after this fragment has stopped receiving messages
            // and events.
            presenter.release();
        }
    }

    /**
     * Delivered on the main thread, so handlers may touch views and the controller directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CustomEvent event) {
        switch (event.type) {
            // Reloads the whole page, the same as the matching CallbackManager message.
            case -65406:
                reloadData();
                break;
            case -65405:
                // A null payload or one that is not a Long is ignored, so no moment is removed.
                if (event.payload == null) {
                    return;
                }
                if (event.payload instanceof Long) {
                    final long momentId = (long) event.payload;
                    NullSafe.ifPresent(presenter, p -> p.removeMoment(momentId));
                }
                break;
            case -65404:
            case -65403:
                if (event.payload == null) {
                    return;
                }
                if (event.payload instanceof Long) {
                    final long momentId = (long) event.payload;
                    // The two types share one branch: -65404 gives like = true and -65403 gives
                    // like = false, for the moment whose id is the Long payload.
                    final boolean like = event.type == -65404;
                    NullSafe.ifPresent(presenter, p -> p.updateLikeState(like, momentId));
                }
                break;
            case -65402:
                if (event.payload == null) {
                    return;
                }
                // Only a ChatItem payload is passed on; it tells the controller which comments to
                // load.
                if (event.payload instanceof ChatItem) {
                    final ChatItem chat = (ChatItem) event.payload;
                    NullSafe.ifPresent(presenter, p -> p.loadComments(chat));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds only the header on every resume. Unlike fetchProfile, it does not check for
        // visitors, update the nickname, reload moments or touch the spinner.
        RequestDispatcher.getInstance().submit(new UserInfoRequest(
                getContext(), CommonSetting.getInstance().getUserId(), true, response -> {
            if (response.isSuccess()) {
                final RoomRank profile = response.userInfo;
                NullSafe.ifPresent(headerView, h -> h.bindProfile(profile));
            }
        }));
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain every view id that initViews looks up.
        return com.galmeto.future.R.layout.kk_frag_master_profile;
    }
}
