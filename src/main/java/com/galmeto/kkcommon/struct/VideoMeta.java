/*
 * Serializable video record: url, width and bitrate, beginTime, endTime and position, plus three
 * RoomSummary segments named first, second and third.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class VideoMeta implements Serializable {

    private static final long serialVersionUID = 1L;

    public RoomSummary firstSegment;
    public RoomSummary secondSegment;
    public String url;
    public int width;
    public RoomSummary thirdSegment;
    public long beginTime;
    public long endTime;
    public int position;
    public int bitrate;
}
