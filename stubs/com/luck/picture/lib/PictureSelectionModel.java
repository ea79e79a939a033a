package com.luck.picture.lib;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.util.List;

/**
 * Stand-in for the picture selector's pick settings. The settings are kept; forResult asks the
 * system's picker (or camera) with the media type and whether more than one may be picked. The
 * settings of the selector's own screens (theme, grid, crop, compression) have no screen to act on.
 */
public class PictureSelectionModel {
    static String lastCameraPath;

    private final PictureSelector selector;
    private final int chooseMode;
    private final boolean camera;
    private int selectionMode = PictureConfig.MULTIPLE;
    private int maxSelectNum = 9;
    private int minSelectNum;
    private int maxVideoSelectNum = 1;
    private int minVideoSelectNum;
    private int videoMaxSecond;
    private int videoMinSecond;
    private int themeStyle;
    private int language;
    private int imageSpanCount = 4;
    private boolean enableCrop;
    private boolean compress;
    private boolean isCamera = true;
    private boolean isGif;
    private float sizeMultiplier = 1f;
    private int aspectRatioX;
    private int aspectRatioY;
    private int minimumCompressSize;
    private int queryMaxFileSize;
    private List<LocalMedia> selectionMedia;
    private ImageEngine imageEngine;

    PictureSelectionModel(PictureSelector selector, int chooseMode, boolean camera) {
        this.selector = selector;
        this.chooseMode = chooseMode;
        this.camera = camera;
    }

    public PictureSelectionModel theme(int style) {
        this.themeStyle = style;
        return this;
    }

    public PictureSelectionModel themeStyle(int style) {
        return theme(style);
    }

    public PictureSelectionModel setLanguage(int language) {
        this.language = language;
        return this;
    }

    public PictureSelectionModel selectionMode(int mode) {
        this.selectionMode = mode;
        return this;
    }

    /**
     * Kept but not enforced: the system picker lets any number of items be picked when multiple is
     * allowed, while the library caps the pick at this count.
     */
    public PictureSelectionModel maxSelectNum(int n) {
        this.maxSelectNum = n;
        return this;
    }

    public PictureSelectionModel minSelectNum(int n) {
        this.minSelectNum = n;
        return this;
    }

    public PictureSelectionModel maxVideoSelectNum(int n) {
        this.maxVideoSelectNum = n;
        return this;
    }

    public PictureSelectionModel minVideoSelectNum(int n) {
        this.minVideoSelectNum = n;
        return this;
    }

    public PictureSelectionModel videoMaxSecond(int s) {
        this.videoMaxSecond = s;
        return this;
    }

    public PictureSelectionModel videoMinSecond(int s) {
        this.videoMinSecond = s;
        return this;
    }

    public PictureSelectionModel imageSpanCount(int n) {
        this.imageSpanCount = n;
        return this;
    }

    public PictureSelectionModel previewImage(boolean b) {
        return this;
    }

    public PictureSelectionModel previewVideo(boolean b) {
        return this;
    }

    public PictureSelectionModel enablePreviewAudio(boolean b) {
        return this;
    }

    public PictureSelectionModel previewEggs(boolean b) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean b) {
        this.isCamera = b;
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean b) {
        return this;
    }

    public PictureSelectionModel isGif(boolean b) {
        this.isGif = b;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean b) {
        this.enableCrop = b;
        return this;
    }

    public PictureSelectionModel compress(boolean b) {
        this.compress = b;
        return this;
    }

    public PictureSelectionModel sizeMultiplier(float f) {
        this.sizeMultiplier = f;
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        this.aspectRatioX = x;
        this.aspectRatioY = y;
        return this;
    }

    public PictureSelectionModel hideBottomControls(boolean b) {
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean b) {
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean b) {
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean b) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean b) {
        return this;
    }

    public PictureSelectionModel openClickSound(boolean b) {
        return this;
    }

    public PictureSelectionModel selectionMedia(List<LocalMedia> selected) {
        this.selectionMedia = selected;
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int kb) {
        this.minimumCompressSize = kb;
        return this;
    }

    public PictureSelectionModel queryMaxFileSize(int mb) {
        this.queryMaxFileSize = mb;
        return this;
    }

    public PictureSelectionModel loadImageEngine(ImageEngine engine) {
        this.imageEngine = engine;
        return this;
    }

    /** Asks the system's picker, or camera, for the media; the answer comes to onActivityResult. */
    public void forResult(int requestCode) {
        Intent intent;
        // A camera pick here always takes a JPEG photo, even when chooseMode asks for video, where
        // the library records a video.
        if (camera) {
            File file = new File(PictureFileUtils.getCacheDir(selector.getActivity()), "camera_" + System.currentTimeMillis() + ".jpg");
            lastCameraPath = file.getAbsolutePath();
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType(chooseMode == PictureMimeType.ofVideo() ? "video/*" : "image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectionMode == PictureConfig.MULTIPLE);
        }
        selector.startForResult(intent, requestCode);
    }
}
