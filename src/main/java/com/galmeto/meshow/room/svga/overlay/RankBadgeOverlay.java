/*
 * Fills an SVGA animation with a nickname, a circular avatar and a badge image. draw lays out the
 * nickname, cut to five characters, in a StaticLayout for position1, then starts two bitmap loads.
 * The avatar from avatarUrl goes to position0, with a circle-cropped default on failure. The badge
 * from badgeResId is cropped and goes to position2. The loads finish independently, so the avatar
 * and badge can appear in either order after the text.
 */
package com.galmeto.meshow.room.svga.overlay;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.opensource.svgaplayer.SVGADrawable;

/**
 * 为SVGA动画填充昵称、头像与徽章图片
 */

public class RankBadgeOverlay implements Consumer {
    private String avatarUrl;
    private String nickname;
    private int badgeResId;
    private int defaultAvatarResId;
    /**
     * Left-aligned, with a size of 11sp converted to pixels by AppUtil.spToPxApp, in the kk_ffffff
     * color.
     */
    private TextPaint textPaint;

    public RankBadgeOverlay(String avatarUrl, String nickname, int badgeResId, int defaultAvatarResId) {
        this.avatarUrl = avatarUrl;
        this.nickname = nickname;
        this.badgeResId = badgeResId;
        this.defaultAvatarResId = defaultAvatarResId;
        textPaint = new TextPaint();
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(AppUtil.spToPxApp(11f));
        textPaint.setColor(ResourceUtil.getColor(R.color.kk_ffffff));
    }

    @Override
    public void accept(Object o) {
        draw((SVGADrawable) o);
    }

    public void draw(SVGADrawable entity) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(AppUtil.truncateText(nickname, 5));
        // A prebuilt StaticLayout is handed over instead of text plus paint; it uses a spacing
        // multiplier of 1.0, no extra spacing and no font padding.
        StaticLayout sl = new StaticLayout(spannable, 0, spannable.length(),
                textPaint, 0,
                Layout.Alignment.ALIGN_NORMAL,
                1.0F, 0.0F, false);
        entity.getDynamicItem().setDynamicText(sl, "position1");

        // Glide gives the override size precedence over the size a target reports, so this avatar
        // is requested at 30dp rather than the 56dp passed to submit.
        ImageLoader.with(KKCommonApplication.getInstance()).asBitmap()
                .load(avatarUrl)
                .override(AppUtil.dpToPx(30f), AppUtil.dpToPx(30f))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // 绘制bitmap
                        if (resource != null) {
                            entity.getDynamicItem().setDynamicImage(AppUtil.toCircleBitmap(resource), "position0");
                        }

                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // On failure the default avatar from defaultAvatarResId is turned into a
                        // bitmap and circle-cropped, matching the shape of a loaded avatar.
                        entity.getDynamicItem().setDynamicImage(AppUtil.toCircleBitmap(AppUtil.drawableToBitmap(ResourceUtil
                                .getDrawable(AvatarImageLoader.getDefaultAvatar(defaultAvatarResId)))), "position0");
                        return false;
                    }
                }).submit(AppUtil.dpToPx(56f), AppUtil.dpToPx(56f));

        // CustomTarget with no size loads the badge at its original size; the bitmap then goes to
        // AppUtil.cropBitmap at 51dp by 14dp. Only onResourceReady acts, so a failed badge load
        // sets nothing on position2.
        ImageLoader.with(KKCommonApplication.getInstance()).asBitmap().load(ResourceUtil.getImageRes(badgeResId)).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (resource != null) {
                    Bitmap croppedBitmap = AppUtil.cropBitmap(resource, AppUtil.dpToPx(51f), AppUtil.dpToPx(14f));
                    entity.getDynamicItem().setDynamicImage(croppedBitmap, "position2");
                }
            }

            // Left empty; this class keeps no reference to the bitmap.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }
}
