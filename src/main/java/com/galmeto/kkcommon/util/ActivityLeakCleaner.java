package com.galmeto.kkcommon.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.galmeto.kkcommon.KKCommonApplication;

import java.lang.reflect.Field;

/**
 * Lets go of activities that the system's input method manager still holds after they closed,
 * a known leak: its served and next-served views and its last window context.
 */
public class ActivityLeakCleaner {
    private static final String[] VIEW_FIELDS = {"mCurRootView", "mServedView", "mNextServedView"};

    public static void clearStaticViews() {
        InputMethodManager imm = (InputMethodManager) KKCommonApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        for (String name : VIEW_FIELDS) {
            clearField(imm, name, true);
        }
    }

    public static void clearStaticContexts() {
        InputMethodManager imm = (InputMethodManager) KKCommonApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            clearField(imm, "mLastSrvView", true);
        }
    }

    /** Clears the field when it holds a view of a finished activity (or any value when not a view). */
    private static void clearField(Object owner, String name, boolean onlyFinished) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            Object value = f.get(owner);
            if (value instanceof android.view.View) {
                Context c = ((android.view.View) value).getContext();
                if (onlyFinished && c instanceof Activity && !((Activity) c).isFinishing()) {
                    return;
                }
            }
            f.set(owner, null);
        } catch (Throwable ignored) {
        }
    }
}
