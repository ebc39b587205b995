/*
 * Stand-in for the Imoji SDK's imojis response: its list of imojis, mutable.
 */
package io.imoji.sdk.response;

import io.imoji.sdk.objects.Imoji;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImojisResponse {
    private final ArrayList<Imoji> imojis;

    public ImojisResponse(ArrayList<Imoji> imojis) {
        this.imojis = imojis;
    }

    public List<Imoji> getImojis() {
        return imojis;
    }

    public static ImojisResponse parse(JSONObject json) throws java.io.IOException {
        try {
            JSONArray array = json.getJSONArray("imojis");
            ArrayList<Imoji> imojis = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                imojis.add(Imoji.fromJson(array.getJSONObject(i)));
            }
            return new ImojisResponse(imojis);
        } catch (JSONException e) {
            throw new java.io.IOException(e);
        }
    }
}
