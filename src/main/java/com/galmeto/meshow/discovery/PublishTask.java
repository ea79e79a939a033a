/*
 * Carries one publish request through DynamicPublisher. It holds the items to upload and post, a
 * cancel flag checked before posting and the caller's listener. It also holds per-item and total
 * progress, which DynamicPublisher fills in.
 */
package com.galmeto.meshow.discovery;

import com.galmeto.kkcommon.struct.ContactBundle;

import java.util.List;

import org.json.JSONObject;

public class PublishTask {
    public List<ContactBundle> items;
    public boolean cancelled;
    public PublishListener listener;

    public long[] progress;
    public long totalSize;

    public PublishTask(List<ContactBundle> items, PublishListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public interface PublishListener {
        void onSuccess();

        void onProgress(int position, int total, long uploaded, long totalSize);

        void onFailure(JSONObject object);
    }
}
