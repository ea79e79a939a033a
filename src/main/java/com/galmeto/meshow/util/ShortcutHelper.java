/*
 * Asks the home-screen launcher to add a shortcut that opens the given activity class, using the
 * app icon and the desk name string.
 */
package com.galmeto.meshow.util;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.galmeto.future.R;
import com.galmeto.kkcommon.util.ResourceUtil;

public class ShortcutHelper {

    public static void createShortcut(Context context, Class<?> cls) {
        // This is a launcher broadcast action, so a launcher that does not handle it ignores the
        // request, and sendBroadcast gives nothing back to check.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(context, ResourceUtil.getAppIconRes());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_desk_name));
        // Asks the launcher not to add a second copy if the shortcut already exists.
        shortcut.putExtra("duplicate", false);

        Intent intent = new Intent(Intent.ACTION_MAIN);
        // ACTION_MAIN with CATEGORY_LAUNCHER makes the shortcut start cls the way the launcher
        // starts an app.
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, cls);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        context.sendBroadcast(shortcut);

    }
}
