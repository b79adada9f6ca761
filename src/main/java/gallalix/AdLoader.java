/*
 * Lazily creates one MopubAdCache per slot and keeps it in a process-wide singleton, then loads
 * ads by resizing that slot's cache and refreshing it.
 */
package gallalix;

import android.content.Context;

import com.duapps.ad.entity.AdModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one MopubAdCache per slot and loads ads into it.
 */
public class AdLoader {
	/**
	 * Tests set this to null so that each case starts with no caches.
	 */
	static AdLoader instance;

	private final Context context;
	private final Map<Integer, MopubAdCache> caches = new HashMap<Integer, MopubAdCache>();

	private AdLoader(Context context) {
		this.context = context;
	}

	public static synchronized AdLoader getInstance(Context context) {
		if (instance == null) {
			// Only the application context is kept, so the singleton holds no Activity.
			instance = new AdLoader(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Synchronized, so two threads asking for the same slot get the same cache.
	 */
	public synchronized MopubAdCache getCache(int slotId) {
		MopubAdCache cache = caches.get(slotId);
		if (cache == null) {
			// New caches get a time threshold of 60*60*1000 = 3,600,000 ms and a size of 1 until
			// load resizes them.
			cache = new MopubAdCache(context, slotId, 60 * 60 * 1000L, 1);
			caches.put(slotId, cache);
		}
		return cache;
	}

	/** Sets the slot's cache size to count and refills it. */
	public void load(int slotId, int count, AdLoadCallback<AdModel> callback) {
		// onStart is the only callback that load makes itself; the callback is not passed on to
		// the cache.
		callback.onStart();
		MopubAdCache cache = getCache(slotId);
		cache.setCacheSize(count);
		cache.refresh();
	}
}
