/*
 * Stand-in for the Imoji SDK's categories response: its list of categories, mutable.
 */
package io.imoji.sdk.response;

import io.imoji.sdk.objects.Category;
import io.imoji.sdk.objects.Imoji;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesResponse {
    private final ArrayList<Category> categories;

    public CategoriesResponse(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public static CategoriesResponse parse(JSONObject json) throws java.io.IOException {
        try {
            JSONArray array = json.getJSONArray("categories");
            ArrayList<Category> categories = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject category = array.getJSONObject(i);
                categories.add(new Category(category.getString("id"),
                        category.getString("title"), Imoji.fromJson(category.getJSONObject("preview"))));
            }
            return new CategoriesResponse(categories);
        } catch (JSONException e) {
            throw new java.io.IOException(e);
        }
    }
}
