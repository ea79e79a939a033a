/*
 * Starts AvatarPhotoViewActivity with a local file path in its "URL" extra and checks the result
 * once its loading view is no longer VISIBLE. One test writes a real 8×8 PNG into the cache dir
 * and expects the picture shown and back to finish the screen. The other names a file that is
 * never written and expects only the spinner gone.
 */
package com.galmeto.kkcommon.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** The full-size avatar screen: it loads the picture of its "URL" extra and hides its spinner. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class AvatarPhotoViewActivityTest {

    @Test
    public void showsThePictureOfItsUrlAndHidesTheSpinner() throws Exception {
        // The file lives in the app's cache dir, so the screen reads it back from the same
        // sandbox.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // A solid red bitmap gives the decoder real pixel data to turn into a drawable.
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The extra holds a plain absolute path, which is all the screen needs to load from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AvatarPhotoViewActivity.class)
                .putExtra("URL", picture.getAbsolutePath());
        ActivityController<AvatarPhotoViewActivity> controller =
                Robolectric.buildActivity(AvatarPhotoViewActivity.class, intent).setup();
        AvatarPhotoViewActivity activity = controller.get();
        View spinner = activity.findViewById(R.id.kk_kk_avatar_photo_loading);
        ImageView photo = activity.findViewById(R.id.kk_kk_avatar_photo_view);

        // The spinner is polled. Each round sleeps 50 ms of real time, then runs whatever is
        // queued on the main looper. This repeats until the spinner leaves VISIBLE or 30 s pass,
        // and the asserts below tell a timeout from success.
        long end = System.currentTimeMillis() + 30000;
        while (spinner.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // The spinner must be GONE; INVISIBLE would fail here.
        assertEquals(View.GONE, spinner.getVisibility());
        assertNotNull(photo.getDrawable());
        // The decoded file ends up in the image view as a BitmapDrawable.
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);

        // Back closes the full-size view by finishing the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPictureThatFailsToLoadHidesTheSpinner() throws Exception {
        // This file is never created, so the load has nothing to read.
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AvatarPhotoViewActivity.class)
                .putExtra("URL", missing.getAbsolutePath());
        AvatarPhotoViewActivity activity = Robolectric.buildActivity(AvatarPhotoViewActivity.class, intent).setup().get();
        View spinner = activity.findViewById(R.id.kk_kk_avatar_photo_loading);

        // The same poll with a 10 s cap; failure should come quickly because no file exists.
        long end = System.currentTimeMillis() + 10000;
        while (spinner.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // A failed load hides the spinner just as a successful one does.
        assertEquals(View.GONE, spinner.getVisibility());
    }
}
