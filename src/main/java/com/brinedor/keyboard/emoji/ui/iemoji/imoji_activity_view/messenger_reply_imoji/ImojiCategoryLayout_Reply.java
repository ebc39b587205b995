/*
 * Shows a grid of trending imoji categories and, when one is tapped, swaps in a grid of that
 * category's imojis under a title header. setupContent inflates the main grid and starts an
 * ImojiListLoader, whose results fill an ImojiGridAdapter. That adapter's clicks reach the inner
 * CategoryCallback: its loadGrid builds the header grid on first use, starts an async imoji search
 * for the category, and returns the grid for showHeader to place in the container. clear swaps the
 * main grid back and cancels the search, and release cancels both loaders and drops the main grid.
 * startFromFBM, set before a tap, shows the header icon and makes result taps share to Messenger.
 */
package com.brinedor.keyboard.emoji.ui.iemoji.imoji_activity_view.messenger_reply_imoji;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.FotoApplication;
import com.brinedor.keyboard.emoji.ui.iemoji.imoji_activity_view.CategoryCallback;
import com.brinedor.keyboard.emoji.ui.iemoji.imoji_activity_view.HeaderGridView;
import com.brinedor.keyboard.emoji.ui.iemoji.imoji_activity_view.ImojiGridAdapter;
import com.brinedor.keyboard.emoji.ui.iemoji.imoji_activity_view.ImojiShareAdapter;
import com.brinedor.keyboard.emoji.ui.iemoji.loader.ImojiCategory;
import com.brinedor.keyboard.emoji.ui.iemoji.loader.ImojiListCache;
import com.brinedor.keyboard.emoji.ui.iemoji.loader.ImojiListLoader;

import io.imoji.sdk.response.ImojisResponse;
import io.imoji.sdk.objects.Imoji;

import java.util.ArrayList;
import java.util.List;

public class ImojiCategoryLayout_Reply extends FrameLayout {

    private Context context;
    private FrameLayout categoryContainer;
    private GridView mainGrid;
    private HeaderGridView headerGrid;
    private TextView categoryTitle;
    /**
     * Holds only the latest category search, since each loadGrid replaces it; cancelLoading and
     * release can therefore cancel only the newest one.
     */
    private io.imoji.sdk.ApiTask.WrappedAsyncTask<ImojisResponse> loadTask;
    private ImageView fbmIcon;
    private View headerView;
    private ArrayList<io.imoji.sdk.objects.Category> categories;
    private ImojiGridAdapter autoAdapter;
    public CategoryMode mode = CategoryMode.AUTO;
    /**
     * True from showHeader until clear or resetHeaderShown, telling callers the category grid is
     * on screen.
     */
    private boolean headerShown = false;
    private boolean startFromFBM = false;
    private ImojiListLoader loader;
    private CategoryCallback callback = new CategoryCallback() {

        @Override
        public void onAdapterBound(BaseAdapter adapter) {
            // Reloads the trending list; onItemsLoaded then rebuilds the main grid's adapter.
            loader.reload();
        }

        @Override
        public void reset() {
        }

        @Override
        public GridView loadGrid(String eventID, String name) {

            // Load the categories for this grid with the eventId
            if (headerGrid == null) {
                // Built on first use only. createHeader must follow, because it reads headerGrid
                // and sets categoryTitle and fbmIcon, which the lines below use.
                headerGrid = (HeaderGridView) View.inflate(getContext(), R.layout.foto_imoji_header_gridview, null);
                createHeader();
            } else {
                // A reused grid drops the previous category's results at once, so they don't stay
                // visible while the new search runs.
                headerGrid.setAdapter(null);
            }

            categoryTitle.setText(name);
            if (startFromFBM) {
                fbmIcon.setVisibility(VISIBLE);
            } else
                fbmIcon.setVisibility(GONE);

            loadTask = new io.imoji.sdk.ApiTask.WrappedAsyncTask<ImojisResponse>() {

                @Override
                protected void onPostExecute(ImojisResponse response) {
                    showResults(response);
                }

                // Wraps each Imoji in a SearchResult for ImojiShareAdapter. The adapter keeps its
                // default AUTO mode, so taps on the first three positions are ignored.
                protected void showResults(ImojisResponse response) {
                    ArrayList<io.imoji.sdk.grid.components.SearchResult> newImojis = new ArrayList<io.imoji.sdk.grid.components.SearchResult>();
                    for (Imoji item : response.getImojis()) {
                        newImojis.add(new io.imoji.sdk.grid.components.SearchResult(item));
                    }
                    ImojiShareAdapter adapter = new ImojiShareAdapter(context, newImojis);
                    adapter.setUseWebView(startFromFBM);
                    headerGrid.setAdapter(adapter);
                    headerGrid.setOnItemClickListener(adapter);
                }

            };
            // Each tap creates a new session and runs the search on the application's shared
            // thread pool; showResults binds the results when the task completes.
            io.imoji.sdk.ImojiSDK.getInstance().createSession(context.getApplicationContext()).searchImojis(eventID).executeAsyncTask(loadTask, FotoApplication.getThreadPool());
            return headerGrid;
        }

        @Override
        public void showHeader(View view) {
            Log.e("display", "begining");
            // The container is emptied first so the header grid replaces the main grid rather than
            // stacking on it.
            categoryContainer.removeAllViews();
            if (view != null) {
                Log.e("display", "v is not null");
                // Adds headerGrid itself rather than view; loadGrid always returns headerGrid, so
                // the two are the same object.
                categoryContainer.addView(headerGrid);
                headerShown = true;
            }
        }
    };
    private long lastClickTime = 0L;

    public ImojiCategoryLayout_Reply(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setupViews must run first: it looks up categoryContainer, which setupContent then adds
        // mainGrid into.
        setupViews(context);
        setupContent();
    }

    public ImojiCategoryLayout_Reply(Context context, CategoryMode mode) {
        super(context);
        setupViews(context);
        // Set before setupContent; the XML constructor keeps the AUTO default.
        this.mode = mode;
        setupContent();
    }

    public void reset() {
    }

    public void setStartFromFBM(boolean state) {
        this.startFromFBM = state;
    }

    private void createHeader() {
        // Create the header view
        headerView = View.inflate(getContext(), R.layout.header_view_gridview, null);
        categoryTitle = (TextView) headerView.findViewById(R.id.category_title);
        fbmIcon = (ImageView) headerView.findViewById(R.id.iv_fbm);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(params);
        headerGrid.addHeaderView(headerView, null, false);
    }

    public void clear() {
        categoryContainer.removeAllViews();
        // Detaching the adapter drops the last category's results before the main grid comes back.
        if (headerGrid != null)
            headerGrid.setAdapter(null);

        // After release, mainGrid is null, so clear leaves the container empty.
        if (mainGrid != null)
            categoryContainer.addView(mainGrid);

        resetHeaderShown();
        cancelLoading();
    }

    public void cancelLoading() {
        // cancel(true) also interrupts a running search; the isCancelled check avoids cancelling
        // twice.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    public void resetHeaderShown() {
        headerShown = false;
    }

    public boolean isHeaderShown() {
        return headerShown;
    }

    private void setupViews(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.layout_imoji_category, this);
        categoryContainer = (FrameLayout) findViewById(R.id.fl_category_container);
    }

    private void setupContent() {
        mainGrid = (GridView) View.inflate(getContext(), R.layout.foto_imoji_gridview, null);
        categoryContainer.addView(mainGrid);

        loader = new ImojiListLoader(context, ImojiListCache.getItems()) {

            @Override
            public void onItemsLoaded(List items) {
                // The same categories list is refilled on every load, so each adapter built from
                // it sees the latest items.
                if (categories == null)
                    categories = new ArrayList<io.imoji.sdk.objects.Category>();
                else
                    categories.clear();

                // items is a raw List. Its elements must be Category, or getView fails when it reads
                // them.
                categories.addAll(items);

                // A new adapter is built per load, and it gets the callback before it becomes the
                // grid's click listener.
                autoAdapter = new ImojiGridAdapter(context, categories);
                autoAdapter.setListener(callback);
                mainGrid.setAdapter(autoAdapter);
                autoAdapter.notifyDataSetChanged();
                mainGrid.setOnItemClickListener(autoAdapter);
            }

            @Override
            public void reload() {
                super.reload();
            }

            @Override
            public void cancel() {
                super.cancel();
            }

        };

        // Requests the trending classification; the results arrive in onItemsLoaded above.
        ImojiCategory category = new ImojiCategory("", io.imoji.sdk.objects.Category.Classification.Trending, 21);
        loader.load(category);
    }

    public void release() {
        // loadTask exists only once loadGrid has run; the trending loader and the main grid are
        // released whether or not a category was opened.
        if (loadTask != null && !loadTask.isCancelled())
            loadTask.cancel(true);
        loader.cancel();
        if (autoAdapter != null)
            autoAdapter = null;
        // setupContent runs only from the constructors, so once the main grid is dropped here this
        // instance cannot show categories again.
        if (mainGrid != null) {
            mainGrid.setAdapter(null);
            mainGrid = null;
        }
    }

    public enum CategoryMode {
        AUTO, MANNUAL
    }

}
