/*
 * Hooks a category grid uses to hand a tapped category to its host, which builds, shows and resets
 * views.
 */
package com.brinedor.keyboard.emoji.ui.iemoji.imoji_activity_view;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

public interface CategoryCallback {
    public GridView loadGrid(String eventId, String name);

    public void reset();

    public void showHeader(View view);

    public void onAdapterBound(BaseAdapter adapter);
}
