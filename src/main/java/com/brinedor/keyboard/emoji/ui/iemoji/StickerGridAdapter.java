/*
 * Shows featured Imoji stickers in a grid with one extra cell after the last sticker that acts as
 * refresh. position == imojis.size() marks that cell in getItem and getView, and getCount() - 1
 * marks it in onItemClick. A sticker click shares its thumbnail URI the way the search grid does.
 * A refresh click, accepted at most once per five seconds, refetches featured imojis into the same
 * list, spins the button and clears Fresco's caches. The refresh changes the constructor's list in
 * place, so that list must be mutable.
 */
package com.brinedor.keyboard.emoji.ui.iemoji;

import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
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
import com.brinedor.keyboard.emoji.utils.ShareConstants;

import io.imoji.sdk.objects.Imoji;
import io.imoji.sdk.objects.RenderingOptions;

import java.util.List;

/**
 * Sticker grid whose last cell is a refresh button.
 */
public class StickerGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private List<Imoji> imojis;
    private Context context;
    private IemojiLayout.IemojiListener listener;

    /**
     * Pixel sizes computed once from 30dp and 62dp. The refresh icon uses the small size and
     * stickers use the large one.
     */
    private float smallSize;
    private float largeSize;

    public StickerGridAdapter(Context context, List<Imoji> imojis, IemojiLayout.IemojiListener listener) {
        this.context = context;
        this.imojis = imojis;
        this.listener = listener;
        this.smallSize = DensityUtil.dpToPx(30.f, this.context);
        this.largeSize = DensityUtil.dpToPx(62.f, this.context);
    }

    @Override
    public int getCount() {
        // A null list shows no cells, not even refresh. Example: 30 stickers give 31 cells, and
        // position 30 is the refresh cell.
        return imojis == null ? 0 : imojis.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The refresh cell has no item behind it, so it returns null.
        if (position == this.imojis.size()) {
            return null;
        }
        return imojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        StickerViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.imageview_single_sticker, parent, false);
            holder = new StickerViewHolder(convertView);
        } else {
            // A recycled view may have been the refresh cell, whose title was hidden, so the title
            // is shown again here.
            holder = (StickerViewHolder) convertView.getTag();
            holder.image.setImageDrawable(null);
            holder.title.setVisibility(View.VISIBLE);
        }
        // The size is reset on every bind because a recycled view may still have the refresh
        // cell's small size.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)this.largeSize,(int)this.largeSize);
        holder.image.setLayoutParams(layoutParams);
        if (position == this.imojis.size()) {
            layoutParams = new LinearLayout.LayoutParams((int)this.smallSize,(int)this.smallSize);
            holder.image.setLayoutParams(layoutParams);

            Drawable refreshIcon = this.context.getResources().getDrawable(R.drawable.refresh_icon) ;
            // MULTIPLY tints the icon with the panel text color, the same color the sticker titles
            // get below.
            refreshIcon.setColorFilter(new PorterDuffColorFilter(InputView.panelTextColor, PorterDuff.Mode.MULTIPLY));

            holder.image.setImageDrawable(refreshIcon);

            holder.title.setVisibility(View.GONE);
        } else {

            Imoji imoji = imojis.get(position);
            Uri uri = null;
            if (imoji.hasAnimationCapability()) {
                uri = imoji.getStandardThumbnailUri(true);
            } else {
                uri = imoji.urlForRenderingOption(FotoApplication.getInstance().getDefaultRenderingOptions());
            }

            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true)
                    .build();

            holder.image.setController(controller);
            // The first tag becomes the title. A sticker with an empty tag list throws
            // IndexOutOfBoundsException here.
            holder.title.setText((CharSequence) imoji.getTags().get(0));
            holder.title.setTextColor(InputView.panelTextColor);
        }
        convertView.setTag(holder);

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FlurryAgent.logEvent("imoji_click");
        // getCount() - 1 equals imojis.size(), the refresh cell. With a null list there are no
        // cells, so no click reaches this line.
        if (position == getCount() - 1) {

            // lastClickTime starts at 0, so the first refresh always passes. Example: after a
            // refresh at time t, a click at t+3000 ms shows the timeout toast and leaves the timer
            // unchanged; a click at t+5001 ms refreshes.
            if (System.currentTimeMillis() - lastClickTime > 5000) {
                lastClickTime = System.currentTimeMillis();
                refreshImojis();
                startRotateAnimation(view);
                // The caches are cleared while the fetch is still running, so images shown or
                // shared afterwards are downloaded again.
                IemojiShareUtil.clearImageCaches();

            } else {
                Toast.makeText(context, R.string.toast_timeout, Toast.LENGTH_SHORT).show();
            }

        } else {
            if (this.imojis != null) {
                // Here position is below imojis.size(), so it indexes a real sticker.
                Imoji imoji = this.imojis.get(position);
                Uri gifUri = FotoApplication.getInstance().getImojiUri(imoji, RenderingOptions.Size.Thumbnail);
                if (gifUri != null) {
                    if (ShareConstants.currentPackageName.equals(IemojiShareUtil.messengerPackage)) {
                        Intent intent = new Intent(context, FakeShareActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("share_imoji_url", gifUri.toString());
                        context.startActivity(intent);
                    } else {
                        // The listener given to the constructor is passed through unchanged. The
                        // click event was already logged above for both sticker and refresh
                        // clicks.
                        IemojiShareUtil.shareGifWithListener(context, gifUri.toString(), listener);
                    }
                }
            }
        }
    }

    class StickerViewHolder {
        SimpleDraweeView image;
        TextView title;

        StickerViewHolder(View convertView) {
            this.image = (SimpleDraweeView) convertView.findViewById(R.id.iv_single_sticker);
            this.title = (TextView) convertView.findViewById(R.id.tv_single_title);
        }
    }

    /**
     * Time of the last accepted refresh, in milliseconds. It is updated only when a refresh runs.
     */
    private long lastClickTime = 0;

    /**
     * Rotates the view once counter-clockwise about its centre over one second, slowing toward the
     * end. clearAnimation first stops a spin already running, so each accepted click starts again
     * from 0 degrees.
     */
    private void startRotateAnimation(View v) {

        v.clearAnimation();
        RotateAnimation animation = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setDuration(1000);
        animation.setInterpolator(new DecelerateInterpolator(3.f));
        v.startAnimation(animation);
    }

    /**
     * Opens a new SDK session on each call and requests 30 featured imojis on the app thread pool.
     * The response replaces the list contents.
     */
    private void refreshImojis() {
        io.imoji.sdk.ImojiSDK.getInstance()
                .createSession(context.getApplicationContext())
                .getFeaturedImojis(Integer.valueOf(30))
                .executeAsyncTask(new io.imoji.sdk.ApiTask.WrappedAsyncTask() {

                    @Override
                    protected void onPostExecute(Object jsonResponse) {
                        // This assumes the response object is an io.imoji.sdk.response.ImojisResponse.
                        populateImojis((io.imoji.sdk.response.ImojisResponse) jsonResponse);
                    }

                    protected void populateImojis(io.imoji.sdk.response.ImojisResponse response) {
                        // clear followed by addAll keeps the same list object, so anyone holding
                        // it sees the new stickers. notifyDataSetChanged then redraws, and the
                        // refresh cell moves to the new end.
                        StickerGridAdapter.this.imojis.clear();
                        StickerGridAdapter.this.imojis.addAll(response.getImojis());
                        StickerGridAdapter.this.notifyDataSetChanged();
                    }
                }, FotoApplication.getThreadPool());
    }

}
