/*
 * Turns cache-fetch and MoPub-request events into info log lines under the AdStatistics tag; the
 * context parameter is not read.
 */
package gallalix;

import android.content.Context;

/**
 * Writes each statistics event as one log line.
 */
public class AdStatistics {
	static final String logTag = "AdStatistics";

	public static void reportCacheFetch(Context context, String result, int sid) {
		AdLogger.info(logTag, "cache fetch sid=" + sid + " result=" + result);
	}

	public static void reportMopubRequest(Context context, int sid, int code, long elapsedMs) {
		AdLogger.info(logTag, "mopub request sid=" + sid + " code=" + code + " elapsed=" + elapsedMs + "ms");
	}
}
