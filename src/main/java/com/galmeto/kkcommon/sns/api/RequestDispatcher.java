/*
 * Singleton that forwards each HttpTask to OkHttpManager under a tag and forwards cancellation by
 * tag or for everything. submit, sendRequest and addTask all use the tag "all". submitByTag uses
 * the caller's tag, which cancelByTag can later target.
 */
package com.galmeto.kkcommon.sns.api;

import com.galmeto.kkcommon.baseurl.OkHttpManager;

public class RequestDispatcher {

    private static class DispatcherHolder {
        public static RequestDispatcher instance = new RequestDispatcher();
    }

    private RequestDispatcher() {
    }

    private synchronized void submitAll(HttpTask<?> task) {
        submitWithTag(task,"all");
    }
    
    private synchronized void submitWithTag(HttpTask<?> task, String tag) {
        OkHttpManager.getInstance().execute(task,tag);
    }

    @Deprecated
    public synchronized void removeTask(HttpTask<?> task) {
    }

    public void submit(final HttpTask<?> task) {
            submitAll(task);
    }
    
    public void sendRequest(final HttpTask<?> task) {
        submitAll(task);
    }

    public void addTask(final HttpTask<?> task) {
        submitAll(task);
    }

    public void submitByTag(final HttpTask<?> task,String tag) {
            submitWithTag(task,tag);
    }

    public static RequestDispatcher getInstance() {
        return DispatcherHolder.instance;
    }

    public synchronized boolean cancelByTag(String tag) {
        OkHttpManager.getInstance().cancelByTag(tag);
        // Returns true whether or not any task had that tag.
        return true;
    }

    public synchronized void  cancelAll() {
        OkHttpManager.getInstance().cancelAll();
    }
}
