/*
 * Older entry points for screens that still call them, most of them passing their arguments
 * straight on to AppUtil and returning its result. Only createProgressDialog, getDrawableId,
 * getStatParams and getResourceId do work here: they build a dialog, look up a drawable by name,
 * or gather user and network values. getResourceId builds on getDrawableId. No state is kept, so
 * the calls can come in any order.
 */
package com.galmeto.kkcommon.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSetting;

/**
 * Older helpers kept for the screens that call them; each does what its AppUtil namesake does.
 */
public class Util {

    public static String buildEnterFrom(String parent, String place) {
        return AppUtil.buildEnterFrom(parent, place);
    }

    public static Intent createRoomIntent(Context context, long userId, long roomId, int roomSource, int screenType, String enterFrom) {
        return AppUtil.createRoomIntent(context, userId, roomId, roomSource, screenType, enterFrom);
    }

    public static void startRoom(Context context, Intent intent) {
        AppUtil.startRoomIntent(context, intent);
    }

    /**
     * The dialog is made but not shown, and it can't be cancelled by back or an outside touch, so
     * the caller must both show and dismiss it.
     */
    public static com.galmeto.kkcommon.widget.KKProgressDialog createProgressDialog(Context context, String message) {
        com.galmeto.kkcommon.widget.KKProgressDialog dialog = new com.galmeto.kkcommon.widget.KKProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Looks the name up at run time among the app package's drawables; Resources.getIdentifier
     * gives 0 when there is no drawable of that name.
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getNetworkType(Context context) {
        return AppUtil.getNetworkType(context);
    }

    /** The user and network, as key/value pairs for a statistics event. */
    public static String[] getStatParams() {
        // Keys and values alternate, for example {"userId", "42", "netType", <detail>}, so the
        // array always has four items in that order.
        return new String[]{"userId", String.valueOf(CommonSetting.getInstance().getUserId()),
                "netType", AppUtil.getNetworkTypeDetail(AppUtil.getAppContext())};
    }

    public static String getString(int resId) {
        return AppUtil.getString(resId);
    }

    /**
     * hasSdcard and isSdcardAvailable make the same call, so both give the same answer.
     */
    public static boolean hasSdcard() {
        return AppUtil.isExternalStorageMounted();
    }

    public static boolean isSdcardAvailable() {
        return AppUtil.isExternalStorageMounted();
    }

    public static boolean isActivityAlive(Context context) {
        return AppUtil.isActivityAlive(context);
    }

    public static boolean isForeground(Activity activity) {
        return AppUtil.isActivityForeground(activity);
    }

    public static AlertDialog showMessageDialog(Context context, String title, String message, boolean cancelable) {
        return AppUtil.showAlertDialog(context, title, message, cancelable);
    }

    /**
     * The only text shown is the kk_core_no_network string.
     */
    public static AlertDialog showNetworkValidationDialog(Context context) {
        return AppUtil.showAlertMessage(context, context.getString(com.galmeto.kkcommon.R.string.kk_core_no_network));
    }

    public static void showToastText(String text) {
        AppUtil.showToastMessage(text);
    }

    public static void showToast(int resId) {
        AppUtil.showToastRes(resId);
    }

    public static void showToast(Context context, int resId) {
        AppUtil.showToastByResId(context, resId);
    }

    /** A dialog with a title, a message and two buttons, each running its listener. */
    public static AlertDialog showChoiceDialog(Context context, String title, String message,
                                               String positive, DialogInterface.OnClickListener positiveListener,
                                               String negative, DialogInterface.OnClickListener negativeListener,
                                               boolean cancelable) {
        return AppUtil.showDialogFull(context, title, message, positive, positiveListener, negative, negativeListener, cancelable);
    }

    /** A drawable looked up by its name (a country flag, say); 0 when there is none. */
    public static int getResourceId(Context context, String name) {
        // A null or empty name gives 0 without looking anything up; otherwise the result of
        // getDrawableId, which is also 0 for an unknown name.
        return TextUtils.isEmpty(name) ? 0 : getDrawableId(context, name);
    }
}
