/*
 * Builds the three-page PK rank battle view inside rootView and wires it to a ViewPager and a tab
 * indicator. The constructor creates the pages in a fixed order, so tab index i matches
 * pages.get(i), then binds the title, the close button and the indicator. The adapter is attached
 * only in setOwnerId, so nothing is paged until that is called; it then pushes the owner id to the
 * first two pages and selects tab 0. Clicks from the record and reward pages both end in
 * PagerCallback.onRankSelected, and activity lifecycle calls are passed to every page.
 */
package com.galmeto.meshow.room.pkrank;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galmeto.kkcommon.listener.RefreshListener;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.widget.BaseBarIndicator;
import com.galmeto.kkcommon.widget.PKRankBattleSituationBarIndicator;
import com.galmeto.meshow.goldtask.Page;
import com.galmeto.meshow.room.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * 战况的逻辑
 */
public class PKRankBattlePager implements RefreshListener {

    protected Context context;

    private List<Page> pages;
    private BattlePagerAdapter adapter;

    private PKRankRecordPage recordPage;

    private PkRankRewardPage rankPage;

    private PkRankRulePage battlePage;

    private View rootView;

    private PagerCallback callback;

    private ViewPager viewPager;

    private PKRankBattleSituationBarIndicator indicator;

    /**
     * Given to the record page as its rank id and to the reward page via onRewardSelected;
     * setOwnerId replaces it.
     */
    private long ownerId;

    public PKRankBattlePager(Context mContext,View findView,long ownerId,PagerCallback callback){
        this.context = mContext;
        this.rootView = findView;
        this.ownerId = ownerId;
        this.callback = callback;

        initPages();
        initViews();
    }

    private View findView(int resId) {
        return rootView.findViewById(resId);
    }

    private void initPages() {
        pages = new ArrayList<Page>(3);
        recordPage = new PKRankRecordPage(context);
        rankPage = new PkRankRewardPage(context);
        battlePage = new PkRankRulePage(context);

        recordPage.setCallback(new PKRankRecordPage.ItemClickListener() {
            @Override
            public void onItemSelected(long contributionId) {
                if (callback != null) {
                    callback.onRankSelected(contributionId);
                }
            }
        });
        rankPage.setRewardListener(new PkRankRewardPage.RewardListener() {
            @Override
            public void onRewardClicked(long contributionId) {
                if (callback != null) {
                    callback.onRankSelected(contributionId);
                }
            }
        });
        // Seeds both pages with the constructor's owner id; setOwnerId repeats this with a new
        // one.
        recordPage.setRankId(ownerId);
        rankPage.onRewardSelected(ownerId);

        // This order fixes the tab order: index 0 is the record page, 1 the reward page, 2 the
        // rule page, matching the positions the pager and indicator pass to selectPage.
        pages.add(recordPage);
        pages.add(rankPage);
        pages.add(battlePage);
    }

    private void initViews() {
        ((TextView) findView(R.id.kk_title_text)).setText(R.string.kk_pk_rank_battle_situation_title);
        ((ImageView) findView(R.id.left_bt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                //关闭处理
                if(callback != null){
                    callback.onClose();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        indicator = (PKRankBattleSituationBarIndicator) findView(R.id.topbar_indicator);
        indicator.setIndicatorWidth(AppUtil.dpToPx(20));
        indicator.setTabTextColors(ContextCompat.getColor(context, R.color.kk_ffd630),
                ContextCompat.getColor(context, R.color.kk_999999));

        viewPager = (ViewPager) findView(R.id.main_view_page);
        // Tab clicks only move the ViewPager; its page-change listener then runs selectPage, so
        // tab and pager changes share one path.
        indicator.setTabClickCallBack(new BaseBarIndicator.TabClickCallBack() {
            @Override
            public void onTabClick(int tabIndex) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(tabIndex);
                }
            }
        });
        // pageChangeListener is set by a field initializer, which Java runs before the constructor
        // body, so it is already assigned here.
        viewPager.addOnPageChangeListener(pageChangeListener);
        adapter = new BattlePagerAdapter(pages);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // Forwards drag offsets so the indicator can follow the swipe between tabs.
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            selectPage(position, true);
            NBSActionInstrumentation.onPageSelectedExit();
        }

        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Calls clear() on the newly selected page before changing visibility; for PKRankRecordPage
     * this hands over the rank id and starts its first load. Then only the page at position is
     * made visible, the others are hidden, and the indicator moves. position must be 0 to 2, or
     * pages.get throws.
     */
    private void selectPage(int position, boolean smoothScroll) {
        Page page = pages.get(position);
        if (page != null) {
            page.clear();
        }
        for (int i = 0; i < pages.size(); i++) {
            Page tempPage = pages.get(i);
            if (tempPage != null) {
                if (position == i) {
                    tempPage.setVisible(true, smoothScroll);
                } else {
                    tempPage.setVisible(false, smoothScroll);
                }
            }
        }
        indicator.setCurrentTab(position);
    }

    @Override
    public void onActivityResume() {
        if (pages == null) {
            return;
        }
        for (Page p : pages) {
            if (p != null) {
                p.onActivityResume();
            }
        }
    }

    @Override
    public void onActivityPause() {
        if (pages == null) {
            return;
        }
        for (Page p : pages) {
            if (p != null) {
                p.onActivityPause();
            }
        }
    }

    /**
     * Must be called before the pager shows anything, since this is where the adapter is attached.
     * selectPage(0, false) then shows the record tab without animation and lets it pick up the new
     * rank id.
     */
    public void setOwnerId(long ownerId) {
        // 刷新数据 并显示第一个tab
         this.ownerId = ownerId;
         if(recordPage != null){
             recordPage.setRankId(this.ownerId);
         }
         if(rankPage != null){
             rankPage.onRewardSelected(this.ownerId);
         }

         viewPager.setAdapter(adapter);
         selectPage(0, false);
    }

    /**
     * 销毁
     */
    @Override
    public void onActivityDestroy() {
        // Pages are destroyed first, then the adapter is detached so the ViewPager drops its page
        // views; setOwnerId has to run again to show the pager afterwards.
        if (pages != null) {
            for (Page p : pages) {
                if (p != null) {
                    p.onActivityDestroy();
                }
            }
        }
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
    }

    /**
     * Pages are plain views: instantiateItem adds page i's view and returns that same view as the
     * key, which is why isViewFromObject compares by identity. destroyItem removes it again. The
     * size of the shared pages list fixes the page count.
     */
    static class BattlePagerAdapter extends PagerAdapter {
        private List<Page> items;

        public BattlePagerAdapter(List<Page> items) {
            this.items = items;
        }

        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(items.get(position).getView());
        }

        public int getCount() {
            return items.size();
        }

        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = items.get(position).getView();
            container.addView(itemView);
            return itemView;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * onRankSelected receives a contribution id from either the record page or the reward page;
     * onClose is triggered by the left button.
     */
    public interface PagerCallback{
        void onRankSelected(long contributionId);
        void onClose();
    }

}
