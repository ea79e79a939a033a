/*
 * Forwards each call to a singleton and keeps no state of its own: HttpTask objects go to
 * RequestDispatcher, with or without a tag, and RequestTask objects go to CallbackManager.
 */
package com.galmeto.kkcommon.sns.http;

import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RequestTask;

/**
 * Hands requests to RequestDispatcher and local messages to CallbackManager.
 */
public class HttpTaskManager {

    private static final HttpTaskManager instance = new HttpTaskManager();

    public static HttpTaskManager getInstance() {
        return instance;
    }

    /**
     * Submitted without a tag.
     */
    public void addTask(HttpTask<?> task) {
        RequestDispatcher.getInstance().submit(task);
    }

    /**
     * The tag lets RequestDispatcher.cancelByTag cancel the request.
     */
    public void addTaskWithTag(HttpTask<?> task, String tag) {
        RequestDispatcher.getInstance().submitByTag(task, tag);
    }

    /**
     * RequestTask objects bypass RequestDispatcher and go to CallbackManager instead.
     */
    public void submitRequest(RequestTask task) {
        CallbackManager.getInstance().submitRequest(task);
    }
}
