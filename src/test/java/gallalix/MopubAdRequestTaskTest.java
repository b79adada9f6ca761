/*
 * Runs MopubAdRequestTask against the local server and checks its result codes: 200 with a parsed
 * MPData, 2001 for an HTTP error, 4000 for a body that is not JSON, and 4001 for JSON without
 * impression trackers. It also expects 1002 when the same ad unit is asked again within the rate
 * limit, and it checks StarRatings parsing.
 */
package gallalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.duapps.ad.mopub.model.MPData;
import com.mopub.nativeads.MoPubNativeEx;

import org.junit.Test;

import stubs.AdServer;

public class MopubAdRequestTaskTest extends AdTestBase {
	Integer code;
	MPData data;

	private final AdLoadCallback<MPData> callback = new AdLoadCallback<MPData>() {
		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(int code, MPData data) {
			MopubAdRequestTaskTest.this.code = code;
			MopubAdRequestTaskTest.this.data = data;
		}

		@Override
		public void onFail(int code, String msg) {
			MopubAdRequestTaskTest.this.code = code;
		}
	};

	private int request(String adUnitId) throws InterruptedException {
		// code is cleared first so that an answer from an earlier request isn't taken for this
		// one.
		code = null;
		new MopubAdRequestTask(context, adUnitId, 10015, callback).run();
		// The result may be delivered later through the main looper, so the test waits for it.
		waitFor(() -> code != null);
		return code;
	}

	@Test
	public void requestGivesParsedAd() throws Exception {
		assertEquals(200, request("unit-a"));
		assertTrue(data.title.endsWith(" for unit-a"));
		assertTrue(data.text.startsWith("Text of ad"));
		assertTrue(data.impressionUrls.getString(0).startsWith("http://" + host + "/imp?ad="));
		assertTrue(data.clickUrl.startsWith("http://" + host + "/clk?ad="));
		assertTrue(data.starRating >= 3 && data.starRating <= 5);
		assertEquals("unit-a", data.adUnitId);
		assertEquals("mopub", data.adSource);
		assertEquals(10015, data.slotId);
		assertTrue(data.isValid());
	}

	@Test
	public void badAnswersFail() throws Exception {
		// createContext throws IllegalArgumentException when the path is already registered on the
		// shared server, and that case is ignored.
		try {
			// The extra context answers by how the query ends: 500 with no body, a plain-text
			// body, or JSON that has no imptracker.
			server.http.createContext("/bad/m/ad", ex -> {
				String id = ex.getRequestURI().getQuery();
				if (id.endsWith("error")) {
					AdServer.answer(ex, 500, "");
				} else if (id.endsWith("text")) {
					AdServer.answer(ex, 200, "no ad");
				} else {
					AdServer.answer(ex, 200, "{\"title\": \"t\", \"clktracker\": \"http://" + host + "/clk\"}");
				}
			});
		} catch (IllegalArgumentException alreadyThere) {
		}
		// Appending /bad to the host sends ad requests to /bad/m/ad.
		MoPubNativeEx.host = host + "/bad";
		assertEquals(2001, request("error"));
		assertEquals(4000, request("text"));
		assertEquals(4001, request("noimp"));
	}

	@Test
	public void secondRequestWithinLimitIsRefused() throws Exception {
		assertEquals(200, request("unit-a"));
		int served = server.ads.get();
		// The same unit asked again within 30 s is refused before any request reaches the server,
		// while a different unit still gets an ad.
		assertEquals(1002, request("unit-a"));
		assertEquals(served, server.ads.get());
		assertEquals(200, request("unit-b"));
	}

	@Test
	public void starRatingRules() {
		// Null and unparsable input fall back to 4.5, while numbers and numeric strings keep their
		// value.
		assertEquals(4.5f, StarRatings.toStarRating(null), 0);
		assertEquals(3f, StarRatings.toStarRating(3), 0);
		assertEquals(3.5f, StarRatings.toStarRating("3.5"), 0);
		assertEquals(4.5f, StarRatings.toStarRating("abc"), 0);
	}
}
