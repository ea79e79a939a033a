/*
 * Publishes a post made of several media items. A task is queued, one background worker takes it,
 * and every item's file is uploaded through an UploadQueue made for that task. Once every item is
 * marked as uploaded, the items are turned into a DynamicPostBean and sent with KkApiClient.
 * Upload results are written back into each item's RoomInfo: the video key and id go into its
 * banner, and the picture link and size go to the head of its mediaList. buildPostBean later reads
 * them from there, while the task's progress array and totalSize track byte progress for the
 * caller's PublishListener.
 */
package com.galmeto.meshow.discovery;

import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.PostDynamicResult;
import com.galmeto.kkcommon.sns.upload.SnsContact;
import com.galmeto.kkcommon.struct.BannerItem;
import com.galmeto.kkcommon.struct.ContactBundle;
import com.galmeto.kkcommon.struct.DynamicPostBean;
import com.galmeto.kkcommon.struct.MediaItem;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.upload.UploadListener;
import com.galmeto.kkcommon.upload.UploadManager;
import com.galmeto.kkcommon.upload.UploadTask;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.PollingQueueThread;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class DynamicPublisher {
    public final static String TAG = "m";
    /**
     * Holds at most 15 pending tasks; enqueue uses add, which throws IllegalStateException when
     * the queue is full instead of waiting.
     */
    private ArrayBlockingQueue<PublishTask> queue;
    /**
     * Loop condition for the worker thread, set to true before the thread starts.
     */
    private AtomicBoolean running;
    private Thread worker;

    /**
     * Volatile so that the double-checked locking in ensureInstance hands other threads a fully
     * constructed instance.
     */
    static volatile DynamicPublisher sInstance;

    private DynamicPublisher() {
        queue = new ArrayBlockingQueue<>(15);
        running = new AtomicBoolean(true);
        // Single consumer: take blocks until a task is queued, and tasks go to uploadMedia one at
        // a time in queue order.
        worker = new Thread(() -> {
            while (running.get()) {
                try {
                    PublishTask task = queue.take();
                    if (task != null) {
                        uploadMedia(task);
                    }
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop then checks running again and goes
                    // back to waiting on the queue.
                    e.printStackTrace();
                }
            }
        });
        worker.start();
    }

    /**
     * Creates the singleton lazily on first use; once it exists, the unsynchronized check skips
     * the lock.
     */
    public static DynamicPublisher getInstance() {
        if (sInstance == null) {
            ensureInstance();
        }
        return sInstance;
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each building a publisher with its own worker thread.
     */
    public static void ensureInstance() {
        if (sInstance == null) {
            synchronized (DynamicPublisher.class) {
                if (sInstance == null) {
                    sInstance = new DynamicPublisher();
                }
            }
        }
    }

    /**
     * Only sets the flag: uploads already queued keep running, and submitPost reads the flag and
     * then skips the final post request.
     */
    public void cancel(PublishTask task) {
        task.cancelled = true;
    }

    /**
     * Returns this so calls can be chained; the task itself is processed later on the worker
     * thread.
     */
    public DynamicPublisher enqueue(PublishTask task) {
        queue.add(task);
        return this;
    }

    /**
     * Builds one news body per bundle, in list order, from the RoomInfo fields that the upload
     * callbacks filled in. Any bundle with a banner gets newsType 15, which overrides the 8 set
     * for mediaType 1, along with its video fields; for example, banner count 3 and position 4
     * give videoSize "3:4".
     */
    private DynamicPostBean buildPostBean(List<ContactBundle> inChatList) {
        DynamicPostBean result = new DynamicPostBean();
        result.newsBody = new ArrayList<>();
        for (int i = 0; i < inChatList.size(); i++) {
            ContactBundle bundle = inChatList.get(i);
            DynamicPostBean.NewsBodyBean itemNewBody = new DynamicPostBean.NewsBodyBean();
            RoomInfo info = bundle.profile;
            itemNewBody.mediaType = info.roomType;
            // media type 1 is an image
            if (itemNewBody.mediaType == 1) {
                // Reads the first mediaList entry, where onSuccess inserts the uploaded picture;
                // an empty list throws IndexOutOfBoundsException here.
                itemNewBody.imageUrl = info.mediaList.get(0).link;
                itemNewBody.imageSize = info.getResolution(0);
                itemNewBody.newsType = 8;
            }
            itemNewBody.content = info.description;
            if (info.banner != null) {
                itemNewBody.newsType = 15;
                itemNewBody.videoId = info.banner.subtitle;
                itemNewBody.mediaDur = info.banner.kind;
                itemNewBody.mediaUrl = info.banner.title;//Key
                itemNewBody.videoSize = info.banner.count + ":" + info.banner.position;
            }
            result.newsBody.add(itemNewBody);
        }
        return result;
    }

    /**
     * Runs on the worker thread in three passes. It first adds every file's length to totalSize,
     * which starts from whatever the task already holds. It then sizes progress to one slot per
     * item, queues one UploadTask per item on a new UploadQueue, and starts that queue only after
     * all items are queued.
     */
    private void uploadMedia(PublishTask task) {
        List<ContactBundle> items = task.items;
        final UploadQueue thread = new UploadQueue();
        int count = items.size();
        for (int i = 0; i < items.size(); i++) {
            ContactBundle item = items.get(i);
            File pathFile = new File(item.owner.getFilePath());
            // File.length returns 0 for a missing file, so such a file adds nothing to the total.
            task.totalSize += pathFile.length();
            Logger.logVerbose(TAG, "path length = " + pathFile.length());
        }
        task.progress = new long[count];
        for (int i = 0; i < items.size(); i++) {
            final ContactBundle item = items.get(i);
            Logger.logVerbose(TAG, "post lll uploadDynamic + url:" + item.owner.getFilePath());
            // The owner supplies the upload key and gets the success callback only when members is
            // non-null.
            final SnsContact media = (item.members != null) ? item.owner : null;
            final int index = i;
            final UploadListener uploadListener = new UploadListener() {

                @Override
                public void onProgress(long uploaded, long total, JSONObject progressObj) {
                    // Progress is stored per item and summed on every callback, so uploads that
                    // report out of order still add up; for example, three items at 100, 50 and 0
                    // bytes give current 150 against totalSize.
                    task.progress[index] = uploaded;
                    if (task.listener != null) {
                        long current = 0;
                        for (int j = 0; j < count; j++) {
                            current += task.progress[j];
                        }
                        Logger.logVerbose(TAG, "post lll onProgress:" + current + "--total:" + task.totalSize);
                        task.listener.onProgress(index, count, current, task.totalSize);
                    }
                }

                @Override
                public void onSuccess(JSONObject object) {
                    Logger.logVerbose(TAG, "post lll onSuccess obj = " + object.toString());
                    int type = item.profile.roomType;
                    // 3: video, 1: picture
                    if (type == 3) {
                        Logger.logVerbose(TAG, "post lll uploadfile videojson=" + object);
                        String key = object.optString("key");
                        String videoId = object.optString("videoId");
                        // Builds a jpg name from the part of the key before its first dot, so
                        // "abc.mp4" gives "abc.jpg"; a key with no dot makes indexOf return -1 and
                        // substring throw.
                        String extra = key.substring(0, key.indexOf(".")) + ".jpg";

                        if (item.profile.banner == null) {
                            item.profile.banner = new BannerItem();
                        }

                        item.profile.banner.title = key;
                        item.profile.banner.extra = extra;
                        item.profile.banner.subtitle = videoId;

                    } else if (type == 1) {
                        String shortUrl = object.optString("shortUrl");
                        int picWidth = object.optInt("picWidth");
                        int picHeight = object.optInt("picHeight");
                        MediaItem mediaItem = new MediaItem();
                        mediaItem.link = shortUrl;
                        mediaItem.width = picWidth;
                        mediaItem.height = picHeight;

                        if (item.profile.mediaList == null) {
                            item.profile.mediaList = new ArrayList<>();
                        }
                        // Inserted at index 0 so that buildPostBean, which reads mediaList.get(0),
                        // picks up the uploaded picture ahead of any earlier entries.
                        item.profile.mediaList.add(0, mediaItem);
                    }
                    if (media != null) {
                        UploadListener listener = media.uploadListener;
                        if (listener != null) {
                            listener.onSuccess(object);
                        }
                    }
                    // Marks this item as done; submitPost posts only when every item carries this
                    // mark, so only the success that completes the last item sends the request.
                    item.pinned = true;
                    submitPost(task);
                    thread.notifyWaiters();
                }

                @Override
                public void onFailure(Throwable error, JSONObject object) {
                    Logger.logVerbose(TAG, "post lll onFailure");
                    // Called once for each failed item, so a task's listener can receive several
                    // failures.
                    if (task.listener != null) {
                        task.listener.onFailure(object);
                    }
                    thread.notifyWaiters();
                }

            };
            // Items with roomType 1 upload with type 3 and all others with 17; the key comes from
            // the owner only when media was chosen above.
            UploadTask uploadTask = new UploadTask(media == null ? null : media.getUploadKey(),
                    (item.profile.roomType == 1) ? 3 : 17, item.owner.getFilePath(), uploadListener);
            thread.enqueue(uploadTask);
        }
        // Started after the loop so that every item's upload is queued before processing begins.
        thread.start();
    }

    /**
     * Does nothing when the task was cancelled or any item is still unpinned. Otherwise it builds
     * the post from the updated items and reports the outcome to the task listener, passing an
     * empty JSONObject on error.
     */
    private void submitPost(PublishTask task) {
        List<ContactBundle> items = task.items;
        Logger.logVerbose(TAG, "post lll request publish");
        if (task.cancelled) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            ContactBundle item = items.get(i);
            if (!item.pinned) {
                Logger.logVerbose(TAG, "post lll status done");
                return;
            }
        }
        KkApiClient.getInstance().postDynamic(buildPostBean(items), new ResponseCallback<PostDynamicResult>() {
            @Override
            public void onSuccess(PostDynamicResult bean) {
                Logger.logVerbose("post lll", "response = " + bean.toString());
                if (task.listener != null) {
                    task.listener.onSuccess();
                }
            }

            @Override
            public void onError(long errorCode, String msg) {
                Logger.logVerbose("post lll", "response error = " + errorCode + " " + msg);
                if (task.listener != null) {
                    task.listener.onFailure(new JSONObject());
                }
            }
        });
    }


    /**
     * Queue made per task; its process step hands each non-null UploadTask to UploadManager, and
     * results come back through the UploadListener attached in uploadMedia.
     */
    static class UploadQueue extends PollingQueueThread<UploadTask> {

        @Override
        public void process(UploadTask task) {
            if (task != null) {
                UploadManager.getInstance().startUpload(task);
            }
        }
    }
}
