/*
 * Picks the page fragment for one channel: types 1, 2 and 3 each map to their own fragment, and
 * any other type gives PopularChannelFragment when price is 1, else ChannelFragment; every page
 * receives id as channel id and count as panel id.
 */
package com.galmeto.meshow.main.home;

import androidx.fragment.app.Fragment;

import com.galmeto.meshow.main.homeFrag.channel.ChannelFragment;
import com.galmeto.meshow.main.homeFrag.channel.ChannelFragment2;
import com.galmeto.meshow.main.homeFrag.channel.DiscoveryFragment;
import com.galmeto.meshow.main.homeFrag.channel.PopularChannelFragment;
import com.galmeto.meshow.main.homeFrag.channel.RecommendChannelFragment;
import com.galmeto.meshow.struct.ProductInfo;

public class ChannelFragmentFactory {

    /**
     * Example: type 7 with price 1 returns PopularChannelFragment.newInstance(id, count), and only
     * the type-2 page also receives status.
     */
    public static Fragment createChannelFragment(ProductInfo info) {
        int channelId = info.id;
        int channelType = info.type;
        int panelId = info.count;
        switch (channelType) {
            case 1:
                return DiscoveryFragment.newInstance(channelId, panelId);
            case 2:
                return RecommendChannelFragment.newInstance(channelId, info.status, panelId);
            case 3:
                return ChannelFragment2.newInstance(channelId, panelId);
            default:
                if (info.price == 1) {
                    return PopularChannelFragment.newInstance(channelId, panelId);
                } else {
                    return ChannelFragment.newInstance(channelId, panelId);
                }
        }
    }
}
