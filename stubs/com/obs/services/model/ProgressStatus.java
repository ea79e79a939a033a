/*
 * Byte counts only, without the SDK's speeds and percentage.
 */
package com.obs.services.model;

/**
 * Stand-in for the OBS client's upload progress.
 */
public class ProgressStatus {
    private final long transferredBytes;
    private final long totalBytes;

    public ProgressStatus(long transferredBytes, long totalBytes) {
        this.transferredBytes = transferredBytes;
        this.totalBytes = totalBytes;
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
