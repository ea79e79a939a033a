/*
 * Fills an SVGA animation with one name and one circular avatar. draw sets the name, cut to five
 * characters, on pic_name using a 34-pixel paint in the kk_ffffff color. It then loads avatarUrl
 * as a bitmap and sets the circle-cropped result on pic_user, or on failure a default avatar
 * chosen through avatarResId. The avatar appears only when the load finishes, after the text is
 * already set.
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
 * 为SVGA动画填充用户昵称与头像
 */
public class UserInfoOverlay implements Consumer {

    private String name;
    private String avatarUrl;
    /**
     * Read only on a failed load, as the argument to AvatarImageLoader.getDefaultAvatar.
     */
    private int avatarResId;
    private TextPaint textPaint;

    public UserInfoOverlay(String name, String avatarUrl, int avatarResId) {
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.avatarResId = avatarResId;
        textPaint = new TextPaint();
        textPaint.setTextSize(34);
        textPaint.setColor(ResourceUtil.getColor(R.color.kk_ffffff));
    }

    /**
     * The argument is cast to SVGADrawable, so any other type throws ClassCastException.
     */
    @Override
    public void accept(Object o) {
        draw((SVGADrawable) o);
    }

    public void draw(SVGADrawable entity) {
        // The text key is pic_name here, not pic_user_name or pic_anchor_name as in the two-person
        // overlay, so the SVGA asset must define pic_name.
        entity.getDynamicItem().setDynamicText(AppUtil.truncateText(name, 5), textPaint, "pic_name");

        // Both listener methods return false so Glide still notifies the target; submit requests a
        // 44dp by 44dp bitmap.
        ImageLoader.with(KKCommonApplication.getInstance()).asBitmap()
                .load(avatarUrl)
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
                        // This default avatar is passed through toCircleBitmap, like a
                        // successful load.
                        entity.getDynamicItem().setDynamicImage(AppUtil.toCircleBitmap(AppUtil.drawableToBitmap(ResourceUtil.getDrawable(AvatarImageLoader.getDefaultAvatar(avatarResId)))), "pic_user");
                        return false;
                    }
                }).submit(AppUtil.dpToPx(44f), AppUtil.dpToPx(44f));
    }
}
