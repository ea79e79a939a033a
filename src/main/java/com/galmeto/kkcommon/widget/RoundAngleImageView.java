/*
 * Clips an image view to rounded corners. Each draw renders the normal view into an offscreen ARGB
 * bitmap, erases the chosen corners with a DST_OUT paint, and copies the result to the real
 * canvas. Corner radii come in pixels from the roundWidth and roundHeight attributes, and four
 * flags choose which corners are cut. The flags default to true only when attrs is non-null;
 * without attrs they stay false and no corner is cut.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.galmeto.kkcommon.R;

public class RoundAngleImageView extends AppCompatImageView {
	/**
	 * The dp default is converted to pixels, also when attrs lacks roundWidth or
	 * roundHeight.
	 */
	private int roundWidth = 15;// 圆角的宽度，单位dp
	private int roundHeight = 15;// 圆角的高度，单位dp
	/**
	 * Only the full alpha matters here: under DST_OUT the source color is ignored and destination
	 * alpha is scaled by one minus source alpha, so pixels the path fully covers become
	 * transparent.
	 */
	private Paint cornerPaint; // 画圆角的画笔
	private Paint layerPaint; // 绘制图层位图的画笔
	private boolean roundLeftTop;
	private boolean roundLeftBottom;
	private boolean roundRightTop;
	private boolean roundRightBottom;

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	// 画左下角的圆角
	private void drawBottomLeftCorner(Canvas canvas) {
		// Each corner path encloses the area between the view's corner and a quarter arc of an
		// oval measuring 2 * roundWidth by 2 * roundHeight, and filling it removes those pixels.
		// Here the arc starts at 90 degrees, the oval's bottom, and sweeps 90 degrees to its left
		// edge.
		Path bottomLeftPath = new Path();
		bottomLeftPath.moveTo(0, getHeight() - roundHeight);
		bottomLeftPath.lineTo(0, getHeight());
		bottomLeftPath.lineTo(roundWidth, getHeight());
		bottomLeftPath.arcTo(new RectF(0, getHeight() - roundHeight * 2, roundWidth * 2 + 0, getHeight()), 90, 90);
		bottomLeftPath.close();
		canvas.drawPath(bottomLeftPath, cornerPaint);
	}

	private void drawTopLeftCorner(Canvas canvas) {
		// For 45 px radii (15 dp at density 3) the oval spans (0, 0) to (90, 90). The arc runs
		// from its top at (45, 0) counterclockwise to its left at (0, 45), so the removed piece
		// fits inside the 45 by 45 corner.
		Path topLeftPath = new Path();
		topLeftPath.moveTo(0, roundHeight);
		topLeftPath.lineTo(0, 0);
		topLeftPath.lineTo(roundWidth, 0);
		topLeftPath.arcTo(new RectF(0, 0, roundWidth * 2, roundHeight * 2), -90, -90);
		topLeftPath.close();
		canvas.drawPath(topLeftPath, cornerPaint);
	}

	private void drawBottomRightCorner(Canvas canvas) {
		Path bottomRightPath = new Path();
		bottomRightPath.moveTo(getWidth() - roundWidth, getHeight());
		bottomRightPath.lineTo(getWidth(), getHeight());
		bottomRightPath.lineTo(getWidth(), getHeight() - roundHeight);
		// Start angle 0 is the oval's right edge (width, height - roundHeight), and the 90 degree
		// sweep ends at its bottom (width - roundWidth, height).
		bottomRightPath.arcTo(new RectF(getWidth() - roundWidth * 2, getHeight() - roundHeight * 2, getWidth(), getHeight()), 0, 90);
		bottomRightPath.close();
		canvas.drawPath(bottomRightPath, cornerPaint);
	}

	private void drawTopRightCorner(Canvas canvas) {
		Path topRightPath = new Path();
		topRightPath.moveTo(getWidth(), roundHeight);
		topRightPath.lineTo(getWidth(), 0);
		topRightPath.lineTo(getWidth() - roundWidth, 0);
		// Angle -90 is the oval's top (width - roundWidth, 0); sweeping 90 degrees clockwise ends
		// at its right edge (width, roundHeight).
		topRightPath.arcTo(new RectF(getWidth() - roundWidth*2, 0, getWidth(), 0+roundHeight*2), -90, 90);
		topRightPath.close();
		canvas.drawPath(topRightPath, cornerPaint);
	}

	// 在构造函数中调用该初始化方法
	private void init(Context context, AttributeSet attrs) {
		if(attrs != null){
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
			float defaultDensity = context.getResources().getDisplayMetrics().density;
			// getDimensionPixelSize returns the attribute already in pixels, so only the fallback
			// is multiplied by density.
			roundWidth = typedArray.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundWidth,(int) (roundWidth * defaultDensity));
			roundHeight = typedArray.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundHeight,(int) (roundHeight * defaultDensity));
			roundLeftTop = typedArray.getBoolean(R.styleable.RoundAngleImageView_roundLeftTop,true);
			roundLeftBottom = typedArray.getBoolean(R.styleable.RoundAngleImageView_roundLeftBottom,true);
			roundRightTop = typedArray.getBoolean(R.styleable.RoundAngleImageView_roundRightTop,true);
			roundRightBottom = typedArray.getBoolean(R.styleable.RoundAngleImageView_roundRightBottom,true);
			typedArray.recycle();
		}else{
			float density = context.getResources().getDisplayMetrics().density;
			roundWidth = (int) (roundWidth * density);
			roundHeight = (int) (roundHeight * density);
		}
		cornerPaint = new Paint();
		cornerPaint.setColor(0xFFFFFFFF);
		cornerPaint.setAntiAlias(true);
		// 设置画笔的显示效果
		cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		layerPaint = new Paint();
		layerPaint.setXfermode(null);
	}

	@Override
	public void draw(Canvas canvas) {
		// In the layout editor nothing is drawn at all.
		if (isInEditMode()) {
			return;
		}
		// Bitmap.createBitmap rejects zero or negative sizes, so a view without a size draws
		// directly and is not rounded.
		if (getWidth() <= 0 || getHeight() <= 0) {
			super.draw(canvas);
			return;
		}
		//draw into an offscreen bitmap so the corners can be cut out with the PorterDuff mode
		Bitmap layerBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas layerCanvas = new Canvas(layerBitmap);
		// The view draws itself into the bitmap first, so the corner cuts act on its finished
		// pixels.
		super.draw(layerCanvas);
		if(roundLeftTop) drawTopLeftCorner(layerCanvas);
		if(roundRightTop) drawTopRightCorner(layerCanvas);
		if(roundLeftBottom) drawBottomLeftCorner(layerCanvas);
		if(roundRightBottom) drawBottomRightCorner(layerCanvas);
		// layerPaint has no transfer mode, so the bitmap is drawn with normal blending and the cut
		// corners stay transparent over whatever lies below.
		canvas.drawBitmap(layerBitmap, 0, 0, layerPaint);
		// A fresh bitmap the size of the full view is created and recycled on every draw call.
		layerBitmap.recycle();
	}
}
