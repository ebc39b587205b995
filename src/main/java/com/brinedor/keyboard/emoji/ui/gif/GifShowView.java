/*
 * Keyboard panel that shows a grid of GIF categories and, for each category, a pager page with a
 * grid of GIFs fetched from GifCatalog. The category list is parsed from the "gif_url.json" text
 * when the main queue first goes idle after construction. Pager pages are built up front and
 * filled only when the pager instantiates them. Tapping a GIF either sends its cached disk file to
 * the current package or hands the URL to the Listener as text. The listener, category grid,
 * pager, shared package list and text colour are static, so the static GifAdapter and shareGif can
 * reach them, and each new instance overwrites them.
 */
package com.brinedor.keyboard.emoji.ui.gif;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.ui.iemoji.IemojiShareUtil;
import com.brinedor.keyboard.emoji.theme.apk.ApkThemeManager;
import com.brinedor.keyboard.emoji.ui.gif.remote.GifCatalog;
import com.brinedor.keyboard.emoji.ui.picture.PictureTextLoader;
import com.brinedor.keyboard.emoji.utils.FileUtils;
import com.brinedor.keyboard.emoji.utils.ShareConstants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GifShowView extends LinearLayout {
    /**
     * Callbacks to the hosting keyboard: return to the letter keyboard, insert a GIF URL as text,
     * and a key press that the delete button fires, once per tap or repeatedly while held.
     */
    public interface Listener {
        public void onKeyboardBack();

        public void onGifSelected(String tag);

        public void onSpacePressed();


    }


    /**
     * Main-looper handler that drives the long-press repeat loop.
     */
    private Handler mainHandler;
    /**
     * Set by a long click and cleared on release or cancel; repeatRunnable checks it on every
     * tick, so a run that is already queued does nothing once it is cleared.
     */
    private boolean longPressing = false;
    //点击空格键是的监听器
    private OnClickListener mSpaceClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A single tap calls onSpacePressed once, and only when a listener is registered.
            if (null != listener) {
                listener.onSpacePressed();
            }
        }
    };

    //删除键
    private OnLongClickListener mLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (null != listener) {
                // Must be true before the post, or the first run of repeatRunnable would stop at
                // once.
                longPressing = true;

                // The first repeat runs as soon as the main queue reaches it; after that it
                // reschedules itself.
                mainHandler.post(repeatRunnable);
            }

            // Consumed, so releasing the button fires no extra click.
            return true;
        }
    };

    /**
     * Ends the repeat loop when the finger lifts or the gesture is cancelled.
     */
    private OnTouchListener mTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (longPressing) {
                    longPressing = false;
                    mainHandler.removeCallbacks(repeatRunnable);
                }
            }

            // Returning false leaves the event to the button, so its click and long-click
            // detection still work.
            return false;
        }
    };


    /**
     * Calls onSpacePressed, then reposts itself 50 ms later while longPressing holds. For example,
     * holding for one more second after the long press adds about 1000 / 50 = 20 calls to the
     * first one.
     */
    private Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (longPressing) {
                listener.onSpacePressed();
                mainHandler.postDelayed(this, 50);
            }

        }
    };

    /**
     * The cell position is used directly as the pager index, which selects
     * GifCatalog.categories[position]. The grid is hidden as INVISIBLE, not GONE.
     */
    private AdapterView.OnItemClickListener categoryItemListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String tag = ((GifItem) parent.getItemAtPosition(position)).getName().substring(1);
            gifPager.setVisibility(VISIBLE);
            categoryGrid.setVisibility(INVISIBLE);
            gifPager.setCurrentItem(position);

        }
    };
    /**
     * Handles taps on cells in a category page's grid.
     */
    private AdapterView.OnItemClickListener subItemListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.i("TAG", "mItemSubClickListener：" + position);
            // Position 0 is the placeholder cell that instantiateItem puts first in every loaded
            // page, so it returns to the category grid.
            if (position == 0) {
                gifPager.setVisibility(GONE);
                categoryGrid.setVisibility(VISIBLE);


            } else {
                gifPager.setVisibility(VISIBLE);
                categoryGrid.setVisibility(INVISIBLE);


            }
        }
    };
    /**
     * Asks the host to switch back to the normal keyboard.
     */
    private OnClickListener backClickListener = new OnClickListener() {
        public void onClick(View v) {
            if (null != listener)
                listener.onKeyboardBack();
        }
    };
    /**
     * Static, so a listener set on one instance applies to all of them, and shareGif can call it
     * without an instance.
     */
    private static Listener listener;
    private static GridView categoryGrid;
    private static ViewPager gifPager;
    private ImageButton backKeyboardButton;
    private ImageButton backSpaceButton;
    private View rootView;
    private List<GifItem> gifItems;
    private GifAdapter gifAdapter;
    private List<GridView> gridViews;
    /**
     * Package names that receive GIFs as files; any other current package gets the URL as text.
     * Filled in setupContent.
     */
    private static List<String> sharedPackages;
    /**
     * Label colour from the gifTextColor attribute, shared by every GifAdapter.
     */
    private static int textColor;
    /**
     * Main-looper handler that carries catalog results back before the adapters change.
     */
    private Handler postHandler;

    /**
     * Chains through the two-argument constructor to the themed default style.
     */
    public GifShowView(Context context) {
        this(context, null);
    }


    public GifShowView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.funGifViewStyle);
    }

    public GifShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both handlers post to the main looper, where the views and adapters are touched.
        mainHandler = new Handler(getContext().getMainLooper());
        postHandler = new Handler(getContext().getMainLooper());
        // Must run before the styling below, because it sets rootView and the two buttons.
        initViews();
        // Each attribute falls back to the FuncationGif style and then to the default given in
        // each lookup.
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FuncationGif, defStyle, R.style.FuncationGif);
        int backKeyboardId = array.getResourceId(R.styleable.FuncationGif_gifBackKeyboardIcon, R.drawable.foto_keyboard_icon_white);
        int backSpaceId = array.getResourceId(R.styleable.FuncationGif_gifDeleteIcon, R.drawable.foto_sym_keyboard_delete_holo);
        int itemBg = array.getResourceId(R.styleable.FuncationGif_gifButtonBackground, R.drawable.foto_background_tab);
        int lineCrossId = array.getResourceId(R.styleable.FuncationGif_gifLine, R.drawable.foto_line_cross_spec);
        int defaultStyle = array.getColor(R.styleable.FuncationGif_gifBackgroundColor, getResources().getColor(R.color.emoji_background));
        int reBgId = array.getResourceId(R.styleable.FuncationGif_gifBackground, getResources().getColor(R.color.emoji_background));
        textColor = array.getColor(R.styleable.FuncationGif_gifTextColor, getResources().getColor(android.R.color.white));
        array.recycle();
        // If gifBackground resolves to the emoji_background colour value, no custom background was
        // given and the gifBackgroundColor colour is applied instead of a drawable.
        if (reBgId != getResources().getColor(R.color.emoji_background)) {
            rootView.setBackgroundResource(reBgId);
        } else {
            rootView.setBackgroundColor(defaultStyle);

        }
        int lineColor = ApkThemeManager.getColorByName("line_cross_spec");
        View line = (View) rootView.findViewById(R.id.gif_line_cross_spec);
        // 0 means the APK theme defines no line_cross_spec colour, so the styled drawable is used.
        if (lineColor == 0) {
            line.setBackgroundResource(lineCrossId);
        } else {
            line.setBackgroundColor(lineColor);
        }

        // Both buttons share the styled item background.
        backSpaceButton.setImageResource(backSpaceId);
        backSpaceButton.setBackgroundResource(itemBg);
        backKeyboardButton.setImageResource(backKeyboardId);
        backKeyboardButton.setBackgroundResource(itemBg);


    }

    public Listener getListener() {
        return listener;
    }

    /**
     * Assigns the static field, so it replaces the listener for every instance.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Inflates the layout into this view and finds the child views; content setup is deferred.
     */
    private void initViews() {
        rootView = inflate(getContext(), R.layout.foto_gif_layout, this);
        // An empty click listener makes the layout clickable, so it takes taps that miss its
        // children.
        rootView.findViewById(R.id.gif_layout).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                //do nothing
            }
        });


        categoryGrid = (GridView) rootView.findViewById(R.id.gif_layout_gridview);
        gifPager = (ViewPager) rootView.findViewById(R.id.gif_layout_viewpager);
        backKeyboardButton = (ImageButton) rootView.findViewById(R.id.gif_back_keyboard);
        backSpaceButton = (ImageButton) rootView.findViewById(R.id.gif_back_space);
        // setupContent runs when the current thread's queue next goes idle, not during
        // construction. Returning false removes the handler, so it runs only once.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            public boolean queueIdle() {
                setupContent();
                return false;
            }
        });
    }


    /**
     * Builds the category grid from the JSON text, one pager page per catalog category, and the
     * button listeners.
     */
    private void setupContent() {
        sharedPackages = Arrays.asList(getResources().getStringArray(R.array.emoji_shared_packages_gif_file));
        gifItems = new ArrayList<GifItem>();
        // Mode 0 is the category grid; mode 1 is a category page whose first cell leads back.
        gifAdapter = new GifAdapter(gifItems, getContext(), 0);
        categoryGrid.setAdapter(gifAdapter);
        categoryGrid.setOnItemClickListener(categoryItemListener);
        // The text is expected to be a JSON array of objects with "n" (label) and "u" (image URL).
        // Empty text leaves the grid empty.
        String gifUrl = PictureTextLoader.readText(getContext(), "gif_url.json");
        if (gifUrl.length() > 0) {
            JSONArray gifJsonArray = null;
            // A parse failure leaves gifJsonArray null, so the grid stays empty.
            try {
                gifJsonArray = new JSONArray(gifUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (gifJsonArray != null) {
                List<GifItem> loadedItems = new ArrayList<GifItem>();
                // An entry that is not an object or lacks "n" or "u" is skipped; the rest are
                // kept.
                for (int i = 0; i < gifJsonArray.length(); i++) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = gifJsonArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject != null) {
                        try {
                            loadedItems.add(new GifItem(jsonObject.getString("n"), jsonObject.getString("u"))
                            );
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Swaps the parsed list in as the adapter's backing list and refreshes the grid.
                gifAdapter.updateItems(loadedItems);
            }
        }
        backKeyboardButton.setOnClickListener(backClickListener);

        // One GridView per category, created empty and kept for reuse; the pager only attaches and
        // detaches them.
        gridViews = new ArrayList<GridView>();
        for (int i = 0; i < GifCatalog.categories.length; i++) {
            List<GifItem> gifs = new ArrayList<GifItem>();

            GifAdapter gifAdapter = new GifAdapter(gifs, getContext(), 1);

            GridView gridView = (GridView) View.inflate(getContext(), R.layout.foto_gif_gridview, null);

            gridView.setAdapter(gifAdapter);

            gridView.setOnItemClickListener(subItemListener);
            gridViews.add(gridView);
        }
        // Set after gridViews is filled, because instantiateItem indexes into it.
        gifPager.setAdapter(new GifPagerAdapter());

        // Tap sends one press, long press starts the repeat loop, and release or cancel stops it.
        backSpaceButton.setOnClickListener(mSpaceClickListener);
        backSpaceButton.setOnTouchListener(mTouchListener);
        backSpaceButton.setOnLongClickListener(mLongClickListener);

    }

    /**
     * Pages are the prebuilt gridViews, so isViewFromObject compares identity and destroyItem only
     * detaches the grid; its loaded items survive.
     */
    private class GifPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return GifCatalog.categories.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView(gridViews.get(position));

        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final GridView gridView = gridViews.get(position);
            container.addView(gridView);
            // A page with fewer than 50 cells fetches page 1 of its category again on every
            // instantiation. For example, 30 GIFs plus the back cell make 31, so it fetches again.
            if (gridView.getAdapter().getCount() < 50) {

                GifCatalog.fetchGifs(1, GifCatalog.categories[position],
                        new GifCatalog.GifListCallback() {
                            public void onGifsLoaded(final List<GifItem> list) {
                                // Results are applied on the main looper through postHandler,
                                // since the adapter backs an attached GridView.
                                postHandler.post(new Runnable() {
                                    public void run() {
                                        // the first cell leads back to the category grid
                                        list.add(0, new GifItem("", ""));
                                        ((GifAdapter) gridView.getAdapter()).updateItems(list);
                                    }
                                });
                            }
                        });
            }
            return gridView;
        }

    }

    /**
     * Cached in each cell's tag so recycled cells skip findViewById.
     */
    static class ViewHolder {
        SimpleDraweeView picture;
        TextView infoText;
        ImageView backImage;

    }

    /**
     * Grid adapter for both screens; mode 1 adds the back cell at position 0 and sharing, and any
     * other mode opens the matching pager page.
     */
    public static class GifAdapter extends BaseAdapter {

        private List<GifItem> items;
        private Context context;
        private int mode;

        public GifAdapter(List<GifItem> items, Context context, int mode) {
            this.items = items;
            this.context = context;
            this.mode = mode;
        }

        /**
         * Keeps the given list itself as its backing list, without copying, and redraws.
         */
        public void updateItems(List<GifItem> list) {
            items = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A cell is inflated only when none can be recycled; the holder travels with it.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.foto_gif_gridview_item, null);
                ViewHolder holder = new ViewHolder();
                holder.picture = (SimpleDraweeView) convertView.findViewById(R.id.gif_draweeview);
                holder.infoText = (TextView) convertView.findViewById(R.id.gif_textview_info);
                holder.backImage = (ImageView) convertView.findViewById(R.id.gif_imagevew_back);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            GifItem gif = (GifItem) getItem(position);
            String name = gif.getName();
            final String url = gif.getUrl();
            // An empty name hides the label, as for the back placeholder.
            if (name.length() > 0) {
                holder.infoText.setVisibility(View.VISIBLE);
                holder.infoText.setText(name);
                holder.infoText.setTextColor(textColor);

            } else {
                holder.infoText.setVisibility(View.GONE);
            }
            // Only the first cell of a category page shows the back arrow.
            if (position == 0 && mode == 1) {
                holder.backImage.setVisibility(View.VISIBLE);
                holder.infoText.setTextColor(textColor);

            } else {
                holder.backImage.setVisibility(View.GONE);
                holder.infoText.setTextColor(textColor);

            }
            // Exactly one of the three conditions below matches each cell: mode 1 past position 0
            // shares, any other mode opens a page, and mode 1 at position 0 goes back. Setting a
            // listener every time replaces the one a recycled cell carried.
            if (mode == 1 && position != 0) {
                holder.picture.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {

                        shareGif(context, url);
                    }
                });
            }
            if (mode != 1) {
                holder.picture.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the pager at the same index as the tapped category cell.
                        gifPager.setVisibility(VISIBLE);
                        categoryGrid.setVisibility(INVISIBLE);
                        gifPager.setCurrentItem(position);
                    }
                });
            }
            if (mode == 1 && position == 0) {
                holder.picture.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifPager.setVisibility(GONE);
                        categoryGrid.setVisibility(VISIBLE);
                    }
                });
            }


            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();
            // Passing the old controller lets Fresco reuse it on a recycled cell; autoplay
            // animates the GIF.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(holder.picture.getController()).setAutoPlayAnimations(true).build();

            holder.picture.setController(controller);


            return convertView;
        }

    }


    /**
     * If ShareConstants.currentPackageName is in the shared list, the cached GIF file is sent to that
     * app. Otherwise the URL goes to the listener as text.
     */
    protected static void shareGif(Context context, String url) {
        // The choice depends on which app ShareConstants reports as current.
        if (sharedPackages.contains(ShareConstants.currentPackageName)) {
            final ImageRequest request = ImageRequest.fromUri(url);
            // Builds the same encoded-image key that Fresco uses, then looks the GIF up in the
            // main disk cache.
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request);
            BinaryResource resource = ImagePipelineFactory.getInstance().getMainDiskStorageCache().getResource(cacheKey);
            if (resource != null) {
                // The disk cache returns a file-backed resource; its file is the source of the
                // copy.
                File camera = ((FileBinaryResource) resource).getFile();
                String filePath = camera.getName();
                // Replaces the cached file's extension with .gif, e.g. "abc.cnt" becomes
                // "abc.gif".
                filePath = filePath.substring(0, filePath.lastIndexOf(".")) + ".gif";
                // A copy is made only when external storage is mounted.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                        && context != null) {
                    File dstFile = null;
                    // The external cache directory is preferred. The external files directory is
                    // used only when it is missing, and old share files there are cleared first.
                    if (context.getExternalCacheDir() != null && context.getExternalCacheDir().getAbsolutePath() != null) {
                        String dstFilePath = context.getExternalCacheDir()
                                .getAbsolutePath()
                                + "/share/gif/";
                        dstFile = new File(dstFilePath, filePath);
                    } else if (context.getExternalFilesDir(null) != null && context.getExternalFilesDir(null).getAbsolutePath() != null) {
                        GifNewShowView.cleanShareCache(context);
                        String dstFilePath = context.getExternalFilesDir(null)
                                .getAbsolutePath()
                                + "/share/gif/";
                        dstFile = new File(dstFilePath, filePath);
                    }
                    // A file with this name already in the share folder is sent again without
                    // copying.
                    if (dstFile != null) {
                        try {
                            if (!dstFile.exists()) {
                                FileUtils.copyFile(camera, dstFile);
                            }
                            sendGifFile(context, dstFile, ShareConstants.currentPackageName);
                        } catch (IOException e) {
                            e.printStackTrace();
                            IemojiShareUtil.copyFailed(context, dstFile);
                        }
                    }
                }
            } else {
                // Cache miss: tells the user to wait and downloads the GIF to the disk cache, so a
                // later tap finds the file.
                Toast.makeText(context, R.string.pic_share_loading, Toast.LENGTH_LONG).show();
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                imagePipeline.prefetchToDiskCache(request, context);
            }

        } else if (null != listener) {
            // The URL is padded with spaces so it stays apart from the surrounding text.
            listener.onGifSelected(" " + url + " ");
        }
    }


    /**
     * Sends the file as image/gif to one named app. FLAG_ACTIVITY_NEW_TASK is needed when starting
     * an activity from a non-activity context such as the keyboard's.
     */
    private static void sendGifFile(Context context, File file, String packageName) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.setType("image/gif");
        context.startActivity(intent);
    }


}
