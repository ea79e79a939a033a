/*
 * Consumer thread that waits on the shared lock while the queue is empty and processes items
 * oldest first; each enqueue wakes it.
 */
package com.galmeto.kkcommon.util;

public abstract class BlockingQueueThread<T> extends TaskQueueThread<T> {

	@Override
	public void enqueue(T item) {
		super.enqueue(item);
		notifyWaiters();
	}
	
	@Override
	public void run() {
		while(running) {
			if(items.size() == 0) {
				awaitItem();
			}
			if(items.size() == 0) {
				continue;
			}
			T item = items.remove(0);
			try {
				process(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
