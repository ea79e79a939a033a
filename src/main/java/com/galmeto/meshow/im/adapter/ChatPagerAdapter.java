/*
 * Feeds a ViewPager a list of fragments and a matching array of tab titles, using the same index
 * for both. A null list gives zero pages. A NullPointerException raised while pending fragment
 * changes are committed is printed instead of crashing.
 */
package com.galmeto.meshow.im.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galmeto.kkcommon.y.BaseFragment;

import java.util.List;

public class ChatPagerAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> fragments;
    private String[] titles;

    public ChatPagerAdapter(FragmentManager fm, List<BaseFragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        // Only NullPointerException is caught; any other exception from the commit still
        // propagates.
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments == null || fragments.size() == 0 ?
                null : fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs at least getCount() entries, because it is indexed directly by page
        // position.
        return titles == null ? null : titles[position];
    }
}
