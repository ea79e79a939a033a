package com.galmeto.meshow.room.http;

import com.galmeto.kkcommon.sns.ServerTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the requests a screen has sent through HttpManager, so that the screen can cancel those
 * still open when it goes away.
 */
public class PageDataHolder {

    private final List<ServerTask> tasks = new ArrayList<>();

    public synchronized void addTask(ServerTask task) {
        if (task != null) {
            tasks.add(task);
        }
    }

    public void add(ServerTask task) {
        addTask(task);
    }

    public void addRequest(ServerTask task) {
        addTask(task);
    }

    /** Cancels every kept request and forgets them. */
    public void clearTasks() {
        List<ServerTask> open;
        synchronized (this) {
            open = new ArrayList<>(tasks);
            tasks.clear();
        }
        for (ServerTask task : open) {
            HttpManager.getInstance().cancelRequest(task);
        }
    }

    public void clear() {
        clearTasks();
    }

    public void release() {
        clearTasks();
    }
}
