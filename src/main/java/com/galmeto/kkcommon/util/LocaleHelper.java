package com.galmeto.kkcommon.util;

import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * The device's language settings.
 */
public class LocaleHelper {

    public static class LocaleUtils {

        /** The system's first locale, whatever the app's own language is. */
        public static Locale getCurrentLocale() {
            android.content.res.Configuration config = Resources.getSystem().getConfiguration();
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
        }
    }
}
