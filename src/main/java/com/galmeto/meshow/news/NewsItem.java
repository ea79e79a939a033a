package com.galmeto.meshow.news;

/**
 * One row of the message boxes' lists: the message it shows (a RoomProfile, UserBrief or
 * UserProfile, as the box's parser made it) and the row's view type.
 */
public class NewsItem {
    public Object data;
    public int viewType;

    public NewsItem(Object data, int viewType) {
        this.data = data;
        this.viewType = viewType;
    }
}
