/*
 * Keeps a scrolling row of equal-width icon tabs in step with a ViewPager. setViewPager must come
 * first: it hooks a page listener and calls notifyDataSetChanged, which reads the pager's adapter
 * to build one ImageButton per page. A page selection goes from the pager to select, which stores
 * currentPosition, marks the matching tab as selected and invalidates, and only then to the
 * optional delegate. onDraw then paints the underline under the tab at currentPosition. A tab tap
 * only calls setCurrentItem, so the highlight moves through that same pager callback.
 */
package com.brinedor.keyboard.emoji.ui.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * The tab row above a ViewPager: one icon tab per page (the adapter's IconTabProvider gives a
 * Drawable or a drawable resource id), the current page underlined in the indicator colour; a
 * tap selects that page and page changes reach the listener set here.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Returns either a Drawable or an Integer drawable resource id; any other value, including
     * null, leaves that tab without an image.
     */
    public interface IconTabProvider {
        Object getPageIcon(int position);
    }

    private final LinearLayout tabs;
    private final Paint indicatorPaint = new Paint();
    private ViewPager pager;
    /**
     * Read at each callback, so it may be set before or after setViewPager.
     */
    private ViewPager.OnPageChangeListener delegate;
    private int currentPosition;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        // ViewGroups skip onDraw by default; without this the underline is never painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(0xFF666666);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (delegate != null) {
                    delegate.onPageScrolled(position, offset, offsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
                if (delegate != null) {
                    delegate.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegate != null) {
                    delegate.onPageScrollStateChanged(state);
                }
            }
        });
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegate = listener;
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    /** Builds the tabs again from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabs.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int position = i;
            ImageButton tab = new ImageButton(getContext());
            tab.setBackgroundColor(0);
            Object icon = adapter instanceof IconTabProvider ? ((IconTabProvider) adapter).getPageIcon(i) : null;
            if (icon instanceof Drawable) {
                tab.setImageDrawable((Drawable) icon);
            } else if (icon instanceof Integer) {
                tab.setImageResource((Integer) icon);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the row equally: four pages in a 1080 px row give 270
            // px per tab.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        tabs.setGravity(Gravity.CENTER_VERTICAL);
        // Re-applies the pager's current page so the selected flags and the underline match the
        // rebuilt tabs.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        currentPosition = position;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null when currentPosition has no tab, for example before any tabs exist, and then
        // nothing is drawn.
        View tab = tabs.getChildAt(currentPosition);
        if (tab != null) {
            // Three dp in pixels: at density 2.0 the bar is 6 px tall, drawn along the bottom
            // edge.
            float height = 3 * getResources().getDisplayMetrics().density;
            canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
