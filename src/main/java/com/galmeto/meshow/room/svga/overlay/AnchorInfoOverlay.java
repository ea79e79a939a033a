/*
 * Fills an SVGA animation with two names and two circular avatars, one for a user and one for an
 * anchor. draw first sets both texts, each cut to five characters by AppUtil.truncateText, then
 * starts two independent bitmap loads through ImageLoader. Each load sets its image key when it
 * succeeds, or a circle-cropped default avatar when it fails. The listeners run only as each load
 * finishes, so the images can appear after the texts and in either order.
 */
package com.galmeto.meshow.room.svga.overlay;

import android.graphics.Bitmap;
import android.text.TextPaint;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.opensource.svgaplayer.SVGADrawable;

/**
 * 为SVGA动画填充主播与用户的昵称和头像
 */
public class AnchorInfoOverlay implements Consumer {

    /**
     * Names and URLs are kept as given; the two resource ids are read only when the matching
     * avatar load fails, as the argument to AvatarImageLoader.getDefaultAvatar.
     */
    private String userName;
    private String anchorName;
    private String userAvatarUrl;
    private String anchorAvatarUrl;
    private int userDefaultAvatarResId;
    private int anchorDefaultAvatarResId;
    /**
     * Shared by both name texts: size 34 in pixels, since setTextSize takes pixels, in the
     * kk_ffffff color.
     */
    private TextPaint textPaint;

    public AnchorInfoOverlay(String userName, String anchorName,
                             String userAvatarUrl, String anchorAvatarUrl,
                             int userDefaultAvatarResId, int anchorDefaultAvatarResId) {
        this.userName = userName;
        this.anchorName = anchorName;
        this.userAvatarUrl = userAvatarUrl;
        this.anchorAvatarUrl = anchorAvatarUrl;
        this.userDefaultAvatarResId = userDefaultAvatarResId;
        this.anchorDefaultAvatarResId = anchorDefaultAvatarResId;
        textPaint = new TextPaint();
        textPaint.setTextSize(34);
        textPaint.setColor(ResourceUtil.getColor(R.color.kk_ffffff));
    }

    /**
     * Casts without checking, so any argument that is not an SVGADrawable throws
     * ClassCastException.
     */
    @Override
    public void accept(Object o) {
        draw((SVGADrawable) o);
    }

    public void draw(SVGADrawable entity) {
        // The keys pic_anchor_name and pic_user_name must match text keys defined in the SVGA
        // asset.
        entity.getDynamicItem().setDynamicText(AppUtil.truncateText(anchorName, 5), textPaint, "pic_anchor_name");
        entity.getDynamicItem().setDynamicText(AppUtil.truncateText(userName, 5), textPaint, "pic_user_name");

        // Both listener methods return false, which lets Glide go on to notify the target as
        // usual; submit requests a 44dp by 44dp bitmap.
        ImageLoader.with(KKCommonApplication.getInstance()).asBitmap()
                .load(userAvatarUrl)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // 绘制bitmap
                        if (resource != null) {
                            entity.getDynamicItem().setDynamicImage(AppUtil.toCircleBitmap(resource), "pic_user");
                        }
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Each failure path uses its own default resource id, circle-cropped like a
                        // loaded avatar.
                        entity.getDynamicItem().setDynamicImage(AppUtil.toCircleBitmap(AppUtil.drawableToBitmap(ResourceUtil.getDrawable(AvatarImageLoader.getDefaultAvatar(userDefaultAvatarResId)))), "pic_user");
                        return false;
                    }
                }).submit(AppUtil.dpToPx(44f), AppUtil.dpToPx(44f));

        // The anchor load runs separately from the user load, so one avatar can succeed while the
        // other falls back to its default.
        ImageLoader.with(KKCommonApplication.getInstance()).asBitmap()
                .load(anchorAvatarUrl)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // 绘制bitmap
                        if (resource != null) {
                            entity.getDynamicItem().setDynamicImage(AppUtil.toCircleBitmap(resource), "pic_anchor");
                        }
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        entity.getDynamicItem().setDynamicImage(AppUtil.toCircleBitmap(AppUtil.drawableToBitmap(ResourceUtil.getDrawable(AvatarImageLoader.getDefaultAvatar(anchorDefaultAvatarResId)))), "pic_anchor");
                        return false;
                    }
                }).submit(AppUtil.dpToPx(44f), AppUtil.dpToPx(44f));
    }
}
