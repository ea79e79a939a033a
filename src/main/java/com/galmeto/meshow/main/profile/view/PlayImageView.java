/*
 * Shows the first media item of a RoomInfo as a bitmap in a frame one screen tall, with a
 * PlayControlView overlay, a loading ProgressBar and a placeholder image. setNewData first sizes
 * the ImageView from the item's width and height. It then loads the item's remark URL through
 * Glide into one reusable CustomTarget, and makes a tap open MomentImageActivity with the item as
 * JSON. Clicks on the control view go to the PlayImageCallback given to setCallback. release drops
 * both the control view and the callback, and after that the NullSafe-guarded forwarding methods
 * do nothing.
 */
package com.galmeto.meshow.main.profile.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.entity.LocalMedia;
import com.galmeto.future.R;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.struct.MediaItem;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.DeviceUtil;
import com.galmeto.kkcommon.util.GsonUtils;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.main.profile.activity.MomentImageActivity;

import java.util.List;

public class PlayImageView extends FrameLayout {
    private Context context;
    private ImageView imageView;
    private PlayControlView controlView;
    private PlayImageCallback callback;
    private ImageView placeholderView;
    private int screenWidth;
    private int screenHeight;
    private ProgressBar progressBar;
    /**
     * Holds the current Glide target so setNewData can clear the previous request before it starts
     * a new one.
     */
    private CustomTarget<Bitmap> imageTarget;

    public PlayImageView(@NonNull Context context) {
        this(context, null);
    }

    public PlayImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        View inflate = inflate(context, R.layout.kk_view_moment_play_image, this);
        screenHeight = DeviceUtil.getScreenHeight(context);
        // inflate returns the root it attached to, so this sets this view's own layout params to
        // full width and exactly the screen height.
        inflate.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight));
        progressBar = inflate.findViewById(R.id.kk_play_image_progress);
        screenWidth = DeviceUtil.getScreenWidth(context);
        controlView = inflate.findViewById(R.id.kk_play_image_control);
        imageView = inflate.findViewById(R.id.kk_moment_play_image);
        placeholderView = inflate.findViewById(R.id.img_placeholder);

        //点击事件回调
        controlView.setCallback(new PlayControlView.PlayControlCallback() {
            // Each control event maps to one callback method: comment goes to onPlay, share to
            // onPause, like to onRetry and more to onClose. Each is skipped while callback is
            // null.
            @Override
            public void onCommentClick(RoomInfo roomInfo) {
                NullSafe.ifPresent(callback, cb -> cb.onPlay(roomInfo));
            }

            @Override
            public void onShareClick(RoomInfo roomInfo) {
                NullSafe.ifPresent(callback, cb -> cb.onPause(roomInfo));
            }

            // Seek bar visibility changes are ignored here, while PlayVideoView forwards them.
            @Override
            public void onSeekBarVisibilityChanged(boolean visible) {

            }

            @Override
            public void onLikeClick(RoomInfo roomInfo) {
                NullSafe.ifPresent(callback, cb -> cb.onRetry(roomInfo));
            }

            @Override
            public void onMoreClick(RoomInfo roomInfo) {
                NullSafe.ifPresent(callback, cb -> cb.onClose(roomInfo));
            }
        });
    }

    /**
     * The placeholder shows at once and stays until onResourceReady hides it, so a failed main
     * image load leaves it visible.
     */
    public void showPlaceholder(String placeholderUrl){
        placeholderView.setVisibility(VISIBLE);
        ImageLoader.with(context).asBitmap()
                .load(placeholderUrl)
                .into(placeholderView);
    }

    /**
     * Once controlView is null, seekTo, setSpeed, showImageData and pausePlayback do nothing. The
     * ImageView and any pending Glide target are left as they are.
     */
    public void release() {
        if (controlView != null) {
            controlView.release();
            controlView = null;
        }
        callback = null;
    }

    /**
     * Passes progress to the control view's onPlayerVisibilityChanged. The null check is on the
     * field, so the call is skipped after release.
     */
    public void seekTo(int progress) {
        NullSafe.ifPresent(controlView, view -> controlView.onPlayerVisibilityChanged(progress));
    }

    /**
     * Passes speed to the control view's setCommentCount.
     */
    public void setSpeed(int speed) {
        NullSafe.ifPresent(controlView, commentView -> controlView.setCommentCount(speed));
    }

    /**
     * Passes roomInfo to updateLikeState on the control view.
     */
    public void showImageData(RoomInfo roomInfo) {
        NullSafe.ifPresent(controlView, view -> controlView.updateLikeState(roomInfo));
    }

    public void pausePlayback() {
        NullSafe.ifPresent(controlView, view -> controlView.stopPlayback());
    }

    /**
     * Clears the shown image while progress is visible. The placeholder's visibility is not
     * changed.
     */
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        imageView.setImageDrawable(null);
    }

    public interface PlayImageCallback {

        void onPlay(RoomInfo roomInfo);

        void onPause(RoomInfo roomInfo);

        void onRetry(RoomInfo roomInfo);

        void onClose(RoomInfo roomInfo);
    }

    public void setCallback(PlayImageCallback callback) {
        this.callback = callback;
    }

    /**
     * A null roomInfo changes nothing. Otherwise the control view is updated before the media list
     * is checked, so an empty list refreshes the controls but keeps the old image.
     */
    public void setNewData(RoomInfo roomInfo) {
        if (roomInfo == null) return;
        NullSafe.ifPresent(controlView, view -> controlView.setNewImageData(roomInfo));

        List<MediaItem> roomList = roomInfo.mediaList;
        if (roomList == null || roomList.isEmpty()) return;
        MediaItem mediaItem = roomList.get(0);
        if (mediaItem == null) return;
        int imageWidth = mediaItem.width;
        int imageHeight = mediaItem.height;
        String imageUrl = mediaItem.remark;
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // A zero width or height can't give a ratio, so the image falls back to screen height.
        if (0 == imageWidth || 0 == imageHeight) {
            layoutParams.height = screenHeight;
        } else {
            // The image scales to screen width and is capped. On a 1080x2340 screen where 140dp is
            // 420px, a 1200x900 image gives ratio 1.33 and height 810, which is kept. A 1000x2000
            // image gives 2160, which is above 1920, so 2340 is used.
            double imageRatio = (double) imageWidth / imageHeight;
            int realHeight = (int) (screenWidth / imageRatio);

            if (realHeight > (screenHeight - AppUtil.dpToPx(140))) {
                layoutParams.height = screenHeight;
            } else {
                layoutParams.height = realHeight;
            }
        }
        imageView.setLayoutParams(layoutParams);

        // Progress and placeholder are hidden when a bitmap arrives; if the load fails, only the
        // progress is hidden.
        if (imageTarget != null) Glide.with(context).clear(imageTarget);
        // Clearing the old target cancels its request, so an earlier, slower load cannot overwrite
        // this image. Glide then calls onLoadCleared on that old target.
        imageTarget = Glide.with(context).asBitmap()
                .load(imageUrl)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        // Glide calls this when the target is cleared, and the bitmap must no
                        // longer be displayed. So the ImageView gets the placeholder drawable,
                        // which may be null.
                        imageView.setImageDrawable(placeholder);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        progressBar.setVisibility(GONE);
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        progressBar.setVisibility(GONE);
                        placeholderView.setVisibility(GONE);
                        imageView.setImageBitmap(resource);
                    }
                });

        // The listener captures this call's URL, width and height, and each setNewData replaces
        // it. The preview activity gets them as a LocalMedia serialized to JSON under the extra
        // key DATA.
        imageView.setOnClickListener(v -> {
            LocalMedia localMedia = new LocalMedia();
            localMedia.setPath(imageUrl);
            localMedia.setWidth(imageWidth);
            localMedia.setHeight(imageHeight);
            String data = GsonUtils.toJson(localMedia);
            Intent intent = new Intent(context, MomentImageActivity.class);
            intent.putExtra("DATA", data);
            context.startActivity(intent);
        });
    }

}
