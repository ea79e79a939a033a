/*
 * Keeps one process-wide queue of posts waiting to be published and runs a single background
 * worker thread that takes the head of the queue, uploads its images or video through
 * UploadManager, and then submits the post through KkApiClient. Callers enqueue posts with
 * addDynamic, which nudges the worker through tryPublish; the worker sleeps on lock between jobs
 * and is woken by wakeUploader when a post finishes, fails or the queue is reset. Upload and post
 * results pass through the internal callback, which marks finished posts in PublishStore, drops
 * them from the queue and fans each event out to registered listeners. PublishStore also backs the
 * saved-post queries and the server state check in refreshStatus.
 */
package com.galmeto.meshow.discovery;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.okhttp.bean.PostDynamicResult;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.upload.SnsContact;
import com.galmeto.kkcommon.struct.BannerItem;
import com.galmeto.kkcommon.struct.ContactBundle;
import com.galmeto.kkcommon.struct.DynamicPostBean;
import com.galmeto.kkcommon.struct.MediaItem;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.upload.UploadListener;
import com.galmeto.kkcommon.upload.UploadManager;
import com.galmeto.kkcommon.upload.UploadTask;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.PollingQueueThread;
import com.galmeto.meshow.room.http.request.DynamicCheckRequest;
import com.galmeto.meshow.room.sns.httpparser.NewsStateParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Stack;

import org.json.JSONObject;

/**
 * 管理动态发布队列
 * 
 */
public class DynamicPublishManager {
	
	/**
	 * Log tag used by buildPostBean.
	 */
	public static final String TAG = "l";
	
	/**
	 * 监听发表动态结果
	 */
	public interface PublishListener {
		void onSuccess(JSONObject js);

		/**
		 * Receives the post id when a post leaves the queue, after success or failure; it is null
		 * when the worker hit an exception and dropped the queue head.
		 */
		void onComplete(Long newsid);

		void onError(Throwable throwable, JSONObject js);

		/**
		 * For image posts current is the summed progress of all uploads and the second value is
		 * the bundle's total byte size; for video both come from the single upload.
		 */
		void onProgress(Long current, Long updatedAt, Long lastSeen);
	}
	
	/**
	 * Listeners get every event from callback; notifyListeners and every change to the list hold
	 * this list's monitor.
	 */
	List<PublishListener> listeners = Collections.synchronizedList(new ArrayList<PublishListener>());
	
	/**
	 * Created lazily by init or getInstance and set back to null by reset.
	 */
	static DynamicPublishManager instance;

	private Context appContext;

	/**
	 * Local store of saved posts, their media and upload URLs; closed by reset.
	 */
	PublishStore store;

	/**
	 * Publish queue; the worker always works on index 0, and an entry leaves only through
	 * removePending or removeDynamic.
	 */
	public ArrayList<ContactBundle> pending = new ArrayList<ContactBundle>();

	/**
	 * Per-member upload progress and totals for the current image bundle, indexed by the member's
	 * position, so the nine slots cover members 0 to 8.
	 */
	long[] progress = new long[9];

	long[] totals = new long[9];

	/**
	 * Only tryPublish reads and sets this, so its first call always finds more than three minutes
	 * elapsed.
	 */
	long lastPublishTime = 0;

	/**
	 * Cleared by reset to end the worker loop.
	 */
	boolean running = true;

	/**
	 * Both are zeroed by the worker for each image bundle; finishCount counts uploads that ended
	 * either way, successCount only those that succeeded.
	 */
	int successCount = 0;
	int finishCount = 0;

	/**
	 * True from the moment the worker picks a bundle until callback.onComplete; while it is true,
	 * tryPublish does not wake the worker.
	 */
	boolean publishing = false;

	/**
	 * Monitor the worker waits on and wakeUploader notifies.
	 */
	Object lock = new Object();

	// id -> 是否在发布队列中
	HashMap<Long, Boolean> publishingIds;

	/**
	 * Contexts pushed by screens; the top one is handed to uploads and posts through peekContext.
	 */
	public Stack<Context> contextStack;

	/** 发送动态结果回调 **/
	PublishListener callback = new PublishListener() {
		@Override
		public void onSuccess(final JSONObject js) {
			notifyListeners(new Consumer<PublishListener>() {

				@Override
				public void accept(PublishListener t) {
					t.onSuccess(js);
				}
			});

		}

		@Override
		public void onError(final Throwable throwable, final JSONObject js) {
			notifyListeners(new Consumer<PublishListener>() {

				@Override
				public void accept(PublishListener t) {
					t.onError(throwable, js);
				}
			});
		}

		@Override
		public void onComplete(final Long newsId) {
			// Every finished post, successful or not, passes through here. A non-null id is marked
			// state 5 in the store and removed from the queue; a null id removes the queue head
			// instead.
			publishing = false;
            if(newsId != null) {
            	store.updateState(newsId, 5);
            }
            removePending(newsId);
			notifyListeners(new Consumer<PublishListener>() {

				@Override
				public void accept(PublishListener t) {
					t.onComplete(newsId);
				}
			});
		}

		@Override
		public void onProgress(final Long current, final Long updatedAt, final Long lastSeen) {
			notifyListeners(new Consumer<DynamicPublishManager.PublishListener>() {
				@Override
				public void accept(PublishListener t) {
					t.onProgress(current, updatedAt, lastSeen);
				}
			});
		}
	};

	/**
	 * Runs op on each listener while holding the list's monitor, so a listener added or removed
	 * from another thread waits until the pass ends.
	 */
	private void notifyListeners(Consumer<PublishListener> op) {
		synchronized (listeners) {
			if (listeners == null) return;
			for (PublishListener l : listeners) {
				if (op != null)
					op.accept(l);
			}
		}
	}

	/**
	 * 外部监听回调
	 * 
	 * @param listener
	 */
	public static void removeListener(PublishListener listener) {
		// Does nothing when no manager exists; any exception during removal is swallowed.
		if (null == instance)
			return;
		try {
			if (null != instance.listeners) {
				synchronized(instance.listeners) {
					if (instance.listeners.contains(listener)) {
						instance.listeners.remove(listener);
					}
			    }
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Removes the given context wherever it sits in the stack, not only from the top, and returns
	 * the current manager or null.
	 */
	public static DynamicPublishManager releaseContext(Context context) {
		if (null == instance) return null;
		if (null != instance.contextStack && instance.contextStack.contains(context)) {
			instance.contextStack.remove(context);
		}

		return instance;
	}
	
	/**
	 * Builds the manager with the application context on first use, which also starts the worker
	 * thread.
	 */
	public static DynamicPublishManager getInstance() {
		if (null == instance) {
			init(KKCommonApplication.getInstance());
		}
		return instance;
	}

	public static void init(Context context) {
		if (null == instance) {
			instance = new DynamicPublishManager(context);
		}
	}
	
	/**
	 * The store is opened before the thread starts because the worker's callbacks write to it.
	 */
	public DynamicPublishManager(Context c) {
		appContext = c;
		store = new PublishStore(appContext);
		
		// 异步线程，开始发布动态
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Each pass dispatches the queue head and then sleeps until woken; the loop ends
				// once reset clears running and wakes it.
				while (running) {
					// The queue is checked under the lock that wakeUploader takes, so a notify
					// can't come between the check and the wait.
					synchronized (lock) {
						if (null == pending || pending.size() == 0) {
							waitForWork();
						}
					}
					
					try {
						ContactBundle pick;
						synchronized (DynamicPublishManager.this) {
							// The head is read, not removed; it stays in pending until
							// callback.onComplete or removeDynamic takes it out. An empty queue
							// makes get throw, which the catch below turns into onComplete(null).
							pick = pending.get(0);
						}
						if (pick == null) continue;
						final ContactBundle bundle = pick;
						publishing = true;
						if (bundle.profile.roomType == 1) {
							// count fixes how many upload results the listeners below wait for
							// before posting or completing.
							final int count = bundle.members.size();
							successCount = 0;
							finishCount = 0;
							// With no uploads but media already present, for example when every
							// image was local, the post is sent at once.
							if (count == 0 && bundle.profile.mediaList.size() > 0 ) {
								postDynamic(peekContext(), bundle);
							} else {
								// Members are enqueued from last to first into one UploadThread,
								// which starts each upload through process.
								UploadThread ut = new UploadThread();
								for (int i = bundle.members.size() - 1; i >= 0; i--) {
									final SnsContact contact = bundle.members.get(i);
									final int slot = i;
									// Clears this member's progress slot, which may hold a value
									// left from an earlier bundle.
									progress[i] = 0;
									contact.setListener(new UploadListener() {

										@Override
										public void onSuccess(JSONObject json) {
											if (null != callback) {
												callback.onSuccess(json);
											}
											MediaItem media = new MediaItem();
											// The uploaded image's shortUrl becomes a MediaItem at
											// the front of mediaList and is also saved in the
											// store against the contact's create time.
											media.link = json.optString("shortUrl");
											Logger.logVerbose("hsw", "upload success url =" + media.link);
											store.saveUrl(contact.getCreateTime(),media.link);
											if(null == bundle.profile.mediaList){
												bundle.profile.mediaList = new ArrayList<MediaItem>();
											}
											bundle.profile.mediaList.add(0,media);
											successCount ++;
											finishCount ++;
											Logger.logVerbose("hsw","uploadfile publish successcout" + successCount + ",count" + count);
											// The post goes out only when every upload succeeded;
											// otherwise the last result to arrive completes the
											// bundle without posting. Example: with 3 uploads and
											// one failure, successCount ends at 2, finishCount
											// reaches 3 on whichever ends last, and onComplete
											// fires.
											if(successCount == count) {
												postDynamic(peekContext(), bundle);
											}else{
                                                if (finishCount == count) {
                                                    if (null != callback) {
                                                        callback.onComplete(bundle.lastSeen);
                                                    }
                                                }
											}
										}

										@Override
										public void onFailure(Throwable e, JSONObject json) {
											Logger.logVerbose("hsw", "upload failure url =");
											if (null != callback) {
												callback.onError(e, json);
											}
										    // 所有上传任务结束后，结束发送并通知更新
											finishCount ++;
											if (finishCount == count) {
												if (null != callback) {
													callback.onComplete(bundle.lastSeen);
												}
											} 
										}

										@Override
										public void onProgress(long current, long total, JSONObject json) {
											totals[slot] = total;
											progress[slot] = current;
											// Sums progress over the first count slots; for
											// example, two uploads at 100 and 250 bytes report 350
											// against bundle.updatedAt, the total size set by
											// enqueueImages.
											int progressAll = 0;
											for (int i = 0; i < count; i++) {
												progressAll += progress[i];
											}
											if (null != callback) {
												callback.onProgress((long) progressAll, bundle.updatedAt, bundle.lastSeen);
											}
										};
									});
									ut.enqueue(contact);
								}
								ut.start();
							}
						} else if (bundle.profile.roomType == 3) {
							// Room type 3 is a video post; other room types start no work, so the
							// worker just waits until woken.
							uploadVideo(bundle);
						}
						// After dispatching, the worker blocks until tryPublish, the post's answer,
						// an upload failure or reset calls wakeUploader; a notify sent while the
						// worker is not waiting is lost, since Object.notify keeps no record.
						waitForWork();
					} catch (Exception e) {
						// Any exception while dispatching completes with a null id, which drops
						// the queue head, so the next pass moves on to the following bundle.
						if (null != callback) {
							callback.onComplete(null);
						}
						wakeUploader();
					}
				}
			}
		});
		t.start();
	}
	
	/**
	 * Does nothing if no manager exists; otherwise reset stops the worker and discards the
	 * instance.
	 */
	public static void shutdown() {
		if (null == instance) return;
		getInstance().reset();
	}

	/**
	 * notify wakes only one thread waiting on lock, which here is the single worker.
	 */
	private void wakeUploader() {
		synchronized (lock) {
			lock.notify();
		}
	}
	
	/**
	 * Removes the entry whose id matches the head's id; an empty queue throws and the exception is
	 * ignored.
	 */
	private void removeFirstPending() {
		try {
			Long lastSeen = pending.get(0).lastSeen;
			removePending(lastSeen);
		} catch (Exception e) {}
	}

	/**
	 * Builds one body entry per image for image posts, or one per banner for video posts; other
	 * room types give an empty list. For example, a mediaList of 2 with getPicUrls "a,b" gives
	 * entries with imageUrl "a" and then "b".
	 */
	private DynamicPostBean buildPostBean(ContactBundle bundle) {
		DynamicPostBean bean = new DynamicPostBean();
		List<DynamicPostBean.NewsBodyBean> s = new ArrayList<DynamicPostBean.NewsBodyBean>();
		if(bundle.profile.roomType == 1) {//img
			Logger.logVerbose(TAG,"post lll news type = image" + " & size = " + bundle.profile.mediaList.size());
			for (int i = 0; i < bundle.profile.mediaList.size(); i++) {
				DynamicPostBean.NewsBodyBean b = new DynamicPostBean.NewsBodyBean();
				b.mediaType = bundle.profile.roomType;
				b.newsType = bundle.profile.priority;
				b.content = bundle.profile.description;
				//多张图片
				b.imageUrl = bundle.profile.getPicUrls().split(",")[i];
				s.add(b);
			}
		}else if(bundle.profile.roomType == 3) {//video
			Logger.logVerbose(TAG,"post lll news type = video" + " & size = " + (bundle.profile.banners !=null ? "" + bundle.profile.banners.size() : 0));
			for (int i = 0; i < bundle.profile.banners.size(); i++) {
				DynamicPostBean.NewsBodyBean b = new DynamicPostBean.NewsBodyBean();
				b.content = bundle.profile.description;
				b.mediaType = bundle.profile.roomType;
				b.newsType = bundle.profile.priority;
				// Every video entry carries the same banner fields: title as media URL, kind as
				// duration and subtitle as video id, as set by uploadVideo.
				b.mediaUrl = bundle.profile.banner.title;
				b.mediaDur = bundle.profile.banner.kind;
				b.videoId = bundle.profile.banner.subtitle;
				b.imageUrl = bundle.profile.getPicUrls();
				s.add(b);
			}
		}
		bean.newsBody = s;
		return bean;
	}

	/**
	 * 提交发送动态到服务器
	 * 
	 * @param bundle
	 */
	private void postDynamic(Context context, final ContactBundle bundle) {

		// A banner is created if missing so that a status can be set on it: 1 for images, 2 for
		// video.
		if (bundle.profile.banner == null) {
			bundle.profile.banner = new BannerItem();
		}

		if (bundle.profile.roomType == 1) {
			bundle.profile.banner.status = 1;
		} else if (bundle.profile.roomType == 3) {
			bundle.profile.banner.status = 2;
		}

		// When intro is empty, a non-empty description is trimmed; otherwise intro is replaced by
		// getIntro. In both cases description is then reassigned from getDescription.
		if (TextUtils.isEmpty(bundle.profile.intro)){
			if(!TextUtils.isEmpty(bundle.profile.description)){
				bundle.profile.description = bundle.profile.description.trim();
			}
		} else {
			bundle.profile.intro = bundle.profile.getIntro();
		}
		bundle.profile.description = bundle.profile.getDescription();

		// Both outcomes go through callback.onComplete, so the post leaves the queue and is marked
		// state 5 either way, and the worker is then woken for the next bundle.
		KkApiClient.getInstance().postDynamic(buildPostBean(bundle), new ResponseCallback<PostDynamicResult>() {
			@Override
			public void onSuccess(PostDynamicResult result) {
				Logger.logVerbose("post lll","response = " + result.toString());
				if (null != callback) {
					callback.onComplete(bundle.lastSeen);
				}
				wakeUploader();
			}

			@Override
			public void onError(long code, String msg) {
				Logger.logVerbose(
						"post lll",
						"response error = "
								+ code
								+ " " + msg);
				if (null != callback) {
					callback.onError(new Exception(code + " " + msg), null);
					callback.onComplete(bundle.lastSeen);
				}
				wakeUploader();
			}
		});
	}
	
	/**
	 * A video whose banner is already flagged selected is posted without uploading. Otherwise its
	 * file at banner.title is uploaded as type 17 and posted when the upload succeeds.
	 */
	private void uploadVideo(final ContactBundle bundle) {
		if (bundle.profile.banner.selected) {//已经上传完毕，post
			postDynamic(peekContext(), bundle);
		} else {
			UploadListener listener = new UploadListener() {
				@Override
				public void onSuccess(JSONObject json) {
					try {
					Logger.logVerbose("hsw","uploadfile videojson=" + json);
					String url = json.optString("key");
					String videoId = json.optString("videoId");
					// The screenshot path is the key up to its first dot plus ".jpg", so
					// "clip.mp4" gives "clip.jpg". A key with no dot makes substring throw, and
					// the catch routes that to onFailure.
					String screenshot = url.substring(0, url.indexOf(".")) + ".jpg";
					RoomInfo news = bundle.profile;
					store.saveUrl(news.banner.createTime,url);
					if(bundle.profile.banner == null) {
						bundle.profile.banner = new BannerItem();
					}
					bundle.profile.banner.title = url;
					bundle.profile.banner.extra = screenshot;
					bundle.profile.banner.subtitle = videoId;

					//上传成功，发送动态
					postDynamic(peekContext(), bundle);

//                  success -> upload media success
					if (null != callback) {
						callback.onSuccess(json);
					}
					} catch (Exception e) {
						onFailure(null, json);
					}
				}

				@Override
				public void onFailure(Throwable e, JSONObject json) {
					// Failure reports the error, completes the post and wakes the worker, since no
					// postDynamic call will follow to do it.
					if (null != callback) {
						callback.onError(null, json);
						callback.onComplete(bundle.lastSeen);
					}
					wakeUploader();
				}

				@Override
				public void onProgress(long current, long total, JSONObject json) {
					if (null != callback) {
						callback.onProgress(current, total, bundle.lastSeen);
					}
				}
			};

			UploadTask task = new UploadTask(peekContext(), 17, bundle.profile.banner.title, listener);
			UploadManager.getInstance().startUpload(task);
		}
	}
	
	/**
	 * Upload queue for the members of one image bundle; process starts each member's upload with a
	 * listener that forwards to the member's own listener.
	 */
	class UploadThread extends PollingQueueThread<SnsContact> {
	    
		@Override
		public void process(final SnsContact contact) {
			UploadListener listener = new UploadListener() {
				@Override
				public void onSuccess(JSONObject json) {
					contact.listener.onSuccess(json);
					// notifyWaiters runs after each finished upload, success or failure, but not
					// on progress.
					notifyWaiters();
				}

				@Override
				public void onFailure(Throwable e, JSONObject json) {
					contact.listener.onFailure(e, json);
                    notifyWaiters();
				}

				@Override
				public void onProgress(long current, long total, JSONObject json) {
					contact.listener.onProgress(current, total, json);
				}
			};
			
			UploadManager uploadManager = UploadManager.getInstance();
			UploadTask task = new UploadTask(peekContext(), contact.getType(), contact.getPath(), listener);
			uploadManager.startUpload(task);
		}
		
	}
	
	/**
	 * Receives the saved posts left after refreshStatus drops those the server reports in state 0,
	 * 1 or 2.
	 */
	public interface ResultCallback2 {
		public void onResult(List<PendingPost> result);
	}
	
	/**
	 * Null listeners are ignored; a listener added twice gets each event twice.
	 */
	public void addListener(PublishListener listener) {
		if (null == listeners || null == listener) return;
		
		synchronized (listeners) {
			listeners.add(listener);
		}
	}
	
	/**
	 * Synchronized on the manager, like removePending and the worker's read of the head, so
	 * changes to the queue do not interleave.
	 */
	private synchronized void addPending(ContactBundle c) {
		this.pending.add(c);
		if (null == publishingIds) {
			publishingIds = new HashMap<Long, Boolean>();
		}
		
		publishingIds.put(c.lastSeen, true);
	}

	/**
	 * Blocks the calling thread until wakeUploader notifies lock; an interrupt is printed and the
	 * call returns as if woken.
	 */
	private void waitForWork() {
		synchronized (lock) {
			try {
				lock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
    /**
     * A null id removes the queue head; otherwise only the first entry with that id is removed and
     * its publishing flag dropped.
     */
    private synchronized void removePending(Long newsId) {
    	if (newsId == null) {
    		removeFirstPending();    	
    	} else {
	        for (int i = 0; i < pending.size(); ++i) {
	        	if (newsId.equals(pending.get(i).lastSeen)) {
	        		pending.remove(pending.get(i));
	        		publishingIds.remove(newsId);
	        		break;
	        	}
	        }
    	}
    }

	/**
	 * 将图片加入发送队列
	 * 
	 * @param rt 动态实体
	 * @param items 动态中图片
	 * @param lastSeen 动态id，用来表示待发送动态
	 */
	private void enqueueImages(RoomInfo rt, List<PublishMedia> items, Long lastSeen) {
		// Items flagged isLocal go straight into mediaList with their local path; only the others
		// become type 3 uploads of their url.
		ContactBundle b = new ContactBundle();
		b.lastSeen = lastSeen;
		b.profile = rt;
		ArrayList<SnsContact> contacts = new ArrayList<SnsContact>();
		long size = 0;
		for (int i=0; i<items.size(); i++) {
			PublishMedia item = items.get(i);
			if (item.isLocal) {
				if(null == b.profile.mediaList) {
					b.profile.mediaList = new ArrayList<MediaItem>();
				}
				MediaItem m = new MediaItem();
				m.link = item.localPath;
				b.profile.mediaList.add(m);
			} else {
				SnsContact c = new SnsContact(item.url, 3);
				c.setContext(appContext);
				// The byte size comes from extraId when set, else from the file length at url; for
				// example, sizes 200 and 500 sum to an updatedAt of 700, the total reported with
				// image progress.
				size += items.get(i).extraId == null?AppUtil.getFileLength(items.get(i).url):items.get(i).extraId;
				c.setCreateTime(items.get(i).createTime);
				contacts.add(c);
			}
		}
		b.members = contacts;
		b.updatedAt = size;
		addPending(b);
	}

	/**
	 * 添加一条待发表动态
	 * 
	 * @param news 动态实例
	 * @return
	 */
	public DynamicPublishManager addDynamic(PendingPost news) {
		// Image posts reload their media from the store and are always enqueued; video posts are
		// skipped when a queued entry already has the same id.
		if (news.news.roomType == 1) {
			List<PublishMedia> m = store.queryMedia(news.newsId);
			enqueueImages(news.news, m, news.newsId);
		} else if (news.news.roomType == 3) {
			ContactBundle b = new ContactBundle();
			b.profile = news.news;
			b.lastSeen = news.newsId;
			for (ContactBundle bc : pending) {
				if (Objects.equals(bc.lastSeen, news.newsId)) {
					return this;
				}
			}
			addPending(b);
			Logger.logVerbose("hsw", "add a dynamic id=" + b.lastSeen);
		}

		tryPublish();
		return this;
	}

	/**
	 * 激活发布队列的循环，再有新的动态到来时都会调用此方法，实际发布过程可能直接推迟到下一次有新动态发布时进行
	 * 
	 */
	public DynamicPublishManager tryPublish() {
		// An empty queue returns without waking the worker.
		if (null == pending || pending.size() == 0) {
			Logger.logDebug("DynamicPublishManager", "No dynamic to publish");
			return this;
		}

		// 超过三分钟则重置发布状态
		if ((System.currentTimeMillis() - lastPublishTime) > (3 * 60 * 1000)) {
			// After more than three minutes (180000 ms) since the last reset here, publishing is
			// forced to false, so a flag left set that long no longer blocks the wake below.
			publishing = false;
			lastPublishTime = System.currentTimeMillis();
		}

		// 判断网络状况
		if (AppUtil.getNetworkType(appContext) == 0) {
			// With no network, the head is completed at once, which marks it state 5 and drops it
			// from the queue without publishing.
			callback.onComplete(pending.get(0).lastSeen);
			return this;
		}

		// 未在发布中时唤醒发布线程
		if (!publishing) {
			// The wake is skipped while a bundle is in progress.
			wakeUploader();
		}

		return this;
	}

	/**
	 * 当前应用Context
	 * 
	 * @param ctx
	 * @return
	 */
	public DynamicPublishManager pushContext(Context ctx) {
		// Each call pushes, duplicates included; releaseContext removes one entry.
		if (null == contextStack) {
			contextStack = new Stack<Context>();
		}
		contextStack.add(ctx);

		return this;
	}
	
	/**
	 * 结束线程
	 */
	public void reset() {
		// The queue is cleared and running is cleared before the wake, so the woken worker leaves
		// its loop. instance is nulled at the end, so the next getInstance builds a new manager
		// and a new thread.
		if (null != pending) {
			pending.clear();
		}
		running = false;
		store.close();
		wakeUploader();
		if (null != contextStack) {
			contextStack.removeAllElements();
		}
		if (null != listeners) {
			synchronized (listeners) {
				listeners.clear();
			}
		}
		appContext = null;
		contextStack = null;
		instance = null;
	}

	/**
	 * 删除本地动态
	 * 
	 * @param newsid 本地动态id
	 * @return
	 */
	public synchronized boolean removeDynamic(Long newsid) {
		// Scans from the end and removes only the last entry with this id; the method returns the
		// result of the store deletion.
		if (null != pending) {
		    for (int i = pending.size()-1; i >= 0; --i) {
			    if (newsid != null && newsid.equals(pending.get(i).lastSeen)) {
				    pending.remove(i);
				    break;
			    }
		    }
		}
		
		if (null != publishingIds) {
			publishingIds.remove(newsid);
		}

		return store.delete(newsid);
	}
	
	/**
	 * Looks the post up under the current user id.
	 */
	public boolean isSaved(Long newsid) {
		return store.exists(CommonSetting.getInstance().getUserId(), newsid);
	}
	
	/**
	 * 加载动态中的图片数据
	 * 
	 * @param newsid 存储时动态id
	 * @return
	 */
	public List<PublishMedia> loadDynamics(Long newsid) {
		return store.queryMedia(newsid);
	}
	
	/**
	 * Returns null when no context has been pushed.
	 */
	public Context peekContext() {
		if (null != contextStack && contextStack.size() > 0) {
			return contextStack.peek();
		}
		
		return null;
	}
	
	/**
	 * 加载本地未发动态
	 * 
	 * @return
	 */
	public List<PendingPost> loadSavedDynamics() {
		return store.queryDynamics(CommonSetting.getInstance().getUserId());
	}
	
	/**
	 * 查看某一条动态是否在发布中
	 * 
	 * @param newsid
	 * @return
	 */
	public boolean isPublishing(Long newsid) {
		// Unknown ids count as not publishing; ids are mapped when queued and dropped when
		// removed.
		if (null == publishingIds) return false;
		Boolean p = publishingIds.get(newsid);
		if (p == null) {
			return false;
		}
		return p;
	}
	
	/**
	 * Collects the owner ids of saved posts whose index is 3, asks the server for their states and
	 * hands the remaining posts to listener. It returns without calling listener when no such post
	 * has an owner id above zero.
	 */
	public void refreshStatus(final ResultCallback2 listener) {
 		StringBuilder b = new StringBuilder();
		final List<PendingPost> items = DynamicPublishManager.getInstance().loadSavedDynamics();
		for (int i=0; i<items.size(); i++) {
			PendingPost post = items.get(i);
			if (post.index == 3) {
				final long userId = post.news.ownerId;
				if (userId > 0) {
					b.append(userId).append(",");
				}
			}
		}
		if (b.length() == 0) {
			return;
		}
		// Drops the trailing comma, so "12,40," becomes "12,40".
		String users = b.substring(0, b.length() - 1);
		RequestDispatcher.getInstance().submit(new DynamicCheckRequest(users, new Callback2<NewsStateParser>() {

			@Override
			public void onResult2(NewsStateParser result) {
				if (result.isSuccess()) {
					HashMap<Long, Integer> stateMap = result.getStateMap();
					// Walks backwards so that removing a post does not skip the next one.
					for (int i=items.size()-1; i>=0; i--) {
						PendingPost post = items.get(i);
						if (post.index != 3) continue;
						try {
							// An owner id missing from stateMap throws on unboxing null; the empty
							// catch swallows it and the post stays in the list.
							post.index = stateMap.get(post.news.ownerId);
							// States 0, 1 and 2 delete the post from the store and from the list
							// handed to the listener.
							if (post.index == 1
									|| post.index == 2
									|| post.index == 0) {
								DynamicPublishManager.getInstance().removeDynamic(post.newsId);
								items.remove(post);
							}
						} catch (Exception e) {}
					}
					// The listener is called only on a successful result.
					if (null != listener) {
						listener.onResult(items);
					}
				}
			}
			
		}));
	}

}
