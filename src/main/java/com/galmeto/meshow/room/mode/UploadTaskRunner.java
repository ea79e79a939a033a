package com.galmeto.meshow.room.mode;

import android.content.Context;

import com.galmeto.kkcommon.upload.UploadTask;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the logged-in user's upload tasks and hands them to the callback that UploadTaskManager
 * sets, which then routes the uploads' answers to them. Nothing in the app gives it a task yet.
 */
public class UploadTaskRunner {

    private static final String TAG = "UploadTaskRunner";

    /** Takes over the tasks that the runner holds. */
    public interface UploadCallback {
        void addTasks(List<UploadTask> taskList);
    }

    private final Context context;
    private final long userId;
    private UploadCallback callback;
    private final List<UploadTask> tasks = new ArrayList<>();

    public UploadTaskRunner(Context context, long userId) {
        this.context = context;
        this.userId = userId;
    }

    /** Sets the callback and hands it every task held so far. */
    public synchronized void setCallback(UploadCallback callback) {
        this.callback = callback;
        if (callback != null && !tasks.isEmpty()) {
            callback.addTasks(new ArrayList<>(tasks));
        }
    }

    /** Stops delivering the task's answers and forgets it. */
    public synchronized void cancelTask(UploadTask task) {
        if (task == null) return;
        Logger.logDebug(TAG, "cancel upload of user " + userId + " at " + task.getTime());
        task.clearCallback();
        tasks.remove(task);
    }

    /** Forgets the tasks and the callback; the runner may be given a callback again. */
    public synchronized void release() {
        for (UploadTask task : tasks) {
            task.clearCallback();
        }
        tasks.clear();
        callback = null;
    }
}
