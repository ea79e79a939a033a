/*
 * Lets the user pick up to three images or up to three videos, add text, and publish them as one
 * moment. onCreate reads the "step" and "UserNews" extras, builds the three-column grid with an
 * empty state, and openByStep then launches a picker or preloads media from UserNews. Picker
 * results arrive in onActivityResult, go into selectedMedia, and refreshMedia mirrors them into
 * the grid's items, appending an add tile while fewer than three are shown. publish turns
 * selectedMedia into ContactBundle objects and enqueues a PublishTask on DynamicPublisher, whose
 * listener drives the progress overlay, the toasts and finish. The uploading, cancelled and
 * allowFinish flags coordinate cancelling, leaving the screen and picker cancellation.
 */
package com.galmeto.meshow.main.profile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.galmeto.bangim.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.sns.upload.SnsContact;
import com.galmeto.kkcommon.struct.BannerItem;
import com.galmeto.kkcommon.struct.ContactBundle;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.GlideImageEngine;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.permission.PermissionCallback;
import com.galmeto.kkcommon.util.permission.PermissionNames;
import com.galmeto.kkcommon.util.permission.PermissionRequest;
import com.galmeto.kkcommon.widget.SeatItemDecoration;
import com.galmeto.meshow.discovery.DynamicPublisher;
import com.galmeto.meshow.discovery.PublishTask;
import com.galmeto.meshow.main.profile.adapter.MomentPublishAdapter;
import com.galmeto.meshow.main.profile.struct.MomentPublishItem;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class MomentPublishActivity extends BaseActivity implements BaseQuickAdapter.OnItemChildClickListener {

    private static final String TAG = MomentPublishActivity.class.getSimpleName();

    /**
     * Set in onCreate from the "step" extra, defaulting to 0, and read only by openByStep to pick
     * the first picker or preload.
     */
    private int step;

    /* 是否是 Android Q 以上 */
    private boolean isAndroidQ;

    /**
     * Stays true until addMedia runs. While it is true, a non-OK picker result closes the
     * activity, so backing out of the picker opened at start leaves the screen.
     */
    private boolean allowFinish = true;

    /**
     * Kept so cancelPublish can hand the same task to DynamicPublisher.cancel; it is null until
     * publish runs.
     */
    private PublishTask publishTask;

    /**
     * uploading is true from showPosting until success, failure or resetPosting, makes addMedia
     * return early and makes confirmExit ask before leaving; cancelled makes updateProgress drop
     * callbacks that arrive after a cancel.
     */
    private boolean uploading, cancelled;

    /* 编辑框 */
    private EditText contentEdit;

    /**
     * Overlay shown during upload, holding the progress bar and the cancel button.
     */
    private View postingView;
    private ProgressBar progressBar;
    private View cancelView;

    /* 列表 */
    private RecyclerView recyclerView;

    /* 列表适配器 */
    private MomentPublishAdapter adapter;

    /* 列表数据 */
    private List<MomentPublishItem> items;

    /**
     * Media that will be published. Indices match grid positions because the add tile, when
     * present, is always the last item.
     */
    private List<LocalMedia> selectedMedia;

    /**
     * Moment passed in as the "UserNews" extra; steps 4 and 5 read its banner icon or title as the
     * media URL.
     */
    private RoomInfo userNews;

    /**
     * Built on first use by showChooser and reused afterwards.
     */
    private MaterialDialog chooseDialog;

    private SeatItemDecoration itemDecoration;

    private TextView submitText;

    private void openByStep() {
        switch (step) {
            case 1:
                // 选择相册
                openGallery();
                break;
            case 2:
                // 选择拍摄
                openCamera();
                break;
            // Steps 3 and 7 both open the video picker.
            case 7:
            case 3:
                // 选择视频
                openVideoGallery();
                break;
            case 4:
                // 编辑图片
                loadImagesFromUserNews();
                break;
            case 5:
                // 编辑视频
                loadVideoFromUserNews();
                break;
            // Any other step, including the default 0, only resets the grid to the add tile.
            default: {
                refreshMedia(null);
                break;
            }
        }
    }

    private void openGallery() {
        int maxSelect = 3;
        int minSelect = 1;
        // Image picker for one to three picks. On Android Q the current selection is not passed
        // in, and onActivityResult appends the new picks to selectedMedia instead of replacing
        // them; the result arrives under CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_white_style_kk)
                .maxSelectNum(maxSelect)// 最大图片选择数量
                .minSelectNum(minSelect)
                .imageSpanCount(3)
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true) // 是否可预览图片
                .isCamera(false)
                .selectionMedia(isAndroidQ ? null : selectedMedia)
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .previewEggs(true)
                .minimumCompressSize(100)
                .loadImageEngine(GlideImageEngine.getInstance())
                .queryMaxFileSize(50)
                .setLanguage(2)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    private void openCamera() {
        int maxSelect = 3;
        int minSelect = 1;
        // Opens the camera instead of the gallery and passes the current selection on every
        // Android version; the result uses the same CHOOSE_REQUEST code, so onActivityResult
        // treats it like a gallery pick.
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .theme(R.style.picture_white_style_kk)
                .maxSelectNum(maxSelect)// 最大图片选择数量
                .minSelectNum(minSelect)
                .imageSpanCount(3)
                .selectionMedia(selectedMedia)
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(false) // 是否可预览图片
                .isCamera(false)
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .previewEggs(true)
                .minimumCompressSize(100)
                .loadImageEngine(GlideImageEngine.getInstance())
                .queryMaxFileSize(50)
                .setLanguage(2)
                .forResult(PictureConfig.CHOOSE_REQUEST);

    }

    private void openVideoGallery() {
        // Video picker for one to three clips of 5 to 60 seconds. It shares CHOOSE_REQUEST with
        // the image pickers, and onActivityResult always replaces selectedMedia for videos.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofVideo())
                .theme(R.style.picture_white_style_kk)
                .imageSpanCount(3)
                .previewVideo(true)
                .isCamera(false)
                .selectionMedia(selectedMedia)
                .selectionMode(PictureConfig.MULTIPLE)
                .maxSelectNum(3)
                .minSelectNum(1)
                .videoMaxSecond(60)
                .videoMinSecond(5)
                .maxVideoSelectNum(3)
                .minVideoSelectNum(1)
                .loadImageEngine(GlideImageEngine.getInstance())
                .queryMaxFileSize(50)
                .setLanguage(2)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * 刷新已选的 Media
     *
     * @param selectMedia 为 null 时，说明完全清空
     */
    private void refreshMedia(List<LocalMedia> selectMedia) {
        // Posted to the UI thread because it rebuilds the adapter's backing list and changes the
        // submit button.
        runOnUiThread(() -> {
            items.clear();
            if (selectMedia == null) {
                setSubmitEnabled(false);
                items.add(new MomentPublishItem(0));
                adapter.setNewData(items);
            } else {
                // The first item's MIME type decides the kind for the whole list, since each
                // picker is opened for a single media type.
                if (PictureMimeType.eqImage(selectMedia.get(0).getMimeType())) {
                    for (LocalMedia media : selectMedia) {
                        String path = getMediaPath(media);
                        // Image paths go through getMediaPath for Android Q, while the video
                        // branch keeps getPath; the last argument is 1 here and 2 for videos, and
                        // the one-argument item with 0 is the add tile. Example: two images give
                        // three cells, the last being the add tile.
                        items.add(new MomentPublishItem(path, media.getDuration(), PictureMimeType.ofImage(), media.getMimeType(), 1));
                    }
                    // 未满 3 个时追加添加按钮
                    if (items.size() < 3) {
                        items.add(new MomentPublishItem(0));
                    }
                    adapter.setNewData(items);
                } else {
                    for (LocalMedia media : selectMedia) {
                        items.add(new MomentPublishItem(media.getPath(), media.getDuration(), PictureMimeType.ofVideo(), media.getMimeType(), 2));
                    }
                    // 未满 3 个时追加添加按钮
                    if (items.size() < 3) {
                        items.add(new MomentPublishItem(0));
                    }
                    adapter.setNewData(items);
                }
                // Any non-null list enables submit, whichever branch ran.
                setSubmitEnabled(true);
            }
        });
    }

    /**
     * 删除选择的 Media
     */
    private void deleteMedia(int position) {
        // Nothing to remove when there is no selection or the grid is empty.
        if (selectedMedia == null || selectedMedia.isEmpty()
                || adapter.getData().isEmpty()) return;
        runOnUiThread(() -> {
            // The same index is removed from the adapter and from selectedMedia, which only stays
            // aligned because the add tile sits after all media.
            adapter.remove(position);
            selectedMedia.remove(position);
            // Removing the last media returns to the same state as refreshMedia(null): the add
            // tile alone, with submit disabled.
            if (selectedMedia.isEmpty()) {
                items.clear();
                items.add(new MomentPublishItem(0));
                adapter.setNewData(items);
                setSubmitEnabled(false);
            } else {
                if (selectedMedia.size() < 3) {
                    // The add tile is appended only if absent, so a delete from a full grid of
                    // three brings it back once; the contains check depends on how
                    // MomentPublishItem compares items.
                    if (!adapter.getData().contains(new MomentPublishItem(0))) {
                        adapter.addData(new MomentPublishItem(0));
                    }
                }
            }
            reportEvent("release_news_delete_click");
        });
    }

    /**
     * 发布
     */
    private void publish() {
        // Without media there is nothing to publish; submit is also disabled in that state.
        if (selectedMedia == null || selectedMedia.isEmpty()) return;
        AppUtil.hideKeyboard(this, contentEdit);
        // The overlay starts at 5% before any upload progress arrives, and submit is disabled
        // until the task fails or is cancelled.
        showPosting();
        String content = contentEdit.getText().toString().trim();
        LocalMedia localMedia = selectedMedia.get(0);
        setSubmitEnabled(false);
        // Only the first item's MIME type chooses the branch, matching refreshMedia.
        if (PictureMimeType.eqImage(localMedia.getMimeType())) {
            List<ContactBundle> bundles = new ArrayList<>();
            for (int i = 0; i < selectedMedia.size(); i++) {
                LocalMedia media = selectedMedia.get(i);
                ContactBundle bundle = new ContactBundle();
                bundle.profile = new RoomInfo();
                // Each selected file becomes its own ContactBundle carrying the same trimmed text;
                // roomType is 1 for images and 3 for videos, with priority 8 in both.
                bundle.profile.priority = 8;
                bundle.profile.roomType = 1;
                // Empty text leaves description unset rather than set to an empty string.
                if (!TextUtils.isEmpty(content)) {
                    bundle.profile.description = content;
                }
                String filePath = getMediaPath(media);
                bundle.owner = new SnsContact(filePath, 3);
                bundles.add(bundle);
                Logger.logVerbose(TAG, "FilePath ==> " + filePath);
            }
            PublishTask.PublishListener listener = new PublishTask.PublishListener() {
                @Override
                public void onFailure(JSONObject result) {
                    uploading = false;
                    AppUtil.showToastResId(com.galmeto.future.R.string.kk_dynamic_publish_retry);
                    // resetPosting hides the overlay and zeroes the bar, and submit comes back on
                    // so the user can retry.
                    MomentPublishActivity.this.resetPosting();
                    setSubmitEnabled(true);
                }

                @Override
                public void onProgress(int index, int itemTotal, long currentTotal, long total) {
                    // Only the byte counts reach the bar; updateProgress receives the index but
                    // does not use it.
                    updateProgress(index, currentTotal, total);
                }

                @Override
                public void onSuccess() {
                    /* 发布成功 */
                    uploading = false;
                    AppUtil.showToastResId(com.galmeto.future.R.string.kk_Awaiting_verificatio);
                    // The custom event with code -65406 is posted before finish, so subscribers
                    // receive it while this screen closes.
                    EventBusHelper.postCustomEvent(new CustomEvent<>(-65406));
                    finish();
                }

            };
            // cancelled is cleared before enqueuing so progress from this new task shows even
            // after an earlier cancel.
            cancelled = false;
            publishTask = new PublishTask(bundles, listener);
            DynamicPublisher.getInstance().enqueue(publishTask);
        } else if (PictureMimeType.eqVideo(localMedia.getMimeType())) {

            List<ContactBundle> bundles = new ArrayList<>();
            for (int i = 0; i < selectedMedia.size(); i++) {
                LocalMedia media = selectedMedia.get(i);
                ContactBundle bundle = new ContactBundle();
                bundle.profile = new RoomInfo();
                bundle.profile.priority = 8;
                bundle.profile.roomType = 3;
                if (!TextUtils.isEmpty(content)) {
                    bundle.profile.description = content;
                }
                String filePath = getMediaPath(media);
                // The two values from AppUtil.getVideoSize are stored in banner.count and
                // banner.position.
                int[] videoSize = AppUtil.getVideoSize(filePath);
                Logger.logVerbose(TAG, "FilePath ==> " + filePath);
                bundle.profile.banner = new BannerItem();
                bundle.profile.banner.count = videoSize[0];
                bundle.profile.banner.position = videoSize[1];
                // Duration is in milliseconds and stored as whole seconds; for example, 12500 ms
                // gives 12.
                bundle.profile.banner.kind = (int) Math.abs(media.getDuration() / 1000L);
                bundle.owner = new SnsContact(filePath, 3);
                bundles.add(bundle);
            }
            PublishTask.PublishListener listener = new PublishTask.PublishListener() {
                @Override
                public void onFailure(JSONObject result) {
                    AppUtil.showToastResId(com.galmeto.future.R.string.kk_dynamic_publish_retry);
                    // resetPosting also clears uploading, so the failed video upload leaves the
                    // screen idle with submit re-enabled.
                    MomentPublishActivity.this.resetPosting();
                    setSubmitEnabled(true);
                }

                @Override
                public void onProgress(int index, int itemTotal, long currentTotal, long total) {
                    updateProgress(index, currentTotal, total);
                }

                @Override
                public void onSuccess() {
                    /* 发布成功 */
                    uploading = false;
                    AppUtil.showToastResId(com.galmeto.future.R.string.kk_Awaiting_verificatio);
                    EventBusHelper.postCustomEvent(new CustomEvent<>(-65406));
                    finish();
                }

            };
            cancelled = false;
            publishTask = new PublishTask(bundles, listener);
            DynamicPublisher.getInstance().enqueue(publishTask);
        }
    }

    /* 选择器 */
    private void showChooser() {
        if (chooseDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.items(AppUtil.getResStringApp(com.galmeto.future.R.string.kk_moment_publish_video), AppUtil.getResStringApp(com.galmeto.future.R.string.kk_moment_publish_photo));
            // Positions follow the order of the items above: 0 is the video entry and 1 the photo
            // entry.
            builder.itemsCallback((dialog, itemView, position, text) -> {
                switch (position) {
                    case 0:
                        // 视频
                        openVideoGallery();
                        break;
                    case 1:
                        // 照片
                        openGallery();
                        break;
                }
            });
            chooseDialog = builder.build();
        }
        // Returning when the dialog is already up or the activity is gone avoids stacking dialogs
        // or showing one on a finished activity.
        if (chooseDialog.isShowing() || !AppUtil.isActivityAlive(MomentPublishActivity.this)) return;
        chooseDialog.show();
    }

    /* 上报数据 */
    private void reportEvent(String method) {
        // Every event from this screen is reported with the same first argument, "90", and the
        // method string names the action.
        EventReporter.report("90", method);
    }

    /**
     * 显示等待发布动画
     */
    private void showPosting() {
        runOnUiThread(() -> {
            uploading = true;
            postingView.setVisibility(View.VISIBLE);
            // Starting at 5 shows movement before the first progress callback arrives.
            progressBar.setProgress(5);
        });
    }

    /**
     * 从修改网络动态获取图片
     */
    private void loadImagesFromUserNews() {
        // Needs the moment, its banner and the list created in initView; otherwise the grid keeps
        // the add tile from onCreate.
        if (userNews == null || userNews.banner == null || selectedMedia == null) return;
        // The list is cleared first so the preloaded media replaces any selection; if the URL
        // below is empty, the list stays empty.
        selectedMedia.clear();
        String url = userNews.banner.icon;
        if (TextUtils.isEmpty(url)) return;
        // The remote URL is wrapped in a LocalMedia so the grid and publish treat it like a picked
        // file, with the MIME type taken from the URL.
        LocalMedia localMedia = new LocalMedia(url, 0, PictureMimeType.ofImage(), PictureMimeType.getImageMimeType(url));
        selectedMedia.add(localMedia);
        refreshMedia(selectedMedia);
    }

    /**
     * 从修改网络动态获取视频
     */
    private void loadVideoFromUserNews() {
        if (userNews == null || userNews.banner == null || selectedMedia == null) return;
        selectedMedia.clear();
        // The video URL comes from the banner's title, while the image preload reads its icon.
        String url = userNews.banner.title;
        if (TextUtils.isEmpty(url)) return;
        LocalMedia localMedia = new LocalMedia(url, 0, PictureMimeType.ofVideo(), PictureMimeType.getMimeType(new File(url)));
        selectedMedia.add(localMedia);
        refreshMedia(selectedMedia);
    }

    /**
     * 更新进度条
     */
    private void updateProgress(int count, long current, long total) {
        runOnUiThread(() -> {
            // After cancelPublish sets cancelled, late callbacks from the task would otherwise
            // show the overlay again.
            if (cancelled) return;
            uploading = true;
            postingView.setVisibility(View.VISIBLE);
            // Percent of bytes sent; for example, 2,500,000 of 10,000,000 gives 25.
            progressBar.setProgress((int) (((float) current * 1.0f / total) * 100));
        });
    }

    /**
     * 取消发布
     */
    private void cancelPublish() {
        // Does nothing before the first publish. cancelled is set before the reset so later
        // progress callbacks stay hidden.
        if (publishTask != null) {
            cancelled = true;
            resetPosting();
            DynamicPublisher.getInstance().cancel(publishTask);
            setSubmitEnabled(true);
        }
    }

    /**
     * 确认退出
     */
    private void confirmExit(Action action) {
        // Confirmation is asked only when media is picked, text is typed or an upload is running;
        // otherwise the action runs at once. selectedMedia must already exist, which initView
        // ensures.
        if (!selectedMedia.isEmpty() || !TextUtils.isEmpty(contentEdit.getText().toString()) || uploading) {
            AppUtil.showDialogWithTwoButtons(this, null,
                    getString(com.galmeto.future.R.string.kk_moment_publish_exit), getString(R.string.kk_Confirm_), (dialog, which) -> {
                        action.run();
                        reportEvent("release_news_dialog_exit_yes_click");
                    }, getString(com.galmeto.future.R.string.kk_Cancel_), (dialog, which) -> {
                        reportEvent("release_news_dialog_exit_no_click");
                        dialog.dismiss();
                    }, true
            );
        } else {
            action.run();
        }
    }

    private void initView() {
        initTitleBar(getString(com.galmeto.future.R.string.kk_name_card_photos_show));

        // Read once here; getMediaPath, openGallery and onActivityResult branch on it.
        isAndroidQ = SdkVersionUtils.checkedAndroid_Q();

        submitText = findViewById(R.id.right_bt_text);
        submitText.setText(getString(com.galmeto.future.R.string.kk_moment_publish_Submit));
        // Submit starts disabled until refreshMedia receives media.
        setSubmitEnabled(false);

        // items is the adapter's backing list; refreshMedia and deleteMedia change it in place and
        // hand it back through setNewData.
        items = new ArrayList<>();
        selectedMedia = new ArrayList<>();

        recyclerView = findViewById(com.galmeto.future.R.id.kk_moment_publish_rv);
        SeatItemDecoration.SeatItemDecorationBuilder decorationBuilder = new SeatItemDecoration.SeatItemDecorationBuilder(this);
        decorationBuilder.setSpacing(AppUtil.dpToPx(11.0F));
        decorationBuilder.setColorRes(R.color.transparent);
        decorationBuilder.setIncludeEdge(false);
        itemDecoration = decorationBuilder.build();

        // Three columns match the three-item limit, so a full selection fills one row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new MomentPublishAdapter(items);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(this);

        submitText.setOnClickListener((v) -> publish());

        postingView = findViewById(com.galmeto.future.R.id.kk_publish_posting_view);
        progressBar = findViewById(com.galmeto.future.R.id.kk_publish_progress);
        contentEdit = findViewById(com.galmeto.future.R.id.kk_moment_publish_edit);
        cancelView = findViewById(com.galmeto.future.R.id.kk_publish_posting_cancel);

        cancelView.setOnClickListener(v -> cancelPublish());
    }

    private boolean isFileTooLarge(String path) {
        File file = new File(path);
        // A path that does not exist or is not a regular file, such as a remote URL, counts as not
        // too large; the limit is 50 x 1024 x 1024 bytes.
        if (file.exists() && file.isFile()) {
            // The size is logged in whole megabytes; for example, 52,428,800 bytes logs 50M.
            Logger.logVerbose(TAG, "file length = " + file.length() / 1024 / 1024 + "M");
            // 上限 50M
            if (file.length() > 52428800L) {
                AppUtil.showToastMessage(getString(com.galmeto.future.R.string.kk_dynamic_limit_file_length));
                return true;
            }
        }
        return false;
    }

    private String getMediaPath(LocalMedia media) {
        // On Android Q the picker's Q path is used, and the plain path elsewhere.
        return isAndroidQ ? media.getAndroidQToPath() : media.getPath();
    }

    /* 重置发布加载动画 */
    public void resetPosting() {
        // Restores the idle state of the overlay: hidden, with an empty bar, and uploading
        // cleared.
        uploading = false;
        postingView.setVisibility(View.GONE);
        progressBar.setProgress(0);
    }

    /* 是否可以提交 */
    public void setSubmitEnabled(boolean enabled) {
        submitText.setEnabled(enabled);
        // The text colour follows the state, switching between kk_333333 when enabled and
        // kk_black_30 when disabled.
        submitText.setTextColor(ResourceUtil.getColor(enabled ? R.color.kk_333333 : R.color.kk_black_30));
    }

    /**
     * 选择一个媒体文件
     */
    public void addMedia() {
        // Once the user adds media through the grid, a cancelled picker no longer closes the
        // screen.
        allowFinish = false;
        reportEvent("release_news_add_click");
        if (uploading) return;
        // When media is already chosen, the picker for the same kind reopens without the
        // permission request, so images and videos are never mixed.
        if (selectedMedia != null && !selectedMedia.isEmpty()) {
            if (PictureMimeType.eqImage(selectedMedia.get(0).getMimeType())) {
                // 再打开图片选择
                openGallery();
            } else {
                openVideoGallery();
            }
            return;
        }
        // On the first pick, storage and camera permissions are requested and the chooser appears
        // only if all were granted; a denial leaves the screen unchanged.
        PermissionRequest request = PermissionRequest.with(this);
        request.configure(true, false);
        request.addPermission(PermissionNames.Permission.STORAGE);
        request.addPermission(PermissionNames.Permission.CAMERA);
        request.start(new PermissionCallback() {

                    @Override
                    public void onDenied(List<String> list) {

                    }

                    @Override
                    public void onGranted(List<String> list, boolean isAllSuccess) {
                        if (isAllSuccess) {
                            showChooser();
                        }
                    }
                });
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are read; any other result, such as backing out of a picker,
        // closes the screen while allowFinish is still true.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // 图片选择回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // An empty result resets the grid to the add tile alone.
                if (selectList == null || selectList.isEmpty()) {
                    refreshMedia(null);
                    return;
                }
                LocalMedia localMedia = selectList.get(0);
                if (localMedia == null) return;
                String path = getMediaPath(localMedia);
                // Only the first returned file is size-checked; if it is over the limit, the whole
                // result is dropped and the old selection kept.
                if (isFileTooLarge(path)) return;
                // On Android Q, image picks are added to the existing selection because
                // openGallery does not preselect there; videos, and any pick on other versions,
                // replace it. Example: two images on Q plus two new picks keep three.
                if (!isAndroidQ || !PictureMimeType.eqImage(localMedia.getMimeType())) {
                    selectedMedia.clear();
                }
                for (int i = 0; i < selectList.size(); i++) {
                    // The selection holds at most three items.
                    if (selectedMedia.size() >= 3) break;
                    LocalMedia media = selectList.get(i);
                    selectedMedia.add(media);
                }
                refreshMedia(selectedMedia);
            }
        } else {
            if (allowFinish) finish();
        }
    }

    @Override
    public void onBackPressed() {
        reportEvent("release_news_back_click");
        // Once exit is confirmed, a running upload is cancelled before the default back handling
        // closes the activity.
        confirmExit(() -> {
            cancelPublish();
            MomentPublishActivity.super.onBackPressed();
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(MomentPublishActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(com.galmeto.future.R.layout.kk_activity_moment_publish);
        // A missing "step" extra gives 0, so openByStep only resets the grid.
        step = getIntent().getIntExtra("step", 0);
        userNews = (RoomInfo) getIntent().getSerializableExtra("UserNews");
        initView();
        // The add tile is shown before openByStep, because the UserNews preloads can return early
        // and the pickers return later.
        refreshMedia(null);
        openByStep();
        reportEvent("release_news_start");
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case com.galmeto.future.R.id.kk_moment_publish_add_view:
                addMedia();
                break;
            case com.galmeto.future.R.id.kk_moment_publish_image_del_view:
            case com.galmeto.future.R.id.kk_moment_publish_video_del_view:
                // The tapped position equals the index in selectedMedia because the add tile is
                // last.
                deleteMedia(position);
                break;
            case com.galmeto.future.R.id.kk_moment_publish_image_iv: {
                // The preview opens at the tapped position over the whole selection.
                if (selectedMedia == null || selectedMedia.isEmpty()) return;
                /* 跳转到本地预览 */
                PictureSelector.create(this)
                        .themeStyle(R.style.picture_white_style_kk)
                        .setLanguage(2)
                        .loadImageEngine(GlideImageEngine.getInstance())
                        .openExternalPreview(position, selectedMedia);
            }
            break;
            case com.galmeto.future.R.id.kk_moment_publish_video_iv:
                if (selectedMedia == null || selectedMedia.isEmpty()) return;
                /* 跳转到外部视频播放界面 */
                PictureSelector.create(this).externalPictureVideo(selectedMedia.get(position).getPath());
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This and the lifecycle overrides below only wrap the default behaviour in tracing calls.
        NBSActionInstrumentation.onKeyDownAction(keyCode,MomentPublishActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MomentPublishActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MomentPublishActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MomentPublishActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MomentPublishActivity.class.getName());
        super.onStop();
    }
}
