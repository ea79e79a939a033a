/*
 * Picks which list row's video should auto-play after a scroll. It scans the visible rows for news
 * items that have a banner and a video frame, and ranks each frame by how much of it is on screen.
 * The chosen frame is told to play from position 0; if no row qualifies, the host is asked to
 * pause. A single lazily created instance holds no state between calls.
 */
package com.galmeto.meshow.dynamic;

import android.graphics.Rect;
import android.widget.AbsListView;

import com.galmeto.future.R;
import com.galmeto.meshow.widget.DynamicContentView;
import com.galmeto.meshow.widget.DynamicImageFrameView;

/**
 * 列表自动播放
 *
 */
public class ListAutoPlayHelper {
        private static ListAutoPlayHelper instance;

        private ListAutoPlayHelper() {
        }

        /**
         * Synchronized so that two concurrent first calls cannot create two instances.
         */
        public static synchronized ListAutoPlayHelper getInstance() {
                if (instance == null) {
                        instance = new ListAutoPlayHelper();
                }
                return instance;
        }

        /**
         * 找到最新可见的视频并播放
         */
    public void playMostVisibleVideo(AbsListView listView, int firstVisibleItem, int visibleItemCount, VideoPlaybackHost host) {
        // A host that refuses auto-play stops the call before any scanning; a null host does not
        // block it.
        if (host != null && !host.canAutoPlay()) {
            return;
        }
        // Negative or out-of-range scroll values end the call with neither play nor pause.
        if (firstVisibleItem < 0 || visibleItemCount < 0 || firstVisibleItem > listView.getCount() - 1 || visibleItemCount > listView.getCount() - 1) {
            return;
        }
        // 0: none found, 1: partly visible, 2: fully visible
        int visibleLevel = 0;
        DynamicImageFrameView userVideoView = null;
        for (int i = firstVisibleItem; i <= visibleItemCount; i++) {
            if (listView == null || listView.getChildAt(i) == null || !(listView.getChildAt(i) instanceof DynamicContentView)) {
                continue;
            }
            DynamicContentView dynamicContentView = (DynamicContentView) listView.getChildAt(i);
            if (dynamicContentView.getUserNews() == null || dynamicContentView.getUserNews().banner == null) {
                continue;
            }
            DynamicImageFrameView videoView = (DynamicImageFrameView) dynamicContentView.findViewById(R.id.image_frame_view);
            if (videoView == null) {
                continue;
            }

            Rect videoViewDrawRect = new Rect();
            videoView.getLocalVisibleRect(videoViewDrawRect);
            int height = videoView.getHeight();
            // Fully visible means the local visible rect spans the whole frame height, with top 0
            // and bottom equal to the height. The first fully visible frame wins, and a later one
            // replaces it only if it is already playing, so a playing video keeps priority.
            if (videoViewDrawRect.top >= 0 && videoViewDrawRect.top < height
                    && videoViewDrawRect.bottom > 0 && videoViewDrawRect.bottom <= height
                    && videoViewDrawRect.bottom - videoViewDrawRect.top == height) {
                if (visibleLevel != 2 || videoView.isVideoPlaying()) {
                    userVideoView = videoView;
                    visibleLevel = 2;
                }
                continue;
            }
            // Partly visible frames count only until a fully visible one is found, and again the
            // first wins unless a later one is playing. Example: row A partly visible, B fully
            // visible, and C fully visible and playing, picks C.
            if (videoViewDrawRect.top >= 0 && videoViewDrawRect.top <= height) {
                if (visibleLevel != 2 && (visibleLevel != 1 || videoView.isVideoPlaying())) {
                    userVideoView = videoView;
                    visibleLevel = 1;
                }
            }
        }
        // Pausing needs a host with a player; with no candidate and no such host, nothing happens.
        if (userVideoView != null) {
            userVideoView.playVideo(0L);
        } else if (host != null && host.getVideoPlayer() != null) {
            host.pausePlayback();
        }
    }

}
