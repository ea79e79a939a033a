package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the picture selector library. Its own picking screens are not in this build: a
 * gallery pick goes to the system's content picker, a camera shot to the system camera (the
 * photo saved in the selector's cache folder), and obtainMultipleResult turns the answer into
 * LocalMedia items. Preview opens the system viewer.
 */
public final class PictureSelector {
    private final Activity activity;
    private final Fragment fragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment.getActivity(), fragment);
    }

    public PictureSelectionModel openGallery(int chooseMode) {
        return new PictureSelectionModel(this, chooseMode, false);
    }

    public PictureSelectionModel openCamera(int chooseMode) {
        return new PictureSelectionModel(this, chooseMode, true);
    }

    /** The preview screen's theme; the system viewer that stands in for it has its own. */
    public PictureSelector themeStyle(int style) {
        return this;
    }

    /** The preview screen's language; the system viewer that stands in for it follows the device. */
    public PictureSelector setLanguage(int language) {
        return this;
    }

    /** The preview screen's image loader; the system viewer that stands in for it loads by itself. */
    public PictureSelector loadImageEngine(com.luck.picture.lib.engine.ImageEngine engine) {
        return this;
    }

    /** Shows the picked video in the system's player. */
    public void externalPictureVideo(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(toUri(path), "video/*");
        activity.startActivity(intent);
    }

    /** Shows the picked item at position in the system's viewer. */
    public void openExternalPreview(int position, List<LocalMedia> medias) {
        if (medias == null || position < 0 || position >= medias.size()) {
            return;
        }
        LocalMedia media = medias.get(position);
        activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(toUri(media.getPath()), media.getMimeType()));
    }

    void startForResult(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    Activity getActivity() {
        return activity;
    }

    static Uri toUri(String path) {
        return path != null && path.contains("://") ? Uri.parse(path) : Uri.fromFile(new java.io.File(path));
    }

    /** The picked items of a pick's answer; an empty list when there are none. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        String cameraPath = PictureSelectionModel.lastCameraPath;
        if ((data == null || (data.getData() == null && data.getClipData() == null)) && cameraPath != null) {
            if (new java.io.File(cameraPath).length() > 0) {
                result.add(new LocalMedia(cameraPath, 0, PictureMimeType.ofImage(), PictureMimeType.getImageMimeType(cameraPath)));
            }
            PictureSelectionModel.lastCameraPath = null;
            return result;
        }
        if (data == null) {
            return result;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                add(result, clip.getItemAt(i).getUri(), data.getType());
            }
        } else if (data.getData() != null) {
            add(result, data.getData(), data.getType());
        }
        return result;
    }

    private static void add(List<LocalMedia> result, Uri uri, String type) {
        if (uri == null) {
            return;
        }
        String path = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
        String mime = type != null ? type : PictureMimeType.getImageMimeType(path);
        result.add(new LocalMedia(path, 0, PictureMimeType.eqVideo(mime) ? PictureMimeType.ofVideo() : PictureMimeType.ofImage(), mime));
    }
}
