package com.galmeto.meshow.struct;

/**
 * A topic handed to the topic screen in the "key_data" extra: the topic's id and name are the id
 * and title that every message carries.
 */
public class TopicInfo extends MessageInfo {

    private static final long serialVersionUID = 1L;

    public TopicInfo() {
    }
}
