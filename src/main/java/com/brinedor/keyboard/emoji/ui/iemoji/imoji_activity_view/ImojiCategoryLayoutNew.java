/*
 * Shows a grid of up to 21 imoji categories, picked at random from the trending set, inside a
 * swipe-to-refresh layout, and swaps in a grid of search results when a category is opened. The
 * category fetch in setupGrid fills the shared categories list, builds the category adapter with
 * categoryLoader as its listener, and only then enables refreshing. Both the swipe gesture and the
 * refresh tile call onAdapterBound, which refetches and refills that same list in place. loadGrid
 * builds the result grid and its header once, searches by category id, and fills the grid when the
 * search returns; showHeader replaces the content with that grid.
 */
package com.brinedor.keyboard.emoji.ui.iemoji.imoji_activity_view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.FotoApplication;

import io.imoji.sdk.response.ImojisResponse;
import io.imoji.sdk.objects.Imoji;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ImojiCategoryLayoutNew extends FrameLayout {

    /**
     * MANNUAL makes the category grid use its own click listener with a throttled refresh tile;
     * AUTO hands item clicks straight to the category adapter.
     */
    public enum DisplayMode {
        AUTO, MANNUAL;
    }

    /**
     * Null until the first fetch in setupGrid returns; after that it is the one list the category
     * adapter holds, so a refresh clears and refills it rather than replacing it.
     */
    private ArrayList<io.imoji.sdk.objects.Category> categories;

    private SwipeRefreshLayout refreshLayout;
    private FrameLayout content;
    private GridView gridView;
    private HeaderGridView headerGridView;
    /**
     * The latest search task from loadGrid; each call replaces it with a new one.
     */
    private io.imoji.sdk.ApiTask.WrappedAsyncTask<ImojisResponse> loadTask;
    private Context context;

    private View headerView;
    private TextView titleView;
    private ImageView fbmIcon;

    private ImojiGridAdapter adapter;
    private boolean headerAdded = false;
    /**
     * Read by loadGrid each time it runs, so it decides the header icon and the share adapter's
     * web view setting only for grids built after it is set.
     */
    private boolean startFromFbm = false;

    public void setStartFromFBM(boolean b) {
        startFromFbm = b;
    }

    /**
     * Needs headerGridView to exist, so loadGrid calls it right after inflating the grid; the
     * false argument makes the header not selectable.
     */
    private void createHeader() {
        headerView = View.inflate(getContext(), R.layout.header_view_gridview, null);
        titleView = (TextView) headerView.findViewById(R.id.category_title);
        fbmIcon = (ImageView) headerView.findViewById(R.id.iv_fbm);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(lp);
        headerGridView.addHeaderView(headerView, null, false);
    }

    /**
     * Read only once, when the first category fetch returns, so a change after that does not swap
     * the click listeners.
     */
    public DisplayMode mode = DisplayMode.AUTO;

    /**
     * Set as the listener of the category adapter and also called directly from both refresh
     * paths.
     */
    private CategoryCallback categoryLoader = new CategoryCallback() {
        @Override
        public void showHeader(View headerView) {
            Log.e("display", "begining");
            // The category grid makes way for the results, inside the swipe layout's content
            // (its own spinner stays), even when headerView is null. headerGridView must already
            // have been built by loadGrid.
            content.removeAllViews();
            if (headerView != null) {
                Log.e("display", "v is not null");
                content.addView(headerGridView);
                headerAdded = true;
            }
        }

        @Override
        public void onAdapterBound(final BaseAdapter adapter) {
            // The spinner stays on until refreshImojis turns it off after the new categories
            // arrive.
            refreshLayout.setRefreshing(true);

            io.imoji.sdk.ImojiSDK.getInstance().createSession(getContext().getApplicationContext())
                    .getImojiCategories(new io.imoji.sdk.objects.CategoryFetchOptions(io.imoji.sdk.objects.Category.Classification.Trending))
                    .executeAsyncTask(new io.imoji.sdk.ApiTask.WrappedAsyncTask<io.imoji.sdk.response.CategoriesResponse>() {
                        @Override
                        protected void onPostExecute(io.imoji.sdk.response.CategoriesResponse result) {
                            refreshImojis(result);
                        }

                        protected void refreshImojis(io.imoji.sdk.response.CategoriesResponse result) {
                            Log.e("Refreshdate", result.getCategories().size() + "");
                            // The refresh paths are only wired up after the first fetch has set
                            // categories, so this branch runs on every refresh they start.
                            if (categories != null) {
                                categories.clear();
                                final List imojiList = result.getCategories();
                                // Each of the 21 picks draws from all but the last 20 positions of
                                // the shrinking list. With 50 items, the bounds run from 30 down
                                // to 10; with 21 or fewer left, the first is taken.
                                for (int i = 0; i < 21 && imojiList.size() > 0; i++) {
                                    // Example: with 25 categories left the bound is 5, so one of
                                    // the first five is taken and 24 remain.
                                    int index = new Random().nextInt(Math.max(1, imojiList.size() - 20));
                                    categories.add((io.imoji.sdk.objects.Category) imojiList.remove(index));
                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                refreshLayout.setRefreshing(false);
                            }
                        }
                    }, FotoApplication.getThreadPool());

        }

        @Override
        public void reset() {

        }

        @Override
        public GridView loadGrid(String categoryId, String title) {
            // The grid and header are built only on the first call; later calls drop the old
            // adapter so earlier results are not shown while the new search runs.
            if (headerGridView == null) {
                headerGridView = (HeaderGridView) View.inflate(getContext(), R.layout.foto_imoji_header_gridview, null);
                createHeader();
            } else {
                headerGridView.setAdapter(null);
            }

            // The title and icon are updated on every call, for the reused header as well.
            titleView.setText(title);
            if (startFromFbm) {
                fbmIcon.setVisibility(VISIBLE);
            } else {
                fbmIcon.setVisibility(GONE);
            }

            loadTask = new io.imoji.sdk.ApiTask.WrappedAsyncTask<ImojisResponse>() {
                @Override
                protected void onPostExecute(ImojisResponse result) {
                    populateGrid(result);
                }

                protected void populateGrid(ImojisResponse result) {
                    final ArrayList<io.imoji.sdk.grid.components.SearchResult> gridEntries = new ArrayList<>();
                    for (final Imoji imoji : result.getImojis()) {
                        gridEntries.add(new io.imoji.sdk.grid.components.SearchResult(imoji));
                    }

                    // Setup and populate the emoji grid
                    final ImojiShareAdapter adapter = new ImojiShareAdapter(context, gridEntries);
                    adapter.setUseWebView(startFromFbm);
                    headerGridView.setAdapter(adapter);
                    headerGridView.setOnItemClickListener(adapter);
                }
            };

            // The category id is used as the search query; the grid is returned at once and stays
            // empty until loadTask posts its result.
            io.imoji.sdk.ImojiSDK.getInstance().createSession(context)
                    .searchImojis(categoryId)
                    .executeAsyncTask(loadTask, FotoApplication.getThreadPool());

            return headerGridView;
        }

    };

    public ImojiCategoryLayoutNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView must run first, because setupGrid adds the grid to the swipe layout's content.
        initView(context);
        setupGrid();
    }

    private void initView(Context context) {
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.new_layout_imoji_category, this);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fl_category_container);
        content = (FrameLayout) refreshLayout.findViewById(R.id.category_content);
        // Swiping is disabled until the first category fetch returns and sets the refresh
        // listener.
        refreshLayout.setEnabled(false);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.white, R.color.colorPrimaryDark);
    }

    /**
     * Start of the last accepted refresh tap. Because it starts at 0, the first tap always passes
     * the 5000 ms check.
     */
    private long lastRefreshTime = 0;

    private void setupGrid() {

        // The category grid goes into content first; showHeader later removes it to make room for
        // the results.
        gridView = (GridView) View.inflate(getContext(), R.layout.foto_imoji_gridview, null);
        content.addView(gridView);
        io.imoji.sdk.ImojiSDK.getInstance().createSession(getContext().getApplicationContext())
                .getImojiCategories(new io.imoji.sdk.objects.CategoryFetchOptions(io.imoji.sdk.objects.Category.Classification.Trending))
                .executeAsyncTask(new io.imoji.sdk.ApiTask.WrappedAsyncTask<io.imoji.sdk.response.CategoriesResponse>() {
                    @Override
                    protected void onPostExecute(io.imoji.sdk.response.CategoriesResponse result) {
                        populate(result);
                    }

                    protected void populate(io.imoji.sdk.response.CategoriesResponse result) {
                        Log.e("SetupCategory", result.getCategories().size() + "");
                        // A fresh list of at most 21 picks; the adapter built below keeps this
                        // same instance.
                        categories = new ArrayList<>(21);

                        final List imojiList = result.getCategories();
                        for (int i = 0; i < 21 && imojiList.size() > 0; i++) {
                            int index = new Random().nextInt(Math.max(1, imojiList.size() - 20));

                            categories.add((io.imoji.sdk.objects.Category) imojiList.remove(index));
                        }
                        adapter = new ImojiGridAdapter(context, categories);
                        adapter.setListener(categoryLoader);
                        gridView.setAdapter(adapter);
                        if (mode == DisplayMode.MANNUAL) {
                            AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The position after the last item is the refresh button
                                    if (position == adapter.getCount() - 1) {
                                        // Example: an accepted tap at 1000 ms and another at 4000
                                        // ms gives 3000, not over 5000, so the toast is shown and
                                        // no fetch starts.
                                        if (System.currentTimeMillis() - lastRefreshTime > 5000) {
                                            lastRefreshTime = System.currentTimeMillis();

                                            categoryLoader.onAdapterBound(adapter);

                                            View refreshView = view.findViewById(R.id.iv_refresh);
                                            startRefreshAnimation(refreshView);
                                        } else {
                                            Toast.makeText(context, R.string.toast_timeout, Toast.LENGTH_SHORT).show();
                                        }

                                    } else {
                                        final io.imoji.sdk.objects.Category imoji = (io.imoji.sdk.objects.Category) parent.getAdapter().getItem(position);
                                    }
                                }
                            };
                            gridView.setOnItemClickListener(itemClickListener);
                        } else {
                            gridView.setOnItemClickListener(adapter);
                        }

                        // Only now do categories and adapter exist, so onRefresh can use them.
                        refreshLayout.setEnabled(true);
                        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                categoryLoader.onAdapterBound(adapter);
                            }
                        });
                    }

                }, FotoApplication.getThreadPool());
    }

    /**
     * Turns the view once counterclockwise about its centre over 1.5 s, slowing sharply at the
     * end. Clearing first restarts the spin on a repeated tap, and fill-after keeps the view at
     * its end angle.
     */
    private void startRefreshAnimation(View refreshView) {
        refreshView.clearAnimation();

        RotateAnimation rotateAnim = new RotateAnimation(0f, -360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnim.setFillAfter(true);
        rotateAnim.setDuration(1500);
        rotateAnim.setInterpolator(new DecelerateInterpolator(3f));


        refreshView.startAnimation(rotateAnim);
    }
}
