/*
 * Screen that shows the user's skill application status as a single-item list. The item type is
 * chosen from the server's checkState. loadApplyStatus fills the list, and child clicks on the
 * items start a reload, open the sign-agreement screen, or start a live push. Picking a skill type
 * opens SkillUploadActivity only when checkState is 2. Results from the upload and sign screens
 * come back through onActivityResult, which reloads the status or closes the screen. A ProgressBar
 * is the adapter's empty view, so clearing the data shows it as a loading indicator, and after an
 * error it becomes a tap-to-retry target.
 */
package com.galmeto.meshow.main.skill;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.apply.agreement.SignAgreementActivity;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.StarTalentApplyParameter;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.main.LivePushLauncher;
import com.galmeto.meshow.main.skill.adapter.SkillStatusAdapter;
import com.galmeto.meshow.main.skill.entity.SkillStatusItem;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class SkillStatusActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private SkillStatusAdapter adapter;
    private ProgressBar loadingView;
    private List<SkillStatusItem> statusItems;
    /**
     * Replaced by the server's list on every successful load; it stays empty until then.
     */
    private List<StarTalentApplyParameter.StarTypeList> starTypes;
    private LivePushLauncher talentDialog;
    private View rootView;
    /**
     * The last checkState from the server; it decides how a picked skill type is handled.
     */
    private int checkState;

    /**
     * 统计埋点
     */
    private void trackEvent(String action, String... params) {
        EventReporter.reportClickWithParams("skill_verify_page", action, params);
    }
    private void trackClick(String action) {
        EventReporter.reportClick("skill_verify_page", action);
    }

    /**
     * Must run before loadApplyStatus, because the load callback writes into statusItems and the
     * adapter created here.
     */
    private void initView() {
        statusItems = new ArrayList<>();
        initTitleBar(getString(R.string.kk_skill_status_title));
        starTypes = new ArrayList<>();
        rootView = findViewById(R.id.kk_skill_status_root);
        recyclerView = (RecyclerView) findViewById(R.id.kk_skill_status_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadingView = new ProgressBar(this);
        adapter = new SkillStatusAdapter(statusItems);
        // While the list is empty the adapter shows this ProgressBar, so setting null data
        // elsewhere works as showing a loading state.
        adapter.setEmptyView(loadingView);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            int id = view.getId();
            if (id == R.id.kk_skill_status_become_sign) {
                trackClick("apply_sign_click");
                // The sign result comes back with REQ_CODE_SIGN_AGREEMENT and closes this screen
                // when it is RESULT_OK.
                startActivityForResult(new Intent(this, SignAgreementActivity.class), REQ_CODE_SIGN_AGREEMENT);
            } else if (id == R.id.kk_skill_failed_again) {
                trackClick("again_click");
                // Empties the list to bring back the loading indicator, then asks for the status
                // again with isRenew set to 1.
                runOnUiThread(() -> adapter.setNewData(null));
                loadApplyStatus(1);
            } else if (id == R.id.kk_skill_success_go) {
                trackClick("live_click");
                if (talentDialog == null)
                    talentDialog = new LivePushLauncher(this, rootView);
                talentDialog.startLive();
                // -1 is Activity.RESULT_OK, so the caller sees a successful result before this
                // screen closes.
                SkillStatusActivity.this.setResult(-1);
                onBackPressed();
            }
        });

        // Null types are ignored. When checkState is 2, the type's id and name go to the upload
        // screen. In any other state, the list is replaced by one item of type 4 that holds the
        // same type list.
        adapter.setListener(starType -> {
            if (starType == null)
                return;
            trackEvent("type_click", "id", String.valueOf(starType.id));
            if (checkState == 2) {
                Intent intent = new Intent(this, SkillUploadActivity.class);
                intent.putExtra("id", starType.id);
                intent.putExtra("name", starType.name);
                startActivityForResult(intent, REQ_CODE_SKILL_UPLOAD);
            } else {
                runOnUiThread(() -> {
                    statusItems.clear();
                    statusItems.add(new SkillStatusItem(starTypes, 4));
                    adapter.setNewData(statusItems);
                    trackClick("not_sign_click");
                });
            }
        });

        findViewById(R.id.kk_contact_facebook).setOnClickListener(v -> {
            trackClick("facebook_click");
            AppUtil.openFacebook(this);
        });
    }

    /**
     * On success, checkState picks the single item shown: 3 gives item 1, 4 gives item 2, 5 gives
     * the reject reason as item 3, and any other value, such as 2, gives the type list as item 0.
     * For example, checkState 5 with a reason shows one item carrying that reason.
     */
    private void loadApplyStatus(int isRenew) {
        KkApiClient.getInstance().getStarTalentApplyParameter(isRenew, new ResponseCallback<StarTalentApplyParameter>() {

            @Override
            public void onSuccess(StarTalentApplyParameter parameter) {
                // Clearing first keeps the list at exactly one item after every load, even when
                // reloads repeat.
                statusItems.clear();
                starTypes = parameter.starTypeList;
                checkState = parameter.checkState;
                switch (checkState) {
                    case 3:
                        statusItems.add(new SkillStatusItem(1));
                        break;
                    case 4:
                        statusItems.add(new SkillStatusItem(2));
                        break;
                    case 5:
                        statusItems.add(new SkillStatusItem(parameter.rejectReason, 3));
                        break;
                    default:
                        statusItems.add(new SkillStatusItem(starTypes, 0));
                        break;
                }
                adapter.setNewData(statusItems);
            }

            @Override
            public void onError(long errorCode, String message) {
                runOnUiThread(() -> {
                    Toast.makeText(SkillStatusActivity.this, message, Toast.LENGTH_SHORT).show();
                    // On failure the loading view becomes a retry button that uses the same
                    // isRenew. The listener is removed before the new request, so one tap sends
                    // only one request.
                    loadingView.setOnClickListener(v -> {
                        loadingView.setOnClickListener(null);
                        loadApplyStatus(isRenew);
                    });
                });
            }
        });
    }


    /**
     * Request codes that tell the sign-agreement and skill-upload results apart in
     * onActivityResult.
     */
    private static final int REQ_CODE_SIGN_AGREEMENT = 0x22;
    private static final int REQ_CODE_SKILL_UPLOAD = 0x21;
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Cancelled or failed results from either screen are ignored and leave the current list as
        // it is.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case REQ_CODE_SKILL_UPLOAD:
                // After an upload, the list is cleared to show the loading indicator, then the
                // status is loaded with isRenew 0 so the new review state appears.
                runOnUiThread(() -> adapter.setNewData(null));
                //上传成功，显示审核状态
                loadApplyStatus(0);
                break;
            case REQ_CODE_SIGN_AGREEMENT:
                //签约成功后关闭当前页面
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing calls wrap each lifecycle callback; the screen's own setup sits between them.
        NBSTraceEngine.startTracing(SkillStatusActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_skill_status);

        initView();
        loadApplyStatus(0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SkillStatusActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SkillStatusActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SkillStatusActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SkillStatusActivity.class.getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,SkillStatusActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }
}
