/*
 * Holds only bucket, key, file and progress settings; the SDK's request also takes a stream,
 * metadata and an ACL.
 */
package com.obs.services.model;

import java.io.File;

/**
 * Stand-in for the OBS client's upload request: a file for a bucket under a key.
 */
public class PutObjectRequest {
    private final String bucketName;
    private final String objectKey;
    private File file;
    private ProgressListener progressListener;
    private long progressInterval = 100 * 1024L;

    public PutObjectRequest(String bucketName, String objectKey) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public long getProgressInterval() {
        return progressInterval;
    }

    public void setProgressInterval(long progressInterval) {
        this.progressInterval = progressInterval;
    }
}
