/*
 * Shows one lucky shovel leaderboard, for either users or talents, as a tab strip over a ViewPager
 * of ranking pages. newInstance stores the board kind in the arguments, and onCreate reads it into
 * type. initViews then uses type to pick the title and type resource arrays and build one child
 * fragment per title. It also sizes the tab strip and reports an analytics event whenever a page
 * is selected.
 */
package com.galmeto.meshow.main.luckyShovelRank;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galmeto.future.R;
import com.galmeto.kkcommon.y.BaseFragment;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.widget.tablayout.CommonTabLayout;
import com.galmeto.meshow.main.leaderboard.adapter.LeaderboardPagerAdapter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;

/**
 * 主播、用户排行榜
 */

public class LeaderboardFragment extends BaseFragment {

	/**
	 * Argument key under which newInstance stores the board kind and onCreate reads it back.
	 */
	private static final String TYPE = "TYPE";
	public static final int USER_TYPE = 1;
	public static final int TALENT_TYPE = 2;
    /**
     * Stays -1 when the fragment has no arguments, which matches neither USER_TYPE nor TALENT_TYPE
     * in the switch in initViews.
     */
    private int type = -1; //类型 用户。主播

    private CommonTabLayout tabLayout;
    private ViewPager viewPager;
    private String[] titles;
    private int[] types;
    private ArrayList<Fragment> fragments;
    private LeaderboardPagerAdapter adapter;

	public static LeaderboardFragment newInstance(int type) {
        LeaderboardFragment fragment = new LeaderboardFragment();
        Bundle b = new Bundle();
        b.putInt(TYPE, type);
        fragment.setArguments(b);
        return fragment;
    }

	@Override
	protected int getLayoutId() {
        return R.layout.kk_fragment_lucky_shovel_rank;
	}

	@Override
	protected void initViews() {
		// Returns before any view is set up when there is no context, because the string and int
		// arrays below are read through it.
		if (getContext() ==null || getContext().getResources() == null) return;

		fragments = new ArrayList<>();
        tabLayout = (CommonTabLayout) findView(R.id.kk_frag_tab_layout);
		viewPager = (ViewPager) findView(R.id.kk_frag_weekly_viewpager);

		// The switch changes this same params object, and it is applied back to the tab strip
		// afterwards, so each board kind gets its own strip width.
		ViewGroup.LayoutParams params = tabLayout.getLayoutParams();

		tabLayout.setNeedSwitchAnimation(true);
		tabLayout.setTabTextColors(getResources().getColor(com.galmeto.bangim.R.color.kk_white_50),
				getResources().getColor(com.galmeto.bangim.R.color.kk_ffffff));
		tabLayout.setSelectedTabIndicatorHeight(0);

		// initViews branches on type, so it relies on onCreate having already read it from the
		// arguments.
		switch (type) {
			case USER_TYPE:
				titles = getContext().getResources().getStringArray(com.galmeto.bangim.R.array.kk_lucky_shovel_rank_user_title_list);
				types = getContext().getResources().getIntArray(com.galmeto.bangim.R.array.kk_lucky_shovel_rank_user_type_list);
				// Pages are built by index over titles, so the type array must be at least as long
				// as the title array; page i shows the ranking for types[i].
				for (int i = 0; i < titles.length; i++) {
                    fragments.add(LuckyShovelSentRankFragment.newSentRankInstance(types[i]));
				}
                // The user board gets a 240 dp strip; the talent board below gets 160 dp.
                params.width = AppUtil.dpToPx(240);
				break;

			case TALENT_TYPE:
				titles = getContext().getResources().getStringArray(com.galmeto.bangim.R.array.kk_lucky_shovel_rank_talent_title_list);
				types = getContext().getResources().getIntArray(com.galmeto.bangim.R.array.kk_lucky_shovel_rank_talent_type_list);
				for (int i = 0; i < titles.length; i++) {
                    // Talent pages use LuckyShovelRankFragment, while user pages use the sent-rank
                    // instance of LuckyShovelSentRankFragment.
                    fragments.add(LuckyShovelRankFragment.newInstance(types[i]));
				}
                params.width = AppUtil.dpToPx(160);
				break;

			default:
				break;
		}
		tabLayout.setLayoutParams(params);
		adapter = new LeaderboardPagerAdapter(getChildFragmentManager(), fragments, titles);
		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);

		// Gives each tab created by setupWithViewPager the shared tab item layout, one per adapter
		// page.
		for (int i = 0; i < adapter.getCount(); i++) {
			tabLayout.getTabAt(i).setCustomView(R.layout.kk_leader_boards_tab_item);
		}

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				NBSActionInstrumentation.onPageSelectedEnter(position, this);
				// The event name depends on both the page position and the board kind. For
				// example, position 1 reports the total-tab click on the talent board but the
				// weekly-tab click on the user board.
				switch (position) {
					case 0:
						if (type == USER_TYPE) {
							EventReporter.report("lucky_shovel_top_users", "lucky_top_users_daily_tab_click");
						} else if (type == TALENT_TYPE) {
                            EventReporter.report("lucky_shovel_top_users", "lucky_top_talents_weekly_tab_click");
						}
						break;
					case 1:
						if (type == USER_TYPE) {
                            EventReporter.report("lucky_shovel_top_users", "lucky_top_users_weekly_tab_click");
                        } else if (type == TALENT_TYPE) {
                            EventReporter.report("lucky_shovel_top_users", "lucky_top_talents_total_tab_click");
                        }
						break;
                    // Only the user board reports a third tab; on the talent board position 2
                    // sends nothing.
                    case 2:
                        if (type == USER_TYPE) {
                            EventReporter.report("lucky_shovel_top_users", "lucky_top_users_total_tab_click");
                        }
                        break;

					default:
						break;
				}
				NBSActionInstrumentation.onPageSelectedExit();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// getInt returns 0 when the key is missing from a non-null bundle, so type keeps -1
			// only when there are no arguments at all.
			type = getArguments().getInt(TYPE);
		}
	}

	@Override
    public void onDestroy() {
		super.onDestroy();

        // The null check covers a destroy after initViews returned early before creating the list;
        // clearing drops the page references held here.
        if (fragments != null) {
			fragments.clear();
			fragments = null;
		}
    }
}
