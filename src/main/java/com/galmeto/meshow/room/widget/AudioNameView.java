package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galmeto.meshow.room.R;

/**
 * The name of a mic's user shown over its video while the mic is audio only, with a mark when the
 * mic is muted. It sits in the mic's root view; setVisibilityState shows or hides it as the mic's
 * cover changes.
 */
public class AudioNameView {

    private final Context context;
    private final TextView nameView;
    private String name;
    private boolean muted;

    public AudioNameView(Context context, View rootView) {
        this.context = context;
        nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.CENTER);
        nameView.setVisibility(View.GONE);
        if (rootView instanceof ViewGroup) {
            ((ViewGroup) rootView).addView(nameView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    public boolean isShowing() {
        return nameView.getVisibility() == View.VISIBLE;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        refresh();
    }

    /**
     * Sets the mic's name, cut to maxWidth pixels; a mic state of 0 is a muted mic. showName
     * shows the name at once, and showState takes the mute mark from the mic state.
     */
    public void setAudioInfo(String micName, int maxWidth, int micState, boolean showName, boolean showState) {
        this.name = micName;
        nameView.setMaxWidth(maxWidth);
        if (showState) {
            muted = micState == 0;
        }
        refresh();
        if (showName) {
            nameView.setVisibility(View.VISIBLE);
        }
    }

    /** View.VISIBLE, View.INVISIBLE or View.GONE. */
    public void setVisibilityState(int state) {
        nameView.setVisibility(state);
    }

    private void refresh() {
        nameView.setText(muted ? context.getString(R.string.kk_audio_name_muted, name == null ? "" : name) : name);
    }
}
