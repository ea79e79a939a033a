package com.galmeto.meshow.main.home;

import com.galmeto.meshow.struct.ProductInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's channel tabs last received, kept for the life of the app so that a later visit
 * shows them without asking again. Null before {@link #init()}.
 */
public class ChannelCache {

    private static ChannelCache instance;

    private List<ProductInfo> channels;

    public static synchronized void init() {
        if (instance == null) {
            instance = new ChannelCache();
        }
    }

    public static synchronized ChannelCache getInstance() {
        return instance;
    }

    /** A copy of the channels kept, or null when none were kept yet. */
    public synchronized List<ProductInfo> getChannels() {
        return channels == null ? null : new ArrayList<>(channels);
    }

    public synchronized void setChannels(List<ProductInfo> channels) {
        this.channels = channels == null ? null : new ArrayList<>(channels);
    }
}
