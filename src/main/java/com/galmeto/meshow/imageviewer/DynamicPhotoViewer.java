/*
 * A full-screen activity that pages through the ImageInfo list passed in the intent. It opens at a
 * given index and shows a row of dots marking the current page. onCreate reads the extras and
 * finishes with an error dialog when the list is empty; otherwise it wires PhotoPagerAdapter and a
 * page listener that keeps currentIndex and the dots in step. The adapter loads each page's
 * thumbnail as a bitmap, caches it by position, and offers to save it as a JPEG on long press.
 * onDestroy drops the cache, the list and any dialog, and the NBS calls wrap lifecycle and input
 * callbacks.
 */
package com.galmeto.meshow.imageviewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galmeto.future.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.imageviewer.HackyViewPager;
import com.galmeto.kkcommon.util.imageviewer.PhotoView;
import com.galmeto.kkcommon.widget.DialogKit;
import com.galmeto.kkcommon.widget.MenuPopupWindow;
import com.galmeto.meshow.struct.ImageInfo;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@NBSInstrumented
public class DynamicPhotoViewer extends BaseActivity {

	private HackyViewPager photoPager;
	private PhotoPagerAdapter pagerAdapter;
    private LinearLayout indicatorLayout;
	private ArrayList<ImageInfo> photos;
	private DialogKit.DialogBuilder progressDialog;

	/**
	 * Holds the page being shown. It is set from the intent, updated by onPageSelected, and read
	 * by saveImage to name the saved file.
	 */
	private int currentIndex;



	/**
	 * 创建一个指示器对象
	 */
	private ImageView createIndicatorView() {
		// Each dot gets 7 dp of horizontal margin on each side, converted with screenDensity. For
		// example, density 3.0 gives 21 px.
		ImageView imageView = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins((int) (AppEnvironment.screenDensity * 7.0F), 0, (int) (AppEnvironment.screenDensity * 7.0F), 0);
		imageView.setLayoutParams(params);
		return imageView;
	}

	/**
	 * 刷新指示器
	 */
	private void refreshIndicators() {
		// With no photos or a negative index, the dots are left unchanged.
		if (photos == null || photos.size() == 0|| currentIndex < 0) {
			return;
		}
		// 有2张或以上的图片时才显示导航点，否则，不显示
		if (photos.size() == 1) {
			indicatorLayout.setVisibility(View.GONE);
		} else {
			indicatorLayout.setVisibility(View.VISIBLE);
		}
		// The dots are rebuilt from scratch on every call, one per photo. With 5 photos and
		// currentIndex 2, the third dot gets the selected drawable and the other four get the
		// normal one.
		indicatorLayout.removeAllViews();
		for (int i = 0; i < photos.size(); i++) {
			ImageView imageView = createIndicatorView();
			indicatorLayout.addView(imageView);
			if (currentIndex == i) {
				// 当前选中的是第几张图片，就点亮它的导航点
				imageView
						.setImageResource(R.drawable.kk_dynamic_photo_idx_selected);
			} else {
				imageView
						.setImageResource(R.drawable.kk_dynamic_photo_idx_normal);
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// The close animation is applied right after finish so that it replaces the default exit
		// transition.
		overridePendingTransition(com.galmeto.bangim.R.anim.kk_photoview_close_enter, com.galmeto.bangim.R.anim.kk_photoview_close_exit);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(DynamicPhotoViewer.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_meshow_dynamic_viewer);
		this.photoPager = (HackyViewPager) this.findViewById(R.id.photoview_scroll);
        indicatorLayout = (LinearLayout) this.findViewById(R.id.idx_layout);
		// The photo list comes from the "dynamic_img" extra. The start page comes from "viewStart"
		// and defaults to 0.
		photos = (ArrayList<ImageInfo>) getIntent().getSerializableExtra("dynamic_img");
		currentIndex = getIntent().getIntExtra("viewStart", 0);
		// An empty or missing list shows an error and finishes. The return stops the adapter and
		// listener from being set up.
		if (photos == null || photos.size() == 0) {
			AppUtil.showErrorDialog(this, com.galmeto.bangim.R.string.kk_err_no_photo);
			this.finish();
			return;
		}
        // The dots are drawn once before paging starts, so the first page already shows its
        // marker.
        refreshIndicators();
		pagerAdapter = new PhotoPagerAdapter(photos, this);
		photoPager.setAdapter(pagerAdapter);
		// Must follow setAdapter, because the pager needs the page count before it can move to a
		// page.
		photoPager.setCurrentItem(currentIndex);
		photoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				NBSActionInstrumentation.onPageSelectedEnter(position, this);
				// The shared index is updated before the dots are redrawn, so the lit dot and
				// saveImage both follow the visible page.
				currentIndex = position;
                refreshIndicators();
				NBSActionInstrumentation.onPageSelectedExit();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		NBSAppInstrumentation.activityCreateEndIns();
	}


	@Override
	protected void onDestroy() {
		// The bitmap cache is released before the photo list is cleared.
		if (pagerAdapter != null) {
			pagerAdapter.releaseBitmaps();
		}
		if (photos != null) {
			photos.clear();
			photos = null;
		}
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
		super.onDestroy();
	}

	// 图片浏览的分页适配器，缓存已加载的位图
	class PhotoPagerAdapter extends PagerAdapter {

		/**
		 * Caches each page's loaded bitmap by position. A null entry, or a recycled bitmap, means
		 * the page must be loaded again.
		 */
		private SparseArray<Bitmap> bitmaps;
		private Context context;
		// 延迟通知媒体库扫描保存的图片
		@SuppressLint("HandlerLeak")
		Handler scanHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				MediaScannerConnection.scanFile(context, new String[] { msg.obj.toString() }, null, null);
			}
		};

		public PhotoPagerAdapter(ArrayList<ImageInfo> photos, Context context) {
			// Writes the passed list back into the activity's photos field, so the adapter and the
			// activity share one list.
			DynamicPhotoViewer.this.photos = photos;
			this.context = context;
			bitmaps = new SparseArray<Bitmap>();
			// Pre-fills a null entry for every position, marking each page as not yet loaded.
			for (int i = 0; i < photos.size(); i++)
				bitmaps.put(i, null);
		}

		@Override
		public int getCount() {
			return photos != null ? photos.size() : 0;
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			View view = View.inflate(context, R.layout.kk_dynamic_photo_view_item, null);
			final PhotoView photoView = (PhotoView) view.findViewById(R.id.img);
			TextView textView = (TextView) view.findViewById(com.galmeto.bangim.R.id.pic_index);
			// The loading view, the page position and the shared cache are attached to the
			// PhotoView as tags, keyed by string resource ids.
			photoView.setTag(com.galmeto.bangim.R.string.kk_family_idx_tag, view.findViewById(R.id.loading_view));
			photoView.setTag(com.galmeto.bangim.R.string.kk_rank_idx_tag, position);
			photoView.setTag(com.galmeto.bangim.R.string.kk_news_idx_tag, bitmaps);
			photoView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					NBSActionInstrumentation.onLongClickEventEnter(v, this);
					// The save menu opens only when a live bitmap is cached for this page.
					// Returning false leaves the long press unconsumed.
					if (bitmaps.get(position) != null && !bitmaps.get(position).isRecycled()) {
						showSaveMenu(bitmaps.get(position));
					}
					NBSActionInstrumentation.onLongClickEventExit();
					return false;
				}
			});
			// 本地没有缓存的图片，需要启动网络请求
			if (bitmaps.get(position) == null || bitmaps.get(position).isRecycled()) {
				Logger.logVerbose("DynamicPhotoViewer", "aaaaa visible");
				final View loadingView = view.findViewById(R.id.loading_view);
				if (photos != null && position < photos.size()) {
					// Loads the thumbnail URL as a bitmap, resized to deviceWidth by
					// fallbackHeight. When it is ready, the bitmap is set both as the origin
					// bitmap and as the displayed image. The null check before caching covers
					// loads that finish after releaseBitmaps has run.
					ImageLoader.with(context).asBitmap().load(photos.get(position).getThumbUrl())
							.override(AppEnvironment.deviceWidth, AppEnvironment.fallbackHeight).into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
								@Override public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
									loadingView.setVisibility(View.GONE);
									photoView.setOriginBitmap(resource);
									photoView.setImageBitmap(resource);
									// kept for the save menu and for the page's next bind
									if (bitmaps != null) bitmaps.put(position, resource);
								}

								// When the request is cleared, the image is removed from the view,
								// so the view no longer shows a bitmap the loader may reuse.
								@Override public void onLoadCleared(@Nullable Drawable placeholder) {
									loadingView.setVisibility(View.GONE);
									photoView.setOriginBitmap(null);
									photoView.setImageDrawable(null);
								}
							});
				}
			} else {
				Logger.logVerbose("DynamicPhotoViewer", "aaaaa gone");
				view.findViewById(R.id.loading_view).setVisibility(View.GONE);
				photoView.setImageBitmap(bitmaps.get(position));
			}
			container.addView(view, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			return view;
		}

		private void showSaveMenu(final Bitmap bitmap) {
			// The menu has a single entry, which saves the long-pressed bitmap.
			final MenuPopupWindow menu = new MenuPopupWindow(
					this.context);
			menu.setItemCount(1);
			menu.addMenuItem(R.string.kk_dynamic_save_photo, com.galmeto.bangim.R.color.kk_standard_pink, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					saveImage(bitmap);
					menu.dismiss();
					NBSActionInstrumentation.onClickEventExit();
				}
			}, com.galmeto.bangim.R.id.save_img);
			menu.show();
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}

		public void releaseBitmaps() {
			// After this call the cache is null; the load callback checks for that before caching.
			bitmaps.clear();
			bitmaps = null;
		}


		public void saveImage(Bitmap bitmap){
            // Saving needs a valid currentIndex and a non-empty URL for that photo; otherwise it
            // returns without a message.
            if (photos == null || currentIndex >= photos.size() || photos.get(currentIndex) == null
                    || TextUtils.isEmpty(photos.get(currentIndex).getUrl())) {
                return;
            }

			File myPhotoFolder = new File(AppEnvironment.myPhotoDir + AppEnvironment.photoSubDir);
			if(!myPhotoFolder.exists())
				myPhotoFolder.mkdirs();
            // The file name is the URL's hashCode plus ".jpg", so a hashCode of -12345 gives
            // "-12345.jpg". Saving the same URL twice therefore targets the same file.
            java.lang.String href = AppEnvironment.myPhotoDir + AppEnvironment.photoSubDir + photos.get(currentIndex).getUrl().hashCode() + ".jpg" ;
            File bitmapFile = new File(href);
            // An existing file is not rewritten. The user sees the same "saved" toast with its
            // path.
            if (bitmapFile.exists()) {
                AppUtil.showToastMessage(getString(R.string.kk_save_image) + href);
                return;
            }
            try {
                bitmapFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(bitmapFile);
                // The bitmap is written as a JPEG at quality 90.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
                AppUtil.showToastMessage(getString(R.string.kk_save_image) + href);
                // The media scan is posted with a 1000 ms delay, carrying the saved file's path.
                Message msg = scanHandler.obtainMessage(0, bitmapFile.toString());
                scanHandler.sendMessageDelayed(msg, 1000);
            } catch (FileNotFoundException e) {
				AppUtil.showToastMessage(getString(R.string.kk_failed_save_image));
				e.printStackTrace();
            } catch (IOException e) {
				AppUtil.showToastMessage(getString(R.string.kk_failed_save_image));
				e.printStackTrace();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

	@Override
	public int getStatusBarColor() {
		return 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		NBSActionInstrumentation.onKeyDownAction(keyCode, DynamicPhotoViewer.class.getName());
		return super.onKeyDown(keyCode, event);
	}

	@Override 
	protected void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(DynamicPhotoViewer.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override 
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(DynamicPhotoViewer.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override 
	protected void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(DynamicPhotoViewer.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override 
	protected void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(DynamicPhotoViewer.class.getName());
		super.onStop();
	}

}
