/*
 * Base fragment for one home-page channel list. It builds or reuses its root view, creates a model
 * from its generic type argument, and wires up a loading indicator and pull-to-refresh. It also
 * turns list scrolling into top-bar callbacks. Subclasses supply the content view, the list and
 * loadData. onCreateView runs before onViewCreated, which sets the views up once and then hands
 * off to onViewReady. The scroll listener keeps per-position heights and the last event's state
 * under one lock, and uses them to estimate scroll offset and direction.
 */
package com.galmeto.meshow.main.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galmeto.future.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.ui.BaseView;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.KKSwipeRefreshLayout;
import com.galmeto.meshow.main.homeFrag.adapter.VisibleRoomAdapter;
import com.galmeto.meshow.main.homeFrag.m.BaseModel;
import com.galmeto.meshow.main.liveroom.PullToRefresh;
import com.galmeto.meshow.util.ThemeUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.lang.reflect.ParameterizedType;

@NBSInstrumented
public abstract class BaseHomeSonFragment<M extends BaseModel> extends Fragment implements BaseView {
    /**
     * Channel id, read from the "key_chanel" argument in onCreate and saved under the same key; -1
     * is reported as "00" in refresh events.
     */
    public int channel;
    protected M presenter;
    /**
     * True when onCreateView returns a view built earlier; onViewCreated then skips all setup so
     * listeners are not wired twice.
     */
    protected boolean reusingView;
    protected KKSwipeRefreshLayout swipeRefresh;
    protected PullToRefresh.UpdateHandle pullToRefreshListener;
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    private View rootView;
    private AnimProgressBar loadingProgress;
    private HomeFragment.TopBarListener scrollCallback;
    private Object scrollLock = new Object();
    private long scrollOffset = 0L;
    private int lastFirstItem = 0;
    private int lastTop = 0;
    private int lastScrollDirection = 0;
    private long lastScrollOffset = 0L;
    /**
     * Height and top of first visible children, keyed by adapter position; only positions seen as
     * first visible while scrolling get an entry.
     */
    private SparseArray itemMetrics = new SparseArray<>(0);
    /**
     * Zero until markRefreshTime runs, so the first refreshIfStale call always loads.
     */
    private long lastRefreshTime = 0L;
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // Last state passed to onScrollStateChanged; it starts idle, so onScroll does nothing
        // until scrolling begins.
        private int scrollState = 0;

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalitemCount) {
            synchronized (scrollLock) {
                // onScroll also fires on layout passes; ignoring it while idle keeps those calls
                // from changing offset or direction.
                if (this.scrollState == SCROLL_STATE_IDLE) {
                    return;
                }

                final View firstChild = absListView.getChildAt(0);
                if (firstChild == null) {
                    return;
                }

                int scrollDirection = 0;
                ChildMetrics childViewMetrics;
                if ((childViewMetrics = (ChildMetrics) itemMetrics.get(firstVisibleItem)) == null) {
                    childViewMetrics = new ChildMetrics();
                }
                childViewMetrics.height = firstChild.getHeight();
                childViewMetrics.top = firstChild.getTop();
                itemMetrics.append(firstVisibleItem, childViewMetrics);
                int scollY = 0;
                // Offset is the sum of recorded heights above the first visible item minus its
                // top. For example, heights 200 and 300 for items 0 and 1, with item 2 first at
                // top -50, give 500 + 50 = 550. Items with no entry add nothing.
                for (int i = 0; i < firstVisibleItem; i++) {
                    ChildMetrics metrics;
                    if ((metrics = (ChildMetrics) itemMetrics.get(i)) != null) {
                        scollY += metrics.height;
                    }
                }
                scrollOffset = scollY - childViewMetrics.top;
                // Fires each time the offset crosses fallbackHeight going down the list, since the
                // previous offset must be at or below it.
                if (scrollOffset > AppEnvironment.fallbackHeight && lastScrollOffset <= AppEnvironment.fallbackHeight) {
                    if (null != scrollCallback) scrollCallback.onUserInteracted();
                }
                lastScrollOffset = scrollOffset;
                int childTop = firstChild.getTop();
                // Direction 1 means a later item is now first or the same item moved up; 2 means
                // the reverse; 0 means no change.
                if (firstVisibleItem > lastFirstItem) {
                    scrollDirection = 1;
                } else if (firstVisibleItem < lastFirstItem) {
                    scrollDirection = 2;
                } else {
                    if (childTop < lastTop) {
                        scrollDirection = 1;
                    } else if (childTop > lastTop) {
                        scrollDirection = 2;
                    }
                }

                // Two direction-2 events in a row beyond fallbackHeight ask the listener for a
                // refresh.
                if (scrollDirection == 2
                        && lastScrollDirection == scrollDirection
                        && scrollOffset > AppEnvironment.fallbackHeight && null != scrollCallback) {
                    scrollCallback.onRefreshRequested();
                }

                lastFirstItem = firstVisibleItem;
                lastTop = childTop;

                // Returning here leaves lastScrollDirection unchanged while at the top of the
                // list.
                if (scrollOffset == 0) {//滑到顶部
                    return;
                }

                // Beyond the threshold the top bar reacts only after two events in the same
                // direction: it pauses when moving down the list and resumes when moving back.
                // Below the threshold it is always resumed.
                if (scrollOffset >= AppEnvironment.fallbackHeight) {
                    if (lastScrollDirection == scrollDirection) {
                        if (scrollDirection == 1) {
                            if (null != scrollCallback) scrollCallback.pauseTopBar();
                        } else if (scrollDirection == 2) {
                            if (null != scrollCallback) scrollCallback.resumeTopBar();
                        }
                    }

                } else {
                    if (null != scrollCallback) scrollCallback.resumeTopBar();
                }

                lastScrollDirection = scrollDirection;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            this.scrollState = scrollState;
        }
    };

    /**
     * Posted to the main looper so it runs on the UI thread; does nothing when getListView returns
     * null.
     */
    public void scrollToTop() {
        if (null != getListView()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getListView().smoothScrollToPosition(0);
                }
            });
        }
    }

    public void attachScrollListener(ListView listView) {
        // After onDestroy the listener is null, so this call does nothing.
        if (null != listView && null != scrollListener) {
            listView.setOnScrollListener(scrollListener);
        }
    }

    public void setScrollCallback(HomeFragment.TopBarListener scrollViewListener) {
        scrollCallback = scrollViewListener;
    }

    protected void setRefreshing(boolean bRefresh) {
        NullSafe.ifPresent(swipeRefresh, it -> it.setRefreshing(bRefresh));
    }

    public void markRefreshTime() {
        lastRefreshTime = System.currentTimeMillis();
    }

    private void showNetworkErrorView() {
        // Swaps the loading view for a retry prompt. A tap delivers a RetryRequestTask to the
        // callback registered as "HomeFragment" and then reloads without refresh.
        loadingProgress.setRetryView(getContext().getResources().getString(R.string.kk_meshow_channel_no_newwork_tip));
        loadingProgress.setRetryClickListener(v -> {
            CallbackManager.getInstance().deliverByTag("HomeFragment", new RetryRequestTask(this));
            loadData(false);
        });
    }

    protected void showNoDataView() {
        setRefreshing(false);
        loadingProgress.setNoneDataView(getString(R.string.kk_meshow_channel_no_data_tip));
        loadingProgress.setNoneDataListener(v -> loadData(false));
    }

    protected abstract void loadData(boolean isRefresh);

    public View findChildView(int id) {
        return rootView != null ? rootView.findViewById(id) : null;
    }

    public void refreshIfStale() {
        // Reloads once more than 175000 ms (175 s) have passed since markRefreshTime; for example,
        // 180 s after it, loadData(true) runs.
        if (System.currentTimeMillis() - lastRefreshTime > 175000L) {
            loadData(true);
        }
    }

    /**
     * Subclasses with a list override this; the null default makes scrollToTop, checkEmptyAdapter
     * and notifyAdapterChanged do nothing.
     */
    public ListView getListView() {
        return null;
    }

    public M getPresenter() {
        return presenter;
    }

    public void onVisibleChanged(boolean visiable) {
    }

    protected abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Keeps the field's current value when the argument is absent.
            channel = getArguments().getInt("key_chanel", channel);
        }
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.galmeto.meshow.main.homeFrag.BaseHomeSonFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.galmeto.meshow.main.homeFrag.BaseHomeSonFragment");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.galmeto.meshow.main.homeFrag.BaseHomeSonFragment", container);

        // A retained root still attached to its old parent is detached so it can join the new
        // container, and it is returned without touching reusingView or the model.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
            View view = rootView;
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.galmeto.meshow.main.homeFrag.BaseHomeSonFragment");
            return view;
        }

        reusingView = rootView != null;
        if (rootView == null) {
            rootView = createContentView(inflater, container);
        }
        // The model is created once and survives view recreation.
        if (null == presenter) {
            initPresenter();
        }
        View view = rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.galmeto.meshow.main.homeFrag.BaseHomeSonFragment");
        return view;
    }

    protected void onViewReady(View view, Bundle savedInstanceState) {
    }

    // Instantiates the model class given as this fragment's generic type argument
    @SuppressWarnings("unchecked")
    private void initPresenter() {
        try {
            // Needs the runtime class to extend this one directly with a concrete type argument.
            // Class.toString() gives "class x.y.Model", so substring(6) strips "class " before
            // Class.forName. Any caught failure is printed and leaves presenter null.
            ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
            presenter = (M) Class.forName(type.getActualTypeArguments()[0].toString().substring(6)).newInstance();
            presenter.setView(this);
            presenter.setContext(getContext());
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.galmeto.meshow.main.homeFrag.BaseHomeSonFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd("com.galmeto.meshow.main.homeFrag.BaseHomeSonFragment");

    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Dropping the listener makes later attachScrollListener calls do nothing; clearing the
        // handler cancels posted scroll-to-top runnables.
        scrollListener = null;
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Restored in onViewCreated only when channel is still 0.
        outState.putInt("key_chanel", channel);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (reusingView) {
            return;
        }

        if (savedInstanceState != null && channel == 0) {
            channel = savedInstanceState.getInt("key_chanel");
        }

        loadingProgress = (AnimProgressBar) findChildView(R.id.loading_progress);
        loadingProgress.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                loadData(false);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        swipeRefresh = (KKSwipeRefreshLayout) findChildView(R.id.refresh_root);
        swipeRefresh.setColorSchemeColors(ThemeUtils.getThemeTabColor());
        swipeRefresh.setProgressViewOffset(false, 0, AppUtil.dpToPx(60.0F));
        swipeRefresh.setOnRefreshListener(() -> {
            // The event id is "71" plus the channel, or "7100" for channel -1; for example,
            // channel 5 gives "715".
            EventReporter.report("71" + (channel == -1 ? "00" : channel)
                    , "93");
            loadData(true);
            if (null != pullToRefreshListener)
                pullToRefreshListener.onRefresh();
        });

        onViewReady(view, savedInstanceState);
    }
    public void showLoadingState() {
        loadingProgress.showLoading();
    }

    public void showLoadedState() {
        setRefreshing(false);
        loadingProgress.hideAll();

    }

    public void checkEmptyAdapter(boolean isRefresh) {
        // Only a non-refresh load that leaves the adapter empty shows the network error view.
        if (!isRefresh && getListView() != null && getListView().getAdapter() != null && getListView().getAdapter().getCount() == 0) {
            showNetworkErrorView();
        }
    }

    class ChildMetrics {
        int height = 0;
        int top = 0;
    }
    
    /**
     * Forwards to the page-selected report only when the list's adapter is a VisibleRoomAdapter.
     */
    public void notifyAdapterChanged() {
        ListView listView = getListView();
        if (null == listView) return;
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter instanceof VisibleRoomAdapter) {
            ((VisibleRoomAdapter) listAdapter).onPageSelectedReport();
        }
    }
}
