package com.mopub.nativeads;

import android.content.Context;

import com.mopub.common.AdFormat;
import com.mopub.network.AdRequest;
import com.mopub.network.Networking;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the MoPub native ad request for one ad unit and queues it.
 */
public class MoPubNativeEx {
	/** The MoPub ad server's host (and port). */
	public static String host = "ads.mopub.com";

	private final Context context;
	private final String adUnitId;
	private final AdRequest.Listener listener;

	public MoPubNativeEx(Context context, String adUnitId, AdRequest.Listener listener) {
		this.context = context;
		this.adUnitId = adUnitId;
		this.listener = listener;
	}

	public String getRequestURL() throws UnsupportedEncodingException {
		return "http://" + host + "/m/ad?id=" + URLEncoder.encode(adUnitId, "UTF-8");
	}

	public void requestNativeAd(String url) {
		Networking.getRequestQueue(context).add(new AdRequest(url, AdFormat.NATIVE, adUnitId, context, listener));
	}
}
