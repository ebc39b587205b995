/*
 * Stand-in for the Imoji SDK session: each call is one request to the stand-in sticker server,
 * run as an ApiTask. The JSON it reads is the stand-in server's own.
 */
package io.imoji.sdk;

import android.graphics.Bitmap;
import android.net.Uri;

import io.imoji.sdk.objects.CategoryFetchOptions;
import io.imoji.sdk.objects.CollectionType;
import io.imoji.sdk.objects.Imoji;
import io.imoji.sdk.response.CategoriesResponse;
import io.imoji.sdk.response.ImojisResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

public class Session {
    private final String base;

    Session(String base) {
        this.base = base;
    }

    /** Featured imojis, count of them. */
    public ApiTask<ImojisResponse> getFeaturedImojis(Integer count) {
        return imojis("GET", "featured?count=" + count, null);
    }

    /** Imojis found by a search term. */
    public ApiTask<ImojisResponse> searchImojis(String term) {
        return imojis("GET", "search?term=" + Uri.encode(term), null);
    }

    /** Categories of the given classification. */
    public ApiTask<CategoriesResponse> getImojiCategories(final CategoryFetchOptions options) {
        return new ApiTask<CategoriesResponse>() {
            @Override
            protected CategoriesResponse call() throws IOException {
                return CategoriesResponse.parse(request("GET",
                        "categories?classification=" + options.classification.name().toLowerCase(), null));
            }
        };
    }

    /** The user's collection of the given type. */
    public ApiTask<ImojisResponse> getCollectedImojis(CollectionType type) {
        return imojis("GET", "collection?type=" + type.name().toLowerCase(), null);
    }

    /** Removes one of the user's imojis. */
    public ApiTask<JSONObject> removeImoji(final Imoji imoji) {
        return new ApiTask<JSONObject>() {
            @Override
            protected JSONObject call() throws IOException {
                return request("DELETE", "imoji/" + Uri.encode(imoji.getIdentifier()), null);
            }
        };
    }

    /** Makes a new imoji in the user's collection from a picture, with its tags. */
    public ApiTask<Imoji> createImoji(final Bitmap image, final List<String> tags) {
        return new ApiTask<Imoji>() {
            @Override
            protected Imoji call() throws IOException {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.PNG, 100, png);
                String query = tags.isEmpty() ? "" : "?tags=" + Uri.encode(android.text.TextUtils.join(",", tags));
                try {
                    return Imoji.fromJson(request("POST", "imoji" + query, png.toByteArray()));
                } catch (org.json.JSONException e) {
                    throw new IOException(e);
                }
            }
        };
    }

    private ApiTask<ImojisResponse> imojis(final String method, final String path, final byte[] body) {
        return new ApiTask<ImojisResponse>() {
            @Override
            protected ImojisResponse call() throws IOException {
                return ImojisResponse.parse(request(method, path, body));
            }
        };
    }

    private JSONObject request(String method, String path, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        try {
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "image/png");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException(method + " " + path + ": HTTP " + code);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        } finally {
            connection.disconnect();
        }
    }
}
