package com.galmeto.kkcommon.lifecycle;

/**
 * A view that follows its host activity: it lets go of its bitmaps while the host is paused,
 * decodes them again on resume and frees everything when the host is destroyed.
 */
public interface ActivityLifecycleListener {

    void onActivityPaused();

    void onActivityResume();

    void onActivityDestroy();
}
