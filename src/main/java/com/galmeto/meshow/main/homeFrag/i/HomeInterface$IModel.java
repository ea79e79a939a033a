package com.galmeto.meshow.main.homeFrag.i;

import com.galmeto.kkcommon.ui.BaseView;
import com.galmeto.meshow.main.homeFrag.m.BaseModel;

public abstract class HomeInterface$IModel<V extends BaseView> extends BaseModel<V> {
    /**
     * Gets the home screen's channel tabs; refreshChannel true always asks the server.
     */
    public abstract void requestChannels(boolean refreshChannel);
}
