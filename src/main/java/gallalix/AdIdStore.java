package gallalix;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The MoPub ad-unit ids of each slot, as the saved strategy names them.
 */
public class AdIdStore {
	static AdIdStore instance;

	private final Context context;

	private AdIdStore(Context context) {
		this.context = context;
	}

	public static synchronized AdIdStore getInstance(Context context) {
		if (instance == null) {
			instance = new AdIdStore(context.getApplicationContext());
		}
		return instance;
	}

	/** The slot's ids, empty when the strategy names none. */
	public List<String> getMopubIds(int slotId) {
		List<String> ids = new ArrayList<String>();
		JSONObject mopub = AdPrefs.getStrategy(context).optJSONObject("mopub");
		JSONArray array = mopub == null ? null : mopub.optJSONArray(String.valueOf(slotId));
		for (int i = 0; array != null && i < array.length(); i++) {
			ids.add(array.optString(i));
		}
		return ids;
	}

	public static String getSourceTag(Context context) {
		return context.getPackageName();
	}
}
