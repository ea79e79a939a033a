package com.galmeto.kkcommon.widget;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.galmeto.kkcommon.R;

/**
 * The app's load-more row: a spinner while loading, a retry line after a failure, and an end line
 * once there is nothing more.
 */
public class LoadMoreView2 extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.kk_load_more_view2;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
