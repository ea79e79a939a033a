/*
 * Feeds a fixed list of fragments and a parallel array of titles to a ViewPager through
 * FragmentPagerAdapter. Position i maps to fragments.get(i) and titles[i].
 */
package com.galmeto.meshow.kbi.details.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galmeto.kkcommon.y.BaseFragment;

import java.util.List;

public class DetailsPagerAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> fragments;
    private String[] titles;

    public DetailsPagerAdapter(FragmentManager fm, List<BaseFragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // With no fragments, getCount reports 0 and this returns null. Otherwise the position must
        // be below the list size.
        if (fragments == null || fragments.size() == 0) {
            return null;
        }
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // A null array gives every page no title. Otherwise the array needs at least as many
        // entries as there are fragments, or indexing throws.
        if (titles == null) {
            return null;
        }
        return titles[position];
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        // A NullPointerException thrown while the superclass commits its fragment transaction is
        // caught and only printed, so the pager keeps running.
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        }
    }
}
