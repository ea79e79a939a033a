/*
 * Adds theme list, detail and trial popups to the room module's voice party theme presenter and
 * applies a theme on start. The list is shown in the caller's popup layer, while detail and trial
 * views share a local layer built over the root view, so opening one closes the other.
 * Construction fetches the theme list and applies its first entry through a status update; list
 * callbacks open the local popups, apply a chosen theme or extend the list, and each reports an
 * event with the list's page id.
 */
package com.galmeto.meshow.push.overlay;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.VoicePartyThemeInfo;
import com.galmeto.kkcommon.struct.VoicePartyThemeListInfo;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.push.pk.VoicePartyThemeDetailPop;
import com.galmeto.meshow.push.pk.VoicePartyThemeListPop;
import com.galmeto.meshow.push.pk.VoicePartyThemeTryPop;
import com.galmeto.meshow.push.widgets.ThemePage;

public class VoicePartyThemePresenter extends com.galmeto.meshow.room.UI.vert.mgr.voiceparty.VoicePartyThemePresenter {
    private PopupLayer localPopup;
    private PopupLayer hostPopup;
    private VoicePartyThemeListPop themeListView;
    private VoicePartyThemeTryPop buyView;
    private VoicePartyThemeDetailPop themeDetailView;

    public VoicePartyThemePresenter(Context context, View rootView, PopupLayer popupLayer) {
        super(context, rootView);
        // The local layer is created here and never replaced, so detail and trial views always
        // share it.
        localPopup = new PopupLayer(rootView);
        this.hostPopup = popupLayer;
        // Fetching starts as soon as the presenter exists; the listener fields are already set by
        // then because field initializers run before the constructor body.
        loadThemes();
    }

    private VoicePartyThemeDetailPop.OnBuyListener detailListener = new VoicePartyThemeDetailPop.OnBuyListener() {
        @Override
        public void onBought(long userId) {
            if (localPopup != null && localPopup.isShowing()) {
                localPopup.dismiss();
            }
            // refresh the open theme list when the purchase concerns the current user
            if (userId == CommonSetting.getInstance().getUserId() && hostPopup != null && hostPopup.isShowing()
                    && themeListView != null && hostPopup.getContent() instanceof VoicePartyThemeListPop) {
                themeListView.refresh();
            }
        }

        @Override
        public void dismiss() {
            if (localPopup != null && localPopup.isShowing()) {
                localPopup.dismiss();
            }

        }
    };

    private void showThemeDetail(VoicePartyThemeInfo themeInfo) {
        if (localPopup != null && context != null && themeInfo != null) {
            // The local layer holds one view at a time, so whatever it shows is dismissed before
            // the detail view replaces it.
            if (localPopup.isShowing()) {
                localPopup.dismiss();
            }
            // Created on first use and reused, so later calls only reset its page id and theme.
            if (themeDetailView == null) {
                themeDetailView = new VoicePartyThemeDetailPop(context, detailListener);
            }
            // Falls back to the string "null" when the list view was never created.
            String fromPageId = themeListView != null ? themeListView.getFromPageId() : "null";
            themeDetailView.setFromPageId(fromPageId);
            themeDetailView.setThemeInfo(themeInfo);
            localPopup.setContent(themeDetailView);
            localPopup.show(Gravity.BOTTOM);
        }
    }

    private void showBuyDialog(VoicePartyThemeInfo themeInfo) {
        if (localPopup != null && context != null && themeInfo != null) {
            if (localPopup.isShowing()) {
                localPopup.dismiss();
            }
            if (buyView == null) {
                // The trial view's close action dismisses the shared local layer.
                buyView = new VoicePartyThemeTryPop(context, () -> localPopup.dismiss());
            }
            buyView.setThemeInfo(themeInfo);
            localPopup.setContent(buyView);
            // Centred, unlike the detail view, which is shown at the bottom.
            localPopup.show(Gravity.CENTER);
        }
    }

    @Override
    public void onRoomStateChanged(LiveRoomInfo liveRoomInfo) {
        super.onRoomStateChanged(liveRoomInfo);
        // A room state change closes any open detail or trial popup.
        if (localPopup != null && localPopup.isShowing()) {
            localPopup.dismiss();
        }
    }

    @Override
    public void onRoomChanged(LiveRoomInfo liveRoomInfo) {
        super.onRoomChanged(liveRoomInfo);
    }

    @Override
    public void destroy() {
        super.destroy();
        // After base cleanup, the local popup is closed and each lazily created view that exists
        // is released; the caller's host layer is not dismissed here.
        if (localPopup != null && localPopup.isShowing()) {
            localPopup.dismiss();
        }
        if (themeListView != null) {
            themeListView.release();
        }
        if (buyView != null) {
            buyView.release();
        }
        if (themeDetailView != null) {
            themeDetailView.release();
        }
    }

    @Override
    protected void requestThemeInfo() {
        //禁用请求当前主题
    }

    public void loadThemes() {
        ResponseCallback<VoicePartyThemeListInfo> call = new ResponseCallback<VoicePartyThemeListInfo>() {
            @Override
            public void onSuccess(VoicePartyThemeListInfo themes) {
                // Only the first theme in a non-empty list is applied; a null or empty list, or an
                // error, leaves the theme unchanged.
                if (themes != null && themes.themeList != null && themes.themeList.size() > 0) {
                    useTheme(themes.themeList.get(0));
                }
            }

            @Override
            public void onError(long code, String msg) {
                //do nothing
            }
        };
        KkApiClient.getInstance().getVoicePartyThemeList(call);
    }

    public void useTheme(VoicePartyThemeInfo themeInfo) {
        ResponseCallback<BaseResponse> call = new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                // The theme view changes only after the server accepts the status update; on error
                // nothing changes.
                NullSafe.ifPresent(themeView, v -> v.setThemeInfo(themeInfo));
            }

            @Override
            public void onError(long code, String msg) {
            }
        };
        // themeInfo must not be null, since its id is read immediately.
        KkApiClient.getInstance().updateStatus(themeInfo.id, call);
    }

    private ThemePage.ThemeListener themeListener = new ThemePage.ThemeListener() {
        @Override
        public void onMoreClick() {
            // The list is extended only while the host layer is showing it, but the click is
            // reported in every case.
            if (hostPopup != null && hostPopup.isShowing() && (hostPopup.getContent() instanceof VoicePartyThemeListPop) && themeListView != null) {
                themeListView.showMore();
            }
            String fromPageId = themeListView != null ? themeListView.getFromPageId() : "null";
            EventReporter.reportWithParams("voice_party_theme_pop", "voice_party_theme_get_more_click", "fromPageId", fromPageId != null ? fromPageId : "null");
        }

        @Override
        public void onThemeClick(VoicePartyThemeInfo themeInfo) {
            showThemeDetail(themeInfo);
            String fromPageId = themeListView != null ? themeListView.getFromPageId() : "null";
            EventReporter.reportWithParams("voice_party_theme_pop", "voice_party_theme_buy_click", "fromPageId", fromPageId == null ? "null" : fromPageId, "themeId", themeInfo != null ? String.valueOf(themeInfo.id) : "null");
        }

        @Override
        public void onThemeTry(VoicePartyThemeInfo themeInfo) {
            showBuyDialog(themeInfo);
            String fromPageId = themeListView != null ? themeListView.getFromPageId() : "null";
            EventReporter.reportWithParams("voice_party_theme_pop", "voice_party_theme_try_click", "fromPageId", fromPageId == null ? "null" : fromPageId, "themeId", themeInfo != null ? String.valueOf(themeInfo.id) : "null");
        }

        @Override
        public void onThemeUsed(VoicePartyThemeInfo themeInfo) {
            // Applies the chosen theme to the view directly, without the status request useTheme
            // sends, then closes the list if it is the host layer's content.
            if (themeView != null) {
                themeView.setThemeInfo(themeInfo);
            }
            if (hostPopup != null && hostPopup.isShowing() && (hostPopup.getContent() instanceof VoicePartyThemeListPop) && themeListView != null) {
                hostPopup.dismiss();
            }
            String fromPageId = themeListView != null ? themeListView.getFromPageId() : "null";
            EventReporter.reportWithParams("voice_party_theme_pop", "voice_party_change_theme_click", "fromPageId", fromPageId == null ? "null" : fromPageId, "themeId", themeInfo != null ? String.valueOf(themeInfo.id) : "null");
        }
    };

    public void showThemeList(String fromPageId) {
        if (hostPopup != null && context != null) {
            // The host layer is emptied before the list view takes its place, which also closes
            // any other content the caller showed there.
            if (hostPopup.isShowing()) {
                hostPopup.dismiss();
            }
            if (themeListView == null) {
                themeListView = new VoicePartyThemeListPop(context, themeListener);
            }

            // Set before showing so every event reported from the list carries this page id.
            themeListView.setFromPageId(fromPageId);
            hostPopup.setContent(themeListView);
            hostPopup.show(Gravity.BOTTOM);
        }
    }
}
