package com.galmeto.kkcommon.widget;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.galmeto.kkcommon.R;

/**
 * A load-more row that shows a spinner while loading and a retry line after a failure, and
 * nothing at the end of the data.
 */
public class LoadMoreFooter extends LoadMoreView {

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
        return 0;
    }
}
