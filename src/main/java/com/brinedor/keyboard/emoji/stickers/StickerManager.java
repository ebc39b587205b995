/*
 * Holds the sticker catalog as a list and as an id-keyed map. Both are first read from the bundled
 * asset keyboard_stickers_config.json when the singleton is created, and updateStickerConfig can
 * later replace them with a remote JSON of the same shape. Updates build fresh collections and
 * assign them to volatile fields instead of editing the current ones, so readers on other threads
 * get a fully built map. The fetch runs on OkHttp's thread, and its result callback is posted
 * through a Handler made on the calling thread.
 */
package com.brinedor.keyboard.emoji.stickers;

import android.content.res.AssetManager;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.brinedor.keyboard.emoji.FotoApplication;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StickerManager
{
    private static final String TAG = "StickerManager";

    /**
     * Runs on the Handler's thread after a successful response was parsed, even one holding no
     * stickers; network errors, bad codes and parse errors never call it.
     */
    public interface StickerUpdateCallback
    {
        void onResponse();
    }

    /**
     * Created eagerly when the class is first used, so the asset is parsed then and
     * FotoApplication must already exist.
     */
    private static StickerManager mInstance = new StickerManager();

    /**
     * Stays null if the asset can't be read or parsed, since the constructor catches every
     * exception.
     */
    private volatile List<StickerModel> mStickerList;

    //key:stickerId value:StickerModel
    private volatile HashMap<Integer, StickerModel> mStickerMap;

    public static StickerManager getInstance()
    {
        return mInstance;
    }

    private StickerManager()
    {
        AssetManager assetManager = FotoApplication.getInstance().getAssets();

        try
        {
            InputStreamReader in = new InputStreamReader(assetManager.open("keyboard_stickers_config.json"));

            Type listType = new TypeToken<List<StickerModel>>()
            {
            }.getType();

            try
            {
                mStickerList = new Gson().fromJson(in, listType);
            }
            finally
            {
                in.close();
            }

            // The map is built only for a non-empty list, so getStickersMap returns null when the
            // asset list is empty or missing.
            if (mStickerList != null && mStickerList.size() > 0)
            {
                mStickerMap = new HashMap<>();

                for (StickerModel model : mStickerList)
                {
                    // With duplicate ids the later model in the list wins.
                    mStickerMap.put(model.getId(), model);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public List<StickerModel> getStickersList()
    {
        return mStickerList;
    }

    public HashMap<Integer, StickerModel> getStickersMap()
    {
        return mStickerMap;
    }

    /*
    * network cache: 24h
    */

    public void updateStickerConfig(final StickerUpdateCallback callback)
    {
        // Binds to the calling thread's Looper; creating it on a thread without one throws, so
        // call this from such a thread.
        final Handler handler = new Handler();

        String stickerUrl = "http://downloads.example/battery/EmojiKeyboard/stickers/keyboard_stickers_config_v110.json";

        Request request = new Request.Builder()
                .url(stickerUrl)
                .cacheControl(new CacheControl.Builder()
                        .maxAge(24, TimeUnit.HOURS)
                        .build())
                .build();

        OkHttpClient client = new OkHttpClient();

        client.newCall(request).enqueue(new Callback()
        {
            // Network errors are dropped: the current catalog stays and the callback is not
            // called.
            @Override
            public void onFailure(Request request, IOException e)
            {
            }

            @Override
            public void onResponse(Response response)
            {
                try
                {
                    // A non-2xx code becomes an exception, which skips both the update and the
                    // callback.
                    if (!response.isSuccessful())
                    {
                        response.body().close();
                        throw new IOException("Unexpected code " + response);
                    }

                    Gson gson = new Gson();

                    Type listType = new TypeToken<List<StickerModel>>()
                    {
                    }.getType();

                    List<StickerModel> list = gson.fromJson(response.body().string(), listType);

                    // A null or empty parsed list keeps the current catalog, but the callback
                    // still runs.
                    if (list != null && list.size() > 0)
                    {
                        // A new map is built instead of clearing the old one, so code already
                        // holding the old map keeps a complete copy. The list and the map are
                        // published only once the map is full.
                        HashMap<Integer, StickerModel> map = new HashMap<>();

                        for (StickerModel model : list)
                        {
                            Log.i(TAG ,"StickerModel: " + model.toString());

                            map.put(model.getId(), model);
                        }
                        mStickerMap = map;
                        mStickerList = list;
                    }

                    if (callback != null)
                    {
                        handler.post(new Runnable()
                        {
                            public void run()
                            {
                                callback.onResponse();
                            }
                        });
                    }

                    if (response.body() != null)
                    {
                        response.body().close();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
}
