/*
 * Extends BaseBean with a duration in milliseconds, a sequence number and a topic id.
 */
package com.galmeto.kkcommon.struct;

public class TimedBean extends BaseBean {
    public long durationMs;
    public int sequence;

    public long topicId;
}
