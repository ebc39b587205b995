/*
 * Backs a grid of the user's Imoji stickers and lets a long press delete one after a confirmation
 * dialog. setImojis replaces the adapter's own list, which getView reads by position to show
 * either an animated thumbnail or a still rendering. onItemLongClick opens the dialog, and its OK
 * handler removes the sticker through the Imoji SDK, then from the list, and sets
 * FotoApplication.createdStickersChanged. Deletion is reachable only when the adapter is
 * registered as the grid's long-click listener.
 */
package com.brinedor.keyboard.emoji.ui.iemoji;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.FotoApplication;

import io.imoji.sdk.objects.Imoji;

import java.util.ArrayList;
import java.util.List;

public class CreatedStickAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private ArrayList<Imoji> imojis;
    private Context context;

    public CreatedStickAdapter(Context context) {
        this.imojis = new ArrayList<>();
        this.context = context;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not show until the next call. A null argument throws.
     */
    public void setImojis(List<Imoji> imojis) {
        this.imojis.clear();
        this.imojis.addAll(imojis);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imojis == null ? 0 : imojis.size();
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
        // Inflates a new view on every call and ignores convertView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_created_stick, parent, false);

        SimpleDraweeView sdv = (SimpleDraweeView) view.findViewById(R.id.sdv);
        Imoji imoji = imojis.get(position);
        // Stickers that can animate show the animated standard thumbnail. All others use the URL
        // for the application's default rendering options.
        sdv.setImageURI(imoji.hasAnimationCapability() ? imoji.getStandardThumbnailUri(true) : imoji.urlForRenderingOption(FotoApplication.getInstance().getDefaultRenderingOptions()));

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * position is captured when the dialog opens, and OK reads the sticker at that index when it
     * is pressed.
     */
    private void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.dialog_message).setTitle(R.string.dialog_title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Imoji imoji = imojis.get(position);
                try {
                    // The item leaves the list, the grid refreshes and
                    // FotoApplication.createdStickersChanged is set only if this SDK call chain
                    // returns without throwing. Otherwise the list stays unchanged and the dialog
                    // still closes.
                    io.imoji.sdk.ImojiSDK.getInstance().createSession(context.getApplicationContext()).removeImoji(imoji).executeImmediately();
                    imojis.remove(imoji);
                    notifyDataSetChanged();
                    FotoApplication.createdStickersChanged = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (dialog != null) dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) dialog.dismiss();
            }
        });

        AlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        showDeleteDialog(position);
        // Returns false, so the long press is reported as not consumed.
        return false;
    }
}
