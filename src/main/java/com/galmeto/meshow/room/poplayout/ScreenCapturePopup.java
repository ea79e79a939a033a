/*
 * Shows a popup that previews a room screenshot or screen recording and offers buttons that share
 * it to several services or hand it to the app's event bus. The host builds it with a Context
 * (which must be an Activity) and a Handler. It then calls initViews to look up the views and wire
 * the two-page button pager, and bindRoomData to create the ShareInfo. Finally it calls
 * showCapturedImage or showVideoPreview, which set imagePath, videoPath and isVideoMode. Each
 * share button stamps contentType, subtitle and shareType onto that one ShareInfo, then either
 * uploads the recording or calls doShare, which picks the target by shareType. dismiss stops
 * playback and clears videoPath, so the next capture is treated as a screenshot.
 */
package com.galmeto.meshow.room.poplayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.pop.BasePopup;
import com.galmeto.kkcommon.share.FacebookShareActivity;
import com.galmeto.kkcommon.share.GenericShare;
import com.galmeto.kkcommon.share.MessengerShare;
import com.galmeto.kkcommon.share.WhatsAppShare;
import com.galmeto.kkcommon.struct.BannerItem;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.struct.ShareInfo;
import com.galmeto.kkcommon.upload.UploadListener;
import com.galmeto.kkcommon.upload.UploadManager;
import com.galmeto.kkcommon.upload.UploadTask;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ImageUtils;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.StatisticsUtil;
import com.galmeto.kkcommon.util.StatisticsUtil.StatisticsCallback;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.screencapture.TextureVideoPlayer;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

@NBSInstrumented
public class ScreenCapturePopup extends BasePopup {
    /**
     * Used for inflating, dialogs, toasts and intents; initViewPager casts it to Activity, so any
     * other Context type fails there.
     */
    Context context;
    /**
     * Null until initViews runs; showCapturedImage makes this view visible and hides videoPlayer,
     * and showVideoPreview does the reverse.
     */
    ImageView previewImage;
    TextureVideoPlayer videoPlayer;

    /**
     * Root of the inflated popup layout; every findViewById in this class searches under it.
     */
    private final View contentView;
    private ViewPager viewPager;
    private SharePagerAdapter pagerAdapter;
    /**
     * Page 0 holds the upload, save, Facebook, Twitter and Instagram buttons, page 1 the WhatsApp
     * and Messenger buttons; the adapter shares this list.
     */
    private List<View> pages;
    private ImageView indicator1;
    private ImageView indicator2;
    /**
     * Assigned only in doShare's WeChat branch; shareToWeChatTimeline reads it, so it can run only
     * after that branch has created it.
     */
    private IWXAPI wxApi;
    private LoadingDialog uploadDialog;

    /**
     * Created by bindRoomData; the share listeners and doShare dereference it without a null
     * check, so bindRoomData must run before any share button is tapped.
     */
    private ShareInfo shareInfo;
    /**
     * imagePath is the screenshot file or the recording's thumbnail; videoPath is non-empty only
     * while a recording is shown, and its emptiness decides contentType 10 or 7.
     */
    private String imagePath, videoPath;
    /**
     * True after showVideoPreview; while true, a share tap uploads the recording instead of
     * calling doShare.
     */
    private boolean isVideoMode;
    /**
     * May be null; every use checks it first.
     */
    private Handler handler;

    /**
     * Hands the current capture to the in-app event bus through submitStreamKarShare instead of an
     * external service.
     */
    private View.OnClickListener uploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submitStreamKarShare();
        }
    };
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    // content type: 10 = screenshot, 7 = screen recording
    protected View.OnClickListener facebookClickListener = new View.OnClickListener() {
        // Each of the five share listeners follows these same steps and differs only in the
        // shareType code it stores.
        @Override
        public void onClick(View v) {
            if (v != null) {
                v.setTag(false);
            }
            // Recomputed on every tap because videoPath changes per capture: videoPath null gives
            // 10, while "/sdcard/r.mp4" gives 7.
            shareInfo.contentType = TextUtils.isEmpty(videoPath) ? 10 : 7;
            // subtitle carries the local image path (the thumbnail for recordings) for the share
            // targets.
            shareInfo.subtitle = imagePath;
            // Code 7 selects the Facebook case in doShare.
            shareInfo.shareType = 7;
            // In video mode the file is uploaded first; the upload's success callback stores the
            // returned key in shareInfo.videoId.
            if (isVideoMode) {
                uploadVideo(videoPath);
            } else {
                doShare();
            }
        }
    };
    protected View.OnClickListener twitterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null) {
                v.setTag(false);
            }
            shareInfo.contentType = TextUtils.isEmpty(videoPath) ? 10 : 7;
            shareInfo.subtitle = imagePath;
            // Code 8 matches no case in doShare, so for this button doShare only reports the share
            // statistic.
            shareInfo.shareType = 8;
            if (isVideoMode) {
                uploadVideo(videoPath);
            } else {
                doShare();
            }
        }
    };
    protected View.OnClickListener instagramClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null) {
                v.setTag(false);
            }
            shareInfo.contentType = TextUtils.isEmpty(videoPath) ? 10 : 7;
            shareInfo.subtitle = imagePath;
            // Code 9 selects doShare's Instagram case, which shares the image for screenshots and
            // share text otherwise.
            shareInfo.shareType = 9;
            if (isVideoMode) {
                uploadVideo(videoPath);
            } else {
                doShare();
            }
        }
    };
    private View.OnClickListener whatsappClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null) {
                v.setTag(false);
            }
            shareInfo.contentType = TextUtils.isEmpty(videoPath) ? 10 : 7;
            shareInfo.subtitle = imagePath;
            // Code 11 selects doShare's WhatsApp case.
            shareInfo.shareType = 11;
            if (isVideoMode) {
                uploadVideo(videoPath);
            } else {
                doShare();
            }
        }
    };
    private View.OnClickListener messengerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null) {
                v.setTag(false);
            }
            shareInfo.contentType = TextUtils.isEmpty(videoPath) ? 10 : 7;
            shareInfo.subtitle = imagePath;
            // Code 12 selects doShare's Messenger case.
            shareInfo.shareType = 12;
            if (isVideoMode) {
                uploadVideo(videoPath);
            } else {
                doShare();
            }
        }
    };

    /**
     * Builds a RoomInfo keyed by the current user's id and titled with the app name, attaches the
     * capture's path, and dispatches it with contentType as an AppMessage through EventManager.
     */
    private void submitStreamKarShare() {
        RoomInfo room = new RoomInfo();
        room.roomType = RoomInfo.defaultSize;
        room.roomId = CommonSetting.getInstance().getUserId();
        room.intro = ResourceUtil.getString(R.string.kk_app_name);
        room.description = "";

        // Makes sure a banner exists before its fields are written.
        if (room.banner == null)
            room.banner = new BannerItem();

        // The path goes into the field matching contentType, and only if that path is set:
        // contentType 7 with videoPath "/r.mp4" sets banner.title to "/r.mp4" and leaves icon
        // unset. A mismatch, such as contentType 10 with an empty imagePath, fills neither field.
        if (!TextUtils.isEmpty(videoPath) && shareInfo.contentType == 7) {
            room.banner.title = videoPath;
        }
        if (!TextUtils.isEmpty(imagePath) && shareInfo.contentType == 10) {
            room.banner.icon = imagePath;
        }

        EventManager.getInstance().dispatch(new AppMessage(
                -65455, 0L, shareInfo.contentType, "StreamKar", null, room));

    }

    /**
     * Starts the app's own wxapi.WXEntryActivity, found by reflection from the package name; if
     * that class does not exist, the exception is printed and nothing starts.
     */
    private void shareToWeChat(boolean isTimeline) {

        try {
            shareInfo.subtitle = imagePath;
            buildShareUrl();

            Intent intent = new Intent(context, Class.forName(context.getPackageName() + ".wxapi.WXEntryActivity"));
            // An empty videoPath marks a screenshot share ("wechat_imgshare"); otherwise it is a
            // recording share.
            intent.putExtra("loginType", TextUtils.isEmpty(videoPath) ? "wechat_imgshare" : "wechat_share");
            intent.putExtra("share", shareInfo);
            // true posts to the timeline and false to a chat.
            intent.putExtra("isToCircle", isTimeline);
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The chat variant marks the share not private, while the timeline variant marks it private;
     * the view argument is ignored and both callers pass null.
     */
    private void shareToWeChatChat(View view) {
        shareInfo.isPrivate = false;
        shareToWeChat(false);
    }

    /**
     * Shows a modal dialog and uploads the file through UploadManager; the listener stores the
     * server key on success or restores video mode on failure.
     */
    private void uploadVideo(final String path) {
        showUploadDialog();
        // Cleared at start, so any later tap goes straight to doShare instead of uploading again;
        // onFailure sets it back.
        isVideoMode = false;
        Logger.logDebug("uploadVideo", "start=" + path);
        UploadListener uploadListener = new UploadListener() {
            @Override
            public void onSuccess(JSONObject obj) {
                Logger.logDebug("uploadVideo", "obj=" + obj);
                dismissUploadDialog();
                // The dialog is already closed here, so a missing ShareInfo only skips recording
                // the result.
                if (shareInfo == null)
                    return;
                // optString yields "" if the response has no "key".
                shareInfo.videoId = obj.optString("key");
                // Only recordings record their local path in description.
                if (shareInfo.contentType == 7)
                    shareInfo.description = path;
                StatisticsUtil.notifyUploaded(shareInfo.contentType);
            }

            @Override
            public void onProgress(long current, long total, JSONObject obj) {
            }

            @Override
            public void onFailure(Throwable error, JSONObject obj) {
                // The failure toast appears only if the dialog is still up, so a dialog the user
                // cancelled (it is cancelable) closes without a toast.
                if (null != uploadDialog && uploadDialog.isShowing()) {
                    dismissUploadDialog();
                    if (null != handler) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                AppUtil.showToastByResId(context, R.string.kk_record_video_upload_fail);
                            }
                        });
                    }
                }
                // Restoring video mode lets the next share tap retry the upload.
                isVideoMode = true;
            }
        };
        UploadTask task = new UploadTask(context, 9, path, uploadListener);
        UploadManager.getInstance().startUpload(task);
    }

    /**
     * First reports the share with a type code derived from contentType (7 maps to CAPTURE,
     * anything else to SCREEN_SHOT), then routes by shareType.
     */
    private void doShare() {
        ShareInfo share = shareInfo;
        StatisticsUtil.reportShare(false, share.shareType,
                share.contentType == 7 ? AppEnvironment.ShareType.codeOf(AppEnvironment.ShareType.CAPTURE) :
                        AppEnvironment.ShareType.codeOf(AppEnvironment.ShareType.SCREEN_SHOT), null);
        switch (share.shareType) {
            case 3: // WeChat chat
            case 5: // WeChat moments
                // WeChat must be installed and support the API, and registration must succeed,
                // before either variant runs; otherwise a "WeChat missing" toast is shown, or
                // nothing happens if registration fails.
                wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
                if (wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI()) {
                    if (wxApi.registerApp("YOUR_WECHAT_APP_ID")) {
                        if (share.shareType == 3) {
                            shareToWeChatChat(null);
                        } else {
                            shareToWeChatTimeline(null);
                        }
                    }
                } else {
                    AppUtil.showToastByResId(context, R.string.kk_room_share_weixin_none);
                }
                break;
            case 11: // WhatsApp
                // Recordings go out as built share text, and screenshots as the image file.
                if (share.contentType == 7) { // 视频
                    WhatsAppShare.shareTextToWhatsApp(context, ShareInfo.buildShareText(context, share));
                } else {
                    WhatsAppShare.shareImageToWhatsApp(context, imagePath);
                }
                break;
            case 9: // Instagram
                if (share.contentType == 10) {
                    GenericShare.shareImage(context, imagePath);
                } else {
                    GenericShare.shareText(context, ShareInfo.buildShareText(context, share));
                }
                break;
            case 12: // Messenger
                // Recordings go out as the share URL with its parameters, and screenshots as the
                // image file.
                if (share.contentType == 7) // 视频
                    MessengerShare.shareLink(context, ShareInfo.getShareUrlWithParams(share));
                else
                    MessengerShare.shareImage(context, imagePath);
                break;
            case 7: { // Facebook
                // Facebook receives the whole ShareInfo in an intent, whatever the contentType.
                Intent intent = new Intent(context, FacebookShareActivity.class);
                intent.putExtra("share", shareInfo);
                context.startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Returns null when bindRoomData has not run, otherwise the share text built from shareInfo.
     */
    private String buildShareUrl() {
        if (shareInfo == null)
            return null;
        return ShareInfo.buildShareText(context, shareInfo);
    }

    /**
     * Only inflates the layout and stores context and handler; no views are looked up here, so
     * initViews must be called before any show method.
     */
    public ScreenCapturePopup(Context context, Handler handler) {
        super(LayoutInflater.from(context).inflate(R.layout.kk_room_capture_pop, null));
        this.context = context;
        this.handler = handler;
        contentView = this.getContentView();
    }

    private void initViewPager() {
        viewPager = (ViewPager) contentView.findViewById(R.id.viewpage);
        indicator1 = (ImageView) contentView.findViewById(R.id.indicator_1);
        indicator2 = (ImageView) contentView.findViewById(R.id.indicator_2);
        indicator1.setVisibility(View.VISIBLE);
        indicator2.setVisibility(View.VISIBLE);
        pages = new ArrayList<>();
        // The cast to Activity throws ClassCastException for any other kind of Context.
        LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();
        pages.add(layoutInflater.inflate(R.layout.kk_room_capture_pop_share_page_1, null));
        pages.add(layoutInflater.inflate(R.layout.kk_room_capture_pop_share_page_2, null));
        // Listeners are bound by page index, so each page layout must contain these ids, or
        // findViewById returns null and setOnClickListener throws.
        pages.get(0).findViewById(R.id.kk_share_upload).setOnClickListener(uploadClickListener);
        pages.get(0).findViewById(R.id.kk_share_save).setOnClickListener(saveClickListener);
        pages.get(0).findViewById(R.id.pop_share_facebook).setOnClickListener(facebookClickListener);
        pages.get(0).findViewById(R.id.pop_share_twitter).setOnClickListener(twitterClickListener);
        pages.get(0).findViewById(R.id.pop_share_instagram).setOnClickListener(instagramClickListener);
        pages.get(1).findViewById(R.id.pop_share_whatsapp).setOnClickListener(whatsappClickListener);
        pages.get(1).findViewById(R.id.pop_share_messenger).setOnClickListener(messengerClickListener);
        pagerAdapter = new SharePagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
        // The indicator images change only on page selection, so their first state comes from the
        // layout.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // nothing
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting position 1 gives indicator1 the _n drawable and indicator2 the _p
                // drawable; position 0 reverses them, and no other positions exist with two pages.
                switch (position) {
                    case 0:
                        indicator1.setImageResource(R.drawable.kk_room_pop_screen_capture_share_idx_p);
                        indicator2.setImageResource(R.drawable.kk_room_pop_screen_capture_share_idx_n);
                        break;
                    case 1:
                        indicator1.setImageResource(R.drawable.kk_room_pop_screen_capture_share_idx_n);
                        indicator2.setImageResource(R.drawable.kk_room_pop_screen_capture_share_idx_p);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // nothing
            }
        });
    }

    /**
     * Serves a fixed list of prebuilt views; the same instances are added and removed as pages
     * scroll, and isViewFromObject matches them by identity.
     */
    public class SharePagerAdapter extends PagerAdapter {

        private List<View> pages;

        public SharePagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view on destroy is required because a View can have only one parent,
            // and instantiateItem adds the same instance again.
            container.removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Replaces shareInfo on every call, dropping any earlier videoId, mediaType or shareType.
     */
    public void bindRoomData(LiveRoomInfo roomInfo) {
        shareInfo = new ShareInfo();
        CommonSetting.getInstance().getUserId();

        // Set from videoPath at binding time; showCapturedImage and showVideoPreview overwrite it
        // when the capture changes.
        shareInfo.contentType = TextUtils.isEmpty(videoPath) ? 10 : 7;
        shareInfo.id = roomInfo.getRoomId();
        shareInfo.title = roomInfo.getTitle();
        shareInfo.roomFlag = roomInfo.getRoomFlag();
        shareInfo.nickname = roomInfo.getNickname();
        // For screenshots, coverUrl holds the configured format string filled with the title
        // (Locale.US formatting); for recordings it holds the screen-record resource string with
        // the title.
        shareInfo.coverUrl = TextUtils.isEmpty(videoPath) ?
                String.format(Locale.US, AppConfigManager.getInstance().getAppConfig().getShareTextFormat(), roomInfo.getTitle())
                : context.getString(R.string.kk_share_room_screen_record, roomInfo.getTitle());
        shareInfo.linkUrl = roomInfo.linkUrl;
        shareInfo.summary = roomInfo.summary;
    }

    /**
     * Posts to the timeline only if WeChat reports a support-API level of at least 0x21020001, and
     * shows the "WeChat missing" toast otherwise.
     */
    protected void shareToWeChatTimeline(View view) {
        int wxSdkVersion = wxApi.getWXAppSupportAPI();
        if (wxSdkVersion >= 0x21020001) {
            shareInfo.isPrivate = true;
            shareToWeChat(true);
        } else {
            AppUtil.showToastByResId(context, R.string.kk_room_share_weixin_none);
        }
    }

    /**
     * Creates the dialog once and reuses it; it can be closed with Back but not by touching
     * outside.
     */
    public void showUploadDialog() {
        dismissUploadDialog();
        if (uploadDialog == null) {
            uploadDialog = new LoadingDialog(context);
            uploadDialog.setMessage(context.getString(R.string.kk_record_video_uploading));
            uploadDialog.setCanceledOnTouchOutside(false);
            uploadDialog.setCancelable(true);
        }
        // Shows only when the dialog is not already visible.
        if (null != uploadDialog && !uploadDialog.isShowing()) {
            uploadDialog.show();
        }
    }

    @Override
    public void show(View parent) {
        // The statistics callback is registered only while the popup is visible; dismiss clears
        // it.
        super.show(parent);
        StatisticsUtil.setCallback(shareCallback);
    }

    @Override
    public void dismiss() {
        StatisticsUtil.clearCallback();
        ((TextureVideoPlayer)contentView.findViewById(R.id.record_view)).stopPlayback();
        // Clearing videoPath makes the next contentType calculation yield 10 unless
        // showVideoPreview runs again.
        videoPath = null;
        super.dismiss();
    }

    private StatisticsCallback shareCallback = new StatisticsCallback() {
    };

    public void dismissUploadDialog() {
        if (null != uploadDialog && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 under a millisecond-based name: a clock of 12345
     * gives "<avatarCacheDir>12345.jpg". imagePath is replaced even when bitmap is null and no
     * file is written.
     */
    public void saveCapture(Bitmap bitmap, boolean isVideo) {
        this.imagePath = AppEnvironment.avatarCacheDir + System.currentTimeMillis() + ".jpg";
        final String _path = imagePath;
        if (null != bitmap) {
            ImageUtils.saveBitmap(bitmap, _path, 100);
        }
    }

    /**
     * Sets imagePath to the given file, shows it, then saveCapture points imagePath at a fresh
     * copy; if decoding throws OutOfMemoryError, the preview stays unchanged and imagePath stays
     * the given path.
     */
    public void showCapturedImage(String path, boolean isVideo) {
        this.imagePath = path;
        if (shareInfo != null)
            shareInfo.contentType = 10;
        try {
            Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(path);
            this.previewImage.setImageBitmap(bitmap);
            saveCapture(bitmap, isVideo);
        } catch (OutOfMemoryError o) {
            o.printStackTrace();
        }
        this.previewImage.setVisibility(View.VISIBLE);
        this.videoPlayer.setVisibility(View.GONE);
        // Leaving video mode makes share taps call doShare directly; the pager returns to its
        // first page.
        this.isVideoMode = false;
        viewPager.setCurrentItem(0);
    }

    /**
     * Must run before showCapturedImage or showVideoPreview, which use previewImage, videoPlayer
     * and viewPager without null checks.
     */
    public void initViews() {
        Button btnClose = (Button)contentView.findViewById(R.id.btn_close);
        if (btnClose != null) {
            // Reports a different event pair depending on whether a recording is shown, then
            // closes the popup.
            btnClose.setOnClickListener(v -> {
                if (TextUtils.isEmpty(videoPath)) {
                    EventReporter.report(context, "94", "9406");
                } else {
                    EventReporter.report(context, "99", "9902");
                }
                dismiss();
            });
        }
        previewImage = contentView.findViewById(R.id.capture_view);
        videoPlayer = contentView.findViewById(R.id.record_view);
        initViewPager();
    }

    public void showVideoPreview(String videoPath, int mediaType, int mediaCount) {
        this.videoPath = videoPath;
        Logger.logDebug("uploadVideo", "saveVideoThumbByVideoPath start=" + this.videoPath);
        // With a handler, the thumbnail is extracted later on the handler's thread, so imagePath
        // keeps its previous value until that runnable runs. Without one it is extracted inline.
        // The fixed file name means each recording overwrites the last thumbnail.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Uses the videoPath parameter captured by the runnable, not the field.
                    imagePath = AppUtil.saveVideoThumbnail(videoPath, AppEnvironment.thumbnailsCacheDir + "screenrecordthumb.jpg");
                }
            });
        } else {
            imagePath = AppUtil.saveVideoThumbnail(videoPath, AppEnvironment.thumbnailsCacheDir + "screenrecordthumb.jpg");
        }
        // Runs only if bindRoomData has created shareInfo; coverUrl switches to the screen-record
        // text using the title already stored.
        if (shareInfo != null) {
            shareInfo.contentType = 7;
            shareInfo.mediaType = mediaType;
            shareInfo.mediaCount = mediaCount;
            shareInfo.coverUrl = context.getString(R.string.kk_share_room_screen_record, shareInfo.title);
        }
        Logger.logDebug("uploadVideo", "saveVideoThumbByVideoPath end=" + this.imagePath);
        this.previewImage.setVisibility(View.GONE);
        this.videoPlayer.setVisibility(View.VISIBLE);
        this.videoPlayer.setVideoPath(videoPath, null);
        this.videoPlayer.setAutoReplay(true);
        this.videoPlayer.startPlayback();
        // Video mode makes the next share tap upload the recording first.
        this.isVideoMode = true;
        viewPager.setCurrentItem(0);
        Logger.logDebug("uploadVideo", "init end=");
    }
}
