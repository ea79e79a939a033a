/*
 * Runs submitted Task2 jobs one at a time, in submission order, on a thread that each constructor
 * starts. submit adds under the lock and wakes the worker. takeTask waits for work and only peeks,
 * so the running task stays at the head until run removes it after execution. shutdown clears
 * pending tasks and sets stopped, ending the loop.
 */
package com.galmeto.kkcommon.util;

import android.os.Process;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 任务工作线程 非阻塞调用
 */
public class TaskWorkerThread extends  Thread {
	/**
	 * Applied in run through Process.setThreadPriority, so it sets the worker thread's own
	 * priority; both constructors assign it before calling start.
	 */
	private int priority = Process.THREAD_PRIORITY_BACKGROUND;
    protected Queue<Task2> tasks = new LinkedBlockingQueue<Task2>();
    protected Object lock = new Object();
    private boolean stopped = false;

    public TaskWorkerThread() {
    	try {
    		// If start throws OutOfMemoryError, the object stays unstarted and submitted tasks
    		// never run.
    		start();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }
    
    public TaskWorkerThread(int priority) { 
    	this.priority = priority;
    	try {
            start();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private Task2 takeTask() {
        synchronized (lock) {
            while (tasks.size() == 0 && !stopped) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupted wait returns null; run skips it and, unless stopped, waits
                    // again.
                    return null;
                }
            }
            return tasks.peek();
        }
    }

    /**
     * 提交一个任务，直接返回task
     */
    public Task2 submit(Task2 task) {
        synchronized (lock) {
            try {
                tasks.add(task);
                lock.notifyAll();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return task;
        }
    }

    /**
     * 关闭任务队列
     */
    public void shutdown() {
        synchronized (lock) {
            try {
                // Notifying before setting stopped still works, because woken waiters cannot
                // re-check until this block releases the lock. By then stopped is true and the
                // queue is empty.
                lock.notifyAll();
                tasks.clear();
                stopped = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void run() {
    	Process.setThreadPriority(priority);
        while (!stopped) {
            Task2 task = takeTask();
            if (task != null && !task.isDone()) {
                try {
                    // Exceptions from a task are printed and the loop continues, so one failing
                    // task does not stop the worker.
                    task.execute();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                synchronized (lock) {
                    // Removal happens after execution; if shutdown cleared the queue in the
                    // meantime, remove finds nothing.
                    tasks.remove(task);
                }
            }
        }
    }

    // 任务
    public static abstract class Task2 {
        private boolean done = false;

        public boolean isDone() {
            return done;
        }

        public abstract void execute();
    }
}
