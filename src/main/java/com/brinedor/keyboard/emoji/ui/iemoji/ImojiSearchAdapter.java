/*
 * Feeds a grid of Imoji search results. getView loads each result's image through a Fresco
 * controller into a recycled holder. onItemClick turns the clicked result into a thumbnail URI and
 * shares it. Clicks need the IemojiLayout set through setIemojiLayout and do nothing before that.
 * The shared ShareConstants.currentPackageName decides whether the URI goes to FakeShareActivity
 * or to IemojiShareUtil.shareGifWithListener.
 */
package com.brinedor.keyboard.emoji.ui.iemoji;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flurry.android.FlurryAgent;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.FotoApplication;
import com.brinedor.keyboard.emoji.utils.ShareConstants;

import io.imoji.sdk.objects.Imoji;
import io.imoji.sdk.objects.RenderingOptions;

import java.util.ArrayList;

/**
 * Grid over search results, each holding the Imoji to draw. Clicks start a share or a Messenger
 * hand-off.
 */
public class ImojiSearchAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private ArrayList<io.imoji.sdk.grid.components.SearchResult> imojis;
    private Context context;
    /**
     * Null until setIemojiLayout is called. onItemClick checks it first and ignores clicks while
     * it is null.
     */
    private IemojiLayout listener;

    public ImojiSearchAdapter(Context context, ArrayList<io.imoji.sdk.grid.components.SearchResult> imojis) {
        this.context = context;
        this.imojis = imojis;
    }

    public void setIemojiLayout(IemojiLayout listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return imojis.size();
    }

    @Override
    public Object getItem(int position) {
        return imojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ImojiViewHolder holder = null;
        // The holder is stored as the view's tag after binding, so a recycled convertView already
        // carries one. The old image and title are cleared before the new image loads.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.single_category_imoji_gridview, parent, false);
            holder = new ImojiViewHolder(convertView);
        } else {
            holder = (ImojiViewHolder) convertView.getTag();
            holder.image.setImageDrawable(null);
            holder.title.setText("");
        }
        // Each SearchResult wraps the Imoji that is drawn. The title view is left empty.
        Imoji imoji = imojis.get(position).getImoji();
        Uri uri = null;
        // hasAnimationCapability() decides which of the two URI forms is used. Either way, Fresco
        // autoplays animated results.
        if (imoji.hasAnimationCapability()) {
            uri = imoji.getStandardThumbnailUri(true);
        } else {
            uri = imoji.urlForRenderingOption(FotoApplication.getInstance().getDefaultRenderingOptions());
        }

        // Each bind builds a new controller, which replaces the previous request on a recycled
        // view.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();

        holder.image.setController(controller);

        convertView.setTag(holder);

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // The item is read through the grid's own adapter and cast to SearchResult. Any other
            // item type throws ClassCastException here.
            Imoji imoji = ((io.imoji.sdk.grid.components.SearchResult) parent.getAdapter().getItem(position)).getImoji();
            // A null URI ends the click: nothing is shared and no event is logged.
            Uri gifUri = FotoApplication.getInstance().getImojiUri(imoji, RenderingOptions.Size.Thumbnail);
            if (gifUri != null) {
                if (ShareConstants.currentPackageName.equals(IemojiShareUtil.messengerPackage)) {
                    Intent intent = new Intent(context, FakeShareActivity.class);
                    // CLEAR_TASK takes effect only together with NEW_TASK, added next, and clears
                    // any existing task for FakeShareActivity before it starts.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // NEW_TASK lets a non-Activity context start the activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("share_imoji_url",gifUri.toString());
                    context.startActivity(intent);
                } else {
                    // The listener is taken from the IemojiLayout at click time, so a change made
                    // there is picked up without resetting this adapter.
                    IemojiShareUtil.shareGifWithListener(context, gifUri.toString(), listener.getIemojiListener());
                }
                // The event is logged for both branches, but only when a URI was found.
                FlurryAgent.logEvent("imoji_click");
            }
        }
    }

    class ImojiViewHolder {
        SimpleDraweeView image;
        TextView title;

        ImojiViewHolder(View convertView) {
            image = (SimpleDraweeView) convertView.findViewById(R.id.iv_single_sticker);
            title = (TextView) convertView.findViewById(R.id.tv_category_title);
        }
    }

}
