/*
 * Files user reports from a room, with a screenshot for items of type 1 and without one for type
 * 2. showReportTitleDialog sends guests and users without a token to login; otherwise it opens a
 * menu whose choice sets the item's level. For type 1 a screen-capture request goes out with code
 * 5, and the host must pass its result to onProjectionResult, which mirrors the screen into an
 * ImageReader, saves one frame and uploads it. A message of type 206 carrying the photo then makes
 * submitReport send the held report; release unregisters and stops the projection.
 */
package com.galmeto.meshow.room.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.RoomStateController;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.UserReportReq;
import com.galmeto.kkcommon.sns.parser.ApiResult;
import com.galmeto.kkcommon.sns.upload.SnsContact;
import com.galmeto.kkcommon.struct.FeedItem;
import com.galmeto.kkcommon.struct.PhotoInfo;
import com.galmeto.kkcommon.upload.UploadCallback;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ImageUtils;
import com.galmeto.kkcommon.widget.BottomMenuDialog;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;

import java.nio.ByteBuffer;

public class ScreenReportManager implements EventManager.Listener {
    private Context context;
    /**
     * Handle returned by EventManager.register in the constructor; release passes it back to
     * unregister.
     */
    private String listenerId;
    /**
     * Told of the server's answer on either submit path; may stay null, and release clears it.
     */
    protected ReportCallback callback;

    /**
     * Report waiting for its screenshot: filled by requestScreenCapture and consumed, then
     * cleared, by submitReport, so one photo message sends it once.
     */
    private FeedItem reportInfo;
    /**
     * Runs the delayed frame grab; release nulls it, after which captureScreenshot returns at
     * once.
     */
    private Handler handler;

    private MediaProjectionManager projectionManager;
    /**
     * Kept across captures until release or the next projection result, which stops the old one
     * first.
     */
    private MediaProjection mediaProjection;

    /**
     * The display and reader live for one capture attempt; releaseCapture frees and nulls both.
     */
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;

    public interface ReportCallback {
        void onSuccess();

        void onFailure(long errorCode);
    }

    public ScreenReportManager(Context context) {
        this.context = context;
        // Registers at once so photo messages reach onMessage; each instance needs release to undo
        // this.
        listenerId = EventManager.getInstance().register(this);
        // new Handler() binds to the looper of the thread running the constructor, so that thread
        // must have one.
        handler = new Handler();
    }

    private void requestScreenCapture(FeedItem info, Fragment fragment) {
        // MediaProjection needs API 21; older devices return here before reportInfo is set, and no
        // report follows.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // A fresh item with the needed fields, copied after onReportTypeSelected has set the
        // level.
        reportInfo = new FeedItem();
        reportInfo.setUserId(info.userId);
        reportInfo.setNickname(info.nickname);
        reportInfo.setType(info.type);
        reportInfo.setLevel(info.level);
        reportInfo.setRoomId(info.roomId);

        projectionManager = (MediaProjectionManager) fragment.getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent intent = projectionManager.createScreenCaptureIntent();
        // Request code 5 is one onProjectionResult accepts; the fragment's host must forward the
        // activity result there.
        fragment.startActivityForResult(intent, 5);
    }

    private void submitReport(String imgUrl) {
        // Returns silently when no screenshot report is pending, so a stray photo message is
        // ignored.
        if (reportInfo == null || imgUrl == null || context == null) return;
        final FeedItem info = reportInfo;
        // Cleared before the request so a second photo message cannot resubmit the same report.
        reportInfo = null;
        // The uploaded image URL travels as the report's content.
        info.setContent(imgUrl);

        UserReportReq req = new UserReportReq(
                new Callback2<ApiResult>() {
                    @Override
                    public void onResult2(ApiResult result) throws Exception {
                        // On success the level is reported, a toast shown and the callback told;
                        // on failure only the callback hears, with the server's return code, and
                        // no toast is shown.
                        if (result.isSuccess()) {
                            AppUtil.reportLoginClick(context, info.getLevel());
                            AppUtil.showToastByResId(context, R.string.kk_user_report_success);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure(result.getReturnCode());
                            }
                        }
                    }
                },
                info
        );
        RequestDispatcher.getInstance().submit(req);
    }

    /**
     * Submits the report without a screenshot.
     */
    private void submitReportDirect(FeedItem info) {
        // Same request and handling as submitReport, but with the caller's item as given and no
        // content set.
        if (info == null || context == null) return;

        UserReportReq req = new UserReportReq(
                new Callback2<ApiResult>() {
                    @Override
                    public void onResult2(ApiResult result) throws Exception {
                        if (result.isSuccess()) {
                            AppUtil.reportLoginClick(context, info.getLevel());
                            AppUtil.showToastByResId(context, R.string.kk_user_report_success);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure(result.getReturnCode());
                            }
                        }
                    }
                },
                info
        );
        RequestDispatcher.getInstance().submit(req);
    }

    private void dismissPopup(PopupLayer popupWindow) {
        // Dismiss popup window.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void onReportTypeSelected(int type, FeedItem info, Fragment fragment) {
        // The level must be set before requestScreenCapture, which copies it into reportInfo.
        info.setLevel(type);

        int reportContentType = info.getType();
        // Types other than 1 and 2 do nothing, though the menus have already closed.
        switch (reportContentType) {
            case 1: // capture the screen first
                requestScreenCapture(info, fragment);
                break;
            case 2: // submit directly
                submitReportDirect(info);
                break;
        }
    }

    private void showReportTypes(FeedItem info, Fragment fragment, PopupLayer popupWindow) {
        // Use BottomMenuDialog to display all report types
        final BottomMenuDialog dialog = new BottomMenuDialog(this.context);

        // Each of the four items passes its own level, 1 to 4 in order, then closes the caller's
        // popup, if any, and this menu.
        dialog.addItem(R.string.kk_user_report_red, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReportTypeSelected(1, info, fragment);
                dismissPopup(popupWindow);
                dialog.dismiss();
            }
        });

        dialog.addItem(R.string.kk_user_report_yellow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReportTypeSelected(2, info, fragment);
                dismissPopup(popupWindow);
                dialog.dismiss();
            }
        });

        dialog.addItem(R.string.kk_user_report_green, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReportTypeSelected(3, info, fragment);
                dismissPopup(popupWindow);
                dialog.dismiss();
            }
        });

        dialog.addItem(R.string.kk_user_report_other, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReportTypeSelected(4, info, fragment);
                dismissPopup(popupWindow);
                dialog.dismiss();
            }
        });

        dialog.build();
        dialog.show();
        dialog.setStyle(2);
    }

    private void captureScreenshot() {
        // Needs a projection from onProjectionResult and a live handler; after release this
        // returns at once.
        if (mediaProjection == null || context == null || handler == null) {
            return;
        }

        if (imageReader == null) {
            // Sized to the device width and screen height, in RGBA_8888, holding at most 2 images;
            // rebuilt on each attempt because releaseCapture nulls it.
            imageReader = ImageReader.newInstance(AppEnvironment.deviceWidth, AppEnvironment.getScreenHeight(), PixelFormat.RGBA_8888, 2);
        }

        // context must be an Activity, as it is cast to one to read the display density.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Create virtual display to capture screen content
        virtualDisplay = mediaProjection.createVirtualDisplay(
                "screen-mirror",
                AppEnvironment.deviceWidth,
                AppEnvironment.getScreenHeight(),
                metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader.getSurface(),
                null,
                null
        );

        // Post delayed task to capture image
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 300 ms delay gives the virtual display time to produce a frame. If none is
                // ready, nothing is uploaded and the display and reader are released.
                Image image = imageReader.acquireLatestImage();

                if (image != null) {
                    // Process captured image data
                    int width = image.getWidth();
                    int height = image.getHeight();
                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();

                    int pixelStride = planes[0].getPixelStride();
                    int rowStride = planes[0].getRowStride();
                    // Rows may be wider than their pixels: with width 1080, pixelStride 4 and
                    // rowStride 4352, rowPadding is 4352 - 4320 = 32 bytes.
                    int rowPadding = rowStride - pixelStride * width;

                    // Create bitmap and copy pixel data
                    Bitmap bitmap = Bitmap.createBitmap(
                            width + rowPadding / pixelStride,
                            height,
                            Bitmap.Config.ARGB_8888
                    );
                    // The bitmap was made 32 / 4 = 8 pixels wider (1088), so the padded rows copy
                    // in one call and each row lines up.
                    bitmap.copyPixelsFromBuffer(buffer);

                    // Cropping back to 1080 drops the padding columns.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);

                    // Save image to cache directory
                    String path = AppEnvironment.pictureCacheDir + System.currentTimeMillis() + ".jpg";
                    // The file name is the current time in milliseconds, so successive captures
                    // get separate files.
                    ImageUtils.saveBitmap(context, bitmap, path, 80);

                    // Create upload task and start data upload
                    SnsContact contact = new SnsContact(path, 7);
                    // The photo URL that submitReport needs comes back later through onMessage,
                    // not from these calls.
                    contact.send(context);

                    UploadCallback uploadCallback = UploadCallback.create();
                    uploadCallback.startUpload(contact);

                    // Recycle bitmap and close image
                    if (!bitmap.isRecycled()) {
                        // Only the file path is passed on, so the bitmap can be recycled once
                        // saved.
                        bitmap.recycle();
                    }
                    // Closing the image gives its buffer back to the reader, which holds only 2.
                    image.close();
                    releaseCapture();
                } else {
                    releaseCapture();
                }
            }
        }, 300);
    }

    @Override
    public void onMessage(AppMessage message) {
        // token no longer valid
        if (message.getReturnCode() == 30001005L || message.getReturnCode() == 30001007L) {
            // Whatever its type, a message with these codes is not handled further once the login
            // dialog is shown.
            AppUtil.showLoginInvalidDialog(context, context.getString(R.string.app_name), context.getString(R.string.kk_error_http_invalid_token), false);
            return;
        }

        switch (message.getMessageType()) {
            case 206: // carries the uploaded photo
                try {
                    // A payload that is not a PhotoInfo is printed and dropped rather than thrown
                    // from the listener.
                    PhotoInfo photoInfo = (PhotoInfo) message.getData();
                    if (photoInfo != null) {
                        submitReport(photoInfo.photoUrl);
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void release() {
        // Stops the projection so the next capture needs a new onProjectionResult.
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }

        EventManager.getInstance().unregister(listenerId);

        if (handler != null) {
            // Removing all callbacks cancels a frame grab still waiting out its 300 ms; with
            // handler null, later captures return early.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (callback != null) {
            callback = null;
        }
    }

    public void onProjectionResult(int requestCode, int resultCode, Intent data) {
        // Accepts request code 5, as sent by requestScreenCapture, or 6, only with non-null data
        // on API 21 or later.
        if (data != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && (requestCode == 5 || requestCode == 6)) {
            if (projectionManager != null) {
                // An earlier projection is stopped before being replaced.
                if (mediaProjection != null) {
                    mediaProjection.stop();
                }
                mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK, data);
            }
            // If no projection was ever obtained, captureScreenshot returns without capturing.
            captureScreenshot();
        }
    }

    public void showReportDialog(FeedItem info, Fragment fragment, PopupLayer popupWindow) {
        // Skips the menu when the activity is gone or finishing, as no dialog can be shown there.
        if (fragment != null
                && fragment.getActivity() != null
                && !fragment.getActivity().isFinishing()
                && info != null) {
            showReportTypes(info, fragment, popupWindow);
        }
    }

    public void showReport(FeedItem info, Fragment fragment) {
        if (info != null && fragment != null) {
            dispatchReportType(info, fragment);
        }
    }

    public void showReportTitleDialog(final FeedItem info, final BaseRoomFragment roomFragment, final PopupLayer popupWindow) {
        final BottomMenuDialog dialog = new BottomMenuDialog(this.context);

        dialog.addItem(R.string.kk_user_report_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests and users without a token go to login; the room must implement
                // RoomStateController, as getRoom() is cast to it.
                if (LocalSettings.getInstance().isGuest() || TextUtils.isEmpty(LocalSettings.getInstance().getToken())) {
                    if (roomFragment != null) {
                        ((RoomStateController) roomFragment.getRoom()).showLogin();
                    }
                } else {
                    // Types other than 1 and 2 open nothing, but the click is still reported.
                    int reportType = info.getType();
                    switch (reportType) {
                        case 1:
                            showReportDialog(info, roomFragment, popupWindow);
                            break;

                        case 2:
                            showReportOptions(info, roomFragment, popupWindow);
                            break;
                    }
                    EventReporter.report(context, "327", "32701");//用户点击举报按钮
                }

                // The title menu closes on every branch.
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.setStyle(0);
    }

    public void showReportOptions(FeedItem info, Fragment fragment, PopupLayer popupWindow) {
        if (info != null && fragment != null) {
            showReportTypes(info, fragment, popupWindow);
        }
    }

    /**
     * Choose report handling method based on report type
     */
    private void dispatchReportType(FeedItem info, Fragment fragment) {
        // Type 1 goes through the activity check in showReportDialog; type 2 needs only the
        // non-null arguments showReport has checked.
        int reportType = info.getType();
        switch (reportType) {
            case 1:
                showReportDialog(info, fragment, null);
                break;
            case 2:
                showReportOptions(info, fragment, null);
                break;
        }
    }

    /**
     * Release resources for screen capture
     */
    public void releaseCapture() {
        // Below API 21 none of these objects are created, so there is nothing to free.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (virtualDisplay != null) {
            // The display is released before the reader whose surface it renders into is closed.
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }
}
