/*
 * Serves the FansRankPage views to a ViewPager. Each page caches its own view, so instantiateItem
 * and destroyItem add and remove the same instance. That view also serves as the page's key
 * object.
 */
package com.galmeto.meshow.room.fansrank.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.galmeto.meshow.room.fansrank.FansRankPage;

import java.util.List;

public class FansRankPagerAdapter extends PagerAdapter {

    private List<FansRankPage> pages;
    private String[] titles;

    public FansRankPagerAdapter(List<FansRankPage> pages, String[] titles) {
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
        // The identity check works because instantiateItem returns the very view it added.
        return view == obj;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = pages.get(position).getView();
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(pages.get(position).getView());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Requires titles to have an entry for every page position.
        return titles[position];
    }
}
