/*
 * Pages a fixed list of fragments with matching titles. Because it is a FragmentStatePagerAdapter,
 * pages that leave the screen may be destroyed and their state saved, then rebuilt through
 * getItem.
 */
package com.galmeto.meshow.main.badgewall.medal;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galmeto.kkcommon.y.BaseFragment;

import java.util.List;

public class MedalPagerAdapter extends FragmentStatePagerAdapter {

    private List<BaseFragment> fragments;
    private String[] titles;

    public MedalPagerAdapter(FragmentManager fm, List<BaseFragment> fragments, String[] titles) {
        super(fm);

        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so getItem and getPageTitle are not reached.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = null;
        // Returns null for a null or empty list. Otherwise position must be below
        // fragments.size().
        if (fragments != null && fragments.size() != 0)
            f = fragments.get(position);
        return f;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {

        // titles needs at least as many entries as there are fragments, or this index fails.
        return titles[position];
    }

}
