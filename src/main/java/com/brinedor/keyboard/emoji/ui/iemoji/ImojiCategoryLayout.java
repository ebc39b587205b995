/*
 * Shows a grid of trending imoji categories, and when one is tapped, shows that category's search
 * results in the same container. Categories are fetched on construction. The answer picks up to 21
 * into categoryItems and installs an ImojiGridAdapter that holds that same list. The adapter calls
 * back through categoryCallbacks: findGridView starts a search and returns the result grid,
 * attachView shows it, and refreshTrending refills categoryItems in place. A host IemojiLayout,
 * when given, controls the spinner and the back arrow, whose click calls showCategoryGrid and
 * cancelSearch.
 */
package com.brinedor.keyboard.emoji.ui.iemoji;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.FotoApplication;

import io.imoji.sdk.response.ImojisResponse;
import io.imoji.sdk.objects.Imoji;
import io.imoji.sdk.objects.Category;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ImojiCategoryLayout extends FrameLayout {

    private GridView categoryGrid;
    private GridView resultGrid;
    private IemojiLayout host;
    private Context context;
    /**
     * Built by the first category answer, then only cleared and refilled, because the grid adapter
     * holds this same list.
     */
    private ArrayList<io.imoji.sdk.objects.Category> categoryItems;

    private IemojiView categoryCallbacks = new IemojiView() {
        @Override
        public void attachView(View view) {
            // The container gets resultGrid rather than the passed view; the caller passes what
            // findGridView returned, so they are the same. A null view leaves the container empty.
            container.removeAllViews();
            if (view != null) {
                container.addView(resultGrid);
            }
        }

        @Override
        public void refreshTrending(final ImojiGridAdapter gridAdapter) {
            io.imoji.sdk.ApiTask.WrappedAsyncTask<io.imoji.sdk.response.CategoriesResponse> categoryCallback = new io.imoji.sdk.ApiTask.WrappedAsyncTask<io.imoji.sdk.response.CategoriesResponse>() {
                @Override
                protected void onPostExecute(io.imoji.sdk.response.CategoriesResponse categoryResultPack) {
                    handleTrendingResponse(categoryResultPack);
                }

                protected void handleTrendingResponse(io.imoji.sdk.response.CategoriesResponse categoryResultPack) {
                    Log.e("Refreshdate", "" + categoryResultPack.getCategories().size());
                    // A refresh that answers before the first load has built the list is ignored.
                    if (categoryItems == null) return;
                    categoryItems.clear();
                    // The same list is refilled that ImojiGridAdapter holds, so notifying that
                    // adapter shows the new set. Each pick draws from the first size - 20 entries
                    // and removes it. For example, with 50 categories the first pick comes from
                    // indices 0..29 and the 21st from 0..9. With 21 or fewer left, the first is
                    // taken, until none is.
                    List<Category> itemList = categoryResultPack.getCategories();
                    // pick 21 random categories
                    for(int i = 0; i < 21 && itemList.size() > 0; i++) {
                        (categoryItems).add(itemList.remove(new Random().nextInt(Math.max(1, itemList.size() - 20))));
                    }
                    if (gridAdapter != null) {
                        gridAdapter.notifyDataSetChanged();
                    }
                }
            };
            io.imoji.sdk.ImojiSDK.getInstance().createSession(getContext().getApplicationContext())
                    .getImojiCategories(new io.imoji.sdk.objects.CategoryFetchOptions(Category.Classification.Trending)).executeAsyncTask(categoryCallback, FotoApplication.getThreadPool());
        }

        @Override
        public GridView findGridView(String tag) {
            // One result grid is reused; clearing its adapter hides the previous results until the
            // new answer arrives.
            if (resultGrid == null) {
                resultGrid = (GridView)View.inflate(getContext(), R.layout.foto_gif_gridview, null);
            } else {
                resultGrid.setAdapter(null);
            }
            // Replaced on every search, so cancelSearch targets the latest one. The one it
            // replaces is cancelled, so a late answer can't overwrite the newer results.
            if (searchCallback != null) {
                searchCallback.cancel(true);
            }
            searchCallback = new io.imoji.sdk.ApiTask.WrappedAsyncTask<ImojisResponse>() {
                @Override
                protected void onPostExecute(ImojisResponse searchResultPack) {
                    handleSearchResponse(searchResultPack);
                }

                protected void handleSearchResponse(ImojisResponse searchResultPack) {
                    ArrayList<io.imoji.sdk.grid.components.SearchResult> imojis = new ArrayList<>();
                    for (io.imoji.sdk.objects.Imoji i : searchResultPack.getImojis()) {
                        imojis.add(new io.imoji.sdk.grid.components.SearchResult(i));
                    }
                    ImojiSearchAdapter resultAdapter = new ImojiSearchAdapter(context, imojis);
                    resultAdapter.setIemojiLayout(host);
                    resultGrid.setAdapter(resultAdapter);
                    resultGrid.setOnItemClickListener(resultAdapter);
                    if (host != null){
                        host.setProgressVisible(false);
                    }
                }
            };
            io.imoji.sdk.ImojiSDK.getInstance().createSession(context).searchImojis(tag).executeAsyncTask(searchCallback, FotoApplication.getThreadPool());
            // Returned at once and still empty. Its adapter and click handler are attached when
            // the search answers, which also hides the host's spinner.
            return resultGrid;
        }
    };

    private FrameLayout container;
    private io.imoji.sdk.ApiTask.WrappedAsyncTask<ImojisResponse> searchCallback;

    public ImojiCategoryLayout(Context context) {
        super(context);
        initView(context);
        loadCategories();
    }

    public ImojiCategoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        loadCategories();
    }

    /**
     * host is set before loadCategories, so the spinner shows and the adapter gets the host and
     * its listener; the other two constructors leave host null.
     */
    public ImojiCategoryLayout(Context context, IemojiLayout host) {
        super(context);
        initView(context);
        this.host = host;
        loadCategories();
    }

    /**
     * The result grid's adapter is cleared so old results don't flash when a new search reuses it.
     */
    public void showCategoryGrid() {
        container.removeAllViews();
        if (resultGrid != null) {
            resultGrid.setAdapter(null);
        }
        if (categoryGrid != null) {
            container.addView(categoryGrid);
        }
    }

    public void cancelSearch(){
        searchCallback.cancel(true);
    }

    private void initView(Context context){
        this.context = context;
        // Children are added to the inner FrameLayout, not to this view itself.
        container = (FrameLayout)LayoutInflater.from(context).inflate(R.layout.layout_imoji_category, this).findViewById(R.id.fl_category_container);
    }

    /**
     * The category grid is shown empty at once and filled when the answer arrives.
     */
    private void loadCategories() {
        categoryGrid =(GridView) View.inflate(getContext(), R.layout.foto_gif_gridview, null);
        container.addView(categoryGrid);
        if (host != null){
            host.setProgressVisible(true);
        }
        io.imoji.sdk.ApiTask.WrappedAsyncTask<io.imoji.sdk.response.CategoriesResponse> categoryCallback = new io.imoji.sdk.ApiTask.WrappedAsyncTask<io.imoji.sdk.response.CategoriesResponse>() {
            @Override
            protected void onPostExecute(io.imoji.sdk.response.CategoriesResponse categoryResultPack) {
                handleCategoryResponse(categoryResultPack);
            }

            protected void handleCategoryResponse(io.imoji.sdk.response.CategoriesResponse categoryResultPack) {
                Log.e("SetupCategory", "" + categoryResultPack.getCategories().size());
                // Capacity 21 matches the most categories the loop below can pick.
                categoryItems = new ArrayList<Category>(21);
                List<Category> itemList = categoryResultPack.getCategories();
                // pick 21 random categories
                for(int i = 0; i < 21 && itemList.size() > 0; i++) {
                    (categoryItems).add(itemList.remove(new Random().nextInt(Math.max(1, itemList.size() - 20))));
                }
                ImojiGridAdapter gridAdapter = new ImojiGridAdapter(context, categoryItems, host);
                gridAdapter.setCategoryCallback(categoryCallbacks);
                if (host != null) {
                    gridAdapter.setListener(host.getIemojiListener());
                }
                categoryGrid.setAdapter(gridAdapter);
                categoryGrid.setOnItemClickListener(gridAdapter);
                if (host != null){
                    host.setProgressVisible(false);
                }
            }
        };
        io.imoji.sdk.ImojiSDK.getInstance().createSession(getContext().getApplicationContext())
                .getImojiCategories(new io.imoji.sdk.objects.CategoryFetchOptions(Category.Classification.Trending)).executeAsyncTask(categoryCallback, FotoApplication.getThreadPool());
    }
}
