/*
 * Processes items oldest first, removing each after processing, then waits for a notify; stops
 * when the queue is found empty.
 */
package com.galmeto.kkcommon.util;

public abstract class PollingQueueThread<T> extends TaskQueueThread<T> {
	
	@Override
	public void run() {
		while(running) {
			if(items.size() == 0) {
				break;
			}
			T item = items.get(0);
			try {
				process(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
			items.remove(0);
			awaitItem();
		}
	}
}
