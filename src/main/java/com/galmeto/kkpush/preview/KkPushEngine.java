/*
 * PushEngine subclass whose constructor creates the native engine straight away. It supplies a
 * cached push configuration, sized from the shared resolution mode and with video turned off
 * through setNoVideo. It returns null or does nothing for the renderer, surface view, mix texture,
 * model path and background handling.
 */
package com.galmeto.kkpush.preview;

import android.content.Context;

import com.galmeto.engine.kklivepush.KKPushConfig;
import com.galmeto.engine.render.KKImageRenderer;
import com.galmeto.engine.render.KkGLSurfaceView;
import com.galmeto.kkcommon.cfg.AppSettings;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkpush.PushConfig;

public class KkPushEngine extends PushEngine {

    private static final String TAG = "q";

    public KkPushEngine(Context context, PushCallback callback) {
        super(context, callback);

        // Runs createEngine during construction, which calls this class's onPushReady,
        // getActionModelPath and createPushConfig.
        initEngine();
    }

    @Override
    protected KKImageRenderer.OnGetMixTextureListener createMixTextureListener() {
        return null;
    }

    @Override
    protected void releaseRenderer() {

    }

    @Override
    protected KKPushConfig createPushConfig() {
        // Returns the stored config once one exists, so later calls reuse the first one built.
        if (engineConfig != null) {
            return engineConfig;
        }

        KKPushConfig conf = new KKPushConfig();

        VideoQuality resolutionMode = PushConfig.getInstance().getResolutionMode();

        conf.setAudioBitRate(40_000);
        conf.setEncodeType(2);
        conf.setCrf(26);

        conf.setVideoFormat(17);
        conf.setVideoFrameRate(20);
        conf.setNoVideo(true);

        // frame dimension
        conf.setVideoWidth(resolutionMode.getWidth() * 9 / 16);
        // Height is the mode's width and width is nine-sixteenths of it. P720 gives 720 by 1280,
        // and P240's 426 truncates to a width of 239.
        conf.setVideoHeight(resolutionMode.getWidth());
        conf.setProfile(3);

        conf.setDynamicRate(false);

        if (AppSettings.isStatisticsEnabled) {
            conf.setLogFlag(2);
        }

        Logger.logVerbose(TAG, "711=========  pushEngine.createEngineConfig");

        return conf;
    }

    @Override
    protected KkGLSurfaceView onPushReady() {
        return null;
    }

    @Override
    public void enterBackground() {

    }

    @Override
    public String getActionModelPath() {
        return null;
    }

    @Override
    public void resumeFromBackground() {
    }
}
