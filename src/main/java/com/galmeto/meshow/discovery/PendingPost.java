/*
 * Plain holder that pairs a news id and size with a list index and its RoomInfo.
 */
package com.galmeto.meshow.discovery;

import com.galmeto.kkcommon.struct.RoomInfo;

public class PendingPost {
    public Long newsId;
    public Long size;
    public int index;
    public RoomInfo news;
}
