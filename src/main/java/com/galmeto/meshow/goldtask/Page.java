/*
 * Contract for a tab page: load data, track visibility, supply its view and clear.
 */
package com.galmeto.meshow.goldtask;

import android.view.View;

import com.galmeto.kkcommon.listener.RefreshListener;

public interface Page extends RefreshListener {
    void load();

    void setVisible(boolean visible, boolean animated);

    View getView();

    void clear();
}
