/*
 * Carries one impression report: the tracking URL array, placement id, click URL and timestamp.
 * Equality needs both the URL array and the click URL to match.
 */
package gallalix;

import org.json.JSONArray;

/**
 * Mopub展示数据
 */
public class ImpressionInfo {
	public JSONArray impressionUrls;
	public String placementId;
	public String clickUrl;
	public long timestamp;
	public int count = 0;
	
	@Override
	public boolean equals(Object impressionInfo) {
		if (impressionInfo != null) {
			ImpressionInfo info2 = (ImpressionInfo) impressionInfo;
			return impressionUrls.equals(info2.impressionUrls) && clickUrl.equals(info2.clickUrl);
		}
		return false;
	}
}
