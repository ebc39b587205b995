/*
 * Shows a panel of text faces: three string arrays, each shown as a GridView page in a ViewPager
 * with an icon tab strip, and taps go to a FaceSelectionListener. Construction first inflates the
 * layout, then applies styled attributes and ApkThemeManager overrides for icons, colors and
 * buttons. The 60 ms post from initViews makes loadGrids run after that, when categoryIcons,
 * underlineColor and textColor are final. The selected tab is saved under "last_tab_face" in the
 * file EmojiView also uses. Backspace works as in EmojiView: one delete per click, and repeated
 * deletes every 50 ms while long-pressed.
 */
package com.brinedor.keyboard.emoji.ui.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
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

import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.theme.apk.ApkThemeManager;

import java.util.ArrayList;

public class FaceEmojiView extends LinearLayout {

	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private ImageButton backSpaceButton;
	private ImageButton backKeyboardButton;
	private FacePagerAdapter pagerAdapter;
	/**
	 * Holds the grids in category order. The pager adapter reads its size and pages, and it stays
	 * null until loadGrids runs.
	 */
	private ArrayList<View> gridViews;
	private FaceSelectionListener eventListener;
	private SharedPreferences prefs;
	/**
	 * Read on every getView, so the theme override set in the constructor must be in place before
	 * the grids build.
	 */
	private int textColor;
	private boolean longPressing;
	private View rootView;
	/**
	 * Bound to the looper of the thread that constructs the view, which also runs the deferred
	 * loadGrids and the backspace repeat.
	 */
	private Handler handler = new Handler();
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parentAdapter, View view,
				int position, long id) {
			String item = (String) view.getTag(view.getId());
			if (eventListener != null) {
				eventListener.onFaceSelected(item);
			}
		}
	};

	private OnClickListener backSpaceListener = new OnClickListener() {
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
	 * The first delete comes immediately, then one every 50 ms. The flag is only set when a
	 * listener exists, which is what repeatRunnable relies on.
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
	 * Returns false so normal click handling still runs. It only stops the repeat on UP or CANCEL.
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
	private Runnable repeatRunnable = new Runnable() {

		@Override
		public void run() {
			if (longPressing) {
				eventListener.onBackspace();
				handler.postDelayed(this, 50);
			}
		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int i) {
		}

		@Override
		public void onPageSelected(int i) {
			// The key differs from EmojiView's "last_tab", so each panel remembers its own tab in
			// the shared file.
			prefs.edit().putInt("last_tab_face", i).commit();
		}
	};
	private int underlineColor;
	/**
	 * Matched by index with categoryIcons, and both have three entries in the same order.
	 */
	private static final int[] categoryArrays = new int[] {
			R.array.facekeyboard_face1, R.array.facekeyboard_happy,
			R.array.facekeyboard_unhappy };
	/**
	 * Static, so the latest construction sets the icons for every instance. It holds Drawables or
	 * Integer resource ids.
	 */
	private static Object[] categoryIcons;

	public FaceEmojiView(Context context) {
		this(context, null);
	}

	public FaceEmojiView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.funFaceEmojiViewStyle);
	}

	public FaceEmojiView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Must run first because it sets rootView and the buttons used below.
		initViews();

		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.FuncationFaceEmoji, defStyle,
				R.style.FuncationFaceEmoji);

		int backgroundId = array.getResourceId(R.styleable.FuncationFaceEmoji_faceBackground,
				R.drawable.foto_emoji_ime_bg);

		int backgroundColor = array.getColor(R.styleable.FuncationFaceEmoji_faceBackgroundColor, getResources()
				.getColor(R.color.emoji_background));

		int backgroundTab = array.getResourceId(R.styleable.FuncationFaceEmoji_faceButtonBackground,
				R.drawable.foto_background_tab);

		int backKeyboardIcon = array.getResourceId(R.styleable.FuncationFaceEmoji_faceBackIcon,
				R.drawable.foto_keyboard_icon_white);

		int backSpaceIcon = array.getResourceId(R.styleable.FuncationFaceEmoji_faceBackspaceIcon,
				R.drawable.foto_sym_keyboard_delete_holo);

		int backgroundCross = array.getResourceId(R.styleable.FuncationFaceEmoji_faceCrossLine,
				R.drawable.foto_line_cross_spec);

		// Read by raw attribute index rather than a named styleable constant, each with a selector
		// drawable as fallback.
		int faceIcon = array
				.getResourceId(8,
						R.drawable.selector_facekeyboard_face);
		int happyIcon = array
				.getResourceId(9,
						R.drawable.selector_facekeyboard_happy);
		int unhappyIcon = array
				.getResourceId(10,
						R.drawable.selector_facekeyboard_unhappy);

		underlineColor = array.getColor(R.styleable.FuncationFaceEmoji_faceUnderlineColor, getResources()
				.getColor(R.color.new_gif_underline_color));

		textColor = array.getColor(R.styleable.FuncationFaceEmoji_faceTextColor,
				getResources().getColor(android.R.color.white));

		array.recycle();

		Drawable faceDrawable = ApkThemeManager
				.getDrawableByName("selector_facekeyboard_face");
		Drawable happyDrawable = ApkThemeManager
				.getDrawableByName("selector_facekeyboard_happy");
		Drawable unhappyDrawable = ApkThemeManager
				.getDrawableByName("selector_facekeyboard_unhappy");

		// Themed icons apply only when all three exist. Otherwise all three use resource ids.
		if (faceDrawable != null && happyDrawable != null
				&& unhappyDrawable != null) {
			categoryIcons = new Drawable[] { faceDrawable, happyDrawable,
					unhappyDrawable };
		} else {
			categoryIcons = new Integer[] { faceIcon, happyIcon, unhappyIcon };
		}

		// A non-default styled drawable wins. Otherwise the background color is used.
		if (backgroundId != R.drawable.foto_emoji_ime_bg) {
			rootView.setBackgroundResource(backgroundId);
		} else {
			rootView.setBackgroundColor(backgroundColor);
		}
		View crossView = rootView
				.findViewById(R.id.face_emoji_line_cross_spec);
		crossView.setBackgroundResource(backgroundCross);

		backKeyboardButton.setBackgroundResource(backgroundTab);
		backSpaceButton.setBackgroundResource(backgroundTab);

		// apply theme

		int localUnderLineColor = ApkThemeManager
				.getColorByName("underlineColor");
		// 0 means the theme has no value, so the styled colors stay. Both overrides are set before
		// the posted loadGrids builds any cell.
		if (localUnderLineColor != 0)
			underlineColor = localUnderLineColor;
		int localTextColor = ApkThemeManager.getColorByName("keyTextColor");
		if (localTextColor != 0)
			textColor = localTextColor;

		Drawable backKeyboardDrawable = ApkThemeManager
				.getDrawableByName("back_keyboard_icon");
		if (backKeyboardDrawable != null) {
			backKeyboardButton.setImageDrawable(backKeyboardDrawable);
		} else {
			backKeyboardButton.setImageResource(backKeyboardIcon);
		}

		// Themed backspace icon if one exists, otherwise the styled resource.
		Drawable backSpaceDrawable = ApkThemeManager.getDrawableByIndex(6);
		if (backSpaceDrawable != null) {
			backSpaceButton.setImageDrawable(backSpaceDrawable);
		} else {
			backSpaceButton.setImageResource(backSpaceIcon);
		}

	}

	public FaceSelectionListener getEventListener() {
		return eventListener;
	}

	private void initViews() {

		prefs = getContext().getSharedPreferences("emoji_preferences",
				Context.MODE_PRIVATE);

		// Passing this as root attaches the layout and returns this view, so rootView is this
		// FaceEmojiView.
		rootView = LayoutInflater.from(getContext()).inflate(
				R.layout.emoji_facekeyboard_layout, this);

		// The no-op listener makes the container clickable, so taps on empty space are consumed
		// here.
		rootView.findViewById(R.id.emoji_facekey).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// nop
					}
				});
		tabStrip = (PagerSlidingTabStrip) rootView
				.findViewById(R.id.face_tabs);
		viewPager = (ViewPager) rootView.findViewById(R.id.face_pager);
		backSpaceButton = (ImageButton) rootView.findViewById(R.id.back_space);
		backKeyboardButton = (ImageButton) rootView
				.findViewById(R.id.back_keyboard);
		// Deferred so it runs after the constructor has set categoryIcons, underlineColor and
		// textColor.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				loadGrids();
			}
		}, 60);
	}

	public void setEventListener(FaceSelectionListener listener) {
		eventListener = listener;
	}

	private void loadGrids() {
		gridViews = new ArrayList<View>();
		// One page per icon, with categoryArrays[i] supplying that page's faces.
		for (int i = 0, size = categoryIcons.length; i < size; i++) {
			String[] items = getResources().getStringArray(categoryArrays[i]);
			FaceGridAdapter adapter = new FaceGridAdapter(getContext(), items);
			GridView gridView = (GridView) View.inflate(getContext(),
					R.layout.foto_emoji_gridview_face, null);
			gridView.setAdapter(adapter);
			gridViews.add(gridView);
			gridView.setOnItemClickListener(itemClickListener);
		}

		pagerAdapter = new FacePagerAdapter();
		// Set before the strip is attached, so the strip can read the page count and icons.
		viewPager.setAdapter(pagerAdapter);

		tabStrip.setOnPageChangeListener(pageChangeListener);

		tabStrip.setViewPager(viewPager);
		tabStrip.setIndicatorColor(underlineColor);

		// Defaults to page 0, and ViewPager clamps an out-of-range stored index.
		viewPager.setCurrentItem(prefs.getInt("last_tab_face", 0));

		// The button listeners exist only after loadGrids runs, about 60 ms after construction.
		backSpaceButton.setOnClickListener(backSpaceListener);
		backSpaceButton.setOnLongClickListener(longClickListener);
		backSpaceButton.setOnTouchListener(touchListener);
		backKeyboardButton.setOnClickListener(backKeyboardListener);
	}

	/**
	 * The pages are the prebuilt grids, reused across add and remove, and each grid is its own
	 * page key.
	 */
	private class FacePagerAdapter extends PagerAdapter implements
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

	class FaceGridAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private String[] items;

		public FaceGridAdapter(Context context, String[] items) {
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

			if (rowView == null) {
				rowView = inflater
						.inflate(R.layout.foto_emoji_cell_textview, null);
				rowView.setTag(new FaceCellHolder((TextView) rowView));
			}

			FaceCellHolder holder = (FaceCellHolder) rowView.getTag();
			// Each face string is shown as plain text, exactly as stored in the array.
			holder.label.setText(items[position]);
			// Set on every bind because a recycled cell may come from before the color was known.
			holder.label.setTextColor(textColor);

			holder.label.setTag(holder.label.getId(), items[position]);
			// Rebound on each bind so a recycled cell reports its current face. Unlike EmojiView,
			// no analytics event is logged.
			holder.label.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (eventListener != null)
						eventListener.onFaceSelected(items[position]);

				}
			});

			return rowView;
		}
	}

	static class FaceCellHolder {
		public FaceCellHolder(TextView label) {
			this.label = label;
		}

		public TextView label;
	}

	/**
	 * onFaceSelected receives the array string exactly as it was displayed.
	 */
	public interface FaceSelectionListener {
		void onFaceSelected(String face);

		void onBackspace();

		void onBackKeyboard();
	}
}
