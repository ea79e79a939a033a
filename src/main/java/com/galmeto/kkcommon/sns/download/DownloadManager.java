/*
 * Keeps one shared list of requests that every public method and each worker reads under the
 * list's monitor. start adds a request and queues a worker; the worker waits while an earlier
 * request of the same address is still listed, calls runDownload, then removes its request and
 * wakes the other waiters. runDownload fetches with HttpURLConnection into the temporary file and
 * reports through the request's callback. The cancel methods only set a flag, which runDownload
 * checks between reads and before it reports.
 */
package com.galmeto.kkcommon.sns.download;

import com.galmeto.kkcommon.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs file downloads on a small pool of worker threads. A file is written to its path plus
 * ".tmp" and renamed when complete, so a half-written file never stands at the path. At most one
 * download of an address runs at a time; a second request for it is dropped, unless the first
 * was canceled, in which case the second waits for the first to end.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";

    /** The server answered with another status than 200. */
    public static final long ERROR_HTTP = 103L;
    /** The connection or the file failed. */
    public static final long ERROR_IO = 92L;

    /**
     * Holds the single instance; its initializer runs once, when Holder is first loaded by the
     * first getInstance call.
     */
    private static class Holder {
        static final DownloadManager instance = new DownloadManager();
    }

    public static DownloadManager getInstance() {
        return Holder.instance;
    }

    /**
     * Three threads, so at most three downloads run together; a task waiting behind an earlier one
     * of its address keeps its thread while it waits.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Requests in the order start added them, canceled ones included, until their worker ends; its
     * own monitor guards it and also carries the wait and notifyAll between workers.
     */
    private final List<DownloadRequest> running = new ArrayList<DownloadRequest>();

    private DownloadManager() {
    }

    public void addTask(DownloadRequest request) {
        start(request);
    }

    public void download(DownloadRequest request) {
        start(request);
    }

    public void start(final DownloadRequest request) {
        // A request without an address or a path is dropped with no callback.
        if (request == null || request.getUrl() == null || request.getPath() == null) {
            return;
        }
        synchronized (running) {
            // The check and the add share one lock, so two threads starting the same address can't
            // both get through; a canceled request no longer counts, so a restart after a cancel
            // is queued behind it.
            if (isActive(request.getUrl())) {
                Logger.logDebug(TAG, "already downloading " + request.getUrl());
                return;
            }
            running.add(request);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (running) {
                        // A loop and not a single wait, because notifyAll wakes every waiter and
                        // only the one whose earlier request has left may go on.
                        while (hasEarlier(request)) {
                            running.wait();
                        }
                    }
                    runDownload(request);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; the request is still removed in finally and
                    // gets no callback.
                    Thread.currentThread().interrupt();
                } finally {
                    // Runs on every exit, so the address is freed and waiting tasks of it recheck;
                    // without it they would wait forever.
                    synchronized (running) {
                        running.remove(request);
                        running.notifyAll();
                    }
                }
            }
        });
    }

    private boolean isActive(String url) {
        for (DownloadRequest r : running) {
            if (r.getUrl().equals(url) && !r.isCanceled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the list in the order of adding: true when a request of the same address stands before
     * this one, false once this one is reached. Example: with [A(url1, canceled), B(url2),
     * C(url1)], C meets A first, so C waits until A's worker removes it.
     */
    private boolean hasEarlier(DownloadRequest request) {
        for (DownloadRequest r : running) {
            if (r == request) {
                return false;
            }
            if (r.getUrl().equals(request.getUrl())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike isActive, a canceled request that has not yet ended still counts here.
     */
    public boolean isDownloading(String url) {
        synchronized (running) {
            for (DownloadRequest r : running) {
                if (r.getUrl().equals(url)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Cancels every running download of url.
     */
    public void cancel(String url) {
        synchronized (running) {
            for (DownloadRequest r : running) {
                if (r.getUrl().equals(url)) {
                    r.cancel();
                }
            }
        }
    }

    public void cancelTask(DownloadRequest request) {
        if (request != null) {
            request.cancel();
        }
    }

    public void cancelAll() {
        synchronized (running) {
            for (DownloadRequest r : running) {
                r.cancel();
            }
        }
    }

    private void runDownload(DownloadRequest request) {
        DownloadRequest.DownloadCallback callback = request.getCallback();
        String url = request.getUrl();
        File target = new File(request.getPath());
        File temp = new File(request.getPath() + ".tmp");
        // onStart comes before the connection opens, so it is sent even for downloads that then
        // fail.
        if (callback != null) {
            callback.onStart();
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Fifteen seconds to connect and fifteen to wait on each read; a timeout ends as
            // ERROR_IO.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int status = connection.getResponseCode();
            // Any status but 200 ends here before a file is opened; a canceled request gets no
            // callback.
            if (status != HttpURLConnection.HTTP_OK) {
                Logger.logWarning(TAG, "status " + status + " for " + url);
                if (callback != null && !request.isCanceled()) {
                    callback.onFailure(url, ERROR_HTTP);
                }
                return;
            }
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // -1 when the server sends no length, and then no progress is reported.
            long total = connection.getContentLength();
            long done = 0;
            int lastProgress = -1;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Checked after each read, so a cancel stops the copy within one 8192-byte
                    // buffer.
                    if (request.isCanceled()) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0 && callback != null) {
                        // Example: total 20000 and a first read of 8192 bytes give 8192 * 100 /
                        // 20000 = 40; onProgress fires only when the whole percent changes.
                        int progress = (int) (done * 100 / total);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            callback.onProgress(progress);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A canceled download deletes its temp file, leaves the target as it was, and reports
            // nothing.
            if (request.isCanceled()) {
                temp.delete();
                return;
            }
            // Any older file at the path is deleted first so the rename can put the new one there;
            // a failed rename goes to the catch as ERROR_IO.
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                throw new java.io.IOException("can't move " + temp + " to " + target);
            }
            if (callback != null) {
                callback.onSuccess(url, target.getAbsolutePath());
            }
        } catch (Exception e) {
            Logger.logWarning(TAG, "download failed " + url + " : " + e);
            // Removes any partial temp file; the callback gets ERROR_IO for a bad address, a
            // connection error or a failed rename alike.
            temp.delete();
            if (callback != null && !request.isCanceled()) {
                callback.onFailure(url, ERROR_IO);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
