/*
 * Stand-in for the Imoji SDK's imojis response: a() is the list of imojis, mutable.
 */
package io.imoji.sdk.b;

import io.imoji.sdk.objects.Imoji;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class h {
    private final ArrayList<Imoji> imojis;

    public h(ArrayList<Imoji> imojis) {
        this.imojis = imojis;
    }

    public List<Imoji> a() {
        return imojis;
    }

    public static h parse(JSONObject json) throws java.io.IOException {
        try {
            JSONArray array = json.getJSONArray("imojis");
            ArrayList<Imoji> imojis = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                imojis.add(Imoji.fromJson(array.getJSONObject(i)));
            }
            return new h(imojis);
        } catch (JSONException e) {
            throw new java.io.IOException(e);
        }
    }
}
