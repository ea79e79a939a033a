/*
 * Holds one mic view, its user id and the owning PushMicLayout; when a non-null region arrives, it
 * posts a RegionPlacer to that layout's main thread to place the view.
 */
package com.galmeto.meshow.push.bottombar;

import android.view.View;

import com.galmeto.meshow.room.onmic.MicTemplateManager;

class MicViewRegionCallback implements MicTemplateManager.RegionCallback {
        final View view;
        final long userId;
        final PushMicLayout owner;

        MicViewRegionCallback(PushMicLayout owner, View view, long userId) {
            this.owner = owner;
            this.view = view;
            this.userId = userId;
        }

        @Override
        public void onRegion(MicTemplateManager.Region region) {
            if (region != null) {
                owner.runOnMainThread(new RegionPlacer(this, region));
            }
        }
    }
