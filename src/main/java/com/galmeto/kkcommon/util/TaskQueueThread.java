/*
 * Base for queue-draining threads: items sit in a copy-on-write list that subclasses read in run,
 * and awaitItem blocks on a shared lock until notifyWaiters. enqueue here does not notify;
 * stopRunning clears the flag and wakes waiters.
 */
package com.galmeto.kkcommon.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class TaskQueueThread<T> extends Thread {

	protected List<T> items = new CopyOnWriteArrayList<T>();
	Object lock = new Object();
	protected Boolean running = true;

	public void notifyWaiters() {
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	public void enqueue(T item) {
		items.add(item);
	}


	public abstract void process(T item) throws Exception;

	public void awaitItem()  {
		synchronized (lock) {
			try {
				lock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void clearItems() {
		items.clear();
	}

	public void stopRunning() {
		running = false;
		notifyWaiters();
	}
	
	public List<T> getItems() {
		return items;
	}
}
