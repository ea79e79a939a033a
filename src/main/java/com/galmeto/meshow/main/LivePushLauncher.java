/*
 * Starts a live broadcast when the user taps start: startLive checks login, then hands off to a
 * PermissionChecker whose callbacks show a loading dialog, show an agreement dialog, or go
 * straight to launchPushRoom. The agreement dialog's listener leads into the same launchPushRoom
 * and loading helpers, so both paths end in one KKPushRoomActivity launch built from the last push
 * room source in PushConfig. The loading and agreement dialogs are kept in fields and reused
 * across calls. setUseTransition must be called before startLive for the launch to animate from
 * the start button.
 */
package com.galmeto.meshow.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.MessageKindFlags;
import com.galmeto.kkcommon.apply.agreement.AgreementDialog;
import com.galmeto.kkcommon.permission.PermissionChecker;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.TransitionHelper;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.kkpush.PushConfig;
import com.galmeto.kkpush.activity.KKPushRoomActivity;
import com.galmeto.meshow.LocalSettings;

/**
 * 点击开播调用开播界面需要的操作：
 * 1. 检查权限
 * 2. 检查协议
 * 3. 启动KKPushRoomActivity
 */
public class LivePushLauncher {
    private Context context;
    /**
     * View that the dialogs attach to and that the transition starts from; also used to find the
     * host Activity for liveness checks.
     */
    private View anchorView;
    /**
     * Created lazily in onShowAgreement and reset to null when it is dismissed, so each later show
     * builds a new dialog with the current sign flag.
     */
    private AgreementDialog agreementDialog;
    private LoadingDialog loadingDialog;
    /**
     * When true, the launch casts context to Activity, so context must then be one.
     */
    private boolean useTransition;
    private PermissionChecker permissionChecker;

    public LivePushLauncher(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
        this.permissionChecker = new PermissionChecker(context);
    }

    private void dismissLoading() {
        // Only dismisses while the host activity is alive, so a dialog whose window is already
        // gone is not touched.
        if (null != loadingDialog && AppUtil.isActivityAlive(AppUtil.findActivity(anchorView)) && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Agreement dialog callbacks reuse the same loading and launch steps as the permission
     * callbacks in startLive.
     */
    private AgreementDialog.AgreementListener agreementListener = new AgreementDialog.AgreementListener() {
        @Override
        public void onStartRequest() {
            showLoading();
        }

        @Override
        public void onAgreed(boolean isSign) {
            launchPushRoom(isSign);
        }

        @Override
        public void onRequestFinished() {
            dismissLoading();
        }
    };

    /**
     * Does nothing for any room source other than 9, 23, 24 or 31.
     */
    private void launchPushRoom(boolean isSign) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            AppUtil.showToastMessage(context.getResources().getString(R.string.kk_system_too_old_tip));
            return;
        }

        // Network type 0 is treated as no connection, and an error dialog is shown instead of
        // launching.
        if (AppUtil.getNetworkType(context) == 0) {
            AppUtil.showErrorDialog(context, com.galmeto.future.R.string.kk_error_no_network);
            return;
        }

        int roomSource = PushConfig.getInstance().getLastPushRoomSource();
        switch (roomSource) {
            case 9:{
                Intent pushIntent = new Intent(context, KKPushRoomActivity.class);
                pushIntent.putExtra("roomId", LocalSettings.getInstance().getCurrentRoomId());
                pushIntent.putExtra("screenType", MessageKindFlags.PUSH_PORTRAIT);
                pushIntent.putExtra("roomSource", 9);
                pushIntent.putExtra("isSign", isSign);
                if (useTransition) {
                    // Animates from the kk_start_live view found under anchorView, then starts the
                    // activity once the transition has run.
                    TransitionHelper.TransitionBuilder transitionBuilder = TransitionHelper.with((Activity) this.context, anchorView.findViewById(com.galmeto.future.R.id.kk_start_live));
                    transitionBuilder.setBackground(R.drawable.kk_meshow_vert_bg);
                    transitionBuilder.runThen(() -> context.startActivity(pushIntent));
                } else {
                    context.startActivity(pushIntent);
                }
                break;
            }
            case 31:
            case 23:
            // Example: a last source of 24 goes out with roomSource 31, screenType
            // PUSH_MULTI_AUDIO and push_type 3.
            case 24:{
                // source 24 is launched as source 31
                if (roomSource == 24){
                    roomSource = 31;
                }
                Intent pushIntent = new Intent(context, KKPushRoomActivity.class);
                pushIntent.putExtra("roomId", LocalSettings.getInstance().getCurrentRoomId());
                // After the remap only 23 and 31 remain. 23 uses PUSH_MULTI_VIDEO with push_type 6,
                // and 31 uses PUSH_MULTI_AUDIO with push_type 3.
                pushIntent.putExtra("screenType", roomSource == 23 ? MessageKindFlags.PUSH_MULTI_VIDEO : MessageKindFlags.PUSH_MULTI_AUDIO);
                pushIntent.putExtra("roomSource", roomSource);
                pushIntent.putExtra("push_type", roomSource == 23 ? 6 : 3);
                pushIntent.putExtra("isSign", isSign);
                if (useTransition) {
                    TransitionHelper.TransitionBuilder transitionBuilder = TransitionHelper.with((Activity) this.context, anchorView.findViewById(com.galmeto.future.R.id.kk_start_live));
                    transitionBuilder.setBackground(R.drawable.kk_meshow_vert_bg);
                    transitionBuilder.runThen(() -> context.startActivity(pushIntent));
                } else {
                    context.startActivity(pushIntent);
                }
            }break;
        }
    }


    private void showLoading() {
        // Built once and then reused; later calls only show it again.
        if (null == loadingDialog) {
            loadingDialog = AppUtil.showProgressDialog(context, null, context.getString(com.galmeto.future.R.string.kk_loading), false, false);
        }

        // Shows only if it is not already visible and the host activity is alive.
        if (null != loadingDialog && !loadingDialog.isShowing() && AppUtil.isActivityAlive(AppUtil.findActivity(anchorView))) {
            loadingDialog.show();
        }
    }

    /**
     * 开始直播
     */
    public void startLive() {
        // Any missing dependency turns the call into a no-op.
        if (null == context || null == anchorView || null == permissionChecker) {
            return;
        }

        // Logged-out users are sent to the login screen before any permission check.
        if (!LocalSettings.getInstance().isLoggedIn()) {
            AppUtil.openLogin(context);
            return;
        }

        permissionChecker.check(new PermissionChecker.PermissionCallback() {
            @Override
            public void onStartLoading() {
                showLoading();
            }

            @Override
            public void onPermitted(boolean isSign) {
                launchPushRoom(isSign);
            }

            @Override
            public void onRefused() {
                // A refusal from the checker also routes to login.
                AppUtil.openLogin(context);
            }

            @Override
            public void onShowAgreement(boolean isSign) {
                if (null == agreementDialog) {
                    agreementDialog = new AgreementDialog(context, isSign);
                    agreementDialog.setListener(agreementListener);
                    agreementDialog.setOnDismissListener(() -> agreementDialog = null);
                }

                // Prevents a second show when start is tapped while the dialog is already up.
                if (!agreementDialog.isShowing()) {
                    agreementDialog.show(anchorView);
                }
            }

            @Override
            public void dismiss() {
                dismissLoading();
            }
        });
    }

    public void setUseTransition(boolean useTransition) {
        this.useTransition = useTransition;
    }
}
