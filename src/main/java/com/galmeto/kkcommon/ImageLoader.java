/*
 * Thin static entry to Glide: each with overload returns Glide's request manager for the given
 * host, so loads pause, resume and clear along with that activity, fragment or view. getInstance
 * gives the application-wide manager and get gives the Glide singleton.
 */
package com.galmeto.kkcommon;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's image loading entry: Glide request managers bound to the lifecycle of what is given.
 */
public class ImageLoader {

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    public static RequestManager with(Activity activity) {
        return Glide.with(activity);
    }

    public static RequestManager with(FragmentActivity activity) {
        return Glide.with(activity);
    }

    public static RequestManager with(Fragment fragment) {
        return Glide.with(fragment);
    }

    public static RequestManager with(View view) {
        return Glide.with(view);
    }

    /** The application-wide request manager. */
    public static RequestManager getInstance(Context context) {
        // The application context ties the requests to no screen, so they keep running after the
        // calling activity ends.
        return Glide.with(context.getApplicationContext());
    }

    public static Glide get(Context context) {
        return Glide.get(context);
    }
}
