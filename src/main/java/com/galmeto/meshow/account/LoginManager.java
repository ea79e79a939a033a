package com.galmeto.meshow.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.struct.LinkInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts that signed in on this device, per login type (-5: phone numbers), newest first,
 * each with its encoded credentials, for the login screens' account drop-down.
 */
public class LoginManager {
    private static final String TAG = "LoginManager";
    /** updateAccount's action: remove the account, or save it (first in its list). */
    public static final int ACTION_REMOVE = 1;
    public static final int ACTION_SAVE = 2;

    private static LoginManager instance;
    private final SharedPreferences prefs;

    private LoginManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("login_accounts", Context.MODE_PRIVATE);
    }

    public static synchronized LoginManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginManager(context);
        }
        return instance;
    }

    private JSONArray read(int type) {
        try {
            return new JSONArray(prefs.getString("accounts" + type, "[]"));
        } catch (JSONException e) {
            Logger.logWarning(TAG, "accounts of type " + type + " unreadable: " + e);
            return new JSONArray();
        }
    }

    /** The saved accounts of the type, newest first: the account in url, its credentials in title. */
    public List<LinkInfo> getAccounts(int type) {
        JSONArray saved = read(type);
        List<LinkInfo> accounts = new ArrayList<>();
        for (int i = 0; i < saved.length(); i++) {
            JSONObject o = saved.optJSONObject(i);
            LinkInfo info = new LinkInfo();
            info.url = o.optString("account");
            info.title = o.optString("credentials", null);
            accounts.add(info);
        }
        return accounts;
    }

    /** Removes the account (ACTION_REMOVE), or saves it with its credentials first in the list (ACTION_SAVE). */
    public void updateAccount(String account, String credentials, int type, int action) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        JSONArray saved = read(type);
        JSONArray kept = new JSONArray();
        try {
            if (action == ACTION_SAVE) {
                kept.put(new JSONObject().put("account", account).put("credentials", credentials));
            }
            for (int i = 0; i < saved.length(); i++) {
                JSONObject o = saved.optJSONObject(i);
                if (o != null && !account.equals(o.optString("account"))) {
                    kept.put(o);
                }
            }
        } catch (JSONException e) {
            Logger.logWarning(TAG, "account not saved: " + e);
            return;
        }
        prefs.edit().putString("accounts" + type, kept.toString()).apply();
    }
}
