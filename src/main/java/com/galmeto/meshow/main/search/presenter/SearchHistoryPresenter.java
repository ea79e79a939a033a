/*
 * Keeps the list of past search keywords in local settings through the LocalSettings singleton. It
 * loads the list for the attached view, clears it, and trims old entries before it saves a new
 * keyword.
 */
package com.galmeto.meshow.main.search.presenter;

import android.content.Context;

import com.galmeto.kkcommon.ui.BasePresenter;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.main.search.SearchHistoryView;

import java.util.List;

public class SearchHistoryPresenter extends BasePresenter<SearchHistoryView> {

    private Context context;

    public SearchHistoryPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void detach() {
        super.detach();
        // The context is dropped on detach so the presenter no longer holds it once the view is
        // gone.
        if (context != null) {
            context = null;
        }
    }

    @Override
    public void attachView(SearchHistoryView view) {
        super.attachView(view);
    }

    /**
     * 加载搜索历史列表数据
     */
    public void loadHistory() {
        List<String> historyList = LocalSettings.getInstance().getSearchHistory();
        // The view may have been detached, so the loaded list is passed on only while one is
        // attached.
        if (isViewAttached()) {
            getView().showSearchHistory(historyList);
        }
    }

    /**
     * 清空搜索历史记录
     */
    public void clearHistory() {
        LocalSettings.getInstance().clearSearchHistory();
    }

    /**
     * 每次保存关键词时判断当前列表是否已有10条及以上数据，若是，则先移除第10条及之后的记录，再保存新关键词
     */
    public void saveKeyword(String keyword) {
        List<String> historyList = LocalSettings.getInstance().getSearchHistory();
        // With exactly ten entries, the entry at index 9 is removed before the new keyword is
        // added, so the stored count stays at ten.
        if (historyList.size() == 10){
            LocalSettings.getInstance().removeSearchHistory(9);
        }
        else if (historyList.size() > 10){
            for (int i = 9 ; i < historyList.size(); i ++){
                LocalSettings.getInstance().removeSearchHistory(i);
            }
        }
        LocalSettings.getInstance().addSearchHistory(keyword);
    }
}
