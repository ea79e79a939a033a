/*
 * AppUtil's helpers are all static; many take the application context from KKCommonApplication and
 * the session and saved flags from CommonSetting. Every dialog passes through buildDialog and then
 * show, which displays it only while its activity is alive but returns it either way. Screen jumps
 * go through intentFor and start, which target a class by name inside this app's package and add
 * NEW_TASK for contexts that are not activities. The shared static state is small: a main-thread
 * Handler for toasts and callbacks, two debounce timestamps, the held login dialog and the
 * blocked-account flag. Many public names forward to one implementation, so a change there reaches
 * every alias.
 */
package com.galmeto.kkcommon.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.okhttp.bean.GroupInfo;
import com.galmeto.kkcommon.struct.LoginBlackDesc;
import com.galmeto.kkcommon.struct.Music;
import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.struct.RoomRank;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.pop.SharePopup;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.widget.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * App-wide helpers: unit conversion, toasts and dialogs, formatting, network state, files and
 * bitmaps, and the jumps to the app's screens (login, room, profile, payments).
 */
public class AppUtil {
    private static final String TAG = "AppUtil";

    // Screens of the app, started by name since they live in the app module.
    private static final String MAIN_ACTIVITY = "com.galmeto.meshow.main.MainActivity";
    private static final String LOGIN_ACTIVITY = "com.galmeto.meshow.account.UserLogin";
    private static final String PHONE_LOGIN_ACTIVITY = "com.galmeto.meshow.account.phone.login.PhoneLoginActivity";
    private static final String PAYMENTS_ACTIVITY = "com.galmeto.fillmoney.PaymentsActivity";
    private static final String USER_PROFILE_ACTIVITY = "com.galmeto.meshow.main.userprofile.UserProfileActivity";
    private static final String WEB_ACTIVITY = "com.galmeto.meshow.ActionWebview";
    /**
     * Unlike the other screen names this class sits in this module's package; getRoomIntent checks
     * for it with Class.forName before building an intent.
     */
    private static final String ROOM_ACTIVITY = "com.galmeto.kkcommon.activity.KKRoomActivity";
    private static final String MESSAGE_CENTER_ACTIVITY = "com.galmeto.meshow.news.NewsNotification";
    private static final String GROUP_SETTING_ACTIVITY = "com.galmeto.meshow.im.activity.IMGroupSettingActivity";
    private static final String PUBLISH_ACTIVITY = "com.galmeto.meshow.main.profile.activity.MomentPublishActivity";
    private static final String WEB_URL = "ActionWebview.url";

    /**
     * Login type keys; moreLoginType also serves as the extra name that startOtherLogin puts on
     * the login intent.
     */
    public static final String wechatLoginType = "login.wechat";
    public static final String qqLoginType = "login.qq";
    public static final String facebookLoginType = "login.facebook";
    public static final String googleLoginType = "login.google";
    public static final String instagramLoginType = "login.instagram";
    public static final String moreLoginType = "login.more";

    /** Retry button of a connection error dialog. */
    public interface RetryClickListener extends DialogInterface.OnClickListener {
    }

    /** Retry button of a room error dialog. */
    public interface OnRetryClickListener extends RetryClickListener {
    }

    /** Result of a background load. */
    /** Gets a value loaded in the background (the push token), or hears that it could not be had. */
    public interface LoadCallback {
        void onSuccess(String result);

        void onFailure();
    }

    /**
     * Bound to the main Looper when the class loads, so toasts and the music-scan result can be
     * posted to the main thread from any thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Time of the last click isClickAllowed accepted; one value for the whole app, so clicks on
     * two different buttons within 500 ms also block each other.
     */
    private static long lastClickTime;
    /**
     * Kept apart from lastClickTime so the 500 ms and 1 s windows never reset each other.
     */
    private static long lastDebounceTime;
    /**
     * Set while the blocked-account dialog is up, so showLoginBlackDialog does not stack a second
     * one; that dialog's dismiss listener clears it.
     */
    private static boolean loginBlackVisible;
    /**
     * The last dialog showLoginDialog built, held so dismissLoginDialog can close it later; typed
     * Dialog, hence the cast on return.
     */
    private static Dialog loginDialog;

    // ---- context and resources ----

    public static Context getAppContext() {
        return KKCommonApplication.getAppContext();
    }

    /**
     * Resolved with the application context, so the string follows the application's configuration
     * rather than an activity's.
     */
    public static String getString(int resId) {
        return getAppContext().getString(resId);
    }

    /**
     * Same lookup as getString, with the application context.
     */
    public static String getResStringApp(int resId) {
        return getAppContext().getString(resId);
    }

    public static String getFormattedString(int resId, Object... args) {
        return getAppContext().getString(resId, args);
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(getAppContext(), colorRes);
    }

    /** Icon of a rich (wealth) level. */
    public static int getResString(int richLevel) {
        return getRichLevelIcon(richLevel);
    }

    /** Icon of an actor (streamer) level. */
    public static int getResColor(int actorLevel) {
        return getActorLevelIcon(actorLevel);
    }

    public static int getRichLevelIcon(int level) {
        // Negative levels clamp to 0: level -2 looks up kk_rich_level_0 and level 12
        // kk_rich_level_12; the id is whatever ResourceUtil finds for that name.
        return ResourceUtil.getDrawableIdByName("kk_rich_level_" + Math.max(level, 0));
    }

    public static int getActorLevelIcon(int level) {
        // Same clamping as the rich level icons: level -1 looks up kk_actor_level_0.
        return ResourceUtil.getDrawableIdByName("kk_actor_level_" + Math.max(level, 0));
    }

    public static int getPkRankIcon(int dan, int size) {
        // Size 1 picks the large variant: dan 3 with size 1 looks up kk_pk_rank_dan_3_big, any
        // other size kk_pk_rank_dan_3; dan itself is not clamped.
        return ResourceUtil.getDrawableIdByName("kk_pk_rank_dan_" + dan + (size == 1 ? "_big" : ""));
    }

    public static int getCountryFlagResId(Context context, String iso) {
        // Without a code there is no flag to look up; 0 matches what getIdentifier returns for a
        // name it cannot find.
        if (TextUtils.isEmpty(iso)) {
            return 0;
        }
        // The code is lower-cased with Locale.US so a device locale such as Turkish cannot change
        // its letters; "US" looks up kk_flag_us.
        return context.getResources().getIdentifier("kk_flag_" + iso.toLowerCase(Locale.US), "drawable", context.getPackageName());
    }

    public static void setOfficialIcon(ImageView view, int officialType) {
        if (view == null) {
            return;
        }
        // Only positive types are looked up; type 0, a negative type, or a lookup that gives 0
        // hides the view with GONE so it takes no space.
        int res = officialType > 0 ? ResourceUtil.getDrawableIdByName("kk_official_" + officialType) : 0;
        if (res != 0) {
            view.setImageResource(res);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public static Bitmap decodeResourceBitmap(Integer resId) {
        // resId is unboxed here, so a null Integer throws a NullPointerException before any
        // decoding.
        return BitmapFactory.decodeResource(getAppContext().getResources(), resId);
    }

    public static void setTextIfView(View view, String gemText, String diamondText) {
        // Only a TextView takes the text; any other view, or null, is left alone. The gem text
        // wins when the saved setting says the currency is gems.
        if (view instanceof TextView) {
            ((TextView) view).setText(CommonSetting.getInstance().isGemCurrency() ? gemText : diamondText);
        }
    }

    // ---- units ----

    public static int dpToPx(float dp) {
        // The +0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, which becomes 28.
        return (int) (dp * getAppContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dpToPxWithContext(Context context, float dp) {
        // Same rounding as dpToPx, but with the given context's display metrics instead of the
        // application's.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPxWithContext(context, dp);
    }

    public static int spToPx(Context context, float sp) {
        // applyDimension applies the user's font scale; the int cast then truncates, so 14.9 px
        // becomes 14.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Uses the application context's metrics and font scale.
     */
    public static int spToPxApp(float sp) {
        return spToPx(getAppContext(), sp);
    }

    public static int pxToSp(Context context, float px) {
        // Inverse of spToPx, rounded: 42 px at a scaled density of 3 is 14 + 0.5, which becomes 14
        // sp.
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /** Gap in px between a level badge and what follows it: wider badges for higher levels. */
    public static int getSpacingPx(int level) {
        // Level 9 gets 2 dp and level 10 or above 4 dp, each converted with dpToPx's rounding.
        return dpToPx(level >= 10 ? 4 : 2);
    }

    /** Start of the retry text that ends a message of the given length. */
    public static int getSpanStart(int length) {
        // Counts back from the end by the length of the kk_please_retry string: a 20-character
        // message and a 5-character retry text give 15. A message shorter than that text gives 0,
        // never a negative start.
        return Math.max(0, length - ResourceUtil.getStringByName("kk_please_retry").length());
    }

    public static int getStringWidth(String text) {
        if (text == null) {
            return 0;
        }
        // Counts a wide (CJK and other non-Latin) character as two, a Latin one as one.
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            // Each UTF-16 char is tested: "ab" plus one CJK character measures 1 + 1 + 2 = 4, and
            // a character outside the Basic Multilingual Plane, being two chars, measures 4.
            width += text.charAt(i) > 0xff ? 2 : 1;
        }
        return width;
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int px = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        // The result is in dp, not px: a 72 px bar at density 3 returns 24. When the system has no
        // status_bar_height dimension the result is 0.
        return (int) (px / activity.getResources().getDisplayMetrics().density);
    }

    public static int getStatusBarHeightSafe(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Unlike getStatusBarHeight this returns px, and it falls back to 24 dp converted to px
        // when the system dimension is missing.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : dpToPxWithContext(context, 24);
    }

    public static int getNavigationBarHeight(Context context) {
        // 0 when the system dimension does not exist; the value is the declared dimension, whether
        // or not a bar is showing.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarWidth(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_width", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean hasNavigationBar(Context context) {
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        // Reads the framework's config_showNavigationBar flag; false when that resource is absent.
        return id > 0 && context.getResources().getBoolean(id);
    }

    /** Meizu's smart bar. */
    public static boolean hasSmartBar() {
        try {
            // Looks up a static hasSmartBar method on Build by reflection; where it does not exist
            // getMethod throws and the answer is false.
            return (Boolean) Build.class.getMethod("hasSmartBar").invoke(null);
        } catch (Exception e) {
            return false;
        }
    }

    /** The screen's height in px (a near-full-screen pop-up takes a share of it). */
    public static int getConfigCode() {
        return getAppContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    // ---- activities and threads ----

    public static boolean isActivityAlive(Context context) {
        // Unwraps the context to its activity; a context with none, such as the application
        // context, counts as alive whenever it is not null.
        Activity activity = findActivity(context);
        if (activity == null) {
            return context != null;
        }
        // An activity counts as alive while it is neither finishing nor destroyed.
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isContextValid(Context context) {
        // The null test repeats the one isActivityAlive already makes, which gives false for null.
        return context != null && isActivityAlive(context);
    }

    private static Activity findActivity(Context context) {
        // Walks down the getBaseContext chain of wrappers until an Activity turns up; an
        // application context ends the walk at a base that is no wrapper and gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static Activity findActivity(View view) {
        // A null view gives null rather than throwing.
        return view == null ? null : findActivity(view.getContext());
    }

    public static boolean isTopActivity(Activity activity) {
        Activity top = KKCommonApplication.getInstance().getTopActivity();
        // With no top activity recorded, any activity counts as top, so this answers true.
        return top == null || top == activity;
    }

    public static boolean isActivityForeground(Activity activity) {
        // Needs both: the activity is the recorded top one and the app-wide background flag is
        // off.
        return isTopActivity(activity) && !KKCommonApplication.isAppInBackground;
    }

    public static boolean isMainThread() {
        // True only on the thread that runs the main Looper.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** True when at least 500 ms passed since the last accepted click. */
    public static boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        // A click 499 ms after the last accepted one is refused and does not move lastClickTime,
        // so the window runs from the last accepted click, not the last attempt.
        if (now - lastClickTime < 500) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /** True when at least one second passed since the last accepted action. */
    public static boolean isDebounceElapsed() {
        long now = System.currentTimeMillis();
        // Same scheme with a 1000 ms window and its own timestamp.
        if (now - lastDebounceTime < 1000) {
            return false;
        }
        lastDebounceTime = now;
        return true;
    }

    /** Features that the restricted (review) build hides. */
    public static boolean isFeatureDisabled() {
        // Reads CommonSetting on every call, so a change to the restricted flag takes effect at
        // once.
        return CommonSetting.getInstance().isRestricted();
    }

    public static boolean isVersionCheckHidden() {
        // The version check hides on the same channel test isSpecialChannel makes.
        return isSpecialChannel();
    }

    public static boolean isSpecialChannel() {
        // Compares the saved channel id with the fixed name, ignoring case; a null channel id
        // gives false because the literal is the receiver.
        return "google".equalsIgnoreCase(CommonSetting.getInstance().getChannelId());
    }

    public static void setWindowAlpha(Context context, float alpha) {
        // Only an activity's window can take the alpha; a context that unwraps to no activity is
        // ignored.
        Activity activity = findActivity(context);
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
        // Exactly 1 removes FLAG_DIM_BEHIND; any other value, such as 0.5, adds it so the content
        // behind the window dims.
        if (alpha == 1f) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public static void setImmersive(Activity activity) {
        // Keeps the screen on for as long as this window is visible, then lays the content out
        // full screen.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setImmersiveUi(activity);
    }

    public static void setImmersiveUi(Activity activity) {
        // setSystemUiVisibility replaces the whole flag set, so flags set earlier on this decor
        // view are dropped; LAYOUT_FULLSCREEN draws under the status bar and LIGHT_STATUS_BAR asks
        // for dark status icons.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    // ---- keyboard ----

    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs the EditText for its window token; a null EditText or a missing service does
        // nothing.
        if (imm != null && editText != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Context context, EditText editText) {
        hideKeyboard(context, editText);
    }

    public static void showSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses toggleSoftInput with SHOW_FORCED, which needs no view or window token.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static void toggleKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // With HIDE_NOT_ALWAYS the hide step leaves up a keyboard that was shown with
            // SHOW_FORCED.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void toggleInputMethod(Context context) {
        toggleKeyboard(context);
    }

    // ---- toasts ----

    private static void toast(Context context, CharSequence text) {
        // Empty or null text shows nothing, so a missing message never shows a blank toast.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // With no context the application's is used, so helpers with no activity at hand can still
        // toast.
        final Context ctx = context != null ? context : getAppContext();
        // Toasts need a Looper thread; off the main thread the toast is posted to mainHandler and
        // appears after the caller returns.
        if (isMainThread()) {
            Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(() -> Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show());
        }
    }

    public static void showToast(String text) {
        // Passes no context, so the toast uses the application context.
        toast(null, text);
    }

    public static void showToast(Context context, String text) {
        toast(context, text);
    }

    public static void showToastMessage(String text) {
        toast(null, text);
    }

    public static void showTextToast(String text) {
        toast(null, text);
    }

    public static void showErrorToast(String text) {
        toast(null, text);
    }

    public static void showToastText(Context context, String text) {
        toast(context, text);
    }

    public static void showActivityToast(Context context, String text) {
        toast(context, text);
    }

    public static void showToast(int resId) {
        showToastResId(resId);
    }

    public static void showToastResId(int resId) {
        // Resolves the string with the application context before toasting; an id that does not
        // exist throws from getString.
        toast(null, getString(resId));
    }

    public static void showToastRes(int resId) {
        toast(null, getString(resId));
    }

    public static void showAppToast(int resId) {
        toast(null, getString(resId));
    }

    public static void showToastByResId(Context context, int resId) {
        // Resolves the string with the given context, so its resources follow that context's
        // configuration.
        toast(context, context.getString(resId));
    }

    public static void showContextToast(Context context, int resId) {
        toast(context, context.getString(resId));
    }

    public static void showHint(Context context, int resId) {
        toast(context, context.getString(resId));
    }

    // ---- dialogs ----

    private static AlertDialog buildDialog(Context context, String title, String message,
                                           String positive, DialogInterface.OnClickListener positiveListener,
                                           String negative, DialogInterface.OnClickListener negativeListener,
                                           boolean cancelable) {
        // Builds without showing: the message and cancelable flag are always set, a title only
        // when it is non-empty.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // A null label leaves that button out; a label with a null listener gets one that only
        // dismisses.
        if (positive != null) {
            builder.setPositiveButton(positive, positiveListener != null ? positiveListener : (d, w) -> d.dismiss());
        }
        if (negative != null) {
            builder.setNegativeButton(negative, negativeListener != null ? negativeListener : (d, w) -> d.dismiss());
        }
        return builder.create();
    }

    private static AlertDialog show(Context context, AlertDialog dialog) {
        // Showing on a finished activity fails with a window token error, so the dialog shows only
        // while the activity is alive; it is returned either way, so callers cannot assume
        // isShowing.
        if (isActivityAlive(context)) {
            dialog.show();
        }
        return dialog;
    }

    private static String ok(Context context) {
        // Labels come from the platform's android.R strings, so they follow the device language.
        return context.getString(android.R.string.ok);
    }

    private static String cancel(Context context) {
        return context.getString(android.R.string.cancel);
    }

    public static AlertDialog createMaterialDialog(Context context, String title, String message,
                                                   String positive, DialogInterface.OnClickListener positiveListener,
                                                   String negative, DialogInterface.OnClickListener negativeListener,
                                                   boolean cancelable, boolean cancelOnTouchOutside) {
        AlertDialog dialog = buildDialog(context, title, message, positive, positiveListener, negative, negativeListener, cancelable);
        // Not shown here; the caller shows it when ready.
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return dialog;
    }

    public static AlertDialog showDialogWithTwoButtons(Context context, String title, String message,
                                                       String positive, DialogInterface.OnClickListener positiveListener,
                                                       String negative, DialogInterface.OnClickListener negativeListener) {
        // Cancelable; the overload below takes the flag for dialogs that back-press must not
        // close.
        return show(context, buildDialog(context, title, message, positive, positiveListener, negative, negativeListener, true));
    }

    public static AlertDialog showDialogWithTwoButtons(Context context, String title, String message,
                                                       String positive, DialogInterface.OnClickListener positiveListener,
                                                       String negative, DialogInterface.OnClickListener negativeListener,
                                                       boolean cancelable) {
        // Same dialog with the caller's cancelable flag.
        return show(context, buildDialog(context, title, message, positive, positiveListener, negative, negativeListener, cancelable));
    }

    /** A message with an OK button that runs the listener. */
    public static AlertDialog showConfirmDialog(Context context, String message, DialogInterface.OnClickListener listener, boolean cancelable) {
        // No title and no cancel button: OK runs the listener, or only dismisses when the listener
        // is null.
        return show(context, buildDialog(context, null, message, ok(context), listener, null, null, cancelable));
    }

    public static AlertDialog showDialogFull(Context context, String title, String message,
                                             String positive, DialogInterface.OnClickListener positiveListener,
                                             String negative, DialogInterface.OnClickListener negativeListener,
                                             boolean cancelable) {
        return show(context, buildDialog(context, title, message, positive, positiveListener, negative, negativeListener, cancelable));
    }

    public static AlertDialog showDialog(Context context, String title, String message,
                                         String positive, DialogInterface.OnClickListener positiveListener,
                                         String negative, DialogInterface.OnClickListener negativeListener) {
        // Same as showDialogWithTwoButtons, so it is cancelable.
        return showDialogWithTwoButtons(context, title, message, positive, positiveListener, negative, negativeListener);
    }

    public static AlertDialog showDialog(Context context, String title, String message,
                                         String positive, DialogInterface.OnClickListener positiveListener,
                                         String negative, DialogInterface.OnClickListener negativeListener,
                                         boolean cancelable) {
        return showDialogFull(context, title, message, positive, positiveListener, negative, negativeListener, cancelable);
    }

    public static AlertDialog showConfirmDialog(Context context, String title, String message,
                                                String positive, DialogInterface.OnClickListener positiveListener) {
        // The cancel button always uses the platform label and only dismisses.
        return show(context, buildDialog(context, title, message, positive, positiveListener, cancel(context), null, true));
    }

    public static AlertDialog showConfirmDialog(Context context, String title, String message,
                                                String positive, DialogInterface.OnClickListener positiveListener,
                                                String negative, DialogInterface.OnClickListener negativeListener) {
        return showDialogWithTwoButtons(context, title, message, positive, positiveListener, negative, negativeListener);
    }

    public static AlertDialog showConfirmPkDialog(Context context, String title, String message,
                                                  String positive, DialogInterface.OnClickListener positiveListener,
                                                  String negative, DialogInterface.OnClickListener negativeListener,
                                                  boolean cancelable) {
        return showDialogFull(context, title, message, positive, positiveListener, negative, negativeListener, cancelable);
    }

    /** An error dialog whose retry button is the given retry listener. */
    public static AlertDialog showConfirmWithRetry(Context context, String message, String leave,
                                                   DialogInterface.OnClickListener leaveListener,
                                                   RetryClickListener retryListener) {
        // Not cancelable, so the user must pick: the OK-labelled button runs retryListener and the
        // leave button leaveListener. RetryClickListener is a DialogInterface.OnClickListener,
        // which is why it fits the positive slot.
        return show(context, buildDialog(context, null, message, context.getString(android.R.string.ok), retryListener, leave, leaveListener, false));
    }

    public static AlertDialog showDialogWithButtons(Context context, String message, String retry, String leave,
                                                    DialogInterface.OnClickListener leaveListener,
                                                    DialogInterface.OnClickListener retryListener) {
        // Same layout with caller-chosen labels: retry is the positive button, leave the negative,
        // and back cannot close it.
        return show(context, buildDialog(context, null, message, retry, retryListener, leave, leaveListener, false));
    }

    public static AlertDialog showAlertMessage(Context context, String message) {
        // The base of the single-OK alerts below: no title, cancelable, and OK only dismisses.
        return show(context, buildDialog(context, null, message, ok(context), null, null, null, true));
    }

    public static AlertDialog showMessageDialog(Context context, String message) {
        // Same single-OK alert as showAlertMessage.
        return showAlertMessage(context, message);
    }

    public static AlertDialog showMessageDialog(Context context, int messageRes) {
        return showAlertMessage(context, context.getString(messageRes));
    }

    public static AlertDialog showSimpleMessageDialog(Context context, String message) {
        return showAlertMessage(context, message);
    }

    public static AlertDialog showErrorMessage(Context context, String message) {
        return showAlertMessage(context, message);
    }

    public static AlertDialog showNoticeDialog(Context context, String message) {
        return showAlertMessage(context, message);
    }

    public static AlertDialog showAlertById(Context context, int messageRes) {
        return showAlertMessage(context, context.getString(messageRes));
    }

    public static AlertDialog showAlertByIdWithListener(Context context, int messageRes, DialogInterface.OnClickListener listener) {
        // Not cancelable, so tapping OK, which runs the listener, is the user's only way out.
        return show(context, buildDialog(context, null, context.getString(messageRes), ok(context), listener, null, null, false));
    }

    public static AlertDialog showAlertWithListener(Context context, String message, DialogInterface.OnClickListener listener) {
        return show(context, buildDialog(context, null, message, ok(context), listener, null, null, false));
    }

    public static AlertDialog showAlertDialog(Context context, String title, String message, boolean cancelable) {
        return show(context, buildDialog(context, title, message, ok(context), null, null, null, cancelable));
    }

    /** An alert whose OK closes the activity when finishOnOk is set. */
    public static AlertDialog showAlertFinishOnOk(Context context, String message, boolean finishOnOk) {
        // The listener dismisses first, then finishes the activity the context unwraps to; with
        // finishOnOk false, or no activity, OK only dismisses.
        return show(context, buildDialog(context, null, message, ok(context), (d, w) -> {
            d.dismiss();
            Activity activity = findActivity(context);
            if (finishOnOk && activity != null) {
                activity.finish();
            }
        }, null, null, false));
    }

    public static AlertDialog showErrorDialog(Context context, int messageRes) {
        return showAlertMessage(context, context.getString(messageRes));
    }

    public static AlertDialog showErrorDialogFinish(Activity activity, String message) {
        // OK also finishes the given activity.
        return showAlertFinishOnOk(activity, message, true);
    }

    public static AlertDialog showUnknownError(Context context, String message, int requestId) {
        // The request id goes only to the log; the user sees just the message.
        Logger.logWarning(TAG, "unknown error of request " + requestId + ": " + message);
        return showAlertMessage(context, message);
    }

    public static AlertDialog showRetryDialog(Activity activity, String message, RetryClickListener retryListener) {
        // OK runs retryListener and Cancel only dismisses; unlike showConfirmWithRetry this one
        // can be cancelled.
        return show(activity, buildDialog(activity, null, message, ok(activity), retryListener, cancel(activity), null, true));
    }

    public static AlertDialog showFollowCancelDialog(Context context, DialogInterface.OnClickListener listener) {
        return show(context, buildDialog(context, null, context.getString(com.galmeto.kkcommon.R.string.kk_core_unfollow_confirm),
                ok(context), listener, cancel(context), null, true));
    }

    public static AlertDialog showUnfollowConfirm(Context context, DialogInterface.OnClickListener listener) {
        return showFollowCancelDialog(context, listener);
    }

    public static AlertDialog showUnfollowDialog(Context context, DialogInterface.OnClickListener listener) {
        return showFollowCancelDialog(context, listener);
    }

    public static LoadingDialog showProgressDialog(Context context, String title, String message,
                                                    boolean indeterminate, boolean cancelable) {
        // Configured before the liveness check, so a dead context still gets back a set-up
        // LoadingDialog that is not showing.
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        if (isActivityAlive(context)) {
            dialog.show();
        }
        return dialog;
    }

    public static LoadingDialog createLoadingDialog(Context context, String message) {
        // Not cancelable and not shown: the caller shows and dismisses it.
        return createLoadingDialogCancelable(context, message, false);
    }

    public static LoadingDialog createLoadingDialogCancelable(Context context, String message, boolean cancelable) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public static LoadingDialog createProgressDialog(Context context, String message) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(message);
        // A horizontal bar from 0 to 100, so callers set progress as a percentage; back cannot
        // close it.
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setCancelable(false);
        return dialog;
    }

    public static AlertDialog showUpdateDialog(Activity activity) {
        // OK opens the store page of this package through openAppStore; Cancel only closes.
        return show(activity, buildDialog(activity, null, activity.getString(com.galmeto.kkcommon.R.string.kk_core_update_required),
                ok(activity), (d, w) -> openAppStore(), cancel(activity), null, true));
    }

    public static AlertDialog showLoginInvalidDialog(Context context, String title, String message, boolean toLogin) {
        // The session is cleared before the login screen opens, so that screen starts signed out;
        // the dialog is not cancelable, leaving OK as the user's only way out.
        return show(context, buildDialog(context, title, message, ok(context), (d, w) -> {
            d.dismiss();
            clearSession();
            if (toLogin) {
                openLogin(context);
            }
        }, null, null, false));
    }

    public static AlertDialog showLoginInvalidDialogInRoom(Activity room, String title, String message, boolean toLogin) {
        // Same dialog, shown on the room activity.
        return showLoginInvalidDialog(room, title, message, toLogin);
    }

    /** From a room's fragment: the dialog shows on the fragment's screen. */
    public static AlertDialog showLoginInvalidDialogInRoom(androidx.fragment.app.Fragment room, String title, String message, boolean toLogin) {
        // A fragment not attached to an activity gets null and no dialog.
        return room.getActivity() == null ? null : showLoginInvalidDialog(room.getActivity(), title, message, toLogin);
    }

    public static AlertDialog showLoginDialog(Activity activity) {
        if (activity == null) {
            return null;
        }
        // The new dialog replaces the held reference without closing an earlier one, so
        // dismissLoginDialog reaches only the latest.
        loginDialog = show(activity, buildDialog(activity, null, activity.getString(com.galmeto.kkcommon.R.string.kk_core_login_required),
                ok(activity), (d, w) -> openLogin(activity), cancel(activity), null, true));
        return (AlertDialog) loginDialog;
    }

    public static void dismissLoginDialog(Activity activity) {
        // Closes the held login dialog if it is up and drops the reference either way, so a second
        // call does nothing.
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        loginDialog = null;
    }

    public static void promptLogin(Context context) {
        // With an activity the user is asked first; with none, such as an application context, the
        // login screen opens at once in a new task.
        Activity activity = findActivity(context);
        if (activity != null) {
            showLoginDialog(activity);
        } else {
            openLogin(context);
        }
    }

    public static boolean isLoginBlackVisible() {
        return loginBlackVisible;
    }

    public static void setLoginBlackVisible(boolean visible) {
        loginBlackVisible = visible;
    }

    /** Tells a blocked account why and until when it is blocked. */
    public static void showLoginBlackDialog(LoginBlackDesc desc) {
        // Needs a top activity to show on; with none, a null desc, or a dialog already up, the
        // call does nothing.
        Activity top = KKCommonApplication.getInstance().getTopActivity();
        if (top == null || desc == null || loginBlackVisible) {
            return;
        }
        // Marks the dialog as up before it is built and shown.
        loginBlackVisible = true;
        StringBuilder text = new StringBuilder();
        // Non-empty parts are joined in this order, one per line: lockDesc "A", note "B" and the
        // others empty give "A\nB".
        for (String part : new String[]{desc.lockDesc, desc.violationNote, desc.note, desc.lockTip}) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(part);
            }
        }
        AlertDialog dialog = buildDialog(top, null, text.toString(), ok(top), null, null, null, false);
        // Dismissal clears the flag, so the next blocked-account notice can show.
        dialog.setOnDismissListener(d -> loginBlackVisible = false);
        show(top, dialog);
        // When show skipped the dialog because the activity is not alive, isShowing is false and
        // the flag goes back to false, so a later call can try again.
        loginBlackVisible = dialog.isShowing();
    }

    public static boolean needBindPhone() {
        // Visitors never need a phone; a signed-in account needs one when its saved number is null
        // or empty.
        return !CommonSetting.getInstance().isVisitor() && TextUtils.isEmpty(CommonSetting.getInstance().getPhoneNumber());
    }

    public static AlertDialog showNeedBindPhoneDialog(Context context, int messageRes) {
        // OK opens the phone-binding screen by class name; Cancel only closes.
        return show(context, buildDialog(context, null, context.getString(messageRes), ok(context),
                (d, w) -> startActivityByName(context, "com.galmeto.meshow.account.phone.change.PhoneNumBindActivity"),
                cancel(context), null, true));
    }

    public static AlertDialog showBindPhoneDialog(Context context, int messageRes) {
        return showNeedBindPhoneDialog(context, messageRes);
    }

    public static void showAccountNotice() {
        Activity top = KKCommonApplication.getInstance().getTopActivity();
        // Shown only to guests, on the top activity; otherwise nothing happens.
        if (top != null && CommonSetting.getInstance().isGuest()) {
            showAlertMessage(top, top.getString(com.galmeto.kkcommon.R.string.kk_core_login_required));
        }
    }

    public static void showPermissionDialogFor(String permission, boolean finishOnOk) {
        Activity top = KKCommonApplication.getInstance().getTopActivity();
        if (top != null) {
            // The permission name fills the placeholder of kk_core_permission_denied; with
            // finishOnOk, OK also closes the top activity.
            showAlertFinishOnOk(top, top.getString(com.galmeto.kkcommon.R.string.kk_core_permission_denied, permission), finishOnOk);
        }
    }

    /** Shows the share pop-up of the share information in the layer. */
    public static void showPopup(Context context, PopupLayer layer, com.galmeto.kkcommon.struct.ShareInfo share) {
        // Wraps the share information in a SharePopup built with the given context, then shows it
        // through the overload below.
        showPopup(context, layer, new SharePopup(context, share));
    }

    /** Shows the share pop-up in the layer. */
    public static void showPopup(Context context, PopupLayer layer, PopupContent share) {
        // Shows nothing when the activity is gone or when the layer or the content is null.
        if (isActivityAlive(context) && layer != null && share != null) {
            layer.show(share);
        }
    }

    /** A share pop-up of the given title, text, address and cover, in the layer. */
    public static void showPopupWithFields(Context context, PopupLayer layer, String title, String content, String url, String cover) {
        showPopup(context, layer, new SharePopup(context, title, content, url, cover));
    }

    public static void showPopupWithSix(Context context, PopupLayer layer, String title, String content, String url, String cover, boolean hideFacebook) {
        // The extra flag goes to SharePopup unchanged.
        showPopup(context, layer, new SharePopup(context, title, content, url, cover, hideFacebook));
    }

    /** A share pop-up of a room (or a moment in it), opened from the given place. */
    public static void showPopupWithClick(Context context, PopupLayer layer, RoomInfo info, int source) {
        showPopup(context, layer, new SharePopup(context, info, source));
    }

    // ---- formatting ----

    public static String truncateText(String text, int max) {
        // Cuts to max characters and adds "...", so the result can be max + 3 long: ("abcdef", 4)
        // gives "abcd...". Null or short text comes back unchanged.
        if (text == null || text.length() <= max) {
            return text;
        }
        return text.substring(0, max) + "...";
    }

    public static String truncate(String text, int max) {
        return truncateText(text, max);
    }

    public static String identityString(String s) {
        return s;
    }

    public static String wrapWithHashes(String s) {
        // A null string gives "##"; "tag" gives "#tag#".
        return "#" + (s == null ? "" : s) + "#";
    }

    public static String prefixIfMissing(String prefix, String url) {
        // Left unchanged: empty URLs, anything already starting with http (so https too), a null
        // prefix, or a URL already carrying the prefix. Otherwise ("/pic/", "a.jpg") gives
        // "/pic/a.jpg".
        if (TextUtils.isEmpty(url) || url.startsWith("http") || prefix == null || url.startsWith(prefix)) {
            return url;
        }
        return prefix + url;
    }

    public static String replaceFirstOccurrence(String text, String target, String replacement) {
        if (text == null || TextUtils.isEmpty(target) || replacement == null) {
            return text;
        }
        int i = text.indexOf(target);
        // A literal match, not a regex as in String.replaceFirst: ("a.b.c", ".", "-") gives
        // "a-b.c". No match returns the text as it is.
        return i < 0 ? text : text.substring(0, i) + replacement + text.substring(i + target.length());
    }

    public static String maskExceptLast4(String s) {
        return mask(s, 4);
    }

    public static String maskAllButLast2(String s) {
        return mask(s, 2);
    }

    /**
     * From 7 characters up the first 3 and last 4 stay: "12345678901" gives "123****8901", and
     * exactly 7 characters leaves no star. Shorter input falls back to mask(s, 2): "12345" gives
     * "***45".
     */
    public static String maskSensitive(String s) {
        if (s == null || s.length() < 7) {
            return mask(s, 2);
        }
        return s.substring(0, 3) + repeat('*', s.length() - 7) + s.substring(s.length() - 4);
    }

    private static String mask(String s, int keep) {
        // A null string or one no longer than keep comes back whole: mask("123456", 4) gives
        // "**3456", mask("12", 4) gives "12".
        if (s == null || s.length() <= keep) {
            return s;
        }
        return repeat('*', s.length() - keep) + s.substring(s.length() - keep);
    }

    private static String repeat(char c, int n) {
        StringBuilder sb = new StringBuilder();
        // n of 0 or less gives an empty string.
        for (int i = 0; i < n; i++) {
            sb.append(c);
        }
        return sb.toString();
    }

    public static String formatCountPlain(long count) {
        // US symbols keep the grouping comma whatever the device locale: 1234567 gives "1,234,567"
        // and -1234 gives "-1,234".
        return new DecimalFormat("#,###", new java.text.DecimalFormatSymbols(Locale.US)).format(count);
    }

    public static String formatThousands(long count) {
        return formatCountPlain(count);
    }

    public static String formatMoney(long money) {
        // Money uses the same US grouping: 5000 gives "5,000".
        return formatCountPlain(money);
    }

    public static String formatNumber(long count) {
        return formatCountPlain(count);
    }

    /** 1234 -> 1.2K, 1234567 -> 1.2M. */
    public static String formatCountK(long count) {
        // Tenths are cut, not rounded, by trimZero: 1999 gives "1.9K", 1000 gives "1K", 999999
        // gives "999.9K", 1234567 gives "1.2M". Counts below 1000, negatives included, print as
        // they are.
        if (count >= 1_000_000L) {
            return trimZero(count / 1_000_000.0) + "M";
        }
        if (count >= 1_000L) {
            return trimZero(count / 1_000.0) + "K";
        }
        return String.valueOf(count);
    }

    public static String formatCountCompact(long count) {
        return formatCountK(count);
    }

    public static String formatNumberShort(long count) {
        return formatCountK(count);
    }

    public static String formatCount(long count) {
        // Same compact form as formatCountK.
        return formatCountK(count);
    }

    private static String trimZero(double v) {
        // Math.floor on v * 10 drops everything past the first decimal, and "0.#" omits a zero
        // tenth: 12.0 prints "12", 12.34 prints "12.3".
        return new DecimalFormat("0.#", new java.text.DecimalFormatSymbols(Locale.US)).format(Math.floor(v * 10) / 10);
    }

    public static String formatTimeNumber(int n) {
        // Pads single digits only: 7 gives "07", 12 gives "12".
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    public static String formatTwoDigits(int n) {
        // Same result as formatTimeNumber for 0 to 99, with Locale.US digits.
        return String.format(Locale.US, "%02d", n);
    }

    private static String formatDate(String pattern, long millis) {
        // A new SimpleDateFormat per call, since that class keeps state and must not be shared
        // between threads; it formats in the device's time zone, and Locale.US keeps the digits
        // ASCII.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /** Seconds or milliseconds since the epoch. */
    private static long toMillis(long time) {
        // Values under 100,000,000,000 are taken as seconds and multiplied by 1000: 1,700,000,000
        // becomes 1,700,000,000,000, while a millisecond value that large passes through.
        return time < 100_000_000_000L ? time * 1000L : time;
    }

    public static String formatYearMonthDay(long time) {
        // These formatters share formatDate and toMillis, so each takes seconds or milliseconds
        // alike and uses the local time zone.
        return formatDate("yyyy-MM-dd", toMillis(time));
    }

    public static String formatDayMonthYear(long time) {
        return formatDate("dd/MM/yyyy", toMillis(time));
    }

    public static String formatMonthDay(long time) {
        return formatDate("MM.dd", toMillis(time));
    }

    public static String formatDotDate(long time) {
        return formatDate("yyyy.MM.dd", toMillis(time));
    }

    public static String formatDateTime(long time) {
        return formatDate("yyyy-MM-dd HH:mm", toMillis(time));
    }

    public static String formatDateTimeSecond(long time) {
        return formatDate("yyyy-MM-dd HH:mm:ss", toMillis(time));
    }

    public static String formatTime(long time) {
        // Same pattern as formatDateTimeSecond.
        return formatDate("yyyy-MM-dd HH:mm:ss", toMillis(time));
    }

    public static String getTimestampString() {
        // Fourteen digits from year to second in local time, read straight from the clock.
        return formatDate("yyyyMMddHHmmss", System.currentTimeMillis());
    }

    /** A duration in ms as HH:mm:ss, or mm:ss under an hour. */
    public static String formatDuration(long millis) {
        // Negative durations clamp to 0. 3,725,000 ms is 3725 s: 1 h, 2 min, 5 s, so "01:02:05";
        // 59,000 ms gives "00:59". Hours are not capped, so 100 h prints "100:00:00".
        long s = Math.max(0, millis / 1000);
        long h = s / 3600;
        long m = s % 3600 / 60;
        s = s % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** A count-down in seconds as mm:ss. */
    public static String formatLeftTime(long seconds) {
        // 3600 seconds or more take the hour branch of formatDuration: 3600 gives "01:00:00".
        return formatDuration(seconds * 1000L);
    }

    public static String formatRelativeTime(Context context, long time) {
        long millis = toMillis(time);
        // A time in the future gives a negative diff and so "just now".
        long diff = System.currentTimeMillis() - millis;
        if (diff < TimeUnit.MINUTES.toMillis(1)) {
            return context.getString(com.galmeto.kkcommon.R.string.kk_core_just_now);
        }
        if (diff < TimeUnit.HOURS.toMillis(1)) {
            // Whole minutes by integer division: 150,000 ms ago gives 2.
            return context.getString(com.galmeto.kkcommon.R.string.kk_core_minutes_ago, diff / TimeUnit.MINUTES.toMillis(1));
        }
        if (diff < TimeUnit.DAYS.toMillis(1)) {
            // Whole hours the same way: 7,199,999 ms ago gives 1.
            return context.getString(com.galmeto.kkcommon.R.string.kk_core_hours_ago, diff / TimeUnit.HOURS.toMillis(1));
        }
        // A day or more ago shows the plain date in the local time zone.
        return formatYearMonthDay(millis);
    }

    public static boolean isToday(long time) {
        Calendar a = Calendar.getInstance();
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(toMillis(time));
        // Same year and same day of year in the device's time zone, compared with the current
        // moment.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static int daysBetween(long a, long b) {
        // Whole 24-hour spans, order-free: 36 hours apart gives 1, and two times an hour apart on
        // either side of midnight give 0.
        return (int) (Math.abs(a - b) / TimeUnit.DAYS.toMillis(1));
    }

    /** Days from a start time to now, the first day counting as one. */
    public static long getDaysCount(long startTime) {
        // The +1 makes a start less than 24 hours ago count as day 1 and one 36 hours back as day
        // 2.
        return daysBetween(System.currentTimeMillis(), toMillis(startTime)) + 1;
    }

    public static String formatFileSize(double bytes) {
        if (bytes < 1024) {
            // DecimalFormat without symbols follows the device locale, so the decimal mark may be
            // a comma, unlike formatCountPlain. 1536 bytes gives "1.50KB"; from 1 MB up the unit
            // stays MB, so 3 GB prints "3072.00MB".
            return new DecimalFormat("0.00").format(bytes) + "B";
        }
        if (bytes < 1024 * 1024) {
            return new DecimalFormat("0.00").format(bytes / 1024) + "KB";
        }
        return new DecimalFormat("0.00").format(bytes / 1024 / 1024) + "MB";
    }

    public static String formatSize(double bytes) {
        return formatFileSize(bytes);
    }

    public static String joinLongs(List<Long> values, String sep) {
        // A null list gives ""; each element's toString is joined: [1, 2] with "," gives "1,2".
        return values == null ? "" : TextUtils.join(sep, values);
    }

    public static String joinLongArray(long[] values, String sep) {
        StringBuilder sb = new StringBuilder();
        // The null test sits in the loop condition, so a null array gives "".
        for (int i = 0; values != null && i < values.length; i++) {
            if (i > 0) {
                sb.append(sep);
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    public static List<Long> parseLongList(String s) {
        List<Long> list = new ArrayList<>();
        if (TextUtils.isEmpty(s)) {
            return list;
        }
        // Parts are trimmed and unparsable ones skipped: "1, 2,x,3" gives [1, 2, 3]. An empty or
        // null string gives a new empty list, never null.
        for (String part : s.split(",")) {
            try {
                list.add(Long.parseLong(part.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return list;
    }

    public static boolean isNumeric(String s) {
        // One or more ASCII digits only: "-1", "1.5" and "" are false; the length is not limited,
        // so the number may not fit a long.
        return !TextUtils.isEmpty(s) && s.matches("\\d+");
    }

    public static boolean isValidEmail(String s) {
        return !TextUtils.isEmpty(s) && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", s);
    }

    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static boolean isKkImageUrl(String url) {
        // Any http or https URL whose text contains "/picture/" anywhere.
        return isValidUrl(url) && url.contains("/picture/");
    }

    /** Passwords are 6 to 16 letters or digits; a wrong one is told with a toast. */
    public static boolean checkPasswordValid(String password, Context context) {
        // 6 to 16 ASCII letters or digits, nothing else: "abc12" (5 long) and "abc_123" fail. A
        // null password also fails and toasts.
        boolean ok = password != null && password.matches("^[A-Za-z0-9]{6,16}$");
        if (!ok) {
            showToastByResId(context, com.galmeto.kkcommon.R.string.kk_core_password_invalid);
        }
        return ok;
    }

    public static void checkUrl(String url) {
        if (!isValidUrl(url)) {
            Logger.logWarning(TAG, "not a web address: " + url);
        }
    }

    /** The user id and the password, joined and Base64 encoded, as the login API takes them. */
    public static String encodeCredentials(String userId, String password) {
        // A null password becomes "", so ("7", null) encodes "7:".
        String s = userId + ":" + (password == null ? "" : password);
        // getBytes without a charset uses the platform default; NO_WRAP keeps the Base64 on one
        // line with no trailing newline.
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }

    public static JSONObject parseLoginToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        try {
            // Plain JSON first; only when that fails is the token read as Base64 of JSON. Null for
            // an empty token or when both attempts fail.
            return new JSONObject(token);
        } catch (Exception e) {
            try {
                return new JSONObject(new String(Base64.decode(token, Base64.DEFAULT)));
            } catch (Exception e2) {
                Logger.logWarning(TAG, "parseLoginToken " + e2);
                return null;
            }
        }
    }

    /** Sign of a room request: md5 of room id, room source and the session token. */
    public static String buildRoomSignature(long roomId, int roomSource) {
        // The parts are concatenated with no separator: room 123 and source 1 give "1231" followed
        // by the token; a null token appends the text "null".
        return md5(roomId + "" + roomSource + CommonSetting.getInstance().getToken());
    }

    public static String md5(String s) {
        try {
            // Lower-case hex of the digest of the UTF-8 bytes, 32 characters; "" if the digest or
            // the encoding is unavailable.
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff turns the signed byte into 0 to 255, so each byte gives exactly two hex
            // digits: -1 gives "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** Ids of the special props in a prop list. */
    public static List<Integer> findSpecialCode(JSONArray array) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            // An element may be an object with "id", falling back to "propId", or a bare number:
            // [{"id":5},{"propId":7},9,0] gives [5, 7, 9]. Zero, negative and unreadable ids are
            // dropped.
            int id = o != null ? o.optInt("id", o.optInt("propId")) : array.optInt(i);
            if (id > 0) {
                list.add(id);
            }
        }
        return list;
    }

    public static String getPosterKey(int rewardId) {
        // rewardId 12 gives "poster_12".
        return "poster_" + rewardId;
    }

    public static String buildCacheKey(int imageId) {
        // The directory prefix is joined as it is, with no separator added.
        return com.galmeto.kkcommon.AppEnvironment.pictureCacheDir + "img_" + imageId;
    }

    public static String getRoomGiftAnimationPath(long giftId) {
        return com.galmeto.kkcommon.AppEnvironment.giftCacheDir + giftId;
    }

    // ---- source tracking ----

    /** A track of where a room is entered from: the parent's track, then this place. */
    public static String buildEnterFrom(String parent, String place) {
        // ("Room", "Jump") gives "Room.Jump"; an empty parent returns place as it is, even null;
        // an empty place returns parent.
        if (TextUtils.isEmpty(parent)) {
            return place;
        }
        return TextUtils.isEmpty(place) ? parent : parent + "." + place;
    }

    public static String buildStatSource(String parent, String place) {
        // Same join as buildEnterFrom.
        return buildEnterFrom(parent, place);
    }

    public static String buildTrackSource(String parent, String place) {
        return buildEnterFrom(parent, place);
    }

    public static String getChannelAction(String channel, String action) {
        return buildEnterFrom(channel, action);
    }

    public static String loadChannelSource(Context context) {
        try {
            // Reads the CHANNEL meta-data of this app's manifest; String.valueOf lets a numeric
            // value work too. "" when absent or on any error.
            android.content.pm.ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
                return String.valueOf(info.metaData.get("CHANNEL"));
            }
        } catch (Exception e) {
            Logger.logWarning(TAG, "loadChannelSource " + e);
        }
        return "";
    }

    /** Logs a socket message that belongs to another room than the one shown; true when it does. */
    public static boolean reportUnexpectedSocketRoom(long roomId, int roomSource, long msgRoomId, int msgRoomSource, String message) {
        // A message for the shown room returns false and logs nothing.
        if (roomId == msgRoomId && roomSource == msgRoomSource) {
            return false;
        }
        Logger.logWarning(TAG, "socket message of room " + msgRoomId + "/" + msgRoomSource + " in room " + roomId + "/" + roomSource + ": " + message);
        // The mismatch is reported as an event as well as logged.
        EventReporter.reportEvent("room_socket", "unexpected_room");
        return true;
    }

    public static void logApiResult(boolean success, int requestId, long startTime) {
        // Elapsed time is measured from startTime, a System.currentTimeMillis value the caller
        // took.
        Logger.logDebug(TAG, "api " + requestId + (success ? " ok" : " failed") + " in " + (System.currentTimeMillis() - startTime) + " ms");
    }

    public static void reportLoginClick(Context context, int level) {
        // The level is sent as text, so 3 goes as "3", under the login_click event.
        EventReporter.reportEvent("login_click", String.valueOf(level));
    }

    public static void markClicked(Context context, long eventId) {
        EventReporter.reportEvent(String.valueOf(eventId), "click");
    }

    public static void sendNotifyRequest(Context context, long eventId) {
        EventReporter.reportEvent(String.valueOf(eventId), "notify");
    }

    public static void saveReportRecord(Context context, String key) {
        // apply writes in the background; the value is the saving time in ms, under the caller's
        // key.
        context.getSharedPreferences("report_records", Context.MODE_PRIVATE).edit()
                .putLong(key, System.currentTimeMillis()).apply();
    }

    // ---- session ----

    public static int getLoginState() {
        return CommonSetting.getInstance().isLoggedIn() ? 1 : 0;
    }

    public static void clearSession() {
        CommonSetting.resetSession();
    }

    public static void loginFromSession() {
        // Clears first so the login screen starts signed out; with no top activity the application
        // context starts it in a new task.
        clearSession();
        Activity top = KKCommonApplication.getInstance().getTopActivity();
        openLogin(top != null ? top : getAppContext());
    }

    public static void handleForceLogout(Activity activity) {
        // Clears the session before leaving, so the main screen comes back signed out.
        clearSession();
        backToMain(activity);
    }

    public static void checkLoginOrNetwork(Context context) {
        // Login is checked first; the network only for a signed-in user, and its lack is told only
        // by a toast.
        if (!CommonSetting.getInstance().isLoggedIn()) {
            openLogin(context);
        } else if (!isNetworkConnected()) {
            showToastByResId(context, com.galmeto.kkcommon.R.string.kk_core_no_network);
        }
    }

    /** Before a paid action in a room: needs a login and a network. */
    public static boolean checkBeforeAction(Context context, long roomId) {
        // Login before network: a signed-out user goes to login even when offline. False tells the
        // caller to stop the action.
        if (!CommonSetting.getInstance().isLoggedIn()) {
            openLogin(context);
            return false;
        }
        if (!isNetworkConnected()) {
            showToastByResId(context, com.galmeto.kkcommon.R.string.kk_core_no_network);
            return false;
        }
        return true;
    }

    public static boolean hasMicPermission() {
        // Checks against the application context; true only when RECORD_AUDIO is granted.
        return ContextCompat.checkSelfPermission(getAppContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissionIfNeeded(Activity activity, String permission) {
        // Asks only when not granted; request code 0 comes back to the activity's
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{permission}, 0);
        }
    }

    /** Opens the publish screen at the step type (1 photos, 3 video) once the camera and microphone may be used. */
    public static void requestPermissionsToPublish(Context context, int type) {
        Activity activity = findActivity(context);
        // Needs an activity to ask from; a context with none does nothing.
        if (activity != null) {
            com.galmeto.kkcommon.util.permission.PermissionRequest request =
                    com.galmeto.kkcommon.util.permission.PermissionRequest.with(activity);
            request.addPermission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            request.start(new com.galmeto.kkcommon.util.permission.PermissionCallback() {
                @Override
                public void onGranted(List<String> granted, boolean all) {
                    // Opens only when every permission is granted; a partial or refused grant
                    // leaves the user where they are.
                    if (all) {
                        openPublish(activity, type);
                    }
                }
            });
        }
    }

    public static void saveGroupInfo(GroupInfo info) {
        // Saved as JSON through GsonUtils; a null info saves null.
        CommonSetting.getInstance().saveUserGroupInfo(info == null ? null : GsonUtils.toJson(info));
    }

    /** Loads the cached app configuration when none is loaded yet. */
    public static void preloadAppData() {
        // Initialises AppConfigManager only when it has no config loaded, so a loaded config is
        // not read again.
        if (com.galmeto.kkcommon.cfg.AppConfigManager.getInstance().getAppConfig() == null) {
            com.galmeto.kkcommon.cfg.AppConfigManager.init(getAppContext());
        }
    }

    public static boolean checkWechatInstalled(Context context) {
        // True when the fixed package name is installed, as isPackageInstalled tests it.
        return isPackageInstalled(context, "com.tencent.mm");
    }

    private static boolean isPackageInstalled(Context context, String pkg) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which gives false.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // ---- gifts ----

    public static boolean isSuperHotGift(long giftId) {
        // Each of these three asks CommonSetting about the id; nothing is cached here.
        return CommonSetting.getInstance().isSuperHotGift(giftId);
    }

    public static boolean isComboDisabledGift(long giftId) {
        return CommonSetting.getInstance().isComboDisabledGift(giftId);
    }

    public static boolean isUserInBlacklist(long id) {
        return CommonSetting.getInstance().isInBlacklist(id);
    }

    // ---- app and device ----

    public static int getVersionCode() {
        try {
            PackageInfo info = getAppContext().getPackageManager().getPackageInfo(getAppContext().getPackageName(), 0);
            // versionCode is the int field; 0 when the package info cannot be read.
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getUniqueDeviceId(Context context) {
        // ANDROID_ID first; when it is empty a random UUID is made once and kept in the "device"
        // preferences, so later calls return the same value.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            android.content.SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
            id = sp.getString("uuid", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                sp.edit().putString("uuid", id).apply();
            }
        }
        return id;
    }

    /** No device id is read on this Android version; the app-wide unique id stands in. */
    public static String getImei() {
        return getUniqueDeviceId(getAppContext());
    }

    public static String getMacAddress2() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Only interfaces whose name starts with wlan and that report a hardware address
                // count; the first such one wins.
                if (mac == null || mac.length == 0 || !ni.getName().startsWith("wlan")) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(String.format("%02X:", b));
                }
                // Each byte is written as two upper-case hex digits and a colon; substring drops
                // the final colon.
                return sb.substring(0, sb.length() - 1);
            }
        } catch (Exception e) {
            Logger.logWarning(TAG, "getMacAddress2 " + e);
        }
        return "";
    }

    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    // The first non-loopback IPv4 address in the order the system lists
                    // interfaces; IPv6 addresses are skipped, and none found gives "".
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.logWarning(TAG, "getLocalIpAddress " + e);
        }
        return "";
    }

    // ---- network ----

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager gives null, which getNetworkType reads as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** 0: none, 1: wifi, 2: mobile (2G), 3: 3G, 4: 4G or other. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Wi-Fi is tested before subtypes; every other connected type, including ones with no
        // mobile subtype, goes through the switch.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        switch (info.getSubtype()) {
            case android.telephony.TelephonyManager.NETWORK_TYPE_GPRS:
            case android.telephony.TelephonyManager.NETWORK_TYPE_EDGE:
            case android.telephony.TelephonyManager.NETWORK_TYPE_CDMA:
            case android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT:
            case android.telephony.TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case android.telephony.TelephonyManager.NETWORK_TYPE_UMTS:
            case android.telephony.TelephonyManager.NETWORK_TYPE_HSPA:
            case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0:
            case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A:
            case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B:
            case android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA:
            case android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA:
            case android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP:
            case android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD:
                return 3;
            // LTE, NR and any subtype not listed, including 0 for unknown, count as 4.
            default:
                return 4;
        }
    }

    public static int getCurrentNetworkType() {
        return getNetworkType(getAppContext());
    }

    public static String getNetworkTypeDetail(Context context) {
        // Code 4, and any code not listed, reads "4g".
        switch (getNetworkType(context)) {
            case 0:
                return "none";
            case 1:
                return "wifi";
            case 2:
                return "2g";
            case 3:
                return "3g";
            default:
                return "4g";
        }
    }

    public static boolean isNetworkConnected() {
        // Any non-zero type counts as connected.
        return getNetworkType(getAppContext()) != 0;
    }

    public static boolean isNetworkAvailable() {
        return isNetworkConnected();
    }

    public static boolean checkNetwork() {
        // Toasts the no-network text and returns false when offline.
        if (!isNetworkConnected()) {
            showToastResId(com.galmeto.kkcommon.R.string.kk_core_no_network);
            return false;
        }
        return true;
    }

    public static boolean isWifiNetwork() {
        // True only when the active connected network is Wi-Fi; false when offline.
        return getNetworkType(getAppContext()) == 1;
    }

    // ---- clipboard ----

    public static void copyToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // The clip label is "text"; nothing happens without a ClipboardManager.
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    // ---- files ----

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean fileExists(String path) {
        // An empty or null path is false without touching the file system.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static long getFileLength(String path) {
        // File.length gives 0 for a missing file, as an empty path does here.
        return TextUtils.isEmpty(path) ? 0 : new File(path).length();
    }

    public static String fileToUriString(String path) {
        // A file: URI of the path.
        return Uri.fromFile(new File(path)).toString();
    }

    public static Uri getFileUri(Context context, File file) {
        return Uri.fromFile(file);
    }

    public static void deleteRecursive(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are deleted before the directory itself, since a directory with entries cannot
        // be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    private static long dirSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // A file counts its own length, a directory the sum over its tree; listFiles gives null
        // for an unreadable directory, which counts as 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += dirSize(child);
            }
        }
        return size;
    }

    public static String getCacheSizeText(Context context) {
        // Internal cache plus external cache when that one exists, formatted by formatFileSize.
        return formatFileSize(dirSize(context.getCacheDir()) + (context.getExternalCacheDir() != null ? dirSize(context.getExternalCacheDir()) : 0));
    }

    public static void clearCache(Context context) {
        File[] dirs = {context.getCacheDir(), context.getExternalCacheDir()};
        for (File dir : dirs) {
            // Deletes what is inside each cache directory but keeps the directories; a missing
            // external cache is skipped.
            File[] children = dir == null ? null : dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
    }

    public static String fileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // Reads in 8 KB blocks so a large file is never loaded whole; "" when the file cannot
            // be read.
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            return toHex(md.digest());
        } catch (Exception e) {
            return "";
        }
    }

    public static String readStreamToString(InputStream in) {
        StringBuilder sb = new StringBuilder();
        // Line breaks are dropped: "a\nb" reads as "ab". The stream is closed afterwards; on an
        // error the text read so far is returned.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            Logger.logWarning(TAG, "readStreamToString " + e);
        }
        return sb.toString();
    }

    /** Downloads url to path; 0 on success, else an error id (-1 for a failed connection). */
    public static long downloadFile(String url, String path) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect and 30 s per read; a timeout lands in the catch and returns -1.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 is returned as it is, such as 404, and nothing is
                // written.
                return code;
            }
            File file = new File(path);
            if (file.getParentFile() != null) {
                // Parent folders are made first so FileOutputStream can create the file.
                file.getParentFile().mkdirs();
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return 0;
        } catch (Exception e) {
            Logger.logWarning(TAG, "downloadFile " + url + " " + e);
            return -1;
        } finally {
            if (conn != null) {
                // disconnect runs on every path, including the early status return.
                conn.disconnect();
            }
        }
    }

    public static void downloadFileAsync(String url, String path) {
        // A new thread per call; the result code is not handed back.
        new Thread(() -> downloadFile(url, path), "download").start();
    }

    public static String getImagePathFromUri(Context context, Uri uri) {
        return queryPath(context, uri, MediaStore.Images.Media.DATA);
    }

    public static String getVideoPathFromUri(Context context, Uri uri) {
        return queryPath(context, uri, MediaStore.Video.Media.DATA);
    }

    private static String queryPath(Context context, Uri uri, String column) {
        if (uri == null) {
            return null;
        }
        // A file URI, or one with no scheme, already is the path; only other URIs are queried for
        // the column.
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        try (Cursor c = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (Exception e) {
            Logger.logWarning(TAG, "queryPath " + e);
        }
        return null;
    }

    /** Width and height of a video file, {0, 0} when unreadable. */
    public static int[] getVideoSize(String path) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            // A missing key yields null, which parseInt rejects, so any unreadable file ends as
            // {0, 0}.
            int w = Integer.parseInt(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int h = Integer.parseInt(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            return new int[]{w, h};
        } catch (Exception e) {
            return new int[]{0, 0};
        } finally {
            try {
                // release sits in finally so the retriever is freed on every path; a failure of
                // release itself is ignored.
                r.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static String saveVideoThumbnail(String videoPath, String imagePath) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(videoPath);
            Bitmap frame = r.getFrameAtTime();
            // Saved as JPEG at quality 90; imagePath comes back only when a frame was read and
            // written, null otherwise.
            return frame != null && saveBitmapToFile(frame, imagePath, Bitmap.CompressFormat.JPEG, 90) ? imagePath : null;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Scans the device's music on a background thread and hands the list on the main thread. */
    public static void scanLocalMusics(Consumer<List<Music>> callback) {
        // The query runs off the main thread; the callback is posted to mainHandler, with null
        // after a failure and an empty list when nothing is found.
        new Thread(() -> {
            List<Music> list = new ArrayList<>();
            // IS_MUSIC != 0 keeps files marked as music and leaves out other audio.
            try (Cursor c = getAppContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA},
                    MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null)) {
                while (c != null && c.moveToNext()) {
                    Music music = new Music();
                    // The long _ID is narrowed to int to fit Music.id.
                    music.id = (int) c.getLong(0);
                    music.name = c.getString(1);
                    music.artist = c.getString(2);
                    music.path = c.getString(3);
                    list.add(music);
                }
            } catch (Exception e) {
                Logger.logWarning(TAG, "scanLocalMusics " + e);
                list = null;
            }
            final List<Music> result = list;
            mainHandler.post(() -> callback.accept(result));
        }, "music-scan").start();
    }

    // ---- bitmaps ----

    public static boolean saveBitmapToFile(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            // Parent folders are made first; compress's result is the return value.
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (Exception e) {
            Logger.logWarning(TAG, "saveBitmapToFile " + e);
            return false;
        }
    }

    public static Bitmap scaleBitmapTo(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            // A null bitmap or a non-positive size returns the input unchanged; otherwise a new,
            // filtered bitmap.
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap cropBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        int w = Math.min(width, bitmap.getWidth());
        int h = Math.min(height, bitmap.getHeight());
        // Centre crop clamped to the bitmap: 100×80 cut to 60×60 starts at (20, 10); asking for
        // 200×200 keeps the whole 100×80.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
    }

    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The side is the shorter edge and the shader is anchored at the bitmap's top-left, so a
        // 200×100 source gives a 100×100 circle of its left part.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // Returns getBitmap() as it is rather than drawing a new bitmap.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, which is raised to 1, so they are drawn into
        // 1×1.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Drawable scaleDrawable(Drawable drawable, int width, int height) {
        if (drawable != null) {
            // Changes the bounds of the drawable passed in and returns that same object.
            drawable.setBounds(0, 0, width, height);
        }
        return drawable;
    }

    public static void toGrayscale(Drawable drawable) {
        if (drawable != null) {
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 removes all colour; the filter is set on the drawable passed in.
            matrix.setSaturation(0);
            drawable.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
    }

    /** The first drawable that is set, else the fallback. */
    public static Drawable selectFirstDrawable(Drawable first, Drawable fallback) {
        return first != null ? first : fallback;
    }

    /** A region of a video layout in fractions of the canvas. */
    public static Region createSimpleRegion(int uid, float x, float y, float w, float h, int zOrder) {
        // Values are stored as given, with no range check.
        Region region = new Region();
        region.uid = uid;
        region.posX = x;
        region.posY = y;
        region.width = w;
        region.height = h;
        region.zOrder = zOrder;
        return region;
    }

    /** Turns the front view away and the back view in, over the given time; runs the action at the end. */
    public static android.animation.AnimatorSet flipViews(View front, View back, long duration, Action onEnd) {
        // Each half takes duration / 2: with 400 ms the front turns from 0° to 90° in 200 ms, then
        // the back from -90° to 0° in 200 ms.
        android.animation.ObjectAnimator out = android.animation.ObjectAnimator.ofFloat(front, "rotationY", 0f, 90f);
        out.setDuration(duration / 2);
        android.animation.ObjectAnimator in = android.animation.ObjectAnimator.ofFloat(back, "rotationY", -90f, 0f);
        in.setDuration(duration / 2);
        out.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // At 90° the front is edge-on, so the visibility swap there is not seen.
                front.setVisibility(View.INVISIBLE);
                back.setVisibility(View.VISIBLE);
            }
        });
        android.animation.AnimatorSet set = new android.animation.AnimatorSet();
        set.playSequentially(out, in);
        // The set's end listener runs after both halves; a null onEnd is skipped.
        set.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        set.start();
        return set;
    }

    // ---- jumps to the app's screens ----

    public static Intent intentFor(Context context, String className) {
        // An explicit component in this app's package, named by class; no class check is made
        // here, so a missing class shows up only when start fails.
        return new Intent().setComponent(new ComponentName(context.getPackageName(), className));
    }

    private static void start(Context context, Intent intent) {
        // A null context starts nothing.
        if (context == null) {
            return;
        }
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A failed start, such as a missing class or no app for a VIEW intent, is logged, not
        // thrown.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.logException(TAG, "start " + intent.getComponent(), e);
        }
    }

    public static void startActivityByName(Context context, String className) {
        start(context, intentFor(context, className));
    }

    public static void backToMain(Context context) {
        // CLEAR_TOP with SINGLE_TOP reuses a running main screen and closes the screens above it.
        start(context, intentFor(context, MAIN_ACTIVITY).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    public static void openLogin(Context context) {
        start(context, intentFor(context, LOGIN_ACTIVITY));
    }

    public static void startLogin(Context context, long roomId) {
        start(context, intentFor(context, LOGIN_ACTIVITY).putExtra("roomId", roomId));
    }

    public static void startOtherLogin(Context context, long roomId) {
        // The extra is named by moreLoginType ("login.more") and holds "more".
        start(context, intentFor(context, LOGIN_ACTIVITY).putExtra("roomId", roomId).putExtra(moreLoginType, "more"));
    }

    public static void startPhoneLogin(Context context, long roomId) {
        start(context, intentFor(context, PHONE_LOGIN_ACTIVITY).putExtra("roomId", roomId));
    }

    public static void openPayments(Context context) {
        start(context, intentFor(context, PAYMENTS_ACTIVITY));
    }

    public static void openRecharge(Context context) {
        openPayments(context);
    }

    public static void openRechargePage(Context context) {
        openPayments(context);
    }

    public static void startRecharge(Context context, long roomId) {
        openRechargeInRoom(context, roomId);
    }

    public static void openRechargeInRoom(Context context, long roomId) {
        // The room id travels in the extra "PaymentMethods.roomid".
        start(context, intentFor(context, PAYMENTS_ACTIVITY).putExtra("PaymentMethods.roomid", roomId));
    }

    /** Opens the payments screen from a room; false when no user is logged in (the login opens instead). */
    public static boolean openPaymentsActivity(Context context, long roomId) {
        // Signed out: login opens instead and false is returned.
        if (!CommonSetting.getInstance().isLoggedIn()) {
            openLogin(context);
            return false;
        }
        openRechargeInRoom(context, roomId);
        return true;
    }

    public static void openPaymentsForResult(Context context, int requestCode) {
        Intent intent = intentFor(context, PAYMENTS_ACTIVITY);
        Activity activity = findActivity(context);
        // Only an activity can start for a result; otherwise the screen opens plainly and no
        // result comes back.
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            start(context, intent);
        }
    }

    public static void openUserProfile(Context context, long userId) {
        // The profile screen gets the id as "userId"; openUserProfileFrom adds "from".
        start(context, intentFor(context, USER_PROFILE_ACTIVITY).putExtra("userId", userId));
    }

    public static void openUserProfileFrom(Context context, long userId, String from) {
        start(context, intentFor(context, USER_PROFILE_ACTIVITY).putExtra("userId", userId).putExtra("from", from));
    }

    public static void openUserProfile(Context context, long userId, boolean fromRoom, boolean isActor, String portrait, boolean enable) {
        // All five values travel as extras under their parameter names.
        start(context, intentFor(context, USER_PROFILE_ACTIVITY).putExtra("userId", userId)
                .putExtra("fromRoom", fromRoom).putExtra("isActor", isActor).putExtra("portrait", portrait).putExtra("enable", enable));
    }

    public static void openUserProfileSimple(Context context, long userId, boolean fromRoom, boolean isActor, String portrait, boolean enable) {
        openUserProfile(context, userId, fromRoom, isActor, portrait, enable);
    }

    public static void openUserPage(Context context, long userId) {
        openUserProfile(context, userId);
    }

    public static void openUserPage(Context context, long userId, boolean fromRoom, boolean isActor, String portrait, boolean enable) {
        openUserProfile(context, userId, fromRoom, isActor, portrait, enable);
    }

    public static Intent getWebViewIntent(Context context) {
        // The web screen intent without extras; the caller adds them and starts it.
        return intentFor(context, WEB_ACTIVITY);
    }

    public static Intent createWebIntent(Context context) {
        return intentFor(context, WEB_ACTIVITY);
    }

    public static Intent createActionWebIntent(Context context) {
        return intentFor(context, WEB_ACTIVITY);
    }

    public static void openRoomMenuPage(Context context, long roomId) {
        // Opens the web screen with only a roomId extra.
        start(context, intentFor(context, WEB_ACTIVITY).putExtra("roomId", roomId));
    }

    public static void openMessageCenter(Context context) {
        startActivityByName(context, MESSAGE_CENTER_ACTIVITY);
    }

    public static void openGroupSetting(Context context) {
        startActivityByName(context, GROUP_SETTING_ACTIVITY);
    }

    /** The publish screen reads the step to open at as "step" and the moment to edit as "UserNews". */
    public static void openPublish(Context context, int type) {
        start(context, intentFor(context, PUBLISH_ACTIVITY).putExtra("step", type));
    }

    public static void openPublishWithNews(Context context, int type, java.io.Serializable news) {
        start(context, intentFor(context, PUBLISH_ACTIVITY).putExtra("step", type).putExtra("UserNews", news));
    }

    public static void openFacebook(Context context) {
        openFacebookPage(context);
    }

    /** Opens the app's Facebook page, the address that ServerUrl names for it. */
    public static void openFacebookPage(Context context) {
        // Opens in whatever app handles ACTION_VIEW for the address, and only when it is an http
        // or https URL.
        String url = com.galmeto.kkcommon.sns.ServerUrl.FEEDBACK_FACKBOOK_LINK.getUrl();
        if (isValidUrl(url)) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public static void openAppStore() {
        Context context = getAppContext();
        // A market: URI of this package; with no app to handle it, start logs the failure.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }

    public static void openAppReview() {
        openAppStore();
    }

    public static Intent createRoomIntent(Context context, long userId, long roomId, int roomSource, int screenType, String enterFrom) {
        // The room screen gets five extras by name: userId, roomId, roomSource, screenType and
        // enterFrom.
        return intentFor(context, ROOM_ACTIVITY)
                .putExtra("userId", userId)
                .putExtra("roomId", roomId)
                .putExtra("roomSource", roomSource)
                .putExtra("screenType", screenType)
                .putExtra("enterFrom", enterFrom);
    }

    public static Intent getRoomIntent(Context context, long userId, long roomId, int roomSource, int screenType, String enterFrom)
            throws ClassNotFoundException {
        // The room screen is named by class; a build without it has no room to open.
        Class.forName(ROOM_ACTIVITY);
        // Class.forName throws ClassNotFoundException when the room class is absent, so callers
        // learn it before starting anything.
        return createRoomIntent(context, userId, roomId, roomSource, screenType, enterFrom);
    }

    public static void startRoomIntent(Context context, Intent intent) {
        // Starts a ready room intent through start, which adds NEW_TASK when needed.
        start(context, intent);
    }

    public static void enterRoom(Context context, long userId, long roomId, int roomSource, int screenType) {
        // A null enterFrom is put as the extra, so the room screen gets no source.
        enterRoom(context, userId, roomId, roomSource, screenType, null);
    }

    public static void enterRoom(Context context, long userId, long roomId, int roomSource, int screenType, String enterFrom) {
        start(context, createRoomIntent(context, userId, roomId, roomSource, screenType, enterFrom));
    }

    public static void enterRoom(Context context, RoomNode node) {
        enterRoomFromNode(context, node);
    }

    public static void enterRoomWithFrom(Context context, long userId, long roomId, int roomSource, int screenType, String enterFrom) {
        enterRoom(context, userId, roomId, roomSource, screenType, enterFrom);
    }

    /** Enters the room of the user; fromChat marks an entry from a conversation. */
    public static void openRoomFromInfo(Context context, RoomRank user, boolean fromChat, boolean fromNotice) {
        if (user == null) {
            return;
        }
        // fromChat picks the parent track and fromNotice adds notice: (true, true) gives
        // "IM.Conversation.notice", (false, false) gives "IM.Detail".
        enterRoom(context, user.getUserId(), user.getRoomId(), user.getRoomSource(), user.screenType,
                buildEnterFrom(fromChat ? "IM.Conversation" : "IM.Detail", fromNotice ? "notice" : null));
    }

    public static void enterRoomFromNode(Context context, Object item) {
        // Null, or anything that is not a RoomNode, is ignored.
        if (!(item instanceof RoomNode)) {
            return;
        }
        RoomNode node = (RoomNode) item;
        enterRoom(context, node.userId, node.roomId, node.roomSource, node.screenType, node.enterFrom);
    }

    public static void enterRoomAndReset(Context context, long userId, long roomId, int roomSource, int screenType) {
        Intent intent = createRoomIntent(context, userId, roomId, roomSource, screenType, null);
        // CLEAR_TOP closes the screens above an existing room screen in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        start(context, intent);
    }

    public static void openRoom(Context context, long userId, long roomId, int roomSource, int screenType) {
        enterRoom(context, userId, roomId, roomSource, screenType);
    }

    public static void startRoom(Context context, long userId, long roomId, int roomSource, int screenType) {
        enterRoom(context, userId, roomId, roomSource, screenType);
    }

    public static void switchRoom(Context context, long userId, long roomId, int roomSource, int screenType) {
        // Same as enterRoomAndReset, with no source track.
        enterRoomAndReset(context, userId, roomId, roomSource, screenType);
    }

    public static void startRoomWithSource(Context context, long userId, long roomId, int roomSource, int screenType, String enterFrom) {
        enterRoom(context, userId, roomId, roomSource, screenType, enterFrom);
    }

    /** From a gift message in a room to the room that sent it. */
    public static void jumpToRoom(Context context, int giftId, long roomId, int roomSource, int screenType) {
        // The room id is passed as the user id too; giftId 42 gives "Room.Gift.42". An int first
        // argument picks this overload over the long one below.
        enterRoom(context, roomId, roomId, roomSource, screenType, buildEnterFrom("Room.Gift", String.valueOf(giftId)));
    }

    /** From a room to the room of another streamer (a programme's next act). */
    public static void jumpToRoom(Context context, long userId, long roomId, int roomSource, int screenType) {
        // Tracked as "Room.Jump"; a long first argument picks this overload.
        enterRoom(context, userId, roomId, roomSource, screenType, buildEnterFrom("Room", "Jump"));
    }
}
