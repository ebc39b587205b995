/*
 * Builds a keyboard panel of GIF tabs: a ViewPager of four-column grids, one per tab icon, under a
 * tab strip, with a backspace button and a back-to-keyboard button. The constructor inflates the
 * layout, reads styled attributes that ApkThemeManager values can override, and queues setupPagers
 * to run once the current thread's message queue goes idle, so tabIcons is set before the pages
 * are built. Each page asks GifCatalog for its GIF list when the pager instantiates it, and the
 * list reaches the grid adapter on the main looper. Tapping a GIF calls shareGif, which either
 * sends a cached file to the current target app through an ACTION_SEND intent or hands the GIF
 * name to the static listener as text.
 */
package com.brinedor.keyboard.emoji.ui.gif;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.ui.iemoji.IemojiShareUtil;
import com.brinedor.keyboard.emoji.theme.apk.ApkThemeManager;
import com.brinedor.keyboard.emoji.ui.emoji.PagerSlidingTabStrip;
import com.brinedor.keyboard.emoji.ui.gif.remote.GifCatalog;
import com.brinedor.keyboard.emoji.utils.FileUtils;
import com.brinedor.keyboard.emoji.utils.ShareConstants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The listener, shared-package list and tab icons are static, so every instance of this view
 * shares them. Whichever instance last calls setListener or runs its constructor decides them for
 * all.
 */
public class GifNewShowView extends LinearLayout {
    private static GifActionListener listener;
    /**
     * Filled from a string array in setupPagers and read by the static shareGif, so shareGif
     * relies on setupPagers having run at least once in the process.
     */
    private static List<String> sharedPackages;
    /**
     * Holds either five Drawables from the theme manager or five Integer resource IDs, never a
     * mix. getPageIcon returns whichever it holds unchanged, and its length sets both the page
     * count and the number of grids built.
     */
    private static Object[] tabIcons;
    private SharedPreferences prefs;
    private List<GridView> gridViews;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private GifPagerAdapter pagerAdapter;
    private View rootView;
    private ImageButton backSpaceButton, backKeyboardButton;
    /**
     * True from a long press until the finger lifts or the gesture is cancelled; repeatRunnable
     * checks it on each pass and stops rescheduling itself once it is false.
     */
    private boolean longPressing;
    private int underlineColor;
    /**
     * Bound to the context's main looper, so the repeated deletes and the GIF lists delivered by
     * GifCatalog both run on the UI thread.
     */
    private Handler uiHandler = new Handler(getContext().getMainLooper());
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Saves the position it receives under "last_tab_gif" so setupPagers can reopen the
            // same tab later.
            prefs.edit().putInt("last_tab_gif", position).commit();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private OnClickListener backSpaceClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) listener.onDeleteClick();
        }
    };
    private OnLongClickListener backSpaceLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                longPressing = true;
                // Posted with no delay, so the first repeated delete follows the long press at
                // once; later ones come every 50 ms from repeatRunnable.
                uiHandler.post(repeatRunnable);
            }
            // Consumed, so releasing the button fires no extra click.
            return true;
        }
    };
    private OnTouchListener backSpaceTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (longPressing) {
                    longPressing = false;
                    uiHandler.removeCallbacks(repeatRunnable);
                }
            }
            // Returns false so the button's own click and long-click handling still receive the
            // event; this listener only stops the repeat.
            return false;
        }
    };
    // Repeats the delete action while the back space button is held down
    private Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (longPressing) {
                // Holding the button for 500 ms after the long press fires gives about eleven
                // deletes: one at once, then one at each 50 ms step.
                listener.onDeleteClick();
                uiHandler.postDelayed(this, 50);
            }
        }
    };


    /**
     * Calls initViews first because the theming steps below use rootView and both buttons. Each
     * styled attribute falls back to a bundled drawable or color, and values from ApkThemeManager
     * replace those when present.
     */
    public GifNewShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();

        TypedArray themeAttrs = context.obtainStyledAttributes(attrs, com.brinedor.keyboard.R.styleable.FuncationNewGif, defStyle, R.style.FuncationNewGif);
        int iconKeyboard = themeAttrs.getResourceId(com.brinedor.keyboard.R.styleable.FuncationNewGif_newGifKeyboardIcon, R.drawable.foto_keyboard_icon_white);
        int iconDelete = themeAttrs.getResourceId(com.brinedor.keyboard.R.styleable.FuncationNewGif_newGifDeleteIcon, R.drawable.foto_sym_keyboard_delete_holo);
        int buttonBackground = themeAttrs.getResourceId(com.brinedor.keyboard.R.styleable.FuncationNewGif_newGifButtonBackground, R.drawable.foto_background_tab);
        int lineCrossSpec = themeAttrs.getResourceId(com.brinedor.keyboard.R.styleable.FuncationNewGif_newGifLine, R.drawable.foto_line_cross_spec);
        int imeBgResId = themeAttrs.getResourceId(com.brinedor.keyboard.R.styleable.FuncationNewGif_newGifBackground, R.drawable.foto_emoji_ime_bg);
        int imeBgColor = themeAttrs.getColor(com.brinedor.keyboard.R.styleable.FuncationNewGif_newGifBackgroundColor, getResources().getColor(R.color.emoji_background));
        underlineColor = themeAttrs.getColor(com.brinedor.keyboard.R.styleable.FuncationNewGif_newGifUnderlineColor, getResources().getColor(R.color.new_gif_underline_color));
        int iconQmoji = themeAttrs.getResourceId(com.brinedor.keyboard.R.styleable.FuncationNewGif_newGifQmojiIcon, R.drawable.ic_newgif_qmoji);
        int iconCuteMonster = themeAttrs.getResourceId(com.brinedor.keyboard.R.styleable.FuncationNewGif_newGifCuteMonsterIcon, R.drawable.ic_newgif_cute_monster);
        int iconDog = themeAttrs.getResourceId(com.brinedor.keyboard.R.styleable.FuncationNewGif_newGifDogIcon, R.drawable.ic_newgif_dog);
        int iconEtbug = themeAttrs.getResourceId(com.brinedor.keyboard.R.styleable.FuncationNewGif_newGifEtbugIcon, R.drawable.ic_newgif_etbug);
        int iconToast = themeAttrs.getResourceId(com.brinedor.keyboard.R.styleable.FuncationNewGif_newGifToastIcon, R.drawable.ic_newgif_toast);
        // Every attribute has been read by this point, so the TypedArray can be released.
        themeAttrs.recycle();

        int underlineColorInt = ApkThemeManager.getColorByName("underlineColor");
        // Zero counts as no theme color here, so only a non-zero theme value replaces the styled
        // underline color.
        if (underlineColorInt != 0) {
            underlineColor = underlineColorInt;
        }
        Drawable iconQmojiDrawable = ApkThemeManager.getDrawableByName("ic_newgif_qmoji");
        Drawable iconCuteMonsterDrawable = ApkThemeManager.getDrawableByName("ic_newgif_cute_monster");
        Drawable iconDogDrawable = ApkThemeManager.getDrawableByName("ic_newgif_dog");
        Drawable iconEtbugDrawable = ApkThemeManager.getDrawableByName("ic_newgif_etbug");
        Drawable iconToastDrawable = ApkThemeManager.getDrawableByName("ic_newgif_toast");
        // The theme's drawables are used only if all five are found. If any one is missing, all
        // five tabs fall back to resource IDs, so the tab strip never mixes the two kinds.
        if (iconQmojiDrawable != null && iconCuteMonsterDrawable != null && iconDogDrawable != null && iconEtbugDrawable != null && iconToastDrawable != null) {
            tabIcons = new Drawable[]{
                    iconQmojiDrawable, iconCuteMonsterDrawable, iconDogDrawable, iconEtbugDrawable, iconToastDrawable,
            };
        } else {
            tabIcons = new Integer[]{
                    iconQmoji, iconCuteMonster, iconDog, iconEtbug, iconToast,
            };
        }
//        还原底部背景颜色以及图片资源
        if (imeBgResId != R.drawable.foto_emoji_ime_bg) {
            // A background resource other than the default drawable wins; the styled background
            // color applies only when the default drawable is in effect.
            rootView.setBackgroundResource(imeBgResId);//还原imebackgrond 背景
        } else {
            rootView.setBackgroundColor(imeBgColor);
        }


        rootView.findViewById(R.id.foto_line_cross_spec_emoji).setBackgroundResource(lineCrossSpec);
        backKeyboardButton.setBackgroundResource(buttonBackground);
        backSpaceButton.setBackgroundResource(buttonBackground);

        Drawable backKeyboardDrawable = ApkThemeManager.getDrawableByName("back_keyboard_icon");
        if (backKeyboardDrawable != null) {
            backKeyboardButton.setImageDrawable(backKeyboardDrawable);
        } else {
            backKeyboardButton.setImageResource(iconKeyboard);
        }

        // Theme drawable at index 6 takes precedence over the styled delete icon; null falls back
        // to the resource ID.
        Drawable iconDeleteEmoji = ApkThemeManager.getDrawableByIndex(6);
        if (iconDeleteEmoji != null) {
            backSpaceButton.setImageDrawable(iconDeleteEmoji);
        } else {
            backSpaceButton.setImageResource(iconDelete);
        }
    }

    public GifNewShowView(Context context, AttributeSet attrs) {
        // Routes through the three-argument constructor with the view's default style attribute,
        // so themes can style it without explicit XML attributes.
        this(context, attrs, R.attr.funNewGifViewStyle);
    }

    public GifNewShowView(Context context) {
        this(context, null);
    }

    public GifActionListener getListener() {
        return listener;
    }

    public void setListener(GifActionListener listener) {
        // Writes the static field, so the last caller decides the listener for every instance and
        // for the static shareGif.
        this.listener = listener;
    }

    private void initViews() {
        prefs = getContext().getSharedPreferences("emoji_preferences", Context.MODE_PRIVATE);
        // Inflating with this as the parent attaches the layout to this view, and the returned
        // root is this view itself.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.foto_newgif_layout, this);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        backSpaceButton = (ImageButton) rootView.findViewById(R.id.back_space);
        backKeyboardButton = (ImageButton) rootView.findViewById(R.id.back_keyboard);

        // Returning false removes the idle handler after its first run, so setupPagers runs once,
        // after the constructor has finished and tabIcons is set. Until then the pager is empty
        // and the buttons have no listeners.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                setupPagers();
                return false;
            }
        });
    }

    /**
     * Builds one grid per tab icon, each starting with an empty GifGridAdapter that the pager
     * fills later. It then wires the pager, the tab strip and its underline color, and the button
     * listeners, and reopens the last saved tab.
     */
    private void setupPagers() {
        sharedPackages = Arrays.asList(getResources().getStringArray(R.array.emoji_shared_packages_gif_file));

        gridViews = new ArrayList<>();
        for (int i = 0, len = tabIcons.length; i < len; i++) {

            List<GifItem> emptyList = new ArrayList<GifItem>();
            GifGridAdapter gifGridAdapter = new GifGridAdapter(emptyList, getContext());
            GridView gridView = (GridView) View.inflate(getContext(), R.layout.foto_gif_gridview, null);
            gridView.setNumColumns(4);
            gridView.setAdapter(gifGridAdapter);
            gridView.setOnItemClickListener(itemClickListener);
            gridViews.add(gridView);
        }
        pagerAdapter = new GifPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setOnPageChangeListener(pageChangeListener);
        tabStrip.setViewPager(viewPager);
        tabStrip.setIndicatorColor(underlineColor);
        // Reads the position saved by onPageSelected; with nothing saved it opens the first tab.
        viewPager.setCurrentItem(prefs.getInt("last_tab_gif", 0));

        backSpaceButton.setOnClickListener(backSpaceClickListener);
        backSpaceButton.setOnLongClickListener(backSpaceLongClickListener);
        backSpaceButton.setOnTouchListener(backSpaceTouchListener);
        backKeyboardButton.setOnClickListener(keyboardBackClickListener);
    }

    /**
     * Deletes every file in the external files "share/gif" folder, but only once the folder holds
     * more than 30 entries. With 31 files all 31 are removed; with 30 or fewer nothing is touched.
     */
    public static void cleanShareCache(Context context) {
        String shareDirectory = context.getExternalFilesDir(null).getAbsolutePath() + "/share/gif";
        File shareDirectoryFile = new File(shareDirectory);
        if (shareDirectoryFile.exists() && shareDirectoryFile.isDirectory()) {
            File[] cachedFiles = shareDirectoryFile.listFiles();
            if (cachedFiles.length > 30) {
                for (File cachedFile : cachedFiles) {
                    cachedFile.delete();
                }
            }
        }

    }


    /**
     * If the current target package is in the shared-package list, looks the URL up in Fresco's
     * main disk cache by its encoded cache key. A hit is copied out under a ".gif" name and sent
     * to that package. A miss shows a loading toast and starts a disk prefetch, so a later tap can
     * find the file. Any other target gets the GIF name as text through the listener.
     */
    protected static void shareGif(Context context, String gifName) {
        if (sharedPackages.contains(ShareConstants.currentPackageName)) {
            // share native image file

            final ImageRequest imageRequest = ImageRequest.fromUri(gifName);
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest);
            BinaryResource resource = ImagePipelineFactory.getInstance().getMainDiskStorageCache().getResource(cacheKey);
            if (resource != null) {
                File file = ((FileBinaryResource) resource).getFile();
                String targetName = file.getName();
                // Keeps the cache file's base name and swaps its extension, e.g. "entry.tmp"
                // becomes "entry.gif", so the same cached GIF always maps to the same share file.
                targetName = targetName.substring(0, targetName.lastIndexOf(".")) + ".gif";

                // When external storage is not mounted, no file is prepared and no intent is sent.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File tmpFile = null;
                    if (context != null) {
                        // The external cache directory is preferred; cleanShareCache runs only on
                        // the fallback branch, because it trims the files-directory folder that
                        // this branch then writes into.
                        if (context.getExternalCacheDir() != null && context.getExternalCacheDir().getAbsolutePath() != null) {
                            String targetPath = context.getExternalCacheDir().getAbsolutePath() + "/share/gif/";
                            tmpFile = new File(targetPath, targetName);
                        } else if (context.getExternalFilesDir(null) != null && context.getExternalFilesDir(null).getAbsolutePath() != null) {
                            cleanShareCache(context);
                            String targetPath = context.getExternalFilesDir(null).getAbsolutePath() + "/share/gif/";
                            tmpFile = new File(targetPath, targetName);
                        }

                    }

                    if (tmpFile != null) {
                        try {
                            // A file already copied for the same GIF is reused rather than copied
                            // again.
                            if (!tmpFile.exists()) {
                                FileUtils.copyFile(file, tmpFile);
                            }
                            sendGifIntent(context, tmpFile, ShareConstants.currentPackageName);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On a failed copy the share is not attempted;
                            // IemojiShareUtil.copyFailed receives the target file instead.
                            IemojiShareUtil.copyFailed(context, tmpFile);
                        }
                    }
                }
            } else {
                Toast.makeText(context, R.string.pic_share_loading, Toast.LENGTH_LONG).show();
                // Downloads the encoded image into the same disk cache the lookup above reads
                // from.
                Fresco.getImagePipeline().prefetchToDiskCache(imageRequest, context);
            }
        } else {
            if (listener != null) {
                // Pads the name with one space on each side, e.g. "cat.gif" is delivered as "
                // cat.gif ".
                listener.onGifSelected(" " + gifName + " ");
            }
        }
    }

    /**
     * Targets one package explicitly with a file Uri and the "image/gif" type.
     * FLAG_ACTIVITY_NEW_TASK is needed for startActivity when the context is not an Activity.
     */
    private static void sendGifIntent(Context context, File gifFile, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(gifFile));
        intent.setType("image/gif");
        context.startActivity(intent);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            GifItem item = (GifItem) parent.getItemAtPosition(position);
            // Shares the tapped item's URL, the same path the image's own click listener in
            // GifGridAdapter takes.
            shareGif(getContext(), item.getUrl());
        }
    };

    private OnClickListener keyboardBackClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onBackKeyboardClick();
            }
        }
    };


    public interface GifActionListener {
        void onGifSelected(final String gifCode);

        void onDeleteClick();

        void onBackKeyboardClick();
    }

    /**
     * Pages are the grids already built in setupPagers; this adapter only attaches and detaches
     * them. Tab icons come straight from tabIcons.
     */
    private class GifPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
        @Override
        public int getCount() {
            return tabIcons.length;
        }

        @Override
        public Object getPageIcon(int index) {
            return tabIcons[index];
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final GridView gridView = gridViews.get(position);
            container.addView(gridView);
            // Fetches only while the grid holds fewer than 50 items: a fresh grid with 0 items
            // always fetches, and a grid already holding 50 or more is shown as is when the pager
            // recreates it.
            if (gridView.getAdapter().getCount() < 50) {
                // Uses the page position as an index into presetNames, which therefore needs at
                // least as many entries as there are tab icons.
                GifCatalog.fetchGifs(2, GifCatalog.presetNames[position], new GifCatalog.GifListCallback() {
                    @Override
                    public void onGifsLoaded(final List<GifItem> gifs) {
                        // Posting moves setItems onto the main looper, whichever thread delivers
                        // the callback, because the adapter change redraws the grid.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                GifGridAdapter adapter = (GifGridAdapter) gridView.getAdapter();
                                adapter.setItems(gifs);
                            }
                        });
                    }
                });
            }
            return gridView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes only the view; the grid and its loaded items stay in gridViews for when the
            // page comes back.
            container.removeView(gridViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the grid itself as the page key, so a plain identity check
            // matches view to page.
            return view == object;
        }

    }

    /**
     * setItems replaces the list reference and then notifies, so the grid redraws from the new
     * list; getItem and getCount always read the current one.
     */
    public static class GifGridAdapter extends BaseAdapter {
        private Context context;
        private List<GifItem> items;

        public GifGridAdapter(List<GifItem> items, Context context) {
            this.items = items;
            this.context = context;
        }

        public void setItems(List<GifItem> items) {
            this.items = items;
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
            // The position doubles as the ID, so IDs are not stable across setItems calls.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds the row view and its holder only when there is no view to recycle; recycled
            // views carry the holder in their tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.foto_gif_gridview_item, null);
                GifViewHolder holder = new GifViewHolder();
                holder.gifImage = (SimpleDraweeView) convertView.findViewById(R.id.gif_draweeview);
                holder.infoText = (TextView) convertView.findViewById(R.id.gif_textview_info);
                holder.backImage = (ImageView) convertView.findViewById(R.id.gif_imagevew_back);
                convertView.setTag(holder);
            }
            GifViewHolder holder = (GifViewHolder) convertView.getTag();
            final GifItem gif = (GifItem) getItem(position);
            // Both extra views are hidden on every bind, so a recycled row cannot keep them
            // visible.
            holder.infoText.setVisibility(View.GONE);
            holder.backImage.setVisibility(View.GONE);

            // The grid shows a PNG thumbnail derived from the GIF URL, while sharing uses the full
            // GIF URL.
            holder.gifImage.setImageURI(toThumbnailUri(gif.getUrl()));
            // A new listener is set on each bind, capturing this position's item, so a recycled
            // row shares its current GIF and not the one it showed before.
            holder.gifImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareGif(context, gif.getUrl());
                }
            });
            return convertView;
        }

        // Replaces the last four characters (the ".gif" extension) with ".png"
        private Uri toThumbnailUri(String gifUri) {
            // Gives e.g. "clip/cat.gif" the thumbnail "clip/cat.png"; strings shorter than four
            // characters produce a null Uri.
            Uri uri = null;
            int length = gifUri.length();
            if (gifUri != null && length >= 4) {
                gifUri = gifUri.substring(0, length - 4);
                gifUri += ".png";
                uri = Uri.parse(gifUri);
            }
            return uri;
        }

    }

    /**
     * Caches the three child views of a grid row so getView avoids repeated findViewById calls on
     * recycled rows.
     */
    static class GifViewHolder {
        SimpleDraweeView gifImage;
        TextView infoText;
        ImageView backImage;
    }

}
