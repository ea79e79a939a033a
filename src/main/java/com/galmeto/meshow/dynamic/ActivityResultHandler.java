/*
 * Activity delegate that hands its Activity to TracingActivityDelegate and overrides the
 * activity-result callback with a conditional branch that has an empty body.
 */
package com.galmeto.meshow.dynamic;

import android.app.Activity;
import android.content.Intent;

import com.galmeto.kkcommon.activity.delegate.TracingActivityDelegate;

public class ActivityResultHandler extends TracingActivityDelegate {

    public ActivityResultHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && activity == null) {

        }
    }
}
