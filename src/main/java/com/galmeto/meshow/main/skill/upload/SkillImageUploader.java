/*
 * Manages up to three skill pictures in a horizontal RecyclerView. A tap on the add slot opens the
 * picture chooser and the first chosen file is uploaded through UploadManager. Each successful
 * upload is appended to uploadedImages, and the strip is rebuilt from that list. skillItems backs
 * the adapter with those pictures plus a trailing add slot while fewer than three exist. Outcomes
 * go to an optional UploadListener, and adapter changes are routed through runOnMainThread.
 */
package com.galmeto.meshow.main.skill.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luck.picture.lib.entity.LocalMedia;
import com.galmeto.future.R;
import com.galmeto.kkcommon.struct.PhotoInfo;
import com.galmeto.kkcommon.upload.UploadManager;
import com.galmeto.kkcommon.upload.UploadTask;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.PictureChooser;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.imageviewer.NewPhotoViewer;
import com.galmeto.meshow.main.skill.adapter.SkillImageAdapter;
import com.galmeto.meshow.main.skill.entity.SkillImageItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SkillImageUploader implements BaseQuickAdapter.OnItemChildClickListener {
    private static final String TAG = "a0";
    private SkillImageAdapter adapter;
    private List<SkillImageItem> skillItems;
    /**
     * Holds the server URL as photoUrl and the local file path as caption for each picture, in
     * display order, so its indexes match the adapter's image rows.
     */
    private ArrayList<PhotoInfo> uploadedImages;
    private Context context;
    private LoadingDialog progressDialog;
    private Handler handler;
    private PictureChooser mediaPicker;
    private UploadListener listener;
    private RecyclerView recyclerView;

    public SkillImageUploader(RecyclerView rv, Context context) {
        recyclerView = rv;
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        setupRecycler();
    }

    private void pickImage() {
        mediaPicker.requestGalleryPermission();
        mediaPicker.setCallback(new PictureChooser.PickerCallback() {
            @Override
            public void onResult(List<LocalMedia> medias) {
                if (medias == null || medias.isEmpty()) {
                    NullSafe.ifPresent(listener, l -> listener.onFailure());
                    return;
                }
                LocalMedia localMedia = medias.get(0);
                if (localMedia == null) {
                    NullSafe.ifPresent(listener, l -> listener.onFailure());
                    return;
                }
                String path = localMedia.getPath();
                if (TextUtils.isEmpty(path)) {
                    NullSafe.ifPresent(listener, l -> listener.onFailure());
                    return;
                }
                uploadImage(path);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onSelect(int sum) {

            }

        });
    }

    private void setupRecycler() {
        skillItems = new ArrayList<>();
        uploadedImages = new ArrayList<>();
        // Starting with only the add slot lets an empty strip still offer a way to pick the first
        // picture.
        skillItems.add(new SkillImageItem(0));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new SkillImageAdapter(skillItems);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(this);
        mediaPicker = new PictureChooser(context);
    }

    /**
     * Removes the picture at the tapped position from both uploadedImages and the adapter; one
     * index fits both because image rows always come before the add slot.
     */
    public void removeImage(int index) {
        if (adapter.getItem(index) == null) return;
        runOnMainThread(() -> {
            uploadedImages.remove(index);
            adapter.remove(index);
            // The list was full before this removal, so bring the add slot back
            if (uploadedImages.size() == 2) {
                adapter.addData(new SkillImageItem(0));
            }
            if (uploadedImages.isEmpty()) {
                NullSafe.ifPresent(listener, l -> listener.onEmpty());
            }
        });
    }

    /**
     * Dismisses only while the dialog is showing and its activity is still alive.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing() &&
                AppUtil.isActivityAlive(context)) {
            progressDialog.dismiss();
        }
    }

    /**
     * Joins the photo URLs into one comma-separated string. For example, toString gives "[a, b]",
     * the brackets are stripped and the whitespace pattern removes every space, leaving "a,b".
     * Returns null, not an empty string, when nothing has been uploaded.
     */
    public String getImageUrls() {
        if (uploadedImages != null && !uploadedImages.isEmpty()) {
            List<String> urlList = new ArrayList<>();
            for (PhotoInfo photo : uploadedImages) {
                urlList.add(photo.photoUrl);
            }
            return urlList.toString().replace("[", "")
                    .replace("]", "")
                    .replaceAll("\\s*", "");
        }
        return null;
    }

    /**
     * Hands the host activity's results to the chooser, which reports picks through the callback
     * set in pickImage.
     */
    public void onPickerResult(int requestCode, int resultCode, Intent data) {
        NullSafe.ifPresent(mediaPicker, picker -> mediaPicker.onActivityResult(requestCode, resultCode, data));
    }

    /**
     * Rebuilds the adapter list on the main thread: one type 1 row per photo, then an add slot
     * only while there are fewer than three rows. Two photos give two images plus the add slot;
     * three photos give three images and no slot; a null or empty list leaves just the slot.
     */
    public void refreshItems(ArrayList<PhotoInfo> list) {
        runOnMainThread(() -> {
            skillItems.clear();
            if (list != null && !list.isEmpty()) {
                for (PhotoInfo info : list) {
                    // SkillImageAdapter displays the caption, which uploadImage sets to the local
                    // file path.
                    skillItems.add(new SkillImageItem(info.photoUrl, info.caption, 1));
                }
                if (skillItems.size() < 3) {
                    skillItems.add(new SkillImageItem(0));
                }
                adapter.setNewData(skillItems);
            } else {
                skillItems.add(new SkillImageItem(0));
                adapter.setNewData(skillItems);
            }
        });

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        switch (view.getId()) {
            case R.id.kk_skill_upload_image_add:
                pickImage();
                break;
            case R.id.kk_skill_upload_del:
                removeImage(i);
                break;
            case R.id.kk_skill_upload_image:
                previewImage(i);
                break;
        }
    }

    private void previewImage(int position) {
        // The add slot registers no click on the image id, so only picture rows reach here; the
        // viewer gets the whole uploaded list with the tapped position as its start index.
        if (uploadedImages == null || uploadedImages.isEmpty()) return;
        Intent intent = new Intent(context, NewPhotoViewer.class);
        intent.putExtra("photos", uploadedImages);
        intent.putExtra("viewStart", position);
        context.startActivity(intent);
    }

    /**
     * Runs inline on the main thread and otherwise posts to the main-looper handler, so callers on
     * other threads can still change the adapter.
     */
    private void runOnMainThread(Runnable task) {
        if (AppUtil.isMainThread()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public interface UploadListener {
        void onSuccess();

        void onFailure();

        void onEmpty();
    }

    /**
     * Creates the loading dialog once and reuses it; showing is skipped when it is already visible
     * or the activity is gone.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = AppUtil.createLoadingDialog(this.context,
                    this.context.getString(com.galmeto.bangim.R.string.kk_uploading));
        }
        if (progressDialog != null && !progressDialog.isShowing() &&
                AppUtil.isActivityAlive(this.context)) {
            progressDialog.show();
        }
    }

    /**
     * The progress dialog shown here stays up until onSuccess or onFailure dismisses it.
     */
    public void uploadImage(String filePath) {
        showProgress();
        UploadTask request = new UploadTask(context, 1003, filePath, new com.galmeto.kkcommon.upload.UploadListener() {
            @Override
            public void onProgress(long current, long max, JSONObject response) {

            }

            @Override
            public void onSuccess(JSONObject response) {
                dismissProgress();
                // A null response, a missing "url" field or a blank url all count as failure, and
                // the picture is not added.
                if (response == null) {
                    NullSafe.ifPresent(listener, l -> listener.onFailure());
                    return;
                }
                if (!response.has("url")) {
                    NullSafe.ifPresent(listener, l -> listener.onFailure());
                    return;
                }
                String url = response.optString("url");
                if (TextUtils.isEmpty(url)) {
                    NullSafe.ifPresent(listener, l -> listener.onFailure());
                    return;
                }
                Logger.logVerbose(TAG, "response url == " + url);
                Logger.logVerbose(TAG, "LocalMedia path == " + filePath);
                // The new picture becomes the last image row once refreshItems rebuilds the strip
                // from the updated list.
                uploadedImages.add(new PhotoInfo(url, filePath));
                refreshItems(uploadedImages);
                NullSafe.ifPresent(listener, l -> listener.onSuccess());
            }

            @Override
            public void onFailure(Throwable throwable, JSONObject response) {
                dismissProgress();
                NullSafe.ifPresent(listener, l -> listener.onFailure());
            }
        });
        UploadManager.getInstance().startUpload(request);
    }
}
