/*
 * Covers the room with one theme's large picture and puts a close button in the top end corner,
 * all built once in getView. setThemeInfo and getView both call bind, so the picture loads on
 * whichever comes last. A tap on the close button or anywhere on the picture runs the close action
 * given to the constructor.
 */
package com.galmeto.meshow.push.pk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.struct.VoicePartyThemeInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;

/**
 * The trial of a theme: its large picture over the room, closed by a tap or the close button.
 */
public class VoicePartyThemeTryPop implements PopupContent {

    private final Context context;
    private final Runnable closeAction;
    private FrameLayout rootView;
    private ImageView picture;
    private VoicePartyThemeInfo themeInfo;

    public VoicePartyThemeTryPop(Context context, Runnable closeAction) {
        this.context = context;
        this.closeAction = closeAction;
    }

    public void setThemeInfo(VoicePartyThemeInfo themeInfo) {
        this.themeInfo = themeInfo;
        bind();
    }

    private void bind() {
        // The picture exists only after getView and a theme only after setThemeInfo; whichever of
        // the two runs second finds both.
        if (picture != null && themeInfo != null) {
            AvatarImageLoader.loadImage(context, themeInfo.largePicture, picture);
        }
    }

    @Override
    public View getView() {
        if (rootView == null) {
            rootView = new FrameLayout(context);
            picture = new ImageView(context);
            picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            rootView.addView(picture, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            TextView close = new TextView(context);
            close.setText("×");
            close.setTextSize(24);
            close.setTextColor(Color.WHITE);
            close.setGravity(Gravity.CENTER);
            close.setBackgroundColor(Color.parseColor("#99000000"));
            int size = AppUtil.dpToPx(36);
            // A 36 dp square pinned to the top end corner over the full-size picture.
            rootView.addView(close, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
            close.setOnClickListener(v -> close());
            // The whole layer is clickable, so a tap anywhere outside the button closes it too.
            rootView.setOnClickListener(v -> close());
            bind();
        }
        return rootView;
    }

    private void close() {
        // With a null action, closing does nothing and the layer stays.
        if (closeAction != null) {
            closeAction.run();
        }
    }

    @Override
    public int getPopHeight() {
        // MATCH_PARENT as the height makes the popup fill its whole space.
        return FrameLayout.LayoutParams.MATCH_PARENT;
    }
}
