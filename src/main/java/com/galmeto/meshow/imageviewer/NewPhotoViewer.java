/*
 * Full-screen viewer that pages through a photo list passed in its launching intent, opening at a
 * requested index. onCreate copies the list and hands it to an inner pager adapter, which builds
 * one page per photo, loads each image through the app image loader and wires that page's buttons.
 * In view type 2 a page shows an index label, a back button and a delete action that confirms
 * through one shared dialog, dispatches an app event and closes the viewer. In any other type a
 * save button writes the page's cached bitmap to a JPEG file and schedules a media scan of it.
 * onDestroy drops the cached bitmaps, the photo list and any open dialog, and the remaining
 * lifecycle overrides wrap their super calls with performance tracing hooks.
 */
package com.galmeto.meshow.imageviewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.struct.PhotoInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.imageviewer.HackyViewPager;
import com.galmeto.kkcommon.util.imageviewer.PhotoView;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.DialogKit;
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
public class NewPhotoViewer extends BaseActivity {
    private HackyViewPager viewPager;

    // 2 = own photos (report / delete mode), anything else = plain viewing with save
    private int imageType;
    /**
     * Private copy of the intent's list; a null or empty list ends the activity in onCreate, and
     * onDestroy clears it.
     */
    private ArrayList<PhotoInfo> photos;
    /**
     * Page shown first; defaults to 0 when the intent has no "viewStart" extra.
     */
    private int startIndex;
    /**
     * Stays null when onCreate exits early on an empty list, which is why onDestroy checks it.
     */
    private PhotoPagerAdapter adapter;
    /**
     * Built on the first delete request and reused for later ones; dismissed and dropped in
     * onDestroy.
     */
    private DialogKit.DialogBuilder deleteDialog;

    /**
     * Every exit path goes through here: the back key, the type-2 back button and a confirmed
     * delete, so each one gets the same close animation.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(com.galmeto.bangim.R.anim.kk_photoview_close_enter, com.galmeto.bangim.R.anim.kk_photoview_close_exit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends only on the success path, so the early
        // return skips the end hook.
        NBSTraceEngine.startTracing(NewPhotoViewer.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(com.galmeto.future.R.layout.kk_meshow_photo_viewer);
        viewPager = (HackyViewPager) findViewById(com.galmeto.future.R.id.photoview_scroll);
        imageType = getIntent().getIntExtra("view_image_type", 1);
        // The result is null when the extra is absent, which the null check below handles.
        ArrayList<PhotoInfo> extraPhotos = (ArrayList<PhotoInfo>) getIntent().getSerializableExtra("photos");
        // Copying lets onDestroy clear the list without touching the object deserialized from the
        // intent.
        photos = extraPhotos == null ? null : new ArrayList<PhotoInfo>(extraPhotos);
        startIndex = getIntent().getIntExtra("viewStart", 0);

        // Nothing can be paged, so an error is shown and the activity finishes; the return keeps
        // the adapter from being built over an empty list.
        if (null == photos || photos.size() == 0) {
            AppUtil.showErrorDialog(this, com.galmeto.bangim.R.string.kk_err_no_photo);
            finish();
            return;
        }

        adapter = new PhotoPagerAdapter(photos, NewPhotoViewer.this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(startIndex);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Pager adapter whose pages are inflated views that are also their own keys; it keeps
     * per-index bitmap slots and the target of the pending delete.
     */
    class PhotoPagerAdapter extends PagerAdapter {

        private ArrayList<PhotoInfo> photos;
        /**
         * One slot per index, all null at first; each PhotoView receives this same map as a tag,
         * and the save button and cached-page path read from it.
         */
        private SparseArray<Bitmap> bitmaps;
        private Context context;
        /**
         * These two hold the latest delete target because the reused dialog listener reads them
         * when clicked rather than capturing its own copies.
         */
        private PhotoInfo deletePhoto;
        private int deletePosition;

        public PhotoPagerAdapter(ArrayList<PhotoInfo> photos, Context context) {
            this.photos = photos;
            this.context = context;
            bitmaps = new SparseArray<Bitmap>();
            for (int i = 0; i < photos.size(); i++) {
                bitmaps.put(i, null);
            }
        }


        @Override
        public int getCount() {
            return this.photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Writes the given bitmap as a JPEG named after the photo URL, tells the user the path and
         * queues a media scan; it returns quietly when the photo or its URL is missing.
         */
        private void saveImage(Bitmap bitmap, int position) {
            if (photos == null || photos.get(position) == null
                    || TextUtils.isEmpty(photos.get(position).photoUrl)) {
                return;
            }
            // The save directory is created on demand; the same concatenated path is reused for
            // the file name below.
            File dirFile = new File(AppEnvironment.myPhotoDir + AppEnvironment.photoSaveDir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            // The name comes from the URL's hashCode, e.g. a hash of -12345 gives "-12345.jpg", so
            // saving the same URL again finds the existing file and only shows its path.
            String fileName = AppEnvironment.myPhotoDir + AppEnvironment.photoSaveDir + photos.get(position).photoUrl.hashCode() + ".jpg";
            File newFile = new File(fileName);
            if (newFile.exists()) {
                AppUtil.showToastText(context, getString(com.galmeto.future.R.string.kk_save_image) + fileName);
            } else {
                try {
                    newFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(newFile);
                    // JPEG at quality 90; the file was created empty just above and is filled
                    // here.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                    fos.close();
                    AppUtil.showToastText(context, getString(com.galmeto.future.R.string.kk_save_image) + fileName);

                    // let the media scanner pick up the saved file a bit later
                    Message msg = saveHandler.obtainMessage(0, newFile.toString());
                    // The message carries the saved path in obj, and the handler runs the scan one
                    // second later on the handler's thread.
                    saveHandler.sendMessageDelayed(msg, 1000);

                } catch (FileNotFoundException e) {
                    AppUtil.showToastText(context, getString(com.galmeto.future.R.string.kk_failed_save_image));
                    e.printStackTrace();
                } catch (IOException e) {
                    AppUtil.showToastText(context, getString(com.galmeto.future.R.string.kk_failed_save_image));
                    e.printStackTrace();
                }
            }
        }

        @SuppressLint("ResourceAsColor")
        private void showDeleteDialog(final PhotoInfo photo, final int position) {
            deletePhoto = photo;
            deletePosition = position;
            if (deleteDialog == null) {
                deleteDialog = new DialogKit.DialogBuilder(NewPhotoViewer.this);
                deleteDialog.setTitle(com.galmeto.future.R.string.kk_user_report_delete_pic);
                deleteDialog.setMessage(com.galmeto.future.R.string.kk_user_report_delete_confirm);
                deleteDialog.setPositiveButton(com.galmeto.bangim.R.string.kk_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The event carries the deleted index and the PhotoInfo so a listener
                        // elsewhere can remove it; the viewer then closes straight away.
                        EventManager.getInstance().dispatch(new AppMessage(8, 0L, deletePosition, null, null, deletePhoto));
                        NewPhotoViewer.this.onBackPressed();
                    }
                });
                deleteDialog.setPositiveTextColor(com.galmeto.bangim.R.color.kk_text_gray);
                deleteDialog.setNegativeButton(com.galmeto.future.R.string.kk_Cancel_, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                // Not cancelable, so the dialog closes only through its buttons.
                deleteDialog.setCancelable(false);
            }
            // A fresh dialog is created from the stored builder on every request.
            deleteDialog.create().show();
        }

        @Override
        public View instantiateItem(ViewGroup collection, final int position) {
            Logger.logVerbose("NewPhotoViewer", "aaaaa instantiateItem");
            View view = View.inflate(context, com.galmeto.bangim.R.layout.kk_photo_view_item, null);
            final PhotoView photoView = (PhotoView) view.findViewById(com.galmeto.future.R.id.img);
            View mSaver = view.findViewById(com.galmeto.bangim.R.id.save_photo);
            TextView picIndex = (TextView) view.findViewById(com.galmeto.bangim.R.id.pic_index);
            ImageView deleteImage = (ImageView) view.findViewById(com.galmeto.bangim.R.id.delete_image);
            // Type 2 shows the report bar with a back button and index label and hides save; other
            // types hide the bar and show save.
            if (imageType == 2) {
                view.findViewById(com.galmeto.bangim.R.id.report_view).setVisibility(View.VISIBLE);
                view.findViewById(com.galmeto.bangim.R.id.left_bt).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        NewPhotoViewer.this.onBackPressed();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                mSaver.setVisibility(View.GONE);
                // Integer addition happens before string concatenation, so position 0 of 3 photos
                // shows "1/3".
                picIndex.setText(position + 1 + "/" + photos.size());
            } else {
                view.findViewById(com.galmeto.bangim.R.id.report_view).setVisibility(View.GONE);
                mSaver.setVisibility(View.VISIBLE);
            }
            // The listener is attached on every page but does something only in type 2.
            deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    if (imageType == 2) {
                        Logger.logDebug("NewPhotoViewer", "positio1n==" + position);
                        showDeleteDialog(photos.get(position), position);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            // Tags keyed by resource ids hand the PhotoView its loading view, save button (not in
            // type 2), page index and the shared bitmap map.
            photoView.setTag(com.galmeto.bangim.R.string.kk_family_idx_tag, view.findViewById(com.galmeto.future.R.id.loading_view));

            if (imageType != 2) {
                photoView.setTag(com.galmeto.bangim.R.string.kk_room_men_pos_tag, mSaver);
            }

            photoView.setTag(com.galmeto.bangim.R.string.kk_rank_idx_tag, Integer.valueOf(position));
            photoView.setTag(com.galmeto.bangim.R.string.kk_news_idx_tag, this.bitmaps);
            mSaver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    // Saving needs a usable bitmap in this page's slot; an empty or recycled slot
                    // makes the tap do nothing.
                    if (bitmaps.get(position) != null && !bitmaps.get(position).isRecycled()) {
                        saveImage(bitmaps.get(position), position);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            final View loadingView = view.findViewById(com.galmeto.future.R.id.loading_view);
            // A usable cached bitmap is shown at once without a new load, and the loading view is
            // hidden.
            if (bitmaps.get(position) != null && !bitmaps.get(position).isRecycled()) {
                Logger.logVerbose("NewPhotoViewer", "aaaaa gone");
                photoView.setImageBitmap(bitmaps.get(position));
                loadingView.setVisibility(View.GONE);
                if (imageType != 2) {
                    mSaver.setVisibility(View.VISIBLE);
                }
            } else {
                Logger.logVerbose("NewPhotoViewer", "aaaaa visible");
                // An empty caption loads photoUrl; otherwise the caption is used as the load
                // source. Both branches handle the result the same way.
                if (TextUtils.isEmpty(photos.get(position).caption)) {
                    ImageLoader.with(context).asBitmap().load(photos.get(position).photoUrl)
                            .into(new CustomTarget<Bitmap>() {

                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    // A finished load hides the spinner and hands the bitmap to
                                    // the PhotoView through both updateBitmap and setImageBitmap.
                                    loadingView.setVisibility(View.GONE);

                                    photoView.updateBitmap(resource);
                                    photoView.setImageBitmap(resource);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                    // When the loader clears this target, the view drops its
                                    // bitmap so it no longer shows the released image.
                                    loadingView.setVisibility(View.GONE);

                                    photoView.updateBitmap(null);
                                    photoView.setImageBitmap(null);
                                }
                            });
                } else {
                    ImageLoader.with(context).asBitmap().load(photos.get(position).caption)
                            .into(new CustomTarget<Bitmap>() {

                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    loadingView.setVisibility(View.GONE);

                                    photoView.updateBitmap(resource);
                                    photoView.setImageBitmap(resource);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                    loadingView.setVisibility(View.GONE);

                                    photoView.updateBitmap(null);
                                    photoView.setImageBitmap(null);
                                }
                            });
                }
            }

            // The page fills the pager, and the same view is returned below as its key.
            collection.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return view;
        }

        /**
         * After this the map is null; it is only called from onDestroy.
         */
        public void releaseBitmaps() {
            bitmaps.clear();
            bitmaps = null;
        }

        @SuppressLint("HandlerLeak")
        Handler saveHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                MediaScannerConnection.scanFile(context, new String[]{msg.obj.toString()}, null, null);
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Bitmaps, then the list, then the dialog are released before super.onDestroy runs.
        if (adapter != null) {
            adapter.releaseBitmaps();
        }
        if (photos != null) {
            photos.clear();
            photos = null;
        }
        if (deleteDialog != null) {
            // A dialog still showing is dismissed before the reference is dropped.
            if (deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
            deleteDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public int getStatusBarColor() {
        // The viewer asks for a transparent status bar color.
        return Color.TRANSPARENT;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key event is only recorded for tracing; handling is left to super.
        NBSActionInstrumentation.onKeyDownAction(keyCode, NewPhotoViewer.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Begin and end hooks bracket super so the restart step can be timed.
        NBSAppInstrumentation.activityRestartBeginIns(NewPhotoViewer.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(NewPhotoViewer.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        // The start is reported to the state monitor before super and the end hook runs after.
        NBSApplicationStateMonitor.getInstance().activityStarted(NewPhotoViewer.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // The stop is reported before super.onStop, with no end hook.
        NBSApplicationStateMonitor.getInstance().activityStopped(NewPhotoViewer.class.getName());
        super.onStop();
    }
}
