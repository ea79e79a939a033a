package com.galmeto.meshow.main.search.adapter;

import android.content.Context;

/**
 * The users recommended on the search screen before a search, in the rows of the search results.
 */
public class SearchRecommendAdapter extends SearchResultAdapter {

    public SearchRecommendAdapter(Context context) {
        super(context);
    }
}
