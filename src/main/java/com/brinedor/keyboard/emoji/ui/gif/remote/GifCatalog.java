/*
 * Loads GIF URL lists from one of two remote JSON catalogs on a background thread and delivers the
 * list for one named entry through GifListCallback. fetchGifs picks the catalog URL from jsonUrls
 * by listType, downloads and parses it, and calls the callback at most once, from the worker
 * thread. The static initializer fills the shared static state that the rest of the class reads:
 * the category stack, three search URL templates and the two-entry jsonUrls array.
 */
package com.brinedor.keyboard.emoji.ui.gif.remote;

import com.brinedor.keyboard.emoji.ui.gif.GifItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GifCatalog {
    /**
     * Category labels in display order; categoryStack holds the same seven labels.
     */
    public static String[] categories = new String[] {
            "Chat", "Emotions", "Actions", "Decades", "Gaming", "Memes", "Music"
    };

    public static String[] presetNames = new String[] {
            "Qmoji", "Cute monsters", "dog", "ETbug", "toast"
    };

    /**
     * The three search URL templates differ only in the limit parameter (1, 50 or 20 results), and
     * each carries the literal searchKey as its q value.
     */
    public static String searchUrlLimit1;
    public static String searchUrlLimit50;
    public static String searchUrlLimit20;
    private static final String GIF_JSON_URL = "http://cdn.keyboard.example/img/gifs/gifs.json";
    private static final String NEW_GIF_JSON_URL = "http://cdn.keyboard.example/img/emoji/new_gif.json";
    /**
     * Filled in the static block; fetchGifs reads index 0 for listType 1 and index 1 for any other
     * value.
     */
    public static String[] jsonUrls;

    private static Stack<String> categoryStack = new Stack<String>();
    private static List<GifItem> loadedGifs = new ArrayList<GifItem>();

    static {
        // Pushed in reverse of categories so that the first pop returns Chat, then Emotions, and
        // so on down to Music last.
        categoryStack.push("Music");
        categoryStack.push("Memes");
        categoryStack.push("Gaming");
        categoryStack.push("Decades");
        categoryStack.push("Actions");
        categoryStack.push("Emotions");
        categoryStack.push("Chat");
        searchUrlLimit1 = "http://api.giphy.com/v1/gifs/search?q=searchKey&rating=g&limit=1&api_key=YOUR_GIPHY_API_KEY";
        searchUrlLimit50 = "http://api.giphy.com/v1/gifs/search?q=searchKey&rating=g&limit=50&api_key=YOUR_GIPHY_API_KEY";
        searchUrlLimit20 = "http://api.giphy.com/v1/gifs/search?q=searchKey&rating=g&limit=20&api_key=YOUR_GIPHY_API_KEY";
        jsonUrls = new String[2];
        jsonUrls[0] = GIF_JSON_URL;
        jsonUrls[1] = NEW_GIF_JSON_URL;
    }

    public interface GifListCallback {
        void onGifsLoaded(List<GifItem> gifs);
    }

    /**
     * Returns at once, and onGifsLoaded later runs on the new thread, not the caller's. No
     * callback happens on a non-200 status, an I/O or JSON error, or when no item matches name.
     * name must not be null.
     */
    public static void fetchGifs(final int listType, final String name, final GifListCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                // Sets the JVM-wide http.keepAlive property before the request, so the setting
                // outlives this fetch.
                System.setProperty("http.keepAlive", "false");
                HttpClient client = new DefaultHttpClient();
                // listType 1 selects gifs.json; any other value, such as 0 or 2, selects
                // new_gif.json.
                HttpGet get = listType == 1? new HttpGet(jsonUrls[0]) : new HttpGet(jsonUrls[1]);
                try {


                    HttpResponse getResponse = client.execute(get);

                    int statusCode = getResponse.getStatusLine().getStatusCode();
                    if (statusCode != HttpStatus.SC_OK) {
                        return;
                    }

                    //load http entity
                    HttpEntity entity = getResponse.getEntity();
                    String entityString = EntityUtils.toString(entity);
                    JSONObject jsonObject = new JSONObject(entityString);
                    // The body must be a JSON object with an items array whose entries hold a name
                    // string and a urls array. A missing key throws JSONException, which ends the
                    // fetch without a callback.
                    JSONArray itemArray = jsonObject.getJSONArray("items");
                    for (int i = 0; i < itemArray.length(); i++) {
                        String objName = itemArray.getJSONObject(i).getString("name");
                        if (name.equals(objName)) {
                            List<GifItem> gifs = new ArrayList<GifItem>();
                            JSONArray urlArray = itemArray.getJSONObject(i).getJSONArray("urls");
                            for (int j = 0; j < urlArray.length(); j++) {
                                // Each URL becomes a GifItem whose first argument is an empty
                                // string, so urls [a, b] yield two items in that order.
                                gifs.add(new GifItem("", urlArray.getString(j)));
                            }

                            callback.onGifsLoaded(gifs);
                            // Stops at the first entry whose name matches, so a later entry with
                            // the same name is never delivered.
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Releases the connection, also one whose answer was not read.
                    client.getConnectionManager().shutdown();
                }
            }
        });
        thread.start();

    }

}
