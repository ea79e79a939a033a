/*
 * Process-wide thread pool singleton, created lazily through a holder class, that runs submitted
 * Runnables.
 */
package com.galmeto.kkcommon.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务线程池
 *
 */

public class TaskExecutor {
    private static TaskExecutor instance;
    private ExecutorService executor;

    public static TaskExecutor getInstance(){
        // The first call copies the holder instance into the static field, and later calls return
        // it directly.
        if (instance == null)
            instance = InstanceHolder.INSTANCE;
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    private TaskExecutor(){
        int cpuNum = Runtime.getRuntime().availableProcessors();
        // The queue is unbounded, so ThreadPoolExecutor never adds threads past the core count of
        // cpuNum + 1, and extra tasks wait in the queue.
        executor = new ThreadPoolExecutor(cpuNum + 1, cpuNum * 2 + 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    private static class InstanceHolder{
        static TaskExecutor INSTANCE = new TaskExecutor();
    }
}
