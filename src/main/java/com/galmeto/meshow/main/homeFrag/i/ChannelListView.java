/*
 * View callback contract: one method takes a loaded channel list, the other the numeric code of a
 * failed channel request.
 */
package com.galmeto.meshow.main.homeFrag.i;

import com.galmeto.kkcommon.ui.BaseView;
import com.galmeto.meshow.struct.ProductInfo;

import java.util.List;

public interface ChannelListView extends BaseView {
    void showChannels(List<ProductInfo> channels);

    /**
     * 请求频道列表出错
     */
    void onChannelsError(long code);
}
