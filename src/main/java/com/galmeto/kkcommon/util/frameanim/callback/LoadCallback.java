package com.galmeto.kkcommon.util.frameanim.callback;

import com.galmeto.kkcommon.util.frameanim.FrameAnimation;

/**
 * Told when FrameAnimationLoader has loaded an animation.
 */
public abstract class LoadCallback {

    public abstract void onLoaded(FrameAnimation animation);
}
