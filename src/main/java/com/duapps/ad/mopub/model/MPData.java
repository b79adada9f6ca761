package com.duapps.ad.mopub.model;

import org.json.JSONArray;

/**
 * One MoPub native ad as MopubAdRequestTask parses it.
 */
public class MPData {
	public long B; // wall-clock time at which the ad was received
	public JSONArray J; // impression tracker URLs
	public String L; // click tracker URL
	public String K; // ad unit id
	public int a;
	public String g; // icon image
	public String s; // main image
	public String b; // title
	public String A; // call-to-action text
	public float k; // star rating
	public String e; // text
	public String h; // click-through URL
	public int m;
	public String w; // source tag
	public int x; // slot id
	public String y; // ad source

	/** True while less than one hour has passed since the ad was received. */
	public boolean a() {
		return System.currentTimeMillis() - B < 60 * 60 * 1000L;
	}
}
