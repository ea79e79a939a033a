/*
 * Shows the user's own voice-party themes in the grid that ThemePage builds, where tapping a row
 * applies that theme and the "try" button previews it. A tap records selectedThemeId and marks the
 * row through MyThemeAdapter. A motion theme (isMotion == 1) is first downloaded through
 * VoicePartyThemeDownloader, and then useTheme reports the choice to the server and passes a clone
 * to the listener's onThemeUsed. selectedThemeId and tryThemeId are shared between the click
 * handlers and the asynchronous download and server callbacks, so a late callback acts only if its
 * id still matches. The list comes from one request, and load-more stays off.
 */
package com.galmeto.meshow.push.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseViewHolder;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import com.galmeto.kkcommon.struct.VoicePartyThemeInfo;
import com.galmeto.kkcommon.struct.VoicePartyThemeListInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.VoicePartyThemeDownloader;

import java.util.List;

public class MyThemePage extends ThemePage {

    /**
     * Id of the theme the user last tapped to use. It is reset to 0 after a failed download or
     * failed server update of that theme, so tapping the same row again retries.
     */
    private int selectedThemeId ;

    public MyThemePage(Context context, ThemeListener listener) {
        super(context, listener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_voice_party_my_theme_page;
    }

    @Override
    public String getTitle() {
        return AppUtil.getResStringApp(R.string.kk_voice_party_theme_mine);
    }

    @Override
    protected ThemePage.ThemeAdapter createAdapter() {
        // On this page, tapping an item applies the theme instead of calling onThemeClick as the
        // store page does.
        MyThemeAdapter myAdapter = new MyThemeAdapter();
        myAdapter.setOnItemClickListener((adapter1, view, position) -> {
            VoicePartyThemeInfo info = adapter.getItem(position);
            // Entries without a resource URL are ignored. So is a tap on the theme already
            // selected, which means a second tap during its download or request sends nothing new.
            if (info == null || TextUtils.isEmpty(info.resourceUrl) || selectedThemeId == info.id) {
                return;
            }

            selectedThemeId = info.id;
            // setSelectedTheme moves the in-use badge to this row before the server has answered.
            if (adapter1 instanceof MyThemeAdapter) {
                ((MyThemeAdapter) adapter1).setSelectedTheme(info.id);
            }

            // A motion theme needs its resources on disk before it can be used, while any other
            // theme is applied at once.
            if (info.isMotion == 1) {
                if (VoicePartyThemeDownloader.getInstance().getThemeStatus(info) == StatusUtil.Status.COMPLETED) {
                    useTheme(info);
                } else {
                    // isDownloading shows this row's spinner in convert until
                    // notifyThemeDownloaded clears it by id.
                    info.isDownloading = true;
                    adapter.notifyItemChanged(position);
                    AppUtil.showToastResId(R.string.kk_voice_party_theme_download);

                    // The callback runs when the download ends, whether it succeeded or failed.
                    VoicePartyThemeDownloader.getInstance().downloadTheme(info,
                            (id, cause, realCause) -> {
                                if (adapter != null) {
                                    adapter.notifyThemeDownloaded(id);
                                }

                                if (cause == EndCause.COMPLETED) {
                                    // 切换之后不是这个皮肤了
                                    if (selectedThemeId == id) {
                                        useTheme(info);
                                    }
                                } else {
                                    // The selection is cleared only if it still names this theme,
                                    // so a newer choice is kept and this theme can be tapped again
                                    // to retry.
                                    if (selectedThemeId == id) {
                                        selectedThemeId = 0;
                                    }
                                    AppUtil.showToastResId(R.string.kk_voice_party_try_again);
                                }
                            });
                }
            } else {
                useTheme(info);
            }
        });

        myAdapter.setOnItemChildClickListener((adapter12, view, position) -> {
            if (view.getId() == R.id.theme_try_tv) {
                VoicePartyThemeInfo info = adapter.getItem(position);
                if (info == null || TextUtils.isEmpty(info.resourceUrl)) {
                    return;
                }
                // Records the latest "try" press so that a download finishing after a newer press
                // does not open a stale preview.
                tryThemeId = info.id;

                if (info.isMotion == 1) {
                    if (VoicePartyThemeDownloader.getInstance().getThemeStatus(info) == StatusUtil.Status.COMPLETED) {
                        NullSafe.ifPresent(listener, listener1 -> listener1.onThemeTry(info));
                    } else {
                        info.isDownloading = true;
                        adapter.notifyItemChanged(position);
                        AppUtil.showToastResId(R.string.kk_voice_party_theme_download);
                        VoicePartyThemeDownloader.getInstance().downloadTheme(info,
                                (id, cause, realCause) -> {
                                    if (adapter != null) {
                                        adapter.notifyThemeDownloaded(id);
                                    }

                                    // Unlike an item tap, the preview is still requested after a
                                    // failed download, as long as no other theme was pressed in
                                    // the meantime.
                                    if (cause != EndCause.COMPLETED) {
                                        AppUtil.showToastResId(R.string.kk_voice_party_try_again);
                                    }

                                    if (tryThemeId == id) {
                                        NullSafe.ifPresent(listener, listener1 -> tryTheme(info, listener1));
                                    }
                                });
                    }
                } else {
                    NullSafe.ifPresent(listener, listener1 -> listener1.onThemeTry(info));
                }
            }
        });



        // Load-more stays disabled because loadThemes here fetches the whole list in one call.
        myAdapter.setEnableLoadMore(false);

        return myAdapter;
    }

    /**
     * Sends the theme id to the server through updateStatus. The listener hears about it only in
     * onSuccess, while onError releases the selection so the user can retry.
     */
    private void useTheme(VoicePartyThemeInfo info) {
        if (info == null) {
            return;
        }

        KkApiClient.getInstance().updateStatus(info.id, new ResponseCallback<BaseResponse>() {
            @Override
            public void onError(long code, String msg) {
                if (selectedThemeId == info.id) {
                    selectedThemeId = 0;
                }
                AppUtil.showToastMessage(AppUtil.getResStringApp(R.string.kk_voice_party_try_again));
            }

            @Override
            public void onSuccess(BaseResponse response) {
                AppUtil.showToastResId(R.string.kk_voice_party_theme_use_success);

                // The listener receives info.clone() rather than the adapter's own row object.
                NullSafe.ifPresent(listener, listener1 -> listener1.onThemeUsed(info.clone()));
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The "get more" row forwards to the listener's onMoreClick.
        rootView.findViewById(R.id.voice_parth_theme_get_more_rl).setOnClickListener(v ->
                NullSafe.ifPresent(listener, ThemeListener::onMoreClick));
    }


    /**
     * This replaces the paged version in ThemePage. Any non-null result replaces the whole list,
     * and an empty one shows the no-skins message whatever loadMore says.
     */
    @Override
    protected void onDataLoaded(boolean loadMore, List<VoicePartyThemeInfo> themes) {
        if (themes == null) {
            return;
        }

        if (themes == null || themes.isEmpty()) {
            adapter.setNewData(null);
            progressBar.showNoDataWithToggle(ResourceUtil.getString(R.string.kk_insufficient_skins_available), true);
        } else {
            adapter.setNewData(themes);
        }
    }

    /**
     * getVoicePartyThemeList takes no page or size, so page is counted here but never sent, and a
     * failure only shows retry or load-more failure.
     */
    @Override
    public void loadThemes(boolean loadMore) {
        if (loadMore) {
            page++;
        } else {
            page = 0;
        }

        KkApiClient.getInstance().getVoicePartyThemeList(new ResponseCallback<VoicePartyThemeListInfo>() {
            @Override
            public void onError(long code, String msg) {
                if (loadMore) {
                    adapter.loadMoreFail();
                } else {
                    progressBar.showRetry();
                }
            }

            @Override
            public void onSuccess(VoicePartyThemeListInfo themeListInfo) {
                onDataLoaded(loadMore, themeListInfo.themeList);
            }
        });
    }

    /**
     * Calls onThemeTry on the listener it is given, and the try-download callback uses it.
     */
    static void tryTheme(VoicePartyThemeInfo info, ThemeListener listener) {
        listener.onThemeTry(info);
    }

    /**
     * Uses the same row layout as the store adapter, but shows expiry text instead of a price and
     * an in-use badge driven by isEnable.
     */
    static class MyThemeAdapter extends ThemePage.ThemeAdapter {

        @Override
        protected void convert(@NonNull BaseViewHolder helper, VoicePartyThemeInfo item) {
            AvatarImageLoader.loadImageSized(AppUtil.getAppContext(), item.largePicture,
                    AppUtil.dpToPx(165.0F), AppUtil.dpToPx(181.0F),
                    (ImageView) helper.getView(R.id.theme_icon_img));
            helper.setGone(R.id.theme_motion_tv, item.isMotion == 1)
                    .addOnClickListener(R.id.theme_try_tv);

            helper.setGone(R.id.theme_loading_progress_bar, item.isDownloading);

            String formattedTime;
            long endTime = item.endTime;
            // A positive endTime prints a formatted end date, 0 shows the never-expires string,
            // and a negative value leaves the text blank.
            if (endTime > 0) {
                formattedTime = AppUtil.getFormattedString(R.string.kk_voice_party_theme_end_time, AppUtil.formatDayMonthYear(Long.valueOf(endTime)));
            } else if (endTime == 0) {
                formattedTime = AppUtil.getResStringApp(R.string.kk_voice_party_not_expire);
            } else {
                formattedTime = "";
            }
            helper.setTextColor(R.id.theme_price_or_time, AppUtil.getColor(R.color.kk_a8aab3))
                    .setText(R.id.theme_price_or_time, formattedTime);

            helper.setGone(R.id.theme_in_use_icon_img, item.isEnable == 1);
        }



        /**
         * Every row whose id equals themeId gets isEnable 1 and every other row gets 0, and then
         * the whole list redraws. For an id that is not in the list, every row ends at 0 and no
         * badge shows.
         */
        public void setSelectedTheme(int themeId) {
            List<VoicePartyThemeInfo> themes = getData();
            if (getData() != null && themes.size() > 0) {
                for (int i = 0; i < themes.size(); i++) {
                    if (themeId == themes.get(i).id) {
                        themes.get(i).isEnable = 1;
                    } else {
                        themes.get(i).isEnable = 0;
                    }
                }
            }

            notifyDataSetChanged();
        }
    }

}
