/*
 * Builds the honor wall screen: a tab strip over a pager with a record page, an optional game page
 * and a special page. onCreate reads the is_for_game extra and requests the game catalogue. Both
 * the success and the error callback call setupContent, the error one with null, so the screen is
 * built either way. The game tab is added only when the catalogue has a title and at least one
 * child category. Selecting a page reports that page's event key, and the remaining lifecycle
 * overrides only add NBS agent calls around the framework callbacks.
 */
package com.galmeto.meshow.honorwall;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.viewpager.widget.ViewPager;

import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.y.BaseFragment;
import com.galmeto.kkcommon.okhttp.bean.GameCataListInfo;
import com.galmeto.kkcommon.okhttp.bean.GameChildCataInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.tablayout.CommonTabLayout;
import com.galmeto.meshow.main.badgewall.medal.MedalPagerAdapter;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class HonorWallActivity extends BaseActivity {

    private ViewPager viewPager;
    private CommonTabLayout tabLayout;
    private List<BaseFragment> fragments;
    private String[] titles;
    private MedalPagerAdapter adapter;
    /**
     * From the is_for_game extra, false when it is absent; when true and the game tab exists,
     * setupContent opens on it.
     */
    private boolean isForGame ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(HonorWallActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_frag_honor_wall);
        if (getIntent()!=null){
            isForGame = getIntent().getBooleanExtra("is_for_game",false);
        }
        loadGameCatalog();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * The tabs and pager are built only in the callbacks, so until one arrives the pager has no
     * adapter.
     */
    private void loadGameCatalog() {
        KkApiClient.getInstance().getGameCataList(new ResponseCallback<GameCataListInfo>() {
            @Override
            public void onError(long e, String msg) {
                // On failure the screen is still built, only without the game tab.
                setupContent(null);
            }

            @Override
            public void onSuccess(GameCataListInfo gameCataListInfo) {
                setupContent(gameCataListInfo);
            }
        });
    }

    protected void setupContent(GameCataListInfo gameCataListInfo) {
        EventReporter.report("glory_wall_page", "99");
        fragments = new ArrayList<>();
        findViewById(R.id.kk_honor_wall_left_bt).setOnClickListener(v -> onBackPressed());

        // The array supplies the two fixed titles at indices 0 and 1, which line up with the
        // record and special pages.
        titles = getResources().getStringArray(com.galmeto.bangim.R.array.kk_honor_wall_title);
        tabLayout = findViewById(R.id.kk_honor_wall_tablayout);
        tabLayout.setTabTextSize(AppUtil.spToPxApp(16.0F));
        // 选中态指示线：宽 14dp、高 3dp
        tabLayout.setSelectedTabIndicatorWidth(AppUtil.dpToPx(14.0F));
        tabLayout.setSelectedTabIndicatorHeight(AppUtil.dpToPx(3.0F));
        tabLayout.setSelectedTabIndicatorColor( ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_393939));
        // 未选中、选中的标签文字颜色
        int unselectedColor = getResources().getColor(com.galmeto.bangim.R.color.kk_black_40);
        int selectedColor = getResources().getColor(com.galmeto.bangim.R.color.kk_333333);
        tabLayout.setTabTextColors(unselectedColor, selectedColor);
        viewPager = findViewById(R.id.kk_honor_wall_viewpager);

        fragments.add(new HonorWallRecordFragment());

        // 有游戏分类时，在两个固定标签之间插入游戏标签
        if (gameCataListInfo != null && !TextUtils.isEmpty(gameCataListInfo.title)
                && gameCataListInfo.childCataList != null && gameCataListInfo.childCataList.size() > 0) {
            // With a catalogue titled T, titles become [fixed 0, T, fixed 1] and fragments become
            // [record, game, special]; without one, both have two entries.
            titles = new String[]{
                    titles[0],
                    gameCataListInfo.title,
                    titles[1]
            };
            fragments.add(new GameCataFragment(gameCataListInfo.childCataList));
        }

        fragments.add(new HonorWallSpecialFragment());

        // Titles and fragments were built in matching order, so each tab title sits over its page.
        adapter = new MedalPagerAdapter(getSupportFragmentManager(), fragments, titles);
        // Every page stays alive: a page instance that came back would show its kept view, whose
        // inner pager still names the child fragments of its earlier life.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                // Skips a position outside the list, for example after onDestroy has cleared it.
                if (fragments != null && position < fragments.size()) {
                    // Reports the selected page's own event key; each of the three page types
                    // supplies its key through a different method.
                    NullSafe.ifPresent( fragments.get(position),
                            fragment -> {
                                if (fragment instanceof HonorWallRecordFragment) {
                                    EventReporter.report("glory_wall_page", ((HonorWallRecordFragment) fragment).getPageKey());
                                }else if (fragment instanceof HonorWallSpecialFragment ){
                                    EventReporter.report("glory_wall_page", ((HonorWallSpecialFragment) fragment).getClickEventKey());
                                }else if (fragment instanceof GameCataFragment) {
                                    EventReporter.report("glory_wall_page", ((GameCataFragment) fragment).gameClickTag());
                                }
                            });
                }
                NBSActionInstrumentation.onPageSelectedExit();


            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // More than two pages means the game tab was added, so index 1 is the game page; with two
        // pages index 1 would be the special page.
        if (isForGame && fragments.size() > 2){
            viewPager.setCurrentItem(1);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both fields are null-checked because setupContent may not have run if the catalogue
        // request never returned.
        if (fragments != null){
            fragments.clear();
        }
        if (viewPager != null){
            viewPager.removeAllViews();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key press to the NBS agent, then handles it as usual.
        NBSActionInstrumentation.onKeyDownAction(keyCode, HonorWallActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // This override and the three after it wrap the framework callbacks in NBS agent calls and
        // change nothing else.
        NBSAppInstrumentation.activityRestartBeginIns(HonorWallActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(HonorWallActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(HonorWallActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(HonorWallActivity.class.getName());
        super.onStop();
    }


}
