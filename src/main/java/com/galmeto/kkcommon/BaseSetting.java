package com.galmeto.kkcommon;

/**
 * Settings that the server's user level sets: download buffer size, concurrent downloads and
 * picture quality, each at least 1.
 */
public abstract class BaseSetting {
    protected int bufferSize = 1;
    protected int concurrency = 1;

    public void setBufferSize(int bufferSize) {
        this.bufferSize = Math.max(1, bufferSize);
    }

    public void setConcurrency(int concurrency) {
        this.concurrency = Math.max(1, concurrency);
    }

    public abstract void setQuality(int quality);
}
