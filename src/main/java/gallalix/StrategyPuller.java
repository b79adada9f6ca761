/*
 * Main-looper handler that times two repeating jobs from timestamps kept in AdPrefs. Message 5
 * queues a StrategyTask on TaskExecutor and gives it a listener that can post the next message 5
 * or re-run scheduleRefresh. Message 6 preloads one ad for the static slot through AdLoader and
 * reposts itself after the preload interval. start sets both timers going, and setEnvironment
 * changes the endpoint and slot for every instance because both are static.
 */
package gallalix;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duapps.ad.entity.AdModel;

public class StrategyPuller extends Handler {
	private static int TEST_SLOT_ID = 10015;
	private static int PROD_SLOT_ID = 10015;
	private static int slotId = PROD_SLOT_ID;

	static String baseUrl = "http://api.sdk.example/adunion/slot/getSrcPrio?";

	private Context context;

	private StrategyListener listener = new StrategyListener() {
		@Override
		public void scheduleStrategy(long delay) {
			sendEmptyMessageDelayed(5, delay);
		}

		@Override
		public void refreshStrategy() {
			scheduleRefresh();
		}
	};

	public StrategyPuller(Context context) {
		this.context = context;
	}

	/**
	 * @param env
	 *            可选值：prod, test, dev
	 */
	public static void setEnvironment(String env) {
		// Any other value, including null, leaves the current endpoint and slot unchanged.
		if ("prod".equals(env)) {
			baseUrl = "http://api.sdk.example/adunion/slot/getSrcPrio?";
            slotId = PROD_SLOT_ID;
		} else if ("dev".equals(env) || "test".equals(env)) {
			baseUrl = "http://sandbox.example:8124/adunion/slot/getSrcPrio?";
            slotId = TEST_SLOT_ID;
		}
	}

	public void start() {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			return;
		}
		scheduleRefresh();
		long lastStrategyTimestamp = AdPrefs.getStrategyPullTime(context);
		// The strategy interval is stored in minutes; e.g. 30 gives a period of 1,800,000 ms.
		long delay = computeDelay(lastStrategyTimestamp, AdPrefs.getStrategyIntervalMinutes(context) * 60L * 1000L);
		// -1 means the stored time lies in the future, so the pull time is saved again and no
		// message 5 is posted from here.
		if (delay == -1) {
            AdPrefs.saveStrategyPullTime(context);
		} else {
			// 5: 拉取策略
			sendEmptyMessageDelayed(5, delay);
		}
	}

	final void scheduleRefresh() {
		long refreshInterval = AdPrefs.getPreloadInterval(context);
		// A zero preload interval turns scheduled preloading off.
		if (refreshInterval == 0) {
			return;
		}
		long lastRefreshTimestamp = AdPrefs.getPreloadTime(context);
		long delay = computeDelay(lastRefreshTimestamp, refreshInterval);
		if (delay == -1) {
            AdPrefs.savePreloadTime(context);
		} else {
			// 6: 触发预加载
			sendEmptyMessageDelayed(6, delay);
		}
	}

	/**
	 * e.g. with a period of 60000 ms, 45000 ms elapsed gives a delay of 15000, while 70000 ms
	 * elapsed gives 0 and the job runs at once.
	 */
	private long computeDelay(long lastTimestamp, long period) {
		long delay;
		long elapsed = System.currentTimeMillis() - lastTimestamp;
		if (elapsed < 0) {
			// 系统时钟回拨，返回 -1 由调用方重置记录的时间
			delay = -1;
		} else if (elapsed > period) {
			delay = 0;
		} else {
			delay = period - elapsed;
		}
		return delay;
	}

	@Override
	public void handleMessage(Message msg) {
		if (5 == msg.what) {
			// Dropping queued duplicates leaves at most one pull in progress from this message.
			removeMessages(5);
			// StrategyTask is only queued when this handler runs on the main looper.
			if (Looper.getMainLooper() == Looper.myLooper()) {
                TaskExecutor.getInstance().execute(new StrategyTask(context, listener));
			}
		} else if (6 == msg.what) {
			removeMessages(6);
			triggerPreload();
		}
		super.handleMessage(msg);
	}

	private void triggerPreload() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
			return;
		}

		long interval = AdPrefs.getPreloadInterval(context);
		if (interval == 0) {
			// 间隔为 0 时不再调度
			return;
		}

		AdLogger.info("StrategyPuller", "Pull TriggerPreParseAd ... ");
        AdPrefs.savePreloadTime(context);

		// Loads one ad for the slot; the callback below ignores every outcome, so the result is
		// discarded here.
		AdLoader.getInstance(context).load(slotId, 1, callback);
        // Reposting after the interval keeps preloading going without start being called again.
        sendEmptyMessageDelayed(6, interval);
	}

	AdLoadCallback<AdModel> callback = new AdLoadCallback<AdModel>() {

		@Override
		public void onStart() {

		}

		@Override
		public void onFail(int status, String msg) {
		}

		@Override
		public void onSuccess(int status, AdModel data) {

		}
	};
}
