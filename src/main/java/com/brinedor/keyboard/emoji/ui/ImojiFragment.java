/*
 * Shows trending Imoji categories in a grid with pull-to-refresh, and opens a category's own
 * screen when it is tapped. onCreateView starts the spinner and creates a list loader whose
 * onItemsLoaded refills the shared categories list, builds the adapter once over that list,
 * attaches it and stops the spinner. A pull-to-refresh asks the same loader to reload. onDestroy
 * raises the destroyed flag so that results arriving later are dropped, then detaches and releases
 * the grid.
 */
package com.brinedor.keyboard.emoji.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.flurry.android.FlurryAgent;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.ui.iemoji.imoji_activity_view.ImojiGridAdapter;
import com.brinedor.keyboard.emoji.ui.iemoji.loader.ImojiCategory;
import com.brinedor.keyboard.emoji.ui.iemoji.loader.ImojiListCache;
import com.brinedor.keyboard.emoji.ui.iemoji.loader.ImojiListLoader;

import java.util.ArrayList;
import java.util.List;

import io.imoji.sdk.objects.Category;

public class ImojiFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {


    private SwipeRefreshLayout refreshLayout;

    private GridView gridView;

    private ArrayList<Category> categories;

    private ImojiGridAdapter adapter;

    /**
     * Set only in onDestroy; after that gridView is null, so the loader callback must return
     * before touching it.
     */
    private boolean destroyed;

    private ImojiListLoader loader;


    public ImojiFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.imoji_fragment, container, false);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refreshLayout);
        gridView = (GridView) v.findViewById(R.id.gif_gridview);

        int color = getResources().getColor(R.color.colorPrimary);

        refreshLayout.setColorSchemeColors(color, color, color, color);


        refreshLayout.setOnRefreshListener(this);


        // Posted so that it runs after the layout pass rather than during onCreateView.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });


        loadTrending();

        return v;
    }


    private void loadTrending() {
        ImojiCategory category = new ImojiCategory("", Category.Classification.Trending, 21);
        loader = new ImojiListLoader(getActivity(), ImojiListCache.getItems()) {
            @Override
            public void onItemsLoaded(List items) {

                Log.e("remoteDate","remote data size is"+items.size());

                if (destroyed) {
                    return;
                }


                // The list is cleared and refilled in place instead of being replaced, because the
                // adapter keeps a reference to this same list.
                if (categories==null) {
                    categories = new ArrayList<>();
                }else
                {
                    categories.clear();
                }

                categories.addAll(items);

                // The adapter is created once and reused on every reload; notifyDataSetChanged
                // below makes it show the refilled list.
                if (adapter==null) {
                    // The adapter receives the application context rather than the activity.
                    adapter = new ImojiGridAdapter(ImojiFragment.this.getContext().getApplicationContext(), categories);
                }

                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(ImojiFragment.this);


                // Stops the spinner from both the first load and a pull-to-refresh.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });

                adapter.notifyDataSetChanged();



            }

            @Override
            public void cancel() {

            }
        };
        loader.load(category);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position maps straight into categories because the adapter was built on the same list.
        Category category = categories.get(position);

        Intent intent = new Intent(getContext(), ImojiSingleActivity.class);
        intent.putExtra("title", category.getTitle());
        intent.putExtra("id", category.getIdentifier());

        startActivity(intent);
        FlurryAgent.logEvent("imoji_fragment_click_view_sub");

    }

    @Override
    public void onRefresh() {

        // loader is always set by onCreateView before a refresh gesture can arrive.
        loader.reload();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("ImojiFragment","ondestory");

        destroyed = true;
        // The cancel override is empty, so late results are dropped by the destroyed check in
        // onItemsLoaded.
        loader.cancel();


        gridView.setAdapter(null);

        if (adapter != null) {

            adapter = null;

        }

        gridView = null;


    }
}
