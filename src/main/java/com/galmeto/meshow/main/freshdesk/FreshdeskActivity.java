/*
 * Hosts a two-tab feedback screen, with a ViewPager tied to a CommonTabLayout. Tab 0 holds the
 * fragment for posting feedback and tab 1 the list of earlier feedback. When the post fragment
 * fires its refresh listener, the record list reloads from its first page and the pager moves to
 * tab 1. Each page selection is reported as a "feedback_main_page" event.
 */
package com.galmeto.meshow.main.freshdesk;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.tablayout.CommonTabLayout;
import com.galmeto.meshow.main.freshdesk.feedbackadapter.FreshdeskPagerAdapter;
import com.galmeto.meshow.main.freshdesk.feedbackpost.FeedbackPostFragment;
import com.galmeto.meshow.main.freshdesk.feedbackpost.FeedbackRecordFragment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class FreshdeskActivity extends BaseActivity {
    private List<Fragment> fragments;
    private FreshdeskPagerAdapter pagerAdapter;
    private CommonTabLayout tabLayout;
    private View mainView;
    private ViewPager viewPager;
    /**
     * Tab 0 content; its refresh listener drives the record tab's reload.
     */
    private FeedbackPostFragment feedbackPostFragment;
    /**
     * Tab 1 content, reloaded whenever the post fragment signals a refresh.
     */
    private FeedbackRecordFragment myFeedbackFragment;

    private void initView() {
        initTitleBar(getString(R.string.kk_Feedback));
        fragments = new ArrayList<>();
        feedbackPostFragment = new FeedbackPostFragment();
        myFeedbackFragment = new FeedbackRecordFragment();
        // After the activity is recreated, the fragment manager already holds restored fragments.
        // Those are used instead of the new instances, so the pager and the refresh listener act
        // on the fragments actually shown.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof FeedbackPostFragment) {
                feedbackPostFragment = (FeedbackPostFragment) f;
            } else if (f instanceof FeedbackRecordFragment) {
                myFeedbackFragment = (FeedbackRecordFragment) f;
            }
        }
        mainView = findViewById(R.id.kk_freshdesk_main_view);
        tabLayout = findViewById(R.id.kk_freshdesk_main_tab_layout);
        tabLayout.setTabTextColors(ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_a8aab3), ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_333333));
        tabLayout.setNeedSwitchAnimation(true);
        viewPager = findViewById(R.id.kk_freshdesk_main_vp);

        // The order added here fixes the tab indices: 0 is the post fragment and 1 is the record
        // fragment. onPageSelected and setCurrentItem(1) rely on it.
        fragments.add(feedbackPostFragment);
        fragments.add(myFeedbackFragment);
        // Tab titles come from the kk_freshdesk_tab array, matched by position to the fragments
        // list.
        pagerAdapter = new FreshdeskPagerAdapter(getSupportFragmentManager(), fragments,
                getResources().getStringArray(R.array.kk_freshdesk_tab));

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Reloads the record list from its first page, then shows it by switching to tab 1.
        feedbackPostFragment.setRefreshListener(() -> {
            myFeedbackFragment.loadData(false);
            viewPager.setCurrentItem(1);
        });



        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                trackPage(position == 0? "feedback_current" : "my_feedback_current");
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Every tracked page name is sent under the same "feedback_main_page" event key.
     */
    private void trackPage(String name) {
        EventReporter.report("feedback_main_page", name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(FreshdeskActivity.class.getName());
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, which looks up the title bar, tab layout and
        // pager in it.
        setContentView(R.layout.kk_activity_freshdesk_main);
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, FreshdeskActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(FreshdeskActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(FreshdeskActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(FreshdeskActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(FreshdeskActivity.class.getName());
        super.onStop();
    }

}
