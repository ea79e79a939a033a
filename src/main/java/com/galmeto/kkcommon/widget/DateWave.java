/*
 * Draws a base circle with three rings around it that grow and fade out in a loop. Each ring has
 * one animator for its radius and one for its alpha, and onDraw paints the rings only while
 * animating is true. startWave begins the loop, stopWave cancels it, and scheduleNext posts a
 * message that stops it 600 ms later. The view's size is fixed by setSize or setLayout rather than
 * by its parent.
 */
package com.galmeto.kkcommon.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class DateWave extends AppCompatImageView {

	/**
	 * Default circle diameter of 60dp, applied by init through setSize.
	 */
	public static final int defaultSize = AppUtil.dpToPx(60);

	protected Paint paint;
	public int strokeWidth;
	public int radius;
	public int diameter;
	protected int viewHeight;
	protected int viewWidth;
	public int offsetX;
	/**
	 * Distance in pixels from the top of the view to the top of the circles.
	 */
	public int topGap = AppUtil.dpToPx(25);
	/**
	 * Length of one grow-and-fade cycle in milliseconds.
	 */
	public int duration = 800;
	/**
	 * Factor that each ring's radius grows to by the end of a cycle.
	 */
	public float scale = 1.4f;

	/**
	 * Set and cleared together with running; startWave returns early while either flag is true.
	 */
	protected boolean animating;
	protected boolean running;

	protected List<WaveRing> waves;
	private int ringColor = Color.parseColor("#2ABDFF");
	/**
	 * Message 10 stops the wave. startWave removes any pending message 10, so restarting cancels a
	 * stop that was already scheduled.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10) {
				stopWave();
			}
		}
	};


	public DateWave(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		waves = new ArrayList<>();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokeWidth = AppUtil.dpToPx(2);
		paint.setStrokeWidth(strokeWidth);// 画笔粗细
		paint.setStyle(Paint.Style.STROKE);// 空心
		// The base circle stays red until setCicleGender recolours it.
		paint.setColor(Color.RED);
		setSize(defaultSize);
	}

	public void setCicleGender(int gender) {
		// Gender 1 is blue and any other value pink. This recolours existing rings, and rings made
		// by a later startWave use the same colour.
		int color = gender == 1 ? Color.parseColor("#2ABDFF") : Color.parseColor("#FF2A7C");
		ringColor = color;
		paint.setColor(color);
		for (WaveRing wave : waves) {
			wave.paint.setColor(color);
		}
		invalidate();
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * Only the circle size comes from the argument; the view size comes from the device width.
	 * With a device width of 1080 and a size of 180, the view is 270 by 405 and offsetX is 45.
	 */
	public void setSize(int size) {
		this.diameter = size;
		this.radius = size / 2;
		viewWidth = (int) (AppEnvironment.deviceWidth / 4f);
		viewHeight = (int) (AppEnvironment.deviceWidth * 3 / 4f / 2f);
		offsetX = (int) ((viewWidth - diameter) / 2.f);
	}

	public void setStokeWide(int wide) {
		this.strokeWidth = wide;
		this.paint.setStrokeWidth(wide);// 画笔粗细
	}

	public void setTopGap(int topGap) {
		this.topGap = topGap;
		invalidate();
	}

	/**
	 * Sets the circle and view size directly. invalidate only redraws, so onMeasure picks up the
	 * new view size at the next layout pass.
	 */
	public void setLayout(int halfSpace, int widthSpec, int heightSpec) {
		this.diameter = halfSpace;
		this.radius = halfSpace / 2;
		this.viewWidth = widthSpec;
		this.viewHeight = heightSpec;
		offsetX = (int) ((viewWidth - diameter) / 2.f);
		invalidate();
	}

	public void startWave() {
		handler.removeMessages(10);
		// A running wave is left as it is, so animators are not started twice.
		if (animating) {
			return;
		}
		if (running) {
			return;
		}
		waves.clear();
		for (int i = 0; i < 3; i++) {
			WaveRing wave = new WaveRing();
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(ringColor);
			p.setStrokeWidth(strokeWidth);// 画笔粗细
			p.setStyle(Paint.Style.STROKE);// 空心
			wave.paint = p;
			wave.radius = radius;
			waves.add(wave);
			// The ring is added before its animators start, because their listeners look it up
			// with waves.get(index).
			startAnimator(i);
		}
		running = true;
		animating = true;
	}

	public void scheduleNext() {
		if (!running) {
			return;
		}
		// Does nothing unless a wave is running; otherwise the stop message is posted for 600 ms
		// later.
		handler.sendEmptyMessageDelayed(10, 600);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pending stop messages are removed, and the wave is stopped at once.
		handler.removeCallbacksAndMessages(null);
		stopWave();
	}

	public void stopWave() {
		// The animators are cancelled but the ring list is kept; onDraw draws nothing once
		// animating is false.
		for (WaveRing wave : waves) {
			if (wave.radiusAnimator != null) {
				wave.radiusAnimator.cancel();
			}
			if (wave.alphaAnimator != null) {
				wave.alphaAnimator.cancel();
			}
		}
		animating = false;
		running = false;
		invalidate();
	}

	/**
	 * Radius and alpha animators share one duration and interpolator, repeat without end and start
	 * index times 100 ms late, so the three rings are staggered. With radius 90 and scale 1.4, a
	 * ring grows from 90 to 126 px while its alpha falls from 255 to 0.
	 */
	protected void startAnimator(int index) {
		ValueAnimator rAnimator = ValueAnimator.ofFloat(1f, scale);
		rAnimator.setDuration(duration);
		rAnimator.setInterpolator(new DecelerateInterpolator());
		rAnimator.setRepeatCount(ValueAnimator.INFINITE);
		rAnimator.setStartDelay(index * 100);
		rAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float value = (float) valueAnimator.getAnimatedValue();
				WaveRing wave = waves.get(index);
				wave.radius = (int) (radius * value);
				invalidate();
			}
		});
		rAnimator.start();

		ValueAnimator aAnimator = ValueAnimator.ofInt(255, 0);
		aAnimator.setDuration(duration);
		aAnimator.setInterpolator(new DecelerateInterpolator());
		aAnimator.setRepeatCount(ValueAnimator.INFINITE);
		aAnimator.setStartDelay(index * 100);
		aAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int value = (int) valueAnimator.getAnimatedValue();
				WaveRing wave = waves.get(index);
				wave.alpha = value;
				invalidate();
			}
		});
		aAnimator.start();
		WaveRing wave = waves.get(index);
		wave.radiusAnimator = rAnimator;
		wave.alphaAnimator = aAnimator;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (animating) {
			canvas.save();
			// Moves the origin so the circles sit centred across viewWidth and topGap down from
			// the top, with each circle's centre at radius, radius.
			canvas.translate(offsetX, topGap);
			canvas.drawCircle(radius, radius, radius, paint);
			for (WaveRing wave : waves) {
				// Alpha is applied at draw time, just before each ring is drawn.
				wave.paint.setAlpha(wave.alpha);
				canvas.drawCircle(radius, radius, wave.radius, wave.paint);
			}
			canvas.restore();
		} else {
			canvas.drawColor(Color.TRANSPARENT);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure specs are ignored; the view always measures exactly viewWidth by
		// viewHeight.
		setMeasuredDimension(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
	}

	public static class WaveRing {
		public int radius;
		public int alpha;
		public Paint paint;
		public ValueAnimator radiusAnimator;
		public ValueAnimator alphaAnimator;
	}
}
