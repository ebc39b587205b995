/*
 * Binds imoji search results into grid cells that show each result's thumbnail, and acts as the
 * grid's click listener. In MANNUAL mode, a tap opens ShareOptionActivity for the tapped result.
 * In AUTO mode, which is the default, taps on the first three positions are ignored and later
 * positions are shifted back by three to index the list. With setUseWebView(true), an AUTO-mode
 * tap shares the full-size image to Messenger instead of opening the activity.
 */
package com.brinedor.keyboard.emoji.ui.iemoji.imoji_activity_view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flurry.android.FlurryAgent;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.ui.iemoji.IemojiShareUtil;

import io.imoji.sdk.grid.components.SearchResult;

import java.util.ArrayList;

public class ImojiShareAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private Context context;
    private ArrayList<SearchResult> items;
    /**
     * Only read in AUTO mode, where true sends the tap to IemojiShareUtil instead of
     * ShareOptionActivity.
     */
    private boolean useWebView = false;
    /**
     * Decides how onItemClick maps a tapped position to a result; stays AUTO unless setMode is
     * called.
     */
    private ImojiCategoryLayoutNew.DisplayMode mode = ImojiCategoryLayoutNew.DisplayMode.AUTO;

    public ImojiShareAdapter(Context mContext, ArrayList<SearchResult> items) {
        this.context = mContext;
        this.items = items;
    }

    public void setUseWebView(boolean flag) {
        this.useWebView = flag;
    }

    public void setMode(ImojiCategoryLayoutNew.DisplayMode mode) {
        this.mode = mode;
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
        ShareItemHolder holder;
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.single_category_new_imoji_gridview, parent, false);
            holder = new ShareItemHolder(convertView);
        } else {
            // A recycled cell is cleared of the previous result's image and title before the new
            // thumbnail is requested.
            holder = (ShareItemHolder) convertView.getTag();
            holder.image.setImageDrawable(null);
            holder.title.setText("");
        }
        // The title is cleared but never set here, so cells show only the thumbnail.
        holder.image.setController(Fresco.newDraweeControllerBuilder().setUri(items.get(position).getImoji().getStandardThumbnailUri(true)).setAutoPlayAnimations(true).build());
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchResult item = null;
        // MANNUAL positions index items directly: tapping position 2 opens items.get(2).
        if (mode == ImojiCategoryLayoutNew.DisplayMode.MANNUAL) {
            item = items.get(position);
        } else if (mode == ImojiCategoryLayoutNew.DisplayMode.AUTO) {
            // the first three cells belong to the grid header
            if (position < 3)
                return;

            FlurryAgent.logEvent("imoji_click");
            // Position 3 maps to items.get(0) and position 4 to items.get(1), so the last position
            // that can be tapped is items.size() + 2.
            item = items.get(position - 3);
            if (useWebView) {
                // The context is cast to Activity here; the return skips the ShareOptionActivity
                // launch below.
                IemojiShareUtil.shareGifToMessenger((Activity) context, item.getImoji().getFullSizeUri().toString());
                return;
            }
        }
        Intent intent = new Intent(context, ShareOptionActivity.class);
        // The activity receives the tapped Imoji under the shared_imoji key.
        intent.putExtra("shared_imoji", item.getImoji());
        context.startActivity(intent);
        Log.e("onCliked", "" + position);
    }

    /**
     * Caches the cell's image and title views so recycled cells skip findViewById.
     */
    class ShareItemHolder {
        SimpleDraweeView image;
        TextView title;

        ShareItemHolder(View cellLayout) {
            image = (SimpleDraweeView) cellLayout.findViewById(R.id.iv_single_sticker);
            title = (TextView) cellLayout.findViewById(R.id.tv_category_title);
        }
    }
}
