package com.galmeto.bangim.logic.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmeto.bangim.BangImApp;

import java.util.HashSet;
import java.util.Set;

/**
 * The peers whose messages the logged-in user has blocked in chat, kept on the device.
 */
public class ShieldManager {

    private static final ShieldManager INSTANCE = new ShieldManager();
    private static final String PREFS = "bangim_shield";
    private static final String KEY = "shielded";

    public interface ShieldListener {
        void onShieldSuccess(String targetUserId);

        void onCancelShieldSuccess(String targetUserId);
    }

    private Set<String> shielded;

    public static ShieldManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isShielded(String identifier) {
        return load().contains(identifier);
    }

    public synchronized void shield(String identifier, ShieldListener listener) {
        load().add(identifier);
        save();
        if (listener != null) listener.onShieldSuccess(identifier);
    }

    public synchronized void unshield(String identifier, ShieldListener listener) {
        load().remove(identifier);
        save();
        if (listener != null) listener.onCancelShieldSuccess(identifier);
    }

    private Set<String> load() {
        if (shielded == null) {
            shielded = new HashSet<>(prefs().getStringSet(KEY, new HashSet<>()));
        }
        return shielded;
    }

    private void save() {
        prefs().edit().putStringSet(KEY, new HashSet<>(shielded)).apply();
    }

    private SharedPreferences prefs() {
        return BangImApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
