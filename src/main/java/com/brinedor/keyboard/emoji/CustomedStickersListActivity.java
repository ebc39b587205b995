package com.brinedor.keyboard.emoji;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.ui.iemoji.CreatedStickAdapter;

import io.imoji.sdk.b.h;

/**
 * The stickers the user made, from the sticker service's created collection; a long tap offers
 * to delete one.
 */
public class CustomedStickersListActivity extends Activity {
    private io.imoji.sdk.a_2.b_2<h> loadTask;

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

        loadTask = new io.imoji.sdk.a_2.b_2<h>() {
            @Override
            protected void onPostExecute(h result) {
                adapter.setImojis(result.a());
            }
        };
        io.imoji.sdk.b_2.c().a(getApplicationContext()).a(io.imoji.sdk.objects.d.Created)
                .a(loadTask, FotoApplication.getThreadPool());
    }

    @Override
    protected void onDestroy() {
        loadTask.cancel(true);
        super.onDestroy();
    }
}
