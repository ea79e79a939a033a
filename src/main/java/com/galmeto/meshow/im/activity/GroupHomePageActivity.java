/*
 * Shows one group's profile page. onCreate reads the group id from the intent and asks the
 * presenter for the group info. The presenter answers through showGroupInfo, which fills the
 * header, builds the label chips and then starts the member and news loads; those results come
 * back in showMemberList and showNewsList. A join tap shows the loading dialog and asks the
 * presenter for the group state, and a later callback such as showResponse or showMemberRemoved
 * dismisses it. The edit and dynamic screens are started for a result, and an OK return reloads
 * the info and passes OK on to this page's caller.
 */
package com.galmeto.meshow.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import com.galmeto.kkcommon.okhttp.bean.GroupInfo;
import com.galmeto.kkcommon.okhttp.bean.GroupLabelBean;
import com.galmeto.kkcommon.okhttp.bean.GroupMemberListInfo;
import com.galmeto.kkcommon.okhttp.bean.GroupNewsListBean;
import com.galmeto.kkcommon.ui.TrackedPage;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.im.adapter.GroupLabelAdapter;
import com.galmeto.meshow.im.group3.GroupInfoPresenter;
import com.galmeto.meshow.im.group2.GroupDetailView;
import com.galmeto.meshow.im.view.GroupDynamicView;
import com.galmeto.meshow.im.view.GroupMemberView;
import com.galmeto.meshow.widget.GroupHomePageButton;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@TrackedPage
@NBSInstrumented
public class GroupHomePageActivity extends BaseMvpActivity<GroupDetailView, GroupInfoPresenter> implements GroupDetailView, View.OnClickListener {

    private ImageView backButton, editButton;
    private ImageView avatarImage, flagImage;
    private TextView nameText, descText, rankText, dateText, titleText;
    private RecyclerView labelList;
    private GroupLabelAdapter labelAdapter;
    private GroupHomePageButton joinButton;
    private GroupMemberView memberView;
    private GroupDynamicView dynamicView;

    private LoadingDialog loadingDialog;

    private AppBarLayout appBarLayout;

    /**
     * True once the loaded info has a non-zero joinTime; passed to the dynamic screen as the
     * "isJoin" extra.
     */
    private boolean isJoin;

    /**
     * Starts as the intent's "id" extra (0 when absent) and is replaced by info.id each time group
     * info loads.
     */
    private long groupId;

    /**
     * Row position from the launching intent (-1 when absent), handed back unchanged in the result
     * set by showResponse.
     */
    private int position;

    /**
     * Last group info received; stays null until the first non-null showGroupInfo call and is what
     * the member screen receives as "group_info".
     */
    private GroupInfo groupInfo;

    private void initView() {
        titleText = findViewById(R.id.kk_group_home_page_text);

        dynamicView = findViewById(R.id.kk_group_home_page_dynamic);
        memberView = findViewById(R.id.kk_group_home_page_member);
        appBarLayout = findViewById(R.id.kk_group_home_page_app_bar);

        avatarImage = findViewById(R.id.kk_group_home_page_avatar);
        descText = findViewById(R.id.kk_group_home_page_desc);
        rankText = findViewById(R.id.kk_group_home_page_rank);
        flagImage = findViewById(R.id.kk_group_home_page_flag);
        dateText = findViewById(R.id.kk_group_home_page_date);
        nameText = findViewById(R.id.kk_group_home_page_name);

        backButton = findViewById(R.id.kk_group_home_page_back);
        editButton = findViewById(R.id.kk_group_home_page_edit);
        labelList = findViewById(R.id.kk_group_home_page_label);
        joinButton = findViewById(R.id.kk_group_home_page_btn);

        // Label chips scroll sideways in one row.
        labelList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        labelAdapter = new GroupLabelAdapter(0);
        labelList.setAdapter(labelAdapter);

        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        memberView.setOnClickListener(this);
        dynamicView.setOnClickListener(this);
    }

    /**
     * Returns early when AppUtil reports the activity is no longer alive; otherwise it dismisses
     * the dialog only if one exists and is showing.
     */
    private void dismissLoading() {
        if (!AppUtil.isActivityAlive(this)) return;
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    /**
     * Builds a new formatter on each call, using the default locale and time zone. Months and days
     * have no leading zero, so month 3, day 5 prints as yyyy-3-5. A null time throws
     * NullPointerException when it is unboxed.
     */
    public static String formatDate(Long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        return sdf.format(new Date(time));
    }

    private void loadGroupInfo() {
        mPresenter.loadInfo(groupId);
    }

    private void trackEvent(String eventStr) {
        EventReporter.onEvent("group_info_page", eventStr);
    }

    /**
     * The dialog is created once and reused, and show is skipped while it is already visible, so
     * repeated calls do not stack dialogs.
     */
    private void showLoading() {
        if (!AppUtil.isActivityAlive(this)) return;
        if (loadingDialog == null)
            loadingDialog = AppUtil.createLoadingDialog(this, getString(R.string.kk_loading));
        if (!loadingDialog.isShowing())
            loadingDialog.show();
    }

    /**
     * A null info shows an error dialog and leaves every view and field unchanged. The edit button
     * is shown only when identity is 2.
     */
    @Override
    public void showGroupInfo(GroupInfo info) {
        if (info == null) {
            AppUtil.showErrorDialog(this, R.string.kk_group_no_used);
            return;
        }
        this.groupInfo = info;

        groupId = info.id;
        memberView.setGroupId(groupId);
        // Members and news load only after the real id is known from the info, so both requests
        // use info.id rather than the raw intent extra.
        mPresenter.loadMembers(groupId);
        mPresenter.loadNews(groupId);

        AvatarImageLoader.loadImageWithPlaceholder(this, info.portrait, R.drawable.kk_base_im_default_image, avatarImage);
        nameText.setText(info.name);
        editButton.setVisibility(info.identity == 2 ? View.VISIBLE : View.GONE);

        // The chip list is synthetic first and server labels after: the member count uses id -1,
        // the active chip uses id -2 and appears only when active is 1, then each server label
        // follows. For example, 35 members, active 1 and two labels gives four chips: "35", the
        // active text, then the two labels.
        List<GroupLabelBean> labels = new ArrayList<>();
        labels.add(new GroupLabelBean(-1, String.valueOf(info.memberNum)));
        if (info.active == 1) {
            labels.add(new GroupLabelBean(-2, getString(R.string.kk_group_label_active)));
        }
        for (GroupLabelBean label : info.labelList) {
            labels.add(new GroupLabelBean(label.id, label.name));
        }
        labelAdapter.setNewData(labels);

        dateText.setText(formatDate(info.createTime));
        AvatarImageLoader.loadImage(this, info.bigMark, flagImage);
        // A negative rank is shown as 0. For example, -1 shows "0" and 12 shows "12".
        rankText.setText(info.prestigeRank < 0 ? String.valueOf(0) : String.valueOf(info.prestigeRank));

        descText.setText(info.desc);

        isJoin = info.joinTime != 0;
        // The join button appears only when the user has not joined (joinTime 0) and applyStatus
        // is not -1; in every other case it is hidden.
        if (info.joinTime == 0L && info.applyStatus != -1) {
            joinButton.setVisibility(View.VISIBLE);
            joinButton.setApplyStatus(info.applyStatus);
            joinButton.setOnClickListener(v -> {
                // Taps are ignored while the button is disabled, so a pending application cannot
                // be re-sent from here.
                if (!joinButton.isEnabled())
                    return;
                showLoading();
                trackEvent("join_click");
                mPresenter.loadGroupState(info.id);
            });
        } else {
            joinButton.setVisibility(View.GONE);
        }
        editButton.setVisibility(info.identity == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showMemberAdded(long groupId, String msg) {
        memberView.setVisibility(View.GONE);
    }

    /**
     * Marks the button as applied and returns RESULT_OK with the original position, so the caller
     * receives the same index it passed in.
     */
    @Override
    public void showResponse(BaseResponse response) {
        dismissLoading();
        joinButton.setApplied();
        Intent intent = new Intent();
        intent.putExtra("position", position);
        setResult(RESULT_OK, intent);
        AppUtil.showToastMessage(getString(R.string.kk_group_join_sent));
    }

    @Override
    public void showMemberList(GroupMemberListInfo listData) {
        memberView.setPageName("group_info_page");
        memberView.setVisibility(View.VISIBLE);
        // Tapping a member avatar logs the user id under this page's event name and opens that
        // user's profile.
        memberView.setMemberData(listData, info -> {
            EventReporter.onEventWithParam("group_info_page", "member_avatar_lick", "userId", String.valueOf(info.userId));
            AppUtil.openUserProfile(GroupHomePageActivity.this, info.userId);
        });
    }

    @Override
    public void showNewsList(GroupNewsListBean info) {
        // The section shows only for a non-null info with a non-empty preview list; null info or
        // an empty list hides it.
        if (info != null && info.previewNewsList != null && !info.previewNewsList.isEmpty()) {
            dynamicView.setVisibility(View.VISIBLE);
            dynamicView.setDynamicData(info.videoPathPrefix, info.pathPrefix, info.previewNewsList);
        } else {
            dynamicView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK returns matter. Request codes 18 (edit) and 25 (dynamic) mark this page OK as
        // well and reload the group info; any other code is ignored.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 18:
            case 25:
                setResult(RESULT_OK);
                loadGroupInfo(); // label 和 desc 在这 查
                break;
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Edit opens CreateLabelActivity with no extras. Member opens the manager with the cached
        // groupInfo and isHomePage true, and does not wait for a result.
        switch (v.getId()) {
            case R.id.kk_group_home_page_back:
                onBackPressed();
                break;
            case R.id.kk_group_home_page_dynamic:
                trackEvent("dynamic_more_click");
                Intent dynamic = new Intent(this, GroupDynamicActivity.class);
                dynamic.putExtra("groupId", groupId);
                dynamic.putExtra("isJoin", isJoin);
                startActivityForResult(dynamic, 25);
                break;
            case R.id.kk_group_home_page_edit:
                trackEvent("edit_click");
                startActivityForResult(new Intent(this, CreateLabelActivity.class), 18);
                break;
            case R.id.kk_group_home_page_member:
                trackEvent("member_more_lick");
                Intent intent = new Intent(GroupHomePageActivity.this, GroupMemberManagerActivity.class);
                intent.putExtra("group_info", groupInfo);
                intent.putExtra("isHomePage", true);
                startActivity(intent);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupHomePageActivity.class.getName());
        // The layout must be set before initView looks up its views, and groupId must be read
        // before loadGroupInfo sends it to the presenter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_group_home_page);
        groupId = getIntent().getLongExtra("id", 0);
        position = getIntent().getIntExtra("position", -1);
        initView();
        loadGroupInfo();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Ends the join flow's loading dialog and hides the join button.
     */
    @Override
    public void showMemberRemoved(long groupId, String msg) {
        dismissLoading();
        joinButton.setVisibility(View.GONE);
    }

    @Override
    public void showMemberMuted(long groupId, String msg) {
        dynamicView.setVisibility(View.GONE);
    }

    @Override
    public void showMemberBanned(long groupId, String msg) {
        AppUtil.showErrorDialogFinish(this, msg);
    }

    @Override
    public int getStatusBarColor() {
        return 0;
    }

    /**
     * This and the lifecycle overrides below only wrap the superclass call in performance-tracing
     * begin and end hooks.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, GroupHomePageActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window does not outlive the
        // activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(GroupHomePageActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupHomePageActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupHomePageActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupHomePageActivity.class.getName());
        super.onStop();
    }
}
