/*
 * Hosts one leaderboard category as a ViewPager of child list pages under a MagicIndicator tab
 * bar. The TYPE argument, read in onCreate, picks the children in initViews: type 0 gets two
 * weekly pages, type 1 one ActorRankFragment page with the tabs hidden, and types 2 and 3 one
 * RankListFragment or RichRankFragment per title. initIndicator runs after the pager adapter
 * exists, because tab titles come from that adapter and the tab count from fragments. Each page
 * selection reports an analytics event keyed by type and position.
 */
package com.galmeto.meshow.main.leaderboard;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galmeto.future.R;
import com.galmeto.kkcommon.y.BaseFragment;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.main.leaderboard.adapter.LeaderboardPagerAdapter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;

public class RankTabFragment extends BaseFragment {

    /**
     * Tab labels handed to the pager adapter. For types 2 and 3, their length also sets how many
     * child pages are created.
     */
    private String[] titles;
    /**
     * Category from the TYPE argument. -1 when none was given, and -1 matches no case in
     * initViews.
     */
    private int type = -1;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private LeaderboardPagerAdapter pagerAdapter;
    private View topView;
    private MagicIndicator indicator;
    private CommonNavigator navigator;

    /**
     * Sizes the tab bar and its indicator by type. Type 0, with two tabs, gets a 186dp bar with
     * 89dp indicators; any other type gets a 320dp bar with 79dp indicators. The indicator is 24dp
     * high with a 12dp radius, so its ends are fully rounded.
     */
    private void initIndicator() {
        ViewGroup.LayoutParams layoutParams = indicator.getLayoutParams();
        int lineWidth;
        if (type != 0) {
            layoutParams.width = AppUtil.dpToPx(320f);
            lineWidth = AppUtil.dpToPx(79f);
        } else {
            layoutParams.width = AppUtil.dpToPx(186f);
            lineWidth = AppUtil.dpToPx(89f);
        }
        navigator = new CommonNavigator(getContext());
//        设置标签自适应模式
        navigator.setAdjustMode(true);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Null-safe because onDestroy sets fragments to null.
                return fragments == null ? 0 : fragments.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
//                指示器的宽度（线条形
                indicator.setLineWidth(lineWidth);
//                指示器的高度（线条形
                indicator.setLineHeight(AppUtil.dpToPx(24f));
//               指示器的圆角（高度的一半
                indicator.setRoundRadius(AppUtil.dpToPx(12f));
                // MODE_EXACTLY makes the indicator use the line width set above instead of the
                // title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
//                指示器的颜色
                indicator.setColors(ResourceUtil.getColor(R.color.kk_color_theme));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ClipPagerTitleView titleView = new ClipPagerTitleView(context);
                // Titles are read from the pager adapter, so they always match the titles array
                // given to it.
                titleView.setText(String.valueOf(pagerAdapter.getPageTitle(index)));//设置文本
                titleView.setTextColor(ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_999999));
                titleView.setClipColor(ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_333333));
                titleView.setTextSize(AppUtil.spToPxApp(13f));
                // Tapping a title moves the pager to that page.
                titleView.setOnClickListener(view -> viewPager.setCurrentItem(index));
                return titleView;
            }
        });

        indicator.setNavigator(navigator);
        // Binding makes the indicator follow pager scrolls and selections. The layout params are
        // applied afterwards, carrying the width chosen above.
        ViewPagerHelper.bind(indicator, viewPager);
        indicator.setLayoutParams(layoutParams);
    }

    public static RankTabFragment newInstance(int i) {
        RankTabFragment fragment = new RankTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", i);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void initViews() {
        // Without a context this returns before any view, child page or indicator is set up.
        if (getContext() == null || getContext().getResources() == null) {
            return;
        }
        fragments = new ArrayList<>();
        topView = findView(R.id.kk_frag_top_view);
        indicator = (MagicIndicator) findView(R.id.kk_frag_tab_layout);
        viewPager = (ViewPager) findView(R.id.kk_frag_weekly_viewpager);

        // Any type outside 0 to 3 leaves titles null and fragments empty.
        switch (type) {
            case 0://周星榜：本周、上周
                titles = getContext().getResources().getStringArray(com.galmeto.bangim.R.array.kk_gift_rank_title_list);
                fragments.add(LeaderboardFragment.newInstance(1));
                fragments.add(LeaderboardFragment.newInstance(2));
                break;
            case 1://单页榜单，隐藏顶部标签
                // A single blank title keeps titles and fragments the same length. INVISIBLE hides
                // the tab area but keeps its space in the layout.
                titles = new String[]{""};
                topView.setVisibility(View.INVISIBLE);
                fragments.add(ActorRankFragment.newInstance(2));
                break;
            case 2://主播榜：日、周、月、总榜
                titles = getContext().getResources().getStringArray(com.galmeto.bangim.R.array.kk_room_star_rank_title_list);
                // Index i becomes the child's TYPE, so the order of the title array decides which
                // list each tab shows. Type 3 below uses the same array, so both categories show
                // the same labels.
                for (int i = 0; i < titles.length; i++) {
                    fragments.add(RankListFragment.newInstance(i));
                }
                break;
            case 3://用户榜：日、周、月、总榜
                titles = getContext().getResources().getStringArray(com.galmeto.bangim.R.array.kk_room_star_rank_title_list);
                for (int i = 0; i < titles.length; i++) {
                    fragments.add(RichRankFragment.newInstance(i));
                }
                break;
        }

        // The child fragment manager scopes the pages to this fragment.
        pagerAdapter = new LeaderboardPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // Reports one event per page change. Type 1 sends none, and type 0 can only reach
        // positions 0 and 1 because it has two pages.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                switch (position) {
                    case 0:
                        if (type == 0) { // 周星榜：本周
                            EventReporter.reportEventWithContext(getContext(), "weekly_star_page", "weekly");
                        }

                        if (type == 2) { // 主播榜：日
                            EventReporter.reportEventWithContext(getContext(), "actor_list_page", "daily");
                        }

                        if (type == 3) { // 用户榜：日
                            EventReporter.reportEventWithContext(getContext(), "top_user_page", "daily");
                        }

                        break;
                    case 1:
                        if (type == 0) { // 周星榜：上周
                            EventReporter.reportEventWithContext(getContext(), "weekly_star_page", "last_week");
                        }

                        if (type == 2) { // 主播榜：周
                            EventReporter.reportEventWithContext(getContext(), "actor_list_page", "7_days");
                        }

                        if (type == 3) { // 用户榜：周
                            EventReporter.reportEventWithContext(getContext(), "top_user_page", "7_days");
                        }

                        break;
                    case 2:
                        if (type == 2) { // 主播榜：月
                            EventReporter.reportEventWithContext(getContext(), "actor_list_page", "30_days");
                        }

                        if (type == 3) { // 用户榜：月
                            EventReporter.reportEventWithContext(getContext(), "top_user_page", "30_days");
                        }

                        break;
                    case 3:
                        if (type == 2) { // 主播榜：总
                            EventReporter.reportEventWithContext(getContext(), "actor_list_page", "total");
                        }

                        if (type == 3) { // 用户榜：总
                            EventReporter.reportEventWithContext(getContext(), "top_user_page", "total");
                        }

                        break;
                }
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Runs last because the navigator reads the fragments and pagerAdapter built above.
        initIndicator();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // type must be read here, before initViews uses it.
            type = getArguments().getInt("TYPE");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the child list. The navigator's getCount returns 0 once this list is null.
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_fragment_leaderboard;

    }


}
