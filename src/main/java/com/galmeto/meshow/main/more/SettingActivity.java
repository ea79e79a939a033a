/*
 * Runs the settings screen: it wires each row to a child screen, a web page, a version check or an
 * action, and keeps the rows in step with the visitor or logged-in state read from LocalSettings.
 * Logout moves through a Handler and the EventManager: the no-token path runs LogoutTask, which
 * posts a 10001025 message, and onMessage turns a zero result for that type into onLogoutDone. The
 * cache size is computed off the main thread by CacheSizeTask unless the stored value is still
 * valid, and clearing the cache cancels that task first. IM message settings come back through
 * onActivityResult and are saved only after the server request succeeds.
 */
package com.galmeto.meshow.main.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.parser.VersionCheckParser;
import com.galmeto.kkcommon.struct.ErrorData;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.DialogKit;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.WebPageDialog;
import com.galmeto.meshow.room.http.HttpManager;
import com.galmeto.meshow.room.http.request.ImSettingRequest;
import com.galmeto.meshow.room.mode.UploadTaskManager;
import com.galmeto.meshow.room.sns.httpparser.ResultCodeParser;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.lang.ref.WeakReference;

/**
 * Registered as an EventManager listener from onCreate until onDestroy, so onMessage receives the
 * message types it switches on while the screen exists.
 */
@NBSInstrumented
public class SettingActivity extends BaseActivity implements
        EventManager.Listener {

    private final String logTag = SettingActivity.class.getSimpleName();

    /**
     * Id returned by addListener in onCreate; onDestroy removes the listener with it and then
     * nulls it, so the removal happens once.
     */
    private String listenerId;
    private RelativeLayout loginView;
    private ProgressBar clearCacheProgressBar;
    private TextView clearCacheSizeText;
    /**
     * Holds a running CacheSizeTask only when the stored size was dirty at start; the clear-cache
     * task and onDestroy cancel it so a late size result cannot overwrite the label.
     */
    private AsyncTask cacheSizeTask;
    /**
     * Replaced by every showLoadingDialog call, so dismissLoadingDialog and onDestroy can only
     * close the most recent dialog.
     */
    private LoadingDialog loadingDialog;
    private TextView imSettingText;
    private View imSettingView;
    private View imLineView;
    private View countBindView;
    private TextView curVersionText;
    private ImageView newVersionImage;
    /**
     * Set only by the check-version click and cleared by the first 10007002 message after it, so
     * version results not started from this screen are ignored here.
     */
    private boolean checkingVersion = false; // 检测版本是否要提示
    private View roomAnimView;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 2) {
                new LogoutTask(SettingActivity.this).execute();
            } else if (msg.what == 1) {
                onLogoutDone();
            } else if (msg.what == 3) {
                // Makes the no-token path end in onMessage's 10001025 branch, which goes on to
                // code 1 only when the message's result code is 0.
                EventManager.getInstance().post(new AppMessage(10001025, 0L, 0, null, null, null));
            }
            super.handleMessage(msg);
        }
    };

    /**
     * An empty or null token skips HttpManager and runs the local cleanup via message 2; otherwise
     * the dialog shown here stays up until onMessage handles a 10001025 message and dismisses it.
     */
    private void logout() {
        if (TextUtils.isEmpty(LocalSettings.getInstance().getToken())) {
            Message msg = handler.obtainMessage(2);
            handler.sendMessage(msg);
        } else {
            showLoadingDialog(getString(R.string.more_setting_logout_ing));
            HttpManager.getInstance().logout();
        }
    }


    /**
     * The dialog cannot be cancelled by back or an outside touch, so the user waits for logout or
     * cache clearing to end.
     */
    private void showLoadingDialog(String dlgText) {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(dlgText);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * Finds views and attaches click listeners; it must run after setContentView and before
     * onCreate uses newVersionImage and curVersionText, which are assigned here. Rows that need
     * the network check getNetworkType() > 0 first and show a no-network message otherwise.
     */
    private void initViews() {
        RelativeLayout.OnClickListener backOnClickListener = new RelativeLayout.OnClickListener() {
            public void onClick(View arg0) {
                // Each click handler is bracketed by onClickEventEnter and onClickEventExit so the
                // NBS instrumentation records the whole click.
                NBSActionInstrumentation.onClickEventEnter(arg0, this);
                SettingActivity.this.finish();
                EventReporter.report(SettingActivity.this, "160", "98");
                NBSActionInstrumentation.onClickEventExit();
            }
        };
        initTitleBar(getString(R.string.menu_setting_text), backOnClickListener, null);

        curVersionText = (TextView) findViewById(com.galmeto.future.R.id.cur_version);
        newVersionImage = (ImageView) findViewById(com.galmeto.future.R.id.new_version_image);
        countBindView = findViewById(com.galmeto.future.R.id.count_bind);
        countBindView.setOnClickListener(new RelativeLayout.OnClickListener() {
            public void onClick(View arg0) {
                NBSActionInstrumentation.onClickEventEnter(arg0, this);
                if(AppUtil.getNetworkType(SettingActivity.this) > 0){
                    // Visitors get a login hint instead of the bind screen; request code 10 is not
                    // matched in onActivityResult, but a result code of 10 coming back closes this
                    // screen there.
                    if(LocalSettings.getInstance().isVisitor()){
                        AppUtil.showMessageDialog(SettingActivity.this, getString(com.galmeto.future.R.string.login_dialog_hint));
                    }else{
                        Intent intent = new Intent(SettingActivity.this, BindActivity.class);
                        startActivityForResult(intent, 10);
                        EventReporter.report(SettingActivity.this, "160", "16003");
                    }
                }else {
                    AppUtil.showToastResId(com.galmeto.future.R.string.kk_error_no_network);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        roomAnimView = findViewById(com.galmeto.future.R.id.room_anim);
        roomAnimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                Intent intent = new Intent(SettingActivity.this, RoomAnimationSet.class);
                startActivity(intent);
                EventReporter.report(SettingActivity.this, "160", "16004");
                NBSActionInstrumentation.onClickEventExit();
            }
        });
		   findViewById(com.galmeto.future.R.id.notify_setting).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                    NBSActionInstrumentation.onClickEventEnter(arg0, this);
				  	Intent intent = new Intent(SettingActivity.this, NotifySettingActivity.class);
					startActivity(intent);
					EventReporter.report(SettingActivity.this, "160", "16005");
                    NBSActionInstrumentation.onClickEventExit();
	            }
        });
        // 帮助 和反馈
        findViewById(com.galmeto.future.R.id.faq_ly).setOnClickListener(new RelativeLayout.OnClickListener() {
            public void onClick(View arg0) {
                NBSActionInstrumentation.onClickEventEnter(arg0, this);
                WebPageDialog webPage = new WebPageDialog();
                webPage.setContext(SettingActivity.this);
                webPage.setTitle(SettingActivity.this.getString(com.galmeto.future.R.string.kk_feed_back_faq));
                String url = ServerUrl.FEEDBACK_FAQ.getUrl();
                AppUtil.checkUrl(url);
                webPage.setUrl(url);
                webPage.show();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // check soft
        if (!AppUtil.isVersionCheckHidden() && Build.VERSION.SDK_INT >= 14) {
            if (findViewById(com.galmeto.future.R.id.check_version) != null) {
                findViewById(com.galmeto.future.R.id.check_version).setVisibility(View.VISIBLE);
                findViewById(com.galmeto.future.R.id.check_version).setOnClickListener(new RelativeLayout.OnClickListener() {
                    public void onClick(View arg0) {
                        NBSActionInstrumentation.onClickEventEnter(arg0, this);
                        if(AppUtil.getNetworkType(SettingActivity.this) > 0){
                            AppUtil.showContextToast(SettingActivity.this, com.galmeto.future.R.string.loading_check_soft);
                            com.galmeto.meshow.VersionUpdateManager.getInstance().checkVersion(true, SettingActivity.this);
                            // Set after the check starts so the next 10007002 result is handed to
                            // VersionUpdateManager in onMessage.
                            checkingVersion = true;
                            EventReporter.report(SettingActivity.this, "160", "16007");
                        }else {
                            AppUtil.showContextToast(SettingActivity.this, com.galmeto.future.R.string.kk_error_no_network);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }

                });

            }
        } else {
            if (findViewById(com.galmeto.future.R.id.check_version) != null) {
                findViewById(com.galmeto.future.R.id.check_version).setVisibility(View.GONE);
            }
        }

        findViewById(com.galmeto.future.R.id.about_view).setOnClickListener(new RelativeLayout.OnClickListener() {
            public void onClick(View arg0) {
                NBSActionInstrumentation.onClickEventEnter(arg0, this);
                if(AppUtil.getNetworkType(SettingActivity.this) > 0){
                    Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
                    startActivity(intent);
                    EventReporter.report(SettingActivity.this, "160", "16008");
                }else {
                    AppUtil.showContextToast(SettingActivity.this, com.galmeto.future.R.string.kk_error_no_network);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        loginView = (RelativeLayout) findViewById(com.galmeto.future.R.id.login_view);

        clearCacheProgressBar = (ProgressBar) findViewById(com.galmeto.future.R.id.clear_cache_progress_bar);
        clearCacheSizeText = (TextView) findViewById(com.galmeto.future.R.id.clear_cache_size);

        // A dirty stored size is recomputed in the background with the progress bar left showing;
        // otherwise the stored text is shown at once and the bar hidden.
        if (LocalSettings.getInstance().isCacheSizeDirty()) {
            cacheSizeTask =  new CacheSizeTask(this).execute();
        }else{
            if (clearCacheProgressBar != null)
                clearCacheProgressBar.setVisibility(View.GONE);
            clearCacheSizeText.setText(LocalSettings.getInstance().getCacheSize());
        }
        imSettingView = findViewById(com.galmeto.future.R.id.im_setting);
        imSettingText = (TextView) findViewById(com.galmeto.future.R.id.im_setting_text);
        imLineView = findViewById(com.galmeto.future.R.id.line_im);
        imSettingView.setOnClickListener(new RelativeLayout.OnClickListener() {
            public void onClick(View arg0) {
                NBSActionInstrumentation.onClickEventEnter(arg0, this);
                if(AppUtil.getNetworkType(SettingActivity.this) > 0){
                    Intent intent = new Intent(SettingActivity.this, ImSettingActivity.class);
                    // Request code 1 is the one onActivityResult reads the IM setting extras for.
                    startActivityForResult(intent, 1);
                    EventReporter.report(SettingActivity.this, "160", "16008");
                }else {
                    AppUtil.showToastResId(com.galmeto.future.R.string.kk_error_no_network);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Visitors lose the bind and IM rows and their dividers; onResume repeats this check on
        // every resume.
        if (LocalSettings.getInstance().isVisitor()) {
            if (countBindView != null)
                countBindView.setVisibility(View.GONE);
            if (imSettingView != null)
                imSettingView.setVisibility(View.GONE);
            if (imLineView != null)
                imLineView.setVisibility(View.GONE);
            if (findViewById(com.galmeto.future.R.id.line1) != null)
                findViewById(com.galmeto.future.R.id.line1).setVisibility(View.GONE);
        }

        findViewById(com.galmeto.future.R.id.kk_review_us_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                AppUtil.openAppReview();
                AppUtil.markClicked(SettingActivity.this, 10000023L);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        findViewById(com.galmeto.future.R.id.kk_jump_fb_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                AppUtil.openFacebookPage(SettingActivity.this);
                AppUtil.markClicked(SettingActivity.this, 10000031L);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Checks existence and visibility first, so it can be called from the logout result and the
     * task callbacks even when no dialog was shown.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Reached through handler code 1, which onMessage sends after a 10001025 message with result
     * 0: clears the cached user info, posts 2007 and 2035 for other listeners, resets HttpManager
     * and statistics, then returns to the main screen and closes this one.
     */
    private void onLogoutDone() {

        LocalSettings.getInstance().setUserInfo(null);

        EventManager.getInstance().post(new AppMessage(2007, 0L, 0, null, null, null));
        EventManager.getInstance().post(new AppMessage(2035, 0L, 0, null, null, null));
        HttpManager.getInstance().resetAfterLogout();
        com.galmeto.statistics.StatisticsManager.getInstance().onLogout();
        AppUtil.backToMain(this);
        this.finish();
    }

    @Override
    public void onMessage(AppMessage msg) {
        switch (msg.getType()) {
            case 10001025:
                Logger.debug(logTag, "HTTP_LOGOUT rc = " + msg.getResultCode());
                dismissLoadingDialog();
                // Only a zero result finishes the logout; any other code only dismisses the
                // dialog.
                if (msg.getResultCode() == 0) {
                    // The finish step is queued through the handler, so onLogoutDone runs after
                    // this callback returns rather than inside the EventManager dispatch.
                    Message wmsg = handler.obtainMessage(1);
                    handler.sendMessage(wmsg);
                    if(LocalSettings.getInstance().isVisitor()) {
                        countBindView.setVisibility(View.GONE);
                    }
                    LocalSettings.getInstance().setLoggedOut(true);
                    EventReporter.report(this, "160", "16009");
                }
                break;
            case 10001013:
            case 40000021:
            case 40000022:
                // 402101 shows the attached ErrorData only while this screen is in front; 0 shows
                // the bind row; other codes change nothing.
                if ((msg.getResultCode() == 402101) && AppUtil.isActivityForeground(this)) {
                    RoomTextUtil.showErrorDialog(this, (ErrorData) msg.getData());
                } else if (msg.getResultCode() == 0) {
                    countBindView.setVisibility(View.VISIBLE);
                }
                break;
            case 10007002:
                // The flag is cleared before the result is passed on, so a second 10007002 message
                // is not handled again.
                if (checkingVersion) {
                    checkingVersion = false;
                    Logger.debug(logTag, "check version rc=" + msg.getResultCode());
                    com.galmeto.meshow.VersionUpdateManager.getInstance().onCheckVersionResult(this, msg.getResultCode(), (VersionCheckParser) msg.getData());
                }
                break;
        }
    }

    /**
     * Asks for confirmation; only the positive button clears the cache, on a background task, and
     * Cancel just dismisses the dialog.
     */
    public void clearCacheDialog(View v) {
        DialogKit.DialogBuilder dialogBuilder = new DialogKit.DialogBuilder(this);
        dialogBuilder.setMessage(R.string.clear_cache_dlg_text);
        dialogBuilder.setPositiveButton(R.string.more_setting_clear_cach,
                new DialogInterface.OnClickListener() {
                    @SuppressLint("StaticFieldLeak")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // onPreExecute runs on the main thread before doInBackground, so the
                        // loading dialog is up and the size task cancelled before any file is
                        // removed.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... voids) {
                                AppUtil.clearCache(SettingActivity.this);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                // If the activity was destroyed while clearing, the views are not
                                // touched and the stored size is not updated either.
                                if (!AppUtil.isActivityAlive(SettingActivity.this))
                                    return;

                                dismissLoadingDialog();
                                AppUtil.showToastResId(R.string.clear_cache_success);
                                // After clearing, the size is taken as zero rather than measured
                                // again; the same text goes to LocalSettings and the label.
                                String size = AppUtil.formatSize(0.0);
                                LocalSettings.getInstance().setCacheSize(size);
                                clearCacheProgressBar.setVisibility(View.GONE);
                                clearCacheSizeText.setText(size);
                            }

                            @Override
                            protected void onPreExecute() {
                                showLoadingDialog(getString(R.string.more_setting_clear_caching));
                                // Cancelling a still-running size task keeps its late result from
                                // replacing the zero shown after clearing, since a cancelled
                                // AsyncTask skips onPostExecute.
                                if (cacheSizeTask != null
                                        && cacheSizeTask.getStatus() != AsyncTask.Status.FINISHED) {
                                    cacheSizeTask.cancel(true);
                                    cacheSizeTask = null;
                                }
                            }
                        }.execute();
                        EventReporter.report(SettingActivity.this, "160", "16010");
                    }
                });
        dialogBuilder.setPositiveButtonColor(R.color.kk_game_orange);
        dialogBuilder.setNegativeButton(com.galmeto.future.R.string.kk_Cancel_, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.build().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info(logTag, "llll on activity result");
        // Only request 1 with RESULT_OK reads the IM extras; each extra defaults to 1 when absent.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK){
            int type = data.getIntExtra("im_setting_type", 1);
            int actorLevel = data.getIntExtra("im_setting_limit_actor_level", 1);
            int richLevel = data.getIntExtra("im_setting_limit_rich_level", 1);
            // Example: stored type 3 with levels 5 and 2, returned type 3 with 5 and 2, gives
            // isChanged false and no request; a returned type 1 gives true.
            boolean isChanged = ! (type == LocalSettings.getInstance().getImSettingType() && actorLevel == LocalSettings.getInstance().getImLimitActorLevel() && richLevel ==LocalSettings.getInstance().getImLimitRichLevel());
            if(isChanged){
                // type 3 limits messages by actor and rich level
                RequestDispatcher.getInstance().submit(new ImSettingRequest(this, type, type == 3 ? actorLevel : 0,
                        type == 3 ? richLevel : 0, new Callback2<ResultCodeParser>() {
                    @Override
                    public void onResult2(ResultCodeParser parser) {
                        // Local values are stored only after a zero result, so a failed request
                        // keeps the previous setting and label; for types 1 and 2 the levels sent
                        // are 0, but the returned levels are still stored. A 55100002 result shows
                        // a failure toast, and other codes show nothing.
                        if(parser.getResultCode()==0){
                            LocalSettings.getInstance().setImSettingType(type);
                            LocalSettings.getInstance().setImLimitActorLevel(actorLevel);
                            LocalSettings.getInstance().setImLimitRichLevel(richLevel);
                            // The label follows the stored type; a type other than 1, 2 or 3
                            // leaves the label unchanged.
                            switch (LocalSettings.getInstance().getImSettingType()){
                                case 1:
                                    imSettingText.setText(R.string.more_setting_im_all);
                                    break;
                                case 2:
                                    imSettingText.setText(R.string.more_setting_im_attention);
                                    break;
                                case 3:
                                    imSettingText.setText(R.string.more_setting_im_limit);
                                    break;
                            }
                        }else if(parser.getResultCode() == 55100002){
                            AppUtil.showContextToast(SettingActivity.this, com.galmeto.future.R.string.kk_im_setting_failed);
                        }
                    }
                }));
            }

        } else if (resultCode == 10) {
            // When the first branch does not match, any child returning result code 10 closes this
            // screen, whatever the request code.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling super, then reports the back action.
        finish();
        EventReporter.report(this, "160", "97");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SettingActivity.class.getName());

        super.onCreate(savedInstanceState);

        setContentView(com.galmeto.future.R.layout.kk_more_setting);
        initViews();
        // Registered after initViews, so the view fields onMessage touches are already assigned.
        listenerId = EventManager.getInstance().addListener(this);

        String versionCode;
        // With a known newer version the badge shows and the label names that version; otherwise
        // the badge is invisible and the label shows the installed version name.
        if (LocalSettings.getInstance().hasNewVersion()) {
            newVersionImage.setVisibility(View.VISIBLE);
            versionCode = getString(R.string.more_setting_new_version) + LocalSettings.getInstance().getNewVersionName();
        } else {
            newVersionImage.setVisibility(View.INVISIBLE);
            versionCode = getString(R.string.more_setting_cur_version) + AppUtil.getVersionName(this);
        }
        curVersionText.setText(versionCode);

        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public void onDestroy() {
        // Drops the handler messages queued at this moment, so a pending logout step in the queue
        // does not run after destruction.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        if (cacheSizeTask != null) {
            cacheSizeTask.cancel(true);
            cacheSizeTask = null;
        }
        if (loadingDialog != null)
            loadingDialog.dismiss();

        super.onDestroy();

        // The listener is removed after super.onDestroy and the id cleared, so a repeated call
        // does nothing.
        if (listenerId != null) {
            EventManager.getInstance().removeListener(listenerId);
            listenerId = null;
        }
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SettingActivity.class.getName());

        super.onResume();
        // Non-visitors get the logout row, with its listener set again on each resume; a visitor
        // is sent back to the main screen instead.
        if (!LocalSettings.getInstance().isVisitor()) {
            loginView.setVisibility(View.VISIBLE);
            loginView.setOnClickListener(new RelativeLayout.OnClickListener() {
                public void onClick(View arg0) {
                    NBSActionInstrumentation.onClickEventEnter(arg0, this);
                    logout();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            AppUtil.backToMain(this);
        }

        // Repeats the visitor hiding from initViews, so rows stay hidden if the state changed
        // while the screen was paused.
        if (LocalSettings.getInstance().isVisitor()) {
            countBindView.setVisibility(View.GONE);
            Logger.debug(logTag, "godeye !!hasPassWord=" + LocalSettings.getInstance().hasPassword());
            imSettingView.setVisibility(View.GONE);
            imLineView.setVisibility(View.GONE);
        }

        EventReporter.report(this, "160", "99");

        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key to NBS before default handling; the return value is the superclass's.
        NBSActionInstrumentation.onKeyDownAction(keyCode, SettingActivity.class
                .getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SettingActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        // Start and stop are reported to the NBS state monitor before the superclass call,
        // matching the other lifecycle brackets.
        NBSApplicationStateMonitor.getInstance().activityStarted(SettingActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SettingActivity.class.getName());
        super.onStop();
    }

    /**
     * Local logout used when no token exists; being non-static, it uses the activity's handler and
     * loading dialog directly.
     */
    class LogoutTask extends AsyncTask<Void, Integer, Integer> {

        LogoutTask(Context context) {
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Logger.info(logTag, "==============logout_111111");

            // 清除上传任务
            UploadTaskManager.getInstance().clearTasks();

            // Upload tasks are cleared before the login state and user data, then message 3
            // reports completion to the main thread.
            LocalSettings.getInstance().clearLoginState();

            LocalSettings.getInstance().clearUserData();

            // sendToTarget from the worker thread queues code 3 on the handler's main-thread
            // looper.
            handler.obtainMessage(3).sendToTarget();

            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // onPostExecute only dismisses the dialog; the rest of the logout continues from
            // message 3.
            if (!AppUtil.isActivityAlive(SettingActivity.this))
                return;

            dismissLoadingDialog();
        }

        @Override
        protected void onPreExecute() {
            // Shows the logout dialog on the main thread before the background cleanup starts.
            showLoadingDialog(getString(R.string.more_setting_logout_ing));
        }
    }

    /**
     * Static, with a WeakReference, so the pending task holds no strong reference to the activity;
     * it still reads the activity's private views, which a nested class may do.
     */
    static class CacheSizeTask extends AsyncTask<Void, Void, String> {
        private final WeakReference<SettingActivity> activityRef;

        public CacheSizeTask(SettingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        protected String doInBackground(Void... params) {
            // Any exception while measuring returns null, which onPostExecute treats as no result.
            try {
                return AppUtil.getCacheSizeText(activityRef.get());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The activity may be collected or destroyed by the time this runs; either case skips
            // the update.
            if (activityRef.get() == null)
                return;

            if (!AppUtil.isActivityAlive(activityRef.get()))
                return;

            // A null result leaves the progress bar showing and the stored size as it was; a text
            // result replaces both the label and the stored value.
            if (result != null) {
                activityRef.get().clearCacheProgressBar.setVisibility(View.GONE);
                activityRef.get().clearCacheSizeText.setText(result);
                LocalSettings.getInstance().setCacheSize(result);
            }

        }
    }
}
