package com.galmeto.meshow.main.search;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.main.search.adapter.SearchResultAdapter;
import com.galmeto.meshow.main.search.presenter.SearchInterestPresenter;
import com.galmeto.meshow.room.sns.httpparser.SearchInterestBean;

import java.util.ArrayList;

/**
 * The results part of the search screen (search_result_view): the best matches of the users
 * found for a keyword, "More" to all of them (SearchDetailActivity), or the note that none was
 * found. A tap enters the room of a user who is live, else opens the user's profile.
 */
public class SearchResultPanel implements SearchResultView {

    /** How many of the users found the panel shows; "More" lists them all. */
    static final int SHOWN = 2;

    private final Activity activity;
    private final View resultView;
    private ListView listView;
    private View moreView;
    private View emptyView;
    private SearchResultAdapter adapter;
    private SearchInterestPresenter presenter;
    private String keyword;

    public SearchResultPanel(Activity activity, View resultView) {
        this.activity = activity;
        this.resultView = resultView;
    }

    public void init() {
        listView = resultView.findViewById(R.id.search_result_list);
        moreView = resultView.findViewById(R.id.search_result_more);
        emptyView = resultView.findViewById(R.id.search_result_empty);
        adapter = new SearchResultAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> open((SearchInterestBean) adapter.getItem(position)));
        moreView.setOnClickListener(v -> {
            Intent intent = new Intent(activity, SearchDetailActivity.class);
            intent.putExtra("key", keyword);
            activity.startActivity(intent);
        });
        presenter = new SearchInterestPresenter(activity);
        presenter.attachView(this);
        adapter.setPresenter(presenter);
        hide();
    }

    public void show() {
        resultView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        resultView.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return resultView.getVisibility() == View.VISIBLE;
    }

    /** Shows the best matches for the keyword, in place of the last results. */
    public void search(String keyword) {
        this.keyword = keyword;
        adapter.clear();
        moreView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        presenter.searchInterest(keyword, 1);
    }

    @Override
    public void onSearchResult(ArrayList<SearchInterestBean> results, int count) {
        adapter.addData(results.subList(0, Math.min(SHOWN, results.size())));
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        moreView.setVisibility(count > adapter.getCount() ? View.VISIBLE : View.GONE);
    }

    public void destroy() {
        presenter.detach();
    }

    private void open(SearchInterestBean bean) {
        if (bean == null) {
            return;
        }
        if (bean.liveType > 0) {
            AppUtil.enterRoomWithFrom(activity, bean.userId, bean.getRoomId(), bean.roomSource, bean.screenType,
                    AppUtil.getChannelAction(null, "Search"));
        } else {
            AppUtil.openUserProfileSimple(activity, bean.userId, false, false, bean.portrait_path_48, bean.isActor());
        }
    }
}
