/*
 * Callbacks the presenter uses to report one request's outcome; each carries isLoadMore so the
 * view can tell a refresh reply from a load-more reply.
 */
package com.galmeto.meshow.kbi.userlive;

import com.galmeto.kkcommon.struct.RecordInfo;
import com.galmeto.kkcommon.ui.BaseView;

import java.util.ArrayList;

public interface UserLiveView extends BaseView {
    void showLives(ArrayList<RecordInfo> usageItems, long total, boolean isLoadMore);

    void showLoadError(long err, boolean isLoadMore);

    void showEmptyState(boolean isLoadMore);
}
