package com.galmeto.analytics;

/**
 * When KKAgent uploads its queued events.
 */
public enum UploadMode {
    /** After every event. */
    constantly,
    /** Only when sendAllData is called. */
    onRequest
}
