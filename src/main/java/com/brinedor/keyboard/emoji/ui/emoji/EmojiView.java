/*
 * Shows a vertical emoji panel: each category is a string array of hex code points, built into a
 * GridView page in a ViewPager with an icon tab strip, and taps go to an EmojiSelectionListener.
 * The constructor calls initViews to inflate the layout and find the widgets. It then applies
 * styled attributes and overrides from ApkThemeManager. initViews posts loadGrids for 60 ms later,
 * so loadGrids sees the categoryIcons and underlineColor that the constructor set. The selected
 * tab is saved under "last_tab" and restored on the next build. A backspace click deletes once,
 * and a long press keeps deleting until the finger lifts.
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
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.InputView;
import com.flurry.android.FlurryAgent;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.theme.apk.ApkThemeManager;

import java.util.ArrayList;

public class EmojiView extends LinearLayout {
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private ImageButton backSpaceButton;
	private ImageButton backKeyboardButton;
	private EmojiPagerAdapter pagerAdapter;
	private ArrayList<GridView> gridViews;
	private EmojiSelectionListener eventListener;
	private SharedPreferences prefs;

	/**
	 * Set when a long press starts and cleared on touch up or cancel. repeatRunnable checks it on
	 * each tick, so clearing it also stops a tick that is already running.
	 */
	private boolean longPressing;
	private View rootView;
	private TextView noticeView;
	/**
	 * Bound to the main looper, so the deferred loadGrids and the backspace repeat both run on the
	 * UI thread.
	 */
	private Handler handler = new Handler(getContext().getMainLooper());
	/**
	 * Reads the raw code point string that getView stores under a tag keyed by the cell's own id.
	 * It is null for a view that was never bound.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			String item = (String) v.getTag(v.getId());
			if (eventListener != null) {
				eventListener.onEmojiSelected(item);
				FlurryAgent.logEvent("emoji_face_click");
			}
		}

	};

	private AdapterView.OnItemClickListener silentItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			String item = (String) v.getTag(v.getId());
			if (eventListener != null) {
				eventListener.onEmojiSelected(item);
			}
		}

	};

	private OnClickListener backspaceListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (eventListener != null) {
				eventListener.onBackspace();
			}
		}
	};
	private OnClickListener backKeyboardListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (eventListener != null) {
				eventListener.onBackKeyboard();
			}

		}

	};
	/**
	 * Posting repeatRunnable deletes once at once and then every 50 ms, so holding for a second
	 * after the long press adds about 20 deletes. The flag is only set while a listener exists,
	 * which is what lets repeatRunnable call it without a null check.
	 */
	private OnLongClickListener longClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (eventListener != null) {
				longPressing = true;
				handler.post(repeatRunnable);
			}
			// Consumed, so releasing the button fires no extra click.
			return true;
		}
	};
	/**
	 * Returns false so the button's own click and long-click detection still see every event. Its
	 * only role is to end the repeat.
	 */
	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
					&& longPressing) {
				longPressing = false;
				handler.removeCallbacks(repeatRunnable);
			}
			return false;
		}
	};
	/**
	 * Reschedules itself. removeCallbacks in touchListener drops the pending tick, and the flag
	 * check covers a tick that has already started.
	 */
	private Runnable repeatRunnable = new Runnable() {

		@Override
		public void run() {
			if (longPressing) {
				eventListener.onBackspace();
				handler.postDelayed(this, 50);
			}
		}
	};

	public EmojiSelectionListener getEventListener() {
		return eventListener;
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int i) {
		}

		@Override
		public void onPageSelected(int i) {
			// commit writes synchronously, and loadGrids reads this index back when a later
			// instance builds its pages.
			prefs.edit().putInt("last_tab", i).commit();
		}
	};
	private int underlineColor;
	/**
	 * loadGrids pairs categoryArrays[i] with categoryIcons[i] for every icon index, so both arrays
	 * need the same five entries in the same order.
	 */
	private static final int[] categoryArrays = new int[] {
			R.array.foto_emoji_faces, R.array.foto_emoji_objects,
			R.array.foto_emoji_nature, R.array.foto_emoji_places,
			R.array.foto_emoji_symbols };

	/**
	 * Static, so each construction replaces the icons seen by every instance. It holds either
	 * Drawables or Integer resource ids, and getPageIcon passes either one through to the tab
	 * strip.
	 */
	private static Object[] categoryIcons;

	public EmojiView(Context context) {
		this(context, null);
	}

	public EmojiView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.funEmojiViewStyle);
	}

	public EmojiView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setOrientation(LinearLayout.VERTICAL);

		// Must come first because it fills rootView and the button fields used below.
		initViews();

		// Each value comes from the XML attrs, then the theme attribute defStyle, then the
		// FuncationEmoji style, and finally the default given in each get call.
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.FuncationEmoji, defStyle, R.style.FuncationEmoji);

		int backgroundId = array.getResourceId(R.styleable.FuncationEmoji_emojiBackground,
				R.drawable.foto_emoji_ime_bg);

		int backgroundColor = array.getColor(R.styleable.FuncationEmoji_emojiBackgroundColor,
				getResources().getColor(R.color.emoji_background));

		int backgroundTab = array.getResourceId(R.styleable.FuncationEmoji_emojiButtonBackground,
				R.drawable.foto_background_tab);
		int backKeyboardIconRes = array.getResourceId(R.styleable.FuncationEmoji_emojiBackKeyboardIcon,
				R.drawable.foto_keyboard_icon_white);
		int backSpaceIconRes = array.getResourceId(R.styleable.FuncationEmoji_emojiBackspaceIcon,
				R.drawable.foto_sym_keyboard_delete_holo);

		int backgroundCross = array.getResourceId(R.styleable.FuncationEmoji_emojiSplitLine,
				R.drawable.foto_line_cross_spec);
		underlineColor = array.getColor(R.styleable.FuncationEmoji_emojiUnderlineColor, getResources()
				.getColor(R.color.new_gif_underline_color));

		int peopleIcon = array.getResourceId(R.styleable.FuncationEmoji_emojiPeopleIcon,
				R.drawable.ic_emoji_people_light);
		int objectsIcon = array.getResourceId(R.styleable.FuncationEmoji_emojiObjectsIcon,
				R.drawable.ic_emoji_objects_light);
		int natureIcon = array.getResourceId(R.styleable.FuncationEmoji_emojiNatureIcon,
				R.drawable.ic_emoji_nature_light);
		int placesIcon = array.getResourceId(R.styleable.FuncationEmoji_emojiPlacesIcon,
				R.drawable.ic_emoji_places_light);
		int symbolsIcon = array.getResourceId(R.styleable.FuncationEmoji_emojiSymbolsIcon,
				R.drawable.ic_emoji_symbols_light);

		array.recycle();

		// apply theme
		int localUnderLineColor = ApkThemeManager
				.getColorByName("underlineColor");
		// A themed value of 0 counts as absent, so the styled underlineColor stays.
		if (localUnderLineColor != 0)
			underlineColor = localUnderLineColor;

		Drawable peopleDrawable = ApkThemeManager.getDrawableByName("ic_emoji_people"
				+ "_" + "light");
		Drawable objectsDrawable = ApkThemeManager.getDrawableByName("ic_emoji_objects"
				+ "_" + "light");
		Drawable natureDrawable = ApkThemeManager
				.getDrawableByName("ic_emoji_nature" + "_" + "light");
		Drawable placesDrawable = ApkThemeManager.getDrawableByName("ic_emoji_places"
				+ "_" + "light");
		Drawable symbolDrawable = ApkThemeManager
				.getDrawableByName("ic_emoji_symbols" + "_" + "light");

		// Themed icons are used only when all five exist. Otherwise all five fall back to resource
		// ids, so the two sources are never mixed.
		if (peopleDrawable != null && objectsDrawable != null && natureDrawable != null
				&& placesDrawable != null && symbolDrawable != null) {
			categoryIcons = new Drawable[] { peopleDrawable, objectsDrawable, natureDrawable,
					placesDrawable, symbolDrawable };
		} else {
			categoryIcons = new Integer[] { peopleIcon, objectsIcon, natureIcon,
					placesIcon, symbolsIcon };
		}
		// end apply theme

		if (backgroundId != R.drawable.foto_emoji_ime_bg) {
			rootView.setBackgroundResource(backgroundId);
		} else {
			rootView.setBackgroundColor(backgroundColor);
		}
		View crossView = rootView.findViewById(R.id.foto_line_cross_spec_emoji);
		crossView.setBackgroundResource(backgroundCross);

		backKeyboardButton.setBackgroundResource(backgroundTab);
		backSpaceButton.setBackgroundResource(backgroundTab);

		Drawable backKeyboardDrawable = ApkThemeManager
				.getDrawableByName("back_keyboard_icon");
		if (backKeyboardDrawable != null) {
			backKeyboardButton.setImageDrawable(backKeyboardDrawable);
		} else {
			backKeyboardButton.setImageResource(backKeyboardIconRes);
		}

		// Themed backspace icon if one exists, otherwise the styled resource.
		Drawable backSpaceDrawable = ApkThemeManager.getDrawableByIndex(6);
		if (backSpaceDrawable != null) {
			backSpaceButton.setImageDrawable(backSpaceDrawable);
		} else {
			backSpaceButton.setImageResource(backSpaceIconRes);
		}

	}

	private void initViews() {

		// FaceEmojiView uses this same preferences file, but it stores its tab under a different
		// key.
		prefs = getContext().getSharedPreferences("emoji_preferences",
				Context.MODE_PRIVATE);

		// With this as root, inflate attaches the layout's children to this view and returns this
		// view, so rootView is this EmojiView itself.
		rootView = LayoutInflater.from(getContext()).inflate(
				R.layout.foto_emoji_layout, this);
	

		// A click listener, even a no-op one, makes the container clickable, so taps on empty
		// space stop here instead of reaching views below.
		rootView.findViewById(R.id.emoji_layout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// nop
					}
				});

		tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		backSpaceButton = (ImageButton) rootView.findViewById(R.id.back_space);
		backKeyboardButton = (ImageButton) rootView
				.findViewById(R.id.back_keyboard);
		noticeView = (TextView) rootView.findViewById(R.id.tv_emoji_notice);
		// On API 17 and up the pager and tabs show. On 16 or below only the notice text shows.
		// INVISIBLE keeps the hidden views' space, and the grids are still built either way.
		if (Build.VERSION.SDK_INT > 16) {
			viewPager.setVisibility(View.VISIBLE);
			tabStrip.setVisibility(View.VISIBLE);
			noticeView.setVisibility(View.INVISIBLE);

			noticeView.setTextColor(InputView.panelTextColor);

		} else {
			viewPager.setVisibility(View.INVISIBLE);
			tabStrip.setVisibility(View.INVISIBLE);
			noticeView.setVisibility(View.VISIBLE);
			noticeView.setTextColor(InputView.panelTextColor);
		}
		// The delay puts loadGrids after the constructor returns, when categoryIcons and
		// underlineColor hold their final values.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				loadGrids();
			}
		}, 60);

	}

	private void loadGrids() {
		gridViews = new ArrayList<GridView>();
		for (int i = 0, size = categoryIcons.length; i < size; i++) {
			String[] items = getResources().getStringArray(categoryArrays[i]);
			EmojiGridAdapter adapter = new EmojiGridAdapter(getContext(), items);
			// Inflated without a parent because the pager adapter adds it to and removes it from
			// the pager.
			GridView gridView = (GridView) View.inflate(getContext(),
					R.layout.foto_emoji_gridview, null);
			gridView.setAdapter(adapter);
			gridViews.add(gridView);
			gridView.setOnItemClickListener(itemClickListener);
		}

		// The adapter is set before setViewPager so the strip can read the page count and icons
		// from it.
		pagerAdapter = new EmojiPagerAdapter();
		viewPager.setAdapter(pagerAdapter);

		tabStrip.setOnPageChangeListener(pageChangeListener);

		tabStrip.setViewPager(viewPager);
		tabStrip.setIndicatorColor(underlineColor);

		// Defaults to page 0, and ViewPager clamps an index that is out of range for the current
		// pages.
		viewPager.setCurrentItem(prefs.getInt("last_tab", 0));

		// The button listeners are attached only here, so the buttons do nothing until the grids
		// have loaded.
		backSpaceButton.setOnClickListener(backspaceListener);
		backSpaceButton.setOnLongClickListener(longClickListener);
		backSpaceButton.setOnTouchListener(touchListener);
		backKeyboardButton.setOnClickListener(backKeyboardListener);
	}

	public void setEventListener(EmojiSelectionListener listener) {
		eventListener = listener;
	}

	public interface EmojiSelectionListener {
		void onEmojiSelected(String emoji);

		void onBackspace();
		void onBackKeyboard();
	}

	/**
	 * Pages are the prebuilt grids kept in gridViews for the view's lifetime. instantiateItem
	 * re-adds the same grid and returns it as the page key, which is why isViewFromObject compares
	 * by identity.
	 */
	private class EmojiPagerAdapter extends PagerAdapter implements
			PagerSlidingTabStrip.IconTabProvider {

		@Override
		public int getCount() {
			return gridViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = gridViews.get(position);
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(gridViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object getPageIcon(int position) {
			return categoryIcons[position];
		}

	}

	/**
	 * The cell layout's root is the TextView itself, as the cast in getView shows.
	 */
	static class EmojiCellHolder {
		public EmojiCellHolder(TextView label) {
			this.label = label;
		}

		public TextView label;
	}

	class EmojiGridAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private String[] items;

		public EmojiGridAdapter(Context context, String[] items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View rowView = convertView;

			// A holder is created only for a freshly inflated cell. A recycled convertView keeps
			// the one it already has.
			if (rowView == null) {
				rowView = inflater.inflate(R.layout.foto_emoji_cell, null);
				rowView.setTag(new EmojiCellHolder((TextView) rowView));
			}

			EmojiCellHolder holder = (EmojiCellHolder) rowView.getTag();
			@SuppressWarnings("unused")
			int resId = getResources().getIdentifier(
					"emoji_u" + items[position], "drawable",
					getContext().getPackageName());
			// Each item is a hex code point with no prefix. For example, "1f600" decodes to
			// 0x1F600 = 128512, which is above 0xFFFF, so toChars returns a two-char surrogate
			// pair, while "263a" gives one char. An item that isn't hex throws
			// NumberFormatException.
			String emoji = String.valueOf(Character.toChars(Integer
					.decode("0x" + items[position])));
			holder.label.setText(emoji);
			// Listeners receive this hex string, not the rendered character.
			holder.label.setTag(holder.label.getId(), items[position]);
			// The listener is rebound on every getView, so a recycled cell reports its current
			// item rather than the item it showed before. The cell takes the tap before the grid's
			// item listener can, so it logs the click as that listener does.
			holder.label.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (eventListener != null) {
						eventListener.onEmojiSelected(items[position]);
						FlurryAgent.logEvent("emoji_face_click");
					}

				}
			});

			return rowView;
		}
	}
}
