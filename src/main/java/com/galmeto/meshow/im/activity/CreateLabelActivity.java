/*
 * Lets the user pick labels for a squad in a two-column grid, then moves on to CreateInfoActivity,
 * prefilling the draft when the server returns an existing group. onCreate makes an empty
 * SaveGroupBean and wires the views. loadLabels then fetches the label list, and on success
 * loadGroupInfo fetches the default group info. Only when both succeed is the list shown, the
 * title chosen and groupData filled. Either failure shows the retry view, and retry restarts from
 * loadLabels. Next and skip both send groupData as JSON to the info screen with request code 19,
 * and an OK result from that screen closes this one with OK too.
 */
package com.galmeto.meshow.im.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.GroupInfo;
import com.galmeto.kkcommon.okhttp.bean.GroupInfoBean;
import com.galmeto.kkcommon.okhttp.bean.GroupLabelBean;
import com.galmeto.kkcommon.okhttp.bean.GroupLabelsList;
import com.galmeto.kkcommon.okhttp.bean.SaveGroupBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.GsonUtils;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.im.adapter.GroupLabelCreateAdapter;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class CreateLabelActivity extends BaseActivity {
    private RecyclerView labelRecyclerView;
    private GroupLabelCreateAdapter labelAdapter;
    private Button nextButton;
    private TextView skipText;
    private AnimProgressBar loadingBar;
    /**
     * Both backgrounds are fetched once in initView and swapped on the next button as the
     * selection changes.
     */
    private Drawable normalBackground;
    private Drawable selectedBackground;

    /**
     * Draft shared by the callbacks: loadGroupInfo copies server fields into it, goNext writes the
     * selected ids, and both buttons pass it on as JSON. It is created in onCreate before any
     * request starts.
     */
    private SaveGroupBean groupData;

    /**
     * First of the two chained requests. The fetched list is not shown here but handed to
     * loadGroupInfo.
     */
    private void loadLabels() {
        KkApiClient.getInstance().getGroupLabels(new ResponseCallback<GroupLabelsList>() {
            @Override
            public void onError(long code, String error) {
                // A failure turns the adapter's empty view into a retry prompt, and its click
                // comes back to this method.
                loadingBar.showRetry();
            }

            @Override
            public void onSuccess(GroupLabelsList labelsList) {
                loadGroupInfo(labelsList);
            }
        });
    }

    /**
     * Every event on this page is tracked under the same page name.
     */
    private void reportEvent(String eventId) {
        EventReporter.trackEvent("create_label_page", eventId);
    }

    private void reportEventWithParams(String eventId, String... params) {
        EventReporter.trackEventWithParams("create_label_page", eventId, params);
    }

    private void initView() {
        skipText = findViewById(com.galmeto.bangim.R.id.right_bt_text);
        skipText.setText(getString(R.string.kk_skip));
        nextButton = findViewById(R.id.kk_group_create_label_btn);
        loadingBar = new AnimProgressBar(this);

        labelRecyclerView = findViewById(R.id.kk_group_create_label_rv);
        // Two columns. The loading bar is the adapter's empty view, so it stays visible until
        // setNewData supplies items.
        labelRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        labelAdapter = new GroupLabelCreateAdapter(0);
        labelAdapter.setEmptyView(loadingBar);
        labelRecyclerView.setAdapter(labelAdapter);

        normalBackground = RoomTextUtil.getNormalBackground();
        selectedBackground = RoomTextUtil.getSelectedBackground();
        nextButton.setBackground(normalBackground);

        // The adapter reports whether any label is selected. With none, the button is disabled,
        // greyed and on the normal background, so goNext only runs with at least one selection.
        labelAdapter.setSelectionListener(hasSelection -> {
            nextButton.setTextColor(hasSelection ? ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_white) : ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_a8aab3));
            nextButton.setEnabled(hasSelection);
            nextButton.setBackground(hasSelection ? selectedBackground : normalBackground);
        });

        labelAdapter.setOnItemClickListener((adapter, view, position) -> {
            // When canSelect is true for the position, only the toast appears and the selection
            // does not change. Otherwise the click is tracked and the label is toggled by position
            // and id.
            if (labelAdapter.canSelect(position)) {
                AppUtil.showToastResId(R.string.kk_choose_multiple_labels);
            } else {
                GroupLabelBean label = labelAdapter.getItem(position);
                // A null item is skipped without tracking or toggling.
                if (label != null) {
                    reportEventWithParams("label_item_click", "labelId", String.valueOf(label.id));
                    labelAdapter.toggleSelection(position, label.id);
                }
            }
        });

        skipText.setOnClickListener(v -> goSkip());
        nextButton.setOnClickListener(v -> goNext());

        loadingBar.setRetryClickListener(v -> {
            loadingBar.showLoading();
            loadLabels();
        });
    }

    /**
     * The labels are put into the adapter only after group info succeeds, so the prefill loop
     * below can find them by index. A non-null groupInfo switches the title to modify data and
     * copies its fields; null means a new squad.
     */
    private void loadGroupInfo(GroupLabelsList labelsList) {
        KkApiClient.getInstance().getDefaultGroupInfo(new ResponseCallback<GroupInfoBean>() {
            @Override
            public void onError(long code, String error) {
                loadingBar.showRetry();
            }

            @Override
            public void onSuccess(GroupInfoBean response) {
                labelAdapter.setNewData(labelsList.labelList);
                GroupInfo groupInfo = response.groupInfo;
                // The buttons are made visible only here, once both requests have succeeded.
                nextButton.setVisibility(View.VISIBLE);
                skipText.setVisibility(View.VISIBLE);
                if (groupInfo != null) {
                    initTitleBar(getString(R.string.kk_Modify_Data));
                    groupData.name = groupInfo.name;
                    groupData.groupId = groupInfo.id;
                    groupData.desc = groupInfo.desc;
                    groupData.portrait = groupInfo.portrait;
                    groupData.smallPortrait = groupInfo.smallPortrait;
                    groupData.bigMark = groupInfo.bigMark;
                    groupData.smallMark = groupInfo.smallMark;
                    // mark is given the same value as bigMark.
                    groupData.mark = groupInfo.bigMark;
                    if (groupInfo.labelList != null && !groupInfo.labelList.isEmpty()) {
                        for (GroupLabelBean label : groupInfo.labelList) {
                            // Each saved label is found by building a GroupLabelBean from its id
                            // and name, so the match depends on that class's equality. Labels
                            // absent from the grid give -1 and are skipped: saved ids 3 and 7 with
                            // only 3 in the grid select just that item.
                            int index = labelAdapter.getData().indexOf(new GroupLabelBean(label.id, label.name));
                            if (index >= 0) {
                                labelAdapter.toggleSelection(index, label.id);
                            }
                        }
                        // Stored here too. goSkip does not read the adapter, so this is the label
                        // value a skip sends on.
                        groupData.label = labelAdapter.joinSelectedIds();
                    }
                } else {
                    initTitleBar(R.string.kk_Create_Squad);
                }
            }
        });
    }

    private void goNext() {
        reportEvent("next_click");
        // Label is rebuilt from the current selection, so deselecting prefilled labels only takes
        // effect on this path.
        groupData.label = labelAdapter.joinSelectedIds();
        Intent intent = new Intent(CreateLabelActivity.this, CreateInfoActivity.class);
        intent.putExtra("data", GsonUtils.toJson(groupData));
        startActivityForResult(intent, 19);
    }

    private void goSkip() {
        reportEvent("skip_click");
        // groupData is sent as it is, without reading the adapter's selection.
        Intent intent = new Intent(CreateLabelActivity.this, CreateInfoActivity.class);
        intent.putExtra("data", GsonUtils.toJson(groupData));
        startActivityForResult(intent, 19);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result leaves this screen open for another try.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 19:
                // OK is passed up to the screen that started this one before leaving.
                setResult(RESULT_OK);
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CreateLabelActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_group_label_create);
        // Must exist before loadLabels, whose callbacks write into it.
        groupData = new SaveGroupBean();
        initView();
        loadLabels();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, CreateLabelActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CreateLabelActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CreateLabelActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CreateLabelActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CreateLabelActivity.class.getName());
        super.onStop();
    }
}
