/*
 * Shows a grid of recommended rooms grouped under section titles, lets the user tick which rooms
 * to follow, and then sends the user on to MainActivity. onCreate inflates the layout, wires the
 * grid and buttons in initView, and calls loadData, which shows a progress view and asks the
 * presenter for the list. The presenter answers through showRecommendList, showEmpty or
 * showLoadError. The adapter's checked map holds the selection: row taps, the select-all box and
 * submitFollows all read or write it. Skip, back, an empty selection and a successful follow all
 * end in navigateToMain, which finishes this activity.
 */
package com.galmeto.meshow.main.recommend;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.struct.RecommendFollowList;
import com.galmeto.kkcommon.ui.TrackedPage;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.main.MainActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.Map;

@TrackedPage
@NBSInstrumented
public class RecommendFollowsActivity extends BaseMvpActivity<RecommendFollowsView, RecommendFollowsPresenter>
        implements RecommendFollowsView, View.OnClickListener {

    private static final String TAG = RecommendFollowsActivity.class.getSimpleName();

    private CheckBox allCheckBox;
    private Button confirmButton;
    private AnimProgressBar mProgressBar;
    private RecyclerView recyclerView;
    private RecommendFollowsAdapter adapter;
    /**
     * Comma-joined room ids built by submitFollows; it is reset to empty at the start of each
     * submit.
     */
    private String selectedIds = "";
    private TextView skipView;
    private View bottomView;

    /**
     * Must run after setContentView because it looks up views. loadData uses the adapter and
     * progress bar created here.
     */
    private void initView() {
        recyclerView = findViewById(R.id.kk_rec_follows_recyclerView);

        // Three columns: a room cell takes one span, and a title row takes all three through the
        // span lookup below.
        GridLayoutManager layoutManager = new GridLayoutManager(RecommendFollowsActivity.this, 3);
        recyclerView.setLayoutManager(layoutManager);
        bottomView = findViewById(R.id.bottom_view);
        bottomView.setVisibility(View.INVISIBLE);

        // The decoration reads adapter only when offsets are requested, and that happens after
        // setAdapter below, so adapter is assigned by then.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int gap = AppUtil.dpToPx(30.0F);
                int position = parent.getChildAdapterPosition(view);
                RecommendFollowList data = adapter.getItem(position);
                if (data == null) {
                    return;
                }
                // Title rows (lineType 4) span the full width and get no horizontal offsets
                if (data.lineType != 4) {
                    // Splits the gap so every column gets the same total inset. With gap 90 px,
                    // lineType 0 gives left 90 and right 30, lineType 1 gives 60 and 60, and
                    // lineType 2 gives 30 and 90, which is 120 px per cell in each case.
                    outRect.left = gap - (gap * data.lineType) / 3;
                    outRect.right = (gap * (data.lineType + 1)) / 3;
                }
            }
        });

        skipView = findViewById(R.id.kk_kk_rec_follows_skip);
        skipView.setOnClickListener(this);

        adapter = new RecommendFollowsAdapter();
        // Title rows (lineType 4) fill all three spans; room rows and positions with no item take
        // one.
        adapter.setSpanSizeLookup((gridLayoutManager, i) -> {
            RecommendFollowList data = adapter.getItem(i);
            if (data == null) return 1;
            if (data.lineType == 4) return 3;
            else return 1;
        });
        allCheckBox = findViewById(R.id.kk_rec_follows_all_checkbox);
        confirmButton = findViewById(R.id.kk_rec_follows_confirm_btn);
        confirmButton.setOnClickListener(this);
        adapter.openLoadAnimation();
        recyclerView.setAdapter(adapter);

        mProgressBar = new AnimProgressBar(this);
        // Select-all overwrites every entry of the checked map with the box's new state.
        allCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> runOnUiThread(() -> setAllChecked(isChecked)));
    }

    /**
     * Submit selected follows
     */
    private void submitFollows() {
        // With nothing loaded there is nothing to follow, so a tap on confirm does nothing.
        if (adapter == null || adapter.getData().size() == 0) {
            return;
        }
        selectedIds = "";
        // Keys are adapter positions, so each checked key indexes straight into the adapter data.
        // For example, checked rooms 101 and 205 give "101,205," before the trailing comma is cut.
        for (Map.Entry<Integer, Boolean> item : adapter.getCheckedMap().entrySet()) {
            int index = item.getKey();
            if (item.getValue()) {
                selectedIds += adapter.getData().get(index).roomId + ",";
            }
        }
        // If no room is checked, no request is sent and the user moves on to the main screen.
        if (!TextUtils.isEmpty(selectedIds)) mPresenter.followRooms(selectedIds.substring(0, selectedIds.length() - 1));
        else this.onBackPressed();
    }

    /**
     * Passes "live" under "Fragment" and this class name under "Tag", then finishes so this screen
     * leaves the back stack.
     */
    private void navigateToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("Fragment", "live");
        intent.putExtra("Tag", TAG);
        startActivity(intent);
        finish();
    }

    /**
     * Also serves as the retry action after a failed load. The progress bar becomes the adapter's
     * empty view, so it shows only while the list has no data.
     */
    private void loadData() {
        if (adapter != null && mProgressBar != null) {
            adapter.setEmptyView(mProgressBar);
            mProgressBar.showLoading();
        }
        mPresenter.loadRecommendList();
    }

    private void reportEvent(String eventCode) {
        EventReporter.report("641", eventCode);
    }

    /**
     * Event 64103 is reported on every toggle of the box, even when the map is missing.
     */
    private void setAllChecked(boolean checked) {
        reportEvent("64103");
        if (adapter.getCheckedMap() == null) {
            return;
        }
        for (int i = 0; i < adapter.getCheckedMap().size(); i++) {
            adapter.getCheckedMap().put(i, checked);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showEmpty() {
        if (mProgressBar != null) {
            mProgressBar.hideAll();
        }
    }

    @Override
    public void onFollowSucceeded() {
        onBackPressed();
    }

    @Override
    public void showRecommendList(ArrayList<RecommendFollowList> lists) {
        if (adapter == null) return;
        // The footer, hidden in initView, is shown along with the select-all box and confirm
        // button once a list arrives.
        bottomView.setVisibility(View.VISIBLE);
        adapter.setNewData(lists);
        allCheckBox.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);

    }

    @Override
    public void showLoadError(long state) {
        if (mProgressBar != null) {
            // Replaces the loading animation with the ErrorCodes message and a retry that reruns
            // loadData.
            mProgressBar.setRetryView(ErrorCodes.getErrorMessage(state));
            mProgressBar.setRetryClickListener(v -> loadData());
        }
    }

    /**
     * Overrides the default back behaviour: it reports event 98 and opens the main screen.
     * onFollowSucceeded and an empty submit also come through here, so they report 98 as well.
     */
    @Override
    public void onBackPressed() {
        reportEvent("98");
        navigateToMain();
    }

    @Override
    public void onClick(View v) {
        // The NBS enter and exit calls bracket the handling of every click.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.kk_kk_rec_follows_skip:
                reportEvent("64102");
                navigateToMain();
                break;
            case R.id.kk_rec_follows_confirm_btn:
                reportEvent("64101");
                submitFollows();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and the create-end marker is the last step, so the
        // layout, view setup and first load request all fall between them.
        NBSTraceEngine.startTracing(RecommendFollowsActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_rec_follows);
        reportEvent("99");
        initView();
        loadData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This override and the lifecycle overrides below only notify the NBS agent around the
        // default behaviour.
        NBSActionInstrumentation.onKeyDownAction(keyCode, RecommendFollowsActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(RecommendFollowsActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(RecommendFollowsActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(RecommendFollowsActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(RecommendFollowsActivity.class.getName());
        super.onStop();
    }
}
