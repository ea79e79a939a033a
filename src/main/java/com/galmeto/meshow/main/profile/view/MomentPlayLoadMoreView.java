/*
 * Load-more footer for the profile moment list adapter: it supplies its own layout but reuses the
 * shared loading, fail and end view ids, which the adapter library looks up inside that layout to
 * switch between the three states.
 */
package com.galmeto.meshow.main.profile.view;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.galmeto.future.R;

public class MomentPlayLoadMoreView extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.kk_view_moment_play_load_more;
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
