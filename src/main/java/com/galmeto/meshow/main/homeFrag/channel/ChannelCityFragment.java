/*
 * Shares the channel list with a ChannelCityModel; its onActivityResult only passes the result on
 * to the base class.
 */
package com.galmeto.meshow.main.homeFrag.channel;

import android.content.Intent;

import com.galmeto.meshow.main.homeFrag.m.ChannelCityModel;

/**
 * 频道 - 同城
 */
public class ChannelCityFragment extends BaseChannelFragment<ChannelCityModel> {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
