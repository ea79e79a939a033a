package com.galmeto.meshow.im.mine;

import android.view.View;

/**
 * 页面
 */
public interface Page {
    /**
     * 获取视图
     */
    View getView();
}
