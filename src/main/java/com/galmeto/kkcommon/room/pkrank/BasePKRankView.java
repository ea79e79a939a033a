/*
 * A page of the PK rank that owns one inflated content view. The constructor calls createView()
 * once and keeps the result, and findChildView looks up children inside it. Subclasses keep their
 * paging state in pageNumber, loadingMore and state, and pass item taps to the listener set
 * through setListener.
 */
package com.galmeto.kkcommon.room.pkrank;

import android.content.Context;
import android.view.View;

public abstract class BasePKRankView {

    /**
     * Paging starts at 1, and a refresh sets it back to 1.
     */
    protected int pageNumber = 1;

    protected boolean loadingMore = false;

    protected OnRankItemClickListener listener;

    protected Context context;

    protected View contentView;

    /**
     * Set to refreshing while a pull to refresh waits for its answer.
     */
    protected LoadState state = LoadState.none;

    public BasePKRankView(Context context) {
        this.context = context;
        // createView runs inside this constructor, before a subclass's field initializers and
        // constructor body run, so it may use only context.
        contentView = createView();
    }

    enum LoadState {
        none,
        refreshing
    }

    public interface OnRankItemClickListener {
        /**
         * @param portrait full portrait url
         */
        void onItemClick(long userId, String portrait);
    }

    /**
     * Returns null when createView gave no view.
     */
    protected View findChildView(int resid) {
        if (contentView != null) {
            return contentView.findViewById(resid);
        }
        return null;
    }

    public View getView() {
        return contentView;
    }

    // view create, call in constructor
    protected abstract View createView();

    // data clear
    public abstract void clear();

    // data refresh
    protected abstract void refresh();

    public void setListener(OnRankItemClickListener listener) {
        this.listener = listener;
    }
}
