/*
 * Fills a grid with one cell per image URL of a StickerApiBean: each cell shows a PNG variant of
 * the URL, and a tap shares the full URL. setData swaps the bean and refreshes the grid. getCount
 * reports zero until a bean with a URL array is set, so getView and getItem run only against a
 * loaded bean. A tap logs a Flurry event tagged with the sticker model. It then either hands the
 * URL to FakeShareActivity when the current target package is the messenger package, or passes it
 * to IemojiShareUtil with the listener given at construction.
 */
package com.brinedor.keyboard.emoji.stickers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.flurry.android.FlurryAgent;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.ui.iemoji.FakeShareActivity;
import com.brinedor.keyboard.emoji.ui.iemoji.IemojiLayout;
import com.brinedor.keyboard.emoji.ui.iemoji.IemojiShareUtil;
import com.brinedor.keyboard.emoji.utils.ShareConstants;

import java.util.HashMap;
import java.util.Map;

public class KeyboardStickerAdapter  extends BaseAdapter
{
    private Context ctx;
    private StickerApiBean mStickerApiBean;
    /**
     * Gives the id and name for the usage event; when null, taps still share but log nothing.
     */
    private StickerModel mStickerModel;
    private IemojiLayout.IemojiListener mEmojiSwitchListener;

    public KeyboardStickerAdapter(StickerModel stickerModel, Context context,IemojiLayout.IemojiListener emojiSwitchListener)
    {
        mStickerModel = stickerModel;
        ctx = context;
        mEmojiSwitchListener= emojiSwitchListener;
    }

    public void setData(StickerApiBean stickerApiBean)
    {
        mStickerApiBean = stickerApiBean;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // Zero when no bean or no URL array is set, which keeps the grid empty before setData is
        // called.
        return mStickerApiBean != null && mStickerApiBean.getUrls() != null ? mStickerApiBean.getUrls().length : 0;
    }

    @Override
    public Object getItem(int position)
    {
        // Unlike getCount, this assumes a bean is set; valid positions run from 0 to getCount() -
        // 1.
        return mStickerApiBean.getUrls()[position];
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent)
    {

        // Recycled cells already carry a ViewHolder tag, so inflation and view lookups happen only
        // for new cells.
        if (convertView == null)
        {
            convertView = View.inflate(ctx, R.layout.foto_gif_gridview_item, null);

            ViewHolder holder = new ViewHolder();
            holder.draweeView = (SimpleDraweeView) convertView.findViewById(R.id.gif_draweeview);
            holder.categories = (TextView) convertView.findViewById(R.id.gif_textview_info);
            holder.backImage = (ImageView) convertView.findViewById(R.id.gif_imagevew_back);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        // Hidden on every bind, recycled cells included, so only the image view shows.
        holder.categories.setVisibility(View.GONE);
        holder.backImage.setVisibility(View.GONE);

        // Final so the click listener below captures this position's URL; the full URL is shared
        // while a .png variant is displayed.
        final String url = mStickerApiBean.getUrls()[position];
        
        Uri imageUrl = getShowImage(url);
        holder.draweeView.setImageURI(imageUrl);

        // Each bind sets a fresh listener, replacing the one left from the cell's earlier
        // position.
        holder.draweeView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mStickerModel != null)
                {
                    Map flurryEventMap = new HashMap<String, String>();

                    flurryEventMap.put("StickerId", mStickerModel.getId() + "");
                    flurryEventMap.put("StickerName", mStickerModel.getName() + "");

                    FlurryAgent.logEvent("Sticker_keyboard_use", flurryEventMap);
                }

                 if( ShareConstants.currentPackageName.equals(IemojiShareUtil.messengerPackage) )
                 {
                     Intent intent = new Intent(ctx , FakeShareActivity.class);
                     // CLEAR_TASK only takes effect together with NEW_TASK, which also lets the
                     // start work from a non-Activity context; the URL travels as the
                     // share_imoji_url extra.
                     intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     intent.putExtra("share_imoji_url",url);
                     ctx.startActivity(intent);
                 }
                 else
                 {
                     IemojiShareUtil.shareGifWithListener( ctx , url ,mEmojiSwitchListener );
                 }
            }
        });

        return convertView;
    }

    /**
     * Swaps the last four characters for ".png", so "a/b/c.gif" becomes "a/b/c.png"; strings
     * shorter than four characters give null.
     */
    private Uri getShowImage(String imageSrcUrl)
    {
        int len = imageSrcUrl.length();

        Uri uri = null;

        if (imageSrcUrl == null || len < 4)
        {
            uri = null;
        }
        else
        {

            StringBuilder sb = new StringBuilder();

            sb.append(imageSrcUrl.substring(0, len - 4));

            sb.append(".png");

            uri = Uri.parse(sb.toString());
        }

        return uri;
    }

    /**
     * Holds the cell's child views as the convertView tag, so rebinding skips findViewById.
     */
    static class ViewHolder
    {
        SimpleDraweeView draweeView;
        TextView categories;
        ImageView backImage;
    }
}
