/*
 * Keeps three music lists as a process-wide Observable singleton: songs found by a local scan, a
 * saved playlist capped at 50 that is persisted through CommonSetting, and the current song, which
 * is also persisted. scanMusics scans once asynchronously and sends the scanned list to observers;
 * while a scan runs, readers see null or empty. The two search methods filter a list by name in a
 * SearchMusicTask and return the result to a weakly held callback. The pickNextSong methods move
 * the current song through the saved list according to a BgmPlayMode.
 */
package com.galmeto.meshow.room.UI.vert.mgr.voiceparty;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.struct.Music;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.RandomUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.Executors;

public class VoicePartyMusicManager extends Observable {

    private static final String TAG = VoicePartyMusicManager.class.getSimpleName();

    /**
     * volatile so that the write in the scan callback is seen by readers on other threads. While
     * it is true, getScannedMusics returns null, isSavedMusicsEmpty reports true and
     * searchFromAllMusics answers null.
     */
    private volatile boolean mIsScanning;
    /**
     * Held in memory only, never persisted.
     */
    private Music selectedMusic;

    /**
     * Always the same list object, refilled in place, and that object is what observers receive.
     */
    private List<Music> mScannedMusics = new ArrayList<>();

    /**
     * Starts empty in memory; only getSavedMusics loads the persisted list. Methods such as
     * pickNextSong or getSavedMusicCount therefore see nothing until getSavedMusics or saveMusics
     * has filled it.
     */
    private List<Music> mSavedMusics = new ArrayList<>();

    /**
     * Restored from CommonSetting when the singleton is first created.
     */
    private Music mCurrentPlayingMusic = CommonSetting.getInstance().getCurrentPlayingMusic();

    /**
     * The holder class is initialised on first call, which gives lazy, thread-safe creation
     * through class loading.
     */
    public static VoicePartyMusicManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Persists both the emptied playlist and a null current song.
     */
    public void clearSavedMusics() {
        if (mSavedMusics != null) {
            mSavedMusics.clear();
        }
        CommonSetting.getInstance().setSavedMusics(mSavedMusics);
        mCurrentPlayingMusic = null;
        CommonSetting.getInstance().setCurrentPlayingMusic(mCurrentPlayingMusic);
    }

    /**
     * sequential advances cyclically: with [A,B,C], B gives (1+1)%3=2, so C, and C gives
     * (2+1)%3=0, so A. A current song not found by indexOf restarts at A. singleLoop keeps the
     * current song even if it is not in the list, and picks the first only when current is null.
     * random may pick the same song again. The result is persisted.
     */
    public Music pickNextSong(BgmPlayMode playMode) {
        Logger.logDebug(TAG, "getNextSong playMode = " + playMode);
        if (playMode == null || mSavedMusics == null || mSavedMusics.size() == 0) {
            return null;
        }
        switch (playMode) {
            case sequential:
                if (mCurrentPlayingMusic == null) {
                    mCurrentPlayingMusic = mSavedMusics.get(0);
                } else {
                    int index = mSavedMusics.indexOf(mCurrentPlayingMusic);
                    if (index < 0){
                        mCurrentPlayingMusic = mSavedMusics.get(0);
                    }else {
                        mCurrentPlayingMusic = mSavedMusics.get((index + 1) % mSavedMusics.size());
                    }
                }
                break;
            case singleLoop:
                if (mCurrentPlayingMusic == null) {
                    mCurrentPlayingMusic = mSavedMusics.get(0);
                }
                break;
            case random:
                mCurrentPlayingMusic = mSavedMusics.get(RandomUtil.nextInt(mSavedMusics.size()));
                break;
        }
        CommonSetting.getInstance().setCurrentPlayingMusic(mCurrentPlayingMusic);
        Logger.logDebug(TAG, "getNextSong after mCurrentPlayingMusic = " + mCurrentPlayingMusic);
        return mCurrentPlayingMusic;

    }

    /**
     * Same as pickNextSong except that singleLoop also advances like sequential. For example, with
     * [A,B] and current A, it gives B instead of repeating A.
     */
    public Music pickNextSongLooped(BgmPlayMode playMode) {
        Logger.logDebug(TAG, "getNextSong playMode = " + playMode);
        if (playMode == null || mSavedMusics == null || mSavedMusics.size() == 0) {
            return null;
        }
        switch (playMode) {
            case sequential:
            case singleLoop:
                if (mCurrentPlayingMusic == null) {
                    mCurrentPlayingMusic = mSavedMusics.get(0);
                } else {
                    int index = mSavedMusics.indexOf(mCurrentPlayingMusic);
                    if (index < 0){
                        mCurrentPlayingMusic = mSavedMusics.get(0);
                    }else {
                        mCurrentPlayingMusic = mSavedMusics.get((index + 1) % mSavedMusics.size());
                    }
                }
                break;
            case random:
                mCurrentPlayingMusic = mSavedMusics.get(RandomUtil.nextInt(mSavedMusics.size()));
                break;
        }
        CommonSetting.getInstance().setCurrentPlayingMusic(mCurrentPlayingMusic);
        Logger.logDebug(TAG, "getNextSong after mCurrentPlayingMusic = " + mCurrentPlayingMusic);
        return mCurrentPlayingMusic;

    }

    public Music getCurrentPlayingMusic() {
        Logger.logDebug(TAG, "getCurrentPlayingMusic mCurrentPlayingMusic = " + mCurrentPlayingMusic);
        return mCurrentPlayingMusic;
    }

    public List<Music> getScannedMusics() {
        // Returns the live list rather than a copy, and null while a scan runs.
        return mIsScanning ? null : mScannedMusics;
    }

    public int getSavedMusicCount() {
        return mSavedMusics == null ? 0 : mSavedMusics.size();
    }

    public List<Music> getSavedMusics() {
        // Reloads from CommonSetting only when the list is null or empty, and adopts whatever it
        // returns.
        if (mSavedMusics == null || mSavedMusics.size() <= 0) {
            mSavedMusics = CommonSetting.getInstance().getSavedMusics();
        }
        return mSavedMusics;
    }

    public Music getSelectedMusic() {
        return selectedMusic;
    }

    public boolean isSavedMusicsEmpty() {
        // Reports empty during any scan, even when saved songs exist.
        return mSavedMusics == null || mIsScanning || mSavedMusics.isEmpty();
    }

    public void moveToTopOfSavedMusics(Music music) {
        Logger.logDebug(TAG, "moveToTopFromSavedMusics music = " + music);
        if (music == null || mSavedMusics == null || mSavedMusics.size() == 0) {
            return;
        }
        // Only an item already past the front moves. An item at index 0 or an absent one leaves
        // the order unchanged, but the list is still persisted.
        if (mSavedMusics.indexOf(music) > 0) {
            mSavedMusics.remove(music);
            mSavedMusics.add(0, music);
        }
        CommonSetting.getInstance().setSavedMusics(mSavedMusics);
    }

    public boolean removeFromSavedMusics(Music music) {
        Logger.logDebug(TAG, "removeFromSaveMusics music = " + music);
        if (music == null || mSavedMusics == null || mSavedMusics.size() == 0) {
            return false;
        }
        int index = mSavedMusics.indexOf(music);
        if (index < 0) {
            return false;
        } else {
            // Removes by the index of the first equal item, and persists only when something was
            // removed.
            mSavedMusics.remove(index);
            CommonSetting.getInstance().setSavedMusics(mSavedMusics);
            return true;
        }
    }

    public void saveMusics(List<Music> saveMusics) {
        Logger.logDebug(TAG, "saveMusics saveMusics = " + saveMusics);
        if (saveMusics == null) {
            return;
        }
        // keep at most 50 songs
        if (saveMusics.size() > 50) {
            saveMusics = saveMusics.subList(0, 50);
        }
        if (mSavedMusics == null) {
            mSavedMusics = new ArrayList<>();
        }
        mSavedMusics.clear();
        mSavedMusics.addAll(saveMusics);
        CommonSetting.getInstance().setSavedMusics(mSavedMusics);
    }

    public void scanMusics() {
        Logger.logDebug(TAG, "scanMusics mIsScanning = " + mIsScanning);
        if (mIsScanning) {
            return;
        }
        // After one scan has produced songs, later calls only re-notify the cached list and never
        // rescan.
        if (mScannedMusics.size() > 0) {
            setChanged();
            notifyObservers(mScannedMusics);
            return;
        }
        mIsScanning = true;
        AppUtil.scanLocalMusics(musicList -> {
            Logger.logDebug(TAG, "scanMusics scanResult musicList = " + musicList);
            // A null result leaves the old list as it is, but observers are still notified.
            // setChanged must come first, or Observable skips the notification.
            mIsScanning = false;
            if (musicList != null) {
                mScannedMusics.clear();
                mScannedMusics.addAll(musicList);
            }
            setChanged();
            notifyObservers(mScannedMusics);
        });
    }

    public void searchFromAllMusics(String keyStr, Consumer<List<Music>> callback) {
        Logger.logDebug(TAG, "searchFromAllMusics keyStr = " + keyStr + " callback = " + callback + " mIsScanning = " + mIsScanning + " mMusics = " + mScannedMusics);
        // An empty keyword or a null callback returns without ever calling back. No songs or an
        // active scan answers null at once, on the calling thread.
        if (TextUtils.isEmpty(keyStr) || callback == null) {
            return;
        }
        if (mScannedMusics == null || mScannedMusics.size() == 0 || mIsScanning) {
            NullSafe.ifPresent(callback, consumer -> consumer.accept(null));
        } else {
            // The task gets the live scanned list, whereas the saved-list search below passes a
            // copy.
            new SearchMusicTask(mScannedMusics, keyStr, callback).executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    public void searchFromSavedMusics(String keyStr, Consumer<List<Music>> callback) {
        Logger.logDebug(TAG, "searchFromSavedMusics keyStr = " + keyStr + " callback = " + callback + " mSavedMusics = " + mSavedMusics);
        if (TextUtils.isEmpty(keyStr) || callback == null) {
            return;
        }
        if (mSavedMusics == null || mSavedMusics.size() == 0) {
            NullSafe.ifPresent(callback, consumer -> consumer.accept(null));
        } else {
            // The copy gives the task a snapshot, so later playlist edits do not change what it
            // iterates.
            new SearchMusicTask(new ArrayList<>(mSavedMusics), keyStr, callback).executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    public void setCurrentPlayingMusic(Music music) {
        Logger.logDebug(TAG, "setCurrentPlayingMusic music = " + music);
        mCurrentPlayingMusic = music;
        CommonSetting.getInstance().setCurrentPlayingMusic(music);
    }

    public void setSelectedMusic(Music selectedMusic) {
        this.selectedMusic = selectedMusic;
    }

    private VoicePartyMusicManager() {

    }

    private static final class InstanceHolder {
        public static final VoicePartyMusicManager INSTANCE = new VoicePartyMusicManager();
    }

    /**
     * The varargs params are unused; the list and keyword come from the constructor. AsyncTask
     * runs doInBackground off the main thread and onPostExecute on it.
     */
    static class SearchMusicTask extends AsyncTask<String, Void, List<Music>> {

        private String mKeyword;
        private List<Music> mMusics;
        /**
         * Weak, so a pending search does not keep the callback alive; if it has been collected,
         * the result is dropped. A null callback leaves this null, and NullSafe then skips
         * delivery.
         */
        private WeakReference<Consumer<List<Music>>> mCallbackRef;

        public SearchMusicTask(List<Music> musics, String keyword, Consumer<List<Music>> musicConsumer) {
            this.mMusics = musics;
            this.mKeyword = keyword;
            if (musicConsumer != null) {
                this.mCallbackRef = new WeakReference<>(musicConsumer);
            }
            Logger.logDebug(TAG, "SearchTask doInBackground mMusics = " + mMusics + " mKeyStr = " + mKeyword + " callback =" + musicConsumer);
        }

        @Override
        protected List<Music> doInBackground(String... params) {
            Logger.logDebug(TAG, "doInBackground");
            List<Music> result = null;
            // Null for empty input, but an empty list when nothing matches, so callers can tell
            // the two apart.
            if (mMusics == null || mMusics.size() <= 0 || TextUtils.isEmpty(mKeyword)) {
                return null;
            }
            result = new ArrayList<>();
            for (Music music : mMusics) {
                // A case-insensitive substring test on the name: keyword "LOVE" matches "Lovely
                // Day". Songs with an empty name never match.
                if (!TextUtils.isEmpty(music.name) && music.name.toLowerCase().contains(mKeyword.toLowerCase())) {
                    result.add(music);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Music> music) {
            super.onPostExecute(music);
            Logger.logDebug(TAG, "onPostExecute music = " + music + " mCallbackRef = " + mCallbackRef);
            NullSafe.ifPresent(mCallbackRef, musicWeakReference -> {
                if (musicWeakReference.get() != null) {
                    musicWeakReference.get().accept(music);
                }
            });
        }

    }

}
