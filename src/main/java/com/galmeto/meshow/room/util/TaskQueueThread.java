/*
 * Runs a background worker that takes tasks from a queue and calls processTask on them. Each
 * finished task is then posted to a Handler, so handleTask runs on the thread that constructed the
 * object. Queue access and waiting share one lock: addTask notifies it, and run waits on it while
 * the queue is empty. The thread starts as soon as the object is constructed, and shutdown sets a
 * flag, wakes the worker and clears the queue.
 */
package com.galmeto.meshow.room.util;

import android.os.Handler;
import android.os.Message;

import com.galmeto.kkcommon.util.Logger;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 任务线程，从队列中获取异步任务来处理
 */
public abstract class TaskQueueThread<AsyTask> extends Thread{

	private Queue<AsyTask> taskQueue = null;
	private Object lock = new Object();
	private boolean stopped = false;
	private int threadPriority = android.os.Process.THREAD_PRIORITY_BACKGROUND;

	//在创建本对象的线程上回调handleTask
	private Handler handler;

	public TaskQueueThread(){
		taskQueue = new LinkedBlockingQueue<AsyTask>();
		// A Handler created with no arguments binds to the constructing thread's Looper, so that
		// thread must have one.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					AsyTask asyTask = (AsyTask) msg.obj;
					try {
						handleTask(asyTask);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		start();
	}

	private void wakeParser(){
		try{
			synchronized (lock) {
				if (Thread.holdsLock(lock)) {
					Logger.logDebug("AsyTaskQueue", "notifyParser");
					lock.notify();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * A null task throws. A task equal to one already queued, judged by equals, is dropped with a
	 * warning.
	 */
	public void addTask(AsyTask asyTask){
		if (asyTask == null) {
			throw new NullPointerException("task can't be null");
		} else {
			synchronized (lock) {
				if (taskQueue.contains(asyTask)) {
					Logger.logWarning("AsyTaskQueue", "this task has added in queue->" + asyTask);
					return;
				}
			}
			synchronized (lock) {
				Logger.logDebug("AsyTaskQueue", "addTask->" + asyTask);
				taskQueue.add(asyTask);
			}
			wakeParser();
		}
	}

	public abstract void handleTask(AsyTask asyTask);
	public abstract void processTask(AsyTask asyTask);

	public void shutdown(){
		stopped = true;
		wakeParser();
		if(taskQueue != null){
			this.taskQueue.clear();
		}
	}

	@Override
	public void run() {
		while(!stopped){
			boolean isEmpty;
			synchronized (lock) {
				isEmpty = taskQueue.isEmpty();
			}
			if (isEmpty) {
				synchronized (lock) {
					try {
						// The lock is rechecked here so that an addTask or shutdown landing
						// between the first check and this one does not cause a wait that nothing
						// wakes.
						if (taskQueue.isEmpty() && !stopped) {
							Logger.logDebug("AsyTaskQueue","======parser wait======");
							lock.wait();
						}
						Logger.logDebug("AsyTaskQueue","======parser noyify======");
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				android.os.Process.setThreadPriority(threadPriority);
				AsyTask asyTask = null;
				// The task is peeked, not removed, so it stays queued while processTask runs, and
				// addTask treats an equal task as a duplicate meanwhile.
				synchronized (lock) {
					asyTask = taskQueue.peek();
				}
				if(stopped) break;
				processTask(asyTask);
				if(stopped) break;

				// Only a task still in the queue is handed on. If shutdown cleared the queue
				// during processTask, handleTask is never called for it.
				synchronized (lock) {
					if (taskQueue.contains(asyTask)) {
						Message msg = new Message();
						msg.obj = asyTask;
						handler.sendMessage(msg);
						taskQueue.remove(asyTask);
					}
				}
			}
		}
	}
}
