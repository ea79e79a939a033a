/*
 * TextureView that maps a decoded video frame onto itself with a transform matrix. The frame is
 * either fitted whole inside the view or scaled to fill the view and cropped, then rotated about
 * the centre by the stream's rotation. Both methods read the current view size, so they must run
 * after layout.
 */
package com.galmeto.meshow.dynamic;

import android.content.Context;
import android.graphics.Matrix;
import android.view.TextureView;

public class ScalableTextureView  extends TextureView {

	public ScalableTextureView(Context context) {
		super(context);
	}

	/**
	 * Scales by the smaller ratio so the whole frame fits. A 1920x1080 video in a 1080x1920 view
	 * gives sx 0.5625 and sy about 1.78, so s is 0.5625 and the picture is 1080x607.5 with bars
	 * above and below. For 90 or 270 degrees the target box is swapped before the ratios are
	 * taken.
	 */
	public void fitVideoSize(int videoWidth, int videoHeight, int videoRotation) {
		// Normalizes inputs from -360 up to 0..359, so -90 becomes 270.
		videoRotation = (videoRotation + 360) % 360;

		float textureWidth = getWidth();
		float textureHeight = getHeight();

		float dstWidth = textureWidth;
		float dstHeight = textureHeight;
		if (videoRotation == 90 || videoRotation == 270) {
			dstWidth = getHeight();
			dstHeight = getWidth();
		}

		float sx = dstWidth / videoWidth;
		float sy = dstHeight / videoHeight;
		float s = sx >= sy ? sy : sx;
		Matrix transform = new Matrix();
		// A TextureView stretches its content to its bounds. These pre steps undo that, leaving
		// the frame at its native size and centred before the uniform scale about the centre.
		transform.preTranslate((getWidth() - videoWidth) / 2, (getHeight() - videoHeight) / 2);
		transform.preScale(videoWidth / (float) getWidth(), videoHeight / (float) getHeight());
		transform.postScale(s, s, getWidth() / 2, getHeight() / 2);

		// 旋转
		if (videoRotation > 0)
			transform.postRotate(videoRotation, getWidth() / 2, getHeight() / 2);
		
		setTransform(transform);

		postInvalidate();
	}

	public void cropVideoSize(int videoWidth, int videoHeight, int videoRotation) {
		videoRotation = (videoRotation + 360) % 360;

		float textureWidth = getWidth();
		float textureHeight = getHeight();

		float dstWidth = textureWidth;
		float dstHeight = textureHeight;
		if (videoRotation == 90 || videoRotation == 270) {
			dstWidth = getHeight();
			dstHeight = getWidth();
		}

		float sx = dstWidth / videoWidth;
		float sy = dstHeight / videoHeight;
		// The larger ratio fills the view and crops what overflows: the same 1920x1080 video in a
		// 1080x1920 view uses s of about 1.78, giving about 3413x1920.
		float s = sx >= sy ? sx : sy;
		Matrix transform = new Matrix();
		transform.preTranslate((getWidth() - videoWidth) / 2, (getHeight() - videoHeight) / 2);
		transform.preScale(videoWidth / (float) getWidth(), videoHeight / (float) getHeight());
		// 按比例补全
		transform.postScale(s, s, getWidth() / 2, getHeight() / 2);

		// 旋转
		if (videoRotation > 0)
			transform.postRotate(videoRotation, getWidth() / 2, getHeight() / 2);

		setTransform(transform);

		postInvalidate();
	}


}
