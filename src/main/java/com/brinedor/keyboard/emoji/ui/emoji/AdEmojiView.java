/*
 * Builds an emoji keyboard panel: a tab strip over a ViewPager of emoji grids, plus backspace and
 * back-to-keyboard buttons that report to an EmojiListener. The constructor inflates the layout,
 * then applies styled attributes and APK theme overrides to colors, icons and backgrounds. The
 * pages are built 50 ms later in setupPages, which reads the static icons array that the
 * constructor fills. The first grid carries a native ad row at its top, and one ad view held by
 * the panel is reused across binds. The selected tab is saved in SharedPreferences and restored
 * when the pages are built.
 */
package com.brinedor.keyboard.emoji.ui.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.InputView;
import com.brinedor.adloadhelper.ads.AdConfig;
import com.brinedor.adloadhelper.ads.AdLoadListener;
import com.brinedor.adloadhelper.ads.NativeAdViewLayout;
import com.brinedor.adloadhelper.ads.nativead.NativeAdBase;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.FotoApplication;
import com.brinedor.keyboard.emoji.ads.BannerTransparentAdView;
import com.brinedor.keyboard.emoji.theme.apk.ApkThemeManager;

import java.util.ArrayList;

public class AdEmojiView extends LinearLayout {

    /**
     * One string array of hex code points per page; setupPages reads it with the same index as
     * icons, so both need five entries in the same order.
     */
    private static final int[] CATEGORY_ARRAYS = new int[]{
            R.array.foto_emoji_faces,
            R.array.foto_emoji_objects,
            R.array.foto_emoji_nature,
            R.array.foto_emoji_places,
            R.array.foto_emoji_symbols,
    };

    //Tab按钮图片
    private static Object[] icons;

    private SharedPreferences prefs;

    private PagerSlidingTabStrip tabStrip;

    private EmojiListener eventListener;

    /**
     * Bound to the main looper, so the repeating backspace runnable runs on the UI thread.
     */
    private Handler handler = new Handler(getContext().getMainLooper());

    /**
     * Set by a long press and cleared on touch up or cancel; repeatRunnable stops rescheduling
     * once it is false.
     */
    private boolean longPressing;

    private NativeAdViewLayout adView;

    private ArrayList<RecyclerView> pageViews;

    private ImageButton backspaceButton;
    private ImageButton keyboardButton;
    private TextView noticeText;
    private ViewPager viewPager;
    private int underlineColor;
    private EmojiPagerAdapter pagerAdapter;
    private View rootView;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // commit writes synchronously, so setupPages finds the saved tab the next time the
            // pages are built.
            prefs.edit().putInt("last_tab", position).commit();
        }

        @Override
        public void onPageScrollStateChanged(int position) {

        }

    };

    /**
     * Emoji键盘事件回调接口
     */
    public interface EmojiListener {
        void onEmojiClick(String emoji);

        void onBackspace();

        void onKeyboardBack();
    }

    /**
     * Emoji删除键
     */
    private View.OnClickListener backspaceClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (eventListener != null)
                eventListener.onBackspace();
        }
    };

    /**
     * Emoji键盘返回键
     */
    private View.OnClickListener keyboardClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (eventListener != null)
                eventListener.onKeyboardBack();
        }
    };

    /**
     * Emoji长按删除键
     */
    private View.OnLongClickListener backspaceLongClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Repeating only starts when a listener is set, because the runnable calls the
            // listener without checking it.
            if (eventListener != null) {
                longPressing = true;
                handler.post(repeatRunnable);
                // Returning true consumes the long press, so releasing the button fires no
                // extra click.
                return true;

            }
            return false;
        }
    };

    /**
     * Emoji键盘删除按键触摸事件
     */
    private OnTouchListener backspaceTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // Both up and cancel end the repeat, so a finger that slides off the button still
            // stops the deleting.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (longPressing) {
                    longPressing = false;
                    handler.removeCallbacks(repeatRunnable);
                }
            }
            // Returning false leaves the event to the button, so its own click and long-click
            // handling still run.
            return false;
        }
    };

    /**
     * Emoji键盘删除按键连续回调
     */
    private Runnable repeatRunnable = new Runnable() {

        @Override
        public void run() {
            // Each tick deletes once and reschedules itself 50 ms later, about 20 deletions a
            // second while the button is held.
            if (longPressing) {
                eventListener.onBackspace();
                handler.postDelayed(this, 50);
            }
        }
    };

    public AdEmojiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initViews must run first, because the theming below uses rootView and both buttons,
        // which it assigns.
        initViews();
        /**
         * Emoji键盘UI属性设置
         */
        TypedArray a = context.obtainStyledAttributes(
                attrs, com.brinedor.keyboard.R.styleable.FuncationEmoji, defStyleAttr, R.style.FuncationEmoji);

        // Every read must happen before recycle.
        int background = a.getResourceId(com.brinedor.keyboard.R.styleable.FuncationEmoji_emojiBackground, R.drawable.foto_emoji_ime_bg);//背景图
        int backgroundColor = a.getColor(com.brinedor.keyboard.R.styleable.FuncationEmoji_emojiBackgroundColor, getResources().getColor(R.color.emoji_background));//背景色
        int buttonBackground = a.getResourceId(com.brinedor.keyboard.R.styleable.FuncationEmoji_emojiButtonBackground, R.drawable.foto_background_tab);//按钮背景
        int keyboardIcon = a.getResourceId(com.brinedor.keyboard.R.styleable.FuncationEmoji_emojiBackKeyboardIcon, R.drawable.foto_keyboard_icon_white);//返回按钮图片
        int backspaceIcon = a.getResourceId(com.brinedor.keyboard.R.styleable.FuncationEmoji_emojiBackspaceIcon, R.drawable.foto_sym_keyboard_delete_holo);//删除按钮
        int splitLine = a.getResourceId(com.brinedor.keyboard.R.styleable.FuncationEmoji_emojiSplitLine, R.drawable.foto_line_cross_spec);//分隔线
        underlineColor = a.getColor(com.brinedor.keyboard.R.styleable.FuncationEmoji_emojiUnderlineColor, getResources().getColor(R.color.new_gif_underline_color));//下划线颜色

        //Tab按钮图片
        int people = a.getResourceId(com.brinedor.keyboard.R.styleable.FuncationEmoji_emojiPeopleIcon, R.drawable.ic_emoji_people_light);
        int objects = a.getResourceId(com.brinedor.keyboard.R.styleable.FuncationEmoji_emojiObjectsIcon, R.drawable.ic_emoji_objects_light);
        int nature = a.getResourceId(com.brinedor.keyboard.R.styleable.FuncationEmoji_emojiNatureIcon, R.drawable.ic_emoji_nature_light);
        int places = a.getResourceId(com.brinedor.keyboard.R.styleable.FuncationEmoji_emojiPlacesIcon, R.drawable.ic_emoji_places_light);
        int symbols = a.getResourceId(com.brinedor.keyboard.R.styleable.FuncationEmoji_emojiSymbolsIcon, R.drawable.ic_emoji_symbols_light);

        a.recycle();

        /**
         * APK主题资源覆盖
         */
        int underlineColorInt = ApkThemeManager.getColorByName("underlineColor");
        // A result of 0 is taken as no override, so the styled underline color stays.
        if (underlineColorInt != 0) underlineColor = underlineColorInt;

        Drawable peopleDrawable = ApkThemeManager.getDrawableByName("ic_emoji_people_light");
        Drawable objectsDrawable = ApkThemeManager.getDrawableByName("ic_emoji_objects_light");
        Drawable natureDrawable = ApkThemeManager.getDrawableByName("ic_emoji_nature_light");
        Drawable placesDrawable = ApkThemeManager.getDrawableByName("ic_emoji_places_light");
        Drawable symbolsDrawable = ApkThemeManager.getDrawableByName("ic_emoji_symbols_light");

        // The APK icons replace the styled ones only when all five exist; if any is missing, all
        // five fall back to resource ids, so the tabs never mix sources, and getPageIcon passes on
        // either a Drawable or an Integer.
        if (peopleDrawable != null && objectsDrawable != null && natureDrawable != null && placesDrawable != null && symbolsDrawable != null) {
            icons = new Drawable[]{peopleDrawable, objectsDrawable, natureDrawable, placesDrawable, symbolsDrawable};
        } else {
            icons = new Integer[]{people, objects, nature, places, symbols};
        }

        // A background resource other than the default drawable wins; with the default, the styled
        // color is applied instead.
        if (background != R.drawable.foto_emoji_ime_bg) {
            rootView.setBackgroundResource(background);
        } else {
            rootView.setBackgroundColor(backgroundColor);
        }


        View view = rootView.findViewById(R.id.foto_line_cross_spec_emoji);
        view.setBackgroundResource(splitLine);

        keyboardButton.setBackgroundResource(buttonBackground);

        backspaceButton.setBackgroundResource(buttonBackground);

        Drawable backKeyboardDrawable = ApkThemeManager.getDrawableByName("back_keyboard_icon");
        if (backKeyboardDrawable != null) {
            keyboardButton.setImageDrawable(backKeyboardDrawable);
        } else
            keyboardButton.setImageResource(keyboardIcon);

        // The backspace icon comes from the APK theme by index and falls back to the styled icon
        // when the lookup returns null.
        Drawable keyboardBackSpaceDrawable = ApkThemeManager.getDrawableByIndex(6);
        if (keyboardBackSpaceDrawable != null) {
            backspaceButton.setImageDrawable(keyboardBackSpaceDrawable);
        } else
            backspaceButton.setImageResource(backspaceIcon);


    }

    public AdEmojiView(Context context) {
        // Null attrs leave every attribute at its style default.
        this(context, null);
    }

    public AdEmojiView(Context context, AttributeSet attrs) {
        // funEmojiViewStyle is the default style attribute, with R.style.FuncationEmoji as the
        // fallback style.
        this(context, attrs, R.attr.funEmojiViewStyle);
    }

    private void initViews() {
        prefs = getContext().getSharedPreferences("emoji_preferences",
                Context.MODE_PRIVATE);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With a non-null root, inflate attaches the layout to this view and returns it, so
        // rootView is the panel itself.
        rootView = inflater.inflate(R.layout.foto_emoji_layout, this);

        // The empty listener makes the layout clickable, so taps on its bare areas are consumed
        // here.
        rootView.findViewById(R.id.emoji_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        backspaceButton = (ImageButton) rootView.findViewById(R.id.back_space);
        keyboardButton = (ImageButton) rootView.findViewById(R.id.back_keyboard);
        noticeText = (TextView) rootView.findViewById(R.id.tv_emoji_notice);

        // API 17 and up shows the pager and tabs; older versions hide them and show only the
        // notice text.
        if (Build.VERSION.SDK_INT > 16) {
            viewPager.setVisibility(View.VISIBLE);
            tabStrip.setVisibility(View.VISIBLE);
            noticeText.setVisibility(View.INVISIBLE);

            //提示文字颜色
            noticeText.setTextColor(InputView.panelTextColor);
        } else {
            viewPager.setVisibility(View.INVISIBLE);
            tabStrip.setVisibility(View.INVISIBLE);
            noticeText.setVisibility(View.VISIBLE);

            //提示文字颜色
            noticeText.setTextColor(InputView.panelTextColor);
        }


        // Page building waits 50 ms, until after the constructor has filled icons; until then the
        // buttons have no listeners.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setupPages();
            }
        }, 50);
    }

    /**
     * 填充pageView
     */
    private void setupPages() {
        pageViews = new ArrayList<>();
        // The page count follows icons.length, and page i loads CATEGORY_ARRAYS[i].
        int pageNum = icons.length;
        for (int i = 0; i < pageNum; i++) {
            String[] emojis = getResources().getStringArray(CATEGORY_ARRAYS[i]);
            RecyclerView recyclerView = (RecyclerView) View.inflate(getContext(), R.layout.foto_emoji_page_layout, null);
            GridLayoutManager lm = new GridLayoutManager(getContext(), 7);
            recyclerView.setLayoutManager(lm);

            if (i == 0) {
                // On the first page the ad item at position 0 spans all seven columns, and only
                // that page's adapter gets showAd.
                lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return position == 0 ? 7 : 1;
                    }
                });
                recyclerView.setAdapter(new EmojiGridAdapter(emojis, true));
            } else {
                recyclerView.setAdapter(new EmojiGridAdapter(emojis, false));
            }

            pageViews.add(recyclerView);
        }

        pagerAdapter = new EmojiPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setOnPageChangeListener(pageChangeListener);
        tabStrip.setViewPager(viewPager);
        tabStrip.setIndicatorColor(underlineColor);
        // Restores the saved tab, or page 0 when none is saved.
        viewPager.setCurrentItem(prefs.getInt("last_tab", 0));

        // Backspace takes three listeners: a click deletes once, a long click starts repeating and
        // the touch listener stops it.
        backspaceButton.setOnClickListener(backspaceClickListener);
        backspaceButton.setOnLongClickListener(backspaceLongClickListener);
        backspaceButton.setOnTouchListener(backspaceTouchListener);

        keyboardButton.setOnClickListener(keyboardClickListener);
    }

    public EmojiListener getEventListener() {
        return eventListener;
    }

    public void setEventListener(EmojiListener listener) {
        this.eventListener = listener;
    }

    /**
     * Serves the prebuilt grids in pageViews instead of creating views, and supplies tab icons
     * from the static icons array.
     */
    private class EmojiPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = pageViews.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The grid leaves the pager but stays in pageViews, so the same view is added again
            // later.
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object getPageIcon(int position) {
            return icons[position];
        }
    }

    class EmojiGridAdapter extends RecyclerView.Adapter<EmojiGridAdapter.EmojiViewHolder> {

        private final int TYPE_EMOJI = 0;
        private final int TYPE_AD = 1;

        private String[] emojis;
        private boolean showAd;

        /**
         * Points at the container of the most recently created ad holder; both binding and the ad
         * load callback use it.
         */
        public LinearLayout adContainer;

        public EmojiGridAdapter(String[] emojis, boolean showAd) {
            this.emojis = emojis;
            this.showAd = showAd;
        }

        @Override
        public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = null;
            switch (viewType) {
                case TYPE_EMOJI:
                    v = View.inflate(getContext(), R.layout.foto_emoji_cell, null);
                    break;
                case TYPE_AD:
                    v = View.inflate(getContext(), R.layout.foto_emoji_ad_layout, null);
                    adContainer = (LinearLayout) v.findViewById(R.id.foto_emoji_ad_container);
                    break;

            }
            return new EmojiViewHolder(v, viewType);
        }

        @Override
        public void onBindViewHolder(final EmojiViewHolder holder, int position) {
            if (holder.type == TYPE_EMOJI) {
                // Entries are hex code points. For example, "1F600" decodes to 128512 and becomes
                // a two-char surrogate pair. A non-hex entry throws NumberFormatException.
                // With showAd, the ad row comes first and the emojis follow it.
                String code = emojis[showAd ? position - 1 : position];
                String value = String.valueOf(Character.toChars(Integer.decode("0x" + code)));
                holder.textView.setText(value);
                // The tag keeps the hex code, and a click passes that code, such as "1F600",
                // rather than the rendered character.
                holder.textView.setTag(code);
                holder.textView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (eventListener != null)
                            eventListener.onEmojiClick((String) v.getTag());

                    }
                });
            } else if (holder.type == TYPE_AD) {

                // With ads disabled for the placement, the ad row is hidden.
                if (AdConfig.getInstance().isAdDisabled("YOUR_PLACEMENT_ID")) {
                    adContainer.setVisibility(GONE);
                } else {

                    // The panel's single adView is reused: it is refreshed, taken out of any
                    // former parent, and shown only if a load has succeeded; otherwise the
                    // container is hidden.
                    if (adView != null) {
                        adView.refreshAd();

                        ViewGroup parent = (ViewGroup) adView.getParent();
                        if (parent != null) {
                            // A view can have only one parent, so it must be detached before
                            // addView.
                            parent.removeAllViews();
                        }

                        if (adView.getIsLoadSuccessed()) {
                            adContainer.addView(adView);
                            adContainer.setVisibility(VISIBLE);
                        } else {
                            adContainer.setVisibility(GONE);
                        }

                    } else {
                        // The first bind creates the ad view with the application context; the
                        // container stays hidden until onAdLoaded attaches the view and shows it.
                        adView = new NativeAdViewLayout(FotoApplication.getInstance(), new BannerTransparentAdView(FotoApplication.getInstance()),
                                "YOUR_PLACEMENT_ID", 1200000, new AdLoadListener() {
                            @Override
                            public void onAdLoaded(NativeAdBase nativeAdBase) {
                                if (adContainer != null && adView != null) {
                                    // The loaded view goes into whatever container adContainer
                                    // points to when loading finishes.
                                    ViewGroup parent = (ViewGroup) adView.getParent();
                                    if (parent != null) {
                                        parent.removeAllViews();
                                    }
                                    adContainer.addView(adView);
                                    adContainer.setVisibility(VISIBLE);
                                }
                            }

                            @Override
                            public void onAdFailed(NativeAdBase nativeAdBase) {
                            }

                            @Override
                            public void onAdClicked(NativeAdBase nativeAdBase) {
                            }
                        });
                        adContainer.setVisibility(GONE);
                    }
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // With showAd, position 0 is the ad, one more item than there are emojis.
            if (showAd && position == 0)
                return TYPE_AD;
            else
                return TYPE_EMOJI;
        }

        @Override
        public int getItemCount() {
            // An array of 40 entries gives 41 items on the ad page and 40 on the other pages.
            return emojis.length + (showAd ? 1 : 0);
        }

        class EmojiViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;
            /**
             * Fixed at creation so binding branches on the holder's own type; textView stays null
             * for ad holders.
             */
            public int type;

            public EmojiViewHolder(View itemView, int viewType) {
                super(itemView);
                type = viewType;
                if (viewType == TYPE_EMOJI) {
                    textView = (TextView) itemView.findViewById(R.id.imageView);
                }
            }
        }
    }
}
