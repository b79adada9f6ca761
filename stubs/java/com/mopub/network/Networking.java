// Stand-in for the MoPub SDK 4.x class com.mopub.network.Networking (that SDK is not served): one
// shared request queue of the served volley.
package com.mopub.network;

import android.content.Context;

import com.mopub.volley.RequestQueue;
import com.mopub.volley.toolbox.HurlStack;
import com.mopub.volley.toolbox.Volley;

public class Networking {
    private static RequestQueue requestQueue;

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack());
        }
        return requestQueue;
    }
}
