/*
 * Backs a ViewPager with a fixed list of prebuilt page views and gives the tab strip one icon
 * object per page, matched by index, so items and views must hold the same pages in the same
 * order.
 */
package com.brinedor.keyboard.emoji.ui.iemoji;

import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.brinedor.keyboard.emoji.ui.emoji.PagerSlidingTabStrip;

import java.util.List;

public class IemojiPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
    private List<View> views;
    private List<Object> items;
    private Handler handler;

    public IemojiPagerAdapter(List<Object> items, List<View> views, Handler handler) {
        this.items = items;
        this.views = views;
        this.handler = handler;
    }

    @Override
    public Object getPageIcon(int position) {
        // items has no length check of its own: the page count comes from views, so items needs at
        // least as many entries or this throws IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public int getCount() {
        return this.views.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt when stickers are added, so no page keeps its place.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The page view is only attached here. The same View object is returned as the page key,
        // which is why isViewFromObject compares by identity.
        View v = views.get(position);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page's own view is removed: the views list may have been rebuilt since.
        container.removeView((View) object);
    }
}
