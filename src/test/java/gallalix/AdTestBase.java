/*
 * Shared setup for the Robolectric tests. One AdServer per JVM runs on a free port, and before
 * each test the host fields are pointed at it and the singletons are cleared, so each test builds
 * fresh state. waitFor polls a condition while draining the main looper.
 */
package gallalix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.mopub.nativeads.MoPubNativeEx;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.AdServer;

/** Starts AdServer once, points the library at it and gives each test a fresh state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {
	static final String STRATEGY = "{\"mopub\": {\"10015\": [\"unit-a\", \"unit-b\"]}}";
	static AdServer server;
	static String host;
	Context context;

	@Before
	public void setUpServer() throws Exception {
		if (server == null) {
			server = new AdServer();
			// Port 0 lets the system pick a free port, and start returns the port it chose.
			host = "127.0.0.1:" + server.start(0);
		}
		// Hits from earlier tests would spoil the hit counts that tests check.
		server.hits.clear();
		StrategyPuller.baseUrl = "http://" + host + "/adunion/slot/getSrcPrio?";
		MoPubNativeEx.host = host;
		// Clearing the singletons drops the caches and stored contexts that earlier tests built.
		AdLoader.instance = null;
		AdIdStore.instance = null;
		context = RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until condition holds, for at most 5 s. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds with a 10 ms sleep each give the 5 s limit.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			// Idling runs the work posted to the main thread; without it, conditions that depend
			// on such work would never become true.
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}
}
