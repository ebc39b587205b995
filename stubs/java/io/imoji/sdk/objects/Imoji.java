/*
 * Stand-in for the Imoji SDK's sticker: its id, tags, whether it is animated, and the image URL
 * of each size and format that the stand-in server gave ("thumbnail_png", "full_gif", ...).
 */
package io.imoji.sdk.objects;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Imoji implements Parcelable {
    private final String id;
    private final ArrayList<String> tags;
    private final boolean animated;
    private final HashMap<String, String> urls;

    public Imoji(String id, ArrayList<String> tags, boolean animated, HashMap<String, String> urls) {
        this.id = id;
        this.tags = tags;
        this.animated = animated;
        this.urls = urls;
    }

    public static Imoji fromJson(JSONObject json) throws JSONException {
        ArrayList<String> tags = new ArrayList<>();
        JSONArray array = json.optJSONArray("tags");
        for (int i = 0; array != null && i < array.length(); i++) {
            tags.add(array.getString(i));
        }
        HashMap<String, String> urls = new HashMap<>();
        JSONObject urlJson = json.getJSONObject("urls");
        for (Iterator<String> keys = urlJson.keys(); keys.hasNext(); ) {
            String key = keys.next();
            urls.put(key, urlJson.getString(key));
        }
        return new Imoji(json.getString("id"), tags, json.optBoolean("animated"), urls);
    }

    public String getIdentifier() {
        return id;
    }

    /** Whether it has animated (GIF) renderings. */
    public boolean hasAnimationCapability() {
        return animated;
    }

    /** The thumbnail, animated when asked and available. */
    public Uri getStandardThumbnailUri(boolean animated) {
        return uri("thumbnail", animated);
    }

    /** The rendering for the options, or null when there is none. */
    public Uri urlForRenderingOption(RenderingOptions options) {
        return uri(options.size.key, options.animated);
    }

    public List<String> getTags() {
        return tags;
    }

    /** The still thumbnail. */
    public Uri getStillThumbnailUri() {
        return uri("thumbnail", false);
    }

    /** The full-size rendering, animated when available. */
    public Uri getFullSizeUri() {
        return uri("full", true);
    }

    private Uri uri(String size, boolean animated) {
        String url = urls.get(size + (animated && this.animated ? "_gif" : "_png"));
        return url == null ? null : Uri.parse(url);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Imoji && ((Imoji) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeStringList(tags);
        dest.writeInt(animated ? 1 : 0);
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> url : urls.entrySet()) {
            bundle.putString(url.getKey(), url.getValue());
        }
        dest.writeBundle(bundle);
    }

    public static final Creator<Imoji> CREATOR = new Creator<Imoji>() {
        @Override
        public Imoji createFromParcel(Parcel source) {
            String id = source.readString();
            ArrayList<String> tags = source.createStringArrayList();
            boolean animated = source.readInt() == 1;
            Bundle bundle = source.readBundle(Imoji.class.getClassLoader());
            HashMap<String, String> urls = new HashMap<>();
            for (String key : bundle.keySet()) {
                urls.put(key, bundle.getString(key));
            }
            return new Imoji(id, tags, animated, urls);
        }

        @Override
        public Imoji[] newArray(int size) {
            return new Imoji[size];
        }
    };
}
