/*
 * An activity that shows one Imoji search result set in a grid. onCreate reads the "title" and
 * "id" intent extras, binds the views and starts an asynchronous SDK search for the id on the
 * application thread pool. When the search returns, each Imoji is wrapped as a SearchResult. An
 * ImojiShareAdapter in MANNUAL mode then becomes both the grid's adapter and its item click
 * listener, and the progress bar is hidden. The back button and the system back press both cancel
 * the search if it has not already been cancelled.
 */
package com.brinedor.keyboard.emoji.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.FotoApplication;
import com.brinedor.keyboard.emoji.ui.iemoji.imoji_activity_view.ImojiCategoryLayoutNew;
import com.brinedor.keyboard.emoji.ui.iemoji.imoji_activity_view.ImojiShareAdapter;

import io.imoji.sdk.objects.Imoji;

import java.util.ArrayList;

public class ImojiSingleActivity extends android.support.v7.app.AppCompatActivity {
    private static final String TAG = ImojiSingleActivity.class.getName();
    private FrameLayout mainContainer;
    private ImageView backButton;
    private TextView titleView;
    /**
     * Kept so that the back button and onBackPressed can cancel the search that startLoading
     * began.
     */
    private io.imoji.sdk.ApiTask.WrappedAsyncTask<io.imoji.sdk.response.ImojisResponse> loadTask;
    private Context appContext;

    private GridView gifGridView;
    private String imojiId = "";
    private String pageTitle = "";


    private View  progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.imoji_single_activity);

        this.appContext = getApplicationContext();

        // getStringExtra returns null for a missing extra, so the "" defaults survive only when
        // there is no intent at all.
        if (getIntent() != null) {
            pageTitle = getIntent().getStringExtra("title");
            imojiId = getIntent().getStringExtra("id");
        }

        // Views must be bound before loading starts, because onPostExecute writes to gifGridView
        // and progressBar.
        bindViews();

        startLoading();
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.activity_title);
        mainContainer = (FrameLayout) findViewById(R.id.main_container);
        gifGridView = (GridView) findViewById(R.id.gif_gridview);

        titleView.setText(pageTitle);
        progressBar = findViewById(R.id.progress_bar);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isCancelled check avoids cancelling twice. Passing true allows a running
                // search to be interrupted.
                if(loadTask != null && !loadTask.isCancelled()){
                    loadTask.cancel(true);
                }
                ImojiSingleActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first, and the search is cancelled afterwards.
        super.onBackPressed();
        if(loadTask != null && !loadTask.isCancelled()){
            loadTask.cancel(true);
        }
    }

    private void startLoading() {
        loadTask = new io.imoji.sdk.ApiTask.WrappedAsyncTask<io.imoji.sdk.response.ImojisResponse>() {
            @Override
            protected void onPostExecute(io.imoji.sdk.response.ImojisResponse response) {
                ArrayList<io.imoji.sdk.grid.components.SearchResult> items = new ArrayList<>();

                // Results are added in the order returned by the response, so the grid shows them
                // in that order.
                for (Imoji imoji : response.getImojis()) {
                    items.add(new io.imoji.sdk.grid.components.SearchResult(imoji));
                }

                ImojiShareAdapter gridAdapter = new ImojiShareAdapter(ImojiSingleActivity.this, items);
                gridAdapter.setMode(ImojiCategoryLayoutNew.DisplayMode.MANNUAL);
                gifGridView.setAdapter(gridAdapter);
                gifGridView.setOnItemClickListener(gridAdapter);
                progressBar.setVisibility(View.INVISIBLE);
            }
        };

        // The intent's "id" is used as the search term. The task runs on FotoApplication's thread
        // pool rather than the default executor.
        io.imoji.sdk.ImojiSDK.getInstance()
                .createSession(appContext)
                .searchImojis(imojiId)
                .executeAsyncTask(loadTask, FotoApplication.getThreadPool());
    }
}
