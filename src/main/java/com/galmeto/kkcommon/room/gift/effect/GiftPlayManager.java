/*
 * Queues and plays gift animations on two background threads. Ordinary SVGA and video gifts go
 * through playGift: a request equal to one still waiting is merged into it; otherwise it sits in
 * pendingQueue while downloadHolder fetches its resource and music, then moves to playQueue, which
 * GiftPlayThread plays one holder at a time. Special effects must already be local files, so they
 * skip the download and go straight to specialQueue, which SpecialEffectThread drains. Each thread
 * blocks on its own lock between items and wakes when a player's finish callback or tryPlay
 * notifies it. Both threads share the paused flag set by the show and stop methods, and release
 * ends them for good.
 */
package com.galmeto.kkcommon.room.gift.effect;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.shop.Car;
import com.galmeto.kkcommon.sns.download.FileDownloadManager;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.TaskExecutor;
import com.opensource.svgaplayer.SVGADrawable;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GiftPlayManager {

    private GiftHolderFactory holderFactory;
    private ConcurrentLinkedQueue<GiftPlayHolder> pendingQueue;
    private ConcurrentLinkedQueue<GiftPlayHolder> playQueue;
    private ConcurrentLinkedQueue<GiftPlayHolder> specialQueue;
    private GiftPlayThread giftThread;
    private SpecialEffectThread specialThread;
    /**
     * Shared by both play threads. While it is true they leave their queues untouched and go back
     * to waiting, so queued items wait for showPlay or showSpecialEffect.
     */
    private boolean paused = false;

    public GiftPlayManager(Context context, RelativeLayout holder) {
        holderFactory = new GiftHolderFactory(context, holder);

        pendingQueue = new ConcurrentLinkedQueue<>();
        playQueue = new ConcurrentLinkedQueue<>();
        specialQueue = new ConcurrentLinkedQueue<>();

        giftThread = new GiftPlayThread();
        specialThread = new SpecialEffectThread();

        giftThread.start();
        specialThread.start();
    }

    /**
     * Drains playQueue one holder at a time. Each loop takes the lock, plays the head holder and
     * waits until the player's finish callback notifies, so the next gift starts only after the
     * current one ends.
     */
    private class GiftPlayThread extends Thread {

        private volatile boolean running = true;
        private volatile Object lock = new Object();

        /**
         * notify needs the lock held. Since the run loop holds the lock except inside wait, this
         * only gets through once the thread is waiting.
         */
        private void notifyContinue() {
            Logger.logDebug("GiftPlayManager", "GiftPlayThread notifyContinue");
            synchronized (lock) {
                lock.notify();
            }
        }

        /**
         * The interrupt makes the pending wait throw InterruptedException, which ends run; the
         * thread cannot be started again.
         */
        public void stopPlay() {
            Logger.logDebug("GiftPlayManager", "GiftPlayThread stopPlay");
            running = false;
            interrupt();
        }

        /**
         * Wakes the thread only when no ordinary player is busy and something is queued. While a
         * gift is still playing, its finish callback does the wake-up instead.
         */
        public void tryPlay() {
            Logger.logDebug("GiftPlayManager", "GiftPlayThread tryPlay  isPlaying = " + holderFactory.isPlaying() + " mPlayingQueue.size = " + (playQueue != null ? "" + playQueue.size() : "null"));
            if (!holderFactory.isPlaying() && playQueue != null && playQueue.size() > 0) {
                notifyContinue();
            }
        }

        @Override
        public void run() {

            try {
                while (running) {
                    synchronized (lock) {
                        if (playQueue != null && playQueue.size() > 0 && !paused) {
                            GiftPlayHolder playHolder = playQueue.poll();
                            if (playHolder != null) {
                                holderFactory.getPlayer(playHolder.getEffectType()).play(playHolder, () -> {
                                    Logger.logDebug("GiftPlayManager", "GiftPlayThread run GiftPlayCallback");

                                    notifyContinue();
                                });
                                // wait releases the lock while the animation plays, which lets
                                // playGift merge or enqueue holders in the meantime.
                                lock.wait();
                            }
                        } else {
                            // Empty queue or paused: sleep until tryPlay or a finish callback
                            // notifies, then check again.
                            lock.wait();
                        }
                    }
                }
            } catch (InterruptedException e) {
                running = false;
            }
        }
    }

    /**
     * Same loop as GiftPlayThread, but over specialQueue, using the special players and
     * isSpecialPlaying.
     */
    private class SpecialEffectThread extends Thread {

        private volatile boolean running = true;
        private volatile Object lock = new Object();

        private void notifyContinue() {
            Logger.logDebug("GiftPlayManager", "SpecialEffectThread notifyContinue");
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        public void stopPlay() {
            Logger.logDebug("GiftPlayManager", "SpecialEffectThread stopPlay");
            running = false;
            interrupt();
        }

        public void tryPlay() {
            Logger.logDebug("GiftPlayManager", "SpecialEffectThread tryPlay " +
                    " isSpecialEffectPlaying = " + holderFactory.isSpecialPlaying() +
                    " mSpecialEffectPlayingQueue.size = " + (specialQueue != null ? "" + specialQueue.size() : "null"));
            if (!holderFactory.isSpecialPlaying() && specialQueue != null && specialQueue.size() > 0) {
                notifyContinue();
            }
        }

        @Override
        public void run() {

            try {
                while (running) {
                    synchronized (lock) {
                        Logger.logDebug("GiftPlayManager", "SpecialEffectThread run mSpecialEffectPlayingQueue.size() = " + (specialQueue != null ? specialQueue.size() : "null"));
                        if (specialQueue != null && specialQueue.size() > 0 && !paused) {

                            GiftPlayHolder specialEffectHolder = specialQueue.poll();
                            if (specialEffectHolder != null) {
                                holderFactory.getPlayer(specialEffectHolder.getEffectType()).play(specialEffectHolder, () -> {
                                    Logger.logDebug("GiftPlayManager", "GiftPlayThread run GiftPlayCallback");
                                    notifyContinue();
                                });
                                lock.wait();
                            }
                        } else {
                            lock.wait();
                        }
                    }
                }
            } catch (InterruptedException e) {
                running = false;
            }
        }
    }

    /**
     * Special effects are never downloaded: a null format, an empty path or a missing file drops
     * the request at once. The holder is built and queued on the TaskExecutor, and
     * showSpecialEffect then unpauses and wakes the special thread.
     */
    public void playSpecialEffect(@NonNull Car.MediaFormat effectType,
                                  @NonNull String resPath,
                                  @Nullable String musicPath,
                                  @Nullable Consumer<SVGADrawable> modifer) {
        Logger.logDebug("GiftPlayManager", "playSpecialEffect" +
                " effectType = " + effectType +
                " resPath = " + resPath +
                " musicPath = " + musicPath +
                " modifer = " + modifer);
        if (effectType == null ||
                TextUtils.isEmpty(resPath)
                || !AppUtil.fileExists(resPath)) {
            return;
        }
        TaskExecutor.getInstance().execute(() -> {
            NullSafe.ifPresent(specialQueue, specialEffectPlayingQueue -> {
                specialEffectPlayingQueue.offer(holderFactory.createSpecialHolder(effectType, resPath, musicPath, modifer));
                showSpecialEffect();
            });

        });
    }

    public void playSvgaGift(int giftId, long giftVersion, int count, String resUrl, String musicUrl) {
        Logger.logDebug("GiftPlayManager", "playSvgaGift giftId = " + giftId + " giftVersion = " + giftVersion +
                " resUrl = " + resUrl + " musicUrl = " + musicUrl);
        playGift(holderFactory.createHolder(GiftEffectType.svga, giftId, giftVersion, count, resUrl, musicUrl));
    }

    public void playVideoGift(int giftId, long giftVersion, int count, String resUrl) {
        Logger.logDebug("GiftPlayManager", "playVideoGift giftId = " + giftId + " giftVersion = " + giftVersion +
                " resUrl = " + resUrl);
        // Video gifts are created without a music URL.
        playGift(holderFactory.createHolder(GiftEffectType.video, giftId, giftVersion, count, resUrl, null));
    }

    /**
     * Runs on the TaskExecutor under giftThread.lock, which the play thread gives up only while
     * waiting, so the lookup and merge cannot overlap a poll. Example: gift 12 with giftCount 3 is
     * still pending and a new request for 2 arrives; the result is one holder with giftCount 5 and
     * the loops of both added, the new holder is dropped and nothing new is downloaded.
     */
    private void playGift(GiftPlayHolder giftPlayHolder) {
        Logger.logDebug("GiftPlayManager", "playGift giftPlayHolder = " + giftPlayHolder);
        if (giftPlayHolder == null) {
            return;
        }

        TaskExecutor.getInstance().execute(() -> {
            synchronized (giftThread.lock) {
            NullSafe.ifPresentOrElse(findHolder(giftPlayHolder),
                    checkHolder -> {
                        Logger.logDebug("GiftPlayManager", "playGift check result in the queue");

                        checkHolder.giftCount += giftPlayHolder.giftCount;
                        checkHolder.loops += giftPlayHolder.loops;
                    },
                    () -> {
                        Logger.logDebug("GiftPlayManager", "playGift check result out of queue and start download");
                        // Placed in pendingQueue before the download starts, so requests arriving
                        // during the download find it and merge into it.
                        pendingQueue.offer(giftPlayHolder);

                        downloadHolder(giftPlayHolder,
                                successDownloadPlayHolder -> {
                                    Logger.logDebug("GiftPlayManager", "playGift download playholer success ");

                                    // The move from pending to playing happens under the lock, so
                                    // findHolder in playGift always finds the holder in one of the
                                    // two queues.
                                    synchronized (giftThread.lock) {
                                        removePending(successDownloadPlayHolder);
                                        playQueue.offer(successDownloadPlayHolder);
                                    }

                                    // Called after leaving the lock. If a gift is playing this
                                    // does nothing, and the new holder is taken when that gift
                                    // ends.
                                    giftThread.tryPlay();
                                },
                                errorDownloadPlayHolder -> {
                                    Logger.logDebug("GiftPlayManager", "playGift download playholer failed ");

                                    // A failed download just drops the request, and nothing is
                                    // played for it.
                                    removePending(errorDownloadPlayHolder);
                                }
                        );
                    }
            );
            }
        });
    }

    /**
     * Calls successCallback once the resource file exists and the music file either exists or is
     * not needed; a failed music download also counts as success. A null holder, source or
     * resource path, or a failed resource download, goes to failedCallback. The resource is always
     * fetched before the music.
     */
    private void downloadHolder(GiftPlayHolder giftPlayHolder,
                                Consumer<GiftPlayHolder> successCallback,
                                Consumer<GiftPlayHolder> failedCallback) {
        Logger.logDebug("GiftPlayManager", "download playHolder = " + giftPlayHolder +
                " successCallback = " + successCallback + " failedCallback = " + failedCallback
        );
        if (giftPlayHolder == null
                || giftPlayHolder.getSource() == null
                || giftPlayHolder.getResPath() == null) {
            NullSafe.ifPresent(failedCallback, consumer -> consumer.accept(giftPlayHolder));
            return;
        }

        // A resource file already on disk is reused without a network request.
        if (fileExists(giftPlayHolder.getResPath())) {
            if (TextUtils.isEmpty(giftPlayHolder.getMusicUrl())) {
                NullSafe.ifPresent(successCallback, consumer -> consumer.accept(giftPlayHolder));
                return;
            }

            if (fileExists(giftPlayHolder.getMusicPath())) {
                // Already downloaded
                NullSafe.ifPresent(successCallback, consumer -> consumer.accept(giftPlayHolder));
                return;
            }

            // A failed music download deletes the partial file but still reports success, so the
            // holder still moves on to the play queue.
            FileDownloadManager.getInstance().download(giftPlayHolder.getMusicUrl(), giftPlayHolder.getMusicPath(), new DownloadCallback(
                    giftPlayHolder,
                    successCallback,
                    failedCallback
            ) {

                @Override
                public void onDownloadSuccess(String downloadUrl, String saveFile) {
                    NullSafe.ifPresent(getSuccessCallback(), consumer -> consumer.accept(getPlayHolder()));
                }

                @Override
                public void onDownloading(String downloadUrl, int progress) {
                    Logger.logDebug("GiftPlayManager", "download music onDownloading downloadUrl = " + downloadUrl + " progress = " + progress);
                }

                @Override
                public void onDownloadFailed(String downloadUrl) {
                    deleteFile(getPlayHolder().getMusicPath());

                    NullSafe.ifPresent(getSuccessCallback(), consumer -> consumer.accept(getPlayHolder()));
                }
            });
        } else {
            FileDownloadManager.getInstance().download(giftPlayHolder.resUrl, giftPlayHolder.getResPath(), new DownloadCallback(giftPlayHolder, successCallback, failedCallback) {
                @Override
                public void onDownloadSuccess(String downloadUrl, String saveFile) {
                    NullSafe.ifPresentOrElse(getPlayHolder(),
                            resSuccessPlayHolder -> {
                                Logger.logDebug("GiftPlayManager", "download Res onDownloadSuccess " +
                                        " downloadUrl = " + downloadUrl +
                                        "  resSuccessPlayHolder = " + resSuccessPlayHolder);
                                // Once the resource arrives, music is fetched only when a URL is
                                // set and the file is not already on disk.
                                // GiftMusicDownloadCallback then reports the result through the
                                // same callbacks.
                                if (!TextUtils.isEmpty(resSuccessPlayHolder.getMusicUrl()) && !fileExists(resSuccessPlayHolder.getMusicPath())) {
                                    FileDownloadManager.getInstance().download(resSuccessPlayHolder.getMusicUrl(), resSuccessPlayHolder.getMusicPath(), new GiftMusicDownloadCallback(
                                            GiftPlayManager.this,
                                            resSuccessPlayHolder,
                                            getSuccessCallback(),
                                            getFailedCallback()
                                    ));
                                } else {
                                    NullSafe.ifPresent(getSuccessCallback(), consumer ->
                                            consumer.accept(resSuccessPlayHolder));
                                }
                            },
                            () -> Logger.logDebug("GiftPlayManager", "download Res onDownloadSuccess "
                                    + " downloadUrl = " + downloadUrl
                                    + "  resSuccessPlayHolder is null"));
                }

                @Override
                public void onDownloading(String downloadUrl, int progress) {
                    Logger.logDebug("GiftPlayManager", "download res onDownloading downloadUrl = " + downloadUrl + " progress = " + progress);
                }

                @Override
                public void onDownloadFailed(String downloadUrl) {
                    Logger.logDebug("GiftPlayManager", "download Res onDownloadFailed downloadUrl = " + downloadUrl + " getPlayHolder() = " + getPlayHolder());
                    // The partial resource file is deleted so a later request does not find it
                    // through fileExists and treat it as cached.
                    deleteFile(getPlayHolder().getResPath());

                    NullSafe.ifPresent(getFailedCallback(), consumer -> consumer.accept(getPlayHolder()));
                }
            });
        }
    }

    /**
     * Removal uses GiftPlayHolder.equals, the same match findHolder uses.
     */
    private void removePending(GiftPlayHolder holder) {
        if (holder == null) return;
        if (pendingQueue.contains(holder)) {
            pendingQueue.remove(holder);
        }
    }

    /**
     * A null or empty path counts as missing.
     */
    private boolean fileExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists();
    }

    private GiftPlayHolder findPending(GiftPlayHolder holder) {
        if (holder == null) {
            return null;
        }

        for (GiftPlayHolder prev : pendingQueue) {
            if (prev != null && prev.equals(holder)) {
                return prev;
            }
        }

        return null;
    }

    private GiftPlayHolder findInPlayQueue(GiftPlayHolder holder) {
        if (holder == null) {
            return null;
        }

        for (GiftPlayHolder prev : playQueue) {
            if (prev != null && prev.equals(holder)) {
                return prev;
            }
        }

        return null;
    }

    /**
     * The pending queue is searched first, then the play queue. A holder already handed to a
     * player is in neither, so a repeat of that gift starts a new holder.
     */
    private GiftPlayHolder findHolder(GiftPlayHolder holder) {
        GiftPlayHolder res = null;
        res = findPending(holder);
        if (res == null) {
            res = findInPlayQueue(holder);
        }

        return res;
    }

    /**
     * Carries the holder and both consumers, so each download listener can forward its outcome to
     * the caller's callbacks.
     */
    abstract static class DownloadCallback implements FileDownloadManager.DownloadListener {

        private GiftPlayHolder playHolder;
        private Consumer<GiftPlayHolder> successCallback;
        private Consumer<GiftPlayHolder> failedCallback;

        public DownloadCallback(GiftPlayHolder playHolder, Consumer<GiftPlayHolder> successCallback, Consumer<GiftPlayHolder> failedCallback) {
            this.playHolder = playHolder;
            this.successCallback = successCallback;
            this.failedCallback = failedCallback;
        }

        public Consumer<GiftPlayHolder> getFailedCallback() {
            return failedCallback;
        }

        public GiftPlayHolder getPlayHolder() {
            return playHolder;
        }

        public Consumer<GiftPlayHolder> getSuccessCallback() {
            return successCallback;
        }

    }

    /**
     * Package-private because GiftMusicDownloadCallback calls it. A null or empty path and a
     * missing file are ignored.
     */
    final void deleteFile(String path) {
        Logger.logDebug("GiftPlayManager", "deleteFile filePath = " + path);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Players are paused, hidden and reset first, then the three queues are cleared and both
     * threads stopped. The threads are not restarted, so the manager cannot play again after this.
     */
    public void release() {
        Logger.logDebug("GiftPlayManager", "release");
        stopAndRelease();

        NullSafe.ifPresent(pendingQueue, queue -> queue.clear());
        NullSafe.ifPresent(playQueue, queue -> queue.clear());
        NullSafe.ifPresent(specialQueue, queue -> queue.clear());
        NullSafe.ifPresent(giftThread, thread -> thread.stopPlay());
        NullSafe.ifPresent(specialThread, thread -> thread.stopPlay());
    }

    /**
     * Clears paused, shows every player and wakes only the ordinary gift thread.
     */
    public void showPlay() {
        Logger.logDebug("GiftPlayManager", "showPlay");
        paused = false;
        NullSafe.ifPresent(holderFactory, holder -> holder.showAll());
        NullSafe.ifPresent(giftThread, thread -> thread.tryPlay());
    }

    /**
     * Clears the shared paused flag too, so ordinary gifts resume as well, although only the
     * special thread is woken here.
     */
    public void showSpecialEffect() {
        Logger.logDebug("GiftPlayManager", "showSpecialEffect");
        paused = false;
        NullSafe.ifPresent(holderFactory, holder -> holder.showAll());
        NullSafe.ifPresent(specialThread, thread -> thread.tryPlay());
    }

    /**
     * Sets paused so neither thread takes new items, then stops and hides every player. Queued
     * holders stay until showPlay.
     */
    public void stopAndHidePlay() {
        Logger.logDebug("GiftPlayManager", "stopAndHidePlay");
        paused = true;
        NullSafe.ifPresent(holderFactory, holder -> holder.hideAll());
    }

    /**
     * Like stopAndHidePlay, but the factory's release also resets the video players.
     */
    public void stopAndRelease() {
        Logger.logDebug("GiftPlayManager", "stopAndRelease");
        paused = true;
        NullSafe.ifPresent(holderFactory, holder -> holder.release());
    }
}
