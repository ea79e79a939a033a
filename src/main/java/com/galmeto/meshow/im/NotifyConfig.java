package com.galmeto.meshow.im;

/**
 * How the app's IM notifications look: their small icon and their channel.
 */
public interface NotifyConfig {
    int getSmallIcon();

    String getChannelId();
}
