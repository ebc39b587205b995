package com.brinedor.keyboard.emoji.ui.iemoji.loader;

import android.content.Context;
import android.util.Log;

import com.brinedor.keyboard.emoji.FotoApplication;

import java.util.List;
import java.util.Random;

/**
 * This class loads imoji list data from server.
 * Constructed by application context, which will not trigger memory leak problem.
 */

public abstract class ImojiListLoader implements ImojiListListener {
    private static final String TAG = ImojiListLoader.class.getName();
    private Context context;
    private List items;
    private io.imoji.sdk.ApiTask.WrappedAsyncTask loadTask;
    private ImojiCategory category;

    public ImojiListLoader(Context context, List items) {
        this.context = context.getApplicationContext();
        this.items = items;
    }

    public void load(final ImojiCategory ic) {
        this.category = ic;
        // A non-empty list is reported as is. Otherwise remote results are appended to this same
        // list, so a second load with it skips the network.
        if (items != null && items.size() > 0) {
            Log.e(TAG, "local data");
            onItemsLoaded(items);
        } else {
            Log.e(TAG, "Remote data");
            // A load still pending would append its picks to the same list as well.
            cancel();
            loadTask = new io.imoji.sdk.ApiTask.WrappedAsyncTask<io.imoji.sdk.response.CategoriesResponse>() {
                @Override
                protected void onPostExecute(io.imoji.sdk.response.CategoriesResponse result) {
                    handleResult(result);
                }

                protected void handleResult(io.imoji.sdk.response.CategoriesResponse result) {
                    final List imojis = result.getCategories();

                    // Get random imoji from the list
                    for (int i = 0; i < ic.getCount() && imojis.size() > 0; i++) {
                        // Each pick draws from all but the last 20 positions of the shrinking
                        // list. Once 21 or fewer are left, the first is taken, until none is.
                        int index = new Random().nextInt(Math.max(1, imojis.size() - 20));

                        items.add(imojis.remove(index));
                    }
                    onItemsLoaded(items);
                }
            };
            io.imoji.sdk.ImojiSDK.getInstance().createSession(context).getImojiCategories(new io.imoji.sdk.objects.CategoryFetchOptions(ic.getCategory()))
                    .executeAsyncTask(loadTask, FotoApplication.getThreadPool());
        }
    }

    public void reload() {
        // Clearing forces the remote branch. Without a stored category, nothing reloads.
        items.clear();
        if (category != null) {
            load(category);
        }
    }

    public void cancel() {
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }

    }
}
