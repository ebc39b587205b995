/*
 * Fetches a JSON array of StickerApiBean from a URL and keeps it in a static list that
 * getStickerApiBean searches by id. request returns at once while a non-empty list is already
 * held; otherwise it enqueues an OkHttp call with a 30-minute max-age. Results reach the
 * NetCallback through a Handler bound to the thread that built the StickerServer, so construct it
 * on a thread with a Looper.
 */
package com.brinedor.keyboard.emoji.stickers;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StickerServer
{
    private Handler mHandler;
    private NetCallback mCallback;

    /**
     * Shared by every instance; while it is null or empty, the next request fetches again.
     */
    public static List<StickerApiBean> mStickerApiBeanList;

    public interface NetCallback
    {
        void onResponse();
        void onFailure();
    }

    public StickerServer(NetCallback callback)
    {
        mHandler = new Handler();

        mCallback = callback;
    }

    public void request(String url)
    {
        // Skips the network when data is already loaded; no callback is called in that case.
        if(mStickerApiBeanList != null && mStickerApiBeanList.size() > 0)
            return;

        Request request = new Request.Builder()
                .url(url)
                .cacheControl(new CacheControl.Builder()
                        .maxAge(30, TimeUnit.MINUTES) //network cache
                        .build())
                .build();

        OkHttpClient client = new OkHttpClient();

        client.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Request request, IOException e)
            {
                if (mCallback != null)
                {
                    mHandler.post(new Runnable()
                    {
                        public void run()
                        {
                            mCallback.onFailure();
                        }
                    });
                }
            }

            @Override
            public void onResponse(Response response)
            {
                try
                {
                    if (!response.isSuccessful())
                    {
                        response.body().close();
                        throw new IOException("Unexpected code " + response);
                    }

                    Gson gson = new Gson();

                    Type listType = new TypeToken<List<StickerApiBean>>()
                    {
                    }.getType();

                    // Assigned before onResponse is posted, so the callback can read the new data
                    // through getStickerApiBean.
                    mStickerApiBeanList = gson.fromJson(response.body().string(), listType);

                    // A non-2xx code or a parse error lands in the catch, which reports a failure.
                    if (mCallback != null)
                    {
                        mHandler.post(new Runnable()
                        {
                            public void run()
                            {
                                mCallback.onResponse();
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
                    // Wraps the cause in an IOException and reuses the network-error path.
                    onFailure(response.request(), new IOException(e));
                }
            }
        });
    }

    /**
     * Linear search returning the first bean with a matching id, or null when nothing is loaded or
     * nothing matches.
     */
    public static StickerApiBean getStickerApiBean(int id)
    {
        if (mStickerApiBeanList == null || mStickerApiBeanList.size() == 0)
        {
            return null;
        }

        for (StickerApiBean bean : mStickerApiBeanList)
        {
            if (bean.getId() == id)
            {
                return bean;
            }
        }

        return null;
    }
}
