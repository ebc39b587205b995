/*
 * Binds a list of imoji categories into grid cells. Each cell shows the category's preview
 * thumbnail, loaded through Fresco, and its title prefixed with "# ". The adapter is also the
 * grid's click listener. A tap logs a Flurry event and passes the tapped category's identifier and
 * title to a CategoryCallback, which builds a grid for it, shows that grid, then resets.
 * setListener must be called before the first tap, since onItemClick uses the listener without a
 * null check.
 */
package com.brinedor.keyboard.emoji.ui.iemoji.imoji_activity_view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flurry.android.FlurryAgent;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.utils.DensityUtil;

import io.imoji.sdk.objects.Category;

import java.util.ArrayList;

public class ImojiGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context context;
    /**
     * Held by reference, not copied, so getCount and getView read the caller's list directly.
     */
    private ArrayList<Category> items;
    private CategoryCallback listener;
    private long lastClickTime = 0;
    private float minSize, itemSize;

    public ImojiGridAdapter(Context context, ArrayList<Category> items) {
        this.context = context;
        this.items = items;
        minSize = DensityUtil.dpToPx(60, context);
        // Fixed square edge shared by every cell's image and title, converted from dp once here
        // rather than on each getView call.
        itemSize = DensityUtil.dpToPx(95, context);
    }

    public void setListener(CategoryCallback callback) {
        this.listener = callback;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridItemHolder holder;

        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.single_category_new_imoji_gridview, parent, false);
            holder = new GridItemHolder(convertView);
        } else {
            // A recycled cell still holds the previous category's image and title; clearing them
            // keeps old content from showing while the new thumbnail loads.
            holder = (GridItemHolder) convertView.getTag();
            holder.image.setImageDrawable(null);
            holder.title.setText("");
        }

        // Image and title get the same square size, so inside the FrameLayout cell the title is
        // stacked over the thumbnail.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) itemSize, (int) itemSize);
        holder.image.setLayoutParams(params);
        holder.title.setLayoutParams(params);
        holder.image.setController(Fresco.newDraweeControllerBuilder().setUri(items.get(position).getPreviewImoji().getStandardThumbnailUri(true)).setAutoPlayAnimations(true).build());

        holder.title.setText("# " + items.get(position).getTitle());

        holder.container.setBackgroundColor(context.getResources().getColor(R.color.gridview_item_background));
        // Stores the holder on the view so the recycled branch above can fetch it; freshly
        // inflated cells get their tag only here.
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        FlurryAgent.logEvent("imoji_click");
        // The category is read through the parent's adapter rather than from items, so the
        // position is resolved by whatever adapter the grid reports.
        Category item = (Category) (parent.getAdapter().getItem(position));
        // The grid returned here goes straight to showHeader, so the callback order is always
        // build, then show, then reset.
        GridView v = listener.loadGrid(item.getIdentifier(), item.getTitle());
        listener.showHeader(v);
        listener.reset();
    }

    class GridItemHolder {
        FrameLayout container;
        SimpleDraweeView image;
        TextView title;

        GridItemHolder(View cellLayout) {
            image = (SimpleDraweeView) cellLayout.findViewById(R.id.iv_single_sticker);
            title = (TextView) cellLayout.findViewById(R.id.tv_category_title);
            container = (FrameLayout) cellLayout.findViewById(R.id.fl_single_container);
        }
    }
}
