package com.galmeto.meshow.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.account.phone.change.PhoneNumBindActivity;

/**
 * After a login, checks that the signed-in account has a phone number bound and, when it has
 * none, opens the phone binding screen (PhoneNumBindActivity), which sends the code and binds.
 */
public class PhoneVerifyHelper {
    private static final String TAG = "PhoneVerifyHelper";
    private static PhoneVerifyHelper instance;

    private final Context appContext;

    public static synchronized PhoneVerifyHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneVerifyHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    private PhoneVerifyHelper(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * @param context the screen to open the binding from; null opens it from the application
     * @param token   the login token; without one nobody is signed in and nothing is checked
     * @param roomId  the room the check started from, 0 for none
     * @param from    where the check started, handed on to the binding screen
     */
    public void check(Context context, String token, long roomId, int from) {
        if (TextUtils.isEmpty(token)) {
            Logger.logDebug(TAG, "not signed in, no phone check");
            return;
        }
        if (!TextUtils.isEmpty(CommonSetting.getInstance().getPhoneNum())) {
            Logger.logDebug(TAG, "phone already bound");
            return;
        }
        Context starter = context != null ? context : appContext;
        Intent intent = new Intent(starter, PhoneNumBindActivity.class);
        intent.putExtra("from", from);
        if (roomId != 0) {
            intent.putExtra("roomId", roomId);
        }
        if (context == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        starter.startActivity(intent);
    }
}
