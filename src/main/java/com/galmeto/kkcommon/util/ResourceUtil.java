/*
 * idOf is the single lookup by name: every by-name string, drawable or id method passes through
 * it, and it logs a debug line on a miss. Most other methods are aliases that forward to a few
 * base methods, such as formatString, getStringByName, getDrawableId and getRichLevelIcon, so a
 * change to a base method reaches all its aliases. Rich and actor level icons come from AppUtil,
 * while noble icons are found by a built name.
 */
package com.galmeto.kkcommon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.galmeto.kkcommon.KKCommonApplication;

/**
 * Reads the app's resources through the application context: by id, or by name where the name is
 * built at run time (level icons, room backgrounds). A name that no resource has gives 0, an empty
 * string or null.
 */
public class ResourceUtil {
    /**
     * Tag for the debug line that idOf writes on a missing name.
     */
    private static final String TAG = "ResourceUtil";

    public static Context getAppContext() {
        return KKCommonApplication.getAppContext();
    }

    private static int idOf(String name, String type) {
        // A null or empty name gives 0 without a lookup or a log line.
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        Context context = getAppContext();
        // Searches only the app's own package; getIdentifier returns 0 when nothing matches the
        // name and type.
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            Logger.logDebug(TAG, "no " + type + " named " + name);
        }
        return id;
    }

    // ---- strings ----

    public static String getString(int resId) {
        // An id that is not a string resource makes the platform throw
        // Resources.NotFoundException.
        return getAppContext().getString(resId);
    }

    public static String getString(String name) {
        return getStringByName(name);
    }

    public static String getString(int resId, Object... args) {
        return formatString(resId, args);
    }

    public static String getResString(int resId) {
        return getString(resId);
    }

    public static String formatString(int resId, Object... args) {
        // The args fill the string's format specifiers: a resource "%1$d items" with 3 gives "3
        // items".
        return getAppContext().getString(resId, args);
    }

    public static String getFormattedString(int resId, Object... args) {
        return formatString(resId, args);
    }

    public static String getStringFormat(int resId, Object... args) {
        return formatString(resId, args);
    }

    public static String getStringByName(String name) {
        int id = idOf(name, "string");
        // A missing name gives an empty string, never null.
        return id == 0 ? "" : getAppContext().getString(id);
    }

    public static String getAppName() {
        // Needs a string resource named app_name; without one, the title methods below return "".
        return getStringByName("app_name");
    }

    public static String getDefaultTitle() {
        return getAppName();
    }

    public static String getDialogTitle() {
        return getAppName();
    }

    public static String getDefaultShareTitle() {
        return getStringByName("kk_share_room_title");
    }

    public static String getHint() {
        return getStringByName("kk_hint");
    }

    // ---- colours ----

    public static int getColor(int resId) {
        return ContextCompat.getColor(getAppContext(), resId);
    }

    public static int getColorValue(int resId) {
        return getColor(resId);
    }

    // ---- drawables ----

    public static Drawable getDrawable(int resId) {
        // Id 0, which is what idOf returns on a miss, gives null instead of a lookup that would
        // throw.
        return resId == 0 ? null : ContextCompat.getDrawable(getAppContext(), resId);
    }

    public static Drawable getDrawable(String name) {
        // A missing name becomes id 0 and so gives null.
        return getDrawable(getDrawableId(name));
    }

    public static Drawable getDrawableByName(String name) {
        return getDrawable(name);
    }

    public static int getDrawableId(String name) {
        return idOf(name, "drawable");
    }

    public static int getDrawableIdByName(String name) {
        return getDrawableId(name);
    }

    public static int getDrawableResId(String name) {
        return getDrawableId(name);
    }

    public static int getResId(String name) {
        return getDrawableId(name);
    }

    public static int getResourceIdByName(String name) {
        return getDrawableId(name);
    }

    /** A view id by name. */
    public static int getId(String name) {
        // Looks up the "id" type, the ids given to views in layouts.
        return idOf(name, "id");
    }

    public static Integer getImageRes(int resId) {
        // Only boxes the id; no lookup takes place.
        return resId;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        return AppUtil.drawableToBitmap(drawable);
    }

    public static int getAppIconRes() {
        // The icon declared for the application in the manifest, or 0 when none is declared.
        return getAppContext().getApplicationInfo().icon;
    }

    public static int getAppIcon() {
        return getAppIconRes();
    }

    public static int getNotificationIcon() {
        int id = getDrawableId("kk_notification_icon");
        // Falls back to the app icon when no drawable named kk_notification_icon exists.
        return id != 0 ? id : getAppIconRes();
    }

    // ---- styles ----

    public static int getDialogTheme() {
        // A platform theme, so it exists whatever the app's resources hold.
        return android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
    }

    public static int getDefaultDialogStyle() {
        return getDialogTheme();
    }

    // ---- level icons ----

    public static int getRichLevelIcon(int level) {
        return AppUtil.getRichLevelIcon(level);
    }

    public static int getRichLevelIconRes(int level) {
        return getRichLevelIcon(level);
    }

    public static int getLevelIcon(int level) {
        return getRichLevelIcon(level);
    }

    public static int getLevelIconRes(int level) {
        return getRichLevelIcon(level);
    }

    public static int getPrimaryLevelIcon(int level) {
        return getRichLevelIcon(level);
    }

    public static int getActorLevelIcon(int level) {
        return AppUtil.getActorLevelIcon(level);
    }

    public static int getActorLevelIconRes(int level) {
        return getActorLevelIcon(level);
    }

    public static int getSecondaryLevelIcon(int level) {
        return getActorLevelIcon(level);
    }

    public static int getNobleLevelIcon(int level) {
        // Negative levels clamp to 0: level -2 looks up kk_noble_level_0 and level 3 looks up
        // kk_noble_level_3; a missing drawable gives 0.
        return getDrawableId("kk_noble_level_" + Math.max(level, 0));
    }
}
