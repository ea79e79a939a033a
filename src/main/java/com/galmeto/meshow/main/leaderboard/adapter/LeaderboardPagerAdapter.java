/*
 * Supplies a ViewPager with a caller-given list of fragments and their tab titles through
 * FragmentPagerAdapter. The list and the array are kept as passed, and a null list yields zero
 * pages.
 */
package com.galmeto.meshow.main.leaderboard.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class LeaderboardPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;
    private String[] titles;

    public LeaderboardPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
        notifyDataSetChanged();
    }

    /**
     * A NullPointerException thrown by the base class while finishing a page update is printed and
     * swallowed instead of reaching the caller.
     */
    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return (fragments == null) ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null for a null or empty list, which matches getCount reporting 0.
        if (fragments == null || fragments.size() == 0) {
            return null;
        }
        return fragments.get(position);
    }


    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        if (titles == null) {
            return null;
        }
        // titles needs at least getCount() entries, or this throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }
}
