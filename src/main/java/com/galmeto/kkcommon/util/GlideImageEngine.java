package com.galmeto.kkcommon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.c_2;
import com.bumptech.glide.o.h;
import com.bumptech.glide.o.l.b_2;
import com.bumptech.glide.o.l.e;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.ImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.galmeto.kkcommon.R;

/**
 * 加载图片引擎
 */

public class GlideImageEngine implements ImageEngine {

    /**
     * Lazily created singleton; there is no per-instance state.
     */
    private static GlideImageEngine instance;

    private GlideImageEngine() {
    }

    public static GlideImageEngine getInstance() {
        if (instance == null) {
            synchronized (GlideImageEngine.class) {
                if (instance == null) {
                    instance = new GlideImageEngine();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadAsGifImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Plays animated images from the URL into the view.
        c_2.w(context)
                .l()
                .F0(url)
                .z0(imageView);
    }

    @Override
    public void loadFolderImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Loads a 180x180 thumbnail and shows it through a RoundedBitmapDrawable, so the folder
        // cover gets rounded corners.
        c_2.w(context)
                .f()
                .F0(url)
                .Y(180, 180)
                .c()
                .h0(0.5f)
                .a(new h()
                        .Z(R.drawable.picture_image_placeholder))
                .w0(new b_2(imageView) {
                    @Override
                    protected void p(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        // The radius is in pixels, so corners look smaller on denser screens.
                        circularBitmapDrawable.setCornerRadius(8);
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Grid thumbnails use a fixed 200x200 size with the shared placeholder.
        c_2.w(context).t(url).Y(200, 200).c().a(new h().Z(R.drawable.picture_image_placeholder)).z0(imageView);
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        c_2.w(context).t(url).z0(imageView);
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                          SubsamplingScaleImageView longImageView, ImageCompleteCallback imageCallback) {
        // Like the overload below, but also reports loading state to imageCallback. The callback
        // may be null.
        c_2.w(context).f().F0(url).w0(new e<Bitmap>(imageView) {
            @Override
            public void e(@Nullable Drawable errorDrawable) {
                // A failed load hides the loading indicator, so it does not stay visible.
                super.e(errorDrawable);
                if (imageCallback != null) {
                    imageCallback.onHideLoading();
                }
            }

            @Override
            public void g(@Nullable Drawable placeholder) {
                // This override shows the loading indicator when the request starts.
                super.g(placeholder);
                if (imageCallback != null) {
                    imageCallback.onShowLoading();
                }
            }

            @Override
            protected void p(@Nullable Bitmap resource) {
                // The indicator is hidden before the bitmap is checked, so a null result also ends
                // loading.
                if (imageCallback != null) {
                    imageCallback.onHideLoading();
                }
                if (resource != null) {
                    // Exactly one of the two views is left visible, chosen by the bitmap's
                    // proportions via MediaUtils.isLongImg.
                    boolean isLongImg = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                    longImageView.setVisibility(isLongImg ? View.VISIBLE : View.GONE);
                    imageView.setVisibility(isLongImg ? View.GONE : View.VISIBLE);
                    if (isLongImg) {
                        longImageView.setQuickScaleEnabled(true);
                        longImageView.setZoomEnabled(true);
                        longImageView.setPanEnabled(true);
                        longImageView.setDoubleTapZoomDuration(100);
                        longImageView.setMinimumScaleType(2);
                        longImageView.setDoubleTapZoomDpi(2);
                        // The long image is shown with zoom, pan and quick scale enabled, and
                        // starts from a fixed initial state.
                        longImageView.setImage(ImageSource.bitmap(resource),
                                new ImageViewState(0, new PointF(0, 0), 0));
                    } else {
                        // The bitmap is set directly, so visibility and content are decided here
                        // rather than by the target's default handling.
                        imageView.setImageBitmap(resource);
                    }
                }
            }
        });
    }

    /**
     * 加载图片，长图时用 longImageView 显示
     */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView, SubsamplingScaleImageView longImageView) {
        c_2.w(context).f().F0(url).w0(new e<Bitmap>(imageView) {
            @Override
            protected void p(@Nullable Bitmap resource) {
                // A null bitmap leaves both views unchanged.
                if (resource != null) {
                    boolean isLongImg = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                    longImageView.setVisibility(isLongImg ? View.VISIBLE : View.GONE);
                    imageView.setVisibility(isLongImg ? View.GONE : View.VISIBLE);
                    if (isLongImg) {
                        longImageView.setQuickScaleEnabled(true);
                        longImageView.setZoomEnabled(true);
                        longImageView.setPanEnabled(true);
                        longImageView.setDoubleTapZoomDuration(100);
                        longImageView.setMinimumScaleType(2);
                        longImageView.setDoubleTapZoomDpi(2);
                        longImageView.setImage(ImageSource.bitmap(resource),
                                new ImageViewState(0, new PointF(0, 0), 0));
                    } else {
                        imageView.setImageBitmap(resource);
                    }
                }
            }
        });
    }
}
