/*
 * Shows feedback as a tabbed pager, with a title bar and a tab strip bound to a ViewPager of four
 * pages titled from a string array. The first three pages are FeedBackFragment instances. They get
 * indices 0 to 2 and one shared submit callback. The fourth page is a FeedBackTopUpFragment. The
 * caller picks the starting page with the int extra "index", and a successful submit from any of
 * the three feedback pages shows a toast and closes the screen.
 */
package com.galmeto.meshow.main.more;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galmeto.bangim.R;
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
public class FeedBackActivity extends BaseActivity {
    private ViewPager viewPager;
    private CommonTabLayout tabLayout;
    /**
     * Page list handed to TabPagerAdapter. Its order, together with titles, decides tab order, so
     * the index extra counts positions in this list.
     */
    private ArrayList<Fragment> fragments;
    /**
     * Tab labels from kk_feed_back_title, passed alongside fragments so that each position pairs a
     * title with the fragment at the same position.
     */
    private String[] titles;
    /**
     * Starting page, read from the launch intent before initView runs; 0 when the extra is absent.
     */
    private int index;

    private void initView() {
        initTitleBar(getString(R.string.more_setting_feedback));
        fragments = new ArrayList<>();
        titles = getResources().getStringArray(R.array.kk_feed_back_title);
        tabLayout = (CommonTabLayout) findViewById(com.galmeto.future.R.id.kk_feed_back_tablayout);
        tabLayout.setTabMode(0);
        tabLayout.setTabGravity(1);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(com.galmeto.future.R.color.kk_color_theme));
        tabLayout.setTextColors(ResourceUtil.getColorValue(R.color.kk_d8d8d8)
                , ResourceUtil.getColorValue(com.galmeto.future.R.color.kk_color_theme));
        viewPager = (ViewPager) findViewById(com.galmeto.future.R.id.kk_feed_back_viewpager);

        // submitCallback is a field initializer, so it is already set when onCreate calls
        // initView, and each of these fragments receives a non-null callback.
        fragments.add(new FeedBackFragment(0, submitCallback));
        fragments.add(new FeedBackFragment(1, submitCallback));
        fragments.add(new FeedBackFragment(2, submitCallback));
        fragments.add(new FeedBackTopUpFragment());
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        // Binding runs after setAdapter, and the jump to index comes last, once pages and tabs
        // exist. ViewPager clamps an index outside 0 to 3 to the nearest page.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(index);
    }

    /**
     * Shared by the three feedback pages. The isFinishing check keeps a late or repeated callback
     * from toasting or finishing an activity that is already closing.
     */
    private SuccessCallback submitCallback = () -> {
        if (!isFinishing()) {
            AppUtil.showToastMessage(getString(R.string.more_setting_feedback_commit_success));
            FeedBackActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(FeedBackActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(com.galmeto.future.R.layout.kk_activity_feed_back);
        // Read before initView because initView uses it to pick the first page.
        index = getIntent().getIntExtra("index", 0);
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        // Drops the fragment references and the pager's child views on destroy. Both null checks
        // cover a destroy that happens before initView assigned them.
        super.onDestroy();
        if (fragments != null)
            fragments.clear();
        if (viewPager != null) {
            viewPager.removeAllViews();
        }
    }

    /**
     * This override and the lifecycle overrides below only wrap the super call in tracing calls;
     * behavior is the base class's.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, FeedBackActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(FeedBackActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(FeedBackActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(FeedBackActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(FeedBackActivity.class.getName());
        super.onStop();
    }
}
