/*
 * String keys for the fields of an analytics event, shared so that writers and readers of events
 * agree.
 */
package com.galmeto.analytics;

/**
 * Field names of an analytics event.
 */
public class EventConst {
    public static final String EVENT_TYPE = "eventType";
    public static final String DATA = "data";
    public static final String TIME = "time";
    public static final String SEQ = "seq";
    public static final String IS_ACTOR = "isActor";
}
