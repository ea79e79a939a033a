/*
 * Sizes an audio bar's width by duration, between a screen-based minimum and maximum, at a height
 * of 38 dp. setAudioDuration stores the width and onMeasure forces it, so setAudioDuration must
 * run before layout or the width is 0.
 */
package com.galmeto.meshow.room.mode;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.util.Logger;

public class AudioLengthView extends RelativeLayout {
    private final static String TAG = AudioLengthView.class.getSimpleName();

	/**
	 * minWidth and viewHeight are static, so the first instance's values apply to all later
	 * instances; maxWidth is kept per instance.
	 */
	private static int minWidth;
	private int maxWidth;
	private static int viewHeight;
	private int viewWidth;
    private static int deviceWidth = AppEnvironment.deviceWidth;
	private static float density = AppEnvironment.screenDensity;
	static {
		viewHeight = (int) (38 * density);
	}

	public AudioLengthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Logger.logDebug(TAG, "AudioLengthView init");

        if (deviceWidth <= 0 || density <= 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            deviceWidth = dm.widthPixels;
            density = dm.density;
        }

		if (minWidth <= 0) {
			minWidth = (int) (deviceWidth * 0.1625);
		}

		if (maxWidth <= 0) {
			maxWidth = (int) (deviceWidth - density * 86);
		}

		if (viewHeight <= 0){
			viewHeight = (int) (38 * density);
		}

		Logger.logDebug(TAG, "MIN_WIDTH = " + minWidth + "  MAX_WIDTH = " +
				maxWidth);

	}

	/**
	 * Durations 0 to 10 fill the first three fifths of the range and 10 to 120 fill the rest; 120
	 * and above gives maxWidth. For example, minWidth 175 and maxWidth 822 give leftWidth 388, so
	 * a duration of 5 gives 369 and 65 gives 692.
	 */
	private int calculateViewWidth(long duration) {
		Logger.logInfo(TAG, "calculateViewWidth:" + duration);
		int width = maxWidth - minWidth;
		int leftWidth = width * 3 / 5;
		int resultWidth;

		if (duration < 10) {

			resultWidth = (int) ((leftWidth * duration / 10) + minWidth);

		} else if (duration < 120) {
			resultWidth = (int) ((width - leftWidth) * (duration - 10) / 110 + minWidth + leftWidth);
		} else {
			resultWidth = maxWidth;
		}

		return resultWidth;

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(viewWidth, viewHeight);
	}

	public void setAudioDuration(long duration) {
		Logger.logDebug(TAG, "setAudioDuration:" + duration +
				"/120");

		Logger.logDebug(TAG, "len between:" + minWidth + "->" + maxWidth);

		viewWidth = calculateViewWidth(duration);
		Logger.logDebug(TAG, "viewWidth = " + viewWidth);

	}

	/**
	 * Takes effect only at the next setAudioDuration, since viewWidth is not recalculated here.
	 */
	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}
}
