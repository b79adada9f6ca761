/*
 * Checks that the impression task reaches every URL in impressionUrls and that the click task
 * reaches clickUrl on the local server.
 */
package gallalix;

import static org.junit.Assert.assertEquals;

import com.duapps.ad.mopub.model.MPData;

import org.json.JSONArray;
import org.junit.Test;

import java.util.Arrays;

public class ReportTaskTest extends AdTestBase {

	@Test
	public void impressionReachesEveryTracker() throws Exception {
		// A null ad has to be tolerated and must send nothing, as the later count of exactly two
		// hits shows.
		new MopubImpressionTask(context, null).run();
		MPData data = new MPData();
		data.impressionUrls = new JSONArray(Arrays.asList("http://" + host + "/imp?ad=x1", "http://" + host + "/imp?ad=x2"));
		new MopubImpressionTask(context, data).run();
		waitFor(() -> server.hits.size() == 2);
		// The hits are sorted because the two requests can arrive in either order.
		assertEquals(Arrays.asList("/imp?ad=x1", "/imp?ad=x2"), server.hits.stream().sorted().toList());
	}

	@Test
	public void clickReachesClickTracker() throws Exception {
		MPData data = new MPData();
		data.clickUrl = "http://" + host + "/clk?ad=x3";
		new MopubClickTask(context, data).run();
		waitFor(() -> server.hits.contains("/clk?ad=x3"));
	}
}
