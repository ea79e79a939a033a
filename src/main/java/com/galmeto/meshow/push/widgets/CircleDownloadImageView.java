/*
 * Shows an image clipped to a circle, with an optional ring border, and can fetch that image from
 * a URL. Every image setter stores a bitmap and calls updateShader, which rebuilds a BitmapShader,
 * measures the circle from the view and border sizes and fits the bitmap by center-crop in
 * updateShaderMatrix; onDraw then paints only that shader circle and the ring. loadAvatar runs a
 * background task that reuses or downloads a cache file named by the URL hash, decodes it, scales
 * it to a square and hands it back on the main thread. The initialized and pendingSetup flags hold
 * back shader setup until the constructor has run markReady.
 */
package com.galmeto.meshow.push.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.push.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import java.io.File;
import java.util.Locale;

public class CircleDownloadImageView extends ImageView {
	/**
	 * setScaleType rejects every other value and getScaleType always reports this one, so the
	 * center-crop fit done in updateShaderMatrix is the only mode.
	 */
	private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;
	
	private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
	/**
	 * Task from the latest loadAvatar call; cancelling it with cancel(true) keeps an older
	 * download from delivering its bitmap through onPostExecute after a newer request.
	 */
	private AsyncTask<String, Void, Bitmap> downloadTask;

	/**
	 * Image area: the view bounds inset by borderWidth on every side; both imageRadius and the
	 * shader fit are measured from it.
	 */
	private final RectF contentRect = new RectF();
	private final RectF viewRect = new RectF();
	private final Matrix shaderMatrix = new Matrix();
	private final Paint imagePaint = new Paint();
	private final Paint borderPaint = new Paint();
	private int borderColor = Color.BLACK;
	private int borderWidth = 0;

	/**
	 * When true, loadAvatar shows the placeholder before downloading, or skips the whole load if
	 * seat is set.
	 */
	private boolean drawDefaultHead = false;

	private Bitmap bitmap;
	private BitmapShader shader;

	private int bitmapWidth;
	private int bitmapHeight;

	private float imageRadius;
	private float borderRadius;

	/**
	 * These two flags have no initializers, so values written while the ImageView super
	 * constructor is running stay in place; until markReady sets initialized, updateShader only
	 * records pendingSetup.
	 */
	private boolean initialized;
	private boolean pendingSetup;

	private Context context;
	public DownloadResultListener downloadListener;
	public interface DownloadResultListener{
		public void onDownloadFailed();
	}

	public CircleDownloadImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleDownloadImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	
		borderWidth = 0;
		borderColor = context.getResources().getColor(R.color.kk_background_white);

		// Runs any shader setup that an image setter asked for before this point.
		markReady();
	}

	/**
	 * Turns a drawable into a bitmap for the shader. A ColorDrawable becomes a 1x1 bitmap, which
	 * the CLAMP shader spreads over the whole circle; other drawables are painted at their
	 * intrinsic size. An OutOfMemoryError gives null, which makes updateShader return without
	 * building a new shader.
	 */
	private Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}

		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		try {
			Bitmap bitmap;

			if (drawable instanceof ColorDrawable) {
				bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
			} else {
				bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
			}

			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private void markReady() {
		super.setScaleType(SCALE_TYPE);
		initialized = true;

		if (pendingSetup) {
			updateShader();
			pendingSetup = false;
		}
	}

	/**
	 * Rebuilds the shader, paints and circle geometry from the current bitmap, view size and
	 * border width. Example: a 100x80 view with borderWidth 4 gives borderRadius min(76/2, 96/2) =
	 * 38, contentRect (4, 4, 96, 76) of 92x72 and imageRadius 36.
	 */
	private void updateShader() {
		if (!initialized) {
			pendingSetup = true;
			return;
		}

		if (bitmap == null) {
			return;
		}

		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		imagePaint.setAntiAlias(true);
		imagePaint.setShader(shader);

		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderWidth);

		bitmapHeight = bitmap.getHeight();
		bitmapWidth = bitmap.getWidth();

		viewRect.set(0f, 0f, getWidth(), getHeight());

		// Half the stroke is taken off because a stroke is centered on its path, so the ring stays
		// inside the view.
		borderRadius = Math.min((viewRect.height() - borderWidth) / 2.0f, (viewRect.width() - borderWidth) / 2.0f);
		contentRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);
		imageRadius = Math.min(contentRect.height() / 2.0f, contentRect.width() / 2.0f);

		updateShaderMatrix();
		invalidate();
	}

	/**
	 * Scales the bitmap to cover contentRect and centers it. Example: a 200x100 bitmap in a 92x72
	 * area is relatively wider (200*72 > 92*100), so scale = 72/100 = 0.72, the scaled width is
	 * 144 and dx = (92 - 144)/2 = -26; the offset becomes (int)(-25.5) + 4 = -21 on x and (int)0.5
	 * + 4 = 4 on y.
	 */
	private void updateShaderMatrix() {
		float scale;
		float dx = 0;
		float dy = 0;

		shaderMatrix.set(null);

		if (bitmapWidth * contentRect.height() > contentRect.width() * bitmapHeight) {
			scale = contentRect.height() / (float) bitmapHeight;
			dx = (contentRect.width() - bitmapWidth * scale) * 0.5f;
		} else {
			scale = contentRect.width() / (float) bitmapWidth;
			dy = (contentRect.height() - bitmapHeight * scale) * 0.5f;
		}

		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);

		shader.setLocalMatrix(shaderMatrix);
	}
	
	private void setDefaultAvatar(int avatar){
		setImageResource(R.drawable.app_avatar_place_holder);
	}	
	/**
	 * Cancels any earlier load, may show the placeholder, then fetches url off the main thread.
	 * With drawDefaultHead and seat both true it returns before downloading; an empty url stops
	 * after the cancel and placeholder step.
	 */
	public void loadAvatar(final String url, final int avatar, boolean seat, boolean transition) {
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
		if(drawDefaultHead){
			if (seat) {
				return;
			}
			else{
				setDefaultAvatar(avatar);
			}
		}
		if (TextUtils.isEmpty(url)) {
			return;
		}
		downloadTask = new AsyncTask<String, Void, Bitmap>() {
			
			@Override
			protected Bitmap doInBackground(String... params) {
				String url = params[0];
				// Cache path is the picture cache folder plus the URL hash code; an existing file
				// is reused without a download, and a non-zero result from downloadFile counts as
				// failure.
				String file = AppEnvironment.pictureCacheDir + url.hashCode();
				if (!new File(file).exists() && AppUtil.downloadFile(url, file) != 0) {
					return null;
				}

				Bitmap bitmap = null;
				try {
					bitmap = NBSBitmapFactoryInstrumentation.decodeFile(file);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				if ( null == bitmap) {
					return null;
				}
				// A decoded image always comes out as a square of 40 density-scaled pixels, e.g.
				// 80x80 at density 2.0, whatever the source aspect ratio.
				int size = (int) (40 * AppEnvironment.screenDensity);
				return Bitmap.createScaledBitmap(bitmap, size, size, true);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (result != null) {
					if (!transition) {
						setImageBitmap(result);
					} else {
						// Fades from the current drawable, or transparent when there is none, to
						// the downloaded bitmap over 200 ms.
						TransitionDrawable td = new TransitionDrawable(new Drawable[] { getDrawable() != null ? getDrawable() : new ColorDrawable(Color.TRANSPARENT),
								new BitmapDrawable(context.getResources(), result) });
						setImageDrawable(td);
						td.startTransition(200);
						// setImageDrawable has just set bitmap from the TransitionDrawable via
						// toBitmap; assigning result puts the downloaded bitmap itself into the
						// shader.
						bitmap = result;
						updateShader();
					}
				} else {
					// A null result from the download, decode or memory failure paths reaches the
					// listener; a cancelled task never gets here.
					if(downloadListener!=null){
						downloadListener.onDownloadFailed();
					}
				}
			};
		};
		downloadTask = downloadTask;
		downloadTask.execute(url);
	}

	public int getBorderColor() {
		return borderColor;
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	@Override
	public ScaleType getScaleType() {
		return SCALE_TYPE;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getDrawable() == null) {
			return;
		}

		// The center uses integer division of the view size; only the shader circle and the ring
		// are painted, and nothing is drawn while no drawable is set.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, imagePaint);
		if (borderWidth != 0) {
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// View size feeds viewRect and both radii, so geometry is rebuilt on each size change.
		updateShader();
	}

	public void setBorderColor(int borderColor) {
		if (borderColor == this.borderColor) {
			return;
		}

		this.borderColor = borderColor;
		// Color alone leaves geometry unchanged, so only the paint is updated; setBorderWidth
		// instead reruns updateShader because width moves contentRect and both radii.
		borderPaint.setColor(this.borderColor);
		invalidate();
	}

	public void setBorderWidth(int borderWidth) {
		if (borderWidth == this.borderWidth) {
			return;
		}

		this.borderWidth = borderWidth;
		updateShader();
	}
	
	public void setDownLoadResultListener(DownloadResultListener callback){
		downloadListener = callback;
	}
	public void setDrawDefaultHead(boolean drawDefaultHead) {
		this.drawDefaultHead = drawDefaultHead;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		bitmap = bm;
		updateShader();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		bitmap = toBitmap(drawable);
		updateShader();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		bitmap = toBitmap(getDrawable());
		updateShader();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		bitmap = toBitmap(getDrawable());
		updateShader();
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		if (scaleType != SCALE_TYPE) {
			throw new IllegalArgumentException(String.format(Locale.US, "ScaleType %s not supported.", scaleType));
		}
	}
}
