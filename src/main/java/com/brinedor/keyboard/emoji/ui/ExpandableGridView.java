package com.brinedor.keyboard.emoji.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that can grow its height to show all of its cells.
 */
public class ExpandableGridView extends GridView {
    /**
     * Starts expanded, so the grid grows to full height until setExpanded(false) is called.
     */
    boolean expanded = true;

    @SuppressWarnings("unused")
    public ExpandableGridView(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public ExpandableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableGridView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Is the GridView expanded or not
     *
     * @return expanded or not
     */
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isExpanded()) {
            // Calculate entire height by providing a very large height hint.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(536870911,
                    MeasureSpec.AT_MOST));
            // Writing the measured height into the LayoutParams makes the parent give the grid its
            // full height. It needs LayoutParams, so the view must already be in a parent.
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Sets whether or not this GridView expands its height.
     *
     * @param isExpanded true to expand its height to accommodate
     *                          all elements, false to behave as a
     *                          normal GridView
     */
    public void setExpanded(boolean isExpanded) {
        this.expanded = isExpanded;
    }
}
