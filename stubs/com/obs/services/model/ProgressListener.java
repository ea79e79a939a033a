package com.obs.services.model;

/**
 * Stand-in for the OBS client's progress listener.
 */
public interface ProgressListener {
    void progressChanged(ProgressStatus status);
}
