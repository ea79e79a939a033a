/*
 * Shows user photos as fixed-width child views in a horizontal LinearLayout and loads bitmaps only
 * for the visible slots. Each scroll turns the scroll offset into a firstVisible..lastVisible
 * window and passes it to BitmapCacher.prepareDecode. The cacher calls back into decodeBitmap,
 * which reads a cached image file or queues a download and shows a placeholder. Decoded bitmaps
 * come back through updatePhoto into the matching child's ImageView. Activity pause recycles the
 * bitmaps, resume asks for the window again, and destroy releases views, data and the cacher.
 */
package com.galmeto.meshow.main.mynamecard;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.lifecycle.ActivityLifecycleListener;
import com.galmeto.kkcommon.Global;
import com.galmeto.kkcommon.sns.download.DownloadManager;
import com.galmeto.kkcommon.sns.download.DownloadRequest;
import com.galmeto.kkcommon.struct.UserPhoto;
import com.galmeto.kkcommon.util.Util;
import com.galmeto.bangim.common.util.LogUtil;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.util.ArrayList;

/**
 * 只能针对显示图片进行设计
 * 
 */
@NBSInstrumented
public class PhotoScroller extends HorizontalScrollView implements
		ActivityLifecycleListener {

	private LinearLayout container;

	/**
	 * 图片尺寸
	 */
	
	private static int itemWidth;
	static{
		// One fifth of the screen less 15dp, plus 5dp, computed once when the class loads. For
		// example, width 1080 and density 3 give (1080 - 45) / 5 + 15 = 222.
		itemWidth = (int)((Global.screenWidth-15*Global.density)/5 + 5*Global.density);
		
	}
	
	
	private ArrayList<UserPhoto> photoUrls;
	/**
	 * 是否添加最后一个
	 */
	private boolean showAddItem;
	/**
	 * 
	 * 这是一个用来记录，当前哪些个photo是处于可视范围的
	 * 
	 */
	private int firstVisible = -1;
	private int lastVisible = -1;

	/**
	 * Scroll view width less 15dp, set once in onMeasure; while it is 0, getMaxIdx sees only the
	 * scroll offset.
	 */
	private int viewportWidth;

	// 生成图片的比例
	private double itemRatio = 1;

	// used to post image updates back to the thread that created this view
	private Handler mainHandler = new Handler();

	private BitmapCacher cacher;

	private PhotoDecoder decoderImpl;

	private Context context;

	class PhotoDecoder implements BitmapCacher.BitmapDecoder {

		@Override
		public Bitmap decode(int idx) {
			return decodeBitmap(idx);
		}

		@Override
		public void onDecoded(Bitmap bmp, int idx) {
			updatePhoto(idx, bmp);
		}
	};

	/**
	 * 
	 * 从上下文的分析中，可以知道我们只需要知道第一个和最后一个所对应的位置
	 */
	private int getMaxIdx() {
		// Index of the item holding the last visible pixel. An exact multiple subtracts one
		// because that pixel starts the next item. With itemWidth 222, a right edge of 1035 gives
		// 4, while 888 gives 3.
		int idx = (getScrollX() + viewportWidth) % itemWidth == 0 ? (getScrollX() + viewportWidth)
				/ itemWidth - 1 : (getScrollX() + viewportWidth) / itemWidth;
		return idx;
	}

	private int getMinIdx() {
		// include one extra item before the visible range as padding
		int idx = getScrollX() / itemWidth - 1;
		// One item before the visible one is included and the result is clamped at 0, so this
		// never returns -1. For example, scrollX 500 with itemWidth 222 gives 2 - 1 = 1.
		return idx < 0 ? 0 : idx;
	}

	private void clearBitmaps() {
		cacher.clearCache();
		// Reset to placeholders right after recycling, so no visible ImageView keeps showing a
		// recycled bitmap.
		for (int i = firstVisible; i <= lastVisible; i++) {
			setDefaultImg(i);
		}
	}

	/**
	 * 
	 * 提供bitmap的解码
	 * 
	 * @param position
	 * @return
	 */
	private Bitmap decodeBitmap(final int position) {
		Bitmap bitmap;
		// Rejects slots that scrolled out after being queued, mirroring the cacher's own range
		// check.
		if (position < firstVisible || position > lastVisible) {
			LogUtil.error("PhotoScroller", "decodeBitmap but " + position
					+ " has scroll out:" + firstVisible + "->" + lastVisible);
			return null;
		}
		ArrayList<UserPhoto> urls = photoUrls;
		if (urls == null) {
			return null;
		}
		String url;
		synchronized (urls) {
			// Position p reads photoUrls[p - 1], so position 0 and positions past the list decode
			// nothing. The read holds the list's lock, which release also takes while clearing.
			if (position < 1 || position >= urls.size() + 1) {
				return null;
			}
			url = urls.get(position - 1).url;
		}
		if (url == null || url.equals("") || !url.startsWith("http")
				|| !Util.isSdcardAvailable()) {
			LogUtil.info("PhotoScroller", "no sdcard or url error =>" + url);
			return null;
		}
		// The file name is the URL's hashCode, so the same URL always maps to the same cache file.
		String imgPath = Global.imageCachePath + url.hashCode();
		File file = new File(imgPath);

		// For a missing file, a download is queued and the placeholder is set through mainHandler,
		// so the view changes on the thread that created this scroller.
		if (!file.exists()) {
			/**
			 * 下载文件
			 */
			DownloadRequest kbd = new DownloadRequest(url,
					imgPath);
			DownloadManager.getInstance().addTask(kbd);

			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					setDefaultImg(position);
				}
			});

		} else if (DownloadManager.getInstance().isDownloading(url)) {
			// A file whose download is still running is not decoded, so a partly written image is
			// never read.
			LogUtil.error("PhotoScroller", "the photo is downloading -" + url);
			return null;
		} else {
			try {
				bitmap = NBSBitmapFactoryInstrumentation.decodeFile(imgPath);
			} catch (OutOfMemoryError error) {
				// Out of memory during decoding only posts a toast and returns null; the slot
				// keeps what it showed.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						Util.showToast(context, R.string.kk_error_oom);
					}
				});
				error.printStackTrace();
				return null;
			}
			if (bitmap != null) {
				return bitmap;
			} else {
				// A file that exists but does not decode is deleted and downloaded again, with the
				// placeholder shown meanwhile.
				LogUtil.info("PhotoScroller", "bad im file and delete it ,download it again");
				file.delete();
				DownloadRequest kbd = new DownloadRequest(url,
						imgPath);
				DownloadManager.getInstance().addTask(kbd);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						setDefaultImg(position);
					}
				});

			}
		}

		return null;
	}

	
	/**
	 * 
	 * 释放所用到的内存
	 * 
	 */
	private void release() {
		// Bitmaps are cleared while the child views still exist, so the placeholders can be set
		// before removeAllViews.
		clearBitmaps();
		if(container != null) {
			container.removeAllViews();
		}
		if(photoUrls != null) {
			synchronized (photoUrls) {
				photoUrls.clear();
			}
			photoUrls = null;
		}
		decoderImpl = null;
		if(cacher != null) {
			cacher.destroy();
			cacher = null;
		}
	}

	private View getPhotoView(int index) {
		if (container == null || index < 0
				|| index >= container.getChildCount()) {
			LogUtil.error("PhotoScroller", "updatePhotoView can't getChild at " + index);
			return null;
		}
		return container.getChildAt(index);
	}

	public PhotoScroller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public PhotoScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		LogUtil.info("PhotoScroller", "initViews");
		container = new LinearLayout(context);
		
		addView(container);

		photoUrls = new ArrayList<UserPhoto>();
		decoderImpl = new PhotoDecoder();

		cacher = new BitmapCacher(decoderImpl);
		cacher.setReleaseListener(new BitmapCacher.BitmapReleaseListener() {
			@Override
			public void onRelease(int position) {
				// When showAddItem is set, the slot at photoUrls.size() is not reset to the
				// placeholder.
				if (!showAddItem || position != photoUrls.size())
					setDefaultImg(position);
			}
		});
	}

	/**
	 * 
	 * 设置imageview的高和宽
	 * 
	 * @param imgView
	 */
	private void resizeImageView(ImageView imgView) {
		// The ImageView's layout params must be FrameLayout.LayoutParams, or this cast throws.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imgView
				.getLayoutParams();
		// With itemRatio 1 the image is square, for example 222 by 222.
		layoutParams.height = (int) (itemWidth * itemRatio);
		layoutParams.width = itemWidth;
		
		imgView.setLayoutParams(layoutParams);
	}


	private void updatePhoto(int i, Bitmap bmp) {
		LogUtil.info("PhotoScroller", ">>updatePhoto->" + i);
		if (bmp == null || bmp.isRecycled()) {
			LogUtil.error("PhotoScroller", "updatePhoto but bmp null");
			return;
		}

		// Results for slots outside the current window are only logged.
		if (i >= firstVisible && i <= lastVisible) {
			View v = getPhotoView(i);
			if (v == null) {
				LogUtil.error("PhotoScroller", "updatePhotoView getChild at " + i
						+ " == null");
				return;
			}

			ImageView img = (ImageView) v.findViewById(com.galmeto.future.R.id.photo_img);
			
			resizeImageView(img);
			
			if (img != null) {
				img.setImageBitmap(bmp);
			}

		} else {
			LogUtil.error("PhotoScroller", "updatePhoto but " + i + " has scroll out:"
					+ firstVisible + "->" + lastVisible);
		}
	}

	
	/**
	 * 设置默认图片
	 * 
	 * @param i
	 */
	private void setDefaultImg(int i) {
		LogUtil.info("PhotoScroller", "setDefaultImg->" + i);

		View v = getPhotoView(i);
		if (v == null) {
			LogUtil.error("PhotoScroller", "setDefaultImg " + i
					+ " but view == null");
			return;
		}

		ImageView img = (ImageView) v.findViewById(com.galmeto.future.R.id.photo_img);
		resizeImageView(img);
		img.setImageResource(R.drawable.kk_loading_solid_bg);
	}

	public void setPhotoCilckListener(OnClickListener listener) {
		
	}

	public void setPhotoLongClickListener(OnLongClickListener longClickListener) {
		
	}

	

	/**
	 * 
	 * 如果activity 是处于 pause 状态
	 * 
	 */
	@Override
	public void onActivityPaused() {
		LogUtil.debug("PhotoScroller", "onActivityPaused");
		// Recycles every cached bitmap while paused and shows placeholders in the visible slots.
		clearBitmaps();
	}

	/**
	 * 
	 * 如果activity 是处与 resume 状态
	 * 
	 */
	@Override
	public void onActivityResume() {
		LogUtil.debug("PhotoScroller", "onActivityResume");
		if (lastVisible != -1&&firstVisible!=-1) {
			// Calls requestDecode directly, because prepareDecode would see an unchanged window
			// and queue nothing.
			for (int c = firstVisible; c <= lastVisible; c++) {
				cacher.requestDecode(c);
			}
		}
	}

	/**
	 * 
	 * 
	 * 清空view和view的内存占用
	 */
	@Override
	public void onActivityDestroy() {
		LogUtil.debug("PhotoScroller", "onActivityDestroy");

		release();
	}

	/**
	 * we need get the scroller view width ,and calculate the visible range of
	 * photo views, use this to cacher the photo bitmap
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// getWidth is still 0 before the first layout, so this is set on a later measure and is
		// never updated after that.
		if (viewportWidth == 0 && getWidth() != 0) {
			viewportWidth = (int) (getWidth() - 15 * Global.density);
		}
	}

	/**
	 * 
	 * 记录像素位移和相应被处理item的位置
	 * 
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int min = getMinIdx();
		int max = getMaxIdx();
		// min is never -1. max is -1 only when scrollX plus viewportWidth is 0, and then
		// lastVisible keeps its previous value.
		if (min != -1) {
			firstVisible = min;
		}
		if (max != -1) {
			lastVisible = max;
		}
		LogUtil.info("PhotoScroller", "onScrollChanged:" + firstVisible + "->"
				+ lastVisible);

		// The cacher releases slots that left the window and queues those that entered it.
		cacher.prepareDecode(firstVisible, lastVisible);
	}

}
