package com.galmeto.meshow.main.home;

import android.content.Context;
import android.view.View;

import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;

/**
 * The home screen's floating top bar (top_view), whose tap opens the followed talents who are
 * live. refresh tells the owner whether it is to be shown: to a signed-in user, not to a guest. A
 * paused bar stays out of sight while the list scrolls on, and comes back on resume if shown.
 */
public class TopBarHelper {

    /** Hears whether the bar is to be shown. */
    public interface VisibleListener {
        void onVisibleChanged(boolean visible);
    }

    private final View topBar;
    private VisibleListener visibleListener;
    private boolean shown;
    private boolean paused;

    public TopBarHelper(Context context, View rootView, VisibleListener visibleListener, View.OnClickListener followClickListener) {
        this.topBar = rootView.findViewById(R.id.top_view);
        this.visibleListener = visibleListener;
        if (topBar != null) {
            topBar.setOnClickListener(followClickListener);
        }
        apply();
    }

    public void refresh() {
        if (visibleListener != null) {
            visibleListener.onVisibleChanged(!CommonSetting.getInstance().isLoginRequired());
        }
    }

    public void show() {
        shown = true;
        apply();
    }

    public void hide() {
        shown = false;
        apply();
    }

    public void pause() {
        paused = true;
        apply();
    }

    public void resume() {
        paused = false;
        apply();
    }

    public void release() {
        visibleListener = null;
        if (topBar != null) {
            topBar.setOnClickListener(null);
        }
    }

    private void apply() {
        if (topBar != null) {
            topBar.setVisibility(shown && !paused ? View.VISIBLE : View.GONE);
        }
    }
}
