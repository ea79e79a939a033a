/*
 * Supplies a pager with a caller-built list of fragments and matching tab titles, both read by
 * position. The page count comes only from the fragment list, and the titles array is read at the
 * same positions.
 */
package com.galmeto.meshow.honorwall.adapter;

import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class NewsPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;
    private String[] titles;

    public NewsPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A null or empty list returns null instead of throwing; otherwise position must be below
        // fragments.size().
        return fragments == null || fragments.size() == 0 ? null : fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        if(titles == null){
            return null;
        }else{
            // titles needs at least getCount() entries, or this throws
            // ArrayIndexOutOfBoundsException.
            return titles[position];
        }
    }

    /**
     * Because super.restoreState is not called, fragment states saved by the base class are
     * discarded and pages come from getItem again.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // 不恢复已保存的状态
    }
}
