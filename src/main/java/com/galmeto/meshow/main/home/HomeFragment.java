/*
 * Shows the home screen as a ViewPager of channel fragments under a MagicIndicator tab strip and a
 * top bar. HomeModel loads the channel list and calls back showChannels or onChannelsError;
 * showChannels reuses pages by channel id, creates the rest through ChannelFragmentFactory,
 * rebuilds the adapter and tabs, and reselects the channel kept in HomeChannelState. Registered
 * with CallbackManager, onResult2 receives CallMessage types that scroll the current page up, open
 * login or reload data. Child pages get topBarListener to pause and resume the top bar, and
 * rootView is kept across view recreation so setup runs once.
 */
package com.galmeto.meshow.main.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.ScalePagerTitleView;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.main.homeFrag.channel.PopularChannelFragment;
import com.galmeto.meshow.main.homeFrag.i.ChannelListView;
import com.galmeto.meshow.main.homeFrag.m.HomeModel;
import com.galmeto.meshow.main.leaderboard.TotalRankFragment;
import com.galmeto.meshow.main.myfollow.OnlineFollowActivity;
import com.galmeto.meshow.main.search.SearchActivity;
import com.galmeto.meshow.room.poplayout.PopupWindowController;
import com.galmeto.meshow.struct.ProductInfo;
import com.galmeto.meshow.util.ThemeUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * 首页单 fragment
 */
@NBSInstrumented
public class HomeFragment extends Fragment implements ChannelListView, Callback2 {

    public static final String TAG = HomeFragment.class.getSimpleName();

    MagicIndicator topIndicator;
    ViewPager viewPager;
    /**
     * Parallel to titles: index i holds the page for the i-th channel of the last showChannels
     * list, and the same list object is handed to the adapter.
     */
    List<Fragment> fragments = new ArrayList<>();
    List<String> titles = new ArrayList<>();
    ChannelPagerAdapter pagerAdapter;
    TopBarListener topBarListener;

    private boolean userInteracted = false;
    /**
     * Index of the selected page, -1 until onPageSelected or selectPage sets it; onResult2 and the
     * top bar click read it.
     */
    public int currentPageIndex = -1;
    /**
     * Maps channel id to its position in the list last given to showChannels. It is replaced only
     * after a pass of showChannels, so a hit during the pass indexes the previous fragments list.
     */
    private SparseArray<Integer> channelIndexById = new SparseArray<>();

    private CommonNavigator indicatorNavigator;
    private HomeModel homeModel;
    //悬浮栏
    private View topView;

    //顶部搜索栏
    private View searchView;
    private TopBarHelper topBarHelper;
    // 弹窗的背景
    private PopupLayer popLayout;
    // 顶部频道分区列表
    private PopupAdapterHolder channelTabHelper;

    /**
     * Key returned by CallbackManager registration in initViews; it is set to null after
     * unregistering in onDestroy so it is released once.
     */
    private String registerKey;

    /**
     * True between pauseTopBar and the next resume, which makes repeated pause or resume calls do
     * nothing.
     */
    private boolean topBarPaused;

    /**
     * Stays true until selectPage reports a first selection, which happens only once there are
     * more than three pages.
     */
    private boolean firstSelectPending = true;

    private View statusBarView;
    private AnimProgressBar loadingProgress;
    private View rootView;
    /**
     * Set in onCreateView when an existing rootView without a parent is reused; onActivityCreated
     * then skips setup so listeners and the callback registration are not made twice.
     */
    private boolean viewRecreated;

    protected void initHomeModel() {
        homeModel = new HomeModel();
        homeModel.setView(this);
        homeModel.setContext(getContext());
    }

    /**
     * Returns the index of the first channel with price 1, or 0 for a null or empty list or when
     * none matches; e.g. prices [0, 0, 1, 1] give 2.
     */
    private int findDefaultChannelIndex(List<ProductInfo> channels) {
        if (channels == null || channels.isEmpty()) {
            return 0;
        }
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).price == 1) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void showChannels(List<ProductInfo> channels) {
        // Callers pass a non-null list; an empty one returns before anything is cleared, so the
        // current pages stay.
        Logger.logVerbose(TAG, "onChannelsGot list size = " + channels.size());
        if (channels.isEmpty()) {
            return;
        }
        titles.clear();
        // Drops the pager's child views from the old adapter before a new adapter is set.
        viewPager.removeAllViews();
        List<Fragment> fragmentList = new ArrayList<>(channels.size());
        SparseArray<Integer> newIndexById = new SparseArray<>();

        for (int i = 0; i < channels.size(); i++) {
            ProductInfo productInfo = channels.get(i);
            int channelId = productInfo.id;
            Integer existingIndex = channelIndexById.get(productInfo.id);
            Fragment fragment;
            // A reused fragment keeps its state and is asked for loadData(false); a channel id
            // absent from the previous list gets a new fragment.
            if (existingIndex != null) {
                fragment = fragments.get(existingIndex);
                if (fragment instanceof BaseHomeSonFragment) {
                    ((BaseHomeSonFragment) fragment).loadData(false);
                }
            } else {
                fragment = ChannelFragmentFactory.createChannelFragment(productInfo);
            }
            // Any non-empty list hides the loading or retry view.
            if (loadingProgress != null) {
                loadingProgress.hideAll();
            }

            // Written to a new map, so lookups above still see the old positions.
            newIndexById.put(productInfo.id, i);

            // Every page, reused or new, gets the current topBarListener.
            if (fragment instanceof BaseHomeSonFragment) {
                ((BaseHomeSonFragment) fragment).setScrollCallback(topBarListener);
            }

            fragmentList.add(fragment);
            titles.add(productInfo.title);
        }

        Logger.logVerbose(TAG, "fragmentList = new Fragments");

        // The list and the id map are swapped together so later lookups and the adapter see the
        // same positions.
        fragments = fragmentList;
        channelIndexById = newIndexById;
        // A new adapter is built on each pass; it must be set before initMagicIndicator, whose tab
        // count and titles read pagerAdapter.
        viewPager.setAdapter(pagerAdapter = new ChannelPagerAdapter(getContext(), getFragmentManager(), fragments, titles));

        initMagicIndicator();
        // Selection is skipped while the pager is on the last index; otherwise the saved channel
        // id is looked up in the new map, e.g. saved id 12 now at index 3 selects page 3, and an
        // id no longer present falls back to findDefaultChannelIndex.
        if (viewPager.getCurrentItem() != fragments.size() - 1) {
            // 切换为上次选中的频道，没有则选默认频道
            if (channelIndexById.get(HomeChannelState.getInstance().getSelectedChannelId()) == null) selectPage(findDefaultChannelIndex(channels));
            else selectPage(channelIndexById.get(HomeChannelState.getInstance().getSelectedChannelId()));
        }

        // channelTabHelper is null until initViews runs, so the section list is updated only once
        // views exist.
        if (null != channelTabHelper) {
            channelTabHelper.updateItems(channels);
        }
    }

    long creationTime;

    /**
     * Builds topBarListener here so it exists before showChannels hands it to child pages;
     * creationTime starts the reload throttle used in onResult2.
     */
    public HomeFragment() {
        new Handler(Looper.getMainLooper());
        creationTime = System.currentTimeMillis();

        topBarListener = new TopBarListener() {
            @Override
            public void pauseTopBar() {
                // Pausing twice has no extra effect, and topBarPaused is set even when
                // topBarHelper does not exist yet.
                if (topBarPaused) return;
                if (null != topBarHelper)
                    topBarHelper.pause();
                topBarPaused = true;
            }

            @Override
            public void resumeTopBar() {
                HomeFragment.this.resumeTopBar(true);
            }

            @Override
            public void onUserInteracted() {
                if (!userInteracted) {
                    userInteracted = true;
                }
            }

            @Override
            public void onRefreshRequested() {
                onRecommendRefresh();
            }
        };
    }

    /**
     * Runs after rootView is inflated; it wires every view, registers this fragment for
     * CallbackManager messages and creates topBarHelper, popLayout and channelTabHelper.
     */
    protected void initViews() {
        statusBarView = rootView.findViewById(com.galmeto.future.R.id.kk_home_status_bar);
        ThemeUtils.setStatusBarLayout(rootView.findViewById(com.galmeto.future.R.id.kk_home_top_layout), statusBarView);

        topIndicator = (MagicIndicator) rootView.findViewById(com.galmeto.future.R.id.kk_home_top_indicator);

        LocalSettings.getInstance().isShowFirstTapGuide();
        LocalSettings.getInstance().isShowHomeGuide();
        LocalSettings.getInstance().isShowFirstRecommendGuide();

        registerKey = CallbackManager.getInstance().registerWithTag(this, "HomeFragment");

        viewPager = (ViewPager) rootView.findViewById(com.galmeto.future.R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                NBSActionInstrumentation.onPageSelectedEnter(pos, this);
                currentPageIndex = pos;
                // Guards against selection events before any channels have arrived.
                if (fragments != null && !fragments.isEmpty()) {
                    Fragment frag = fragments.get(pos);
                    if (frag instanceof BaseHomeSonFragment) {
                        ((BaseHomeSonFragment) fragments.get(pos)).notifyAdapterChanged();
                        if (frag instanceof PopularChannelFragment) {
                            ((PopularChannelFragment) frag).refreshChannel();
                        }
                        EventReporter.reportWithParam("42", "tab_channel_click", "channelId", "71" + ((BaseHomeSonFragment) frag).channel);
                        HomeChannelState.getInstance().setSelectedChannelId(((BaseHomeSonFragment) frag).channel);
                    }
                }
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }


        });

        loadingProgress = (AnimProgressBar) rootView.findViewById(com.galmeto.future.R.id.kk_home_loading_progress);

        topView = rootView.findViewById(R.id.top_view);

        searchView = rootView.findViewById(com.galmeto.future.R.id.home_search);

        searchView.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), SearchActivity.class);
            getContext().startActivity(intent);
            EventReporter.reportWithContext(getContext(), "42", "4208");
        });

        // Created once; the first callback shows or hides the bar by visibility, the second opens
        // OnlineFollowActivity.
        if (topBarHelper == null)
            topBarHelper = new TopBarHelper(getContext(), rootView, (visible) -> {
                if (visible) {
                    topBarHelper.show();
                } else {
                    topBarHelper.hide();
                }
            }, view -> {
                startActivity(new Intent(getContext(), OnlineFollowActivity.class));

                // The range check skips reporting while currentPageIndex is -1 or past the end of
                // a shorter list; channel -1 is reported as 00.
                if (currentPageIndex >= 0 && currentPageIndex < fragments.size() && fragments.get(currentPageIndex) instanceof BaseHomeSonFragment) {
                    int channelId = ((BaseHomeSonFragment) fragments.get(currentPageIndex)).channel;
                    EventReporter.report("71" + (channelId == -1 ? "00" : String.valueOf(channelId)), "91");
                }
            });
        // 将背景戴上
        popLayout = new PopupWindowController(rootView);

        // 频道分区列表
        channelTabHelper = new PopupAdapterHolder(getContext(), popLayout, new PopupAdapterHolder.Callback() {
        });

        // Called once topBarHelper exists, so a pause requested before this point is undone.
        resumeTopBar(false);

        // Posted to the view's message queue so it runs after initViews returns, not during it.
        rootView.post(() -> checkLoginAndRefresh());

        rootView.findViewById(com.galmeto.future.R.id.total_rank).setOnClickListener(view -> {
            getContext().startActivity(new Intent(getContext(), TotalRankFragment.class));
            EventReporter.report("43", "4306");
        });


        // Theme type 2 shows both light images; any other type hides them.
        if (AppConfigManager.getInstance().getAppConfig().getThemeType() == 2) {
            rootView.findViewById(com.galmeto.future.R.id.kk_cricket_lights_left_img).setVisibility(View.VISIBLE);
            rootView.findViewById(com.galmeto.future.R.id.kk_cricket_lights_right_img).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(com.galmeto.future.R.id.kk_cricket_lights_left_img).setVisibility(View.GONE);
            rootView.findViewById(com.galmeto.future.R.id.kk_cricket_lights_right_img).setVisibility(View.GONE);
        }


    }

    private void checkLoginAndRefresh() {
        if (LocalSettings.getInstance().isShowStartPlayGuide()) {
            onLoggedIn();
        } else if (LocalSettings.getInstance().isShowOneToOneGuide()) {
            handleLoggedOut();
        }
    }

    private void handleLoggedOut() {
        if (!LocalSettings.getInstance().isShowOneToOneGuide()) {

        }
    }

    /**
     * The boolean argument does not change the outcome; only a paused bar is resumed, and the flag
     * is cleared even when topBarHelper is null.
     */
    private void resumeTopBar(boolean resume) {
        if (!topBarPaused) {
            return;
        }
        topBarPaused = false;
        if (null != topBarHelper) {
            topBarHelper.resume();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(HomeFragment.class.getName(), "com.galmeto.meshow.main.homeFrag.HomeFragment", container);
        // A retained view still attached to an old parent is detached and returned as is;
        // viewRecreated keeps its earlier value on this path.
        if (null != rootView && null != rootView.getParent()) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
            View view = rootView;
            NBSFragmentSession.fragmentOnCreateViewEnd(HomeFragment.class.getName(), "com.galmeto.meshow.main.homeFrag.HomeFragment");
            return view;
        }
        // True only when an existing rootView without a parent is reused; the first call inflates
        // the layout and leaves it false.
        viewRecreated = rootView != null;
        if (rootView == null)
            rootView = inflater.inflate(com.galmeto.future.R.layout.kk_home_551_fragment, container, false);

        // topView is set only by initViews, so this resume runs just for a reused view.
        if (null != topView) {
            resumeTopBar(false);
        }

        View view = rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(HomeFragment.class.getName(), "com.galmeto.meshow.main.homeFrag.HomeFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        // Releases the top bar and unregisters from CallbackManager; nulling registerKey keeps a
        // second call from unregistering again.
        super.onDestroy();

        if (null != topBarHelper) {
            topBarHelper.release();
        }

        if (null != registerKey) {
            CallbackManager.getInstance().unregister(registerKey);
            registerKey = null;
        }
    }

    private void initMagicIndicator() {
        // A new navigator is made on each showChannels so tab count and titles match the current
        // adapter.
        indicatorNavigator = new CommonNavigator(getContext());
        indicatorNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Reads pagerAdapter, so this adapter works only after showChannels has set one.
                return pagerAdapter.getCount();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setYOffset(AppUtil.dpToPx(5.0f));
                indicator.setLineHeight(AppUtil.dpToPx(3.0f));
                indicator.setLineWidth(AppUtil.dpToPx(14.0f));
                indicator.setRoundRadius(AppUtil.dpToPx(1.5f));
                indicator.setColors(ResourceUtil.getColor(R.color.kk_333333));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ScalePagerTitleView badgePagerTitleView = new ScalePagerTitleView(context);
                badgePagerTitleView.setMinScale(0.8f);

                badgePagerTitleView.setText(String.valueOf(pagerAdapter.getPageTitle(index)));
                badgePagerTitleView.setTextSize(20);
                badgePagerTitleView.setNormalColor(ResourceUtil.getColor(R.color.kk_black_40));
                badgePagerTitleView.setSelectedColor(ResourceUtil.getColor(R.color.kk_333333));
                // Tapping a tab moves the pager, and ViewPagerHelper.bind below moves the
                // indicator along with page scrolls.
                badgePagerTitleView.setOnClickListener(view -> viewPager.setCurrentItem(index));
                return badgePagerTitleView;
            }
        });
        topIndicator.setNavigator(indicatorNavigator);
        ViewPagerHelper.bind(topIndicator, viewPager);
    }

    /**
     * Holds the fragments and titles lists by reference; getItemPosition reports a fragment's
     * index in the current list, or POSITION_NONE when it is gone, so dropped pages are removed on
     * a data change.
     */
    static class ChannelPagerAdapter extends FragmentStatePagerAdapter {
        List<Fragment> fragments;
        List<String> titles;

        public ChannelPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments,
                                   List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for an empty list, while getPageTitle returns an empty string for
            // positions past the titles.
            return fragments == null || fragments.size() == 0 ? null : fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.size() > position ? titles.get(position) : "";
        }

        @Override
        public int getItemPosition(Object object) {
            int index = fragments.indexOf(object);
            Logger.logVerbose("jdoe", "pager position=" + index);
            if (index == -1) {
                return POSITION_NONE;
            } else {
                return index;
            }
        }


        /**
         * Left empty without calling super, so state saved by FragmentStatePagerAdapter is never
         * restored into this adapter.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }
    }

    @Override
    public void onChannelsError(long error) {
        if (loadingProgress != null) {
            loadingProgress.hideAll();
        }

        if (loadingProgress != null) {
            loadingProgress.setRetryView(ErrorCodes.getErrorText(error));
            loadingProgress.setRetryClickListener(v -> {
                loadingProgress.hideAll();
                if (loadingProgress != null && !loadingProgress.isLoading()) {
                    loadingProgress.showLoading();
                }
                requestData(true);
            });
        }

    }

    @Override
    public void onResult2(ResponseParser pResponse) throws Exception {
        if (pResponse instanceof CallMessage) {
            switch (pResponse.getType()) {
                case -65487:
                    Fragment fragment = null;
                    // If currentPageIndex is -1 or out of range, get throws and the first page is
                    // used instead; with no pages nothing scrolls.
                    try {
                        fragment = fragments.get(currentPageIndex);
                    } catch (Exception e) {
                        if (fragments.size() > 0) {
                            fragment = fragments.get(0);
                        }
                        Logger.logVerbose(TAG, "get fragment exception e = " + e.toString());
                    }

                    if (fragment != null) {
                        ((BaseHomeSonFragment) fragment).scrollToTop();
                    }

                    EventReporter.report("42", "4210");
                    break;
                case -65516:
                    // 提示用户登陆应用
                    if (null != topBarHelper)
                        topBarHelper.hide();

                    if (getActivity() != null && AppUtil.isTopActivity(getActivity()))
                        AppUtil.openLogin(getContext());

                    break;
                case -65488:
                    // requestData(false) refreshes the top bar without reloading channels.
                    requestData(false);
                    break;
                case -65501:
                    requestData(false);
                    break;
                case -65502:
                    // Channels reload at most once per 175000 ms counted from the last reload:
                    // created at 0 s, a message at 100 s only checks the page, one at 180 s
                    // reloads and moves creationTime to 180 s.
                    if (System.currentTimeMillis() - creationTime > 175000) {
                        creationTime = System.currentTimeMillis();
                        requestData(false);
                    }
                    // The visible page is asked to refresh if stale on every such message, whether
                    // or not the reload ran.
                    Fragment f = fragments.isEmpty() ? null : fragments.get(viewPager.getCurrentItem());
                    if (null != f && f instanceof BaseHomeSonFragment) {
                        ((BaseHomeSonFragment) f).refreshIfStale();
                    }
                    break;
            }
        }
    }


    public interface TopBarListener {
        void pauseTopBar();

        void onUserInteracted();

        void resumeTopBar();

        void onRefreshRequested();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A reused view was already set up, so the rest runs only for the first view of this
        // instance.
        if (viewRecreated) return;
        // Order matters: initViews creates loadingProgress and topBarHelper, and the model must
        // exist before requestData asks it for channels.
        initViews();
        if (null == homeModel)
            initHomeModel();
        if (null != loadingProgress && !loadingProgress.isLoading())
            loadingProgress.showLoading();
        requestData(true);
    }

    /**
     * isForce true asks homeModel for a fresh channel list, which later arrives in showChannels or
     * onChannelsError; false only refreshes the top bar.
     */
    protected void requestData(boolean isForce) {
        Logger.logVerbose(TAG, "requestData isForce = " + isForce);
        NullSafe.ifPresent(homeModel, m -> {
            if (isForce) {
                homeModel.requestChannels(isForce);
            }
        });

        NullSafe.ifPresent(topBarHelper, helper -> topBarHelper.refresh());

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (viewRecreated) {
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(HomeFragment.class.getName(), "com.galmeto.meshow.main.homeFrag.HomeFragment");
        super.onResume();

        NBSFragmentSession.fragmentSessionResumeEnd("com.galmeto.meshow.main.homeFrag.HomeFragment");
    }

    private void onLoggedIn() {

    }

    private void onRecommendRefresh() {
    }

    /**
     * Clamps positions past the end to the last page; e.g. 7 with five pages selects 4.
     */
    protected void selectPage(int position) {
        if (fragments.isEmpty()) {
            return;
        }
        if (position >= fragments.size()) {
            position = fragments.size() - 1;
        }
        // 首次选中频道时上报一次
        if (firstSelectPending){
            if (fragments.get(position) instanceof BaseHomeSonFragment) {
                String channelIdStr = "" + ((BaseHomeSonFragment) fragments.get(position)).channel;
                if ("-1".equals(channelIdStr)) {
                    channelIdStr = "00";
                }
                if (fragments.size() > 3) {
                    firstSelectPending = false;
                    EventReporter.report("71" + channelIdStr, "99");
                    // ViewPager does not fire onPageSelected when the item is already current, so
                    // selecting page 0 first would otherwise leave currentPageIndex at -1.
                    if (position == 0 && currentPageIndex == -1)
                        currentPageIndex = 0;
                }
            }
        }

        if (null != viewPager) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(HomeFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(HomeFragment.class.getName());
    }


    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(HomeFragment.class.getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(HomeFragment.class.getName(), "com.galmeto.meshow.main.homeFrag.HomeFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(HomeFragment.class.getName(), "com.galmeto.meshow.main.homeFrag.HomeFragment");
    }
}
