/*
 * Wraps a CameraCapture to open a camera, set its display orientation and register this object as
 * the preview callback, then forwards each preview frame with the current preview width and height
 * to an optional camDataInterface listener. startPreview must run before frames arrive so
 * mPreviewSize is set, and stopPreview releases the camera.
 */
package com.galmeto.engine.render;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceView;

import com.galmeto.engine.live.CameraCapture;

public class KKCameraPreview implements Camera.PreviewCallback {
	private static String TAG = "KKCameraPreview";
	
	/**
	 * Camera Manager
	 */
	private CameraCapture mCamCapture = null;
	
	/** Camera preview size */
	private Camera.Size mPreviewSize = null;
	
	
	/** Callback of real-time preview frames */
	private camDataInterface mCamDataInterface = null;
	
	public KKCameraPreview(SurfaceView surface, Context context) {
		// The expression is always false, so the constructor always creates a CameraCapture.
		boolean use_old = 0 != 0;

		if (!use_old)
			mCamCapture = new CameraCapture(surface, context);
	}
	
	public camDataInterface getCamDataInterface() {
		return mCamDataInterface;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Hands the frame's byte array back to the camera with addCallbackBuffer before the
		// listener gets it.
		camera.addCallbackBuffer(data);
		
		if(null != mCamDataInterface) {
			mCamDataInterface.camDataCallback(data, mPreviewSize.width, mPreviewSize.height);
		}
	}

	public void setCamDataInterface(camDataInterface camdatainterface) {
		this.mCamDataInterface = camdatainterface;
	}

	/**
	 * Open camera and start preview
	 */
	public void startPreview(int cameraId, int degrees) {
		Camera.Size size = null;
		
		if (null != mCamCapture) {
			mCamCapture.setPreviewType(true);
			// If the camera fails to open, the method returns early and mPreviewSize keeps any
			// earlier value.
			if(!mCamCapture.openCam(cameraId)) {
				Log.i(TAG, "KKCameraPreview openCam failed!");
				return;
			}
			
			mCamCapture.getCamera().setDisplayOrientation(degrees);
			mCamCapture.getCamera().setPreviewCallback(KKCameraPreview.this);
			
		}
		
		if (null != mCamCapture) {
			
			// Reads the preview size after the camera is opened, so the listener gets the
			// dimensions of the opened camera.
			size = mCamCapture.getCamera().getParameters().getPreviewSize();

			if(mPreviewSize != size){
				mPreviewSize = size;
			}
		}
	}

	/**
	 * Stop camera preview
	 */
	public void stopPreview() {
		
		if (null != mCamCapture) {
			mCamCapture.releaseCamera();
			// Once this is null, both branches of startPreview are skipped, so this instance
			// cannot start a preview again.
			mCamCapture = null;
		}
	}
	
	/**
	 * Camera Callback Interface
	 */
	public interface camDataInterface {
		public void camDataCallback(byte[] data, int width, int height);
	}

}
