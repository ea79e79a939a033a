/*
 * Callbacks from BlackListPresenter to the screen. loadMore tells whether the result belongs to a
 * first page or a later page.
 */
package com.galmeto.meshow.main.blacklist;

import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.ui.BaseView;

import java.util.ArrayList;

public interface BlackListView extends BaseView {

    void showError(long errorCode, boolean loadMore);

    void showEmpty(boolean loadMore);

    void showList(ArrayList<RoomNode> nodes, int pageTotal, boolean loadMore);

    void onRemoved();
}
