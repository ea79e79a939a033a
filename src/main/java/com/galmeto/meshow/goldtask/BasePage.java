/*
 * Base for pages that pair a model, built once in the constructor, with a content view and
 * presenter that are built lazily on the first getView call. Visibility and pause/resume calls
 * reach the presenter only once it exists. Before then setVisible just records the flag, and
 * getView hands it to the new presenter so the presenter starts in the current selection state.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BasePage<T extends GoldTaskBase, K extends TaskViewHolder> implements Page {
    protected boolean initialized = false;
    public Context context;
    public LayoutInflater inflater;
    public T model;
    public View contentView;
    public K presenter;

    private boolean visible;


    public BasePage(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // createModel runs from the superclass constructor, so a subclass's own field initializers
        // have not yet run when it is called.
        this.model = createModel();
    }

    protected abstract T createModel();

    protected abstract K createPresenter(View view);

    protected abstract View createContentView(LayoutInflater inflater);

    public void onLoad(){}

    @Override
    public void load() {
        onLoad();
    }

    @Override
    public void setVisible(boolean visible, boolean animated) {
        this.visible = visible;
        if (presenter != null) {
            presenter.onSelectedChanged(visible);
        }
    }

    @Override
    public void onPause() {
        if (presenter != null) {
            presenter.onHide();
        }
    }

    @Override
    public void onResume() {
        if (presenter != null) {
            presenter.onShow();
        }
    }

    @Override
    public View getView() {
        if (contentView == null) {
            contentView = createContentView(inflater);
            presenter = createPresenter(contentView);
            presenter.onSelectedChanged(visible);
        }
        return contentView;
    }

    @Override
    public void onActivityDestroy() {
        if (model != null) {
            model.refresh();
        }
        if (presenter != null) {
            presenter.onShow();
        }
    }

}
