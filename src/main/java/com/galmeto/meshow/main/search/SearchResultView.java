/*
 * Callback that receives one page of search results with the total match count used for paging.
 */
package com.galmeto.meshow.main.search;

import com.galmeto.kkcommon.ui.BaseView;
import com.galmeto.meshow.room.sns.httpparser.SearchInterestBean;

import java.util.ArrayList;

/**
 * 搜索结果界面
 */
public interface SearchResultView extends BaseView {
    void onSearchResult(ArrayList<SearchInterestBean> results, int count);
}
