/*
 * Room-management menu screen with three entries: posters, the room manager list and the
 * blacklist, each opening its own screen and reporting a click event under "room_manager". On
 * creation it wires those click handlers, then decides whether the poster row is made visible: a
 * local level of 7 or more does it at once, otherwise a signed-talent query must come back with
 * state 3. Whenever the row is made visible, the poster count is fetched and written as "(n/9)"
 * into posterCountView. The poster screen is started for result with request code 3025, and
 * onActivityResult reloads the count when that screen returns result code 17.
 */
package com.galmeto.meshow.main.roommanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.QueryIfSignedTalentReq;
import com.galmeto.kkcommon.struct.QueryIfSignedTalentBean;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.main.PostersListActivity;
import com.galmeto.meshow.main.blacklist.BlackListActivity;
import com.galmeto.meshow.main.roommanagerlist.RoomManagerListActivity;
import com.galmeto.meshow.room.http.reqtask.GetPosterCountReq;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

/**
 * 房间管理
 *
 */
@NBSInstrumented
public class RoomManagerActivity extends BaseActivity {

    /**
     * Assigned in initViews and written later from the poster count callback, which is why
     * setPosterCount checks it for null.
     */
    private TextView posterCountView;

    private void initViews() {
        //标题栏
        initTitleBar(R.string.kk_room_info_manager);
        findViewById(R.id.poster_rl)
                .setOnClickListener(v -> {
                    // Request code 3025 must match the check in onActivityResult, or the count
                    // will not refresh after returning from the poster list.
                    startActivityForResult(new Intent(this, PostersListActivity.class), 3025);
                    EventReporter.reportEvent("room_manager", "room_manager_poster");
                });
        posterCountView = findViewById(R.id.poster_count);
        findViewById(R.id.room_manager)
                .setOnClickListener(view -> {
                    startActivity(new Intent(this, RoomManagerListActivity.class));
                    EventReporter.reportEvent("room_manager", "room_manager_rmg");
                });
        findViewById(R.id.kk_setting_black_list_layout)
                .setOnClickListener(view -> {
                    startActivity(new Intent(this, BlackListActivity.class));
                    EventReporter.reportEvent("room_manager", "room_manager_black_list");
                });
    }

    /**
     * 查询是否为签约达人，状态为3时执行回调
     */
    private void checkSignedTalent(Action completedAction) {
        // The callback runs only when the request succeeds, the data is non-null and state equals
        // 3; any other outcome, including a failed request, does nothing, so the poster row keeps
        // the visibility it already has.
        RequestDispatcher.getInstance().submit(
                new QueryIfSignedTalentReq(this, bean -> {
                    if (bean.isSuccess()) {
                        QueryIfSignedTalentBean userInfo = bean.getData();
                        if (userInfo != null && userInfo.state == 3) {
                            if (completedAction != null) {
                                completedAction.run();
                            }
                        }
                    }
                }));
    }

    /**
     * 获取海报数量
     */
    private void loadPosterCount() {
        RequestDispatcher.getInstance().submit(
                new GetPosterCountReq(this, baseRespBean -> {
                    // A failed request leaves the count text unchanged.
                    if (baseRespBean.isSuccess()) {
                        setPosterCount(baseRespBean.posterCount);
                    }
                }));
    }

    /**
     * 等级达到7时直接显示海报入口，否则查询签约达人状态
     */
    private void checkPosterPermission() {
        // Level 7 and above skips the server check; both branches run the same two steps, one
        // immediately and one inside the signed-talent callback.
        if (LocalSettings.getInstance().getLevel() >= 7) {
            findViewById(R.id.poster_rl).setVisibility(View.VISIBLE);
            loadPosterCount();
        } else {
            checkSignedTalent(() -> {
                findViewById(R.id.poster_rl).setVisibility(View.VISIBLE);
                loadPosterCount();
            });
        }
    }

    /**
     * 设置海报个数
     *
     * @param posterCount 海报个数
     */
    private void setPosterCount(int posterCount) {
        // Negative counts are clamped, so -1 is shown as "(0/9)" while 4 is shown as "(4/9)"; the
        // denominator is always the literal 9.
        if (posterCount < 0) {
            posterCount = 0;
        }
        if (posterCountView != null) {
            posterCountView.setText("(" + posterCount + "/" + "9" + ")");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the screen started with 3025 that also sets result code 17 reloads
        // the count; any other result keeps the old text.
        if (requestCode == 3025 && resultCode == 17) {
            //从海报列表返回之后，重新获取数量
            loadPosterCount();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after checkPosterPermission, so the traced
        // span covers layout inflation and all setup calls.
        NBSTraceEngine.startTracing(RoomManagerActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_room_info_manager);
        // initViews must run before checkPosterPermission, because it assigns posterCountView,
        // which the count callback writes to.
        initViews();
        checkPosterPermission();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, RoomManagerActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(RoomManagerActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        // Each lifecycle override only wraps the superclass call in the instrumentation library's
        // begin and end hooks.
        NBSAppInstrumentation.activityResumeBeginIns(RoomManagerActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(RoomManagerActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(RoomManagerActivity.class.getName());
        super.onStop();
    }

}
