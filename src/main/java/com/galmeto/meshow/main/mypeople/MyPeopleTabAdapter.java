package com.galmeto.meshow.main.mypeople;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Serves the caller's fragment list to a ViewPager, with page titles taken from a parallel array.
 * It keeps the list reference rather than a copy of its contents, so changes the owner makes to
 * that list change the count and pages reported here.
 */
public class MyPeopleTabAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Fragment> fragments;
    private String[] titles;

    public MyPeopleTabAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return (fragments == null || fragments.size() == 0) ? null : fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are indexed by position with no bounds check, so the array needs one entry per
        // page.
        return titles[position];
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

}
