/*
 * Lets the user pick one image from the camera or the gallery through PictureSelector. open asks
 * for camera and storage access, then shows a two-item dialog; choosing an item reports its index
 * to the callback and launches the selector for request code 188. The hosting activity must
 * forward its onActivityResult here, which hands the picked media to the callback, or calls
 * onCancel when the list is empty. Crop and compress flags are read when the selector launches, so
 * set them first.
 */
package com.galmeto.kkcommon.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.permission.PermissionCallback;
import com.galmeto.kkcommon.util.permission.PermissionNames;
import com.galmeto.kkcommon.util.permission.PermissionRequest;

import java.util.List;

public class PictureChooser {

    /**
     * Cast to Activity for the selector and the permission requests, so a non-Activity context
     * throws ClassCastException there.
     */
    private Context context;

    private boolean cropEnabled;
    private boolean compressEnabled;

    private MaterialDialog dialog;
    private PickerCallback callback;

    public PictureChooser(Context context) {
        this.context = context;
    }

    /**
     * Single selection, a 3-column grid, no camera tile, a 1:1 crop ratio when cropping is on, and
     * request code 188, which onActivityResult checks.
     */
    private void openGallery() {
        PictureSelector.create((Activity)context)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_white_style_kk)
                .selectionMode(1)
                .imageSpanCount(3)
                .previewImage(false)
                .previewVideo(false)
                .enablePreviewAudio(false)
                .isCamera(false)
                .isZoomAnim(true)
                .enableCrop(cropEnabled)
                .compress(compressEnabled)
                .sizeMultiplier(0.5F)
                .withAspectRatio(1, 1)
                .hideBottomControls(true)
                .isGif(false)
                .freeStyleCropEnabled(false)
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(false)
                .openClickSound(false)
                .selectionMedia(null)
                .minimumCompressSize(100) // 图片小于100kb不压缩
                .loadImageEngine(GlideImageEngine.getInstance())
                .queryMaxFileSize(50) //查询最大文件大小
                .setLanguage(2)
                .forResult(188);
    }

    /**
     * Same settings as openGallery, but launches the camera directly.
     */
    private void openCamera() {
        PictureSelector.create((Activity)context)
                .openCamera(PictureMimeType.ofImage())
                .theme(R.style.picture_white_style_kk)
                .selectionMode(1)
                .previewImage(false)
                .imageSpanCount(3)
                .previewVideo(false)
                .enablePreviewAudio(true)
                .isCamera(true)
                .enableCrop(cropEnabled)
                .compress(compressEnabled)
                .sizeMultiplier(0.5F)
                .withAspectRatio(1, 1)
                .hideBottomControls(true)
                .isGif(false)
                .freeStyleCropEnabled(false)
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(false)
                .openClickSound(false)
                .selectionMedia(null)
                .previewEggs(false)
                .minimumCompressSize(100) // 图片小于100kb不压缩
                .loadImageEngine(GlideImageEngine.getInstance())
                .queryMaxFileSize(50) //查询最大文件大小
                .setLanguage(2)
                .forResult(188);
    }

    /**
     * Without a callback nothing happens, since the item clicks report through it. The dialog is
     * built once and reused; the lambda reads the callback field at click time, so a later
     * setCallback takes effect.
     */
    private void showPickerDialog() {
        if (callback == null) {
            return;
        }
        if (dialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            // Item order fixes the indexes: 0 is camera and 1 is gallery, which the switch and
            // onSelect both rely on.
            builder.items(AppUtil.getResStringApp(R.string.kk_take_photo_camera), AppUtil.getResStringApp(R.string.kk_take_photo_grallery));
            builder.itemsCallback((materialDialog, view, which, text) -> {
                callback.onSelect(which);
                switch (which) {
                    case 0:
                        openCamera();
                        break;

                    case 1:
                        openGallery();
                        break;
                }
            });
            dialog = builder.build();
        }
        // Skips showing when the dialog is already visible or the activity is no longer alive.
        if (!dialog.isShowing() && AppUtil.isActivityAlive(context)) {
            dialog.show();
        }

    }

    public void deleteCache() {
        if (context != null) {
            PictureFileUtils.deleteAllCacheDirFile(context);
        }
    }

    /**
     * Only RESULT_OK with code 188 is handled. A cancelled selector returns another result code
     * and so calls nothing; onCancel fires only for an OK result with no media.
     */
    public void onActivityResult(int reqCode, int res, Intent data) {
        if (res == Activity.RESULT_OK) {
            if (reqCode == 188) {
                if (callback != null) {
                    List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                    if (result == null || result.isEmpty()) {
                        callback.onCancel();
                        return;
                    }
                    callback.onResult(result);
                }
            }
        }
    }

    /**
     * Asks for storage only and opens the gallery straight away on grant, skipping the dialog and
     * not requiring a callback. The all flag is ignored here, and denial does nothing.
     */
    public void requestGalleryPermission() {
        if (context == null) {
            return;
        }
        PermissionRequest request = PermissionRequest.of((Activity) context);
        request.setOptions(true, false);
        request.add(PermissionNames.Permission.STORAGE);
        request.request(new PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                openGallery();
            }

            @Override
            public void onDenied(List<String> permissions) {

            }
        });
    }

    public void setCallback(PickerCallback callback) {
        this.callback = callback;
    }

    public void setCompressEnabled(boolean compressEnabled) {
        this.compressEnabled = compressEnabled;
    }

    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    /**
     * The dialog appears only when every requested permission is granted; a partial grant or a
     * denial does nothing.
     */
    public void requestPickerPermission() {
        if (context == null) {
            return;
        }
        PermissionRequest request = PermissionRequest.of((Activity) context);
        request.setOptions(true, false);
        request.add(PermissionNames.Permission.CAMERA);
        request.add(PermissionNames.Permission.STORAGE);
        request.request(new PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if (all) {
                    showPickerDialog();
                }
            }

            @Override
            public void onDenied(List<String> permissions) {

            }
        });
    }

    /** Asks for the camera and storage and then offers the camera-or-gallery choice. */
    public void open() {
        requestPickerPermission();
    }

    /** Removes the picker's cache files (see deleteCache). */
    public void reset() {
        deleteCache();
    }

    /**
     * onSelect receives the dialog index before the selector opens; onResult and onCancel come
     * from onActivityResult.
     */
    public interface PickerCallback {
        void onSelect(int which);
        void onResult(List<LocalMedia> result);
        void onCancel();
    }
}
