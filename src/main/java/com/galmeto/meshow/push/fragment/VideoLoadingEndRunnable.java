package com.galmeto.meshow.push.fragment;

import android.view.View;

import com.galmeto.kkcommon.util.Logger;

class VideoLoadingEndRunnable implements Runnable {
    final BasePushFragment fragment;

    VideoLoadingEndRunnable(BasePushFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Logs the loading end, then hides the fragment's loading view.
     */
    @Override
    public void run() {
        Logger.logVerbose("hsw", "Video loading end");
        fragment.getLoadingView().setVisibility(View.GONE);
    }
}
