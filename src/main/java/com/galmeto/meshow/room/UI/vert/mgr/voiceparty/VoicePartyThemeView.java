package com.galmeto.meshow.room.UI.vert.mgr.voiceparty;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.struct.VoicePartyThemeInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * The voice party room's theme background: shows the theme's large picture, and nothing once a
 * theme without one (or no theme) is set.
 */
public class VoicePartyThemeView extends AppCompatImageView {

    private static final String TAG = "VoicePartyThemeView";

    public VoicePartyThemeView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public VoicePartyThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setThemeInfo(VoicePartyThemeInfo themeInfo) {
        if (themeInfo == null || TextUtils.isEmpty(themeInfo.largePicture)) {
            setImageDrawable(null);
            return;
        }
        if (AppUtil.isActivityAlive(getContext())) {
            Glide.with(this).load(themeInfo.largePicture).into(this);
        }
    }

    /** The theme as the room info request returns it, a JSON object. */
    public void setThemeInfo(String themeJson) {
        VoicePartyThemeInfo themeInfo = null;
        if (!TextUtils.isEmpty(themeJson)) {
            try {
                themeInfo = new Gson().fromJson(themeJson, VoicePartyThemeInfo.class);
            } catch (JsonSyntaxException e) {
                Logger.logWarning(TAG, "bad theme " + themeJson);
            }
        }
        setThemeInfo(themeInfo);
    }
}
