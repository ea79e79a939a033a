/*
 * Serves a fixed list of fragments and a matching array of titles to a ViewPager by position; the
 * page count comes from the fragment list alone.
 */
package com.galmeto.meshow.main.more;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<Fragment> fragments;
	private String[] titles;
	public TabPagerAdapter(FragmentManager fm,ArrayList<Fragment> fragments,String[] titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages, so the pager never requests a page in that case.
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Returns null for a null or empty list, which only happens when getCount is zero.
		return fragments ==null || fragments.size() == 0?null:fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The titles array is indexed by the same position, so it needs at least as many entries
		// as there are fragments.
		return titles[position];
	}

	/**
	 * Left empty, so the superclass's restore of saved fragment state does not run; pages always
	 * come from the list passed in.
	 */
	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}
}
