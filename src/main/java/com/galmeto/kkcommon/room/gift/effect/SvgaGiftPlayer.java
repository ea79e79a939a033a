/*
 * Plays an SVGA animation gift, with optional background music, in a full-size view that is added
 * to a given container. play() checks that no gift is playing and that the holder's file exists,
 * then decodes that file with the SVGA parser. When parsing succeeds, it moves to the handler's
 * thread, hands the drawable to the holder's consumers, and starts the animation and the music.
 * The playing flag is the only guard against overlapping plays: play() sets it and only stopPlay()
 * clears it. View work goes through runOnUiThread, so callers may come from any thread.
 */
package com.galmeto.kkcommon.room.gift.effect;

import android.content.Context;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.paytm.pgsdk.PaytmLog;

import java.io.BufferedInputStream;
import java.io.FileInputStream;

public class SvgaGiftPlayer implements GiftPlayer {
    public SvgaGiftPlayer(Context context, RelativeLayout container) {
        this.context = context;
        this.container = container;
        // The handler is bound to the looper of the constructing thread, so work posted by
        // runOnUiThread runs there; the constructor must therefore be called on a thread that has
        // a looper, normally the main thread.
        handler = new Handler(Looper.myLooper());
        initSvgaView();
    }

    final static String TAG = "p1";
    private RelativeLayout container;
    private Context context;
    /**
     * Volatile so that a write on one thread is seen by play(), stop() and the parser callbacks,
     * which may run on other threads.
     */
    private volatile SVGAImageView svgaView;
    private volatile SVGAParser parser;
    /**
     * Set in play() before decoding and cleared only in stopPlay(); while it is true, further
     * play() calls are dropped.
     */
    private volatile boolean playing = false;
    private AsyncPlayer musicPlayer;
    private Handler handler;


    private void stopMusic() {
        PaytmLog.debug(TAG, "stopMusic");
        // Does nothing until playMusic has created the player, since the player is created lazily
        // on first use.
        NullSafe.ifPresent(musicPlayer, player -> musicPlayer.stop());
    }


    /**
     * A parse completion that carries the holder and finish action of one play() call, so that the
     * anonymous subclass in play() can reach them from onComplete and onError.
     */
    private abstract class SvgaPlayCallback implements SVGAParser.ParseCompletion {
        public SvgaPlayCallback(SvgaGiftHolder holder, Action callback) {
            this.holder = holder;
            this.callback = callback;
        }

        private SvgaGiftHolder holder;
        private Action callback;

        public Action getCallback() {
            return callback;
        }

        public SvgaGiftHolder getHolder() {
            return holder;
        }
    }

    /**
     * Returns the player to idle: it stops the animation and clears the drawable so the last frame
     * is not left on screen, stops the music, and drops every pending runnable and message on the
     * handler, including queued runOnUiThread work. Last, it clears playing so that the next
     * play() is accepted.
     */
    final void stopPlay() {
        PaytmLog.debug(TAG, "stopPlay");
        runOnUiThread(() -> {
            if (svgaView != null) {
                svgaView.stopAnimation();
                svgaView.setImageDrawable(null);
            }
            stopMusic();
            handler.removeCallbacksAndMessages(null);
            playing = false;
        });
    }

    /**
     * Ready only for an SvgaGiftHolder whose local path names an existing file; a null holder or
     * any other holder type is not ready.
     */
    private boolean isSvgaReady(GiftPlayHolder holder) {
        if (holder != null && holder instanceof SvgaGiftHolder) {
            return AppUtil.fileExists(holder.getPath());
        } else {
            return false;
        }
    }

    private void initSvgaView() {
        if (container != null && context != null) {
            svgaView = new SVGAImageView(context);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            svgaView.setLayoutParams(rlp);
            // Defaults to a single loop; play() replaces this with the holder's loop count.
            svgaView.setLoops(1);
            container.addView(svgaView);
        }
    }

    /**
     * Ids of zero or below post nothing. For example, postGiftStart(0) is a no-op, while
     * postGiftStart(12) posts a CustomEvent built from 12 and -65416.
     */
    final void postGiftStart(int id) {
        if (id > 0)
            EventBusHelper.postCustomEvent(new CustomEvent<Integer>(id, -65416));
    }

    final void postGiftEnd(int id) {
        if (id > 0)
            EventBusHelper.postCustomEvent(new CustomEvent<Integer>(id, -65417));
    }

    final void playMusic(String musicPath) {
        PaytmLog.debug(TAG, "playMusic  musicPath = " + musicPath);
        // A null or empty path returns at once, and music also needs the music setting to be on.
        // The AsyncPlayer is created on first use and then reused; with looping false it plays the
        // file once on the music stream, and a new play() on it stops any sound it is still
        // playing.
        if (TextUtils.isEmpty(musicPath)) {
            return;
        }
        if (CommonSetting.getInstance().isMusicEnabled()) {
            Logger.logDebug(TAG, "playMusic start play music musicPath = " + musicPath);
            NullSafe.runIfNull(musicPlayer, () -> musicPlayer = new AsyncPlayer("SvgaMusicPlayer"));
            NullSafe.ifPresent(musicPlayer, player -> player.play(KKCommonApplication.getContext(), Uri.parse(musicPath), false, AudioManager.STREAM_MUSIC));
        }
    }

    /**
     * On the main thread the task runs inline; otherwise it is posted to the handler's looper and
     * this method returns before the task runs.
     */
    private void runOnUiThread(Runnable handler) {
        if (AppUtil.isMainThread()) {
            handler.run();
        } else if (this.handler != null) {
            this.handler.post(handler);
        }
    }

    public void show() {
        runOnUiThread(() -> {
            NullSafe.ifPresent(svgaView, view -> view.setVisibility(View.VISIBLE));
        });
    }

    public void stop() {
        stopPlay();
    }

    @Override
    public void play(GiftPlayHolder holder, Action callback) {
        PaytmLog.debug(TAG, "play holder = " + holder + " isPlaying = " + playing + " callback = " + callback);
        // A call made while a gift is playing returns at once, and its callback is not run.
        if (playing) {
            return;
        }


        // If the view was never created (null container or context) or the file is missing, the
        // callback runs at once and playing stays false.
        if (svgaView == null || !isSvgaReady(holder)) {
            NullSafe.ifPresent(callback, action -> action.run());
            return;
        }

        playing = true;
        try {
            // The parser is built once on the app context and reused for later gifts.
            if (parser == null) {
                parser = new SVGAParser(AppUtil.getAppContext());
            }
            SvgaPlayCallback svgaPlayCallback = new SvgaPlayCallback((SvgaGiftHolder) holder, callback) {
                @Override
                public void onError() {
                    // When a callback was given, a decode error resets the player and then runs
                    // the callback.
                    NullSafe.ifPresent(getCallback(), action -> {
                        stopPlay();
                        action.run();
                    });
                }

                @Override
                public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                    PaytmLog.debug(TAG, "play ParseCompletion onComplete");

                    // The parser may call back off the main thread, so all view work is moved to
                    // the handler's thread. The view's animation callback is given this player,
                    // the holder and the finish action.
                    runOnUiThread(() -> {
                        svgaView.setCallback(new com.galmeto.kkcommon.room.gift.effect.SvgaPlayCallback(SvgaGiftPlayer.this, (SvgaGiftHolder) holder, callback));
                        SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                        // Each consumer registered on the holder receives the drawable before it
                        // is set on the view and started.
                        if (getHolder().getCallbacks() != null && getHolder().getCallbacks().size() > 0) {
                            for (Consumer<SVGADrawable> c : getHolder().getCallbacks()) {
                                c.accept(drawable);
                            }
                        }
                        svgaView.setVisibility(View.VISIBLE);
                        // The loop count comes from the holder and replaces the default of 1 set
                        // in initSvgaView.
                        svgaView.setLoops(getHolder().getLoops());

                        svgaView.setImageDrawable(drawable);
                        // Posts the -65417 event for the gift id just before the animation starts;
                        // a non-positive id posts nothing.
                        postGiftEnd(getHolder().giftId);
                        svgaView.startAnimation();
                        playMusic(getHolder().getMusicPath());
                    });

                }
            };
            // A missing or unreadable file throws here and lands in the catch below, which resets
            // the player and runs the callback when one was given.
            FileInputStream fis = new FileInputStream(holder.getPath());
            BufferedInputStream bis = new BufferedInputStream(fis);

            parser.decodeFromInputStream(bis, holder.getPath(), svgaPlayCallback, true);
        } catch (Exception e) {
            e.printStackTrace();
            NullSafe.ifPresent(callback, action -> {
                stopPlay();
                action.run();
            });
        }
    }

    public void hide() {
        runOnUiThread(() -> {
            NullSafe.ifPresent(svgaView, view -> view.setVisibility(View.GONE));
        });
    }

    /**
     * Reads the volatile flag that play() sets and stopPlay() clears.
     */
    public boolean isPlaying() {
        return playing;
    }

    /**
     * A static base for SVGA animation callbacks that holds a holder and an action; because it is
     * static, it keeps no reference to a player instance.
     */
    abstract static class SvgaCallbackBase implements SVGACallback {
        public SvgaCallbackBase(SvgaGiftHolder holder, Action callback) {
            this.holder = holder;
            this.callback = callback;
        }

        private SvgaGiftHolder holder;
        private Action callback;

        public Action getCallback() {
            return callback;
        }

        public SvgaGiftHolder getHolder() {
            return holder;
        }
    }
}
