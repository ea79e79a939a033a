package com.obs.services.model;

/**
 * Stand-in for the OBS client's answer: its HTTP status.
 */
public class HeaderResponse {
    private final int statusCode;

    public HeaderResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "HeaderResponse [statusCode=" + statusCode + "]";
    }
}
