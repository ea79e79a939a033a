/*
 * Mutable description of one media item: type, duration, size, width and height, URL, MD5, name,
 * and integer flag and status codes.
 */
package com.galmeto.kkcommon.struct;

public class MediaInfo {
    public int mediaType;
    /* 媒体时长 */
    public long mediaDuration;
    /* 媒体大小 */
    public long mediaSize;
    /* 媒体宽 */
    public int mediaWidth;
    /* 媒体高 */
    public int mediaHeight;
    /* 媒体地址 */
    public String mediaUrl;
    /* 媒体MD5 */
    public String mediaMd5;
    /* 媒体名称 */
    public String mediaName;
    public int mediaFlag;
    public int mediaStatus;

}
