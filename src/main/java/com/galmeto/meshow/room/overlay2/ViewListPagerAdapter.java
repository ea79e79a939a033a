/*
 * A pager adapter over a fixed list of ready-made views. Each page is the view at its position: it
 * is added to the container when instantiated and removed when destroyed. A page matches its
 * object by reference.
 */
package com.galmeto.meshow.room.overlay2;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {
    private List<View> views;

    public ViewListPagerAdapter(List<View> list) {
        views = list;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return views == null || views.isEmpty() ? 0 : views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View tempView = views.get(position);
        container.addView(tempView);
        return tempView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
