/*
 * Runs the launch screen. On a first launch it builds the splash view and asks for permissions,
 * then initializes the app and reads the launch extras. Next it either waits for a dynamic link or
 * falls back after 2000 ms before starting login. Login replies arrive through onMessage from
 * EventManager; a success shows a splash image or cached video with a countdown and then posts
 * message 3, which sends guests to the login screen and everyone else to MainActivity. Screen
 * changes are queued as numbered messages on LoadingHandler, on the thread that created it in
 * onCreate. If MainActivity is alive or another instance holds loadingLaunched, the activity only
 * forwards a notification to MainActivity or finishes.
 */
package com.galmeto.meshow.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.galmeto.future.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.RoomEntryConstants;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.delegate.ActivityDelegate;
import com.galmeto.kkcommon.cfg.SplashManager;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.cache.VideoCacheHelper;
import com.galmeto.kkcommon.sns.parser.NotifyParser;
import com.galmeto.kkcommon.struct.DeviceInfo;
import com.galmeto.kkcommon.struct.NotifyInfo;
import com.galmeto.kkcommon.util.AppContextHolder;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.permission.PermissionCallback;
import com.galmeto.kkcommon.util.permission.PermissionNames;
import com.galmeto.kkcommon.util.permission.PermissionRequest;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.StartupManager;
import com.galmeto.meshow.account.PhoneVerifyHelper;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.dynamic.TextureVideoPlayer;
import com.galmeto.meshow.room.http.HttpManager;
import com.galmeto.meshow.util.ShortcutHelper;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

import tv.danmaku.kkijk.media.player.KkIMediaPlayer;

/**
 * Serves as the launch activity and as an EventManager listener; it registers only on the
 * first-launch path in onCreate, so registeredKey stays null on the other path.
 */
@NBSInstrumented
public class LoadingNew extends BaseActivity implements EventManager.Listener {
    private static final String TAG = LoadingNew.class.getSimpleName();
    /**
     * This flag is static so it is shared by every instance. It is set in onCreate and cleared in
     * the onDestroy of the instance that set it.
     */
    public static boolean loadingLaunched;
    /**
     * Key returned by EventManager.register and passed back to unregister in onDestroy.
     */
    private String registeredKey;
    /**
     * True only for the instance that set loadingLaunched, so a second instance that finishes at
     * once does not clear the flag held by the running one.
     */
    private boolean ownsLaunchFlag;

    private ImageView loadingImage;
    private ImageView splashImage;
    private Dialog dialog;
    /**
     * Push payload, taken either from a parsed data message or from a serialized mesObject extra;
     * when set, goToMainActivity forwards it together with networkTip and enterFrom.
     */
    private NotifyInfo notifyInfo;
    private boolean networkTip;
    /**
     * Guards startLogin so it runs once, although both the 2000 ms fallback and the dynamic-link
     * listeners post message 7.
     */
    private boolean loginStarted;
    private Bitmap bitmap;
    private String enterFrom;

    private RelativeLayout loadingBg;
    private TextView skipText;
    private CountDownTimer countDownTimer;
    private TextureVideoPlayer videoPlayer;
    private View jumpBtnLayout;
    private TextView jumpButton;
    /**
     * Length of the skip countdown in ms; onTick overwrites it with the time left, which the label
     * shows in whole seconds.
     */
    private long countdownMillis = 4000;
    private View skipLayout;
    private View backImageRoot;
    /**
     * Set by readIntentExtras when the intent data has the room prefix; when present,
     * proceedAfterSplash skips the splash and hands this URL to MainActivity.
     */
    private String deepLinkUrl;

    /**
     * Holds the activity weakly so queued delayed messages do not keep a destroyed activity
     * reachable; once the activity is collected, every message is dropped.
     */
    private static class LoadingHandler extends Handler {
        private WeakReference<LoadingNew> activityRef;

        public LoadingHandler(LoadingNew activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                // Message 4 is a delayed route to 3: it posts 3 after 1600 ms.
                case 4:
                    sendEmptyMessageDelayed(3, 1600);
                    break;
                // Message 3 ends the splash. It can come from the skip label, video completion,
                // the post-splash delay or a missing splash, so the skip and jump paths remove any
                // pending 3 before moving on.
                case 3:
                    if (LocalSettings.getInstance().isGuest()) {
                        activityRef.get().openUserLogin();
                    } else {
                        activityRef.get().goToMainActivity();
                    }
                    break;
                case 5:
                    activityRef.get().openUserLogin();
                    break;
                case 6:
                    activityRef.get().finish();
                    break;
                // Message 7 starts login; repeats are harmless because startLogin checks
                // loginStarted.
                case 7:
                    activityRef.get().startLogin();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Created before super.onCreate and set to null in onDestroy; callers go through
     * NullSafe.ifPresent or a null check so late callbacks find null instead of posting to a
     * torn-down activity.
     */
    private LoadingHandler handler;

    /**
     * Carries a splash or deep-link target to MainActivity through the application's object store
     * under the key loading_jump; fields not set stay null.
     */
    static class JumpParams {
        String jumpUrl;//跳转链接
        String title;//启动广告页URL所在的开屏维护时的链接地址标题
        String shareDesc;//启动广告页面分享描述
        String shareUrl;//启动广告页面分享链接

    }

    /**
     * Handles a tap on the splash. It ignores taps inside the debounce window and records
     * autoInRoomSource 2. It removes a pending message 3 so the timed route cannot also open a
     * screen, then stores the jump data and opens MainActivity, for guests too.
     */
    private void jumpToSplash(SplashManager.SplashNode node) {
        if(!AppUtil.isDebounceElapsed())
            return;

        EventReporter.onEventWithParam("ad_page", "ad_click", "ad_link", node.splashJumpUrl);
        KKCommonApplication.getInstance().putValue(RoomEntryConstants.autoInRoomSource, 2);
        Logger.logVerbose("splash_debug", "jump click");
        NullSafe.ifPresent(handler, target -> handler.removeMessages(3));

        JumpParams params = new JumpParams();
        params.jumpUrl = node.splashJumpUrl;
        params.title = node.splashJumpTitle;
        // Share fields are copied only when non-empty, so MainActivity sees null rather than an
        // empty string.
        if (!TextUtils.isEmpty(node.splash_share_desc)) {
            params.shareDesc = node.splash_share_desc;
        }
        if (!TextUtils.isEmpty(node.splash_share_url)) {
            params.shareUrl = node.splash_share_url;
        }
        KKCommonApplication.getInstance().putObject("loading_jump", params);
        goToMainActivity();
    }

    /**
     * Same handoff as jumpToSplash with only the URL, and without debounce or removing queued
     * messages; goToMainActivity finishes this activity, and onDestroy then clears the queue.
     */
    private void jumpToUrl(String url) {
        JumpParams params = new JumpParams();
        params.jumpUrl = url;
        KKCommonApplication.getInstance().putObject("loading_jump", params);
        goToMainActivity();
    }

    /**
     * Asks Firebase Dynamic Links for a link carried by the launch intent. Listeners are
     * registered with this activity, so they are dropped when it stops. Success and failure both
     * post message 7 at once to start login.
     */
    private void handleDeepLink() {
        Task<PendingDynamicLinkData> getDynamicLinkTask = FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent());
        getDynamicLinkTask.addOnSuccessListener(this, pendingDynamicLinkData -> {
            Logger.logVerbose(TAG, "Get deep link from result");
            Uri deepLink = null;
            if (pendingDynamicLinkData != null) {
                deepLink = pendingDynamicLinkData.getLink();
            }
            // getBooleanQueryParameter with default false serves as a presence test; it is also
            // false when the value is "false" or "0", so inviterId=0 is treated as absent and
            // nothing is saved.
            if (deepLink != null && deepLink.getBooleanQueryParameter("inviterId", false) && deepLink.getBooleanQueryParameter("sharingPlatform", false)) {
                String inviterId = deepLink.getQueryParameter("inviterId");
                String sharingPlatform = deepLink.getQueryParameter("sharingPlatform");
                // roomFrom becomes an empty string when absent and is saved only when non-empty,
                // so an older saved room id is kept.
                String roomId = deepLink.getBooleanQueryParameter("roomFrom", false) ? deepLink.getQueryParameter("roomFrom") : "";
                Logger.logVerbose(TAG, "deeplink inviterId = " + inviterId + " platform = " + sharingPlatform + " roomId = " + roomId);
                CommonSetting.getInstance().saveInviterId(inviterId);
                CommonSetting.getInstance().saveSharingPlatform(sharingPlatform);
                if (!TextUtils.isEmpty(roomId)) {
                    CommonSetting.getInstance().saveInvitRoomId(roomId);
                }
            }
            // On success and on failure alike, a pending 7 is removed before 7 is sent, so the
            // 2000 ms fallback does not post a second one. startLogin also guards against running
            // twice.
            NullSafe.ifPresent(handler, target -> {
                handler.removeMessages(7);
                handler.sendEmptyMessage(7);
            });
        });
        getDynamicLinkTask.addOnFailureListener(this, e -> {
            Logger.logError(TAG, "getDynamicLink:onFailure");
            NullSafe.ifPresent(handler, target -> {
                handler.removeMessages(7);
                handler.sendEmptyMessage(7);
            });
        });
    }

    /**
     * Asks for the shared required permissions plus phone state. Initialization continues only
     * when isAllGranted is true; onDenied does nothing here.
     */
    private void requestNecessaryPermissions() {
        Logger.logDebug(TAG, "requestNecessaryPermissions");
        PermissionRequest request = PermissionRequest.with(this);
        request.setOptions(true, true);
        request.addPermission(PermissionNames.Permission.REQUIRED_PERMISSIONS);
        request.addPermission(Manifest.permission.READ_PHONE_STATE);
        request.request(new PermissionCallback() {
            @Override
            public void onDenied(List<String> permissions) {

            }

            @Override
            public void onGranted(List<String> permissions, boolean isAllGranted) {
                Logger.logDebug(TAG, "hasPermission granted = " + permissions + " isAll = " + isAllGranted);
                if (isAllGranted) {
                    initAfterPermissions();
                }
            }
        });

    }

    /**
     * Shows the splash ad.
     *
     * @return 0 when nothing is shown, 1 for an image, 2 for a video
     */
    private int showSplashMedia() {
        // The jump area starts hidden; bindSplashNode shows it again only when an image or video
        // is actually displayed.
        jumpBtnLayout.setVisibility(View.GONE);
        SplashManager.SplashNode node = LocalSettings.getInstance().getAppConfig().getSplashNode();
        if (node == null)
            return 0; //0未初始化
        /* 视频初始化播放*/
        if (node.type == 2) {
            String url = new VideoCacheHelper().getCachedPath(node.splashUrl);
            if (!TextUtils.isEmpty(url)) {
                Logger.logVerbose("splash_debug", "play video");
                // The player is looked up and configured once, muted and full screen; its
                // completion posts 3, which can end the splash before the 3000 ms delay.
                if (videoPlayer == null) {
                    videoPlayer = findViewById(R.id.splash_video);
                    videoPlayer.setVolumeOpen(false);
                    videoPlayer.setPlayerFullScreen(true);
                    videoPlayer.setVideoPlayerStatusListener(new TextureVideoPlayer.StatusListener() {
                        @Override
                        public void onPreparing() {

                        }

                        @Override
                        public void onPlaying() {

                        }

                        @Override
                        public void onCompletion(KkIMediaPlayer kkIMediaPlayer) {
                            if (handler != null) {
                                handler.sendEmptyMessage(3);
                            }
                        }

                        @Override
                        public void onRelease() {

                        }
                    });
                }
                // Hides the default loading image, background and logo so only the video and skip
                // label show.
                backImageRoot.setVisibility(View.GONE);
                loadingImage.setVisibility(View.GONE);
                findViewById(R.id.logo).setVisibility(View.GONE);
                videoPlayer.setVisibility(View.VISIBLE);
                skipLayout.setVisibility(View.VISIBLE);
                startCountDown();

                bindSplashNode(node);
                videoPlayer.setDataSource(url, null);
                videoPlayer.start();

                return 2; //2表示显示视频
            } else {
                node = LocalSettings.getInstance().getAppConfig().getBackupSplashNode();
                if (node == null) {
                    return 0; //backup is invalid also, bail;
                }
            }

        }

        // The image path needs both type 1 and a non-empty URL; anything else returns 0 and the
        // splash is skipped.
        if (node.type == 1 && !TextUtils.isEmpty(node.splashUrl)) {
            splashImage = findViewById(R.id.backimagesplash);
            bindSplashNode(node);

            backImageRoot.setVisibility(View.GONE);
            loadingImage.setVisibility(View.GONE);
            findViewById(R.id.logo).setVisibility(View.GONE);
            splashImage.setVisibility(View.VISIBLE);
            skipLayout.setVisibility(View.VISIBLE);
            startCountDown();

            // Loads with every variant kept in the disk cache, showing the solid loading
            // background until the image arrives.
            ImageLoader.with(this).load(node.splashUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(com.galmeto.bangim.R.drawable.kk_loading_solid_bg)
                    .into(splashImage);

            return 1; // 1表示显示图片
        } else {
            return 0; //不是视频也不是图片，跳过广告
        }
    }

    /**
     * Runs on a successful login reply. A room deep link takes priority over any splash. Otherwise
     * a result of 0 posts 3 at once, and 1 or 2 posts 3 after 3000 ms, so the splash stays up for
     * 3 s unless it is skipped, tapped or, for video, completes first.
     */
    private void proceedAfterSplash() {
        if (!TextUtils.isEmpty(deepLinkUrl)) {
            jumpToUrl(deepLinkUrl);
            return;
        }

        int playType = showSplashMedia();
        if (playType == 0) /*表示跳过广告*/
            NullSafe.ifPresent(handler, target -> target.sendEmptyMessage(3));
        else if (playType == 1 || playType == 2) {
            EventReporter.onEvent("ad_page", "99");
            NullSafe.ifPresent(handler, target -> target.sendEmptyMessageDelayed(3, 3000));
        }

    }

    /**
     * Runs the login request once per instance. With no network it shows a toast but carries on. A
     * guest with a stored guest id requests guest login, and one with no id requests a guest user
     * id; either way the login screen opens at once. A non-guest logs in with the saved
     * open-platform token, where id 45 also passes the extra, or with the default account token;
     * the reply arrives later in onMessage.
     */
    private void startLogin() {
        Logger.logVerbose(TAG, "startLogin()");

        if (!AppUtil.isNetworkConnected()) {
            AppUtil.showToastByResId(this, R.string.kk_error_no_network);
        }
        if (!loginStarted) {
            loginStarted = true;
            LocalSettings.getInstance().setLogoutFlag(true);

            if (LocalSettings.getInstance().isGuest() && LocalSettings.getInstance().getGuestUserId() > 0) {
                Logger.logDebug(TAG, "GuestLogin (Loading)");
                HttpManager.getInstance().getQuestLogin();
            }

            if (LocalSettings.getInstance().isGuest() && LocalSettings.getInstance().getGuestUserId() <= 0) {
                HttpManager.getInstance().getMobileGuestUser();
            }

            if (LocalSettings.getInstance().isGuest()) {
                openUserLogin();
            } else {

                if (LocalSettings.getInstance().getOpenPlatform() != -1) {
                    int id = LocalSettings.getInstance().getOpenPlatform();
                    if (45 == id)
                        HttpManager.getInstance().loginWithTypeAndKey(id, LocalSettings.getInstance().getOpenPlatformToken(), LocalSettings.getInstance().getOpenPlatformExtra());
                    else
                        HttpManager.getInstance().loginByType(id, LocalSettings.getInstance().getOpenPlatformToken());
                    Logger.logDebug(TAG, "openPlatformLogin");
                } else {
                    HttpManager.getInstance().loginWithDefaultAccount(LocalSettings.getInstance().getToken(), false);
                    Logger.logDebug(TAG, "SAFE_LOGIN");
                }
            }

        }

    }

    /**
     * Clears the loading flag and marks guest entry. The push payload is forwarded only when one
     * was read, and the "from" extra names this class. finish removes this activity, so Back from
     * MainActivity does not return here.
     */
    private void goToMainActivity() {
        LocalSettings.getInstance().setLoadingFlag(false);
        if (LocalSettings.getInstance().isGuest()) {
            LocalSettings.getInstance().setEnteredAsGuest(true);
        }
        Intent intent = new Intent(this, MainActivity.class);
        if (notifyInfo != null) {
            intent.putExtra("mesObject", notifyInfo);
            intent.putExtra("networkTip", networkTip);
            if (enterFrom != null) {
                intent.putExtra("enterFrom", enterFrom);
            }
        }
        intent.putExtra("from", LoadingNew.class.getSimpleName());
        startActivity(intent);
        finish();
    }

    /**
     * Reports an impression and shows the jump area. The jump button and the whole-background tap
     * are wired only when the node has a jump URL; otherwise the button stays hidden.
     */
    private void bindSplashNode(SplashManager.SplashNode node) {
        EventReporter.onEvent("1", "99");
        jumpBtnLayout.setVisibility(View.VISIBLE);
        jumpButton.setVisibility(View.GONE);
        if (node == null || TextUtils.isEmpty(node.splashJumpUrl))
            return;

        jumpButton.setVisibility(View.VISIBLE);
        jumpButton.setText(node.splashClickButton);
        loadingBg.setOnClickListener(v -> jumpToSplash(node));
        jumpButton.setOnClickListener(v -> jumpToSplash(node));
    }

    /**
     * Creates the timer once and restarts the same one on later calls. It ticks each second and
     * writes whole seconds into the skip label; for example, 2500 ms left shows 2.
     */
    private void startCountDown() {
        if (countDownTimer == null)
            countDownTimer = new CountDownTimer(countdownMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countdownMillis = millisUntilFinished;
                    if (millisUntilFinished <= 0) {
                        onFinish();
                    }
                    skipText.setText(String.format(getString(R.string.kk_skip_upper_count_down), countdownMillis / 1000 + ""));
                }

                @Override
                public void onFinish() {

                }
            };
        countDownTimer.start();
    }

    /**
     * Reads the launch intent: a room link in the data string, the networkTip flag and a push
     * payload. A message id makes it parse the data extra, which is kept only if parse returns 0;
     * a mesObject extra then replaces it. Both onCreate paths call it, the first-launch path only
     * after permissions are granted.
     */
    private void readIntentExtras() {
        Logger.logVerbose("FCM", "loadingnew on new intent");
        String dataString = getIntent().getDataString();
        if (dataString != null && dataString.startsWith("streamkar://meshow?roomId=")) {
            deepLinkUrl = dataString;
        }
        networkTip = getIntent().getBooleanExtra("networkTip", false);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("google.message_id"))) {
            NotifyParser parser = new NotifyParser();
            if (parser.parse(getIntent().getStringExtra("data")) == 0) {
                notifyInfo = parser.getInfo();
            }
        }
        Serializable notify = getIntent().getSerializableExtra("mesObject");
        if (notify != null) {
            notifyInfo = (NotifyInfo) notify;
        }

        enterFrom = getIntent().getStringExtra("enterFrom");
    }

    /**
     * Opens the login screen by class name and finishes; if the class cannot be loaded it shows a
     * toast and this activity stays open.
     */
    void openUserLogin() {
        try {
            Intent intent = new Intent(this, Class.forName("com.galmeto.meshow.account.UserLogin"));
            intent.putExtra(UserLogin.LOGIN_FROM, LoadingNew.class.getSimpleName());
            startActivity(intent);
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            AppUtil.showToastMessage("UserLogin not found");
        }
    }

    /**
     * Initializes the application if not yet done and creates a launcher shortcut once, then reads
     * the extras. Offline, it posts 5 after 1600 ms to open login. Online, it asks for a dynamic
     * link and posts 7 after 2000 ms as a fallback; either listener removes that pending 7 when it
     * fires first.
     */
    private void initAfterPermissions() {
        if (getApplication() instanceof MeshowApp && !((MeshowApp) getApplication()).isInitialized()) {
            ((MeshowApp) getApplication()).initialize(getApplication());
        }
        if (LocalSettings.getInstance().shouldCreateShortcut() && !LocalSettings.getInstance().isShortcutCreated()) {
            ShortcutHelper.createShortcut(this, LoadingNew.class);
            LocalSettings.getInstance().setShortcutCreated(true);
        }
        readIntentExtras();

        if (AppUtil.getNetworkType(this) == 0) {
            AppUtil.showToastResId(R.string.kk_error_no_network);
            NullSafe.ifPresent(handler, target -> {
                target.sendEmptyMessageDelayed(5, 1600);
            });
        } else {
            handleDeepLink();
            NullSafe.ifPresent(handler, target -> {
                target.sendEmptyMessageDelayed(7, 2000);
            });
        }

    }

    /**
     * The handler is created before super.onCreate. Only the first instance, when MainActivity is
     * not alive and no other instance holds the flag, builds the UI, registers for events and
     * requests permissions. Any other instance reads the intent, then forwards a push payload to
     * MainActivity or finishes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(LoadingNew.class.getName());
        FirebaseAnalytics.getInstance(this);
        AppContextHolder.init(getApplication());
        Logger.logDebug(TAG, ">>123=== onCreate start MainActivity.isLaunched = " + MainActivity.isAlive + ", Loading.isLaunched = " + loadingLaunched);
        handler = new LoadingHandler(this);
        super.onCreate(savedInstanceState);
        if (!MainActivity.isAlive && !loadingLaunched) {
            // fixedWidth is filled with the status bar height only while it is still 0.
            if (AppEnvironment.fixedWidth == 0) {
                AppEnvironment.fixedWidth = AppUtil.getStatusBarHeight(this);
            }
            loadingLaunched = true;
            ownsLaunchFlag = true;
            registeredKey = EventManager.getInstance().register(this);
            Logger.logDebug(TAG, ">>123=== onCreate >>>>>>>>>>>>>>Loading<<<<<<<<<<<<<<<<");
            setContentView(R.layout.kk_loading_new);
            loadingBg = findViewById(R.id.loading_bg);
            skipText = findViewById(R.id.skip);
            skipLayout = findViewById(R.id.kk_skip_layout);
            // The label shows 3 before the timer starts writing its own value.
            skipText.setText(String.format(getString(R.string.kk_skip_upper_count_down), 3 + ""));
            // Removes any pending 3 and then sends 3 now, so the splash ends at once and the
            // delayed 3 cannot fire a second time.
            skipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    NullSafe.ifPresent(handler, target -> {
                        target.removeMessages(3);
                        target.sendEmptyMessage(3);
                    });
                    EventReporter.onEvent("ad_page", "skip_ad_click");
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            loadingImage = (ImageView) findViewById(R.id.loadingimage);
            jumpBtnLayout = findViewById(R.id.jump_btn_layout);
            jumpButton = findViewById(R.id.jump_btn);
            backImageRoot = findViewById(R.id.backimage_root);

            requestNecessaryPermissions();

        } else {
            readIntentExtras();
            if (notifyInfo != null) {
                goToMainActivity();

            } else {
                finish();
            }
        }

        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Clears the static flag only if this instance set it, drops every queued handler message so
     * no delayed 3, 5 or 7 runs after destroy, and releases the video player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.logVerbose("splash_debug", "Loading destroy");
        if (ownsLaunchFlag) {
            loadingLaunched = false;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        StartupManager.getInstance().release();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        EventManager.getInstance().unregister(registeredKey);
        registeredKey = null;
        loadingImage = null;
        if (backImageRoot != null)
            backImageRoot.setVisibility(View.GONE);
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
        backImageRoot = null;
    }

    /**
     * Receives server replies through EventManager. For 40000016, a positive user id sends device
     * info once and then requests guest login; an id of zero or less, or a non-zero return code,
     * opens login through message 5.
     */
    @Override
    public void onMessage(AppMessage msg) {
        switch (msg.getMessageType()) {
            case 40000016:
                // 向服务器请求用户id
                if (msg.getReturnCode() == 0) {
                    long userId = Long.parseLong(msg.getStrHParam());
                    if (userId > 0) {
                        Logger.logDebug(TAG, "get userId =" + userId);
                        if (!LocalSettings.getInstance().isDeviceInfoSent()) {
                            Logger.logDebug(TAG, "sendDeviceInfo HTTP_GET_MOBILE_GUEST_USER");
                            HttpManager.getInstance().sendDeviceInfo(DeviceInfo.getInstance());
                        }
                        Logger.logDebug(TAG, "GuestLogin (AainActivity)");
                        HttpManager.getInstance().getQuestLogin();
                    } else {
                        Logger.logWarning(TAG, "get userId error=" + userId);
                        NullSafe.ifPresent(handler, target -> target.sendEmptyMessage(5));
                    }
                } else {
                    Logger.logWarning(TAG, "error tag=40000016,return =" + msg.getReturnCode());
                    NullSafe.ifPresent(handler, target -> target.sendEmptyMessage(5));
                }
                break;
            // For these login replies, a non-zero code goes to the login screen, after a dialog for
            // a blacklisted phone. A zero code shows the splash ad and, for an unbound phone,
            // starts the phone check.
            case 10001013:
            case 40000021:
            case 40000022:
                if (msg.getReturnCode() != 0) {
                    // For return code 1130110, the pending 3 and 4 are removed so the splash
                    // cannot move on while the dialog is open; confirming opens login and clears
                    // the saved login info.
                    if (msg.getReturnCode() == 1130110L) {

                        Logger.logVerbose(TAG, " ==1122 LOGIN_PHONENUM_BLACK ");
                        NullSafe.ifPresent(handler, target -> {
                            target.removeMessages(4);
                            target.removeMessages(3);
                        });
                        AppUtil.showConfirmDialog(LoadingNew.this,
                                ErrorCodes.getErrorMessage(msg.getReturnCode()),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        openUserLogin();
                                        LocalSettings.getInstance().clearLoginInfo();
                                    }
                                }, false);
                    } else if (handler != null) {
                        handler.sendEmptyMessage(5);
                    }
                } else {
                    // proceedAfterSplash runs first, and the phone check follows only when no
                    // phone is bound.
                    proceedAfterSplash();
                    if (!LocalSettings.getInstance().isPhoneBound()) {
                        if (msg.getReturnCode() == 0) {
                            PhoneVerifyHelper.getInstance(getApplicationContext()).check(null, LocalSettings.getInstance().getToken(), 0, 4);
                        }
                    }
                }
                break;
            // 10007006 always opens login, whatever its return code.
            case 10007006:
                Logger.logDebug(TAG, "GuestLogin rc=" + msg.getReturnCode());
                NullSafe.ifPresent(handler, target -> target.sendEmptyMessage(5));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 100, any result other than RESULT_OK opens the login screen.
        if (requestCode == 100) {
            if (resultCode != Activity.RESULT_OK) {
                NullSafe.ifPresent(handler, target -> handler.sendEmptyMessage(5));
            }
        }
    }

    @Override
    protected void onPause() {
        // Pausing keeps the splash video from playing while the activity is not in the foreground.
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(LoadingNew.class.getName());
        Logger.logDebug(TAG, ">>123=== onResume >>>>>>>>>>>>>>Loading<<<<<<<<<<<<<<<<");
        ActivityDelegate.pageName = "1";
        // Resets an existing player on resume and marks the app as in the foreground before the
        // superclass call.
        if (videoPlayer != null) {
            videoPlayer.reset();
        }
        KKCommonApplication.getInstance();
        KKCommonApplication.isAppInBackground = false;
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // onStart and onStop report activity state to the monitoring agent around the superclass
        // calls.
        NBSApplicationStateMonitor.getInstance().activityStarted(LoadingNew.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(LoadingNew.class.getName());
        super.onStop();
    }

    @Override
    public int getStatusBarColor() {
        return 0;
    }

    @Override
    public void onBackPressed() {
        //启动页屏蔽返回键功能
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, LoadingNew.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.logVerbose("FCM", "loadingNew onNewIntent");
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(LoadingNew.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
}
