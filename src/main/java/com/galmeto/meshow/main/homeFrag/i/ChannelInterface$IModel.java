/*
 * Abstract base for channel models, adding a paged room-load method and a channel-list load to
 * BaseModel's view and context.
 */
package com.galmeto.meshow.main.homeFrag.i;

import com.galmeto.kkcommon.ui.BaseView;
import com.galmeto.meshow.main.homeFrag.m.BaseModel;

public abstract class ChannelInterface$IModel<V extends BaseView> extends BaseModel<V> {
    public abstract void loadRooms(int channelId, boolean isDown, int pageIndex);

    public abstract void loadChannelList(int currentChannelTagId);
}
