/*
 * Serves a fixed list of Page objects to a ViewPager. Each position's view comes from its Page and
 * is attached to the container only when it has no parent. It is removed again when the pager
 * destroys it. Titles come from a parallel array.
 */
package com.galmeto.meshow.im.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.galmeto.meshow.im.mine.Page;

import java.util.List;

/**
 * Pages of the "my group" header, each under its title; a page's view is made by the page itself
 * and kept by it.
 */
public class GroupPagerAdapter extends PagerAdapter {

    private final List<Page> pages;
    private final String[] titles;

    public GroupPagerAdapter(List<Page> pages, String[] titles) {
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing or shorter titles array gives a null title instead of an out-of-range read;
        // with three pages and two titles, position 2 has no title.
        return titles != null && position < titles.length ? titles[position] : null;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = pages.get(position).getView();
        // The page keeps its view between instantiations, and ViewGroup.addView throws for a child
        // that already has a parent, so only a detached view is added.
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
