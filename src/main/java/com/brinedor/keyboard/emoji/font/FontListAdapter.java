/*
 * Shows the font picker as one section: a header titled with the foto_font string, then one row
 * per FontItem in list order. A tap on a row moves the selected flag to that item alone, stores
 * its family name, and redraws every row so the old mark clears.
 */
package com.brinedor.keyboard.emoji.font;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.ui.SectionedAdapter;
import com.brinedor.keyboard.emoji.utils.AdUnitIdProvider;

import java.util.ArrayList;

/**
 * The font grid: a title, then each font's name written in that font, the picked one marked. A
 * tap makes that font the pick and stores it.
 */
public class FontListAdapter extends SectionedAdapter<RecyclerView.ViewHolder> {
    /**
     * Only a viewType equal to this value gets the header layout; any other value gets the item
     * layout.
     */
    private static final int TYPE_HEADER = -2;
    private final Context context;
    private final ArrayList<FontItem> fonts;

    public FontListAdapter(Context context, ArrayList<FontItem> fonts) {
        this.context = context;
        this.fonts = fonts;
    }

    @Override
    public int getSectionCount() {
        return 1;
    }

    @Override
    public int getSectionItemCount(int section) {
        // One row per font, so relPosition in bindItem runs from 0 to size minus 1.
        return fonts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.font_list_header : R.layout.font_list_item;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, int section) {
        ((TextView) holder.itemView).setText(R.string.foto_font);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int section, int relPosition, int absPosition) {
        final FontItem font = fonts.get(relPosition);
        // Casts the row's root view, so font_list_item must have a TextView as its root;
        // bindHeader needs the same of font_list_header.
        TextView name = (TextView) holder.itemView;
        name.setText(font.getName());
        // Draws each name in its own family; Typeface.create falls back to the default typeface
        // for a family name the system lacks.
        name.setTypeface(Typeface.create(font.getName(), Typeface.NORMAL));
        name.setSelected(font.isSelected());
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares by identity, so only the tapped item ends up selected even if two items
                // share a name.
                for (FontItem item : fonts) {
                    item.setSelected(item == font);
                }
                AdUnitIdProvider.setSelectedFont(font.getName());
                // Rebinds all rows, since the position of the previously marked row is not
                // tracked.
                notifyDataSetChanged();
            }
        });
    }
}
