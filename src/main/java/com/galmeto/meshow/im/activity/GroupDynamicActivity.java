/*
 * Shows a squad's feed of dynamics with pull-to-refresh and paging, lets members publish, and
 * mirrors upload progress. onCreate reads groupId and isJoin from the intent, wires views in
 * initView and asks the presenter's searchMembers for a first page of 10. The presenter answers
 * through showDynamicList or showError. The page also registers with DynamicPublishManager for
 * upload progress and with CallbackManager so onResult2 can apply deletes, comment changes, like
 * states or a clear to the adapter; both registrations are dropped in onDestroy.
 * refreshPublishButton runs on resume and after uploads, and shows the history button only while
 * saved posts remain.
 */
package com.galmeto.meshow.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.struct.ItemRecord;
import com.galmeto.kkcommon.ui.TrackedPage;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.fab.SpeedDialActionItem;
import com.galmeto.kkcommon.widget.fab.SpeedDialView;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.discovery.DynamicPublishHistoryActivity;
import com.galmeto.meshow.discovery.DynamicPublishManager;
import com.galmeto.meshow.discovery.PendingPost;
import com.galmeto.meshow.dynamic.DynamicLimitPopup;
import com.galmeto.meshow.dynamic.TypedItem;
import com.galmeto.meshow.dynamic.detail.DynamicListAdapter;
import com.galmeto.meshow.dynamic.detail.LoadMoreAdapter;
import com.galmeto.meshow.im.group2.GroupDynamicView2;
import com.galmeto.meshow.im.group3.GroupMemberSearchPresenter;
import com.galmeto.meshow.util.ThemeUtils;
import com.galmeto.meshow.widget.CommentPopupWindow;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
@TrackedPage
public class GroupDynamicActivity extends BaseMvpActivity<GroupDynamicView2, GroupMemberSearchPresenter> implements GroupDynamicView2, Callback2, DynamicPublishManager.PublishListener {
    /**
     * 广场id
     */
    private long groupId;
    /**
     * 是否加入广场
     */
    private boolean isJoin;
    private View dynamicView;
    private DynamicListAdapter dynamicAdapter;
    private SwipeRefreshLayout refreshLayout;
    private ListView dynamicList;
    private ViewStub uploadStub;
    private ImageView publishButton;
    /**
     * Holds the last list given to showDynamicList, except for empty load-more pages. onResult2
     * uses it only to tell whether anything has loaded.
     */
    private List<TypedItem> dynamics;
    private AnimProgressBar loadingBar;
    private SpeedDialView publishFab;
    private PopupLayer dynamicPopup;
    private View anchorView;
    private ProgressBar uploadProgress;
    private TextView uploadProgressText;

    private View uploadErrorView;
    /**
     * Built on the first comment click and reused after that.
     */
    CommentPopupWindow popupMenu;
    /**
     * Key from CallbackManager.register, nulled once it has been unregistered in onDestroy.
     */
    private String registrationKey;
    private Handler handler;

    private void initView() {
        handler = new Handler();
        DynamicPublishManager.getInstance().addListener(this);
        publishButton = findViewById(R.id.right_bt);
        publishButton.setImageResource(R.drawable.kk_publishing_icon);
        // Starts hidden. Only refreshPublishButton shows it, when saved posts exist.
        publishButton.setVisibility(View.GONE);
        registrationKey = CallbackManager.getInstance().register(this);

        initTitleBar(getString(R.string.kk_Squad_Status));
        anchorView = findViewById(R.id.kk_group_dynamic_anchor);
        dynamicView = findViewById(R.id.kk_group_dynamic_view);
        dynamicPopup = new PopupLayer(dynamicView);
        refreshLayout = findViewById(R.id.kk_group_dynamic_refresh);
        refreshLayout.setColorSchemeColors(ResourceUtil.getColor(R.color.kk_color_theme));
        dynamicList = findViewById(R.id.kk_group_dynamic_lv);
        dynamicAdapter = new DynamicListAdapter(this, dynamicList);
        dynamicList.setAdapter(dynamicAdapter);
        loadingBar = findViewById(R.id.kk_group_dynamic_loading);
        publishFab = findViewById(R.id.kk_group_dynamic_fab);

        // Pull-to-refresh reloads from index 0 with 10 items as a first page, so the results go to
        // appendData rather than appendLastPage.
        refreshLayout.setOnRefreshListener(() -> mPresenter.searchMembers(groupId, 0, 10, false));

        // Load-more passes the adapter's own index and count with isLoadMore true, which routes
        // the results to appendLastPage.
        dynamicAdapter.setOnLoadMoreListener((index, countPerPage) -> mPresenter.searchMembers(groupId, index, countPerPage, true));

        loadingBar.setRetryClickListener(v -> {
            loadingBar.showLoading();
            mPresenter.searchMembers(groupId, 0, 10, false);
        });

        dynamicAdapter.setShareListener(item -> {
            // The dismiss listener is set before the popup is shown, so the 0.5 dim applied below
            // is always undone to 1.0 when it closes.
            dynamicPopup.setOnDismissListener(() -> AppUtil.setWindowAlpha(GroupDynamicActivity.this, 1.0f));
            AppUtil.showPopupWithClick(GroupDynamicActivity.this, dynamicPopup, item, 5);
            AppUtil.setWindowAlpha(GroupDynamicActivity.this, 0.5f);
        });

        dynamicAdapter.setCommentListener((view, commentObj) -> {
            // The anchor is read only when the popup is first built. Later clicks just swap in the
            // news object and a callback bound to the clicked view.
            if (popupMenu == null) {
                popupMenu = new CommentPopupWindow(GroupDynamicActivity.this, anchorView, commentObj);
            }
            popupMenu.setUserNews(commentObj);
            popupMenu.setCommentCallback(new DynamicCommentListener(GroupDynamicActivity.this, view));
            popupMenu.showAtLocation(dynamicView, Gravity.BOTTOM, 0, 0);
        });

        publishFab.setMainFabOpenedBackgroundColor(ThemeUtils.getThemeColor());
        publishFab.setMainFabClosedBackgroundColor(ThemeUtils.getThemeColor());
        publishFab.addActionItem(new SpeedDialActionItem.Builder(R.id.fab_dynamic_pic, R.drawable.kk_dynamic_fab_pic)
                .setFabBackgroundColor(ThemeUtils.getThemeColor())
                .create());
        publishFab.addActionItem(new SpeedDialActionItem.Builder(R.id.fab_dynamic_video, R.drawable.kk_dynamic_fab_video)
                .setFabBackgroundColor(ThemeUtils.getThemeColor())
                .create());
        publishFab.addActionItem(new SpeedDialActionItem.Builder(R.id.fab_dynamic_camera, R.drawable.kk_dynamic_fab_camera)
                .setFabBackgroundColor(ThemeUtils.getThemeColor())
                .create());
        // Each action id opens one publish entry point.
        publishFab.setOnActionSelectedListener(actionItem -> {
            switch (actionItem.getId()) {
                case R.id.fab_dynamic_camera:
                    // 照相机
                    openCamera();
                    break;
                case R.id.fab_dynamic_pic:
                    // 图片
                    openPicturePicker();
                    break;
                case R.id.fab_dynamic_video:
                    // 视频
                    openVideoPicker();
                    break;
            }

            return false;
        });
        publishFab.setOnChangeListener(new SpeedDialView.OnChangeListener() {
            @Override
            public boolean onMainActionSelected() {
                // Guests are sent to login instead of the action menu. Others wait on an
                // asynchronous permission check: a block shows the limit popup, and an allow calls
                // open().
                if (CommonSetting.getInstance().isGuest()) {
                    startActivity(new Intent(GroupDynamicActivity.this, UserLogin.class));
                    return true;
                } else {
                    DynamicLimitPopup.getInstance().checkPermission(new DynamicLimitPopup.LimitCallback() {
                        @Override
                        public void onBlocked(DynamicLimitPopup.LimitState state) {
                            DynamicLimitPopup.getInstance().show(dynamicView);
                        }

                        @Override
                        public void onAllowed() {
                            publishFab.open();
                        }
                    });
                    return true;
                }
            }

            @Override
            public void onToggleChanged(boolean isOpen) {
            }
        });
        publishButton.setOnClickListener((v) -> startActivity(new Intent(GroupDynamicActivity.this, DynamicPublishHistoryActivity.class)));

        // The stub is inflated once here, so the progress views can only be found after this call.
        // Once a ViewStub is inflated, its setVisibility applies to the inflated layout, which is
        // how later code shows and hides the upload bar.
        uploadStub = findViewById(R.id.stub_progress);
        View uploadView = uploadStub.inflate();
        uploadProgress = findViewById(com.galmeto.bangim.R.id.progress);
        uploadProgressText = findViewById(R.id.progress_txt);
        uploadErrorView = findViewById(R.id.dynamic_upload_error);
        uploadStub.setVisibility(View.GONE);
        // Tapping the upload bar opens the publish history and hides the bar.
        uploadView.setOnClickListener(v -> {
            startActivity(new Intent(GroupDynamicActivity.this, DynamicPublishHistoryActivity.class));
            uploadStub.setVisibility(View.GONE);
        });
    }

    /**
     * The three openers differ only in the mode value passed to AppUtil.openPublish.
     */
    public void openCamera() {
        AppUtil.openPublish(this, 2);
    }

    public void openPicturePicker() {
        AppUtil.openPublish(this, 1);
    }

    public void openVideoPicker() {
        AppUtil.openPublish(this, 3);
    }

    @Override
    public void onComplete(Long id) {
        // View work is moved onto the UI thread. When the upload views were found, the bar stays
        // visible with the error view in place of the progress and text. The publish button is
        // refreshed either way.
        runOnUiThread(() -> {
            if (uploadProgress != null) {
                uploadStub.setVisibility(View.VISIBLE);
                uploadProgress.setVisibility(View.GONE);
                uploadProgressText.setVisibility(View.GONE);
                uploadErrorView.setVisibility(View.VISIBLE);
            }
            refreshPublishButton();
        });
    }

    @Override
    public void onProgress(Long progress, Long total, Long taskId) {
        runOnUiThread(() -> {
            uploadStub.setVisibility(View.VISIBLE);
            uploadProgressText.setVisibility(View.VISIBLE);
            uploadProgressText.setText(getString(R.string.kk_dynamic_uploading));
            uploadProgress.setVisibility(View.VISIBLE);
            uploadErrorView.setVisibility(View.GONE);
            // Float division gives the percentage: 512 of 2048 gives 0.25, then 25. With total 0
            // the division yields NaN or infinity, which the int cast turns into 0 or
            // Integer.MAX_VALUE.
            int progressPercent = (int) ((progress * 1.0f / total) * 100);
            uploadProgress.setProgress(progressPercent);
        });
    }

    @Override
    public void onResult2(ResponseParser result) throws Exception {
        if (result.getType() == 20006003) {//删除动态
            // Ignored when nothing has been loaded yet. dynamics holds the last list passed to
            // showDynamicList, skipping empty load-more pages.
            if (dynamics == null || dynamics.size() == 0)
                return;
            // Only a zero code removes the item by its newsId, and setResult(RESULT_OK) then tells
            // the opener that the list changed.
            if (result.getCode() == 0) {
                long newsid = (Long) result.getExtra("newsId");
                if (dynamicAdapter != null) {
                    dynamicAdapter.removeDynamic(newsid);
                }
                setResult(RESULT_OK);
            }
        } else if (result.getType() == -65518) {
            // The comment and like branches act only when the message is a CallMessage carrying a
            // non-null ItemRecord.
            if (result instanceof CallMessage) {
                ItemRecord itemRecord = (ItemRecord) ((CallMessage) result).getPayload();
                if (itemRecord != null && dynamicAdapter != null) {
                    dynamicAdapter.updateComment(itemRecord);
                }
            }
        } else if (result.getType() == -65519) {
            if (result instanceof CallMessage) {
                ItemRecord itemRecord = (ItemRecord) ((CallMessage) result).getPayload();
                if (itemRecord != null && dynamicAdapter != null) {
                    dynamicAdapter.insertComment(itemRecord);
                }
            }
        } else if (result.getType() == -65516) {
            // Empties the adapter with no further condition.
            dynamicAdapter.clearData();
        } else if (result.getType() == 20006006) {
            if (result.getCode() == 0) {
                // The removed comment arrives as the NewsComment extra, and anything that is not a
                // ChatItem is ignored.
                if ((result.getExtra("NewsComment") instanceof ChatItem)) {
                    ChatItem chatItem = (ChatItem) result.getExtra("NewsComment");
                    if (chatItem != null && dynamicAdapter != null) {
                        dynamicAdapter.removeComment(chatItem);
                    }
                }
            }
        } else if (result.getType() == -65481) {
            if (result instanceof CallMessage) {
                ItemRecord itemRecord = (ItemRecord) ((CallMessage) result).getPayload();
                if (itemRecord != null && dynamicAdapter != null) {
                    dynamicAdapter.updateLikeState(itemRecord);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupDynamicActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_group_dynamic);
        // Missing extras give groupId 0 and isJoin false. With isJoin false, showDynamicList never
        // reveals the FAB and refreshPublishButton returns early.
        groupId = getIntent().getLongExtra("groupId", 0);
        isJoin = getIntent().getBooleanExtra("isJoin", false);
        initView();
        // First page load. It must follow initView, because the responses use the adapter and
        // views created there.
        mPresenter.searchMembers(groupId, 0, 10, false);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DynamicPublishManager.removeListener(this);
        // The key is nulled after unregistering, so it is used only once.
        if (registrationKey != null) {
            CallbackManager.getInstance().unregister(registrationKey);
            registrationKey = null;
        }
        if (handler != null) {
            // 移除消息队列
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupDynamicActivity.class.getName());
        super.onResume();
        // Re-checked on every resume, so coming back from the history screen updates the button.
        refreshPublishButton();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * 判断是否有未上传成功的动态
     */
    public void refreshPublishButton() {
        // Guests never see the button, and for non-members it is left as it is, hidden since
        // initView. With saved posts it is shown at once, then refreshStatus reports the current
        // posts asynchronously and hides it if none remain. For example, two saved posts that
        // refreshStatus reports as zero end with the button hidden.
        if (publishButton == null) {
            return;
        }
        if (CommonSetting.getInstance().isGuest()) {
            publishButton.setVisibility(View.GONE);
            return;
        }
        if (!isJoin) {
            return;
        }
        List<PendingPost> list = DynamicPublishManager.getInstance().loadSavedDynamics();
        if (list != null && list.size() > 0) {
            publishButton.setVisibility(View.VISIBLE);
            DynamicPublishManager.getInstance().refreshStatus(posts -> {
                if (posts != null && posts.size() > 0) {
                    publishButton.setVisibility(View.VISIBLE);
                } else {
                    publishButton.setVisibility(View.GONE);
                }
            });
        } else {
            publishButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError(String msg) {
        // Stops the refresh spinner and turns the loading bar into a retry view showing the
        // message. The adapter is not touched here.
        refreshLayout.setRefreshing(false);
        loadingBar.setRetryView(msg);
    }

    @Override
    public void showDynamicList(List<TypedItem> list, boolean success, boolean isLoadMore) {
        // The FAB appears on the first result only for members, and once it is visible this check
        // is skipped.
        if (publishFab.getVisibility() == View.GONE) {
            if (isJoin) publishFab.setVisibility(View.VISIBLE);
        }
        refreshLayout.setRefreshing(false);
        loadingBar.hideAll();
        // An empty load-more page does not replace dynamics, so onResult2 still sees earlier
        // items. A first page of 10 followed by an empty page leaves dynamics holding the 10.
        if (!isLoadMore || (list != null && !list.isEmpty())) {
            dynamics = list;
        }
        // On success a page is added: as the last page for load-more, or through appendData
        // otherwise. On failure the adapter is reset with setDataAndTotal, no total limit and page
        // size 10, and an empty list also shows the no-data image.
        if (success) {
            if (isLoadMore) {
                dynamicAdapter.appendLastPage(list);
            } else {
                dynamicAdapter.appendData(list);
            }
        } else {
            if (list == null || list.isEmpty()) {
                loadingBar.showNoDataImage();
            }
            dynamicAdapter.setDataAndTotal(list, LoadMoreAdapter.NO_LIMIT, 10);
        }
    }

    @Override
    public void onSuccess(JSONObject result) {
    }

    @Override
    public void onError(Throwable ex, JSONObject result) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, GroupDynamicActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(GroupDynamicActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupDynamicActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupDynamicActivity.class.getName());
        super.onStop();
    }
}
