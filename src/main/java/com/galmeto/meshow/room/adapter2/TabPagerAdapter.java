/*
 * Pages a ViewPager through caller-supplied views and titles, which the two setters provide before
 * the pager asks for its count. Each page's key object is the view itself: instantiateItem adds
 * the view to the container and returns it, isViewFromObject compares by identity, and destroyItem
 * removes the view again.
 */
package com.galmeto.meshow.room.adapter2;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class TabPagerAdapter extends PagerAdapter {

    private List<View> views;
    private List<String> titles;

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public void setViews(List<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // With no views set, the pager sees zero pages.
        return views == null ? 0 : views.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // titles must be set and hold at least as many entries as views.
        return titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }
}
