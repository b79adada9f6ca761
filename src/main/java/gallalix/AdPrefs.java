/*
 * Keeps the library's state in one private SharedPreferences file: per-key request times for a
 * 30-second rate limit, the strategy JSON, and the times of the last strategy pull and preload.
 * Each strategy getter parses the saved JSON again on every call and falls back to a default when
 * its key is missing.
 */
package gallalix;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The library's stored state: request times for the rate limit, the strategy and its times.
 */
public class AdPrefs {
	private static final String PREFS_NAME = "gallalix_ad_prefs";
	private static final long REQUEST_INTERVAL = 30 * 1000L;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** False while less than 30 s have passed since markRequestDone for this key. */
	public static boolean canRequest(String key, Context context) {
		// A key that was never marked reads as 0, so its first request passes; marked at t=100,000
		// ms and checked at 120,000 ms, the difference is 20,000 < 30,000 and the result is false.
		return System.currentTimeMillis() - prefs(context).getLong("request_" + key, 0) >= REQUEST_INTERVAL;
	}

	public static void markRequestDone(String key, Context context) {
		// apply() writes to disk in the background but updates the in-memory value at once, so the
		// next canRequest already sees it.
		prefs(context).edit().putLong("request_" + key, System.currentTimeMillis()).apply();
	}

	public static void saveStrategy(Context context, String json) {
		prefs(context).edit().putString("strategy", json).apply();
	}

	/** The saved strategy, empty when none is saved. */
	public static JSONObject getStrategy(Context context) {
		try {
			return new JSONObject(prefs(context).getString("strategy", "{}"));
		} catch (JSONException e) {
			// A corrupt saved string gives an empty object, so every strategy getter returns its
			// default.
			return new JSONObject();
		}
	}

	public static int getStrategyIntervalMinutes(Context context) {
		// With no interval in the strategy the default is 30 minutes.
		return getStrategy(context).optInt("interval", 30);
	}

	/** Milliseconds between preloads; 0 turns preloading off. */
	public static long getPreloadInterval(Context context) {
		return getStrategy(context).optLong("preload", 0);
	}

	public static boolean shouldRefreshAfterGet(Context context) {
		// Refreshing after a get is on unless the strategy sets this flag to false.
		return getStrategy(context).optBoolean("refreshAfterGet", true);
	}

	public static long getStrategyPullTime(Context context) {
		return prefs(context).getLong("strategy_time", 0);
	}

	public static void saveStrategyPullTime(Context context) {
		prefs(context).edit().putLong("strategy_time", System.currentTimeMillis()).apply();
	}

	public static long getPreloadTime(Context context) {
		return prefs(context).getLong("preload_time", 0);
	}

	public static void savePreloadTime(Context context) {
		prefs(context).edit().putLong("preload_time", System.currentTimeMillis()).apply();
	}
}
