/*
 * Reads video player settings from the app's default SharedPreferences. Each key name is resolved
 * from a string resource on every call. Boolean flags default to false, the pixel format defaults
 * to an empty string, and the player type is parsed from a stored string.
 */
package com.galmeto.kkcommon.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galmeto.kkcommon.R;

public class PlayerPrefs {
    private Context context;
    private SharedPreferences prefs;

    public PlayerPrefs(Context context) {
        // Keeping the application context means the object does not hold on to the caller's
        // context; it serves both the resource lookups and the preferences.
        this.context = context.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public boolean isBackgroundPlayEnabled() {
        String key = context.getString(R.string.pref_key_enable_background_play);
        return prefs.getBoolean(key, false);
    }

    public boolean isDetachedSurfaceTextureEnabled() {
        String key = context.getString(R.string.pref_key_enable_detached_surface_texture);
        return prefs.getBoolean(key, false);
    }

    public boolean isNoViewEnabled() {
        String key = context.getString(R.string.pref_key_enable_no_view);
        return prefs.getBoolean(key, false);
    }

    public boolean isSurfaceViewEnabled() {
        String key = context.getString(R.string.pref_key_enable_surface_view);
        return prefs.getBoolean(key, false);
    }

    public boolean isTextureViewEnabled() {
        String key = context.getString(R.string.pref_key_enable_texture_view);
        return prefs.getBoolean(key, false);
    }

    /**
     * If this key was stored as a non-string, SharedPreferences.getString throws
     * ClassCastException instead of returning the default.
     */
    public String getPixelFormat() {
        String key = context.getString(R.string.pref_key_pixel_format);
        return prefs.getString(key, "");
    }

    /**
     * The stored value is a string. An empty or non-numeric value such as "" or "abc" yields 0,
     * and "2" yields 2.
     */
    public int getPlayerType() {
        String key = context.getString(R.string.pref_key_player);
        String type = prefs.getString(key, "");
        try {
            return Integer.valueOf(type);
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isMediaCodecEnabled() {
        String key = context.getString(R.string.pref_key_using_media_codec);
        return prefs.getBoolean(key, false);
    }

    public boolean isMediaCodecAutoRotateEnabled() {
        String key = context.getString(R.string.pref_key_using_media_codec_auto_rotate);
        return prefs.getBoolean(key, false);
    }

    public boolean isOpenSlEsEnabled() {
        String key = context.getString(R.string.pref_key_using_opensl_es);
        return prefs.getBoolean(key, false);
    }
}
