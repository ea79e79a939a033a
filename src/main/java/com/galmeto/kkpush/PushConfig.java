/*
 * Singleton store for push-streaming settings: camera, mic mode, video quality levels, beauty
 * filter strengths, the paster list and shown-once flags. Some values live only in fields and
 * reset with each new instance: resolution, push state, preview and background music switches,
 * room nodes, and flash and mic state. The rest are read from and written to an MMKV store by
 * string keys. getInstance lazily calls init with the application context. init replaces the
 * instance, so state held only in fields is lost if it runs again.
 */
package com.galmeto.kkpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galmeto.kkcommon.AppSettingsDelegate;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.exception.MustCallException;
import com.galmeto.kkcommon.struct.PasterInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.GsonUtils;
import com.galmeto.kkpush.preview.VideoQuality;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;

@NBSInstrumented
public class PushConfig extends AppSettingsDelegate {
    /**
     * Stored as VideoQuality levels and turned back into enum values through
     * VideoQuality.fromLevel in the getters.
     */
    private int resolution = VideoQuality.P480.getLevel();
    private int pkMode = VideoQuality.PK_MODE.getLevel();

    private int firstVideoMode = VideoQuality.P180.getLevel();
    private int secondVideoMode = VideoQuality.P180.getLevel();
    private int multiVideoMode = VideoQuality.MULTI_VIDEO.getLevel();
    private static PushConfig instance;


    /**
     * getFlashState and getMicState return these fields and never read the store.
     */
    private int flashState = 2;
    private int micState = 1;
    private int pushState = 0;
    private boolean bgmEnabled = true;
    /**
     * Obtained when the instance is created. Every preference key in this class is read and
     * written through it.
     */
    private MMKV prefs = PrefsFactory.getMmkv();

    /**
     * Never null: setRoomNodes either clears it in place or replaces it with a non-empty list.
     */
    private ArrayList<RoomNode> roomNodes = new ArrayList<>();

    private boolean previewEnabled = true;

    /**
     * The first call builds the instance from the application context. init rejects a null context
     * with MustCallException.
     */
    public static PushConfig getInstance() {
        if (instance == null) {
            PushConfig.init(KKCommonApplication.getAppContext());
        }
        return instance;
    }

    /**
     * Read back by getCameraId, which defaults to the front-facing camera id when nothing is
     * saved.
     */
    public void setCameraId(int cameraId) {
        SharedPreferences.Editor e = prefs.edit();
        e.putInt("saved_camera_id", cameraId);
        e.apply();
    }

    public void setFlashState(int flashState) {
        this.flashState = flashState;
        prefs.edit().putInt("current_flash_state", flashState);
    }

    /**
     * 1 once the push is restored, 2 once it is aborted.
     */
    public void setPushState(int pushState) {
        this.pushState = pushState;
    }

    public void setMicState(int micState) {
        this.micState = micState;
        prefs.edit().putInt("current_mic_state", micState);
    }

    /**
     * Writes the same literal key that getLastPushRoomSource reads. Both must change together or
     * stored values are orphaned.
     */
    public void setLastPushRoomSource(int pushRoomSource) {
        SharedPreferences.Editor e = prefs.edit();
        e.putInt("last_push_room_souce", pushRoomSource);
        e.apply();
    }

    /**
     * A null list or a null serialisation leaves the stored value untouched. Serialisation errors
     * are printed, not thrown.
     */
    public void setPasterInfos(ArrayList<PasterInfo> pasterInfos) {
        if (pasterInfos == null)
            return;
        try {
            String json = GsonUtils.toJson(pasterInfos);
            if (json == null)
                return;
            SharedPreferences.Editor e = prefs.edit();
            e.putString("paster_infos", json);
            e.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPreviewAvatarPath(String path) {
        // A null or empty path is ignored, so the stored path cannot be cleared through this
        // setter.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("preview_avatar_path", path);
        editor.apply();
    }

    public void setPushMicMode(int mode) {
        // Only modes 1 and 2 are stored. For example, 0 or 3 returns without writing, and
        // getPushMicMode then falls back to 1 if nothing was saved before.
        if (mode < 1
                || mode > 2) {
            return;
        }
        SharedPreferences.Editor e = prefs.edit();
        e.putInt("saved_push_mic_mode", mode);
        e.apply();
    }

    public void setRoomNodes(ArrayList<RoomNode> roomNodes) {
        // Null or empty clears the current list in place. Otherwise the caller's list object
        // itself is kept, so later changes to it show through getRoomNodes.
        if (roomNodes == null || roomNodes.size() == 0) {
            this.roomNodes.clear();
            return;
        }
        this.roomNodes = roomNodes;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public void setPreviewThemeShown(boolean previewThemeShown) {
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("has_show_preview_theme", previewThemeShown);
        e.apply();
    }

    public void setVoicePartyBgmShown(boolean show) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("has_show_voice_party_bgm", show);
        editor.apply();
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
    }

    public void setBgmEnabled(boolean bgmEnabled) {
        this.bgmEnabled = bgmEnabled;
    }

    /**
     * The beauty setters use commit, which by the SharedPreferences contract writes synchronously,
     * instead of apply. Each setter pairs with a getter on the same key whose default holds until
     * the first write.
     */
    public void setBeautifyContrastStrength(int value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("ROOM_ST_BEAUTIFY_CONSTRACT_STRENGTH", value);
        edit.commit();
    }

    public void setBeautifyDehighlightStrength(int value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("ROOM_ST_BEAUTIFY_DEHIGHLIGHT_STRENGTH", value);
        edit.commit();
    }

    public void setBeautifyEnlargeEyeRatio(int value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("ROOM_ST_BEAUTIFY_ENLARGE_EYE_RATIO", value);
        edit.commit();
    }

    public void setBeautifyNarrowFaceStrength(int value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("ROOM_ST_BEAUTIFY_NARROW_FACE_STRENGTH", value);
        edit.commit();
    }

    public void setBeautifyReddenStrength(int value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("ROOM_ST_BEAUTIFY_REDDEN_STRENGTH", value);
        edit.commit();
    }

    public void setBeautifySaturationStrength(int value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("ROOM_ST_BEAUTIFY_SATURATION_STRENGTH", value);
        edit.commit();
    }

    public void setBeautifyShrinkFaceRatio(int value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("ROOM_ST_BEAUTIFY_SHRINK_FACE_RATIO", value);
        edit.commit();
    }

    public void setBeautifyShrinkJawRatio(int value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("ROOM_ST_BEAUTIFY_SHRINK_JAW_RATIO", value);
        edit.commit();

    }

    public void setBeautifySmoothStrength(int value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("ROOM_ST_BEAUTIFY_SMOOTH_STRENGTH", value);
        edit.commit();
    }

    public void setBeautifyWhitenStrength(int value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("ROOM_ST_BEAUTIFY_WHITEN_STRENGTH", value);
        edit.commit();
    }
    public int getResolution() {
        return resolution;
    }

    public int getFlashState() {
        return flashState;
    }

    public int getMicState() {
        return micState;
    }

    /**
     * The anchor of the push room is the signed-in user.
     */
    public long getAnchorUserId() {
        return getUserId();
    }

    public String getAnchorName() {
        return getNickname();
    }

    public int getIpConfigWay() {
        // Defaults to 1 when nothing is stored. No setter in this class writes this key.
        return prefs.getInt("current_ip_config_way", 1);
    }

    public int getLastPushRoomSource() {
        // Defaults to 9 until setLastPushRoomSource has written a value.
        return prefs.getInt("last_push_room_souce", 9);
    }

    public VideoQuality getFirstVideoMode() {
        return VideoQuality.fromLevel(firstVideoMode);
    }

    public VideoQuality getSecondVideoMode() {
        return VideoQuality.fromLevel(secondVideoMode);
    }

    public VideoQuality getMultiVideoMode() {
        return VideoQuality.fromLevel(multiVideoMode);
    }

    /**
     * Returns null when nothing is stored, when parsing throws, or when the JSON parses to null.
     * Callers must therefore handle null rather than an empty list.
     */
    public ArrayList<PasterInfo> getPasterInfos() {
        String json = prefs.getString("paster_infos", null);
        if (json != null) {
            try {
                // Parses through the instrumentation agent's Gson wrapper with a TypeToken, so the
                // elements come back typed as PasterInfo.
                ArrayList<PasterInfo> pasterInfos = (ArrayList<PasterInfo>) NBSGsonInstrumentation.fromJson(new Gson(), json, new TypeToken<ArrayList<PasterInfo>>() {
                }.getType());
                if (pasterInfos != null)
                    return pasterInfos;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public int getCameraId() {
        return prefs.getInt("saved_camera_id", Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public String getPreviewAvatarPath() {
        return prefs.getString("preview_avatar_path", "");
    }

    public int getPushMicMode() {
        return prefs.getInt("saved_push_mic_mode", 1);
    }

    public boolean isPreviewThemeShown() {
        return prefs.getBoolean("has_show_preview_theme", false);
    }

    public boolean isVoicePartyBgmShown() {
        return prefs.getBoolean("has_show_voice_party_bgm", false);
    }

    public VideoQuality getResolutionMode() {
        return VideoQuality.fromLevel(getResolution());
    }

    public VideoQuality getPkMode() {
        return VideoQuality.fromLevel(pkMode);
    }

    public ArrayList<RoomNode> getRoomNodes() {
        return roomNodes;
    }

    public boolean isPreviewEnabled() {
        return previewEnabled;
    }

    public boolean isFrontCamera() {
        // Also true when no camera id has been saved, since getCameraId then returns the
        // front-facing id.
        return getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public boolean isBgmEnabled() {
        return bgmEnabled;
    }

    public int getBeautifyContrastStrength() {
        // Each beauty getter returns its own default until written. Contrast and saturation
        // default to 0, and the others to values between 24 and 61.
        return prefs.getInt("ROOM_ST_BEAUTIFY_CONSTRACT_STRENGTH", 0);
    }

    /**
     * Returns 36 when nothing is stored.
     */
    public int getBeautifyDehighlightStrength() {
        return prefs.getInt("ROOM_ST_BEAUTIFY_DEHIGHLIGHT_STRENGTH", 36);
    }

    public int getBeautifyEnlargeEyeRatio() {
        return prefs.getInt("ROOM_ST_BEAUTIFY_ENLARGE_EYE_RATIO", 38);
    }

    public int getBeautifyNarrowFaceStrength() {
        return prefs.getInt("ROOM_ST_BEAUTIFY_NARROW_FACE_STRENGTH", 24);
    }

    public int getBeautifyReddenStrength() {
        return prefs.getInt("ROOM_ST_BEAUTIFY_REDDEN_STRENGTH", 37);
    }

    public int getBeautifySaturationStrength() {
        return prefs.getInt("ROOM_ST_BEAUTIFY_SATURATION_STRENGTH", 0);
    }

    public int getBeautifyShrinkFaceRatio() {
        return prefs.getInt("ROOM_ST_BEAUTIFY_SHRINK_FACE_RATIO", 34);
    }

    public int getBeautifyShrinkJawRatio() {
        return prefs.getInt("ROOM_ST_BEAUTIFY_SHRINK_JAW_RATIO", 35);
    }

    public int getBeautifySmoothStrength() {
        return prefs.getInt("ROOM_ST_BEAUTIFY_SMOOTH_STRENGTH", 61);
    }

    public int getBeautifyWhitenStrength() {
        return prefs.getInt("ROOM_ST_BEAUTIFY_WHITEN_STRENGTH", 34);
    }

    public PushConfig(Context appContext) {
    }

    public static void init(Context appContext) {
        // A null context throws MustCallException naming init(). A non-null context always builds
        // a new instance, replacing any existing one.
        if (appContext == null) {
            throw new MustCallException("init()", PushConfig.class);
        }
        instance = new PushConfig(appContext);
    }
}
