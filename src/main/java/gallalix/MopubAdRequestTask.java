/*
 * Requests one MoPub native ad for an ad unit and turns the JSON response into MPData for the
 * callback. run builds the request, checks a rate limit keyed by ad unit and slot in AdPrefs and,
 * if allowed, sends it. The listener then marks the request done under the same key and reports
 * the outcome and elapsed time to statistics. Finally it passes either the parsed data or a
 * failure code to the callback.
 */
package gallalix;

import android.content.Context;
import android.os.SystemClock;

import com.duapps.ad.AdError;
import com.duapps.ad.mopub.model.MPData;
import com.mopub.nativeads.MoPubNativeEx;
import com.mopub.network.AdRequest;
import com.mopub.network.AdResponse;
import com.mopub.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.locks.ReentrantLock;

public class MopubAdRequestTask implements Runnable {
	final String logTag = MopubAdRequestTask.class.getName();

	/**
	 * Set at the start of run; each statistics report subtracts it from the current elapsed time
	 * to get the request duration in milliseconds.
	 */
	long startTime;

	Context context = null;
	String adUnitId = null;
	/**
	 * slotId is the statistics id and also part of the rate-limit key.
	 */
	int slotId;
	AdLoadCallback<MPData> callback = null;

	public MopubAdRequestTask(Context context, String adUnitId, int slotId,
			AdLoadCallback<MPData> callback) {
		this.context = context;
		this.adUnitId = adUnitId;
		this.slotId = slotId;
		this.callback = callback;
	}

	@Override
	public void run() {
		// elapsedRealtime is monotonic, so durations are not skewed by wall-clock changes.
		startTime = SystemClock.elapsedRealtime();
		try {
			final MoPubNativeEx request = new MoPubNativeEx(context, adUnitId,
					listener);
            String url = request.getRequestURL();
			AdLogger.debug(logTag, "requestUrl: " + url);
			ReentrantLock lock = new ReentrantLock();
			try {
				lock.lock();
				// The rate-limit key joins adUnitId and slotId, e.g. "abc" and 7 give "abc7". A
				// refused request fails with 1002 and is not reported to statistics.
				if (!AdPrefs.canRequest(adUnitId + slotId, context)) {
					callback.onFail(1002,
							"This url is request too frequently.");
					AdLogger.debug(logTag,
							"This url is request too frequently.");
				} else {
					request.requestNativeAd(url);
				}
			} finally {
				lock.unlock();
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFail(4001, e.toString());
			AdStatistics.reportMopubRequest(context, slotId,
					-102,
					SystemClock.elapsedRealtime() - startTime);
		}
	}

	private AdRequest.Listener listener = new AdRequest.Listener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Records completion under the same key that run checks with canRequest.
			AdPrefs.markRequestDone(adUnitId + slotId, context);
			callback.onFail(2001,
					AdError.INTERNAL_ERROR.getErrorMessage());
			AdLogger.debug(logTag, error.toString());
			AdLogger.debug(logTag, "拉取Mopub广告数据失败!");

			AdStatistics.reportMopubRequest(context, slotId, 2001,
					SystemClock.elapsedRealtime() - startTime);
		}

		@Override
		public void onSuccess(AdResponse response) {
			try {
				AdLogger.debug(logTag, "拉取Mopub广告数据成功!");
				// Any response reaching this listener is counted as 200 in statistics, even if it
				// then turns out empty or unparsable.
				AdStatistics.reportMopubRequest(context, slotId, 200,
						SystemClock.elapsedRealtime() - startTime);
				AdPrefs.markRequestDone(adUnitId + slotId, context);

				// A null response fails with 4001, and a response without JSON fails with 4000 as
				// no fill.
				if (response == null) {
					callback.onFail(4001,
							"AdResponse is Null.");
					AdLogger.debug(logTag, "Mopub 广告数据返回为空!");
				} else if (!response.hasJson()) {
					callback.onFail(
									4000,
									AdError.NO_FILL_ERROR
											.getErrorMessage());
					AdLogger.debug(logTag, "Mopub 无JSON广告数据!");
				} else {
					MPData data = new MPData();
					// Wall-clock creation time; the click and impression tasks copy it into their
					// report objects.
					data.timestamp = System.currentTimeMillis();
					JSONObject json = response.getJsonBody();
					// imptracker and clktracker are required: a missing one throws JSONException
					// and the ad fails with 4001. The other fields use opt and stay null when
					// absent.
					data.impressionUrls = json.getJSONArray("imptracker");
					data.clickUrl = json.getString("clktracker");
					data.adUnitId = adUnitId;
					data.a = -1999;
					data.iconUrl = (String) json.opt("iconimage");
					data.mainImageUrl = (String) json.opt("mainimage");
					data.title = (String) json.opt("title");
					data.callToAction = (String) json.opt("ctatext");
					// A missing or unparsable rating becomes 4.5 in StarRatings.
					data.starRating = StarRatings.toStarRating(json
							.opt("starrating"));
					data.text = (String) json.opt("text");
					data.clickThroughUrl = (String) json.opt("clk");
					data.m = 1;
					data.sourceTag = AdIdStore.getSourceTag(context);
					data.slotId = slotId;
					data.adSource = "mopub";

					callback.onSuccess(200, data);
					AdLogger.debug(logTag,
							"Mopub 服务器返回结果:" + json.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
				callback.onFail(4001, e.toString());
				AdLogger.debug(logTag,
						"MoPub解析广告数据异常: " + e.toString());
			}
		}
	};
}
