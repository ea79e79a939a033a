package com.galmeto.meshow.struct;

/**
 * A topic handed to the topic screen in the "key_data" extra: its id and name, besides the id and
 * title that every message carries.
 */
public class TopicInfo extends MessageInfo {

    private static final long serialVersionUID = 1L;

    public long topicId;

    public String topicName;

    public TopicInfo() {
    }
}
