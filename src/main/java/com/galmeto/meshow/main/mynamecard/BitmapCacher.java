/*
 * Keeps decoded bitmaps for a sliding window of integer indices, rangeStart to rangeEnd.
 * prepareDecode compares a new window with the previous one. It recycles bitmaps that fell out,
 * tells the BitmapReleaseListener about them, and queues newly entered indices on decodeQueue.
 * processTask calls BitmapDecoder.decode, stores the result in bitmapCache and posts MSG_FINISH to
 * DecodeHandler, which passes the bitmap to BitmapDecoder.onDecoded if the index is still in the
 * window. bitmapCache is shared by these paths and is always accessed while synchronized on
 * itself.
 */
package com.galmeto.meshow.main.mynamecard;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.galmeto.bangim.common.util.LogUtil;
import com.galmeto.meshow.room.util.TaskQueueThread;

import java.lang.ref.WeakReference;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class BitmapCacher {

	/**
	 * Maps index to bitmap; every read, write and clear locks on this map, because decode results
	 * and the handler both reach it.
	 */
	private HashMap<Integer, Bitmap> bitmapCache;
	private TaskQueueThread<Integer> decodeQueue;

	private BitmapReleaseListener releaseListener;
	/**
	 * Current window, inclusive at both ends; -1/-1 means no window yet, and then the next
	 * prepareDecode queues the whole range.
	 */
	private int rangeStart = -1, rangeEnd = -1;
	// latest decoded / handled index, used to drop stale results
	private int pendingIdx = -1, handledIdx = -1;;

	private DecodeHandler decodeHandler;
	private BitmapDecoder decoder;

	public BitmapCacher(BitmapDecoder decoder) {
		this.decoder = decoder;
		bitmapCache = new HashMap<Integer, Bitmap>();
		decodeHandler = new DecodeHandler(this);

		// Indices queued with addTask are handled in processTask below; handleTask does nothing.
		decodeQueue = new TaskQueueThread<Integer>() {

			@Override
			public void handleTask(Integer task) {
			}

			@Override
			public void processTask(Integer task) {
				// Records the index being decoded; if another task overwrites it while decode
				// runs, the check after decoding recycles this result instead of caching it.
				pendingIdx = task;

				// Skips indices that left the window between queuing and processing. For example,
				// a jump from 1..3 to 10..12 queues 4 through 12, and 4..9 stop here without a
				// decode.
				if (task < rangeStart || task > rangeEnd) {
					LogUtil.error("BitmapCacher", "decode bitmap at " + task
							+ " but it has scroll out:" + rangeStart + "->"
							+ rangeEnd);
					return;
				}

				BitmapDecoder dec = BitmapCacher.this.decoder;
				if (dec == null) {
					LogUtil.error("BitmapCacher", "decode bmp but mDecoder null");
					return;
				}

				Bitmap bmp = dec.decode(task);
				if (pendingIdx != task) {
					// we will release the bitmap
					if (bmp != null && !bmp.isRecycled()) {
						bmp.recycle();
					}
					return;
				}

				// A null result is only logged and no message is sent, so onDecoded never receives
				// null.
				if (bmp != null) {
					synchronized (bitmapCache) {
						bitmapCache.put(task, bmp);
					}

					// Passes only the index; the handler reads the bitmap back from the cache, so
					// it finds nothing if releaseBitmap or clearCache removed it in the meantime.
					Message msg = decodeHandler
							.obtainMessage(DecodeHandler.MSG_FINISH);
					msg.arg1 = task;
					decodeHandler.sendMessage(msg);

				} else {
					LogUtil.error("BitmapCacher", "decode bitmap at " + task
							+ " but failed:" + rangeStart + "->" + rangeEnd);
				}

			}

		};
	}

	/**
	 * Recycles and removes one entry under the lock, then calls the listener outside the lock when
	 * sendMsg is true. The listener fires even when idx had no cached bitmap, as happens for
	 * indices that were queued but never decoded.
	 */
	private void releaseBitmap(int idx, boolean sendMsg) {
		LogUtil.debug("BitmapCacher", "==>releaseBitmap" + idx);

		synchronized (bitmapCache) {
			Bitmap bitmap = bitmapCache.get(idx);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle(); // 非常的重要啊，不然随手增加的icon就不能被释放掉了
			}
			bitmapCache.remove(idx);
		}

		if (releaseListener != null && sendMsg) {
			releaseListener.onRelease(idx);
		}
	}

	public void clearCache() {
		synchronized (bitmapCache) {
			for (Bitmap b : bitmapCache.values()) {
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
			}
			bitmapCache.clear();
		}
		// Drops finish messages still waiting, because their bitmaps were just recycled and
		// removed.
		decodeHandler.removeMessages(DecodeHandler.MSG_FINISH);
	}

	/**
	 * 直接请求对那个position 进行decode
	 * 
	 * @param position
	 */
	public void requestDecode(int position) {
		decodeQueue.addTask(position);
	}

	/**
	 * 将原图和要显示的小的图片都清空
	 */
	public void destroy() {
		clearCache();
		decoder = null;
		releaseListener = null;
		decodeQueue.shutdown();
		decodeHandler.removeMessages(DecodeHandler.MSG_FINISH);
		// Leaves the window at 0..0, so only index 0 would pass the range checks afterwards.
		rangeStart = rangeEnd = 0;
	}

	/**
	 * 根据索引值获取bitmap
	 * 
	 * @param idx
	 * @return
	 */
	public Bitmap getBitmap(int idx) {
		synchronized (bitmapCache) {
			return bitmapCache.get(idx);
		}
	}

	/***
	 * 在这里我们需要维护 这一段缓存bitmap的位置， 将不用的给释放掉
	 * 
	 * @param begin
	 * @param end
	 */
	public void prepareDecode(int begin, int end) {

		/**
		 * 针对于begin > end 之间的问题要做单根
		 */
		if (begin > end) {
			return;
		}
		int i, j;
		LogUtil.info("BitmapCacher", "prepareDecode:" + begin + "->" + end + " cur:"
				+ rangeStart + "->" + rangeEnd);

		// First window: every index not already cached is queued.
		if (rangeStart == -1 && rangeEnd == -1) {
			rangeStart = begin;
			rangeEnd = end;
			for (i = begin; i <= end; i++) {
				if (getBitmap(i) != null) {
					LogUtil.error("BitmapCacher", "prepareDecode " + i
							+ " but it has in cache already");
				} else {

					decodeQueue.addTask(i);
				}
			}
		} else {

			// the now range begin index <= pre range begin index
			// and now range end index <= pre end index
			if (begin <= rangeStart && end <= rangeEnd) {

				// just remove those out of our expect range

				if (begin >= rangeStart && end >= rangeEnd) {

					// well, nothing to do , because we have all the views in
					// our range.
					return;
				}

				// Window moved toward lower indices, for example 3..7 to 1..5: 7 and 6 are
				// released, then 2 and 1 are queued, nearest the old start first. An identical
				// window has already returned above.
				int oldbegin = rangeStart;
				int oldend = rangeEnd;

				rangeEnd = end;
				rangeStart = begin;

				// release old one cache bitmap
				for (j = oldend; j > end; j--) {
					// here we need realease the bitmap and notify the scroll
					// view we will release some bitmap
					releaseBitmap(j, true);
				}

				for (i = oldbegin - 1; i >= begin; i--) {
					if (getBitmap(i) != null) {
						LogUtil.error("BitmapCacher", "prepareDecode " + i
								+ " but it has in cache already");
					} else {
						decodeQueue.addTask(i);
					}
				}
			} else {
				// 这种的就比较常见一点了，如果 超出范围的那样的 想法
				int oldbegin = rangeStart;
				int oldend = rangeEnd;

				rangeEnd = end;
				rangeStart = begin;

				// General case, for example 1..5 to 3..8: 1 and 2 are released at the low end,
				// nothing at the high end, and 6, 7, 8 are queued. The loop from oldbegin-1 only
				// runs when begin dropped below the old start.
				for (i = oldbegin; i < begin; i++) {
					releaseBitmap(i, true);
				}
				for (j = oldend; j > end; j--) {
					releaseBitmap(j, true);
				}

				for (i = oldend + 1; i <= end; i++) {
					if (getBitmap(i) != null) {
						LogUtil.error("BitmapCacher", "prepareDecode " + i
								+ " but it has in cache already");
					} else {
						decodeQueue.addTask(i);
					}
				}
				for (i = oldbegin - 1; i >= begin; i--) {
					if (getBitmap(i) != null) {
						LogUtil.error("BitmapCacher", "prepareDecode " + i
								+ " but it has in cache already");
					} else {
						decodeQueue.addTask(i);
					}
				}
			}

		}
	}

	/**
	 * Static, so it reaches the cacher only through the weak reference. Because it is built with
	 * the no-argument Handler constructor, it runs on the looper of the thread that created the
	 * cacher.
	 */
	private static class DecodeHandler extends Handler {

		public static final int MSG_FINISH = 0x01;

		/**
		 * Weak, so pending messages do not keep the cacher reachable; once the reference is
		 * cleared, a message does nothing.
		 */
		WeakReference<BitmapCacher> owner;

		public DecodeHandler(BitmapCacher cacher) {
			owner = new WeakReference<BitmapCacher>(cacher);
		}

		@Override
		public void dispatchMessage(Message msg) {

			if (msg.what == MSG_FINISH) {
				BitmapCacher cacher = owner.get();
				if (cacher == null)
					return;

				int i = msg.arg1;
				cacher.handledIdx = i;

				// The window may have moved since decoding; the bitmap is released and the
				// listener is told, so the view can reset that slot.
				if (i < cacher.rangeStart || i > cacher.rangeEnd) {
					LogUtil.error("BitmapCacher", "send msg on handler by " + i
							+ " but it has scroll out:" + cacher.rangeStart
							+ "->" + cacher.rangeEnd);
					cacher.releaseBitmap(i, true);
					return;
				}

				if (cacher.decoder == null) {
					LogUtil.error("BitmapCacher", "send msg on handler but mDecoder null");
					return;
				}

				// Read back from the cache, so a bitmap released after the message was sent is not
				// delivered.
				Bitmap bmp = cacher.getBitmap(i);
				if (bmp != null) {
					if (cacher.handledIdx != i) {
						// we will release the bitmap
						if (bmp != null && !bmp.isRecycled()) {
							bmp.recycle();
						}
						return;
					}
					cacher.decoder.onDecoded(bmp, i);
				} else {
					LogUtil.error("BitmapCacher", "send msg on handler by " + i
							+ " but can't get bmp:" + cacher.rangeStart + "->"
							+ cacher.rangeEnd);
				}
			}

		}

	}

	public void setReleaseListener(BitmapReleaseListener releaseListener) {
		this.releaseListener = releaseListener;
	}

	public interface BitmapReleaseListener {
		void onRelease(int index);
	}

	public interface BitmapDecoder {
		Bitmap decode(int index);

		void onDecoded(Bitmap b, int index);
	}
}
