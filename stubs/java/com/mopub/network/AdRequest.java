// Stand-in for the MoPub SDK 4.x class com.mopub.network.AdRequest (that SDK is not served): a GET
// through the served volley whose body becomes an AdResponse.
package com.mopub.network;

import android.content.Context;

import com.mopub.common.AdFormat;
import com.mopub.volley.NetworkResponse;
import com.mopub.volley.Request;
import com.mopub.volley.Response;

import java.nio.charset.StandardCharsets;

public class AdRequest extends Request<AdResponse> {
    private final Listener listener;

    public interface Listener extends Response.ErrorListener {
        void onSuccess(AdResponse response);
    }

    public AdRequest(String url, AdFormat adFormat, String adUnitId, Context context, Listener listener) {
        super(Method.GET, url, listener);
        this.listener = listener;
        setShouldCache(false);
    }

    @Override
    protected Response<AdResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(new AdResponse(new String(response.data, StandardCharsets.UTF_8)), null);
    }

    @Override
    protected void deliverResponse(AdResponse response) {
        listener.onSuccess(response);
    }
}
