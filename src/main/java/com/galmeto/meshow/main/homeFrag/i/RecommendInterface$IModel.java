package com.galmeto.meshow.main.homeFrag.i;

import com.galmeto.kkcommon.ui.BaseView;
import com.galmeto.meshow.main.homeFrag.m.BaseModel;

public abstract class RecommendInterface$IModel<V extends BaseView> extends BaseModel<V> {
    /**
     * Asks for the banners shown above the channel's rooms.
     */
    public abstract void loadBanners(int channelId);

    /**
     * pageIndex picks the page; the third argument true appends to the loaded list, false
     * replaces it.
     */
    public abstract void loadRooms(int channelId, boolean refresh, int pageIndex);

    /**
     * Asks for the few featured rooms shown at the top of the channel.
     */
    public abstract void loadFeaturedRooms(int channelId);
}
