/*
 * Shows the user's earned medals as grouped rows in a vertical list and opens a detail popup when
 * a medal item is tapped. Loading is driven from outside: the host calls showMedals or showError
 * with each response, and retries go back through the Action set with setCallback. Either call may
 * come before initViews has built the views, so it is stored and replayed at the end of initViews.
 * One AnimProgressBar acts as the adapter's empty view, so whenever the list is empty it is the
 * place where the loading, retry and no-data states appear.
 */
package com.galmeto.meshow.main.badgewall;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.y.BaseFragment;
import com.galmeto.kkcommon.okhttp.bean.AchievementMedals;
import com.galmeto.kkcommon.okhttp.bean.CustomMedalList;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.main.badgewall.medal.MedalGroupAdapter;
import com.galmeto.meshow.room.z.BadgeDetailPopup;

/**
 * @Description 已获得勋章
 */
public class AchievementBadgeFragment extends BaseFragment {

    // RecyclerView
    private RecyclerView recyclerView;
    // 适配器
    private MedalGroupAdapter adapter;
    // 勋章详情弹窗
    private BadgeDetailPopup medalDialog;
    // 加载刷新控件
    private AnimProgressBar progressBar;
    // 数据加载回调
    private Action callback;
    // Medals that came before the views were made (the activity asks at once); shown in initViews.
    private AchievementMedals pendingMedals;
    // An error that came before the views were made; shown in initViews.
    private Runnable pendingError;

    @Override
    protected int getLayoutId() {
        return R.layout.kk_frag_achv_badge;
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findView(R.id.kk_achv_badge_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new MedalGroupAdapter(0);
        progressBar = new AnimProgressBar(getContext());
        // The progress bar only shows while the adapter has no data, so clearing the data brings
        // it back as the loading or error area.
        adapter.setEmptyView(progressBar);
        recyclerView.setAdapter(adapter);

        // Only CustomMedalList items open the popup; group headers or any other item type are
        // ignored.
        adapter.setListener((item, position) -> {
            if (item instanceof CustomMedalList) {
                // The popup is built on first use and then reused for every later tap until
                // onDestroy releases it.
                NullSafe.ifNull(medalDialog, () -> medalDialog = new BadgeDetailPopup(getContext()));
                NullSafe.ifNotNull(medalDialog, it -> {
                    it.showBadge((CustomMedalList) item);
                    it.show(rootView);
                    it.setRefreshCallback(() -> {
                        // Clearing the list first makes the progress bar visible while the host
                        // reloads; the new data then replaces it through showMedals.
                        adapter.setNewData(null);
                        retryLoad();
                    });
                });
            }
        });
        // Replays the last response that arrived before the views existed.
        if (pendingMedals != null) showMedals(pendingMedals);
        if (pendingError != null) {
            // The pending error is cleared before it runs, so a second initViews does not show the
            // same error again.
            Runnable error = pendingError;
            pendingError = null;
            error.run();
        }
    }

    public void showError(long code, String msg) {
        // With no views yet, only the latest error is kept; its code and message are captured and
        // replayed from initViews.
        if (progressBar == null) {
            pendingError = () -> showError(code, msg);
            return;
        }
        progressBar.setRetryView(msg);
        // A retry tap switches the bar back to loading and asks the host to request the medals
        // again.
        progressBar.setRetryClickListener(v -> {
            progressBar.showLoading();
            retryLoad();
        });
    }

    // 数据重试
    private void retryLoad() {
        // With no callback set, a retry does nothing and the bar stays in its loading state.
        if (NullSafe.isNull(callback)) return;
        callback.invoke();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NullSafe.ifNotNull(medalDialog, it -> {
            it.release();
            medalDialog = null;
        });
    }

    /**
     * 显示数据
     */
    public void showMedals(AchievementMedals medals) {
        // The adapter is null until initViews runs, so the response is held and a later response
        // replaces an earlier one.
        if (adapter == null) {
            pendingMedals = medals;
            return;
        }
        // A null or empty group list shows the empty-state text inside the progress bar and leaves
        // the current list as it is.
        if (medals.medalGroupList == null || medals.medalGroupList.isEmpty()) {
            progressBar.setNoneDataView(ResourceUtil.getString(R.string.kk_me_manage_empty));
            return;
        }
        adapter.setNewData(medals.medalGroupList);
    }

    public void setCallback(Action callback) {
        this.callback = callback;
    }
}
