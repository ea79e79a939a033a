package com.galmeto.engine.live;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceView;

import java.util.List;

/**
 * Opens one camera for the push engine, shows its preview on the given surface, and switches the
 * torch.
 */
public class CameraCapture {
    private static final String TAG = "CameraCapture";

    /** Preview sizes that the engine can ask for; no caller picks one yet. */
    public enum PreviewSizeType {
    }

    private final SurfaceView surface;
    private final Context context;
    private Camera camera;
    /** true: the frames go to a preview callback only, not to the surface. */
    private boolean callbackPreview = false;

    public CameraCapture(SurfaceView surface, Context context) {
        this.surface = surface;
        this.context = context;
    }

    public void setPreviewType(boolean callbackPreview) {
        this.callbackPreview = callbackPreview;
    }

    /**
     * Opens the camera of that id, releasing one opened before, and starts its preview. Returns
     * false when the camera cannot be opened.
     */
    public boolean openCam(int cameraId) {
        releaseCamera();
        try {
            camera = Camera.open(cameraId);
            if (camera == null) {
                return false;
            }
            if (!callbackPreview && surface != null) {
                camera.setPreviewDisplay(surface.getHolder());
            }
            camera.startPreview();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "openCam " + cameraId + " failed: " + e);
            releaseCamera();
            return false;
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void turnLightOn() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void turnLightOff() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    /**
     * Throws IllegalStateException when no camera is open, so that the callers' catch tells the
     * user the light stays off.
     */
    private void setFlashMode(String mode) {
        if (camera == null) {
            throw new IllegalStateException("camera not open");
        }
        Camera.Parameters params = camera.getParameters();
        List<String> modes = params.getSupportedFlashModes();
        if (modes != null && !modes.contains(mode)) {
            throw new IllegalStateException("flash mode " + mode + " not supported");
        }
        params.setFlashMode(mode);
        camera.setParameters(params);
    }
}
