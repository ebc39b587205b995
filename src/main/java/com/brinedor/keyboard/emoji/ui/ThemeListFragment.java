/*
 * Shows keyboard themes as a sectioned two-column grid and applies the theme the user taps. The
 * section list starts from cached JSON and is replaced by a downloaded config at most once a day.
 * A custom section is kept at index 0, built from an add tile plus the DIY themes. The inner
 * adapter shares that list and binds title, theme and ad cells. Clicks are routed by style type:
 * they switch the saved keyboard theme id, load an installed theme package, set a wallpaper, open
 * a link or start a download. currentThemeId is set from preferences, changed on each switch and
 * compared while binding to mark the theme in use.
 */
package com.brinedor.keyboard.emoji.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flurry.android.FlurryAgent;
import com.brinedor.adloadhelper.ads.AdLoadListener;
import com.brinedor.adloadhelper.ads.AnimateNativeAdViewLayout;
import com.brinedor.adloadhelper.ads.nativead.NativeAdBase;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.CustomThemeActivity;
import com.brinedor.keyboard.emoji.FragmentRegistry;
import com.brinedor.keyboard.emoji.MainActivity;
import com.brinedor.keyboard.emoji.ads.AdViewInThemeMiddle;
import com.brinedor.keyboard.emoji.ads.BigAdViewInMainInterfaceBottom;
import com.brinedor.keyboard.emoji.net.HttpHelper;
import com.brinedor.keyboard.emoji.theme.ThemeGroup;
import com.brinedor.keyboard.emoji.theme.ThemeManager;
import com.brinedor.keyboard.emoji.theme.ThemeUtils;
import com.brinedor.keyboard.emoji.theme.model.ThemeEntry;
import com.brinedor.keyboard.emoji.theme.apk.APKRescourceUtil;
import com.brinedor.keyboard.emoji.theme.apk.ApkThemeManager;
import com.brinedor.keyboard.emoji.ui.dialog.ImeNoticeDialog;
import com.brinedor.keyboard.emoji.utils.AppLogger;
import com.brinedor.keyboard.emoji.utils.DensityUtil;
import com.brinedor.keyboard.emoji.utils.FileUtils;
import com.brinedor.keyboard.emoji.utils.NetworkUtils;
import com.brinedor.keyboard.emoji.utils.PackageUtils;
import com.brinedor.keyboard.emoji.utils.ThemeDownloadHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Must be hosted by MainActivity: several paths cast getContext() or getActivity() to it, and any
 * other host throws ClassCastException.
 */
public class ThemeListFragment extends Fragment implements AdLoadListener {

    /**
     * Holder for the fragment-level ad, found in onCreateView. onAdLoaded makes it visible and
     * onDestroyView empties it.
     */
    private RelativeLayout adContainer;

    private Context context;
    private View rootView;

    private String logTag = "ThemeFragment";

    private SharedPreferences prefs;


    private ArrayList<ThemeGroup> themeList;
    private ThemeAdapter adapter;

    /**
     * Keyboard id of the applied theme. It is parsed from preferences by loadCurrentThemeId and
     * overwritten when a click switches themes. Each bind compares entries against it to pick the
     * "using" badge.
     */
    private int currentThemeId = 0;

    /**
     * Entries of the first section: the add tile followed by the DIY themes, as returned by
     * buildCustomThemeList.
     */
    private ArrayList<ThemeEntry> customThemes;
    /**
     * Group built in onCreate and reinserted at index 0 by the network callback when the remote
     * config replaces the list.
     */
    private ThemeGroup customGroup;

    private boolean adLoaded = false;

    private GridLayoutManager layoutManager;

    /**
     * Percentage of a grid column's width used as the thumbnail height in thumbnailHeight.
     */
    private double columnWidthPercent;

    /**
     * Set when a touch on the list hides a visible keyboard. In the installed-package path a tap
     * on the current theme then clears it instead of toggling the keyboard again.
     */
    private boolean pendingKeyboardRefresh = false;

    /**
     * One lazily built view per ad slot, reused across binds by moving it between holders.
     */
    private AnimateNativeAdViewLayout middleAdView;
    private AnimateNativeAdViewLayout bottomAdView;

    /**
     * Builds the section list before any view exists, so setupRecyclerView can hand the same list
     * object to the adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        context = getContext();

        // Fills themeList from the cached JSON. It stays null when nothing is cached or
        // parseLabels returns null, which the check below covers.
        loadThemes();

        columnWidthPercent = 71.02803738317758;

        // The response is handled after this method returns, so customGroup is assigned by the
        // time the callback re-inserts it at index 0.
        requestRemoteThemeConfig();
        customThemes = buildCustomThemeList();

        customGroup = new ThemeGroup();
        customGroup.setTitle(getString(R.string.custom));
        customGroup.setThemes(customThemes);

        // Guarantees a list exists so the custom group can always be inserted first.
        if (themeList == null)
            themeList = new ArrayList<>();

        themeList.add(0, customGroup);
    }

    /**
     * Downloads the theme config only when the network is up and the last successful download is
     * more than a day old.
     */
    private void requestRemoteThemeConfig() {

        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            //获取上次主题数据的请求时间，与当前时间判断是否过期，切换回来新的就显示新的主题
            long lastRequestTime = prefs.getLong("lastRequestKeyboardThemeConfig", 0);
            long now = System.currentTimeMillis();
            // 24 * 3600 * 1000 = 86,400,000, which fits in an int before widening to long.
            long oneDay = 24 * 3600 * 1000;//24h

            // The timestamp is only written on success, so a failed request is retried the next
            // time this runs.
            if (now - lastRequestTime > oneDay)
            {
                String url = "https://cdn.example//battery/EmojiKeyboard/keyboard_theme_config_V1.1.0.json";
                HttpHelper.get(url, null, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The body is decoded with the platform default charset, not a charset
                        // from the response headers.
                        String jsonContent = new String(responseBody, Charset.defaultCharset());
                        ThemeUtils.saveJson("keyboard_theme_config", jsonContent);

                        prefs.edit().putLong("lastRequestKeyboardThemeConfig", System.currentTimeMillis()).apply();
                        // Parses the stored copy rather than jsonContent, so the list matches what
                        // loadThemes will read on the next start.
                        List<ThemeGroup> themes = ThemeUtils.parseLabels(ThemeUtils.loadJson("keyboard_theme_config"));
                        if (themes != null && themes.size() > 0) {
                            if (themeList == null)
                                themeList = new ArrayList<>();

                            // The list is changed in place rather than reassigned because the
                            // adapter holds this same list object.
                            themeList.clear();
                            themeList.addAll(themes);
                            themeList.add(0, customGroup);
                        }

                        // Runs even when parsing gave nothing, in which case the existing sections
                        // are simply redrawn.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Log.i(logTag, "onFailure");
                        if (error != null)
                            error.printStackTrace();
                    }
                });
            }

        }

    }

    /**
     * Returns a new list whose first entry is always the add tile, followed by the DIY themes in
     * the order ThemeManager returns them.
     */
    private ArrayList<ThemeEntry> buildCustomThemeList() {
        ArrayList<ThemeEntry> customThemes = new ArrayList<>();

        // Style 5 with keyboard id 20000 is what bindThemeEntry and onThemeClicked test to draw
        // this tile's background and open CustomThemeActivity.
        ThemeEntry add = new ThemeEntry();
        add.setStyleType(5);
        add.setPreview("foto_theme_custom_pic");
        // bindResourceItem shows getTitle() as the item text.
        add.setTitle(getString(R.string.foto_theme_customize_skin));
        add.setKeyboardId(20000);
        customThemes.add(add);

        ArrayList<ThemeEntry> diy = ThemeManager.getInstance().getDiyThemes();
        for (int i = 0; i < diy.size(); i++) {
            customThemes.add(diy.get(i));
        }

        return customThemes;
    }

    /**
     * Replaces themeList with whatever parseLabels returns for the cached JSON, possibly null, so
     * onCreate must re-add the custom group afterwards.
     */
    public void loadThemes() {
        String json = ThemeUtils.loadJson("keyboard_theme_config");
        themeList = ThemeUtils.parseLabels(json);
    }


    /**
     * Swaps the first section for a freshly built custom group, so DIY themes created since the
     * last build appear. It assumes themeList is not null.
     */
    public void refreshThemeData() {
        loadCurrentThemeId();

        ArrayList<ThemeEntry> customThemes = buildCustomThemeList();
        // Dropping index 0 before inserting keeps a single custom section instead of stacking a
        // new one on every call.
        if (themeList != null && themeList.size() > 0)
            themeList.remove(0);

        ThemeGroup customThemeGroup = new ThemeGroup();
        customThemeGroup.setTitle(getString(R.string.custom));
        customThemeGroup.setThemes(customThemes);
        themeList.add(0, customThemeGroup);

        Log.i(logTag, "updateThemeData: " + themeList.get(0).getThemes().size());
    }

    private void setupAds() {
    }

    /**
     * Loads the current theme id before the adapter is created so the first bind already marks the
     * theme in use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        loadCurrentThemeId();

        rootView = inflater.inflate(R.layout.foto_fragment_list_layout, container, false);

        final RecyclerView recycler = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        setupRecyclerView(recycler);

        adContainer = (RelativeLayout) rootView.findViewById(R.id.foto_adview);
        setupAds();

        return rootView;
    }


    /**
     * Reads the selected theme id, stored as a string. A value that does not parse, such as "abc",
     * makes Integer.valueOf throw and leaves currentThemeId at 0.
     */
    public void loadCurrentThemeId() {
        String themeIdString = prefs.getString("pref_keyboard_layout_20110916", "0");
        try {
            currentThemeId = Integer.valueOf(themeIdString);
        } catch (Exception err) {
            currentThemeId = 0;
        }
    }


    /**
     * Sets up a two-column grid over themeList and hides the keyboard when the list is touched.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {

        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ThemeAdapter(themeList);
        recyclerView.setAdapter(adapter);

        // The adapter receives the layout manager it lays its sections out with.
        adapter.setLayoutManager(layoutManager);

        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                // Only the first finger-down of a gesture is checked, so a single touch hides the
                // keyboard once.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    AppLogger.log(logTag, "recyclerView--addOnItemTouchListener-- onInterceptTouchEvent--ACTION_DOWN");
                    MainActivity activity = (MainActivity) getContext();
                    if (activity != null && activity.isKeyboardShown()) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        // Records that this touch closed the keyboard, so a following tap on the
                        // current installed-package theme does not reopen it.
                        pendingKeyboardRefresh = true;
                    }
                }

                // Returning false never takes the gesture, so the touch still reaches the tapped
                // item and the scroll.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                AppLogger.log(logTag, "recyclerView--addOnItemTouchListener-- onRequestDisallowInterceptTouchEvent");
            }
        });

    }


    /**
     * Rebuilds the custom section and redraws the grid each time the fragment resumes, picking up
     * a theme id or DIY theme changed elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();

        loadCurrentThemeId();

        refreshThemeData();

        if (adapter != null) {
            // The argument is read before setCustomGroup removes index 0, so passing the list's
            // own first element puts the same group back.
            if (themeList != null && themeList.size() > 0)
                adapter.setCustomGroup(themeList.get(0));

            adapter.notifyDataSetChanged();

        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches any ad views so they are not left inside a destroyed view hierarchy.
        if (adContainer != null)
            adContainer.removeAllViews();


        if (adapter != null) {
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Redraws every cell; called after a theme switch so the "using" badge moves to the new
     * currentThemeId.
     */
    public void refreshAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }


    public void openCustomThemeActivity() {
        Intent intent = new Intent(getActivity(), CustomThemeActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Enables the fragment registry entry and reveals the fragment's ad holder once an ad arrives.
     */
    @Override
    public void onAdLoaded(NativeAdBase nativeAdBase) {
        FragmentRegistry.getInstance().setEnabled(true);
        adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailed(NativeAdBase nativeAdBase) {

    }

    @Override
    public void onAdClicked(NativeAdBase nativeAdBase) {

    }


    /**
     * Sectioned adapter over the shared list of theme groups: one header per group, one cell per
     * theme, and ad cells for sections 1 and 5.
     */
    public class ThemeAdapter extends SectionedAdapter {

        /**
         * The three values createHolder maps to layouts and ThemeViewHolder uses to pick which
         * child views to find.
         */
        private final int viewTypeTitle = -2;
        private final int viewTypeResource = -1;
        private final int viewTypeAd = 0;
        /**
         * The same list object passed in by setupRecyclerView, so in-place edits to themeList show
         * up here.
         */
        private List<ThemeGroup> themes;

        /**
         * Listener given to both ad views; its callbacks do nothing.
         */
        private AdLoadListener adListener = new AdLoadListener() {
            @Override
            public void onAdLoaded(NativeAdBase nativeAdBase) {

            }

            @Override
            public void onAdFailed(NativeAdBase nativeAdBase) {

            }

            @Override
            public void onAdClicked(NativeAdBase nativeAdBase) {

            }
        };

        public ThemeAdapter(List<ThemeGroup> themes) {
            this.themes = themes;
        }

        /**
         * Replaces the first section, and does nothing when the list is null or empty.
         */
        public void setCustomGroup(ThemeGroup customGroup) {
            if (themes != null && themes.size() > 0) {
                themes.remove(0);
                themes.add(0, customGroup);
            }
        }

        @Override
        public int getSectionCount() {
            return themes != null ? themes.size() : 0;
        }

        /**
         * An empty group still yields one cell, so its header is followed by a blank placeholder
         * rather than nothing.
         */
        @Override
        public int getSectionItemCount(int section) {
            if (themes != null) {
                ThemeGroup currentGroup = themes.get(section);
                if (currentGroup != null) {
                    int size = currentGroup.getThemes().size();
                    // Example: a group with 0 themes gives 1 and a group with 6 themes gives 6.
                    return size == 0 ? 1 : size;
                }
            }

            return 0;
        }

        @Override
        public int getSectionItemType(int section, int relativePosition, int absolutePosition) {
            // sections 1 and 5 show an ad item
            if (section == 1 || section == 5)
                return viewTypeAd;
            return super.getSectionItemType(section, relativePosition, absolutePosition);
        }

        /**
         * Here position is a section index into themes, not an adapter position.
         */
        public void bindTitle(ThemeViewHolder vh, int position) {
            String title = themes.get(position).getTitle();

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) vh.itemView.getLayoutParams();
            // An empty or null title collapses the header to zero size as well as hiding it, so
            // the row leaves no gap. A non-empty title restores the full-width size a recycled
            // holder may have lost.
            if (title != null && title.length() > 0) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                vh.itemView.setVisibility(View.VISIBLE);
                vh.titleText.setText(title);
            } else {
                vh.itemView.setVisibility(View.GONE);
                layoutParams.height = 0;
                layoutParams.width = 0;
            }

            vh.itemView.setLayoutParams(layoutParams);
        }

        @Override
        public void bindHeader(RecyclerView.ViewHolder viewHolder, int position) {
            ThemeViewHolder vh = (ThemeViewHolder) viewHolder;
            bindTitle(vh, position);
        }

        /**
         * Casting to ThemeViewHolder makes the call resolve to the more specific overload below,
         * not back to this method.
         */
        @Override
        public void bindItem(RecyclerView.ViewHolder viewHolder, int section, int relativePosition, int absolutePosition) {
            ThemeViewHolder holder = (ThemeViewHolder) viewHolder;
            bindItem(holder, section, relativePosition, absolutePosition);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * Dispatches on the type the holder was created with. Title holders and any other type
         * fall through and bind nothing here.
         */
        public void bindItem(ThemeViewHolder holder, int section, int relativePosition, int absolutePosition) {

            switch (holder.viewType) {
                case viewTypeResource:
                    // relativePosition indexes the section's own theme list.
                    bindResourceItem(holder, relativePosition, themes.get(section).getThemes());
                    break;

                case viewTypeAd:
                    // The section index is passed on, so bindAdItem can pick the middle or bottom
                    // ad view by it.
                    bindAdItem(holder, section);
                    break;
            }

        }

        private void bindResourceItem(final ThemeViewHolder holder, int position, ArrayList<ThemeEntry> entries) {
            // The empty cell keeps nothing of the theme a recycled holder showed before.
            if (entries == null || entries.size() == 0) {
                holder.themeImage.setImageURI((Uri) null);
                holder.titleText.setText("");
                holder.statusIcon.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(null);
                return;
            }

            // The click listener captures this entry, so each rebind replaces the previous
            // holder's target.
            final ThemeEntry entry = entries.get(position);
            bindThemeEntry(holder, entry);
            holder.titleText.setText(entry.getTitle());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onThemeClicked(entry);
                }
            });
        }

        /**
         * Sets thumbnail, badges and text color by style type. A type-4 entry always gets the
         * ad-choice badge. Any other entry whose keyboard id equals currentThemeId gets the
         * "using" badge before the style checks below are reached.
         */
        private void bindThemeEntry(ThemeViewHolder holder, ThemeEntry entry) {
            int styleType = entry.getStyleType();
            // A recycled holder may come from the add tile or a DIY entry, which set these.
            holder.themeImage.setBackgroundResource(0);
            holder.titleText.setTextColor(holder.titleText.getResources().getColor(R.color.text_dark));
            if (styleType == 4) {
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(R.drawable.ad_choice);
                holder.downloadIcon.setVisibility(View.GONE);
                if (entry.getPreview().startsWith("http://")) {
                    holder.themeImage.setImageURI(Uri.parse(entry.getPreview()));
                } else {
                    int themeResId = ThemeUtils.getDrawableId(getActivity(), entry.getPreview());
                    holder.themeImage.setImageURI(Uri.parse("res:///" + themeResId));
                }
            } else {
                holder.statusIcon.setVisibility(View.GONE);
                // This branch takes precedence over every style below, so the theme in use skips
                // the download-icon check even if its package is missing.
                if (entry.getKeyboardId() == currentThemeId) {

                    holder.downloadIcon.setVisibility(View.GONE);

                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusIcon.setImageResource(R.drawable.res_theme_using);
                    if (entry.getPreview().startsWith("http://")) {
                        holder.themeImage.setImageURI(Uri.parse(entry.getPreview()));
                    } else {
                        int themeResId = ThemeUtils.getDrawableId(getActivity(), entry.getPreview());
                        holder.themeImage.setImageURI(Uri.parse("res:///" + themeResId));
                    }
                    // A style-2 entry in use overrides the image set just above with its decoded
                    // bitmap.
                    if (entry.getStyleType() == 2) {
                        Bitmap bitmap = ThemeUtils.decodeBitmap(entry.getPreview());
                        Log.i(logTag, "CurrentCheckedTheme: " + entry.getPreview());
                        holder.themeImage.setImageBitmap(bitmap);
                        holder.titleText.setTextColor(Color.parseColor("#aa565656"));
                    }

                } else if (styleType == 0) {
                    holder.downloadIcon.setVisibility(View.GONE);
                    if (entry.getPreview().startsWith("http://")) {
                        holder.themeImage.setImageURI(Uri.parse(entry.getPreview()));
                    } else {
                        int themeResId = ThemeUtils.getDrawableId(getActivity(), entry.getPreview());
                        holder.themeImage.setImageURI(Uri.parse("res:///" + themeResId));
                    }
                } else if (styleType == 5) {
                    holder.downloadIcon.setVisibility(View.GONE);
                    int resId = ThemeUtils.getDrawableId(getActivity(), entry.getPreview());
                    Log.i(logTag, "DIY_WALLPAPER_ACTION:" + entry.getPreview());
                    holder.themeImage.setImageResource(resId);
                    holder.titleText.setTextColor(Color.parseColor("#333333"));

                    // Only the add tile gets this background; bindThemeEntry clears it at the
                    // start of each bind so recycled holders do not keep it.
                    if (entry.getKeyboardId() == 20000) {
                        holder.themeImage.setBackgroundResource(R.drawable.foto_theme_custom_pic);
                    }
                } else if (styleType == 2) {
                    holder.downloadIcon.setVisibility(View.GONE);
                    Log.i(logTag, "DIY_WALLPAPER: " + entry.getPreview());
                    Bitmap bitmap = ThemeUtils.decodeBitmap(entry.getPreview());
                    holder.themeImage.setImageBitmap(bitmap);
                    holder.titleText.setTextColor(Color.parseColor("#aa565656"));

                } else {
                    // Covers style 1, style 3 and any other value. The download icon shows only
                    // when the entry's package is not installed.
                    if (PackageUtils.isAppInstalled(context, entry.getApkPackageName())) {
                        holder.downloadIcon.setVisibility(View.GONE);
                    } else {
                        holder.downloadIcon.setImageResource(R.drawable.foto_theme_item_download);
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                    }

                    if (entry.getPreview().startsWith("http://")) {
                        holder.themeImage.setImageURI(Uri.parse(entry.getPreview()));
                    } else {
                        int themeResId = ThemeUtils.getDrawableId(getActivity(), entry.getPreview());
                        holder.themeImage.setImageURI(Uri.parse("res:///" + themeResId));
                    }
                }
            }
        }

        /**
         * Opens the IME notice dialog unless the keyboard is enabled. Type-4 entries skip that
         * check and go straight to their link. The other entries are dispatched by style type.
         */
        private void onThemeClicked(ThemeEntry entry) {
            MainActivity activity = (MainActivity) getActivity();
            if (entry.getStyleType() == 4 || activity.isKeyboardEnabled()) {
                if (entry.getStyleType() == 0) {
                    // The old id is kept for the analytics events. currentThemeId is updated
                    // before refreshAdapter so the redraw badges the new theme.
                    int lastId = currentThemeId;
                    currentThemeId = entry.getKeyboardId();

                    // Tapping the theme already in use only toggles the keyboard; the flag is
                    // cleared here but does not stop the toggle.
                    if (lastId == currentThemeId) {

                        if (pendingKeyboardRefresh) {
                            pendingKeyboardRefresh = false;
                        }



                        MainActivity mainActivity = (MainActivity) ThemeListFragment.this.getContext();
                        if (mainActivity != null) {
                            mainActivity.toggleKeyboard();
                        }


                    } else {
                        // Persist the new id first, so the keyboard refresh and the broadcast
                        // below see the new theme.
                        com.android.inputmethod.keyboard.KeyboardPrefs.saveKeyboardThemeId("" + currentThemeId, prefs);

                        ContentViewManager.getInstance().reset();

                        refreshAdapter();

                        com.android.inputmethod.keyboard.KeyboardRefresher.refresh();

                        // Clearing the wallpaper path and resetting the package theme manager drop
                        // any background left by a style-2 or style-3 theme.
                        prefs.edit().putString("diy_background_path", "").apply();

                        // notify keyboard reset background
                        ApkThemeManager.getInstance().reset();
                        ThemeListFragment.this.getContext().sendBroadcast(new Intent("com.brinedor.emoji.keyboard.update.theme.action"));

                /* flurry event */
                        Map<String, String> articleParams = new HashMap<String, String>();

                        // Both ids are logged offset by 1000; switching from 3 to 7 logs "1003"
                        // and "1007".
                        articleParams.put("lastThemeId", "" + (lastId + 1000));
                        articleParams.put("currentThemeId", "" + (currentThemeId + 1000));

                        FlurryAgent.logEvent("SWITCH_THEMES", articleParams);

                        if (Fabric.isInitialized()) {
                            CustomEvent customEvent = new CustomEvent("SWITCH_THEMES");
                            customEvent.putCustomAttribute("lastThemeId", "" + (lastId + 1000));
                            customEvent.putCustomAttribute("currentThemeId", "" + (currentThemeId + 1000));
                            Answers.getInstance().logCustom(customEvent);
                        }


                        MainActivity mainActivity = (MainActivity) ThemeListFragment.this.getContext();
                        if (mainActivity != null) {
                            mainActivity.toggleKeyboard();
                        }


                    }

                } else if (entry.getStyleType() == 4) {
                    // Link entries only log an event and open their download URL.
                    FileUtils.logEvent("FEATURE_OTHER_APP");
                    ThemeUtils.openWebUrl(getActivity(), entry.getDownloadUrl());
                } else if (entry.getStyleType() == 1) {

                } else if (entry.getStyleType() == 5) {
                    // A style-5 entry opens its URL when one is set. The add tile, keyboard id
                    // 20000, also opens CustomThemeActivity.
                    if (entry.getDownloadUrl() != null)
                        ThemeUtils.openWebUrl(getActivity(), entry.getDownloadUrl());
                    if (entry.getKeyboardId() == 20000) {
                        openCustomThemeActivity();
                        FileUtils.logEvent("CUSTOMIZE_DIY_BACKGROUND");
                    }
                } else if (entry.getStyleType() == 2) {
                    applyWallpaper(entry);
                } else if (entry.getStyleType() == 3) {

                    // Style 3 needs its package installed; otherwise the entry is passed to
                    // ThemeDownloadHelper.
                    if (PackageUtils.isAppInstalled(context, entry.getApkPackageName())) {

                        int lastId = currentThemeId;
                        currentThemeId = entry.getKeyboardId();


                        // For the theme already in use, the toggle is skipped if this touch just
                        // hid the keyboard.
                        if (lastId == currentThemeId) {

                            if (pendingKeyboardRefresh) {
                                pendingKeyboardRefresh = false;
                            }else{
                                MainActivity mainActivity = (MainActivity) ThemeListFragment.this.getContext();
                                if (mainActivity != null) {
                                    mainActivity.toggleKeyboard();
                                }
                            }

                            // Stop when this package's resources are already loaded; with no
                            // resource util loaded, fall through and load them.
                            if (ApkThemeManager.getInstance().getResourceUtil() != null) {
                                return;
                            }

                        }

                        // A null context means the package could not be opened, and nothing
                        // further is applied.
                        Context targetContext = ThemeUtils.getPackageContext(entry.getApkPackageName());
                        if (targetContext != null) {

                            // The previous theme package's resources are released before the new
                            // one replaces them.
                            if (ApkThemeManager.getInstance().getResourceUtil() != null) {
                                ApkThemeManager.getInstance().getResourceUtil().release();
                            }

                            prefs.edit().putString("diy_background_path", "").apply();

                            // continue when targetContext is loaded
                            ApkThemeManager.getInstance().applyResourceUtil(new APKRescourceUtil(targetContext));
                            // Once the package resources are set, the id is saved and the same
                            // refresh, broadcast and logging steps as for style 0 follow.
                            com.android.inputmethod.keyboard.KeyboardPrefs.saveKeyboardThemeId("" + currentThemeId, prefs);

                            ContentViewManager.getInstance().reset();

                            refreshAdapter();

                            com.android.inputmethod.keyboard.KeyboardRefresher.refresh();

                            // notify keyboard reset background
                            ThemeListFragment.this.getContext().sendBroadcast(new Intent("com.brinedor.emoji.keyboard.update.theme.action"));

                    /* flurry event */
                            Map<String, String> articleParams = new HashMap<String, String>();

                            articleParams.put("lastThemeId", "" + (lastId + 1000));
                            articleParams.put("currentThemeId", "" + (currentThemeId + 1000));

                            FlurryAgent.logEvent("SWITCH_THEMES", articleParams);
                            if (Fabric.isInitialized()) {
                                CustomEvent customEvent = new CustomEvent("SWITCH_THEMES");
                                customEvent.putCustomAttribute("lastThemeId", "" + (lastId + 1000));
                                customEvent.putCustomAttribute("currentThemeId", "" + (currentThemeId + 1000));
                                Answers.getInstance().logCustom(customEvent);
                            }


                            MainActivity mainActivity = (MainActivity) ThemeListFragment.this.getContext();
                            if (mainActivity != null) {
                                mainActivity.toggleKeyboard();
                            }

                        }

                    } else {
                        ThemeDownloadHelper.download(getContext(), entry);
                    }
                }
            } else {
                // The keyboard is not enabled: show the notice, and when it is dismissed let
                // MainActivity show the input method picker.
                new ImeNoticeDialog(getContext(), new ImeNoticeDialog.DismissCallback() {
                    @Override
                    public void onGotIt() {
                        ((MainActivity) getActivity()).showInputPicker();
                    }
                }).show();
            }
        }

        /**
         * Sets a style-2 wallpaper theme. Tapping the one in use only toggles the keyboard.
         */
        private void applyWallpaper(ThemeEntry entry) {
            // Unlike the style-0 and style-3 paths, this sends no update broadcast.
            if (currentThemeId == entry.getKeyboardId()) {
                MainActivity mainActivity = (MainActivity) ThemeListFragment.this.getContext();
                if (mainActivity != null) {
                    mainActivity.toggleKeyboard();
                }
            } else {
                // Any package theme is reset before the id and the wallpaper path are saved.
                int lastId = currentThemeId;
                currentThemeId = entry.getKeyboardId();

                ApkThemeManager.getInstance().reset();

                com.android.inputmethod.keyboard.KeyboardPrefs.saveKeyboardThemeId("" + currentThemeId, prefs);

                // reset content view manager
                ContentViewManager.getInstance().reset();

                // set and save wallpaper path
                prefs.edit().putString("diy_background_path", entry.getBackgroundPath()).commit();

                // Preference writes run before this redraw and the keyboard refresh. The commit
                // above writes synchronously, unlike the apply calls elsewhere.
                refreshAdapter();

                com.android.inputmethod.keyboard.KeyboardRefresher.refresh();

                /* flurry event */
                Map<String, String> articleParams = new HashMap<String, String>();

                articleParams.put("lastThemeId", "" + (lastId + 1000));
                articleParams.put("currentThemeId", "" + (currentThemeId + 1000));

                FlurryAgent.logEvent("SWITCH_THEMES", articleParams);
                if (Fabric.isInitialized()) {
                    CustomEvent customEvent = new CustomEvent("SWITCH_THEMES");
                    customEvent.putCustomAttribute("lastThemeId", "" + (lastId + 1000));
                    customEvent.putCustomAttribute("currentThemeId", "" + (currentThemeId + 1000));
                    Answers.getInstance().logCustom(customEvent);
                }


                MainActivity mainActivity = (MainActivity) ThemeListFragment.this.getContext();
                if (mainActivity != null) {
                    mainActivity.toggleKeyboard();
                }
            }
        }


        /**
         * position is a section index: 1 selects the middle ad view, and any other section, 5 in
         * practice, selects the bottom one.
         */
        private void bindAdItem(ThemeViewHolder holder, int position) {

            Log.i(logTag, "getAdItemHolder position: " + position);
            if (position == 1) {
                // The first bind builds the view with a refresh value of 1,200,000; later binds
                // ask it to refresh.
                if (null == middleAdView) {
                    middleAdView = new AnimateNativeAdViewLayout(getContext().getApplicationContext(),
                            new AdViewInThemeMiddle(getContext().getApplicationContext()),
                            "YOUR_FB_PLACEMENT_ID_MIDDLE",
                            1200 * 1000, adListener); // 广告刷新时间
                    Log.i(logTag, "mMiddleAdView is null");
                } else {
                    middleAdView.refreshAd();
                    Log.i(logTag, "mMiddleAdView is updateNativead");
                }

                // The one ad view is moved into whichever holder binds last. If a section has
                // several cells, only the most recently bound one shows the ad.
                holder.adContainer.removeAllViews();
                if (null != middleAdView.getParent()) {
                    ((ViewGroup) (middleAdView.getParent())).removeView(middleAdView); // 把广告view从之前的Parent中移除
                }
                holder.adContainer.addView(middleAdView);
            } else {
                if (null == bottomAdView) {
                    bottomAdView = new AnimateNativeAdViewLayout(getContext().getApplicationContext(),
                            new BigAdViewInMainInterfaceBottom(getContext().getApplicationContext()),
                            "YOUR_FB_PLACEMENT_ID_BOTTOM",
                            1200 * 1000, adListener); // 广告刷新时间
                } else {
                    bottomAdView.refreshAd();
                }

                holder.adContainer.removeAllViews();
                if (null != bottomAdView.getParent()) {
                    ((ViewGroup) (bottomAdView.getParent())).removeView(bottomAdView); // 把广告view从之前的Parent中移除
                }
                holder.adContainer.addView(bottomAdView);
            }
        }

        /**
         * Inflates the layout matching viewType; only the three declared types have a layout.
         */
        public ThemeViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case viewTypeTitle: {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.foto_theme_selection_title, parent, false);
                }
                break;
                case viewTypeResource: {

                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.foto_resource_list_item, parent, false);


                }
                break;

                case viewTypeAd: {
                    Log.i(logTag, "onCreateViewHolder: " + "AD_ITEM");

                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.foto_theme_ad_item, parent, false);

                }
                break;
            }

            return new ThemeViewHolder(view, viewType);
        }


        /**
         * Holder that finds only the child views its viewType uses, leaving the rest null.
         */
        public class ThemeViewHolder extends RecyclerView.ViewHolder {
            /**
             * Kept so bindItem can dispatch on the type the holder was built with rather than
             * recomputing it.
             */
            public int viewType;
            SimpleDraweeView themeImage;
            ImageView downloadIcon;
            ImageView statusIcon;
            TextView titleText;
            ViewGroup adContainer;

            public ThemeViewHolder(View itemView, int viewType) {
                super(itemView);

                this.viewType = viewType;
                if (this.viewType == viewTypeResource) {
                    themeImage = (SimpleDraweeView) itemView.findViewById(R.id.res_theme_center_ic);
                    // The thumbnail height is fixed at creation and not recomputed on rebind.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, thumbnailHeight());
                    themeImage.setLayoutParams(layoutParams);
                    downloadIcon = (ImageView) itemView.findViewById(R.id.iv_foto_theme_type);
                    statusIcon = (ImageView) itemView.findViewById(R.id.iv_foto_resource_item_type_ad);

                    titleText = (TextView) itemView.findViewById(R.id.res_theme_name);
                } else if (this.viewType == viewTypeTitle) {
                    titleText = (TextView) itemView.findViewById(R.id.foto_theme_selection_title);
                } else if (this.viewType == viewTypeAd) {


                    adContainer = (ViewGroup) itemView.findViewById(R.id.foto_bottom_adview);

                }
            }

            /**
             * Example: screenWidth 1080 and 44dp converting to 132 px give width (1080-132)/2 =
             * 474 and height (int)(474 × 71.028 / 100) = 336.
             */
            private int thumbnailHeight() {
                int screenWidth = DensityUtil.getScreenWidth(context);
                int statusBarHeight = DensityUtil.dpToPx(44f, context);
                int width = (screenWidth - statusBarHeight) / 2;

                return (int) (width * columnWidthPercent / 100.0);
            }
        }
    }
}
