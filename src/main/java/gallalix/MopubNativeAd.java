package gallalix;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.duapps.ad.mopub.model.MPData;

/**
 * A MoPub native ad handed to the app; reports its impression and click.
 */
public class MopubNativeAd implements AdResult {
	private final Context context;
	private final MPData data;
	private int adType;

	public MopubNativeAd(Context context, MPData data) {
		this.context = context;
		this.data = data;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public MPData getData() {
		return data;
	}

	@Override
	public void reportImpression() {
		TaskExecutor.getInstance().execute(new MopubImpressionTask(context, data));
	}

	/** Reports the click and opens the ad's click-through URL. */
	@Override
	public void reportClick() {
		TaskExecutor.getInstance().execute(new MopubClickTask(context, data));
		if (data.clickThroughUrl != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.clickThroughUrl));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
