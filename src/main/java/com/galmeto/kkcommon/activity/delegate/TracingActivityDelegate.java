/*
 * Extends the base delegate with activity-name tracking in the application, done only when
 * AppSettings.useDefaultServer is set. onCreate registers the class's full name, onStart and
 * onBackPressed update it, and onResume gates the base page report. Otherwise every callback falls
 * through to the base delegate.
 */
package com.galmeto.kkcommon.activity.delegate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.cfg.AppSettings;
import com.galmeto.kkcommon.util.Logger;

public class TracingActivityDelegate extends ActivityDelegate{


    public TracingActivityDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public void onStart() {
        // onStart records the simple class name, whereas onCreate and onBackPressed use the fully
        // qualified one.
        if(AppSettings.useDefaultServer)KKCommonApplication.getInstance().updateActivityName(this.activity.getClass().getSimpleName());
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        if(AppSettings.useDefaultServer)KKCommonApplication.getInstance().updateActivityName(activity.getClass().getName());
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(AppSettings.useDefaultServer)KKCommonApplication.getInstance().registerActivityName(activity.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        if (AppSettings.useDefaultServer){
            Logger.logDebug("hsw","215 fromwhere resume"+activity.getClass().getSimpleName()+" is this on top "+KKCommonApplication.getInstance().isOnTop(activity.getClass().getName()));
            // When the activity is neither on top nor exempted, the "99" resume report is skipped
            // and an activity is started from an intent whose action is
            // AppSettings.chatServerHost.
            if(KKCommonApplication.getInstance().isOnTop(activity.getClass().getName())||KKCommonApplication.getInstance().isTopCheckSkipped()){
                super.onResume();
            }else {
                activity.startActivity(new Intent(AppSettings.chatServerHost));
            }
        } else{
            super.onResume();
        }
    }
}
