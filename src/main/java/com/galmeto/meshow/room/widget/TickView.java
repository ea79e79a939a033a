/*
 * A fixed 15dp square view that draws a check mark from three points set by resetPoints. onDraw
 * draws only while started is set: in the first stage, one line from the start point to tipPoint,
 * and after that, start-to-mid plus mid-to-tipPoint. needReset restores the points after a frame,
 * and any timer is cancelled when the view is detached.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;

import java.util.Timer;

public class TickView extends View {

	private static final String TAG = TickView.class.getSimpleName();

	public interface TickEndListener {
	}

	private int width;
	private int height;
	/**
	 * slope and intercept describe the mid-to-end line as y = slope·x + intercept. At density 1,
	 * mid (3,10) and end (13,3) give slope -0.7 and intercept 12.1.
	 */
	private float slope;
	private float intercept;
	private float[] startPoint = new float[2];
	private float[] midPoint = new float[2];
	private float[] endPoint = new float[2];
	private boolean started = false;
	private boolean needReset = false;
	Timer timer;
	private Paint paint;

	public TickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TickView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Converts dp to pixels using the display density. For example, 15dp at density 2 is 30 px.
	 */
	private float dp(float dp) {
		return getResources().getDisplayMetrics().density * dp;
	}

	private void init() {
		width = (int) dp(15.0f);
		height = (int) dp(15.0f);
		paint = new Paint();
		paint.setColor(getResources().getColor(R.color.kk_474747));
		paint.setStrokeWidth(3.0f);
		paint.setAntiAlias(true);

		resetPoints();
		slope = (endPoint[1] - midPoint[1]) / (endPoint[0] - midPoint[0]);
		intercept = midPoint[1] - midPoint[0] * slope;
		Logger.logDebug(TAG, "k ==> " + slope + ", b ==> " + intercept);
	}

	/**
	 * Clears the drawing flags and restores the fixed start, mid and end points. tipPoint is left
	 * as it is.
	 */
	private void resetPoints() {
		started = false;
		needReset = false;
		firstStage = true;
		startPoint[0] = 0;
		startPoint[1] = dp(5.0f);

		midPoint[0] = dp(3.0f);
		midPoint[1] = dp(10.0f);
		endPoint[0] = dp(13.0f);
		endPoint[1] = dp(3.0f);
	}

	public void setTickEndListener(TickEndListener tickEndListener) {
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancelling the timer and dropping it when the view leaves the window keeps it from
		// outliving the view.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (started) {
			if (firstStage) {
				canvas.drawLine(startPoint[0], startPoint[1], tipPoint[0], tipPoint[1], paint);
			} else {
				canvas.drawLine(startPoint[0], startPoint[1], midPoint[0], midPoint[1], paint);
				canvas.drawLine(midPoint[0], midPoint[1], tipPoint[0], tipPoint[1], paint);
			}
			// The reset happens after the lines for this frame are drawn, so the next frame starts
			// from the initial points.
			if (needReset) {
				resetPoints();
			}
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Ignores the parent's measure specs and always reports 15dp by 15dp.
		setMeasuredDimension(width, height);
	}

	/**
	 * Field initializers, including these two at the end, run before the constructor body calls
	 * init. Their starting values therefore do not overwrite what resetPoints sets.
	 */
	private float[] tipPoint = new float[2];
	private boolean firstStage = true;
}
