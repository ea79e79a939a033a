/*
 * Load-more footer for the profile list: it returns its own layout plus the shared loading, fail
 * and end view ids, so that layout must contain views carrying those three ids for the state
 * switching to work.
 */
package com.galmeto.meshow.main.profile.view;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.galmeto.future.R;

public class ProfileLoadMoreView extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.kk_view_profile_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return com.galmeto.bangim.R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return com.galmeto.bangim.R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return com.galmeto.bangim.R.id.load_more_load_end_view;
    }
}
