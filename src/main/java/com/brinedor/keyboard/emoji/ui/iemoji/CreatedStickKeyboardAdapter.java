/*
 * Shows the user's Imoji stickers in the keyboard panel, followed by one extra add cell. getCount
 * reports one more than the list size, and getView draws that last position as a tinted add icon
 * and every earlier position from the list. onItemClick opens MainActivity from the add cell. For
 * any other cell it resolves the sticker's 320 resolution URI and hands it, with the listener from
 * setItemListener, to IemojiShareUtil.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.android.inputmethod.latin.InputView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.FotoApplication;
import com.brinedor.keyboard.emoji.MainActivity;

import io.imoji.sdk.objects.Imoji;
import io.imoji.sdk.objects.RenderingOptions;

import java.util.ArrayList;
import java.util.List;

public class CreatedStickKeyboardAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private ArrayList<Imoji> imojis;
    private Context context;
    private IemojiLayout.IemojiListener selectListener;

    public CreatedStickKeyboardAdapter(Context context) {
        this.imojis = new ArrayList<>();
        this.context = context;
    }

    /**
     * Copies the elements into the adapter's own list and redraws the grid; a null argument
     * throws.
     */
    public void setImojis(List<Imoji> imojis) {
        this.imojis.clear();
        this.imojis.addAll(imojis);

        notifyDataSetChanged();
    }

    public void setItemListener(IemojiLayout.IemojiListener listener) {
        this.selectListener = listener;
    }

    @Override
    public int getCount() {
        // With three stickers the count is 4: positions 0 to 2 are stickers and position 3 is the
        // add cell.
        return imojis == null ? 0 : imojis.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_created_stick_keyboard, parent, false);

        SimpleDraweeView sdv = (SimpleDraweeView) view.findViewById(R.id.sdv);

        // The last cell is the "add sticker" button
        if (position == imojis.size()) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.add_customsticker);
            // Tints the add icon with InputView.panelTextColor in MULTIPLY mode.
            drawable.setColorFilter(new PorterDuffColorFilter(InputView.panelTextColor, PorterDuff.Mode.MULTIPLY));
            sdv.setImageDrawable(drawable);
        } else {
            Imoji imoji = imojis.get(position);
            // Regular cells always use the default rendering options, even for stickers that can
            // animate.
            sdv.setImageURI(imoji.urlForRenderingOption(FotoApplication.getInstance().getDefaultRenderingOptions()));
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last position equals imojis.size() and is the add cell; with three stickers,
        // position 3 opens the app.
        if (position == parent.getAdapter().getCount() - 1) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("fragment_position", 2);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when context is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Imoji imoji = imojis.get(position);
            Uri uri = FotoApplication.getInstance().getImojiUri(imoji, RenderingOptions.Size.Resolution320);
            // A null URI skips sharing without notice. selectListener stays null if
            // setItemListener was never called.
            if (uri != null) {
                IemojiShareUtil.shareGifWithListener(context, uri.toString(), selectListener);
            }
        }
    }
}
