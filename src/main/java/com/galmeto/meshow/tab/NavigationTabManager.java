package com.galmeto.meshow.tab;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galmeto.future.R;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.util.ThemeUtils;

/**
 * Lays out the main screen's tabs: the tab host holds one fragment a tab, the tab bar shows the
 * buttons. Tabs are named by id ("live", "videochat", "news", "me", in this order, so index 2 is
 * the message tab and index 3 the user's own page). Each tab's fragment is named by class name and
 * loaded when the tab is built; a tab whose fragment class is not in the app shows an empty page.
 */
public class NavigationTabManager {
    private static final String TAG = "NavigationTabManager";

    static final String[] TAB_IDS = {"live", "videochat", "news", "me"};
    /** The fragment class of each tab; null: none is known for it. */
    static final String[] TAB_FRAGMENTS = {
            "com.galmeto.meshow.main.home.HomeFragment",
            null,
            "com.galmeto.meshow.im.group.MessageListFragment",
            "com.galmeto.meshow.main.masterprofile.MasterProfileFragment"};
    static final int[] TAB_TEXTS = {
            R.string.kk_navigation_tab_live,
            R.string.kk_navigation_tab_videochat,
            R.string.kk_navigation_tab_news,
            R.string.kk_navigation_tab_me};

    private FragmentActivity activity;
    private KKFragmentTabHost tabHost;
    private NavigationTabBar tabBar;
    private View divider;
    private TabHost.OnTabChangeListener tabChangeListener;

    public NavigationTabManager(FragmentActivity activity, KKFragmentTabHost tabHost, NavigationTabBar tabBar,
                                View divider, String defaultTab) {
        this.activity = activity;
        this.tabHost = tabHost;
        this.tabBar = tabBar;
        this.divider = divider;

        tabHost.setup(activity, activity.getSupportFragmentManager(), R.id.kk_main_tab_content);
        for (int i = 0; i < TAB_IDS.length; i++) {
            tabHost.addTab(tabHost.newTabSpec(TAB_IDS[i]).setIndicator(TAB_IDS[i]), fragmentClass(TAB_FRAGMENTS[i]), null);
            tabBar.addTab(activity.getString(TAB_TEXTS[i]));
        }
        ViewGroup.LayoutParams barParams = tabBar.getLayoutParams();
        if (barParams != null) {
            barParams.height = ThemeUtils.getTabBarHeight();
            tabBar.setLayoutParams(barParams);
        }
        tabBar.setBackground(ThemeUtils.getWhiteTabBarBackground());
        tabBar.setOnTabClickListener(index -> {
            if (index != tabHost.getCurrentTab()) {
                tabHost.setCurrentTab(index);
            }
        });
        tabHost.setOnTabChangedListener(tabId -> {
            this.tabBar.setSelected(this.tabHost.getCurrentTab());
            if (tabChangeListener != null) {
                tabChangeListener.onTabChanged(tabId);
            }
        });
        selectTab(defaultTab);
        tabBar.setSelected(tabHost.getCurrentTab());
    }

    private static Class<?> fragmentClass(String name) {
        if (name != null) {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                Logger.logWarning(TAG, "tab fragment not in the app: " + name);
            }
        }
        return Fragment.class;
    }

    private static int indexOf(String tabId) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i].equals(tabId)) {
                return i;
            }
        }
        return -1;
    }

    public void setOnTabChangedListener(TabHost.OnTabChangeListener listener) {
        tabChangeListener = listener;
    }

    public int getCurrentTab() {
        return tabHost != null ? tabHost.getCurrentTab() : -1;
    }

    public String getCurrentTabTag() {
        return tabHost != null ? tabHost.getCurrentTabTag() : null;
    }

    /** Shows the tab of this id; an unknown id is ignored. */
    public void selectTab(String tabId) {
        int index = indexOf(tabId);
        if (tabHost == null || index < 0) {
            Logger.logWarning(TAG, "no tab " + tabId);
            return;
        }
        tabHost.setCurrentTab(index);
    }

    /** Shows the tab's dot while count is above 0. */
    public void setTabFlag(String tabId, int count) {
        if (tabBar != null) {
            tabBar.setTabFlag(indexOf(tabId), count > 0);
        }
    }

    public void setTabTextRes(String tabId, int resId) {
        if (tabBar != null && activity != null && resId != 0) {
            tabBar.setTabText(indexOf(tabId), activity.getString(resId));
        }
    }

    public void lockTabSwitch() {
        if (tabHost != null) {
            tabHost.setSwitchLocked(true);
        }
    }

    public void unlockTabSwitch() {
        if (tabHost != null) {
            tabHost.setSwitchLocked(false);
        }
    }

    /** Shows the current tab as selected again, in the theme's colours and icons. */
    public void refresh() {
        if (tabBar != null && tabHost != null) {
            tabBar.setSelected(tabHost.getCurrentTab());
        }
    }

    public void destroy() {
        if (tabHost != null) {
            tabHost.setOnTabChangedListener(null);
        }
        if (tabBar != null) {
            tabBar.setOnTabClickListener(null);
        }
        tabChangeListener = null;
        tabHost = null;
        tabBar = null;
        divider = null;
        activity = null;
    }
}
