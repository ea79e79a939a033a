/*
 * Shared holder for the view and Android context a model reports to; both stay null until setView
 * and setContext are called, and every load relies on them.
 */
package com.galmeto.meshow.main.homeFrag.m;

import android.content.Context;

import com.galmeto.kkcommon.ui.BaseView;

public abstract class BaseModel<V extends BaseView> {
    protected V view;
    protected Context context;

    public void setView(V view) {
        this.view = view;
    }

    public Context getContext() {
        return context;
    }

    public V getView() {
        return view;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
