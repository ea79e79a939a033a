package com.galmeto.kkcommon.util;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * A camera-or-gallery photo pick for a screen, through PictureChooser: show asks for the
 * permissions and offers the choice; the screen hands its activity results to onActivityResult.
 */
public class PhotoPicker {

    public interface Callback {
        /** Nothing was picked. */
        void onFailed();

        /** 0 camera, 1 gallery. */
        void onItemClick(int index);

        void onResult(List<LocalMedia> medias);
    }

    private final PictureChooser chooser;

    public PhotoPicker(Activity activity) {
        chooser = new PictureChooser(activity);
    }

    public void setCrop(boolean crop) {
        chooser.setCropEnabled(crop);
    }

    public void setCallback(Callback callback) {
        chooser.setCallback(new PictureChooser.PickerCallback() {
            @Override
            public void onSelect(int which) {
                callback.onItemClick(which);
            }

            @Override
            public void onResult(List<LocalMedia> result) {
                callback.onResult(result);
            }

            @Override
            public void onCancel() {
                callback.onFailed();
            }
        });
    }

    public void show() {
        chooser.requestPickerPermission();
    }

    /** Removes the picked and cropped copies the picker left in its cache. */
    public void reset() {
        chooser.deleteCache();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        chooser.onActivityResult(requestCode, resultCode, data);
    }
}
