package com.galmeto.kkcommon.ui;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galmeto.kkcommon.util.AppUtil;

/**
 * Base of the screens' presenters: it holds the view it works for (from attachView to
 * detachView) and that view's context, which requests are made with.
 */
public class BasePresenter<V> {
    protected V mView;
    protected Context mContext;
    /** The same context as getContext gives, for the presenters that read it as a field. */
    protected Context context;

    public void attachView(V view) {
        mView = view;
        if (view instanceof Context) {
            mContext = (Context) view;
        } else if (view instanceof Fragment && ((Fragment) view).getContext() != null) {
            mContext = ((Fragment) view).getContext();
        } else if (view instanceof View) {
            mContext = ((View) view).getContext();
        }
        context = getContext();
    }

    public void detachView() {
        mView = null;
    }

    /** The presenter is done with its view. */
    public void detach() {
        detachView();
    }

    /** The screen has started: a presenter registers what it listens to here. */
    public void onStart() {
    }

    /** The screen has stopped: a presenter lets go of what it listens to here. */
    public void onStop() {
    }

    public V getView() {
        return mView;
    }

    public boolean isViewAttached() {
        return mView != null;
    }

    /** The view's context, or the application's when the view has none. */
    public Context getContext() {
        return mContext != null ? mContext : AppUtil.getAppContext();
    }
}
