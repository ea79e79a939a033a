package com.galmeto.meshow.news;

/**
 * A row that MessageNotification builds from a message of its box for the box's adapter.
 */
public class MessageItem extends NewsItem {

    public MessageItem(Object data, int viewType) {
        super(data, viewType);
    }
}
