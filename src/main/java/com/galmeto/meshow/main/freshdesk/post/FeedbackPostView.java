/*
 * Runs the image-attachment strip of the feedback post form, holding up to three uploaded images.
 * Choosing an image goes through the picker, a 2 MB size check and an upload. Each successful
 * upload adds a PhotoInfo to images, and refreshItems rebuilds the adapter rows from that list.
 * Tiles are type-1 image items followed by one type-0 "add" tile while fewer than three images
 * exist. Because the add tile always comes last, an adapter position on an image tile is also its
 * index in images, which both deleteImage and previewImage rely on. Adapter changes go through
 * postOnUi, whose main-thread handler is emptied by release, and getUploadedUrls returns the
 * result for submission.
 */
package com.galmeto.meshow.main.freshdesk.post;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.entity.LocalMedia;
import com.galmeto.bangim.R;
import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.struct.PhotoInfo;
import com.galmeto.kkcommon.upload.UploadListener;
import com.galmeto.kkcommon.upload.UploadManager;
import com.galmeto.kkcommon.upload.UploadTask;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.PictureChooser;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.imageviewer.NewPhotoViewer;
import com.galmeto.meshow.main.freshdesk.feedbackadapter.PostImageAdapter;
import com.galmeto.meshow.main.freshdesk.feedbackadapter.PostImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeedbackPostView {
    private View rootView;
    private Context context;
    private RecyclerView recyclerView;
    private PostImageAdapter adapter;
    /**
     * Backing row list reused by each refreshItems call; it is cleared and refilled, then handed
     * to the adapter again.
     */
    private List<PostImageItem> items;
    private LoadingDialog progressDialog;
    private PictureChooser pictureSelector;
    /**
     * Uploaded images in display order; the source of truth for what the post will submit.
     */
    private ArrayList<PhotoInfo> images;
    /**
     * Run when a chosen image is over the size limit, so the host can tell the user; the upload is
     * skipped in that case.
     */
    private Action listener;
    private Handler handler;

    public FeedbackPostView(View view, Context context) {
        this.rootView = view;
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
        this.initViews();
    }

    /**
     * upload image at path
     * @param path file path
     */
    private void uploadImage(final String path) {
        this.showProgress();
        // The progress dialog is shown before the task starts and hidden on both success and
        // failure, so each upload shows exactly one dialog cycle.
        UploadTask task = new UploadTask(context, 1001, path, new UploadListener() {
            @Override
            public void onProgress(long sentBytes, long totalBytes, JSONObject response) {
            }

            @Override
            public void onSuccess(JSONObject jsonobj) {
                hideProgress();
                // A response without "url" adds nothing, but the rows are still rebuilt from the
                // unchanged list.
                if (jsonobj != null && jsonobj.has("url")) {
                    images.add(new PhotoInfo(jsonobj.optString("url"), path));
                }
                refreshItems(images);
            }

            @Override
            public void onFailure(Throwable error, JSONObject response) {
                hideProgress();
                AppUtil.showToastMessage(context.getString(R.string.kk_upload_failed));
            }
        });

        UploadManager.getInstance().startUpload(task);
    }

    /**
     * choose image
     */
    private void chooseImage() {
        // report
        this.trackEvent("feedback_img_add_click");

        if (this.pictureSelector == null) {
            this.pictureSelector = new PictureChooser(context);
        }
        // The callback is set again on every tap, replacing the earlier one, so only the latest
        // request's callback handles results.
        this.pictureSelector.requestGalleryPermission();
        this.pictureSelector.setCallback(new PictureChooser.PickerCallback() {
            @Override
            public void onSelect(int count) {
            }

            @Override
            public void onResult(List<LocalMedia> medias) {
                if (medias == null || medias.isEmpty()) {
                    return;
                }
                // is this image > 2M?
                String filePath = medias.get(0).getPath();
                if (isFileTooLarge(filePath)) {
                    NullSafe.ifPresent(listener, l -> listener.run());
                    return;
                }
                uploadImage(medias.get(0).getPath());
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * delete image
     */
    private void deleteImage(final int position) {
        // report
        this.trackEvent("feedback_img_del_click");

        if (adapter.getItem(position) == null) {
            return;
        }
        postOnUi(() -> {
            // Removes from images and the adapter at the same index, which stays in step because
            // the add tile is never before an image tile.
            images.remove(position);
            adapter.remove(position);
            // insert an item
            if (images.size() == 2) {
                adapter.addData(new PostImageItem(0));
            }
        });

    }

    /**
     * init views
     */
    private void initViews() {
        this.images = new ArrayList<>();
        this.items = new ArrayList<>();
        this.recyclerView = rootView.findViewById(com.galmeto.future.R.id.kk_feedback_post_rv);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        this.adapter = new PostImageAdapter(null);
        this.recyclerView.setAdapter(this.adapter);
        // One child-click listener handles the three tile buttons by view id; other ids are
        // ignored.
        this.adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            switch (view.getId()) {
                case com.galmeto.future.R.id.kk_item_feedback_post_add:
                    chooseImage();
                    break;
                case com.galmeto.future.R.id.kk_item_feedback_post_del:
                    deleteImage(position);
                    break;
                case com.galmeto.future.R.id.kk_item_feedback_post_image:
                    previewImage(position);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * preview image
     * @param position index
     */
    private void previewImage(final int position) {
        if (this.images == null || this.images.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, NewPhotoViewer.class);
        // The position is valid as a viewer start index because image tiles come before the add
        // tile.
        intent.putExtra("photos", this.images);
        intent.putExtra("viewStart", position);
        context.startActivity(intent);
    }

    /**
     * run task on ui thread
     * @param task runnable
     */
    private void postOnUi(Runnable task) {
        // Upload callbacks may arrive off the main thread; the task runs at once on the main
        // thread and is otherwise posted to the main-looper handler.
        if (AppUtil.isMainThread()) {
            task.run();
        } else {
            this.handler.post(task);
        }
    }

    /**
     * report event
     * @param id event id
     */
    private void trackEvent(String id) {
        EventReporter.onEvent("feedback_post_page", id);
    }

    /**
     * show upload progress
     */
    public void showProgress() {
        // The dialog is built lazily once and reused; it is only shown while the activity is alive
        // and not already showing it.
        if (this.progressDialog == null) {
            this.progressDialog = AppUtil.createLoadingDialog(context, context.getString(R.string.kk_uploading));
        }
        if (this.progressDialog != null && !this.progressDialog.isShowing() && AppUtil.isActivityAlive(context)) {
            this.progressDialog.show();
        }
    }

    /**
     * Clears the image and row lists without notifying the adapter; the strip redraws on the next
     * refreshItems call.
     */
    public void clearData() {
        NullSafe.ifPresent(this.images, i -> this.images.clear());
        NullSafe.ifPresent(this.items, i -> this.items.clear());

    }

    /**
     * release picker cache and pending tasks
     */
    public void release() {
        // delete cache
        NullSafe.ifPresent(this.pictureSelector, p -> p.deleteCache());
        // Drops any pending posted adapter updates so none run after the host is gone.
        NullSafe.ifPresent(this.handler, h -> h.removeCallbacksAndMessages(null));
    }

    /**
     * hide upload progress
     */
    public void hideProgress() {
        // Dismissal is skipped once the activity is no longer alive.
        if (this.progressDialog != null && this.progressDialog.isShowing() && AppUtil.isActivityAlive(context)) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * is image > 2M?
     * @param filename image path
     * @return represent whether file over 2M
     */
    public boolean isFileTooLarge(String filename) {
        // The limit is 2 * 1024 * 1024 = 2,097,152 bytes, and a file exactly that size is allowed.
        // A path that is missing or is not a regular file returns false, so the upload is still
        // attempted.
        File file = new File(filename);
        if (file.exists() && file.isFile()) {
            long fileSize = file.length();
            return fileSize > 2 * 1024 * 1024;
        }
        return false;
    }

    /**
     * get uploaded urls
     * @return comma-separated urls, or null if none
     */
    public String getUploadedUrls() {
        // Returns null, not an empty string, when no image was uploaded.
        if (this.images == null || this.images.isEmpty()) {
            return null;
        }
        List<String> chips = new ArrayList<>();
        for (PhotoInfo info : this.images) {
            chips.add(info.photoUrl);
        }
        // List.toString gives "[a, b]"; removing the brackets and every whitespace character gives
        // "a,b". Whitespace inside a URL is removed too.
        return chips.toString().replace("[", "").replace("]", "").replaceAll("\\s*", "");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only once the picker has been created by a first chooseImage call.
        NullSafe.ifPresent(this.pictureSelector, i ->  i.onActivityResult(requestCode, resultCode, data));
    }

    public void refreshItems(final ArrayList<PhotoInfo> infos) {
        // Rebuilds all rows from the given list: null or empty gives a single add tile, and
        // otherwise each image becomes a type-1 tile with an add tile appended while there are
        // fewer than three. Example: 2 images give 3 rows (2 images and add), and 3 images give 3
        // image rows.
        postOnUi(() -> {
            items.clear();
            if (infos == null || infos.isEmpty()) {
                items.add(new PostImageItem(0));
                adapter.setNewData(items);
                return;
            }
            for (PhotoInfo info : infos) {
                items.add(new PostImageItem(info.photoUrl, info.caption, 1));
            }
            if (items.size() < 3) {
                items.add(new PostImageItem(0));
            }
            adapter.setNewData(items);
        });
    }

    public void setListener(Action listener) {
        this.listener = listener;
    }
}
