/*
 * A bottom popup for managing a voice room's saved background music. It lists the songs, searches
 * them, caps the list at 50, and supports clear-all, move-to-top and long-press delete. getView
 * inflates and wires the views once, then reloads the saved list on every call. Playback controls
 * go through VoicePartyBgmControlView and are forwarded to BgmPopListener. The onAudioMixing*
 * callbacks sync the control bar and the adapter's playing id. The isSearching flag decides
 * whether the list shows search results or the saved list, and whether to scroll to the playing
 * song.
 */
package com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.struct.Music;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.SpanUtils;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.VoicePartyBgmSearchView;
import com.galmeto.meshow.room.UI.vert.mgr.voiceparty.VoicePartyMusicManager;
import com.paytm.pgsdk.PaytmLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音房背景音乐弹窗
 *
 */
public class VoicePartyBgmPop implements PopupContent {
    private static final String TAG = "b2";
    private Context context;

    private View rootView;//根布局
    private View titleView;//标题
    private View searchLayout;//搜索布局
    private VoicePartyBgmSearchView searchView;//搜索栏
    private View addButton;//添加歌曲
    private RecyclerView recyclerView;
    private MusicListAdapter musicAdapter;
    private View emptyView;
    protected AnimProgressBar loadingBar;
    private View countBar;//选歌计数布局
    private TextView countText;//选歌计数
    private View clearAllButton;//一键删除按钮
    private VoicePartyBgmControlView controlView;//歌曲播放器控制条

    /**
     * Owner callbacks. Every use checks for null because detachListener clears this field.
     */
    private BgmPopListener listener;
    /**
     * 是否正在搜索
     */
    private boolean isSearching;

    /**
     * A non-empty keyword searches the saved songs and shows the results as search data. An empty
     * keyword returns to the full saved list.
     */
    private Consumer<String> searchCallback = (keyword) -> {
        if (!TextUtils.isEmpty(keyword)) {
            isSearching = true;
            VoicePartyMusicManager.getInstance().searchFromSavedMusics(keyword, musicList -> {
                // The empty-result text includes the keyword, and setData(true, ...) shows it
                // through loadingBar, which is the empty view while searching.
                loadingBar.setNoneDataView(AppUtil.getFormattedString(R.string.kk_voice_party_local_music_search_empty_tip, keyword));
                setData(true, musicList);
            });
            reportClickWithParams("search_click", "key", keyword);
        } else {
            isSearching = false;
            setData(false, VoicePartyMusicManager.getInstance().getSavedMusics());
        }
    };

    public VoicePartyBgmPop(Context context, BgmPopListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(android.R.color.transparent);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    @Override
    public int getHeight() {
        // Fixed height of 365dp, converted to pixels for the device density.
        return AppUtil.dpToPx(365.0F);
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getGravity() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 0;
    }

    @Override
    public int getAnimStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public View getView() {
        // The views and listeners are built only on the first call. Later calls reuse them and
        // only reload the data.
        if (rootView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rootView = inflater.inflate(R.layout.kk_voice_party_bgm_pop, null);

            titleView = rootView.findViewById(R.id.bgm_pop_title_tv);
            searchLayout = rootView.findViewById(R.id.bgm_pop_search_ll);
            searchView = rootView.findViewById(R.id.bgm_pop_search_v);
            addButton = rootView.findViewById(R.id.bgm_pop_add_img);
            recyclerView = rootView.findViewById(R.id.bgm_pop_rcv);


            searchView.setGoSearchCallback(searchCallback);
            addButton.setOnClickListener(v -> {
                EventReporter.reportEvent("voice_party_music_pop", "addLocalMusic_click");
                // Saved songs are capped at 50, the same limit shown in the count text by
                // updateCount. At the cap, a toast replaces the add request.
                if (VoicePartyMusicManager.getInstance().getSavedMusicCount() >= 50) {
                    AppUtil.showToastResId(R.string.kk_voice_party_bgm_uptolimit);

                } else {
                    NullSafe.ifPresent(listener, BgmPopListener::onAddLocalMusic);
                }
            });

            countBar = rootView.findViewById(R.id.bgm_count_bar);
            countText = rootView.findViewById(R.id.bgm_count_tv);
            clearAllButton = rootView.findViewById(R.id.bgm_clear_all_img);
            clearAllButton.setOnClickListener(view -> {
                reportClick("delete_allMusic_click");
                AppUtil.showDialogFull(context,
                        null,
                        AppUtil.getResStringApp(R.string.kk_voice_party_clear_all_music_tip),
                        AppUtil.getResStringApp(R.string.kk_voice_party_yes),
                        (dialog, which) -> {
                            EventReporter.reportEvent("delete_allMusic_alertView", "ok_click");
                            // The stop, clear and reload all run only while a listener is
                            // attached, so after detachListener a confirm does nothing but log the
                            // analytics event.
                            NullSafe.ifPresent(listener, l -> {
                                controlView.stopBgm();
                                l.stop();
                                VoicePartyMusicManager.getInstance().clearSavedMusics();
                                setData(false, VoicePartyMusicManager.getInstance().getSavedMusics());
                            });
                        },
                        AppUtil.getResStringApp(R.string.kk_voice_party_no),
                        new ClearAllCancelListener(this),
                        true);
            });

            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            musicAdapter = new MusicListAdapter();
            // The empty view shown for an empty saved list also offers the add-music action, and
            // it does not check the 50-song limit.
            emptyView = LayoutInflater.from(context).inflate(R.layout.kk_voice_party_bgm_empty_v, null);
            emptyView.findViewById(R.id.empty_view_add_bgm_v).setOnClickListener(v -> {
                EventReporter.reportEvent("voice_party_music_pop", "addLocalMusic_click");
                NullSafe.ifPresent(listener, VoicePartyBgmPop.BgmPopListener::onAddLocalMusic);
            });
            // Used as the adapter's empty view during a search, showing the no-result text set in
            // searchCallback.
            loadingBar = new AnimProgressBar(context);
            musicAdapter.setEmptyView(emptyView);
            recyclerView.setAdapter(musicAdapter);

            controlView = rootView.findViewById(R.id.bgm_control_v);
            controlView.setBgmControListener(new VoicePartyBgmControlView.VoicePartyBgmControlListener() {
                @Override
                public void changeVolume(int vol) {
                    //音量调节监听
                    if (listener != null) {
                        listener.changeVolume(vol);
                    }
                }

                @Override
                public void startPlay(Music music) {
                    //开始播放
                    if (listener != null) {
                        listener.startPlay(music);
                    }
                    // During a search the list holds filtered results, so the saved-list position
                    // lookup is skipped.
                    if (!isSearching) {
                        scrollToMusic(music);
                    }
                }

                @Override
                public void playNextMusic(Music music) {
                    //播放下一首
                    playMusic(music, -1);
                }

                @Override
                public void pause() {
                    if (listener != null) {
                        listener.pause();
                    }
                    // Pausing ends any active search.
                    if (isSearching) {
                        isSearching = false;
                        searchView.clearSearch();
                    }
                }

                @Override
                public void resume() {
                    if (listener != null) {
                        listener.resume();
                    }
                }

                @Override
                public void stop() {
                    if (listener != null) {
                        listener.stop();
                    }
                }
            });

            musicAdapter.setOnItemClickListener((adapter, view, position) -> {
                Music item = musicAdapter.getItem(position);
                if (item == null) {
                    return;
                }
                // The comparison is by reference to the manager's current song, and clicking that
                // row toggles play and pause instead of restarting it.
                if (item == VoicePartyMusicManager.getInstance().getCurrentPlayingMusic()) {
                    controlView.changePlayState();
                    reportClick("pause_click");
                } else {
                    playMusic(item, position);
                    reportClick("play_click");
                }
            });

            musicAdapter.setOnItemChildClickListener((adapter, view, position) -> {
                if (view.getId() == R.id.move_to_top_img) {
                    Music item = musicAdapter.getItem(position);
                    if (item == null) {
                        return;
                    }
                    reportClick("top_click");
                    // Invalid songs still log the top-click event but are not moved.
                    if (item.invalid) {
                        //无效歌曲不能置顶
                        return;
                    }
                    // While searching, the search is cleared first and the move waits 800 ms, so
                    // it runs against the reloaded saved list and can then scroll to the moved
                    // song.
                    if (isSearching) {
                        //搜索时先清除搜索然后置顶
                        isSearching = false;
                        searchView.clearSearch();
                        recyclerView.postDelayed(() -> {
                            musicAdapter.removeItem(item);
                            VoicePartyMusicManager.getInstance().moveToTopOfSavedMusics(item);
                            scrollToMusic(item);
                        }, 800L);
                    } else {
                        // Outside a search, the adapter row is removed and the manager moves the
                        // song to the head of the saved list.
                        musicAdapter.removeItem(item);
                        VoicePartyMusicManager.getInstance().moveToTopOfSavedMusics(item);
                    }
                }
            });

            musicAdapter.setOnItemLongClickListener((view, i, callBack) -> {
                reportClick("long_click");
                callBack.setInterceptTouch(Boolean.FALSE);
                //长按删除
                VoicePartyBgmDeletePop deletePop = new VoicePartyBgmDeletePop(context);
                callBack.showPop(deletePop);
                deletePop.setDeleteListener(() -> {
                    // The song is read by position when delete is confirmed, not when the long
                    // press happened.
                    Music item = musicAdapter.getItem(i);
                    if (item == null) {
                        return;
                    }
                    reportClick("long_del_click");
                    // The list, control bar and count update only when the manager reports a
                    // successful removal.
                    if (VoicePartyMusicManager.getInstance().removeFromSavedMusics(item)) {
                        musicAdapter.notifyDataSetChanged();
                        controlView.onMusicRemoved(item);
                        updateCount(VoicePartyMusicManager.getInstance().getSavedMusicCount());
                        // Once the last song is gone, the saved list is cleared and setData(false,
                        // null) shows the empty view and hides the count and control bars.
                        if (VoicePartyMusicManager.getInstance().isSavedMusicsEmpty()) {
                            VoicePartyMusicManager.getInstance().clearSavedMusics();
                            setData(false, null);
                        }
                    }

                });
                deletePop.show();
                return true;
            });
        }
        setData(false, VoicePartyMusicManager.getInstance().getSavedMusics());
        return rootView;
    }

    @Override
    public void release() {

    }

    /**
     * 当前歌曲无法播放
     *
     * @param index
     * @param music
     */
    public void onSongInvalid(int index, int music) {
        if (musicAdapter != null) {
            // Clears the adapter's playing mark before the control bar handles the error, and both
            // are skipped if getView has not built them yet.
            musicAdapter.clearPlaying();
        }
        if (controlView != null) {
            controlView.onAudioMixingError(index, music);
        }
        AppUtil.showToastResId(R.string.kk_voice_party_song_invalid_tip);
    }

    /**
     * 选择歌曲并播放
     *
     * @param music
     */
    private void playMusic(Music music, int clickedPosition) {
        controlView.playMusic(music);
        // While searching, the search is cleared instead of refreshing and scrolling the filtered
        // list.
        if (isSearching) {
            isSearching = false;
            searchView.clearSearch();
        } else {
            musicAdapter.notifyDataSetChanged();
            // A clicked row scrolls straight to its index, and -1 falls back to finding the song's
            // position in the data.
            if (clickedPosition >= 0) {
                recyclerView.smoothScrollToPosition(clickedPosition);
            } else {
                scrollToMusic(music);
            }
        }
    }

    /**
     * 更新歌曲总数
     */
    private void updateCount(int count) {
        if (countText != null) {
            // Builds the text as count over the 50-song limit, for example 7 becomes "7/50".
            SpanUtils spanUtils = SpanUtils.with(countText);
            spanUtils.append(String.valueOf(count));
            spanUtils.append("/");
            spanUtils.append(String.valueOf(50));
            spanUtils.create();
        }
    }

    /**
     * 歌曲滚动到目标位置
     *
     * @param music
     */
    private void scrollToMusic(Music music) {
        if (music == null || recyclerView == null) {
            return;
        }
        if (musicAdapter == null || musicAdapter.getData() == null) {
            return;
        }
        // Position comes from indexOf, which uses Music.equals, and a song not found (-1) causes
        // no scroll.
        int position = musicAdapter.getData().indexOf(music);
        if (position >= 0) {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * 伴奏暂停回调
     */
    public void onAudioMixingPaused() {
        PaytmLog.debug(TAG, "onAudioMixingPaused");
        if (controlView != null) {
            controlView.onAudioMixingPaused();
        }
        if (musicAdapter != null) {
            // A playing id of 0 marks no song as playing, the same value onAudioMixingPlay uses
            // when there is no current song.
            musicAdapter.setPlayingId(0);
            musicAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 伴奏开始回调
     */
    public void onAudioMixingPlay() {
        PaytmLog.debug(TAG, "onAudioMixingPlay");
        if (controlView != null) {
            controlView.onAudioMixingPlay();
        }
        if (musicAdapter != null) {
            Music current = VoicePartyMusicManager.getInstance().getCurrentPlayingMusic();
            // Marks the manager's current song as playing in the list, or clears the mark when
            // there is none.
            int playId = current != null ? current.id : 0;
            musicAdapter.setPlayingId(playId);
            musicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 伴奏结束回调
     */
    public void onAudioMixingStopped() {
        PaytmLog.debug(TAG, "onAudioMixingStoped");
        if (controlView != null) {
            controlView.onAudioMixingStoped();
        }
        if (musicAdapter != null) {
            musicAdapter.setPlayingId(0);
            musicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 重置播放控制条
     */
    public void resetControlView() {
        if (controlView != null) {
            // Asks the control bar to send its play-time action, and detachListener calls this
            // before dropping the listener.
            controlView.sendBgmPlayTimeAction();
        }
    }

    /**
     * 统计无参数点击事件
     *
     * @param event
     */
    public void reportClick(String event) {
        EventReporter.reportEvent("my_music_page", event);
    }

    /**
     * 统计带参数点击事件
     *
     * @param event
     */
    public void reportClickWithParams(String event, String... params) {
        EventReporter.reportEventWithParams("my_music_page", event, params);
    }

    /**
     * 设置数据
     *
     * @param isSearch
     * @param selectMusics
     */
    public void setData(boolean isSearch, List<Music> selectMusics) {
        // Needs the views and adapter built by getView and does not null-check them, so it must
        // run after the first getView call.
        PaytmLog.debug(TAG, "setData isSearch = " + isSearch + " selectMusics = " + selectMusics);

        //空数据视图
        musicAdapter.setEmptyView(isSearch ? loadingBar : emptyView);

        // An empty search result keeps the search bar and control bar visible so the query can be
        // changed. An empty saved list hides the search bar, count bar and control bar.
        if (selectMusics == null || selectMusics.isEmpty()) {
            musicAdapter.setNewData(new ArrayList<>());
            searchLayout.setVisibility(isSearch ? View.VISIBLE : View.GONE);
            countBar.setVisibility(View.GONE);
            controlView.setVisibility(isSearch ? View.VISIBLE : View.GONE);
            return;
        }
        //有数据展示播放控制器
        searchLayout.setVisibility(View.VISIBLE);
        // The count bar describes the saved list, so it is hidden while showing search results.
        countBar.setVisibility(isSearch ? View.GONE : View.VISIBLE);
        updateCount(selectMusics.size());
        // The control bar is shown, with an exposure event, only while the manager has a current
        // song.
        if (VoicePartyMusicManager.getInstance().getCurrentPlayingMusic() != null) {
            controlView.setVisibility(View.VISIBLE);
            reportClick("music_playerControl_show");
        } else {
            controlView.setVisibility(View.GONE);
        }
        // Outside a search, the first song of the list becomes the manager's selected song.
        if (!isSearch) {
            VoicePartyMusicManager.getInstance().setSelectedMusic(selectMusics.get(0));
        }
        musicAdapter.setNewData(selectMusics);

        //第一次展示提示选择添加
        if (!isSearch && !CommonSetting.getInstance().isVoicePartyBgmTipShown()) {
            NullSafe.ifPresent(listener, bgmPopListener -> bgmPopListener.onMusicSelected(selectMusics.get(0)));
            CommonSetting.getInstance().saveVoicePartyBgmTipShown(true);
        }
        // Scrolls to the playing song, and does nothing when no song is playing.
        scrollToMusic(VoicePartyMusicManager.getInstance().getCurrentPlayingMusic());
    }

    //重置控制条并移除listener
    public void detachListener() {
        // Resets the control bar first, then drops the listener so later button taps and control
        // events are not forwarded.
        resetControlView();
        listener = null;
    }

    /**
     * Adds the add-music and first-selection callbacks to the control bar's playback callbacks,
     * which the pop forwards one to one.
     */
    public interface BgmPopListener extends VoicePartyBgmControlView.VoicePartyBgmControlListener {
        /**
         * 添加本地音乐
         */
        void onAddLocalMusic();

        /**
         * 选择音乐
         *
         * @param music
         */
        void onMusicSelected(Music music);

    }

}
