/*
 * Tests StrategyPuller by overriding sendMessageAtTime to record the delay of the last message of
 * each kind. The cases cover an immediate first pull followed by one 30 minutes later, a failed
 * pull, no network, the preload filling a cache and rearming, a zero preload interval, and the
 * server chosen by environment. They also cover a delay taken from the last pull time.
 */
package gallalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Message;
import android.os.SystemClock;

import org.junit.Test;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StrategyPullerTest extends AdTestBase {
	/** The delay of the last message of each kind that the puller scheduled. */
	final Map<Integer, Long> sent = new ConcurrentHashMap<Integer, Long>();

	StrategyPuller puller() {
		sent.clear();
		return new StrategyPuller(context) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				// The delay is the target uptime minus now, so an immediate message records 0 and
				// a 30-minute one records 1,800,000.
				sent.put(msg.what, uptimeMillis - SystemClock.uptimeMillis());
				return super.sendMessageAtTime(msg, uptimeMillis);
			}
		};
	}

	@Test
	public void startPullsStrategyAndSchedulesNextPull() throws Exception {
		puller().start();
		// With no earlier pull time, the first pull is sent at once.
		assertEquals(Long.valueOf(0), sent.get(5));
		waitFor(() -> Long.valueOf(30 * 60000).equals(sent.get(5)));
		assertEquals(Arrays.asList("unit-a", "unit-b"), AdIdStore.getInstance(context).getMopubIds(10015));
		assertNotEquals(0, AdPrefs.getStrategyPullTime(context));
	}

	@Test
	public void failedPullStillSchedulesNextPull() throws Exception {
		// An unregistered path gets a non-200 answer, so nothing is saved, yet the test expects
		// the next pull to be scheduled anyway.
		StrategyPuller.baseUrl = "http://" + host + "/missing?";
		puller().start();
		waitFor(() -> Long.valueOf(30 * 60000).equals(sent.get(5)));
		assertEquals(0, AdPrefs.getStrategyPullTime(context));
	}

	@Test
	public void noNetworkSchedulesNothing() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the test expects start to schedule no message at all.
		shadowOf(manager).setActiveNetworkInfo(null);
		puller().start();
		assertTrue(sent.isEmpty());
	}

	@Test
	public void preloadFillsCacheAndRearms() throws Exception {
		puller().start();
		waitFor(() -> AdLoader.getInstance(context).getCache(10015).adCount() == 1);
		// After the preload the test expects the next one 60,000 ms later.
		waitFor(() -> Long.valueOf(60000).equals(sent.get(6)));
	}

	@Test
	public void zeroPreloadIntervalSchedulesNothing() {
		AdPrefs.saveStrategy(context, "{\"preload\": 0}");
		StrategyPuller puller = puller();
		// With a preload interval of 0, neither scheduleRefresh nor a delivered message of kind 6
		// should schedule anything or create the AdLoader.
		puller.scheduleRefresh();
		puller.handleMessage(Message.obtain(puller, 6));
		assertTrue(sent.isEmpty());
		assertNull(AdLoader.instance);
	}

	@Test
	public void setEnvironmentChoosesServer() {
		StrategyPuller.setEnvironment("test");
		String testUrl = StrategyPuller.baseUrl;
		assertTrue(testUrl.startsWith("http://sandbox.example:8124/"));
		StrategyPuller.setEnvironment("staging");
		// The test expects staging to use the same server URL as test.
		assertEquals(testUrl, StrategyPuller.baseUrl);
		StrategyPuller.setEnvironment("prod");
		assertTrue(StrategyPuller.baseUrl.startsWith("http://api.sdk.example/"));
	}

	@Test
	public void delayRule() {
		AdPrefs.saveStrategy(context, "{\"interval\": 1}");
		puller().start();
		// The interval is one minute and no pull time is stored yet, so the pull goes out at once.
		assertEquals(Long.valueOf(0), sent.get(5));

		AdPrefs.saveStrategyPullTime(context);
		puller().start();
		// After a pull just now, the next one waits nearly a full interval: 60,000 ms less the few
		// ms that have passed.
		assertTrue(sent.get(5) > 59000 && sent.get(5) <= 60000);

		// A stored pull time an hour ahead of now:
		long future = System.currentTimeMillis() + 3600000;
		context.getSharedPreferences("gallalix_ad_prefs", Context.MODE_PRIVATE).edit()
				.putLong("strategy_time", future).commit();
		puller().start();
		// the test expects no pull to be scheduled and the stored pull time to be moved back below
		// that future value.
		assertFalse(sent.containsKey(5));
		assertTrue(AdPrefs.getStrategyPullTime(context) < future);
	}
}
