/*
 * Runnable that copies an MPData's ad unit id, click URL, impression URL array and timestamp into
 * an ImpressionInfo and passes it to MopubImpressionReporter when run.
 */
package gallalix;

import android.content.Context;

import com.duapps.ad.mopub.model.MPData;

/**
 * Mopub展示上报任务
 */
public class MopubImpressionTask implements Runnable {
	private Context context = null;
	private ImpressionInfo impressionInfo = null;
	
	public MopubImpressionTask(Context context, MPData data) {
		// Null data or context leaves impressionInfo null, so run sends nothing.
		if (data != null && context != null) {
			this.context = context;
			this.impressionInfo = new ImpressionInfo();
			impressionInfo.placementId = data.adUnitId;
			impressionInfo.clickUrl = data.clickUrl;
			impressionInfo.impressionUrls = data.impressionUrls;
			impressionInfo.timestamp = data.timestamp;
		}
	}

	@Override
	public void run() {
		new MopubImpressionReporter(context).reportImpression(impressionInfo);
	}
}
