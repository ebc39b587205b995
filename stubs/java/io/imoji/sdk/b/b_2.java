/*
 * Stand-in for the Imoji SDK's categories response: a() is the list of categories, mutable.
 */
package io.imoji.sdk.b;

import io.imoji.sdk.objects.Imoji;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class b_2 {
    private final ArrayList<io.imoji.sdk.objects.b_2> categories;

    public b_2(ArrayList<io.imoji.sdk.objects.b_2> categories) {
        this.categories = categories;
    }

    public List<io.imoji.sdk.objects.b_2> a() {
        return categories;
    }

    public static b_2 parse(JSONObject json) throws java.io.IOException {
        try {
            JSONArray array = json.getJSONArray("categories");
            ArrayList<io.imoji.sdk.objects.b_2> categories = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject category = array.getJSONObject(i);
                categories.add(new io.imoji.sdk.objects.b_2(category.getString("id"),
                        category.getString("title"), Imoji.fromJson(category.getJSONObject("preview"))));
            }
            return new b_2(categories);
        } catch (JSONException e) {
            throw new java.io.IOException(e);
        }
    }
}
