package com.galmeto.kkcommon.permission;

import android.content.Context;

import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.QueryIfSignedTask;
import com.galmeto.kkcommon.struct.QueryIfSignedTalentBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;

/**
 * Checks with the server whether the user may go live, before the push room opens.
 * The talent sign state is asked for (QueryIfSignedTask): a signed talent (state 3) has agreed
 * to the talent agreement and is permitted at once; anyone else is shown the live agreement
 * first. A connection failure shows its error; a refusal by the server sends the user to log in.
 */
public class PermissionChecker {
    private static final String TAG = "PermissionChecker";
    /** QueryIfSignedTalentBean.state of a signed talent. */
    private static final int STATE_SIGNED = 3;

    private final Context context;

    public PermissionChecker(Context context) {
        this.context = context;
    }

    public void check(final PermissionCallback callback) {
        if (callback == null) {
            return;
        }
        callback.onStartLoading();
        RequestDispatcher.getInstance().submit(new QueryIfSignedTask(context, result -> {
            callback.dismiss();
            long rc = result.getResultCode();
            if (!result.isSuccess()) {
                Logger.logWarning(TAG, "sign state request failed, rc = " + rc);
                if (isConnectionError(rc)) {
                    AppUtil.showToastText(context, ErrorCodes.getErrorMessage(rc));
                } else {
                    callback.onRefused();
                }
                return;
            }
            QueryIfSignedTalentBean bean = result.getData();
            boolean isSign = bean != null && bean.state == STATE_SIGNED;
            Logger.logDebug(TAG, "sign state = " + (bean != null ? bean.state : -1));
            if (isSign) {
                callback.onPermitted(true);
            } else {
                callback.onShowAgreement(false);
            }
        }));
    }

    /** The codes HttpTask records when no answer came: -1 none yet, 90 socket, 91 timeout, 92 other, 103 HTTP status. */
    private static boolean isConnectionError(long rc) {
        return rc == -1L || rc == 90L || rc == 91L || rc == 92L || rc == 103L;
    }

    public interface PermissionCallback {
        /** The check has started asking the server. */
        void onStartLoading();

        /** The user may go live now; isSign tells a signed talent. */
        void onPermitted(boolean isSign);

        /** The server refused the user. */
        void onRefused();

        /** The user must agree to the live agreement first. */
        void onShowAgreement(boolean isSign);

        /** The server has answered: end what onStartLoading began. */
        void dismiss();
    }
}
