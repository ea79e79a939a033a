package com.galmeto.meshow.push.bottombar;

import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.galmeto.meshow.room.onmic.MicTemplateManager;

class RegionPlacer implements Runnable {
        private final MicViewRegionCallback callback;
        private final MicTemplateManager.Region region;

        RegionPlacer(MicViewRegionCallback callback, MicTemplateManager.Region region) {
            this.callback = callback;
            this.region = region;
        }

        @Override
        public void run() {
            if (callback.view == null)
                return;
            // A view already in micVideoLayout is left alone, so repeated region callbacks never
            // add it twice.
            if (callback.owner.micVideoLayout.indexOfChild(callback.view) >= 0)
                return;
            ((SurfaceView) callback.view).setZOrderMediaOverlay(true);
            callback.owner.micVideoLayout.addView(callback.view);
            // The cast relies on micVideoLayout producing RelativeLayout.LayoutParams for the
            // added view.
            RelativeLayout.LayoutParams layoutParams
                    = (RelativeLayout.LayoutParams) callback.view.getLayoutParams();
            // Region values are percentages of the video size, truncated by integer division. For
            // example, videoWidth 720 and region.width 50 give a width of 360.
            layoutParams.width = callback.owner.videoWidth * region.width / 100;
            layoutParams.height = callback.owner.videoHeight * region.height / 100;
            layoutParams.topMargin = region.y * callback.owner.videoHeight / 100;
            layoutParams.leftMargin = region.x * callback.owner.videoWidth / 100;
            if (callback.owner.joinedUserIds.contains(callback.userId)) {
                // Users in joinedUserIds start at the right edge of the video area.
                layoutParams.leftMargin = callback.owner.videoWidth;
            }
            // Only the first placement of a view for a uid records it and triggers a refresh. Later
            // placements of that view find it in userViews, which stops the refresh from recursing.
            if (callback.owner.userViews.get(callback.userId) != callback.view) {
                callback.owner.userViews.put(callback.userId, callback.view);
                callback.owner.refreshMicLayout();
            }
        }
    }
