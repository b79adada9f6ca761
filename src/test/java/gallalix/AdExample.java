/*
 * Runs the whole flow against a local AdServer. It points the strategy and ad hosts at the server
 * and starts the strategy puller. It waits for slot 10015's cache to hold an ad and prints the
 * ad's title. It then reports an impression and a click and waits until the server has recorded
 * both tracker hits.
 */
package gallalix;

import android.content.Context;

import com.mopub.nativeads.MoPubNativeEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.AdServer;

/** The library as an app uses it, against AdServer: run with mvn -q test -Dtest=AdExample. */
@RunWith(RobolectricTestRunner.class)
public class AdExample {
	@Test
	public void run() throws Exception {
		// Android log lines go to stdout, so they show in the run's output.
		ShadowLog.stream = System.out;
		AdServer server = new AdServer();
		String host = "127.0.0.1:" + server.start(0);
		StrategyPuller.baseUrl = "http://" + host + "/adunion/slot/getSrcPrio?";
		MoPubNativeEx.host = host;
		Context context = RuntimeEnvironment.getApplication();

		new StrategyPuller(context).start();
		MopubAdCache cache = AdLoader.getInstance(context).getCache(10015);
		// getCache creates the slot's cache on first use; the test expects the puller's preload to
		// fill it.
		AdTestBase.waitFor(() -> cache.adCount() > 0);
		MopubNativeAd ad = (MopubNativeAd) cache.getAd();
		System.out.println("Ad title: " + ad.getData().title);
		ad.reportImpression();
		ad.reportClick();
		AdTestBase.waitFor(() -> server.hits.size() == 2);
		System.out.println("Tracker hits: " + server.hits);
		server.stop();
	}
}
