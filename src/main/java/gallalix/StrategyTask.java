/*
 * Runs a GET for this app's package against StrategyPuller.baseUrl. It saves the body and the pull
 * time only when the status is 200 and the body parses as a JSON object. Whatever the outcome, it
 * then asks the listener to schedule the next pull and to re-plan preloading.
 */
package gallalix;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pulls the strategy from the strategy server, saves it, and schedules the next pull.
 */
public class StrategyTask implements Runnable {
	static final String logTag = "StrategyTask";

	private final Context context;
	private final StrategyListener listener;

	public StrategyTask(Context context, StrategyListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(
					StrategyPuller.baseUrl + "pkg=" + context.getPackageName()).openConnection();
			try {
				if (connection.getResponseCode() == 200) {
					String body = read(connection.getInputStream());
					new JSONObject(body); // only a JSON body is saved
					AdPrefs.saveStrategy(context, body);
					AdPrefs.saveStrategyPullTime(context);
				} else {
					AdLogger.info(logTag, "strategy pull failed: HTTP " + connection.getResponseCode());
				}
			} finally {
				connection.disconnect();
			}
		} catch (IOException | JSONException e) {
			// Failures are only logged, and the strategy saved earlier stays in place.
			AdLogger.info(logTag, "strategy pull failed: " + e);
		}
		// This runs on every path, so pulls go on after failures; the delay comes from the saved
		// interval, e.g. 30 minutes gives 30 * 60000 = 1,800,000 ms.
		listener.scheduleStrategy(AdPrefs.getStrategyIntervalMinutes(context) * 60000L);
		listener.refreshStrategy();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		// Bytes are decoded only after the whole stream is read, so a UTF-8 character split across
		// two buffer reads stays whole.
		return out.toString("UTF-8");
	}
}
