package com.galmeto.meshow.tab;

import com.galmeto.meshow.R;

/**
 * The icons of the main screen's tabs, in the order of the tabs (live, video chat, news, me):
 * one set for the selected tab, one for the others.
 */
public class TabResources {

    public static final int[] TAB_SELECTED_ICONS = {
            R.drawable.kk_start_tab_live_selected,
            R.drawable.kk_start_tab_videochat_selected,
            R.drawable.kk_start_tab_news_selected,
            R.drawable.kk_start_tab_me_selected};

    public static final int[] TAB_UNSELECTED_ICONS = {
            R.drawable.kk_start_tab_live_normal,
            R.drawable.kk_start_tab_videochat_normal,
            R.drawable.kk_start_tab_news_normal,
            R.drawable.kk_start_tab_me_normal};
}
