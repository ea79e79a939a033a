/*
 * Shows ranking tabs for one gift. onCreate reads the type, title and giftId extras before
 * initView builds the pager. Type 1 gets one HonorWallRankingFragment per title in the
 * kk_sk_record_details_title array. Type 2 gets a single 30-days page with no selection indicator.
 * Any other type leaves fragments empty and titles null when they reach the adapter. A page-shown
 * event carrying the gift id is reported on build, and a back-press event when back is pressed.
 */
package com.galmeto.meshow.honorwall;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.widget.tablayout.CommonTabLayout;
import com.galmeto.meshow.honorwall.adapter.NewsPagerAdapter;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class SkRecordDetailsActivity extends BaseActivity {
    private CommonTabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private String[] titles;
    private NewsPagerAdapter adapter;
    /**
     * From the type extra, 1 by default; initView picks the tab set from it.
     */
    private int type;
    /**
     * From the giftId extra, 0 by default; passed to every ranking page and to the page-shown
     * event.
     */
    private long giftId;
    private String title;

    private void initView() {
        // An empty or missing title extra is passed to title() as null.
        title(TextUtils.isEmpty(title) ? null : title);
        tabLayout = findViewById(R.id.kk_sk_record_details_tablayout);
        tabLayout.setNeedSwitchAnimation(true);
        fragments = new ArrayList<>();
        viewPager = findViewById(R.id.kk_sk_record_details_viewpager);
        switch (type) {
            case 1:
                tabLayout.setTabTextColors(getResources().getColor(com.galmeto.bangim.R.color.kk_B5B5B5), getResources().getColor(com.galmeto.bangim.R.color.kk_D9298B));
                titles = getResources().getStringArray(com.galmeto.bangim.R.array.kk_sk_record_details_title);
                for (int i = 0; i < titles.length; i++) {
                    // Each page gets its tab index i, the gift id and 1 as the last argument;
                    // three titles give indices 0, 1 and 2.
                    fragments.add(HonorWallRankingFragment.newInstance(i, giftId, 1));
                }
                break;
            case 2:
                tabLayout.setTabTextColors(getResources().getColor(com.galmeto.bangim.R.color.kk_B5B5B5), getResources().getColor(R.color.kk_color_theme));
                titles = new String[]{getResources().getString(R.string.kk_30_days)};
                // A height of 0 hides the indicator line under the only tab.
                tabLayout.setSelectedTabIndicatorHeight(0);
                // Passes 2 as both the first and the last argument, whereas type 1 passes the tab
                // index first.
                fragments.add(HonorWallRankingFragment.newInstance(2, giftId, 2));
                break;
        }
        adapter = new NewsPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);

        // Runs after the adapter is set, so the tabs are made from its titles.
        tabLayout.setupWithViewPager(viewPager);
        EventReporter.reportWithParam("breaking_detail_page", "99", "giftid", String.valueOf(giftId));
    }

    private void readIntentExtras() {
        type = getIntent().getIntExtra("type",1);
        title = getIntent().getStringExtra("title");
        giftId = getIntent().getLongExtra("giftId",0L);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The 98 event is reported after super.onBackPressed returns, and only on a back press.
        EventReporter.report("breaking_detail_page", "98");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SkRecordDetailsActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_sk_record_details);
        // Extras must be read before initView, which branches on type and uses title and giftId.
        readIntentExtras();
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, SkRecordDetailsActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SkRecordDetailsActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SkRecordDetailsActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SkRecordDetailsActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SkRecordDetailsActivity.class.getName());
        super.onStop();
    }
}
