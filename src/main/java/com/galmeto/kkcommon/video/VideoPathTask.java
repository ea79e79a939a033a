/*
 * Handler-thread task that hands a scheduled stream URL to VideoManager's view. Under playerLock
 * it does nothing in offline mode, asks for a player reset if the view is still playing, then
 * initializes the renderer, shows the view and sets its path.
 */
package com.galmeto.kkcommon.video;

import android.view.View;

import com.galmeto.kkcommon.util.Logger;

class VideoPathTask implements Runnable{

    final VideoManager manager;
    final String path;

    VideoPathTask(VideoManager manager, final String path){
        this.manager = manager;
        this.path = path;
    }

    @Override
    public void run() {
        synchronized (manager.playerLock) {
            if (manager.offlineMode)
                return;
            if (manager.isPlaying()) {
                manager.resetPlayer();
            }

            if (manager.videoView != null){
                Logger.logVerbose("hsw","room time node setVideoPath "+System.currentTimeMillis() % 100000);
                manager.videoView.initRender();
                manager.videoView.setVisibility(View.VISIBLE);
                manager.videoView.setVideoPath(path);
            }
        }
    }

}
