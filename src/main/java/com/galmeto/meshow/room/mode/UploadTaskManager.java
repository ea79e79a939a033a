/*
 * Keeps one shared list of upload tasks and passes upload callbacks on to them, matching each
 * response to a task by time. onSuccess, onFailure and onProgress read "dateTime" from the
 * response and call every task whose getTime equals it. onUploadResult matches on the message
 * parameter instead, then cancels and removes the matching task. start creates the runner lazily
 * from the stored context and the signed-in user id, and gives it this object as its callback.
 */
package com.galmeto.meshow.room.mode;

import android.content.Context;

import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.upload.UploadListener;
import com.galmeto.kkcommon.upload.UploadTask;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.LocalSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTaskManager implements UploadListener, UploadTaskRunner.UploadCallback {

    /**
     * Created on the first getInstance call and held in a static field, so the tasks and the
     * runner outlive any one screen.
     */
    private static UploadTaskManager manager;
    private Context context;
    private UploadTaskRunner runner;

    private ArrayList<UploadTask> tasks = new ArrayList<UploadTask>();

    private UploadTaskManager() {

    }

    public static UploadTaskManager getInstance() {

        if (manager == null) {
            manager = new UploadTaskManager();
        }
        return manager;
    }

    @Override
    public void onSuccess(JSONObject response) {

        try {
            if (tasks == null)
                return;

            // A response without a numeric "dateTime" throws JSONException, which is printed, and
            // no task is notified. If several tasks share the same time, all of them are called.
            long time = response.getLong("dateTime");
            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.get(i).getTime() == time) {
                    tasks.get(i).onSuccess(response);
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }

    }

    /**
     * 添加任务
     *
     * @param taskList
     */
    @Override
    public void addTasks(List<UploadTask> taskList) {
        tasks.addAll(taskList);
    }

    /**
     * The runner is released but kept. start will not create a new one.
     */
    public void clearTasks() {
        if (runner != null) {
            runner.release();
        }
        if (tasks != null) {
            tasks.clear();
        }
    }

    public void start() {
        if (null == runner) {
            // The runner captures context on creation, so setContext must be called before the
            // first start.
            runner = new UploadTaskRunner(context, LocalSettings.getInstance().getUserId());
        }
        // The callback is registered only when no task is queued yet.
        if (tasks != null && tasks.size() <= 0) {
            runner.setCallback(this);
        }
    }

    public void removeTask(UploadTask task) {
        if (tasks == null)
            return;
        tasks.remove(task);
    }

    public void cancelAll() {
        if (tasks == null)
            return;

        // Only tasks in state 2 are passed to the runner to cancel. The list is then replaced, so
        // every task is dropped whatever its state.
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).getState() == 2) {
                if (runner != null) {
                    runner.cancelTask(tasks.get(i));
                }
            }
        }
        tasks = new ArrayList<UploadTask>(); // 显式置空
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onFailure(Throwable error, JSONObject response) {
        try {
            if (tasks == null)
                return;

            long time = response.getLong("dateTime");
            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.get(i).getTime() == time) {
                    tasks.get(i).onFailure(error, response);
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }

    }

    @Override
    public void onProgress(long progress, long max, JSONObject response) {

        try {
            Logger.logVerbose("onProgress", "----------->>" + progress + "===" + max);
            if (tasks == null)
                return;

            long time = response.getLong("dateTime");
            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.get(i).getTime() == time) {
                    tasks.get(i).onProgress(progress, max, response);
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }

    }

    public void onUploadResult(AppMessage message) {

        if (tasks == null)
            return;

        // Walks backwards because removeTask shrinks the list; walking forwards would skip the
        // entry after each removal. A parameter that is not a number is printed and the loop
        // continues.
        for (int i = tasks.size() - 1; i >= 0; i--) {
            try {
                if (tasks.get(i).getTime() == Long.valueOf(message.getStrHParam()).longValue()) {
                    tasks.get(i).onMessage(new AppMessage(message));
                    if (runner != null) {
                        runner.cancelTask(tasks.get(i));
                    }
                    removeTask(tasks.get(i));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

}
