/*
 * Keeps callbacks under generated ids and hands each finished HttpTask's result to them, either on
 * the calling thread or on the main thread through a Handler. register and registerWithTag store a
 * callback under a fresh 32-hex-digit id, and registerWithTag also maps a caller tag to that id so
 * deliverByTag can find it later. submit routes a task to deliver. A task built in "single" mode
 * goes only to its own callback, and any other task is broadcast to every registered callback.
 * Reads and writes of both maps inside this class happen while holding one lock object, and the
 * single instance comes from getInstance.
 */
package com.galmeto.kkcommon.sns.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RequestTask;
import com.galmeto.kkcommon.util.Logger;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class CallbackManager {

	/**
	 * Maps each generated id to its callback. deliver walks every entry here for tasks that are
	 * not in "single" mode.
	 */
	private HashMap<String, Callback2<ResponseParser>> callbacks = new HashMap<String, Callback2<ResponseParser>>();
	private Object lock = new Object();

	/**
	 * Bound to the main looper, so a message with what 1 runs deliver on the UI thread. submit
	 * queues such a message when the task's runOnUiThread returns true.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg == null || lock == null || callbacks == null || msg.what != 1)
				return;

			// msg.obj holds the task that submit stored. The cast is unchecked because Message
			// carries a plain Object.
			HttpTask<ResponseParser> task = (HttpTask<ResponseParser>) msg.obj;
			deliver(task);
		}
	};

	/**
	 * Builds a UUID-shaped string of 32 random hex digits, adding a dash after the 8th, 12th, 16th
	 * and 20th digit, for groups of 8-4-4-4-12. The Random is seeded from the current time in
	 * milliseconds. Callers keep calling it until the id is not already a key.
	 */
	private String generateId() {
		Random r = new Random(new Date().getTime());
		String s = "";
		for (int i = 0; i < 32; i++) {
			// nextInt(16) gives 0..15. Values 0-9 map to '0'..'9' and 10-15 map to 'a'..'f', so 12
			// becomes 'c'.
			char c = (char) (r.nextInt(16));
			if (c < 10)
				s += (char) (c + '0');
			else
				s += (char) (c - 10 + 'a');

			if (i == 7 || i == 11 || i == 15 || i == 19)
				s += '-';

		}
		return s;

	}
	
	/**
	 * Maps a caller tag to the id returned by registerWithTag. Registering again under the same
	 * tag replaces the id stored here, while the earlier callback stays in callbacks.
	 */
	HashMap<String, String> tagIds = new HashMap<String, String>();
	//构造函数私有，防止被实例化
	private CallbackManager() {}
	//获取唯一实例，静态方法  
	public static CallbackManager getInstance(){
		return InstanceHolder.instance;
	} 
	//静态内部类持有该类的唯一实例，确保实例只被初始化一次
	private static class InstanceHolder {
		public static CallbackManager instance = new CallbackManager();
	} 
	public void clear() {
		// Empties the callback map and removes every queued message and posted runnable from the
		// main-thread handler, so UI deliveries that are still pending never run.
		synchronized (lock) {
			if (callbacks != null)
				callbacks.clear();
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * 线程回调，submit后会回掉
	 * */
	public int submit(HttpTask<?> task) {
			// Tasks that want the UI thread are queued as message 1 for handleMessage, and all
			// other tasks are delivered synchronously on the calling thread. The return value is
			// always 0.
			if (task.runOnUiThread()) {
			Message m = handler.obtainMessage(1);
			m.what = 1;
			m.obj = task;
			if(handler != null)
			handler.sendMessage(m);
			} else {
			deliver(task);
		}
		return 0;
	}
    
	public void submitRequest(RequestTask requestTask){
	    submit(requestTask);
	}
	/**
	 * 线程回调，根据Tag回调
	 * */
	public void deliverByTag(final String tag, final RequestTask requestTask) {
		// The callback is found by going from tag to id to callback under lock. On the UI branch
		// the lookup happens inside the posted runnable, so it sees the maps as they are when the
		// main thread runs it.
		if(requestTask.runOnUiThread()){
			handler.post(new Runnable() {
				@Override
				public void run() {
					Callback2<ResponseParser> callback;
					synchronized (lock) {
						callback = callbacks.get(tagIds.get(tag));
					}
					invokeCallback(callback, requestTask);
				}
			});
		}else{
		Callback2<ResponseParser> callback;
		synchronized (lock) {
			callback = callbacks.get(tagIds.get(tag));
		}
		if(callback !=null){
				invokeCallback(callback, requestTask);
			}
		}
	}

	/** The same as deliverByTag. */
	public void addReceiver(String tag, RequestTask requestTask) {
		deliverByTag(tag, requestTask);
	}

	@SuppressWarnings("unchecked")
	private void deliver(HttpTask<?> task) {
		try {
			// Only the HttpTask constructors that take a callback set "single". Such tasks skip
			// the shared map. getResult builds an empty result when none was parsed, so the null
			// check rarely stops delivery.
			if ("single".equals(task.getMode())) {
				Callback2<ResponseParser> callback = (Callback2<ResponseParser>) task.getCallback();
				if (callback != null && task.getResult() != null)
					invokeCallback(callback, task);
			} else {
				// The lock is held for the whole loop, so registrations from other threads wait
				// until every callback has returned.
				synchronized (lock) {
					for (Map.Entry<String, Callback2<ResponseParser>> c : callbacks.entrySet()) {
						if (c.getValue() != null)
							invokeCallback((Callback2<ResponseParser>) c.getValue(), task);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 

	}

	/**
	 * An exception from a callback is logged with the task's request id and then swallowed, so one
	 * failing receiver does not stop the broadcast loop in deliver.
	 */
	private void invokeCallback(Callback2<ResponseParser> callback, HttpTask<?> task) {
		try {
			callback.onResult2((ResponseParser) task.getResult());
		} catch (Exception e) {
			Logger.logVerbose("hsw", "funcTag = " + task.getRequestId());
			Logger.logVerbose("hsw", " parent destroy before callback is called " + e);
		} 
	}

	public String register(Callback2<ResponseParser> callback) {
		synchronized (lock) {
			// Retries until the id is unused, so an existing callback is never overwritten. The
			// returned id is the handle to pass to unregister.
			String funcTag = generateId();
			while (callbacks.containsKey(funcTag)) {
				funcTag = generateId();
			}
			callbacks.put(funcTag, callback);
			return funcTag;
		}
	}

	/** The same as registerWithTag. */
	public String register(Callback2<ResponseParser> callback, String tag) {
		return registerWithTag(callback, tag);
	}

	/**
	 * 注册Tag用于回掉，最好在退出界面的时候调用unregister移除回掉
	 * @return funcTag
	 */
	public String registerWithTag(Callback2<ResponseParser> callback, String tag) {
		synchronized (lock) {
			// Uses the same id generation as register, and also records the tag-to-id link that
			// deliverByTag and unregisterTag look up.
			String funcTag = generateId();
			while (callbacks.containsKey(funcTag)) {
				funcTag = generateId();
			}
			callbacks.put(funcTag, callback);
			tagIds.put(tag, funcTag);
			return funcTag;
		}
	}
	
	/**
	 * 移除回掉的方法，最好调用在Activity的onDestory方法中
	 */
	public void unregisterTag(String tag) {
		synchronized (lock) {
			String funcTag = tagIds.get(tag);
			if(funcTag != null){
				callbacks.remove(funcTag);
			}
		}
	}	
	
	public void unregister(String funcTag) {
		synchronized (lock) {
			// Returns early when no callbacks are registered, so in that case tagIds is not
			// touched either.
			if (callbacks == null || callbacks.size() == 0)
				return;
			callbacks.remove(funcTag);
			// Removes the first tag that maps to this id. The loop breaks right after remove, so
			// the keySet iteration never continues over the changed map.
			if(tagIds.containsValue(funcTag)){
				 for (String key : tagIds.keySet()) {
					if(tagIds.get(key).equals(funcTag)){
						tagIds.remove(key);
						break;
					}
				}
			}
			
		}
	}


}
