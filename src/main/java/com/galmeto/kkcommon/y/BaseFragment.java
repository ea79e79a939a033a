/*
 * Base fragment that inflates its layout once, keeps the root view across view recreation, and
 * gives subclasses a main-thread handler, a view lookup and visibility hooks. Subclasses supply
 * the layout id and initViews. The first onCreateView inflates, builds the handler and then calls
 * initViews, and later calls reuse the cached root. setUserVisibleHint routes visibility changes
 * to onVisible or onInvisible. Lifecycle callbacks also report begin and end marks to the
 * performance-monitoring agent's fragment session.
 */
package com.galmeto.kkcommon.y;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.NullSafe;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

/**
 * Fragment基类
 */
@NBSInstrumented
public abstract class BaseFragment extends Fragment {

    protected Handler handler;
    protected View rootView;

    protected boolean userVisible = false;
    protected boolean dataLoaded = false;
    protected boolean lazyLoadEnabled = true;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    /**
     * Returns null until onCreateView has inflated rootView. The result is assigned to the
     * caller's T, so asking for the wrong view type fails at the call site with a
     * ClassCastException.
     */
    protected <T extends View> T findView(int id) {
        if (rootView == null)
            return null;
        return rootView.findViewById(id);
    }

    protected void onVisible() {
    }

    protected void onInvisible() {
    }

    /**
     * Visible changes go through here rather than straight to onVisible, so a subclass can
     * override this to gate or defer the call.
     */
    protected void dispatchVisible() {
        onVisible();
    }

    /**
     * Runs inline when already on the main thread. Otherwise it posts through handler, which is
     * only created by the first onCreateView.
     */
    protected void postToMainThread(Runnable runnable) {
        if (AppUtil.isMainThread()) {
            runnable.run();
        } else {
            NullSafe.ifPresent(handler, h -> handler.post(runnable));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.galmeto.kkcommon.fragment.BaseFragment", container);
        // There are three paths. A cached root with a parent is detached and returned. A cached
        // root without a parent falls through and is returned as is. No cache means first
        // inflation.
        View cachedRootView = rootView;
        if (cachedRootView != null) {
            ViewParent parent = cachedRootView.getParent();
            if (parent != null) {
                // 复用缓存的根视图前先从原父容器中移除
                ((ViewGroup) rootView.getParent()).removeView(rootView);
                View view = rootView;
                NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.galmeto.kkcommon.fragment.BaseFragment");
                return view;
            }
        } else {
            int contentId = getLayoutId();
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself. rootView is set before initViews so findView already works inside
            // initViews.
            rootView = inflater.inflate(contentId, container, false);
            // Created before initViews, so initViews may already call postToMainThread from a
            // worker thread.
            handler = new Handler(Looper.getMainLooper());
            initViews();
        }

        View view = rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.galmeto.kkcommon.fragment.BaseFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, so runnables posted earlier do
        // not run after the fragment is destroyed.
        NullSafe.ifPresent(handler, h -> handler.removeCallbacksAndMessages(null));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back from super rather than using the argument. userVisible mirrors it so
        // subclasses can check the current state.
        if (getUserVisibleHint()) {
            userVisible = true;
            dispatchVisible();
        } else {
            userVisible = false;
            onInvisible();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the agent's trace covers the base class's
        // creation work.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.galmeto.kkcommon.fragment.BaseFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.galmeto.kkcommon.fragment.BaseFragment");
    }

    @Override
    public void onStart() {
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.galmeto.kkcommon.fragment.BaseFragment");
    }
}
