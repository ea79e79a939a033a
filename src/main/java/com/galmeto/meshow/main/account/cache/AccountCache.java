/*
 * Remembers, for the signed-in user, which room owners have already had their notice shown,
 * keeping their ids as a JSON list of strings in the newsId column of that user's account row.
 * shouldShow decodes that list and checks a room against it and against the room's age; markShown
 * decodes it, adds an owner and writes the list back through AccountDbHelper.saveAccount. The user
 * id is read from CommonSetting on each call, so each user keeps a separate list.
 */
package com.galmeto.meshow.main.account.cache;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.GsonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 资料缓存
 */

public class AccountCache {
    static AccountCache instance;

    AccountDbHelper dbHelper;

    /**
     * Whole days from ts to now, truncated: a ts 36 hours ago gives 129600000 / 86400000 = 1, and
     * a ts in the future gives zero or a negative count.
     */
    public static int daysSince(long ts) {
        Date dt = new Date();
        dt.setTime(ts);

        Date current = new Date();
        current.setTime(System.currentTimeMillis());
        return (int) ((current.getTime() - dt.getTime()) / (24 * 60 * 60 * 1000L));
    }

    public static AccountCache getInstance() {
        if(instance == null){
            instance = InstanceFactory.createInstance();
        }
        return instance;
    }
    static class InstanceFactory{
        static AccountCache createInstance(){
            return new AccountCache();
        }
    }

    private AccountCache(){
        dbHelper = new AccountDbHelper();
    }
    public AccountDbHelper.AccountRecord getAccount() {
        long userId = CommonSetting.getInstance().getUserId();
        return dbHelper.queryAccount(userId);
    }

    public boolean shouldShow(RoomInfo info) {
        if (info == null) {
            return false;
        }
        long userId = CommonSetting.getInstance().getUserId();
        // Counted in whole days, so a room created 3 days and 23 hours ago still passes the check
        // below.
        int days = daysSince(info.createTime);

        // 超过3天不提示
        if (days > 3) {
            return false;
        }
        // Owner ids are stored as strings, so the long is converted before it is compared with the
        // decoded list.
        String ownerStr = String.valueOf(info.ownerId);
        AccountDbHelper.AccountRecord account = dbHelper.queryAccount(userId);
        // No row yet means nothing has been marked for this user.
        if(account == null) {
            return true;
        }
        String value = account.newsId;
        List<String> shownStrings = null;
        if(TextUtils.isEmpty(value)) {
            shownStrings = new ArrayList<>();
        } else {
            shownStrings = GsonUtils.fromJsonWithType(value, new TypeToken<List<String>>(){}.getType());
        }
        return !shownStrings.contains(ownerStr);
    }

    /**
     * With no row for the user, creates one holding only the id and a one-element list, with
     * loginType and sex at zero. Otherwise it adds ownerId to the stored list unless it is already
     * there, so repeated calls leave one copy.
     */
    public void markShown(String ownerId) {
        long userId = CommonSetting.getInstance().getUserId();
        AccountDbHelper.AccountRecord account = AccountCache.getInstance().getAccount();
        if (account != null) {
            List<String> values = null;
            String string = account.newsId;
            if(TextUtils.isEmpty(string)){
                values = new ArrayList<>();
            }else{
                values =  GsonUtils.fromJsonWithType(string, new TypeToken<List<String>>(){}.getType());
            }
            if(TextUtils.isEmpty(string)) {
                if (values != null) {
                    values.add(ownerId);
                }
            }
            else {
                if (string != null && values != null && !values.contains(ownerId)) {
                    values.add(ownerId);
                }
            }
            account.newsId = GsonUtils.toJson(values);
            dbHelper.saveAccount(account);
        } else {
            List<String> values = new ArrayList<>();
            values.add(ownerId);
            AccountDbHelper.AccountRecord accountRecord = new AccountDbHelper.AccountRecord();
            accountRecord.userId = userId;
            accountRecord.newsId = GsonUtils.toJson(values);
            dbHelper.saveAccount(accountRecord);
        }
    }
}
