/*
 * Load callback for PlayControlView's share icon resource: on failure it puts a fixed drawable on
 * shareImage, and on success it only stores the loaded resource in the view's shareAnimDrawable
 * field, without putting it on screen itself.
 */
package com.galmeto.meshow.main.profile.view;

import com.galmeto.future.R;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.loader.LoadedResource;
import com.galmeto.kkcommon.util.LoadCallback;

class PlayControlListener extends LoadCallback {

    final PlayControlView playControlView;

    PlayControlListener(PlayControlView playControlView) {
        this.playControlView = playControlView;
    }

    @Override
    public void onFailed(LoadedResource resource) {
        playControlView.shareImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.kk_moment_whatapp_icon));
    }

    @Override
    public void onSuccess(LoadedResource resource) {
        playControlView.shareAnimDrawable = resource;
    }
}
