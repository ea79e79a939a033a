/*
 * Turns room error codes into what the viewer sees: an error dialog, a login-invalid dialog, a
 * toast or a not-enough-money dialog, each chosen in onRoomError through an ErrorInfo. Status 201,
 * a force-out, takes its own path driven by forceTag and extras. Either applyForceInfo or a socket
 * timeout in onNetworkError must have set forceTag beforehand; otherwise 201 is dropped. Dialog
 * work is posted to the main thread and shares one dialog field, and most show paths dismiss the
 * previous dialog first. canShowError gates all of onRoomError; it starts from a room flag, and
 * setLandscape overwrites it.
 */
package com.galmeto.meshow.room.overlay;

import com.galmeto.kkcommon.sns.socket.parser.NoticeParser;
import android.text.TextUtils;
import android.app.Dialog;
import android.os.Bundle;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.RoomStateController;
import com.galmeto.kkcommon.sns.parser2.LoginBlackParser;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.LoginBlackDesc;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.DialogKit;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.util.RoomTextUtil;

import java.net.SocketTimeoutException;

public class RoomErrorHandler extends BaseRoomView {
    public static final String TAG = "rb";
    /**
     * Arguments for the force-out dialog, filled by applyForceInfo and topped up in onRoomError;
     * whichever of the two runs first creates it.
     */
    private Bundle extras;
    /**
     * Error code of the pending force-out, with 0 meaning none. 17 triggers the login-black path,
     * 2 reports the kick-out page and schedules a PendingTask, and 100 comes from a socket
     * timeout.
     */
    int forceTag;
    CharSequence forceMessage;
    protected LoginBlackDesc blackDesc;
    private long userId;
    BaseRoomFragment room;
    /**
     * The one dialog this handler keeps; most show paths dismiss it before replacing it.
     */
    private Dialog dialog;
    private boolean canShowError;
    private RoomActionCallback callback;
    private boolean isActor = false;
    private ErrorInfo errorInfo;

    /**
     * How onRoomError presents an error; each value has its own show method.
     */
    enum ErrorAction {
        LOGIN_OTHER,
        SHOW_ERROR,
        SHOW_TOAST,
        SHOW_MONEY_NOT_ENOUGH
    }

    public RoomErrorHandler(BaseRoomFragment room, RoomActionCallback callback) {
        this.room = room;
        this.callback = callback;
        // Bit 0 of the room type's flags: flags 5 (binary 101) allow errors, and 4 does not.
        canShowError = (room.getRoomFlags(room.getRoomType2()) & 1) == 1;
    }

    private void showTokenInvalid(ErrorInfo info) {
        runOnMainThread(() -> {
            // Clears the stored token before showing the login-invalid dialog, which ignores the
            // info's message id.
            CommonSetting.getInstance().setToken(null);
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = AppUtil.showLoginInvalidDialogInRoom(room, ResourceUtil.getAppName(), ResourceUtil.getString(R.string.kk_error_http_invalid_token), true);
        });
    }

    private void showNotEnoughMoney(ErrorInfo info) {
        runOnMainThread(() -> {
            if (!isSelfActor()) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                DialogKit.DialogBuilder builder = new DialogKit.DialogBuilder(room.getRoomActivity());
                builder.setTitle(ResourceUtil.getAppName());
                builder.setMessage(R.string.kk_not_enough_money);
                // The positive button goes to the payment screen through openPaymentScreen and reports
                // the event.
                builder.setPositiveButton(R.string.kk_give_money, (dialog, which) -> {
                    dialog.dismiss();
                    openPaymentScreen(false);
                    EventReporter.report(room.getRoomActivity(), "300", "206");
                });
                builder.setNegativeButton(R.string.kk_Cancel_, (dialog, which) -> dialog.dismiss());
                // Kept in the field so the next error dialog can dismiss it.
                this.dialog = builder.create();
                dialog.show();
                EventReporter.report(room.getRoomActivity(), "300", "205");
            }
        });
    }

    private void showToast(ErrorInfo info) {
        // The not-logged-in message also notifies the callback before the toast appears.
        if (info.messageRes > 0 && info.messageRes == R.string.kk_not_login_room_yet) {
            callback.onNotLoggedIn();
        }
        AppUtil.showToastResId(info.messageRes);
    }

    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        // A new room drops any pending force-out from the previous one; userId feeds the payment
        // screen and the force dialog.
        forceTag = 0;
        userId = roomInfo.getUserId();
    }

    protected void openPaymentScreen(boolean z) {
        if (!AppUtil.openPaymentsActivity(room.getRoomActivity(), userId)) {
        }
    }

    public void setActor(boolean isActor) {
        this.isActor = isActor;
    }

    public boolean isSelfActor() {
        if (userId == LocalSettings.getInstance().getUserId()) {
            return false;
        } else {
            return false;
        }
    }

    @Override
    public void setLandscape(boolean landscape) {
        super.setLandscape(landscape);
        // Overwrites the room-flag value set in the constructor, so after this call errors show
        // only in landscape.
        canShowError = landscape;
    }

    public void onRoomError(int rid, int status) {
        Logger.logWarning(TAG, "onError->" + status + ",functionId=" + rid);
        if (!canShowError) {
            return;
        }

        ErrorInfo info = null;
        switch (status) {
            case 1:
                info = new ErrorInfo(ErrorAction.SHOW_ERROR, R.string.kk_init_failed);
                break;

            case 2:
                info = new ErrorInfo(ErrorAction.SHOW_ERROR, R.string.kk_room_not_exists);
                break;

            case 101:
                // Status 101 from this function id is dropped with no message.
                if (10010299 == rid)
                    return;
                info = new ErrorInfo(ErrorAction.SHOW_ERROR, R.string.kk_room_not_connected);
                break;

            case 20020101:
                info = new ErrorInfo(ErrorAction.SHOW_TOAST, R.string.kk_not_enter_room_yet);
                break;

            case 20020102:
                info = new ErrorInfo(ErrorAction.SHOW_TOAST, R.string.kk_not_login_room_yet);
                break;

            case 20020105:
                info = new ErrorInfo(ErrorAction.SHOW_TOAST, R.string.kk_already_login);
                break;

            case 20020133:
                info = new ErrorInfo(ErrorAction.SHOW_ERROR, R.string.kk_room_mem_full);
                break;

            // Both codes take the not-enough-money path with message id 0.
            case 50010202:
            case 20020111:
                info = new ErrorInfo(ErrorAction.SHOW_MONEY_NOT_ENOUGH, 0);
                break;

            case 20020115:
                info = new ErrorInfo(ErrorAction.SHOW_TOAST, R.string.kk_gift_not_exists);
                break;

            case 20020106:
                info = new ErrorInfo(ErrorAction.LOGIN_OTHER, R.string.kk_error_http_invalid_token);
                break;

            case 20020131:
                info = new ErrorInfo(ErrorAction.SHOW_ERROR,
                        R.string.kk_logined_else);
                break;

            case 20020104:
                info = new ErrorInfo(ErrorAction.SHOW_ERROR, R.string.kk_room_not_exists);
                break;

            case 20020107:
                info = new ErrorInfo(ErrorAction.LOGIN_OTHER, 0);
                break;

            case 20020118:
                info = new ErrorInfo(ErrorAction.SHOW_TOAST, R.string.kk_send_from_to_same);
                break;

            case 20020114:
                info = new ErrorInfo(ErrorAction.SHOW_TOAST, R.string.kk_friend_logout_already);
                break;

            case 201:
                info = new ErrorInfo(ErrorAction.SHOW_ERROR, R.string.kk_connect_close);
                break;
            case 20020103:
                info = new ErrorInfo(ErrorAction.SHOW_ERROR, R.string.kk_room_login_failed);
                break;
            case 20020130:
                // 禁止进入房间，5秒后自动退出
                info = new ErrorInfo(ErrorAction.SHOW_ERROR, R.string.kk_room_enter_disable);
                EventReporter.reportPage("kick_out_page", "99");
                // The exit is cast through RoomStateController and runs on mainHandler, while the
                // dialog for this code still shows below.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((RoomStateController) room.getRoom()).onExitRoom();
                    }
                }, 5000);
                break;
            // These two codes leave info null, so onRoomError ends with nothing shown.
            case 20020109:
            case 20020110:
                break;
            default:
                // Any other code shows the not-connected dialog.
                info = new ErrorInfo(ErrorAction.SHOW_ERROR, R.string.kk_room_not_connected);
                break;
        }
        // Force-out is decided by forceTag, not by info, and with forceTag 0 nothing happens.
        // Example: after a socket timeout set the tag to 100, a 201 puts 100 and forceMessage into
        // extras and shows the force dialog.
        if (status == 201) {
            if (forceTag == 0)
                return;
            if (forceTag == 17)
                AppUtil.clearSession();
            callback.onForceOut();
            if (extras == null) {
                extras = new Bundle();
            }
            extras.putCharSequence("forceMsg", forceMessage);
            extras.putInt("forceTag", forceTag);
            // With a login-black description, tag 17 shows the black dialog instead of the force
            // dialog.
            if (forceTag == 17 && blackDesc != null) {
                runOnMainThread(() -> {
                    AppUtil.showLoginBlackDialog(blackDesc);
                    forceTag = 0;
                });
            } else {
                runOnMainThread(() -> {
                    // No force dialog is shown while the login-black dialog is up.
                    if (!AppUtil.isLoginBlackVisible()) {
                        dialog = RoomTextUtil.showForceDialog(room, userId, extras);
                    }
                    if (forceTag != 2) {
                        EventReporter.reportPage("room_error_page", "99");
                    } else {
                        EventReporter.reportPage("kick_out_page", "99");
                    }
                    if (forceTag == 2) {
                        // Tag 2 also posts a PendingTask for this handler five seconds later.
                        mainHandler.postDelayed(new PendingTask(this), 5 * 1000);
                    }
                    // Reset inside the posted work, so the next 201 needs fresh force info.
                    forceTag = 0;
                });
            }
            return;
        }
        if (info == null) {
            return;
        }
        if (info.type.equals(ErrorAction.SHOW_ERROR)) {
            showError(info);
        } else if (info.type.equals(ErrorAction.LOGIN_OTHER)) {
            showTokenInvalid(info);
        } else if (info.type.equals(ErrorAction.SHOW_TOAST)) {
            showToast(info);
        } else if (info.type.equals(ErrorAction.SHOW_MONEY_NOT_ENOUGH)) {
            // Actors get a toast instead of the payment dialog.
            if (isActor) {
                AppUtil.showToast(ResourceUtil.getString(R.string.kk_actor_not_enough_money));
                return;
            }
            showNotEnoughMoney(info);
        }
    }

    public void onRoomEvent(RoomMember parterInfo, RoomMember ownerInfo, String roomId, int status) {
    }

    /** A notice of the room: its text shows to the viewer. */
    public void showNotice(NoticeParser notice) {
        if (notice != null && !TextUtils.isEmpty(notice.content)) {
            runOnMainThread(() -> AppUtil.showToast(notice.content));
        }
    }

    public void onNetworkError(Exception e) {
        // One shared ErrorInfo with message id 0, which showError turns into the not-connected
        // dialog.
        if (errorInfo == null) {
            errorInfo = new ErrorInfo(ErrorAction.SHOW_ERROR, 0);
        }
        // A socket timeout shows nothing but sets forceTag to 100, so a later status 201 takes the
        // force-out path.
        if (e != null && e instanceof SocketTimeoutException) {
            forceTag = 100;
            return;
        }
        showError(errorInfo);
    }

    public void applyForceInfo(LoginBlackParser parser) {
        if (extras == null) {
            extras = new Bundle();
        }
        // Only the first force info is kept until forceTag is reset, and later parsers are
        // ignored; extras is created either way.
        if (forceTag == 0) {
            forceTag = parser.getErrCode();
            forceMessage = parser.getDesc();
            blackDesc = parser.getReason();
            extras.putInt("forceTag", forceTag);
            extras.putCharSequence("forceTitle", parser.getTitle());
            extras.putCharSequence("forceMsg", parser.getDesc());
            extras.putCharSequence("forcePositiveStr", parser.getConfirm());
            extras.putCharSequence("forcePositiveUrl", parser.getConfirmJump());
            extras.putCharSequence("forceCancelStr", parser.getCancel());
            extras.putCharSequence("forceCancelUrl", parser.getCancelJump());
            // Marks the login-black dialog as visible, which holds back showError and the force
            // dialog.
            if (forceTag == 17 && blackDesc != null) {
                AppUtil.setLoginBlackVisible(true);
            }
        }
    }

    protected void showError(ErrorInfo info) {
        Logger.logVerbose(TAG, "onerror showError finalMsg errormsg = " + info.messageRes);
        runOnMainThread(() -> {
            Logger.logVerbose(TAG, info.toString());
            // While the login-black dialog is visible, no error dialog shows at all.
            if (!AppUtil.isLoginBlackVisible()) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Message id 0 uses the not-connected text. A positive id is shown and reported,
                // and a negative id shows nothing and calls onSilentError.
                if (info.messageRes == 0) {
                    this.dialog = AppUtil.showErrorDialog(room.getRoomActivity(), R.string.kk_room_not_connected);
                } else if (info.messageRes > 0) {
                    this.dialog = AppUtil.showErrorDialog(room.getRoomActivity(), info.messageRes);
                    EventReporter.reportPage("room_error_page", "99");
                } else {
                    callback.onSilentError();
                }
            }
        });
    }

    /**
     * An action plus a string resource id; 0 makes showError use its default text.
     */
    public static class ErrorInfo {
        ErrorAction type;
        int messageRes;

        public ErrorInfo(ErrorAction type, int messageRes) {
            this.type = type;
            this.messageRes = messageRes;
        }
    }
}
