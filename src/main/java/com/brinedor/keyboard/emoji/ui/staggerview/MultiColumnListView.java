package com.brinedor.keyboard.emoji.ui.staggerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A list laid out in columns (two unless the layout sets numColumns).
 */
public class MultiColumnListView extends GridView {

    public MultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getNumColumns() == AUTO_FIT) {
            setNumColumns(2);
        }
    }
}
