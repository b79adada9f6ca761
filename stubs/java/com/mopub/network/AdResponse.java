// Stand-in for the MoPub SDK 4.x class com.mopub.network.AdResponse (that SDK is not served): the
// answer's body, kept as JSON when it parses as a JSON object.
package com.mopub.network;

import org.json.JSONException;
import org.json.JSONObject;

public class AdResponse {
    private JSONObject jsonBody;

    AdResponse(String body) {
        try {
            jsonBody = new JSONObject(body);
        } catch (JSONException e) {
            jsonBody = null;
        }
    }

    public boolean hasJson() {
        return jsonBody != null;
    }

    public JSONObject getJsonBody() {
        return jsonBody;
    }
}
