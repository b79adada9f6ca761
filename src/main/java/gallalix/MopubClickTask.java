/*
 * Runnable that copies an MPData's ad unit id, click URL and timestamp into a ClickInfo and hands
 * it to MopubClickReporter when run.
 */
package gallalix;

import android.content.Context;

import com.duapps.ad.mopub.model.MPData;

/**
 * Mopub点击上报任务
 */
public class MopubClickTask implements Runnable {
	private Context context = null;
	private ClickInfo clickInfo = null;
	
	public MopubClickTask(Context context, MPData data) {
		// With null data or context, clickInfo stays null, and run ends up reporting nothing.
		if (data != null && context != null) {
			this.context = context;
			this.clickInfo = new ClickInfo();
			clickInfo.placementId = data.adUnitId;
			clickInfo.clickUrl = data.clickUrl;
			clickInfo.timestamp = data.timestamp;
		}
	}

	@Override
	public void run() {
		new MopubClickReporter(context).reportClick(clickInfo);
	}
}
