/*
 * Adapter and click handler for the category grid. It shows one cell per Category, with its
 * preview imoji and a "# title" label, plus a final refresh cell. Tapping a category asks the
 * IemojiView callback for a search grid, attaches it, and puts the host into its child state with
 * the spinner on. Tapping refresh asks the callback to refill the shared list, at most once every
 * five seconds. setCategoryCallback must be called before any click, because both branches use it.
 */
package com.brinedor.keyboard.emoji.ui.iemoji;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.latin.InputView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flurry.android.FlurryAgent;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.FotoApplication;
import com.brinedor.keyboard.emoji.utils.DensityUtil;

import io.imoji.sdk.objects.Imoji;
import io.imoji.sdk.objects.Category;

import java.util.ArrayList;

public class ImojiGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * Starts at 0, so the first refresh always passes the five-second check.
     */
    private long lastRefreshTime = 0;
    private float smallSize;
    private float itemSize;
    private Context context;
    private ArrayList<Category> items;
    private IemojiLayout host;
    private IemojiView categoryCallback;
    private IemojiLayout.IemojiListener listener;
    public ImojiGridAdapter(Context context, ArrayList<Category> categoryItems, IemojiLayout host) {
        this.context = context;
        items = categoryItems;
        this.host = host;
        // Pixel sizes are worked out once: 62 dp for category cells, 30 dp for the refresh icon.
        smallSize = DensityUtil.dpToPx(30,this.context);
        itemSize = DensityUtil.dpToPx(62,this.context);
    }

    public void setCategoryCallback(IemojiView iemojiCallbacks) {
        this.categoryCallback = iemojiCallbacks;
    }

    public void setListener(IemojiLayout.IemojiListener listener) {
        this.listener = listener;
    }

    // the last cell is the refresh button
    @Override
    public int getCount() {
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The position just past the last category is the refresh cell, which has no item.
        if (position == items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.single_category_imoji_gridview, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            // Recycled cells are cleared so the previous image or title doesn't show while the new
            // one loads.
            holder = (ViewHolder)convertView.getTag();
            holder.image.setImageDrawable(null);
            holder.title.setText("");
        }
        // Full size is set on every call, so a recycled refresh cell grows back before the branch
        // below shrinks it again.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)itemSize,(int)itemSize);
        holder.image.setLayoutParams(lp);
        holder.title.setLayoutParams(lp);
        if (position == items.size()) {
            lp = new FrameLayout.LayoutParams((int)smallSize,(int)smallSize);
            holder.image.setLayoutParams(lp);
            holder.title.setLayoutParams(lp);
            int color = InputView.panelTextColor;
            // Mutated, so the tint stays on this cell's copy and not on the shared icon state.
            Drawable drawable = context.getResources().getDrawable(R.drawable.refresh_icon).mutate();
            // A zero InputView.panelTextColor leaves the icon untinted; any other value multiplies it.
            if (color != 0) {
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            }
            holder.image.setImageDrawable(drawable);
        } else {

            Imoji imoji = items.get(position).getPreviewImoji();
            Uri uri;
            // Animated imojis use the animated thumbnail; others are rendered with the app's
            // default rendering options.
            if (imoji.hasAnimationCapability()) {
                uri = imoji.getStandardThumbnailUri(true);
            } else {
                uri = imoji.urlForRenderingOption(FotoApplication.getInstance().getDefaultRenderingOptions());
            }
            AbstractDraweeController abstractDraweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true)
                    .build();
            ((SimpleDraweeView) holder.image).setController(abstractDraweeController);
            holder.title.setText("# " + items.get(position).getTitle());
            int color = InputView.panelTextColor;
            if (color != 0) {
                holder.title.setTextColor(color);
            }
        }
        // The holder is stored on the view so that a recycled cell finds it again.
        convertView.setTag(holder);

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FlurryAgent.logEvent("imoji_click");
        // The last position is the refresh cell, because getCount adds one past the categories.
        if (position == parent.getAdapter().getCount() - 1) {
            // refreshing is allowed at most once every five seconds
            if (System.currentTimeMillis() - lastRefreshTime > 5 * 1000) {
                // A tap 3000 ms after the last refresh shows the timeout toast; one at 6000 ms
                // refreshes and resets the clock.
                lastRefreshTime = System.currentTimeMillis();
                // The adapter passes itself, so the callback can notify it once the shared list is
                // refilled.
                categoryCallback.refreshTrending((ImojiGridAdapter)parent.getAdapter());
                startSpin(view);
                IemojiShareUtil.clearImageCaches();
            } else {
                Toast.makeText(context, R.string.toast_timeout, Toast.LENGTH_SHORT).show();
            }
        } else {
            Category item = (Category)parent.getAdapter().getItem(position);
            // The category identifier is the search term for the result grid.
            GridView gridView = categoryCallback.findGridView(item.getIdentifier());
            categoryCallback.attachView(gridView);
            if (host != null) {
                host.enterChildTag();
                host.setProgressVisible(true);
            }
        }
    }

    private void startSpin(View view) {
        view.clearAnimation();
        // One counter-clockwise turn about the cell's centre over one second, slowing toward the
        // end; fillAfter keeps the final state.
        RotateAnimation anim = new RotateAnimation(0f, -360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setFillAfter(true);
        anim.setDuration(1000);
        anim.setInterpolator(new DecelerateInterpolator(3));
        view.startAnimation(anim);
    }

    class ViewHolder {
        SimpleDraweeView image;
        TextView title;

        ViewHolder(View view) {
            // The image view must be a SimpleDraweeView, because getView sets a Fresco controller
            // on it.
            image = (SimpleDraweeView)view.findViewById(R.id.iv_single_sticker);
            title = (TextView)view.findViewById(R.id.tv_category_title);
        }
    }
}
