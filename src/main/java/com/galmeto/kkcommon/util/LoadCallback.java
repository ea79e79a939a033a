package com.galmeto.kkcommon.util;

import com.galmeto.kkcommon.util.loader.LoadedResource;

/**
 * Told when AnimatedPngLoader has loaded a resource, or could not (the resource is then null).
 */
public abstract class LoadCallback {

    public void onSuccess(LoadedResource resource) {
    }

    public void onFailed(LoadedResource resource) {
    }
}
