/*
 * Builds a tabbed screen of three people lists. onCreate inflates the layout, and initView creates
 * one MyPeopleFragment per type code. It hands those fragments and the title array to a
 * MyPeopleTabAdapter on the ViewPager, then links the CommonTabLayout to that pager. The other
 * lifecycle overrides wrap each super call in performance-tracing hooks, and onDestroy releases
 * the fragment list.
 */
package com.galmeto.meshow.main.mypeople;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.tablayout.CommonTabLayout;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;

@NBSInstrumented
public class MyPeopleActivity extends BaseActivity {

    /**
     * The pager that holds one page per entry in fragments, in the same order.
     */
    private ViewPager viewPager;
    /**
     * The tab adapter keeps this same list reference, so anything that changes the list also
     * changes the pages the adapter reports.
     */
    private ArrayList<Fragment> fragments;
    private CommonTabLayout tabLayout;
    private String[] titles;

    private void initView() {
        initTitleBar(R.string.kk_my_people);
        // The tab adapter looks up titles by page position, so this array needs at least as many
        // entries as fragments added below (three), or getPageTitle throws.
        titles = getResources().getStringArray(com.galmeto.bangim.R.array.kk_my_people_title_list);
        fragments = new ArrayList<>();
        tabLayout = findViewById(R.id.kk_my_people_tablayout);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.kk_color_theme));
        tabLayout.setTabTextColors(ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_d8d8d8), ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_333333));
        tabLayout.setSelectedTabIndicatorWidth(AppUtil.dpToPx(14.0F));
        tabLayout.setSelectedTabIndicatorHeight(AppUtil.dpToPx(2.0F));
        viewPager = findViewById(R.id.kk_my_people_viewpager);
        // follows, guards, viewing history
        fragments.add(MyPeopleFragment.newInstance(10003003));
        fragments.add(MyPeopleFragment.newInstance(10003012));
        fragments.add(MyPeopleFragment.newInstance(10002033));
        viewPager.setAdapter(new MyPeopleTabAdapter(getSupportFragmentManager(), fragments, titles));
        // Called after the adapter is attached, so the tabs link to a pager that already has its
        // pages.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the traced span covers base-class creation,
        // layout inflation and initView. activityCreateEndIns closes the span after the views
        // exist.
        NBSTraceEngine.startTracing(MyPeopleActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_my_people);
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // fragments is still null if initView never ran. The null check also makes a second call
        // harmless. Because the tab adapter holds the same list, clearing it leaves the adapter
        // reporting zero pages.
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,  MyPeopleActivity.class.getName() );
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Each begin/end pair brackets the super call, so the recorded time covers only the
        // framework's handling of that lifecycle step.
        NBSAppInstrumentation.activityRestartBeginIns(MyPeopleActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MyPeopleActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        // The state monitor is told about the start and stop before the framework runs the
        // matching super call.
        NBSApplicationStateMonitor.getInstance().activityStarted(MyPeopleActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MyPeopleActivity.class.getName());
        super.onStop();
    }
}
