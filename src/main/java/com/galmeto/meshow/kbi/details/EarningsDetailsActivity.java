/*
 * Reads the day's start and end times from the intent and passes both to two fragments, one for
 * income records and one for time records. A ViewPager shows the fragments, with a TabLayout above
 * it that takes its tabs from the pager.
 */
package com.galmeto.meshow.kbi.details;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.y.BaseFragment;
import com.galmeto.meshow.kbi.KbiActivity;
import com.galmeto.meshow.kbi.details.adapter.DetailsPagerAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of earnings, opened from a day row of KbiActivity with the day's start and end times
 * (KbiActivity.startTimeKey, endTimeKey): its income records and its live records, a tab each.
 */
public class EarningsDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_earnings_details);
        initTitleBar(R.string.kk_earnings_details);
        // Either time is null when its extra is absent, and it is passed on unchanged.
        String startTime = getIntent().getStringExtra(KbiActivity.startTimeKey);
        String endTime = getIntent().getStringExtra(KbiActivity.endTimeKey);
        List<BaseFragment> fragments = new ArrayList<>();
        fragments.add(IncomeDetailsFragment.newInstance(startTime, endTime));
        fragments.add(UsageDetailsFragment.newInstance(startTime, endTime));
        ViewPager pager = findViewById(R.id.kk_earnings_details_pager);
        // The titles follow the order of the fragments list, income first and time details second;
        // reordering one without the other mislabels the tabs.
        pager.setAdapter(new DetailsPagerAdapter(getSupportFragmentManager(), fragments,
                new String[]{getString(R.string.kk_earnings_income), getString(R.string.kk_time_details)}));
        ((TabLayout) findViewById(R.id.kk_earnings_details_tabs)).setupWithViewPager(pager);
    }
}
