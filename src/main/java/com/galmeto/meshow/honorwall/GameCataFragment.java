/*
 * Shows one game category as a tab strip over a pager, with one GameRecordFragment page per child
 * category. The child list travels through the arguments Bundle and is read back in onCreate, so
 * it is there again after the fragment is recreated. initViews builds titles and pages from that
 * list in one pass, then gives each tab a custom view whose rules icon appears only when the
 * category has a description. Tapping the icon opens a shared RulesDialog and reports a click
 * event; onDestroy dismisses the dialog if it is still showing.
 */
package com.galmeto.meshow.honorwall;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.galmeto.future.R;
import com.galmeto.kkcommon.y.BaseFragment;
import com.galmeto.kkcommon.okhttp.bean.GameChildCataInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.tablayout.CommonTabLayout;
import com.galmeto.meshow.main.badgewall.medal.MedalPagerAdapter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class GameCataFragment extends BaseFragment {

    /**
     * Filled from the arguments in onCreate; index i of this list matches title i, page i and tab
     * i in initViews.
     */
    private List<GameChildCataInfo> childCataList;

    public GameCataFragment() {
    }

    /**
     * Stores a copy as an ArrayList so the list is Serializable in the Bundle; when the framework
     * recreates the fragment it calls the no-argument constructor and keeps the arguments.
     */
    public GameCataFragment(List<GameChildCataInfo> childCataList) {
        Bundle args = new Bundle();
        args.putSerializable("childCataList", new ArrayList<>(childCataList));
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        childCataList = (List<GameChildCataInfo>) getArguments().getSerializable("childCataList");
    }

    private CommonTabLayout tabLayout;
    private ViewPager viewPager;
    private List<BaseFragment> fragments;
    private ArrayList<String> titles;
    private MedalPagerAdapter adapter;
    private RulesDialog rulesDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.kk_frag_game_record;
    }

    /**
     * One dialog is reused: it is created on the first tap, and a visible one is dismissed first
     * so that show() runs again with the new text.
     */
    private void showRulesDialog(String rulesText) {
        if (null != rulesDialog && rulesDialog.isShowing()) {
            rulesDialog.dismiss();
        }
        if (null == rulesDialog) {
            rulesDialog = new RulesDialog(getActivity());
        }
        rulesDialog.setRulesText(rulesText);
        rulesDialog.show();
    }

    @Override
    protected void initViews() {

        // With no categories the layout stays empty: no titles, pages or tabs are built.
        if (childCataList == null || childCataList.size() == 0) return;
        titles = new ArrayList<>();
        fragments = new ArrayList<>();

        for (GameChildCataInfo temp : childCataList) {
            titles.add(temp.title);
            fragments.add(new GameRecordFragment(temp.code));
        }

        tabLayout = findView(R.id.kk_frag_game_record_tablayout);
        tabLayout.setNeedSwitchAnimation(true);
        tabLayout.setTabTextSize(AppUtil.spToPx(getContext(), 14.0F));
        // 选中态指示线：颜色与高度 3dp
        tabLayout.setSelectedTabIndicatorColor( ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_df2a8b));
        tabLayout.setSelectedTabIndicatorHeight( AppUtil.dpToPx(3.0F));
        tabLayout.setTabTextColors( ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_BABABA),  ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_df2a8b));
        viewPager = findView(R.id.kk_frag_game_record_viewpager);
        // Titles and fragments were filled in the same loop, so the adapter count equals
        // childCataList.size() and the tab loop below can index childCataList by i.
        adapter = new MedalPagerAdapter(getChildFragmentManager(), fragments, titles.toArray(new String[titles.size()]));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Runs after setupWithViewPager so that getTabAt finds a tab for each adapter page.
        for (int i = 0; i < adapter.getCount(); i++) {
            CommonTabLayout.Tab tabItem = tabLayout.getTabAt(i);
            tabItem.setCustomView(R.layout.kk_game_record_tab_item);
            if (!TextUtils.isEmpty(childCataList.get(i).desc)) {
                tabItem.getCustomView().findViewById(R.id.game_rules_icon_img).setVisibility(View.VISIBLE);
                // The listener keeps this tab's desc and code in its own fields, because the loop
                // counter i is not effectively final and cannot be captured by the anonymous
                // class.
                tabItem.getCustomView().findViewById(R.id.game_rules_icon_img).setOnClickListener(new RuleClickListener(childCataList.get(i).desc, childCataList.get(i).code) {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showRulesDialog(getDesc());
                        EventReporter.reportWithParam("game_record", "game_record_rules_click","tabCode",String.valueOf(getCode()));
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                tabItem.getCustomView().findViewById(R.id.game_rules_icon_img).setVisibility(View.GONE);
            }

        }
    }

    /**
     * Dismisses a rules dialog that is still showing when the fragment goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != rulesDialog && rulesDialog.isShowing()) {
            rulesDialog.dismiss();
        }
    }

    /**
     * Event key that HonorWallActivity reports when this page is selected.
     */
    public String gameClickTag() {
        return "game_click";
    }

    /**
     * Holds one tab's rule text and category code for its anonymous subclass, which supplies
     * onClick.
     */
    private abstract static class RuleClickListener implements View.OnClickListener {
        private String desc;
        private int code;

        public RuleClickListener(String desc, int code) {
            this.desc = desc;
            this.code = code;
        }

        public String getDesc() {
            return desc;
        }

        public int getCode() {
            return code;
        }
    }


}
