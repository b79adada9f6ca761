/*
 * Keeps a slot's cache of MoPub native ads topped up to cacheSize and hands them out. refresh
 * works out how many ads are missing and stores that number in pendingCount. It then posts message
 * 1001 to a main-looper handler, which issues one request per missing ad and rotates through the
 * slot's MoPub ids. Each request's callback adds data to the MPDataQueue or records a failure, and
 * counts completions under the lock. When completions reach pendingCount, the batch ends and both
 * counters reset, which lets the next refresh start.
 */
package gallalix;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duapps.ad.AdError;
import com.duapps.ad.mopub.model.MPData;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MopubAdCache extends AdCache {
	
	static final String logTag = MopubAdCache.class.getSimpleName();
	
	MPDataQueue dataQueue = null;
	private int cacheSize;
	
	/**
	 * Grows by one per request and is taken modulo the id count, so ids are used in turn across
	 * batches; e.g. with 3 ids and index 4, the id at position 1 is used next.
	 */
	int rotateIndex = 0;
	
	/**
	 * Number of requests in the current batch; 0 means no batch is running.
	 */
	int pendingCount = 0;
	/**
	 * Requests of the current batch that have already reported success or failure; it resets to 0
	 * together with pendingCount once the two meet.
	 */
	AtomicInteger completedCount = new AtomicInteger(0);
	private final Lock lock = new ReentrantLock();
	
	public MopubAdCache(Context context, int slotId, long timeThreshold, int cacheSize) {
		super(context, slotId, timeThreshold);
		this.cacheSize = cacheSize;
		dataQueue = new MPDataQueue();
	}

	@Override
	public Object getAd() {
		return nextAd();
	}
	
	@Override
	public void refresh() {
		if (cacheSize == 0) {
			AdLogger.debug(logTag, "refresh: cacheSize is zero");
			return;
		}
		
		if (isRefreshing || !NetworkUtils.isNetworkAvailable(context)) {
			AdLogger.debug(logTag, "doRefresh: if (isRefreshing || !Utils.checkNetWork(mContext))");
			return;
		}
		
		try {
			lock.lock();
			// A batch is still in flight, so refresh does nothing until its last callback has
			// reset both counters.
			if (pendingCount != 0 || completedCount.intValue() != 0) {
				return;
			}
			
			// countValid also drops entries whose isValid() is false. With cacheSize 3 and one valid
			// entry, 2 ads are requested.
			int needNum = cacheSize - dataQueue.countValid();
			if (needNum > 0) {
				this.pendingCount = needNum;
				
				// The requests are issued on the main looper by the handler below, not on the
				// caller's thread.
				Message message = handler.obtainMessage();
				message.what = 1001;
				handler.sendMessage(message);
			}
		} finally {
			lock.unlock();
		}
	}
	
	public AdResult nextAd() {
		MopubNativeAd mopubNativeAd = null;
		MPData mpData = null;
		// Entries whose isValid() is false are polled and thrown away until a valid one turns up or the
		// queue is empty.
		do {
			mpData = dataQueue.poll();
		} while (mpData != null && !mpData.isValid());
		
		AdLogger.debug(logTag, "上报获取Mopub广告数据结果 SID = " + slotId);
		AdStatistics.reportCacheFetch(context, mpData == null ? "FAIL" : "OK", slotId);
		// Depending on the prefs, taking an ad immediately starts refilling the cache.
		if (AdPrefs.shouldRefreshAfterGet(context)) {
			this.refresh();
		}
		
		if (mpData != null) {
			mopubNativeAd = new MopubNativeAd(context, mpData);
			mopubNativeAd.setAdType(adType);
		}
		
		return mopubNativeAd;
	}

	@Override
	public int adCount() {
		return dataQueue.countValid();
	}

	@Override
	public void clear() {
		dataQueue.clear();
	}
	
	private AdLoadCallback<MPData> callback = new AdLoadCallback<MPData>() {
		
		@Override
		public void onSuccess(int code, MPData data) {
			if (data == null) {
				AdLogger.debug(logTag, "onSuccess status: " + code + ", MPData is null!");
				return;
			}
			
			AdLogger.debug(logTag, "onSuccess status: " + code + ", MPData:" + data);
			dataQueue.add(data);
			loadFailed = false;
			
			try {
				lock.lock();
				// The last completion of a batch clears the refreshing flag and both counters;
				// e.g. with pendingCount 2, the second callback ends the batch.
				if (completedCount.incrementAndGet() == pendingCount) {
					isRefreshing = false;
					pendingCount = 0;
					completedCount.set(0);
				}
			} finally {
				lock.unlock();
			}
		}

		@Override
		public void onStart() {
			AdLogger.debug(logTag, "onStart");
		}

		@Override
		public void onFail(int code, String msg) {
			AdLogger.info(logTag, "onFail status:" + code + ", msg: " + msg);
			
			loadFailed = true;
			try {
				lock.lock();
				// A failure counts toward completion exactly like a success, so a batch of all
				// failures still ends and unblocks refresh.
				if (completedCount.incrementAndGet() == pendingCount) {
					isRefreshing = false;
					pendingCount = 0;
					completedCount.set(0);
				}
			} finally {
				lock.unlock();
			}
		}
	};
	
	private Handler handler = new Handler(Looper.getMainLooper()) {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:{
				isRefreshing = true;
				AdLogger.debug(logTag, "开始拉取MoPub广告数据 , SID = " + slotId);
				for (int i = 0; i < pendingCount; i++) {
					List<String> ids = AdIdStore.getInstance(context).getMopubIds(slotId);
					if (ids != null && ids.size() != 0) {
						// 轮流使用各个 mopubId
						String mopubId = ids.get(rotateIndex++ % ids.size());
						AdLogger.debug(logTag, "MoPubDataSource  mopubId = " + mopubId);
						loadById(mopubId);
					} else {
						pendingCount = 0;
						isRefreshing = false;
						loadFailed = true;
						completedCount.set(0);
						break;
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	private void loadById(String mopubId) {
		callback.onStart();
		// Without a network, the failure goes straight to the callback, so it still counts toward
		// finishing the batch.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			callback.onFail(1000, AdError.NETWORK_ERROR
					.getErrorMessage());
			AdLogger.debug(logTag, "doRefresh: if (!Utils.checkNetWork(mContext))");
		} else {
			// run() is called directly, so the task executes on the handler's main-looper thread.
			new MopubAdRequestTask(context, mopubId, slotId, callback).run();
		}
	}

	@Override
	public void setCacheSize(int cacheSize) {
		// A new size only takes effect on the next refresh.
		this.cacheSize = cacheSize;
	}
}
