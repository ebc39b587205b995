/*
 * Builds the keyboard's imoji and sticker panel: a tab strip over a pager whose first three pages
 * are a category browser, a trending grid and a grid of the user's created imojis, followed by one
 * grid per saved sticker pack. The constructor inflates the layout and themes the two buttons.
 * About 60 ms later, delayInit builds the pages, wires the buttons and starts the network loads on
 * the main looper. Sticker, backspace and keyboard-button actions go to a static IemojiListener,
 * so it must be set for them to reach the host. Each sticker page carries its Integer pack id as
 * its view tag, and refreshAddedStickers, onResponse and switchToStickerByIndex find pages by that
 * tag. A switch asked for before the pages exist waits in pendingIndex.
 */
package com.brinedor.keyboard.emoji.ui.iemoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.FotoApplication;
import com.brinedor.keyboard.emoji.stickers.KeyboardStickerAdapter;
import com.brinedor.keyboard.emoji.stickers.StickerManager;
import com.brinedor.keyboard.emoji.stickers.StickerModel;
import com.brinedor.keyboard.emoji.stickers.StickerServer;
import com.brinedor.keyboard.emoji.theme.ThemeUtils;
import com.brinedor.keyboard.emoji.theme.apk.APKRescourceUtil;
import com.brinedor.keyboard.emoji.theme.apk.ApkThemeManager;
import com.brinedor.keyboard.emoji.ui.emoji.PagerSlidingTabStrip;
import com.brinedor.keyboard.emoji.utils.AdUnitIdProvider;
import com.brinedor.keyboard.emoji.utils.PackageUtils;

import io.imoji.sdk.response.ImojisResponse;
import io.imoji.sdk.objects.Imoji;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class IemojiLayout extends LinearLayout implements View.OnClickListener, StickerServer.NetCallback {

    private PagerSlidingTabStrip tabStrip;
    private CustomViewPager viewPager;
    private GridView trendingGrid;
    private GridView createdGrid;
    private ImojiCategoryLayout categoryLayout;
    private IemojiPagerAdapter pagerAdapter;

    private ImageButton backSpaceButton;
    private ImageButton keyboardButton;

    /**
     * Kept parallel to tabIcons: entry i is the page for tab i, and indices 0..2 are the fixed
     * imoji pages.
     */
    private List<View> pageViews;
    private List<Object> tabIcons;
    private View categoryBackView;

    private SharedPreferences preferences;
    /**
     * Bound to the main looper, so delayInit and the backspace repeat run on the UI thread.
     */
    private Handler handler = new Handler(getContext().getMainLooper());
    /**
     * Pack id of a sticker page to select once pages exist; -1 means none. switchToStickerByIndex
     * sets it and refreshAddedStickers clears it.
     */
    private int pendingIndex = -1;
    private View progressView;
    private FrameLayout container;
    /**
     * Bundled tab icons for sticker ids 1 to 6. Id n uses index n - 1, so id 3 gets the third
     * entry; every constructor reassigns this shared array.
     */
    private static Object[] stickerIcons;

    public IemojiLayout(Context context) {
        this(context, null);
    }

    public IemojiLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.funNewGifViewStyle);
    }

    public IemojiLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.i("IemojiLayout","IemojiLayout");
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // initViews must run first, because it looks up the buttons styled below.
        initViews();
        keyboardButton.setBackgroundResource(R.drawable.foto_background_tab);
        backSpaceButton.setBackgroundResource(R.drawable.foto_background_tab);

        // A drawable from the installed theme APK replaces the bundled icon when one is found.
        Drawable customKeyDraw = ApkThemeManager.getDrawableByName("back_keyboard_icon");
        if (customKeyDraw != null){
            keyboardButton.setImageDrawable(customKeyDraw);
        } else{
            keyboardButton.setImageResource(R.drawable.foto_keyboard_icon_white);
        }

        Drawable backSpaceDraw = ApkThemeManager.getDrawableByIndex(6);
        if (backSpaceDraw != null) {
            backSpaceButton.setImageDrawable(backSpaceDraw);
        }else {
            backSpaceButton.setImageResource(R.drawable.foto_sym_keyboard_delete_holo);
        }

        // Assigned before delayInit runs 60 ms later and reads it through refreshAddedStickers.
        stickerIcons = new Integer[]{
                R.drawable.ic_newgif_qmoji,
                R.drawable.ic_newgif_cute_monster,
                R.drawable.ic_newgif_dog,
                R.drawable.ic_newgif_etbug,
                R.drawable.ic_newgif_toast,
                R.drawable.ic_newgif_classic
        };
    }

    /**
     * The main layout is inflated into this view, so root is this layout. The progress view is
     * inflated detached and only added to the container in delayInit.
     */
    private void initViews(){
        setOrientation(VERTICAL);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        progressView = layoutInflater.inflate(R.layout.progressbar,null);
        View root = layoutInflater.inflate(R.layout.foto_iemoji_layout, this);
        container = (FrameLayout)root.findViewById(R.id.fl_container);
        backSpaceButton = (ImageButton)root.findViewById(R.id.back_space);
        keyboardButton = (ImageButton)root.findViewById(R.id.back_keyboard);
        tabStrip = (PagerSlidingTabStrip)root.findViewById(R.id.tabs);
        viewPager = (CustomViewPager)root.findViewById(R.id.viewpager);
        categoryBackView = root.findViewById(R.id.iv_category_back);
        categoryBackView.setOnClickListener(this);
        // Deferring the page build lets construction return first. Until it runs, pageViews is
        // null, so refreshAddedStickers returns early and loadCreated skips.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayInit();
            }
        },60);
    }

    /**
     * INVISIBLE keeps the spinner's space in the centred container.
     */
    public void setProgressVisible(boolean flag){
        if (flag){
            progressView.setVisibility(VISIBLE);
        }else{
            progressView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Order matters: the page and icon lists are filled before the adapter is built on them, then
     * saved sticker pages are appended and the remote loads started.
     */
    private void delayInit(){
        Log.i("IemojiLayout","delayInit");
        tabIcons = new ArrayList<>();
        tabIcons.add(R.drawable.ic_imoji_hot_tags_selector);
        tabIcons.add(R.drawable.ic_imoji_trending_selector);
        tabIcons.add(R.drawable.ic_imoji_custom_selector);

        pageViews = new ArrayList<>();
        categoryLayout = new ImojiCategoryLayout(getContext(),this);
        trendingGrid =(GridView) View.inflate(getContext(), R.layout.foto_gif_gridview, null);
        createdGrid = (GridView)View.inflate(getContext(), R.layout.foto_gif_gridview, null);

        pageViews.add(categoryLayout);
        pageViews.add(trendingGrid);
        pageViews.add(createdGrid);

        sharedPackageNames = Arrays.asList(getResources().getStringArray(R.array.emoji_shared_packages_gif_file));

        backSpaceButton.setOnClickListener(backClickListener);
        backSpaceButton.setOnLongClickListener(longClickListener);
        backSpaceButton.setOnTouchListener(touchListener);
        keyboardButton.setOnClickListener(keyboardClickListener);



        pagerAdapter = new IemojiPagerAdapter(tabIcons, pageViews,handler);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        container.addView(progressView, layoutParams);
        // Runs after the adapter and tab strip are connected, because it notifies both and may
        // select a pending page.
        refreshAddedStickers();
        loadRemoteData();
    }


    /**
     * Starts three independent asynchronous loads; the sticker server reports back to this object
     * through onResponse or onFailure.
     */
    private void loadRemoteData() {
        loadTrending();
        loadCreated();

        new StickerServer(this).request("http://cdn.stickers.example/battery/EmojiKeyboard/stickers/stickers_v110.json");
    }

    /**
     * Callbacks to the host: delete a character, insert the chosen imoji by URL, and go back to
     * the letter keyboard.
     */
    public interface IemojiListener{
        void onBackspace();
        void onImojiSelected(String url);
        void onKeyboardClick();
    }

    public IemojiListener getIemojiListener() {
        return iemojiListener;
    }

    public void setIemojiListener(IemojiListener iemojiListener) {
        this.iemojiListener = iemojiListener;
    }

    /**
     * Static, so a listener set on any instance is seen by all of them. Adapters receive the value
     * current when they are built.
     */
    private static IemojiListener iemojiListener;
    private static List<String> sharedPackageNames;

    /**
     * True while a held backspace is repeating; the touch listener clears it on release or cancel.
     */
    private boolean repeating;
    private OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (iemojiListener != null) {
                iemojiListener.onBackspace();
            }
        }
    };
    private OnClickListener keyboardClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (iemojiListener != null){
                iemojiListener.onKeyboardClick();
            }
        }
    };

    // repeats backspace every 50 ms while the key is held down
    private Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (repeating) {
                // Called without a null check, because only the long-click listener starts this
                // runnable, and only when a listener exists.
                iemojiListener.onBackspace();
                handler.postDelayed(this, 50);
            }
        }
    };

    private OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (iemojiListener != null) {
                repeating = true;
                handler.post(repeatRunnable);
            }
            // Consumed, so releasing the button fires no extra click.
            return true;
        }
    };

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case (MotionEvent.ACTION_CANCEL):
                // Cancel is handled like up, so a gesture taken over by a parent view still stops
                // the repeat.
                case (MotionEvent.ACTION_UP): {
                    if (repeating) {
                        repeating = false;
                        handler.removeCallbacks(repeatRunnable);
                    }
                }
            }
            // Not consumed, so the button's own click and long-click handling still see the event.
            return false;
        }
    };

    /**
     * FotoApplication.createdStickersChanged is a one-shot flag: it is cleared after the reload, so
     * later calls do nothing until it is set again.
     */
    public void refreshCreated(){
        if (FotoApplication.createdStickersChanged) {
            loadCreated();
            FotoApplication.createdStickersChanged = false;
        }
    }

    /**
     * Rebuilds every page after the three fixed ones from the saved sticker ids, then applies any
     * pending switch. Before delayInit it does nothing and keeps the pending switch; delayInit
     * calls it again once pages exist.
     */
    public void refreshAddedStickers() {
        Log.i("IemojiLayout","checkAddedSticks");
        if (pageViews == null){
            return;
        }
        // drop the sticker pages that follow the three fixed imoji pages
        while (pageViews.size() > 3){
            // Each dropped page is removed from the pager as well as from the list.
            View extraView = pageViews.remove(pageViews.size() - 1);
            viewPager.removeView(extraView);
        }
        // The adapter learns of the shorter list before any new pages are added.
        pagerAdapter.notifyDataSetChanged();
        while (tabIcons.size() > 3){
            tabIcons.remove(tabIcons.size() -1);
        }

        // Saved ids are strings; parseInt throws on any entry that is not a whole number.
        List<String> savedStickers = AdUnitIdProvider.getSavedStickers(preferences);
        HashMap<Integer, StickerModel> stickersMap = StickerManager.getInstance().getStickersMap();
        if (savedStickers != null && savedStickers.size() > 0){
            for (String key : savedStickers){
                int id = Integer.parseInt(key);
                StickerModel model = stickersMap.get(id);
                // ids below 1000 use bundled tab icons, the others take theirs from an installed package
                if (id < 1000){
                    // For example, id 2 takes stickerIcons[1]. The page's tag 2 is what
                    // switchToStickerByIndex and onResponse look for.
                    tabIcons.add(stickerIcons[id - 1]);
                    KeyboardStickerAdapter adapter = new KeyboardStickerAdapter(model,getContext(), iemojiListener);
                    adapter.setData(StickerServer.getStickerApiBean(model.getId()));
                    GridView gridView = (GridView)View.inflate(getContext(), R.layout.foto_gif_gridview, null);
                    gridView.setTag(id);
                    gridView.setNumColumns(4);
                    gridView.setAdapter(adapter);
                    pageViews.add(gridView);
                } else {
                    Context packageContext = ThemeUtils.getPackageContext(model.getPackageName());
                    APKRescourceUtil rescourceUtil = new APKRescourceUtil(packageContext);
                    // The tab icon is loaded by name from the sticker package's own resources.
                    Drawable ic = rescourceUtil.loadDrawable("tab_selector");
                    if (ic != null) {
                        tabIcons.add(ic);
                        KeyboardStickerAdapter adapter = new KeyboardStickerAdapter(model,getContext(), iemojiListener);
                        adapter.setData(StickerServer.getStickerApiBean(model.getId()));
                        GridView gridView = (GridView)View.inflate(getContext(), R.layout.foto_gif_gridview, null);
                        gridView.setTag(id);
                        gridView.setNumColumns(4);
                        gridView.setAdapter(adapter);
                        pageViews.add(gridView);
                    } else {
                        // A pack whose icon can't be loaded gets no tab; if its package is no
                        // longer installed, it is also disabled in the preferences.
                        if (!PackageUtils.isAppInstalled(getContext(),model.getPackageName())) {
                            AdUnitIdProvider.disableSticker(preferences,id);
                        }
                        continue;
                    }
                }
            }
        }

        // Both are notified only after the lists are final, so tabs and pages line up.
        tabStrip.notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();
        // Fixed pages carry no Integer tag, so only sticker pages can match. With saved ids 2 and
        // 5 and pendingIndex 5, page 4 is selected: pages 0 to 2 are fixed and page 3 holds id 2.
        for(int i = 0; i < pageViews.size(); i++){
            Object tag = pageViews.get(i).getTag();
            if (tag != null && tag instanceof Integer){
                int index = (Integer) tag;
                if (index == pendingIndex){
                    viewPager.setCurrentItem(i);
                    Log.i("IemojiLayout","checkAddedSticks setCurrentItem: " + i);
                    break;
                }
            }
        }
        // Cleared whether or not a page matched, so an old request is not applied by a later
        // refresh.
        pendingIndex = -1;
    }

    /**
     * Only the category back arrow is handled. It restores the category grid and tab strip, hides
     * the spinner and cancels the running search.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_category_back:
                categoryLayout.showCategoryGrid();
                quitChildTag();
                setProgressVisible(false);
                categoryLayout.cancelSearch();
                break;
        }
    }

    /**
     * Shows the back arrow in place of the tab strip and locks paging, so swiping in category
     * results can't change tabs; quitChildTag undoes all three.
     */
    public void enterChildTag() {
        Log.i("IemojiLayout","enterChildTag");
        categoryBackView.setVisibility(VISIBLE);
        tabStrip.setVisibility(INVISIBLE);
        viewPager.setScrollEnable(false);
    }

    /**
     * Created by the first answer about created imojis and reused after that, so later loads only
     * replace its data.
     */
    CreatedStickKeyboardAdapter createdStickerAdapter;
    public void quitChildTag(){
        Log.i("IemojiLayout","quitChildTag");
        categoryBackView.setVisibility(GONE);
        tabStrip.setVisibility(VISIBLE);
        viewPager.setScrollEnable(true);
    }

    /**
     * Asks for 30 featured imojis on the shared thread pool. The answer gives the trending grid a
     * fresh adapter that also handles its item clicks.
     */
    private void loadTrending(){
        io.imoji.sdk.ApiTask.WrappedAsyncTask<ImojisResponse> imojiCallback = new io.imoji.sdk.ApiTask.WrappedAsyncTask<ImojisResponse>() {
            @Override
            protected void onPostExecute(ImojisResponse resultPack) {
                handleTrendingResult(resultPack);
            }

            protected void handleTrendingResult(ImojisResponse resultPack) {
                final List<Imoji> imojiList = resultPack.getImojis();
                StickerGridAdapter stickerGridAdapter = new StickerGridAdapter(getContext().getApplicationContext(), imojiList, iemojiListener);
                trendingGrid.setAdapter(stickerGridAdapter);
                trendingGrid.setOnItemClickListener(stickerGridAdapter);
            }
        };
        io.imoji.sdk.ImojiSDK.getInstance().createSession(getContext().getApplicationContext())
                .getFeaturedImojis(Integer.valueOf(30)).executeAsyncTask(imojiCallback, FotoApplication.getThreadPool());
    }

    /**
     * Returns early before delayInit has built the grid, so refreshCreated does nothing until
     * then.
     */
    private void loadCreated(){
        if (createdGrid == null) {
            return;
        }
        io.imoji.sdk.ApiTask.WrappedAsyncTask<ImojisResponse> imojiCallback = new io.imoji.sdk.ApiTask.WrappedAsyncTask<ImojisResponse>() {
            @Override
            protected void onPostExecute(ImojisResponse resultPack) {
                handleCreatedResult(resultPack);
            }
            protected void handleCreatedResult(ImojisResponse resultPack) {
                final List<Imoji> imojiList = resultPack.getImojis();
                if (createdStickerAdapter == null) {
                    createdStickerAdapter = new CreatedStickKeyboardAdapter(getContext());
                    createdStickerAdapter.setItemListener(getIemojiListener());
                    createdGrid.setAdapter(createdStickerAdapter);
                    createdGrid.setOnItemClickListener(createdStickerAdapter);
                }
                createdStickerAdapter.setImojis(imojiList);
            }
        };
        io.imoji.sdk.ImojiSDK.getInstance().createSession(getContext().getApplicationContext())
                .getCollectedImojis(io.imoji.sdk.objects.CollectionType.Created).executeAsyncTask(imojiCallback, FotoApplication.getThreadPool());
    }

    @Override
    public void onFailure() {

    }

    /**
     * Once the sticker server answers, each sticker page, a GridView tagged with its pack id and
     * backed by a KeyboardStickerAdapter, gets fresh data for that id. The fixed pages get no
     * Integer tag here and are skipped.
     */
    @Override
    public void onResponse() {
        for (View view : pageViews) {
            Object t = view.getTag();
            if (t != null && view instanceof GridView && t instanceof Integer) {
                int id = (Integer) t;
                GridView gridView = (GridView)view;
                if (gridView.getAdapter() != null && gridView.getAdapter() instanceof KeyboardStickerAdapter) {
                    KeyboardStickerAdapter adapter = (KeyboardStickerAdapter) gridView.getAdapter();
                    adapter.setData(StickerServer.getStickerApiBean(id));
                }
            }
        }
    }

    /**
     * Records the request first, so if the pages don't exist yet refreshAddedStickers selects the
     * page later. When pages exist it selects the match now, and pendingIndex stays set until the
     * next refresh.
     */
    public void switchToStickerByIndex(int packageId) {
        pendingIndex = packageId;
        if (viewPager == null || pagerAdapter == null || pageViews == null || pageViews.size() <= 0) {
            return;
        }
        for (int i = 0; i < pageViews.size(); i++) {
            Object tag = pageViews.get(i).getTag();
            if (tag != null && tag instanceof Integer){
                int index = (Integer) tag;
                if (index == pendingIndex){
                    viewPager.setCurrentItem(i);
                    Log.i("IemojiLayout","switchToStickerByIndex: " + i);
                    break;
                }
            }
        }
    }
}
