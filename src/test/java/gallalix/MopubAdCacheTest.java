/*
 * Tests MopubAdCache against the local server. A refresh should fill the cache with one ad per
 * ad-unit id and fetch nothing once the cache is full, and overlapping refreshes should start one
 * load. A refresh with no network or no ids should request nothing, and nextAd should hand out
 * valid ads and refill. MPDataQueue's ordering, duplicate and expiry rules are checked as well.
 */
package gallalix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.duapps.ad.mopub.model.MPData;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MopubAdCacheTest extends AdTestBase {

	/**
	 * Builds an ad received age ms ago; 2 * 3600000 makes it two hours old, past MPData's one-hour
	 * validity.
	 */
	static MPData data(long age) {
		MPData data = new MPData();
		data.timestamp = System.currentTimeMillis() - age;
		return data;
	}

	@Test
	public void refreshFillsCacheWithEachId() throws Exception {
		AdPrefs.saveStrategy(context, "{\"refreshAfterGet\": false, \"mopub\": {\"10015\": [\"unit-a\", \"unit-b\"]}}");
		MopubAdCache cache = new MopubAdCache(context, 10015, 0, 2);
		cache.refresh();
		waitFor(() -> cache.adCount() == 2 && !cache.isRefreshing);
		int served = server.ads.get();
		// A refresh on a full cache must not fetch, so the server's count of served ads has to
		// stay the same.
		cache.refresh();
		waitFor(() -> !cache.isRefreshing);
		assertEquals(served, server.ads.get());
		Set<String> ids = new HashSet<String>();
		ids.add(((MopubNativeAd) cache.nextAd()).getData().adUnitId);
		ids.add(((MopubNativeAd) cache.nextAd()).getData().adUnitId);
		assertEquals(new HashSet<String>(Arrays.asList("unit-a", "unit-b")), ids);
	}

	@Test
	public void refreshesFromTwoThreadsStartOneLoad() throws Exception {
		AdPrefs.saveStrategy(context, STRATEGY);
		MopubAdCache cache = new MopubAdCache(context, 10015, 0, 1);
		CountDownLatch inside = new CountDownLatch(1);
		CountDownLatch secondDone = new CountDownLatch(1);
		// The first call into countValid blocks until the second refresh has returned, or 500 ms
		// pass, so that the two refreshes overlap.
		cache.dataQueue = new MPDataQueue() {
			@Override
			public int countValid() {
				if (inside.getCount() > 0) {
					inside.countDown();
					try {
						secondDone.await(500, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
				}
				return super.countValid();
			}
		};
		Thread first = new Thread(cache::refresh);
		first.start();
		inside.await();
		cache.refresh();
		secondDone.countDown();
		first.join();
		shadowOf(getMainLooper()).idle();
		// The test expects rotateIndex to be 1, as after a single started load.
		assertEquals(1, cache.rotateIndex);
		waitFor(() -> cache.adCount() == 1 && !cache.isRefreshing);
	}

	@Test
	public void refreshWithoutNetworkOrIdsRequestsNothing() throws Exception {
		MopubAdCache cache = new MopubAdCache(context, 10015, 0, 1);
		int served = server.ads.get();
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// With no active network, the refresh must not even mark a failure.
		shadowOf(manager).setActiveNetworkInfo(null);
		cache.refresh();
		shadowOf(getMainLooper()).idle();
		assertFalse(cache.loadFailed);
		shadowOf(manager).setActiveNetworkInfo(network);
		// The network is back, but this test has saved no strategy, so there are no ids; the test
		// expects loadFailed to be set and no ad to be served.
		cache.refresh();
		waitFor(() -> cache.loadFailed && !cache.isRefreshing);
		assertEquals(served, server.ads.get());
		AdPrefs.saveStrategy(context, STRATEGY);
		cache.refresh();
		waitFor(() -> cache.adCount() == 1);
	}

	@Test
	public void nextAdGivesNewestValidAdAndRefills() throws Exception {
		AdPrefs.saveStrategy(context, STRATEGY);
		MopubAdCache cache = new MopubAdCache(context, 10015, 0, 1);
		// The first nextAd on an empty cache gives null; the test then expects the cache to fill
		// on its own.
		assertNull(cache.nextAd());
		waitFor(() -> cache.adCount() == 1);
		MopubNativeAd ad = (MopubNativeAd) cache.nextAd();
		assertEquals("unit-a", ad.getData().adUnitId);
		waitFor(() -> cache.adCount() == 1);
		// A two-hour-old ad is added, and the test expects nextAd to skip it and return the fresh
		// unit-b ad.
		cache.dataQueue.add(data(2 * 3600000));
		MopubNativeAd shown = (MopubNativeAd) cache.nextAd();
		MPData data = shown.getData();
		assertEquals("unit-b", data.adUnitId);

		shown.reportImpression();
		shown.reportClick();
		// Tracker URLs are matched by path, because the server records only the request URI.
		waitFor(() -> server.hits.contains(data.impressionUrls.optString(0).replace("http://" + host, ""))
				&& server.hits.contains(data.clickUrl.replace("http://" + host, "")));
		// reportClick also starts a VIEW activity for the click-through URL, and Robolectric
		// records it.
		Intent opened = shadowOf((Application) context).getNextStartedActivity();
		assertEquals(data.clickThroughUrl, opened.getDataString());
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
	}

	@Test
	public void queueRules() {
		MPDataQueue queue = new MPDataQueue();
		MPData older = data(0);
		MPData newer = data(0);
		queue.add(older);
		queue.add(newer);
		queue.add(older);
		queue.add(data(2 * 3600000));
		// Adding the same object again is ignored and the expired entry is not counted, so four
		// adds leave two valid ads.
		assertEquals(2, queue.countValid());
		// poll gives the most recently added ad first, and null once no valid ad is left.
		assertSame(newer, queue.poll());
		assertSame(older, queue.poll());
		assertNull(queue.poll());
	}
}
