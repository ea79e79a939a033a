/*
 * Voice party variant of the live preview panel that adds a title input, a tag selector and a
 * theme entry, picks the avatar image to show, and checks title and image before going live. On a
 * room change the typed title and selected tag are sent to the server, and RoomTitleSaveCallback
 * stores the title on success for initViews to preload next time.
 */
package com.galmeto.meshow.push.overlay;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkpush.PushConfig;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.room.UI.vert.mgr.view.VoicePartyTagsView;

import java.io.File;

public class VoicePartyPreviewPresenter extends PreviewPanel {
    static final String TAG = "o0";

    private EditText titleInput;

    private VoicePartyTagsView tagsView;

    public VoicePartyPreviewPresenter(Context context, View view, PreviewType type, boolean isPopup, PopupLayer popupLayer, ThemeClickListener themeClickListener) {
        super(context, view, type, isPopup, popupLayer, themeClickListener);
    }

    /**
     * Hit-tests a touch against a view in screen coordinates, with edges counted as inside: for a
     * view at (100, 200) sized 50 by 30, a raw x of 150 is inside and 151 is outside.
     */
    private boolean isTouchInside(View target, MotionEvent event) {
        int[] targetLocation = new int[2];
        target.getLocationOnScreen(targetLocation);
        int targetX = targetLocation[0];
        int targetY = targetLocation[1];

        return !(event.getRawX() < targetX || event.getRawX() > targetX + target.getWidth() ||
                event.getRawY() < targetY || event.getRawY() > targetY + target.getHeight());
    }

    /**
     * Overridden with an empty body, so these tip calls have no effect on this panel.
     */
    @Override
    protected void updateTipVisibility() {
        //do no thing
    }

    @Override
    protected void showNoPosterTip() {
        //do no thing
    }


    @Override
    protected void refreshPreviewImage() {
        posterAvatarLabel.setText(AppUtil.getResStringApp(R.string.kk_preview_change_avatar));
        // A locally chosen avatar file wins when its path is set and the file exists; otherwise
        // the account avatar URL is used, and only when that is empty is the avatar fetched from
        // the server.
        File avatar = TextUtils.isEmpty(PushConfig.getInstance().getPreviewAvatarPath()) ? null :
                new File(PushConfig.getInstance().getPreviewAvatarPath());
        // With disk caching off and a fresh timestamp as signature, Glide reloads the file on each
        // refresh instead of reusing a cached copy.
        if (avatar != null && avatar.exists()) {
            // 替换海报头像
            ImageLoader.with(context).load(avatar)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .override(128, 128).signature(new com.bumptech.glide.signature.ObjectKey(System.currentTimeMillis() + ""))
                    .into(posterAvatarImage);
            hasImage = true;
        } else if (!TextUtils.isEmpty(LocalSettings.getInstance().getAvatarUrl())) {
            ImageLoader.with(context).load(LocalSettings.getInstance().getAvatarUrl())
                    .override(128, 128).placeholder(R.drawable.kk_preview_poster_avatar_default).into(posterAvatarImage);
            hasImage = true;
        }else {
            loadAvatarFromServer();
        }

        //显示非房间海报模式下显示协议文字
        if (!posterMode) {
            signAgreementText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void startLiveSession() {
        // Nothing happens before initViews has found the title input.
        if (titleInput == null) {
            return;
        }
        String title = titleInput != null ? titleInput.getText().toString() : "";
        if (TextUtils.isEmpty(title)) {
            AppUtil.showToastResId(R.string.kk_voice_party_title_empty_tip);
            return;
        }
        // The title is checked before the image, so with both missing only the title toast
        // appears.
        if (!hasImage) {
            AppUtil.showToastResId(R.string.kk_voice_party_avatar_or_poster_empty_tip);
            return;
        }
        super.startLiveSession();
        // Reported only after the base start runs; the tag is the string "null" when there is no
        // tags view.
        EventReporter.reportWithParams(
                "voice_party_push_room",
                "go_live_click",
                "roomTitle",
                title, "roomTAG", tagsView != null ? String.valueOf(tagsView.getSelectTagId()) : "null");
    }

    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        super.onRoomChanged(roomInfo);
        // The title and tag are read on the main thread; an empty title sends nothing, and a
        // missing tags view sends tag id 0.
        runOnMainThread(() -> {
            String title = titleInput != null ? titleInput.getText().toString() : "";
            if (TextUtils.isEmpty(title)) {
                return;
            }
            int firstTagId = tagsView != null ? tagsView.getSelectTagId() : 0;
            KkApiClient.getInstance().updateRoomInfo(firstTagId, title, null, new RoomTitleSaveCallback(this, title));
        });
    }

    @Override
    protected void initViews(View previewView) {
        super.initViews(previewView);
        titleInput = previewView.findViewById(R.id.party_room_title_input);
        titleInput.setText(CommonSetting.getInstance().getVoicePartyTitle());
        posterAvatarImage.setOnClickListener(view -> {
            // Taps while the panel is hidden are ignored; otherwise the avatar tip is hidden and
            // marked as no longer first-time, and the picker opens once the permission check
            // passes.
            if (!isVisible()) {
                return;
            }
            hideTip();
            LocalSettings.getInstance().setFirstShowPreviewAvatarTip(false);
            checkChangePermission(2, () -> openImagePicker());

            EventReporter.report("preview_page", "upload_avatar");
        });

        previewRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!isTouchInside(titleInput, event)) {
                        AppUtil.hideKeyboard(context, titleInput);
                    }
                }
                return false;
            }
        });

        //tags
        tagsView = previewView.findViewById(R.id.voice_party_tags_v);
        // The red dot shows until the theme entry has been opened once, tracked by a flag in
        // PushConfig.
        previewView.findViewById(R.id.voice_party_preview_room_theme_red_img).setVisibility(PushConfig.getInstance().isPreviewThemeShown() ? View.GONE : View.VISIBLE);
        previewView.findViewById(R.id.voice_party_preview_room_theme_ll).setOnClickListener(v -> {
            // Only a callback that also implements ThemeClickListener is told about the click.
            if (callback != null && callback instanceof ThemeClickListener) {
                ThemeClickListener themeClickListener = (ThemeClickListener) callback;
                themeClickListener.onThemeClick();
            }
            if (!PushConfig.getInstance().isPreviewThemeShown()) {
                PushConfig.getInstance().setPreviewThemeShown(true);
                previewView.findViewById(R.id.voice_party_preview_room_theme_red_img).setVisibility(View.GONE);
            }
            EventReporter.report("preview_page", "voice_party_theme_click");
        });
    }
    /**
     * Preview callback that also handles the theme entry click.
     */
    public interface ThemeClickListener extends PreviewCallback{
        void onThemeClick();
    }
}
