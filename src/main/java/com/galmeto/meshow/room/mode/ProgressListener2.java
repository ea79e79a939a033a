/*
 * Reports byte progress and the start and finish of sized tasks.
 */
package com.galmeto.meshow.room.mode;

public interface ProgressListener2 {
    void onProgress(long currentBytes, long totalBytes);
    
    void onStart(long taskSize);
    
    void onFinish(long taskSize);
}
