/*
 * Lists the user's created stickers in a grid. The adapter starts empty, and a request for the
 * Created collection runs on the app's shared thread pool and hands its stickers to the adapter
 * when it completes. The same adapter also handles the grid's taps and long taps.
 */
package com.brinedor.keyboard.emoji;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.ui.iemoji.CreatedStickAdapter;

import io.imoji.sdk.response.ImojisResponse;

/**
 * The stickers the user made, from the sticker service's created collection; a long tap offers
 * to delete one.
 */
public class CustomedStickersListActivity extends Activity {
    /**
     * Kept in a field so onDestroy can cancel the request that onCreate starts.
     */
    private io.imoji.sdk.ApiTask.WrappedAsyncTask<ImojisResponse> loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_created_stickers);
        GridView grid = (GridView) findViewById(R.id.created_stickers_grid);
        final CreatedStickAdapter adapter = new CreatedStickAdapter(this);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(adapter);
        grid.setOnItemLongClickListener(adapter);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Built before the request is issued because executeAsyncTask takes it to deliver the
        // result; onPostExecute passes the returned list straight to the adapter.
        loadTask = new io.imoji.sdk.ApiTask.WrappedAsyncTask<ImojisResponse>() {
            @Override
            protected void onPostExecute(ImojisResponse result) {
                adapter.setImojis(result.getImojis());
            }
        };
        io.imoji.sdk.ImojiSDK.getInstance().createSession(getApplicationContext()).getCollectedImojis(io.imoji.sdk.objects.CollectionType.Created)
                .executeAsyncTask(loadTask, FotoApplication.getThreadPool());
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending request when the screen goes away, before the superclass teardown.
        loadTask.cancel(true);
        super.onDestroy();
    }
}
