/*
 * Shows and hides the room's loading bar with its percent text, posting each view change to the
 * main thread; a null root leaves both views null, so every call then does nothing.
 */
package com.galmeto.meshow.room.overlay;

import android.view.View;
import android.widget.TextView;

import com.galmeto.meshow.room.R;

/**
 * The room's loading bar: shown while the room's stream loads, with how far it has got, and
 * hidden once it plays.
 */
public class DateBar extends BaseRoomView {
    protected final View rootView;
    protected View loadingView;
    protected TextView progressText;

    public DateBar(View rootView) {
        this.rootView = rootView;
        if (rootView != null) {
            loadingView = rootView.findViewById(R.id.kk_room_loading_bar);
            progressText = rootView.findViewById(R.id.kk_room_loading_progress);
        }
    }

    public void showLoading() {
        runOnMainThread(() -> {
            if (progressText != null) {
                // Cleared so a new load does not show the previous load's percent before
                // updateProgress runs.
                progressText.setText("");
            }
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideLoading() {
        // Only the bar is hidden; the percent text keeps its last value until showLoading clears
        // it.
        runOnMainThread(() -> {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /** progress: percent loaded, 0 to 100. */
    public void updateProgress(int progress) {
        runOnMainThread(() -> {
            if (progressText != null) {
                // The number followed by a percent sign, e.g. 42 gives "42%"; the value is not
                // clamped.
                progressText.setText(progress + "%");
            }
        });
    }
}
