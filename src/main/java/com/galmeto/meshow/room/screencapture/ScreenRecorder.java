/*
 * Wraps a MediaRecorder whose input surface is mirrored from the projection through a virtual
 * display. start checks the folder, the free space and the projection, then configures and
 * prepares the recorder and hands its surface to the display. stop ends the recording, releases
 * both and reports through finish. A non-null recorder marks a recording in progress, so a second
 * start is ignored, and stop and pause do nothing before start. pause works only from API 24 (N).
 */
package com.galmeto.meshow.room.screencapture;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.DisplayMetrics;

import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.overlay.ScreenRecordController;

import java.io.File;

/**
 * Records the screen of the room into an mp4 in the app's cache, through the media projection
 * that the user granted. The result goes to the callback: the file with its size, or null with
 * a code (1 no folder, 2 no space, 3 too short, 0 any other failure).
 */
public class ScreenRecorder {
    private static final String TAG = "ScreenRecorder";
    /**
     * A recording stopped less than 3000 ms after start is deleted and reported with code 3.
     */
    private static final long MIN_DURATION_MS = 3000;
    /**
     * 50 MiB (52,428,800 bytes) must be usable in the record folder before recording begins.
     */
    private static final long MIN_FREE_SPACE = 50L * 1024 * 1024;

    private final ScreenRecordController.RecordCallback callback;
    private MediaRecorder recorder;
    private VirtualDisplay display;
    private File output;
    private long startTime;
    private int width;
    private int height;

    public ScreenRecorder(ScreenRecordController.RecordCallback callback) {
        this.callback = callback;
    }

    public void start(Context context, MediaProjection projection) {
        if (recorder != null) {
            return;
        }
        // The external cache is preferred, and the internal cache is used when getExternalCacheDir
        // returns null.
        File dir = context.getExternalCacheDir() != null ? new File(context.getExternalCacheDir(), "record")
                : new File(context.getCacheDir(), "record");
        if (!dir.exists() && !dir.mkdirs()) {
            finish(null, 1);
            return;
        }
        if (dir.getUsableSpace() < MIN_FREE_SPACE) {
            finish(null, 2);
            return;
        }
        if (projection == null) {
            finish(null, 0);
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Even sizes, as the encoder asks.
        width = metrics.widthPixels / 2 * 2;
        height = metrics.heightPixels / 2 * 2;
        // The millisecond timestamp gives each recording its own file name.
        output = new File(dir, "record_" + System.currentTimeMillis() + ".mp4");
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoSize(width, height);
            recorder.setVideoFrameRate(30);
            // Three bits per pixel per second; for example, 1080 by 1920 gives 2,073,600 × 3 =
            // 6,220,800 bps.
            recorder.setVideoEncodingBitRate(width * height * 3);
            recorder.setOutputFile(output.getAbsolutePath());
            recorder.prepare();
            // The recorder's input surface exists only after prepare, so the display can be
            // created only here.
            display = projection.createVirtualDisplay(TAG, width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            recorder.start();
            // startTime is taken once recording has begun, so the minimum duration counts only
            // recorded time.
            startTime = System.currentTimeMillis();
        } catch (Exception e) {
            Logger.logError(TAG, "start failed " + e);
            // Whatever was set up is released and the partial file is deleted before the code 0
            // result.
            release();
            deleteOutput();
            finish(null, 0);
        }
    }

    public void pause() {
        if (recorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                recorder.pause();
            } catch (Exception e) {
                Logger.logError(TAG, "pause failed " + e);
            }
        }
    }

    /**
     * Ends the recording. cancel drops the file without a result; otherwise a recording shorter
     * than three seconds fails with code 3.
     */
    public void stop(boolean cancel, int orientation) {
        if (recorder == null) {
            return;
        }
        boolean ok = true;
        try {
            // MediaRecorder.stop throws when no valid data was recorded; the flag turns that into
            // a code 0 failure after the release.
            recorder.stop();
        } catch (Exception e) {
            ok = false;
        }
        release();
        if (cancel) {
            deleteOutput();
            return;
        }
        if (!ok) {
            deleteOutput();
            finish(null, 0);
        } else if (System.currentTimeMillis() - startTime < MIN_DURATION_MS) {
            deleteOutput();
            finish(null, 3);
        } else {
            // A landscape recording reports its size turned.
            boolean turned = orientation == 90 || orientation == 270;
            // For example, a 1080 by 1920 recording at orientation 90 is reported as 1920 by 1080.
            finish(output.getAbsolutePath(), 0, turned ? height : width, turned ? width : height);
        }
    }

    private void finish(String path, int code) {
        finish(path, code, 0, 0);
    }

    private void finish(String path, int code, int w, int h) {
        if (callback != null) {
            callback.onRecordFinished(path, code, w, h);
        }
    }

    private void release() {
        if (display != null) {
            display.release();
            display = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private void deleteOutput() {
        if (output != null && output.exists()) {
            output.delete();
        }
        output = null;
    }
}
