package com.galmeto.meshow.main.roommanagerlist;

import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.ui.BaseView;

import java.util.ArrayList;

/**
 * Callbacks called by the presenter. isMore tells whether a result belongs to a first-page refresh
 * or to a load-more page.
 */
public interface RoomManagerListView extends BaseView {

    /**
     * 显示房间管理员
     *
     * @param list      房间管理员
     * @param pageTotal 总数
     * @param isMore    是否为加载更多的数据
     */
    void showRoomManagers(ArrayList<RoomNode> list, int pageTotal, boolean isMore);

    /**
     * 显示房间管理员为空
     */
    void showEmpty(boolean isMore);

    /**
     * 加载错误逻辑
     */
    void showError(long code, boolean isMore);

    /**
     * 移除管理员成功逻辑
     */
    void showRemoveSuccess(long userId);

}
