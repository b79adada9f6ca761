/*
 * Fires one MoPub impression tracking request per URL in an ImpressionInfo through MoPub's shared
 * Volley queue. reportImpression drops null input. dispatchImpressions skips info without a URL
 * array, or when offline. Otherwise it walks the array and queues an AdRequest for each entry,
 * whose listener only logs the result.
 */
package gallalix;

import android.content.Context;

import com.mopub.common.AdFormat;
import com.mopub.network.AdRequest;
import com.mopub.network.AdResponse;
import com.mopub.network.Networking;
import com.mopub.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 异步上报Mopub展示
 */
public class MopubImpressionReporter {
	static final String logTag = MopubImpressionReporter.class.getSimpleName();
	
	private Context context = null;
	
	public MopubImpressionReporter(Context context) {
		this.context = context;
	}
	
	public void reportImpression(final ImpressionInfo impressionInfo) {
		if (impressionInfo != null) {
			dispatchImpressions(impressionInfo);
		}
	}
	
	private void sendRequest(final ImpressionInfo impressionInfo, final String url) {
		// Each request gets its own listener that closes over its URL, so log lines name the exact
		// tracker that succeeded or failed.
		AdRequest adRequest = new AdRequest(url, AdFormat.NATIVE, impressionInfo.placementId, context, new AdRequest.Listener() {
			@Override
			public void onSuccess(AdResponse response) {
				AdLogger.debug(logTag, "Mopub Impression success to report requestURL: " + url);
			}
					
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				AdLogger.debug(logTag, "Mopub Impression fail to report requestURL: " + url);
			}
		});
		Networking.getRequestQueue(context).add(adRequest);
	}
	
	private void dispatchImpressions(final ImpressionInfo impressionInfo) {
		if (impressionInfo == null || impressionInfo.impressionUrls == null) {
			AdLogger.debug(logTag, "Mopub MopubClickReporter.taskRequest(), 上报MoPub展示数据异常!");
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(context)) {
			AdLogger.debug(logTag, "Mopub MopubImpressionReporter.taskRequest(), 上报MoPub展示无网络!");
			return;
		}
		JSONArray array = impressionInfo.impressionUrls;
		try {
			// A JSONException ends the loop, so URLs after the failing index are not sent while
			// earlier ones stay queued; e.g. with 3 URLs and a failure at index 1, only the first
			// is sent.
			for (int i = 0, count = array.length(); i < count; i++) {
				String requestURL = array.getString(i);
				AdLogger.debug(logTag, "Mopub Impression requestURL: " + requestURL);
				sendRequest(impressionInfo, requestURL);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
