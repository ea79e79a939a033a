/*
 * Callback through which saved search keywords reach the search screen.
 */
package com.galmeto.meshow.main.search;

import com.galmeto.kkcommon.ui.BaseView;

import java.util.List;

/**
 * 搜索历史记录
 */
public interface SearchHistoryView extends BaseView {
    void showSearchHistory(List<String> history);
}
