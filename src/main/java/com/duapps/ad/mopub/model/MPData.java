package com.duapps.ad.mopub.model;

import org.json.JSONArray;

/**
 * One MoPub native ad as MopubAdRequestTask parses it.
 */
public class MPData {
	public long timestamp; // wall-clock time at which the ad was received
	public JSONArray impressionUrls;
	public String clickUrl; // click tracker URL
	public String adUnitId;
	public int a;
	public String iconUrl;
	public String mainImageUrl;
	public String title;
	public String callToAction;
	public float starRating;
	public String text;
	public String clickThroughUrl;
	public int m;
	public String sourceTag;
	public int slotId;
	public String adSource;

	/** True while less than one hour has passed since the ad was received. */
	public boolean isValid() {
		return System.currentTimeMillis() - timestamp < 60 * 60 * 1000L;
	}
}
