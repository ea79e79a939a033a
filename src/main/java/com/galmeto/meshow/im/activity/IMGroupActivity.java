/*
 * Runs a screen of three tabbed group pages in a ViewPager under a MagicIndicator tab bar. Its
 * header, meaning the title color, status bar color and the create/apply buttons with a badge,
 * follows both the user's current group and the selected page. onCreate builds the pages,
 * subscribes to the event bus and fetches the default group; each fetch result is saved and passed
 * to updateHeader. The create button leads through checkDefaultGroup and showCreateGroupDialog to
 * tryCreateGroup, which opens CreateLabelActivity. A successful result from that screen or from
 * the join-apply screen triggers a new fetch. Three page listeners share themeColor, and the last
 * one to write it sets the colors.
 */
package com.galmeto.meshow.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.y.BaseFragment;
import com.galmeto.kkcommon.okhttp.bean.GroupConfigBean;
import com.galmeto.kkcommon.okhttp.bean.GroupInfo;
import com.galmeto.kkcommon.okhttp.bean.GroupInfoBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.StatusBarUtil;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.kkcommon.widget.TitleView;
import com.galmeto.kkcommon.widget.BadgeView;
import com.galmeto.meshow.im.adapter.ChatPagerAdapter;
import com.galmeto.meshow.im.group.GroupBoardFragment;
import com.galmeto.meshow.im.group.GroupMineFragment;
import com.galmeto.meshow.im.group.GroupRecommendFragment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Besides hosting the pages, the activity is itself one of the ViewPager's page listeners and
 * recolors the header on each page change.
 */
@NBSInstrumented
public class IMGroupActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private MagicIndicator magicIndicator;
    private ImageView leftButton;
    private ViewPager viewPager;
    private ImageView createButton;
    private ImageView applyButton;
    private ChatPagerAdapter pagerAdapter;
    /**
     * The list order fixes each page's index: 0 is mine, 1 is recommend, 2 is board. Every switch
     * on position in this class relies on that order.
     */
    private List<BaseFragment> fragments;
    /**
     * Written by both updateHeader and onPageSelected; whichever ran last decides the title and
     * status bar color.
     */
    private int themeColor;
    private GroupMineFragment mineFragment;
    private GroupRecommendFragment recommendFragment;
    private GroupBoardFragment boardFragment;
    /**
     * Created in initView and attached to rightView, so updateApplyBadge and the header listener
     * can only run after initView.
     */
    private BadgeView applyBadge;
    private View titleView;
    private View rightView;
    /**
     * Created lazily by showLoading and reused by both network flows that show a spinner.
     */
    private LoadingDialog loadingDialog;
    /**
     * Kept so updateHeader can remove the previous listener before adding one that holds the newer
     * group info.
     */
    private ViewPager.OnPageChangeListener headerPageListener;

    /**
     * Fetches the user's default group with a spinner. If a group exists, an alert is shown whose
     * text depends on identity; otherwise the creation dialog is opened.
     */
    private void checkDefaultGroup() {
        showLoading();
        KkApiClient.getInstance().getDefaultGroupInfo(new ResponseCallback<GroupInfoBean>() {
            @Override
            public void onError(long code, String desc) {
                // A failure only closes the spinner and shows nothing to the user.
                dismissLoading();
            }

            @Override
            public void onSuccess(GroupInfoBean groupInfoBean) {
                dismissLoading();
                GroupInfo groupInfo = groupInfoBean.groupInfo;
                if (groupInfo != null) {
                    String title = groupInfo.identity == 2 ? getString(R.string.kk_create_group_multi_master) :
                            getString(R.string.kk_create_group_multi_user_);
                    AppUtil.showAlertWithListener(IMGroupActivity.this, title, (dialog, which) -> {
                        // With identity 2 the alert uses the master text and closing it changes
                        // nothing. With any other identity the group is saved, the header switches
                        // to page 0 and the pages reload.
                        if (groupInfo.identity == 2) {
                            return;
                        }
                        AppUtil.saveGroupInfo(groupInfo);
                        updateHeader(groupInfo);
                        refreshFragments();
                    });
                } else {
                    showCreateGroupDialog();
                }
            }
        });
    }
    /**
     * The level test runs first, so a user at or above the free level may create even with no
     * coins. Example: min level 10 and cost 500. Level 12 with 0 coins opens the screen; level 5
     * with 300 coins gets the toast; level 5 with exactly 500 coins passes, since the coin check
     * is strictly less-than. Request code 18 is matched in onActivityResult.
     */
    private void tryCreateGroup(GroupConfigBean groupConfigBean) {
        int userLevel = CommonSetting.getInstance().getUserLevel();
        if (userLevel >= groupConfigBean.createGroupFreeMinLevel) {
            startActivityForResult(new Intent(this, CreateLabelActivity.class), 18);
        } else if (CommonSetting.getInstance().getCoins() < groupConfigBean.createGroupCost) {
            AppUtil.showToastResId(R.string.kk_create_group_enough_coins);
        } else {
            startActivityForResult(new Intent(this, CreateLabelActivity.class), 18);
        }
    }

    /**
     * Fetches creation cost and free level to fill the tip text. Confirm reports the click and
     * goes on to tryCreateGroup; cancel reports and closes. It is reached both from
     * checkDefaultGroup and from the mine page's refresh listener.
     */
    private void showCreateGroupDialog() {
        showLoading();
        KkApiClient.getInstance().getGroupConfig(new ResponseCallback<GroupConfigBean>() {
            @Override
            public void onError(long code, String desc) {
                dismissLoading();
            }

            @Override
            public void onSuccess(GroupConfigBean groupConfigBean) {
                dismissLoading();
                String desc = getString(R.string.kk_create_group_dialog_tip,
                        AppUtil.formatCountK(groupConfigBean.createGroupCost), String.valueOf(groupConfigBean.createGroupFreeMinLevel));
               AppUtil.showDialogWithTwoButtons(IMGroupActivity.this, null, desc,
                        getString(com.galmeto.bangim.R.string.kk_Confirm_),
                        (dialog, which) -> {
                            EventReporter.report("create_group_dialog", "confirm_click");
                            tryCreateGroup(groupConfigBean);
                        }, getString(R.string.kk_No_thanks), (dialog, which) -> {
                            EventReporter.report("create_group_dialog", "cancel_click");
                            dialog.dismiss();
                        }, false);
            }
        });
    }

    /**
     * Callbacks may arrive after the activity has finished, so the alive check comes first. The
     * null check covers a showLoading call that returned before creating the dialog.
     */
    private void dismissLoading() {
        if (!AppUtil.isActivityAlive(this)) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * A silent refetch with no spinner. On failure the header keeps its current state. On success
     * even a null group is saved and passed on, which switches the header to the recommend page.
     */
    private void refreshGroupInfo() {
        KkApiClient.getInstance().getDefaultGroupInfo(new ResponseCallback<GroupInfoBean>() {
            @Override
            public void onError(long code, String desc) {
            }

            @Override
            public void onSuccess(GroupInfoBean groupInfoBean) {
                AppUtil.saveGroupInfo(groupInfoBean.groupInfo);
                updateHeader(groupInfoBean.groupInfo);
            }
        });
    }

    /**
     * initView assigns all three fragments, so after it each call reaches its fragment.
     */
    private void refreshFragments() {
        NullSafe.ifPresent(mineFragment, GroupMineFragment::refreshData);
        NullSafe.ifPresent(recommendFragment, GroupRecommendFragment::loadData);
        NullSafe.ifPresent(boardFragment, GroupBoardFragment::loadBoardData);
    }

    private void reportGroupClick(String action) {
        EventReporter.report("group_details_page", action);
    }

    /**
     * A null group selects page 1 with the create button. A group selects page 0 with the dark
     * color and the apply badge. ViewPager only fires onPageSelected when the page actually
     * changes, so themeColor is set here too to cover a call that leaves the page unchanged.
     */
    private void updateHeader(GroupInfo info) {
        if (info == null) {
            viewPager.setCurrentItem(1);
            rightView.setVisibility(View.VISIBLE);
            applyButton.setVisibility(View.GONE);
            createButton.setVisibility(View.VISIBLE);
            themeColor = ResourceUtil.getColor(R.color.kk_color_theme);
        } else {
            viewPager.setCurrentItem(0);
            themeColor = ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_2A0C40);
            updateApplyBadge(info);
        }
        // The recommend page is set to refresh on show only while the user has a group.
        NullSafe.ifPresent(recommendFragment, fragment -> fragment.setRefreshOnShow(info != null));
        NullSafe.ifPresent(mineFragment, fragment -> fragment.setGroupInfo(info));
        titleView.setBackgroundColor(themeColor);
        StatusBarUtil.setStatusBarColor(this, themeColor);
        // Only one header listener exists at a time; without the removal, each refetch would stack
        // another listener holding stale info.
        if (headerPageListener != null) {
            viewPager.removeOnPageChangeListener(headerPageListener);
        }
        headerPageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                switch (position) {
                    case 0:
                        updateApplyBadge(info);
                        break;
                    case 1:
                        rightView.setVisibility(View.VISIBLE);
                        applyButton.setVisibility(View.GONE);
                        createButton.setVisibility(View.VISIBLE);
                        applyBadge.setShowZero(false);
                        break;
                    default:
                        rightView.setVisibility(View.INVISIBLE);
                        applyButton.setVisibility(View.GONE);
                        createButton.setVisibility(View.GONE);
                        applyBadge.setShowZero(false);
                        break;
                }
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(headerPageListener);
        // setOnClickListener replaces the previous handler, so re-binding on each call leaves one
        // handler per button.
        createButton.setOnClickListener(v -> {
            reportGroupClick("create_group_click");
            checkDefaultGroup();
        });
        applyButton.setOnClickListener(v -> {
            reportGroupClick("apply_num_click");
            // Request code 21 is matched in onActivityResult so an accepted application refreshes
            // the badge count.
            startActivityForResult(new Intent(this, GroupJoinApplyActivity.class), 21);
        });
        refreshFragments();
    }

    /**
     * Always hides the create button first. A null group hides the right area and returns early.
     * Identity 0 also hides the right area but still reaches the count check below. Example:
     * identity 1 with newApplyNum 3 shows the apply button and badge 3; with 0, showZero is turned
     * on instead.
     */
    private void updateApplyBadge(GroupInfo info) {
        createButton.setVisibility(View.GONE);
        if (info == null) {
            rightView.setVisibility(View.INVISIBLE);
            applyBadge.setShowZero(false);
            return;
        } else if (info.identity == 0) {
            rightView.setVisibility(View.INVISIBLE);
            applyBadge.setShowZero(false);
        } else {
            rightView.setVisibility(View.VISIBLE);
            applyButton.setVisibility(View.VISIBLE);
            applyBadge.setBadgeNumber(info.newApplyNum);
        }
        if (info.newApplyNum > 0) {
            applyBadge.setBadgeNumber(info.newApplyNum);
        } else {
            applyBadge.setShowZero(true);
        }
    }

    /**
     * The dialog is built once and shown only if not already visible, so nested flows do not stack
     * spinners.
     */
    private void showLoading() {
        if (!AppUtil.isActivityAlive(this)) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = AppUtil.createLoadingDialog(this, getString(R.string.kk_loading));
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void initView() {
        fragments = new ArrayList<>();

        rightView = findViewById(R.id.kk_im_group_right);
        createButton = findViewById(R.id.kk_im_group_create);
        createButton.setImageDrawable(ResourceUtil.getDrawable(R.drawable.kk_im_group_create_icon));
        applyButton = findViewById(R.id.kk_im_group_apply);
        applyButton.setImageDrawable(ResourceUtil.getDrawable(com.galmeto.bangim.R.drawable.kk_im_group_join_icon));
        titleView = findViewById(R.id.kk_im_group_title);
        viewPager = findViewById(R.id.kk_im_group_vp);
        magicIndicator = findViewById(R.id.kk_im_group_tab);
        leftButton = findViewById(R.id.kk_im_group_left_bt);
        leftButton.setOnClickListener(v -> onBackPressed());
        mineFragment = new GroupMineFragment();
        recommendFragment = new GroupRecommendFragment();
        boardFragment = new GroupBoardFragment();
        // After recreation the fragment manager already holds restored page instances. Those
        // replace the fresh ones so that later calls reach the fragments actually attached.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof GroupMineFragment) {
                mineFragment = (GroupMineFragment) f;
            } else if (f instanceof GroupRecommendFragment) {
                recommendFragment = (GroupRecommendFragment) f;
            } else if (f instanceof GroupBoardFragment) {
                boardFragment = (GroupBoardFragment) f;
            }
        }
        // When the mine page asks for a refresh, the group creation dialog is offered.
        mineFragment.setRefreshListener(() -> showCreateGroupDialog());
        fragments.add(mineFragment);
        fragments.add(recommendFragment);
        fragments.add(boardFragment);
        // Tab titles come from a string array and are matched by index to the fragment list.
        pagerAdapter = new ChatPagerAdapter(getSupportFragmentManager(), fragments, getResources().getStringArray(R.array.kk_im_group_tab));
        viewPager.setAdapter(pagerAdapter);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the tabs over the full width by getTitleWeight. Weights 1.5, 1.2 and
        // 1 give the first tab 1.5/3.7, about 41% of the bar.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 18dp width set below instead of the
                // title's width.
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                linePagerIndicator.setLineHeight(UIUtil.dip2px(context, 3));
                linePagerIndicator.setLineWidth(UIUtil.dip2px(context, 18));
                linePagerIndicator.setRoundRadius(UIUtil.dip2px(context, 1.5));
                linePagerIndicator.setStartInterpolator(new AccelerateInterpolator());
                linePagerIndicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                // white
                linePagerIndicator.setColors(-1);
                return linePagerIndicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                TitleView simplePagerTitleView = new TitleView(context);
                simplePagerTitleView.setText(pagerAdapter.getPageTitle(index));
                simplePagerTitleView.setTextSize(18);
                simplePagerTitleView.setNormalColor(ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_white_60));
                // white
                simplePagerTitleView.setSelectedColor(-1);
                // Tapping a title changes the page, which in turn fires every page listener.
                simplePagerTitleView.setOnClickListener(v -> viewPager.setCurrentItem(index));
                return simplePagerTitleView;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                switch (index) {
                    case 0:
                        return 1.5f;
                    case 1:
                        return 1.2f;
                    default:
                        return 1f;
                }
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding keeps the indicator in step with swipes as well as taps.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        viewPager.addOnPageChangeListener(this);
        // The badge must exist before the first fetch result reaches updateHeader, which onCreate
        // ensures by calling initView first.
        applyBadge = new BadgeView(this);
        applyBadge.setBackgroundColor(ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_white));
        applyBadge.setTextColor(ResourceUtil.getColor(R.color.kk_ff3b30));
        applyBadge.attachTo(rightView);
        applyBadge.setOffset(2, true);
        // An analytics listener added once and never replaced, unlike headerPageListener.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                switch (position) {
                    case 0:
                        reportGroupClick("my_squad_click");
                        break;
                    case 1:
                        reportGroupClick("popular_click");
                        break;
                    case 2:
                        reportGroupClick("board_click");
                        break;
                    default:
                        break;
                }
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 18:
            case 21:
                // Both the create screen and the apply screen can change group state, so either
                // one triggers a refetch of group info.
                refreshGroupInfo();
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The layout must be set before initView looks up views. initView must finish before
     * refreshGroupInfo, whose callback touches those views. Event handlers also touch views, so
     * the subscription comes after initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(IMGroupActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_im_group);
        initView();
        EventBusHelper.register(this);
        refreshGroupInfo();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    /**
     * Delivered on the main thread because every case touches views or fragments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CustomEvent event) {
        switch (event.type) {
            // no current group any more: reset the header
            case -65431:
            case -65418:
                updateHeader(null);
                break;
            case -65421:
                refreshGroupInfo();
                break;
            case -65420:
                // The payload is cast to String, so this event type must carry a String or null.
                NullSafe.ifPresent(mineFragment, it -> it.loadEntries((String) event.payload));
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Page 0 uses the dark group color and every other page uses the app theme color. updateHeader
     * may overwrite this value later.
     */
    @Override
    public void onPageSelected(int position) {
        NBSActionInstrumentation.onPageSelectedEnter(position, this);
        switch (position) {
            case 0:
                themeColor = ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_2A0C40);
                break;
            default:
                themeColor = ResourceUtil.getColor(R.color.kk_color_theme);
                break;
        }
        titleView.setBackgroundColor(themeColor);
        StatusBarUtil.setStatusBarColor(this, themeColor);
        NBSActionInstrumentation.onPageSelectedExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key to tracing, then defers to the default key handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode,IMGroupActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    /**
     * Tracing marks wrap the super call so the restart is timed.
     */
    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(IMGroupActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(IMGroupActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * The start and stop hooks report to the state monitor so it can track whether the app is in
     * the foreground.
     */
    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(IMGroupActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(IMGroupActivity.class.getName());
        super.onStop();
    }
}
