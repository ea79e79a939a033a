/*
 * Displays a user's profile: a two-column grid of moments under a header, and a title bar that
 * fades in as the list scrolls. A bottom bar with follow and chat controls appears only for other
 * users. onCreate reads the userId extra, builds the views in initView, then loadUserData asks the
 * presenter for the profile. showUserCard stores the profile in userInfo and starts the
 * follow-status, medal and moment loads. Follow and cancel-follow results come back through
 * showUserRelation and showRoomInfo, and each reloads the whole profile on success. The activity
 * stays on the event bus from initView to onDestroy, so comment, delete and like events update the
 * moment list.
 */
package com.galmeto.meshow.main.userprofile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.bangim.R;
import com.galmeto.bangim.core.im.BadgeDrawables;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.okhttp.bean.UserMedalInfo;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.http.parser.UnfollowParser;
import com.galmeto.kkcommon.sns.parser.FollowFansParser;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.struct.RoomRank;
import com.galmeto.kkcommon.ui.TrackedPage;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.DeviceUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.StatusBarUtil;
import com.galmeto.kkcommon.widget.BottomMenuDialog;
import com.galmeto.meshow.MeshowSetting;
import com.galmeto.meshow.im.ImChatPopup;
import com.galmeto.meshow.im.MeshowIMDetailActivity;
import com.galmeto.meshow.main.PropsListActivity;
import com.galmeto.meshow.main.UserInfoActivity;
import com.galmeto.meshow.main.followsorfans.FollowsOrFansActivity;
import com.galmeto.meshow.main.friends.FriendsListActivity;
import com.galmeto.meshow.main.profile.adapter.ProfileMomentAdapter;
import com.galmeto.meshow.main.profile.mgr.ProfileMomentController;
import com.galmeto.meshow.main.profile.view.ProfileEmptyView;
import com.galmeto.meshow.main.profile.view.ProfileLoadMoreView;
import com.galmeto.meshow.main.profile.view.UserHeaderView;
import com.galmeto.meshow.room.decoration.GridSpacingItemDecoration;
import com.galmeto.meshow.room.z.TotalBadgesDialog;
import com.galmeto.meshow.room.sns.httpparser.UserProfileParser;
import com.galmeto.meshow.userreport.UserReport;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
@TrackedPage
public class UserProfileActivity extends BaseMvpActivity<UserProfileView, UserProfilePresenter> implements UserProfileView {

    /**
     * Read from the userId intent extra, and 0 when the extra is missing. It is compared with the
     * signed-in id to hide the bottom bar, skip the follow lookup and leave out the report item on
     * one's own profile.
     */
    private long userId;

    private View barRoot;
    private View backButton;
    private TextView nameText;
    private View moreButton;
    private BottomMenuDialog moreMenu;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private UserHeaderView headerView;
    private ProfileMomentAdapter adapter;
    private ProfileMomentController profileManager;
    private StaggeredGridLayoutManager layoutManager;
    private GridSpacingItemDecoration decoration;

    private RecyclerView followRecyclerView;
    private FollowStatusAdapter followAdapter;
    private View bottomBar;
    private View chatButton;

    /**
     * Null until a successful profile response. The click handlers that need the user return early
     * while it is null.
     */
    private RoomRank userInfo;
    /**
     * A running sum of scroll deltas, not a measured offset. It drives the title bar alpha against
     * headerHeight.
     */
    private int scrollY = 0;
    /**
     * 150 dp in pixels, set in initView. The title bar becomes fully opaque once scrollY passes
     * it.
     */
    private int headerHeight;
    private TotalBadgesDialog userMenu;
    private ProfileEmptyView emptyView;
    private View barView;

    /**
     * Opens the report screen for the loaded user with a report tag of 5. Does nothing until the
     * profile has loaded.
     */
    private void reportUser() {
        if (userInfo == null) {
            return;
        }

        Intent it = new Intent(this, UserReport.class);
        it.putExtra("com.galmeto.meshow.room.UserReport.toUserId", userInfo.getUserId());
        if (userInfo != null)
            it.putExtra("com.galmeto.meshow.room.UserReport.toUserName", userInfo.getNickName());
        it.putExtra("com.galmeto.meshow.room.UserReport.reportTag", 5);
        startActivity(it);
        EventReporter.trackEvent(UserProfileActivity.this, "130", "13011");
    }

    /**
     * Fades the title bar in as the list scrolls down. At or above the top, the background and the
     * name are both transparent. Past headerHeight, both are opaque. In between, only the
     * background alpha scales as scrollY / headerHeight * 255. For example, headerHeight 450 px
     * and scrollY 225 give alpha 127, and the name keeps whatever alpha it was last given.
     */
    private void updateTitleAlpha(final int dy) {
        scrollY += dy;
        boolean top = scrollY <= 0;
        boolean end = scrollY > headerHeight;
        if (top) {
            barRoot.setBackgroundColor(ColorUtils.setAlphaComponent(ResourceUtil.getColor(R.color.kk_white), 0));
            nameText.setTextColor(ColorUtils.setAlphaComponent(ResourceUtil.getColor(R.color.kk_333333), 0));
        } else if (!end) {
            barRoot.setBackgroundColor(ColorUtils.setAlphaComponent(ResourceUtil.getColor(R.color.kk_white), (int) ((double) scrollY / headerHeight * 255d)));
        } else {
            barRoot.setBackgroundColor(ColorUtils.setAlphaComponent(ResourceUtil.getColor(R.color.kk_white), 255));
            nameText.setTextColor(ColorUtils.setAlphaComponent(ResourceUtil.getColor(R.color.kk_333333), 255));
        }
    }

    /**
     * Starts a full refresh. It is used by onCreate, by pull-to-refresh and by both follow
     * results. Nothing is requested while the presenter is null.
     */
    private void loadUserData() {
        NullSafe.ifPresent(mPresenter, (e) -> mPresenter.loadUserInfo(userId));
    }

    /**
     * Shows a non-cancellable dialog with the message for code and the code itself. Its only
     * button closes the dialog and leaves the page, so the user cannot stay on a profile that
     * failed to load.
     */
    private void showErrorDialog(final long code) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        String msg = ErrorCodes.getErrorMessage(code) + "\n" + getString(com.galmeto.future.R.string.kk_error_code_x, String.valueOf(code));
        MaterialDialog.Builder contentItem = builder.content(msg);
        contentItem.cancelable(false);
        contentItem.canceledOnTouchOutside(false);
        contentItem.negativeText(R.string.kk_Confirm_);
        contentItem.onNegative((dialog, which) -> {
            dialog.dismiss();
            onBackPressed();
        });

        MaterialDialog d = contentItem.build();
        d.show();
    }

    /**
     * Builds the bottom menu once and reuses it. While the restricted flag is set, the menu is not
     * shown at all.
     */
    private void showMoreMenu() {
        if (CommonSetting.getInstance().isRestricted())
            return;
        if (moreMenu == null) {
            moreMenu = new BottomMenuDialog(this);
            // The profile item needs the loaded userInfo, which it passes as a serializable extra
            // together with its id.
            moreMenu.addItem(com.galmeto.future.R.string.kk_profile, v -> {
                moreMenu.dismissMenu();
                if (userInfo == null) {
                    return;
                }
                Intent intent = new Intent(this, UserInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("userid", userInfo.getUserId());
                bundle.putSerializable("UserProfile", userInfo);
                intent.putExtras(bundle);
                startActivity(intent);
                EventReporter.trackEvent(this, "130", "11509");
            });
            // The report item is added only when viewing someone else. The menu is built once and
            // userId does not change afterwards, so this choice stays valid.
            if (userId != CommonSetting.getInstance().getUserId())
                moreMenu.addItem(com.galmeto.future.R.string.kk_user_report_title, R.color.kk_redpacket_red, (v) -> {
                    // Visitors, and sessions without a token, are sent to login instead of the
                    // report screen.
                    if (MeshowSetting.getInstance().isVisitor() || TextUtils.isEmpty(MeshowSetting.getInstance().getToken())) {
                        AppUtil.openLogin(this);
                    } else {
                        EventReporter.trackEvent(this, "202", "20201");
                        reportUser();
                    }
                    moreMenu.dismissMenu();
                });
            moreMenu.setStyle(1);
        }
        moreMenu.showMenu();
    }

    /**
     * Must run after setContentView and after userId is read. It looks up views by id and hands
     * userId to the bottom-bar check and the moment controller.
     */
    private void initView() {
        // Paired with the unregister call in onDestroy.
        EventBusHelper.register(this);
        headerHeight = AppUtil.dpToPx(150);
        chatButton = findViewById(com.galmeto.future.R.id.kk_profile_user_chat);
        bottomBar = findViewById(com.galmeto.future.R.id.kk_profile_user_bottom);

        followRecyclerView = findViewById(com.galmeto.future.R.id.kk_profile_user_follow_rv);
        followRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The follow list holds at most one status item. While the list is empty, the ProgressBar
        // empty view shows, and that is how a pending follow request is indicated.
        followAdapter = new FollowStatusAdapter(0);
        followAdapter.setEmptyView(new ProgressBar(this));
        followRecyclerView.setAdapter(followAdapter);

        // Clearing the data before each request swaps the button for the spinner until
        // showFollowCount supplies the new status. Status 0 follows directly. Statuses 1 and 2
        // first ask for confirmation, then cancel the follow through loadRelation. Other values do
        // nothing.
        followAdapter.setOnItemClickListener((__, ___, position) -> {
            if (mPresenter == null) {
                return;
            }
            Integer status = followAdapter.getItem(position);
            if (status == null) {
                return;
            }
            switch (status) {
                case 0:
                    followAdapter.setNewData(null);
                    mPresenter.followUser(userId);
                    EventReporter.trackWithParam("130", "follow_btn_click", "userId", String.valueOf(userId));
                    break;
                case 1:
                case 2:
                    AppUtil.showFollowCancelDialog(UserProfileActivity.this, (dialog, which) -> {
                        followAdapter.setNewData(null);
                        mPresenter.loadRelation(userId);
                    });
                    break;
            }
        });

        backButton = findViewById(com.galmeto.future.R.id.kk_profile_user_back);
        moreButton = findViewById(com.galmeto.future.R.id.kk_profile_user_more);
        // On one's own profile, the follow and chat bar is hidden.
        bottomBar.setVisibility(userId == CommonSetting.getInstance().getUserId() ? View.GONE : View.VISIBLE);

        barView = findViewById(com.galmeto.future.R.id.kk_profile_user_bar);
        barRoot = findViewById(com.galmeto.future.R.id.kk_profile_user_bar_root);
        nameText = findViewById(com.galmeto.future.R.id.kk_profile_user_name);
        // Pushes the title bar below the status bar, because onCreate makes the status bar
        // translucent and the content draws under it.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) barView.getLayoutParams();
        params.topMargin = DeviceUtil.getStatusBarHeight(this);
        barView.setLayoutParams(params);

        recyclerView = findViewById(com.galmeto.future.R.id.kk_profile_user_rv);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        refreshLayout = findViewById(com.galmeto.future.R.id.kk_profile_user_refresh);
        refreshLayout.setColorSchemeColors(ResourceUtil.getColor(com.galmeto.future.R.color.kk_color_theme));
        refreshLayout.setOnRefreshListener(this::loadUserData);

        headerView = new UserHeaderView(this);
        adapter = new ProfileMomentAdapter();
        adapter.setLoadMoreView(new ProfileLoadMoreView());
        // Keeps the header visible when there are no moments, so the empty view sits below the
        // header instead of replacing it.
        adapter.setHeaderAndEmpty(true);
        emptyView = new ProfileEmptyView(this);
        adapter.setEmptyView(emptyView);
        decoration = new GridSpacingItemDecoration(AppUtil.dpToPx(9), AppUtil.dpToPx(12), AppUtil.dpToPx(8), AppUtil.dpToPx(8));
        recyclerView.addItemDecoration(decoration);
        adapter.addHeaderView(headerView);

        recyclerView.setAdapter(adapter);

        // The controller shares recyclerView, adapter and emptyView with this activity and fills
        // them. It gets userId here, before its first loadMoments call in showUserCard.
        profileManager = new ProfileMomentController(this, false, recyclerView, adapter, emptyView);

        profileManager.setUserId(userId);
        adapter.setOnLoadMoreListener(() -> {
            NullSafe.ifPresent(profileManager, (e) -> profileManager.loadMoments(true));
        }, recyclerView);
        // Each header action needs the loaded profile and returns early until showUserCard has
        // stored it.
        headerView.setCallback(new UserHeaderView.UserHeaderListener() {
            @Override
            public void onFollowingClick() {
                if (UserProfileActivity.this.userInfo == null) {
                    return;
                }
                Intent it = new Intent(UserProfileActivity.this, FollowsOrFansActivity.class);
                it.putExtra("type", 10003003);
                it.putExtra("userId", UserProfileActivity.this.userInfo.getUserId());
                it.putExtra("title", getString(R.string.kk_following));
                startActivity(it);
                EventReporter.track("130", "11512");
            }

            @Override
            public void onMyBagClick() {
                if (UserProfileActivity.this.userInfo == null) {
                    return;
                }
                Intent intent = new Intent(UserProfileActivity.this, PropsListActivity.class);
                intent.putExtra("userid", UserProfileActivity.this.userInfo.getUserId());
                UserProfileActivity.this.startActivity(intent);
            }

            @Override
            public void onFollowerClick() {
                if (UserProfileActivity.this.userInfo == null) {
                    return;
                }
                Intent it = new Intent(UserProfileActivity.this, FollowsOrFansActivity.class);
                it.putExtra("type", 10003004);
                it.putExtra("userId", UserProfileActivity.this.userInfo.getUserId());
                it.putExtra("title", getString(com.galmeto.future.R.string.kk_Followers));
                startActivity(it);
                EventReporter.track("130", "11513");
            }

            @Override
            public void onFriendsClick() {
                if (UserProfileActivity.this.userInfo == null) {
                    return;
                }
                Intent it = new Intent(UserProfileActivity.this, FriendsListActivity.class);
                it.putExtra("userId", UserProfileActivity.this.userInfo.getUserId());
                startActivity(it);
                EventReporter.trackWithParam("130", "friends_click", "userId", String.valueOf(UserProfileActivity.this.userId));
            }

            @Override
            public void onBadgesClick() {
                if (UserProfileActivity.this.userInfo == null) {
                    return;
                }
                // The badges dialog is created on first use, anchored to the refresh layout, and
                // reused for later taps.
                if (userMenu == null) {
                    userMenu = new TotalBadgesDialog(UserProfileActivity.this, findViewById(com.galmeto.future.R.id.kk_profile_user_refresh));
                }
                userMenu.showForUser(userInfo.getUserId());
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                NullSafe.ifPresent(profileManager, (e) -> profileManager.loadMoments(true));
            }
        }, recyclerView);
        // Each scroll delta goes to updateTitleAlpha, which keeps the running scrollY.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                updateTitleAlpha(dy);
            }
        });


        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The NBS enter and exit hooks bracket each click, so the early return also calls
                // onClickEventExit first.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (userInfo == null) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                // The chat target is the IM account derived from the loaded user's id.
                MeshowIMDetailActivity.start(UserProfileActivity.this, BadgeDrawables.getImAccount(userInfo.getUserId()), ImChatPopup.PageType.NAMECARD, false);
                EventReporter.trackWithValue("130", "13012", BadgeDrawables.getImAccount(userInfo.getUserId()));
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                showMoreMenu();
                EventReporter.trackWithParam("130", "more_click", "userId", String.valueOf(UserProfileActivity.this.userId));
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }

    @Override
    public void showFollowCount(int followCount) {
        // Replaces the follow list with a single status item, which also hides the spinner. The
        // count value is used directly as the status code that FollowStatusAdapter reads.
        NullSafe.ifPresent(followAdapter, (e) -> followAdapter.setNewData(Collections.singletonList(followCount)));
    }

    @Override
    public void showMedalInfo(UserMedalInfo info) {
        NullSafe.ifPresent(headerView, (e) -> headerView.setBadgeInfo(info));
    }

    /**
     * Result of a follow request. On success, the whole profile is reloaded, which fetches the
     * follow status again. Nothing else is done on failure.
     */
    @Override
    public void showUserRelation(FollowFansParser followFansParser) {
        if (followFansParser.isSuccess()) {
            loadUserData();
        }
    }

    /**
     * Result of the cancel-follow request started from the confirmation dialog. It is handled the
     * same way as a follow result.
     */
    @Override
    public void showRoomInfo(UnfollowParser relation) {
        if (relation.isSuccess()) {
            loadUserData();
        }
    }

    /**
     * Ends the refresh spinner whatever the outcome. On success, the profile is stored first
     * because the steps below read it, and the follow lookup is skipped on one's own profile. On
     * failure, the blocking error dialog is shown.
     */
    @Override
    public void showUserCard(UserProfileParser t) {
        NullSafe.ifPresent(refreshLayout, (e) -> refreshLayout.setRefreshing(false));
        if (t.isSuccess()) {
            userInfo = t.profile;
            // The source type is set here, so it is in place before the first page of moments is
            // requested below.
            NullSafe.ifPresent(profileManager, (e) -> profileManager.setSourceType(userInfo.getSourceType()));
            NullSafe.ifPresent(nameText, (e) -> nameText.setText(userInfo.getNickName()));
            if (userId != CommonSetting.getInstance().getUserId()) {
                NullSafe.ifPresent(mPresenter, (e) -> mPresenter.loadFollowCount(CommonSetting.getInstance().getUserId(), userId));
            }
            NullSafe.ifPresent(mPresenter, (e) -> mPresenter.loadMedals(userId));
            NullSafe.ifPresent(headerView, (e) -> headerView.setNewData(t.profile));
            NullSafe.ifPresent(profileManager, (e) -> profileManager.loadMoments(false));
        } else {
            showErrorDialog(t.getCode());
        }
    }


    /**
     * Order matters here. The layout must exist before initView runs, and userId must be read
     * before both initView and the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(UserProfileActivity.class.getName());
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentStatus(this);
        setContentView(com.galmeto.future.R.layout.kk_activity_profile_user);
        userId = getIntent().getLongExtra("userId", 0);

        initView();
        loadUserData();
        EventReporter.track("130", "99");
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    /**
     * Delivered on the main thread. For -65402, a ChatItem payload is passed to the controller's
     * comment loading. For -65405, a Long payload removes that moment. For -65404 and -65403, a
     * Long moment id updates its like state: true for -65404 and false for -65403. Null or wrongly
     * typed payloads are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CustomEvent event) {
        switch (event.type) {
            case -65402:
                Object payload = event.payload;
                if (payload == null) {
                    return;
                }
                if (payload instanceof ChatItem) {
                    final ChatItem chatItem = (ChatItem) payload;
                    NullSafe.ifPresent(profileManager, (e) -> profileManager.loadComments(chatItem));
                }
                break;
            case -65405:
                payload = event.payload;
                if (payload == null) {
                    return;
                }
                if (payload instanceof Long) {
                    final long id = (long) payload;
                    NullSafe.ifPresent(profileManager, (e) -> profileManager.removeMoment(id));
                }
                break;
            case -65404:
            case -65403:
                payload = event.payload;
                if (payload == null) {
                    return;
                }
                if (payload instanceof Long) {
                    final long momentId = (long) payload;
                    final boolean like = event.type == -65404;
                    NullSafe.ifPresent(profileManager, (e) -> profileManager.updateLikeState(like, momentId));
                }
                break;
        }
    }

    /**
     * Transparent so the header draws under the translucent status bar.
     */
    @Override
    public int getStatusBarColor() {
        return Color.TRANSPARENT;
    }

    /**
     * This override and the lifecycle overrides below only wrap the superclass calls with NBS
     * hooks.
     */
    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        NBSActionInstrumentation.onKeyDownAction(i, UserProfileActivity.class.getName());
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(UserProfileActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(UserProfileActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(UserProfileActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(UserProfileActivity.class.getName());
        super.onStop();
    }
}
