package com.galmeto.meshow.room.UI.vert.mgr.hourRank;

/**
 * 小时榜状态
 */
public enum HourRankState {
    //收起状态
    close,
    //展开状态
    open,
}
