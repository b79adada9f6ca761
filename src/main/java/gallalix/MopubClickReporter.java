/*
 * Sends a MoPub click tracking request through MoPub's shared Volley request queue. reportClick
 * ignores null input. dispatchClick also skips info without a click URL, or when the network is
 * down. Otherwise it queues an AdRequest whose listener only logs the outcome. The call returns at
 * once, and a failed report is not retried.
 */
package gallalix;

import android.content.Context;

import com.mopub.common.AdFormat;
import com.mopub.network.AdRequest;
import com.mopub.network.AdResponse;
import com.mopub.network.Networking;
import com.mopub.volley.VolleyError;

/**
 * 异步上报Mopub点击
 */
public class MopubClickReporter {
	static final String logTag = MopubClickReporter.class.getSimpleName();
	
	private Context context = null;
	
	public MopubClickReporter(Context context) {
		this.context = context;
	}
	
	public void reportClick(final ClickInfo clickInfo) {
		if (clickInfo != null) {
			dispatchClick(clickInfo);
		}
	}
	
	private void dispatchClick(final ClickInfo clickInfo) {
		if (clickInfo == null || clickInfo.clickUrl == null) {
			AdLogger.debug(logTag, "Mopub MopubClickReporter.taskRequest(), 上报MoPub点击数据异常!");
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(context)) {
			AdLogger.debug(logTag, "Mopub MopubClickReporter.taskRequest(), 上报MoPub点击无网络!");
			return;
		}
		AdLogger.debug(logTag, "Mopub click requestURL: " + clickInfo.clickUrl);
		// The placement id travels with the click URL in the request, and the response body is
		// never read.
		AdRequest adRequest = new AdRequest(clickInfo.clickUrl, AdFormat.NATIVE, clickInfo.placementId, context, new AdRequest.Listener() {
			@Override
			public void onSuccess(AdResponse response) {
				AdLogger.debug(logTag, "Mopub click success to report requestURL: " + clickInfo.clickUrl);
			}
					
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				AdLogger.debug(logTag, "Mopub click fail to report requestURL: " + clickInfo.clickUrl);
			}
		});
		Networking.getRequestQueue(context).add(adRequest);
	}
}
