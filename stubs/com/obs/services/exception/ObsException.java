package com.obs.services.exception;

/**
 * Stand-in for the OBS client's error: the answer's code and message, and the request's ids.
 */
public class ObsException extends RuntimeException {
    private final int responseCode;
    private final String errorCode;

    public ObsException(int responseCode, String errorCode, String message) {
        super(message);
        this.responseCode = responseCode;
        this.errorCode = errorCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorRequestId() {
        return "";
    }

    public String getErrorHostId() {
        return "";
    }
}
