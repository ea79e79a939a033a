/*
 * Plain channel tab on the shared channel list, made through newInstance with its channel and list
 * style.
 */
package com.galmeto.meshow.main.homeFrag.channel;

import android.os.Bundle;

import com.galmeto.kkcommon.ui.BaseView;
import com.galmeto.meshow.main.home.BaseHomeSonFragment;
import com.galmeto.meshow.main.homeFrag.m.ChannelModel;

/**
 * 频道页
 */
public class ChannelFragment extends BaseChannelFragment<ChannelModel> implements BaseView {


    /**
     * Empty no-argument constructor, as the platform needs to recreate the fragment; newInstance
     * fills in channel and channelType.
     */
    public ChannelFragment() {

    }

    /**
     * The channel and channelType are also stored in the arguments, under "key_chanel" and
     * "channelType".
     */
    public static BaseHomeSonFragment newInstance(int channel, int channelType) {
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putInt("key_chanel", channel);
        fragmentArgs.putInt("channelType", channelType);
        ChannelFragment fragment = new ChannelFragment();
        fragment.channel = channel;
        fragment.channelType = channelType;
        fragment.setArguments(fragmentArgs);
        return fragment;
    }
}
