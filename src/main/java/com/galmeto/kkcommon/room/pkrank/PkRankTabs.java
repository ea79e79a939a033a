/*
 * Wires a two-tab ViewPager for PK rankings, holding a PKRankListView page and a PkRankPage, with
 * a CommonBarIndicator above them. The constructor builds the pages before initViews because the
 * pager adapter and the first selectPage read the page list. Tab taps move the pager, and each
 * page selection moves the indicator and refreshes that page, so every visit reloads its data.
 * Both pages send row clicks to one listener that opens the user's profile.
 */
package com.galmeto.kkcommon.room.pkrank;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.widget.CommonBarIndicator;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class PkRankTabs {

    private Context context;
    private View rootView;

    private CommonBarIndicator tabIndicator;
    private ViewPager viewPager;
    private List<BasePKRankView> pages;

    /**
     * Shared by both pages; opens the simple profile view for the clicked user and passes the
     * portrait along.
     */
    private BasePKRankView.OnRankItemClickListener userClickListener = (userId, portrait) -> {
        AppUtil.openUserProfileSimple(context, userId, false, false, portrait, true);
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Forwards scroll progress so the indicator bar follows the drag.
            tabIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            // The instrumentation enter and exit calls wrap the selection, and selectPage runs
            // between them.
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            selectPage(position, true);
            NBSActionInstrumentation.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };


    public PkRankTabs(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        createPages();
        initViews();
    }

    private View findView(int id) {
        // Returns null when no root view was given.
        if (rootView != null) {
            return rootView.findViewById(id);
        }
        return null;
    }

    private void createPages() {
        pages = new ArrayList<>();
        // List order sets tab order: index 0 matches the first indicator text, index 1 the second.
        BasePKRankView pageZhuboPKRank = new PKRankListView(context);
        BasePKRankView pageContributionList = new PkRankPage(context);
        pageZhuboPKRank.setListener(userClickListener);
        pageContributionList.setListener(userClickListener);
        pages.add(pageZhuboPKRank);
        pages.add(pageContributionList);

    }

    private void initViews() {
        tabIndicator = (CommonBarIndicator) findView(R.id.bar_indicator);
        tabIndicator.setTexts(context.getString(R.string.kk_pk_rank_anchor), context.getString(R.string.kk_pk_rank_rich));
        tabIndicator.setTextColors(ContextCompat.getColor(context, R.color.kk_ff9a00), ContextCompat.getColor(context, R.color.kk_333333));
        tabIndicator.setIndicatorWidth(AppUtil.dpToPx(14.0F));
        tabIndicator.setIndicatorBg(R.drawable.kk_dynamic_indicator);
        // A tap only moves the pager; the resulting onPageSelected then marks the tab and
        // refreshes the page.
        tabIndicator.setTabClickCallBack(position -> {
            if (viewPager != null) {
                viewPager.setCurrentItem(position);
            }

        });

        viewPager = (ViewPager) findView(R.id.page);
        viewPager.setAdapter(new RankPagerAdapter(pages));
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Called directly because setCurrentItem(0) on a pager already at 0 fires no
        // onPageSelected, so without it the first page would not load at start.
        selectPage(0, false);
        viewPager.setCurrentItem(0);
    }

    /**
     * Whatever the value of force, each call marks the tab and refreshes the page, so selecting a
     * page again reloads its data.
     */
    private void selectPage(int position, boolean force) {
        BasePKRankView page = pages.get(position);
        tabIndicator.setSelectedTab(position);
        page.refresh();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Empties each page's list; the pages stay in the pager and load again when next selected.
     */
    public void clearPages() {
        if (pages != null) {
            for (BasePKRankView page : pages) {
                if (page != null) {
                    page.clear();
                }
            }
        }
    }


    /**
     * Pages are created once and reused: instantiateItem adds a page's view to the pager and
     * destroyItem removes it again.
     */
    static class RankPagerAdapter extends PagerAdapter {

        private List<BasePKRankView> pages;

        public RankPagerAdapter(List<BasePKRankView> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the key, so an identity check matches the
            // two.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position).getView();
            // A view can have only one parent, so destroyItem must remove it before the pager adds
            // it again.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position).getView());
        }
    }

}
