/*
 * Builds the theme store page: a two-column grid of voice-party themes loaded page by page from
 * the server, with taps and "try" presses reported through ThemeListener. getView inflates the
 * layout on its first call, then runs initViews, which creates the adapter through the overridable
 * createAdapter, and then the first loadThemes(false). A subclass changes the layout, title,
 * adapter and loading by overriding these hooks. loadThemes keeps the page counter and hands
 * results to onDataLoaded, which replaces or appends rows and drives the load-more state. Motion
 * themes are downloaded before a preview, and the adapter's isDownloading flag and
 * notifyThemeDownloaded keep each row's spinner in step.
 */
package com.galmeto.meshow.push.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.liulishuo.okdownload.StatusUtil;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.struct.VoicePartyThemeInfo;
import com.galmeto.kkcommon.struct.VoicePartyThemeListInfo;
import com.galmeto.kkcommon.struct.VoicePartyThemePriceInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.SpanUtils;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.LoadMoreView2;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.VoicePartyThemeDownloader;
import com.paytm.pgsdk.PaytmLog;

import java.util.List;

public class ThemePage {

    /**
     * Used to inflate the layout and to build the grid manager and the progress bar.
     */
    private Context context;
    protected View rootView;
    protected ThemeAdapter adapter;
    protected AnimProgressBar progressBar;
    protected RecyclerView recyclerView;
    /**
     * release sets this to null. Every use below goes through NullSafe.ifPresent or through a
     * reference passed in.
     */
    protected ThemeListener listener;
    /**
     * Zero-based page index sent to the server. loadThemes resets it for a fresh load, advances it
     * for load-more, and steps it back when a load-more fails.
     */
    protected int page;
    /**
     * Id of the latest "try" press, compared in the download callbacks to drop stale previews.
     */
    protected int tryThemeId;

    private final static String TAG = "u";

    public ThemePage(Context context, ThemeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void release() {
        listener = null;
    }

    protected int getLayoutId(){
        return R.layout.kk_voice_party_themes_page;
    }

    public String getTitle() {
        return AppUtil.getResStringApp(R.string.kk_voice_party_theme_store);
    }

    /**
     * The first call inflates the layout, wires the views and starts the first load, and later
     * calls return the same view. Loading therefore starts once per page object, apart from
     * retries and load-more.
     */
    public View getView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(getLayoutId(), null);
            initViews();
            loadThemes(false);
        }
        return rootView;
    }

    /**
     * In the store, tapping an item only reports onThemeClick, while the "try" button previews the
     * theme, downloading it first when it is a motion theme.
     */
    protected ThemeAdapter createAdapter() {
        ThemeAdapter themeAdapter = new ThemeAdapter();
        themeAdapter.setOnItemClickListener((adapter, view, position) -> {
            VoicePartyThemeInfo info = ThemePage.this.adapter.getItem(position);
            if (info == null) {
                return;
            }

            NullSafe.ifPresent(listener, themeListener -> themeListener.onThemeClick(info));
        });

        themeAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.theme_try_tv) {
                VoicePartyThemeInfo info = ThemePage.this.adapter.getItem(position);
                // An entry without a resource URL cannot be previewed, so the press does nothing
                // and tryThemeId keeps its old value.
                if (info == null || TextUtils.isEmpty(info.resourceUrl)) {
                    return;
                }
                tryThemeId = info.id;
                if (info.isMotion == 1) {
                    if (VoicePartyThemeDownloader.getInstance().getThemeStatus(info) == StatusUtil.Status.COMPLETED) {
                        NullSafe.ifPresent(listener, listener1 -> listener1.onThemeTry(info));
                    } else {
                        PaytmLog.debug(TAG, "click try start download themeId = " + info.id);
                        info.isDownloading = true;
                        ThemePage.this.adapter.notifyItemChanged(position);
                        AppUtil.showToastResId(R.string.kk_voice_party_theme_download);
                        VoicePartyThemeDownloader.getInstance().downloadTheme(info,
                                (id, cause, realCause) -> {
                                    if (ThemePage.this.adapter != null) {
                                        ThemePage.this.adapter.notifyThemeDownloaded(id);
                                    }

                                    // A failed download shows a toast, but the preview is still
                                    // requested if this theme is still the latest one pressed.
                                    if (cause != com.liulishuo.okdownload.core.cause.EndCause.COMPLETED) {
                                        AppUtil.showToastResId(R.string.kk_voice_party_try_again);
                                    }

                                    if (tryThemeId == id) {
                                        NullSafe.ifPresent(listener, listener1 -> listener1.onThemeTry(info));
                                    }
                                });
                    }
                } else {
                    NullSafe.ifPresent(listener, listener1 -> listener1.onThemeTry(info));
                }
            }
        });

        // Load-more stays off until a non-empty first page arrives, and onDataLoaded switches it
        // on then.
        themeAdapter.setEnableLoadMore(false);
        themeAdapter.setLoadMoreView(new LoadMoreView2());
        themeAdapter.setOnLoadMoreListener(() -> loadThemes(true), recyclerView);

        return themeAdapter;
    }

    protected void initViews() {
        recyclerView = rootView.findViewById(R.id.voice_party_themes_rcv);
        // Two columns, which the offsets below depend on.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                int position = layoutParams.getViewLayoutPosition();
                // Each position maps to row = position / 2 and column = position % 2. For example,
                // position 5 is row 2, column 1, so it gets 20dp above and 15dp on its left, while
                // position 0 gets no offset.
                int lineIndex = position / 2;
                int columnIndex = position % 2;
                if (lineIndex > 0) {
                    outRect.top = AppUtil.dpToPx(20.0F);
                }
                if (columnIndex > 0) {
                    outRect.left = AppUtil.dpToPx(15.0F);
                }
            }
        });
        // Created only after recyclerView is set, because createAdapter binds the load-more
        // listener to it.
        adapter = createAdapter();

        progressBar = new AnimProgressBar(context);
        // Retry shows the loading state and reloads from the first page.
        progressBar.setRetryClickListener(view1 -> {
            progressBar.showLoading();
            loadThemes(false);
        });
        // The progress bar is the adapter's empty view, so its loading, retry and no-data states
        // appear while the list has no rows.
        adapter.setEmptyView(progressBar);
        recyclerView.setAdapter(adapter);
    }



    /**
     * A null list is ignored. An empty load-more ends paging, and an empty first page clears the
     * list and shows the no-skins message. A non-empty load-more is appended and marked complete,
     * and a non-empty first page replaces the list and enables load-more.
     */
    protected void onDataLoaded(boolean loadMore, List<VoicePartyThemeInfo> themes) {
        if (themes == null) {
            return;
        }

        if (themes == null || themes.isEmpty()) {
            if (loadMore) {
                adapter.loadMoreEnd();
            } else {
                adapter.setNewData(null);
                progressBar.showNoDataWithToggle(ResourceUtil.getString(R.string.kk_insufficient_skins_available), true);
            }
        } else {
            if (loadMore) {
                adapter.addData(themes);
                adapter.loadMoreComplete();
            } else {
                adapter.setNewData(themes);
                adapter.setEnableLoadMore(true);
            }
        }
    }

    public void loadThemes(boolean loadMore) {
        if (loadMore) {
            page++;
        } else {
            page = 0;
        }

        // Asks for 10 themes per page. For example, after the first load at page 0, the first
        // load-more asks for page 1, and if that fails, page drops back to 0 so the next attempt
        // asks for page 1 again.
        KkApiClient.getInstance().getVoicePartyThemes(page, 10, new ResponseCallback<VoicePartyThemeListInfo>() {
            @Override
            public void onError(long code, String msg) {
                if (loadMore) {
                    page--;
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

    protected static class ThemeAdapter extends BaseQuickAdapter<VoicePartyThemeInfo, BaseViewHolder> {
        /**
         * A 14dp beans icon drawn before each price. If building it throws, it stays null and
         * prices show blank.
         */
        private Bitmap iconBitmap;
        public ThemeAdapter() {
            super(R.layout.kk_voice_party_theme_item);
            try {
                iconBitmap = AppUtil.scaleBitmapTo(ResourceUtil.drawableToBitmap(ResourceUtil.getDrawable(com.galmeto.meshow.room.R.drawable.kk_beans_icon_28)),
                        AppUtil.dpToPx(14.0F), AppUtil.dpToPx(14.0F));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Types 1 to 4 pick the kk_price_day, week, month and year strings, and any other type
         * gives an empty unit.
         */
        private String getPriceUnit(int type) {
            switch (type) {
                case 1:
                    return AppUtil.getResStringApp(R.string.kk_price_day);
                case 2:
                    return AppUtil.getResStringApp(R.string.kk_price_week);
                case 3:
                    return AppUtil.getResStringApp(R.string.kk_price_month);
                case 4:
                    return AppUtil.getResStringApp(R.string.kk_price_year);
                default:
                    return "";
            }
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, VoicePartyThemeInfo item) {
            AvatarImageLoader.loadImageSized(AppUtil.getAppContext(), item.largePicture,
                    AppUtil.dpToPx(165.0F), AppUtil.dpToPx(181.0F),
                    (ImageView) helper.getView(R.id.theme_icon_img));
            // Store rows never show the in-use badge, and the motion label follows isMotion == 1.
            helper.setGone(R.id.theme_motion_tv, item.isMotion == 1)
                    .addOnClickListener(R.id.theme_try_tv)
                    .setGone(R.id.theme_in_use_icon_img, false);

            helper.setGone(R.id.theme_loading_progress_bar, item.isDownloading);

            // With no usable icon or no price entry, the price text is blanked, so a recycled row
            // keeps no old price.
            if (iconBitmap == null || iconBitmap.isRecycled() || item.priceList == null || item.priceList.size() <= 0) {
                helper.setText(R.id.theme_price_or_time, "");
            } else {
                // Only the first price entry is shown. For example, price 100 with type 2 renders
                // the icon, a 5dp space, then "100/" and the week unit string.
                VoicePartyThemePriceInfo themePriceInfo = item.priceList.get(0);
                if (themePriceInfo != null) {
                    SpanUtils spanUtils = SpanUtils.with((TextView) helper.getView(R.id.theme_price_or_time));
                    spanUtils.appendImage(iconBitmap, 2);
                    spanUtils.appendSpace(AppUtil.dpToPx(5.0F));
                    spanUtils.append(String.valueOf(themePriceInfo.price));
                    spanUtils.append("/");
                    spanUtils.append(getPriceUnit(themePriceInfo.type));
                    spanUtils.create();
                }
            }
        }

        /**
         * Clears isDownloading on the first row with this id and redraws only that row. If no row
         * matches, position stays -1, nothing is redrawn, and only the log line records it.
         */
        public void notifyThemeDownloaded(long id) {
            List<VoicePartyThemeInfo> themes = getData();
            int position = -1;
            if (getData() != null && themes.size() > 0) {
                for (int i = 0; i < themes.size(); i++) {
                    if (id == themes.get(i).id) {
                        themes.get(i).isDownloading = false;
                        position = i;
                        break;
                    }
                }
            }

            if (position >= 0) {
                notifyItemChanged(position);
            }
            PaytmLog.debug(TAG, "notifyThemeDownloadComplete themeId = " + id + " pos = " + position);
        }
    }

    /**
     * Callbacks from a theme page to its host, called from the click handlers, the download
     * callbacks and useTheme.
     */
    public interface ThemeListener {
        void onThemeUsed(VoicePartyThemeInfo themeInfo);
        void onMoreClick();
        void onThemeClick(VoicePartyThemeInfo themeInfo);
        void onThemeTry(VoicePartyThemeInfo themeInfo);
    }
}
