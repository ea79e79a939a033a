/*
 * Backs a list of search-result rows with an in-memory list that callers fill page by page through
 * addData and empty through clear. Both calls notify the list so it redraws. getView inflates a
 * row only when no recycled view is offered, then fills the avatar, the nickname and either the
 * live label or a short-formatted fan count. Item ids are simply positions.
 */
package com.galmeto.meshow.main.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.meshow.main.search.presenter.SearchInterestPresenter;
import com.galmeto.meshow.room.sns.httpparser.SearchInterestBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of search results: each user's avatar and name, and "Live" while the user is live, else
 * the user's fans. Pages are added in the order they arrive.
 */
public class SearchResultAdapter extends BaseAdapter {

    private final Context context;
    private final List<SearchInterestBean> results = new ArrayList<>();
    /** The presenter that loads the results shown here. */
    private SearchInterestPresenter presenter;

    public SearchResultAdapter(Context context) {
        this.context = context;
    }

    public void setPresenter(SearchInterestPresenter presenter) {
        this.presenter = presenter;
    }

    public void addData(List<SearchInterestBean> page) {
        // A null page adds nothing but still notifies, so the list is redrawn anyway.
        if (page != null) {
            results.addAll(page);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        results.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions out of range give null instead of throwing; SearchResultPanel.open returns
        // early on null.
        return position >= 0 && position < results.size() ? results.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.kk_item_search_result, parent, false);
        }
        // Unlike getItem, this indexes directly, relying on the list asking only for positions
        // below getCount.
        SearchInterestBean bean = results.get(position);
        AvatarImageLoader.loadResizedAvatar(context, bean.gender, 0, bean.portrait_path_48,
                (ImageView) convertView.findViewById(R.id.kk_search_result_avatar));
        ((TextView) convertView.findViewById(R.id.kk_search_result_name)).setText(bean.nickname);
        ((TextView) convertView.findViewById(R.id.kk_search_result_info)).setText(bean.liveType > 0
                ? context.getString(R.string.kk_search_result_live)
                : context.getString(R.string.kk_search_result_fans, AppUtil.formatNumberShort(bean.fansCount)));
        return convertView;
    }
}
