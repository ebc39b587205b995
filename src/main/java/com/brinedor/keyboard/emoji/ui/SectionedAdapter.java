package com.brinedor.keyboard.emoji.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import java.util.List;

/**
 * This implementation of RecyclerView.Adapter treats all elements in a dataset as a
 * collection that can be broken up into sections that are occasionally interrupted by headers.
 * Think of a RecyclerView backed by a strict 2D arrayList, where certain rows come with one
 * view type and the rest with another.
 */
public abstract class SectionedAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Maps each header's adapter position to its section index; filled only by getItemCount.
     */
    private final android.support.v4.util.ArrayMap<Integer, Integer> sectionStarts = new android.support.v4.util.ArrayMap<>();
    private boolean keepEmptySections;
    private GridLayoutManager layoutManager;

    /**
     * Valid only after getItemCount has run for the current data.
     */
    public final boolean isSectionHeader(int position) {
        return sectionStarts.get(position) != null;
    }

    public final void setLayoutManager(GridLayoutManager lm) {
        layoutManager = lm;
        if (lm != null) {
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isSectionHeader(position)) {
                        return layoutManager.getSpanCount();
                    }

                    // Sections with index 1 or 5 give every item the full row; other items ask
                    // getItemSpanSize.
                    int[] section = locateSection(position);
                    int offset = section[2];
                    return (section[0] == 1 || section[0] == 5) ? layoutManager.getSpanCount() : getItemSpanSize(layoutManager.getSpanCount(),section[0], section[1], offset);
                }
            });
        }
    }

    protected int getItemSpanSize(int spanCount, int type, int section, int offset) {
        return 1;
    }

    /**
     * Keys must come in ascending order: the loop stops at the first start not below position.
     * Returns the section index, the position within that section and the position not counting
     * the headers before it (skipped empty sections have none).
     */
    private int[] locateSection(int position) {
        synchronized (sectionStarts) {
            Integer lastStart = -1;
            int headers = 0;
            for (Integer start : sectionStarts.keySet()) {
                if (position <= start) {
                    break;
                }
                lastStart = start;
                headers++;
            }
            return new int[] {
                    sectionStarts.get(lastStart),
                    position - lastStart - 1, // subtract header
                    position - headers
            };
        }
    }

    /**
     * Rebuilds sectionStarts on every call. Each kept section takes one header plus its items;
     * empty sections are skipped unless keepEmptySections is set. Example: item counts 3 and 2
     * give starts {0→0, 4→1} and a count of 7.
     */
    @Override
    public final int getItemCount() {
        sectionStarts.clear();
        int count = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int sectionCount = getSectionItemCount(i);
            if (keepEmptySections || sectionCount > 0) {
                sectionStarts.put(count, i);
                count += sectionCount + 1; // add one for header
            }
        }
        return count;
    }

    @Deprecated
    @Override
    public final int getItemViewType(int position) {
        if (isSectionHeader(position)) {
            return getHeaderViewType(sectionStarts.get(position));
        } else {
            int[] section = locateSection(position);
            // The last argument subtracts one header for every kept section up to this one: in
            // the example above, position 5 is section 1, relative 0, absolute 3.
            return getSectionItemType(section[0], section[1], section[2]); // subtract headers
        }
    }

    /**
     * Override to return a custom view type for headers in a section. Corresponds to
     * {@link RecyclerView.Adapter#getItemViewType(int)} in
     * default {@link RecyclerView.Adapter} implementations.
     *
     * @param section The section index of the [header] element.
     * @return The item view type.
     */
    public int getHeaderViewType(int section) {
        // Defaults of -2 for headers and -1 for items keep the two view types distinct.
        return -2;
    }

    /**
     * Override to return a custom view type for items in a section. Corresponds to
     * {@link RecyclerView.Adapter#getItemViewType(int)}
     * in default {@link RecyclerView.Adapter} implementations.
     *
     * @param section  The section index of the element.
     * @param relPosition The position in the section, without offsetting for the header.
     * @param absPosition The position within the adapter, not counting headers.
     * @return The item view type.
     */
    public int getSectionItemType(int section, int relPosition, int absPosition) {
        return -1;
    }

    @Deprecated
    @Override
    public final void onBindViewHolder(VH holder, int position) {
        // Grid params are replaced by staggered ones (-1 and -2 being MATCH_PARENT and
        // WRAP_CONTENT) so setFullSpan can mark headers as spanning every column.
        StaggeredGridLayoutManager.LayoutParams lp = null;
        if (holder.itemView.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            lp = new StaggeredGridLayoutManager.LayoutParams(-1, -2);
        } else if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        }
        if (isSectionHeader(position)) {
            if (lp != null) lp.setFullSpan(true);
            bindHeader(holder, sectionStarts.get(position));
        } else {
            if (lp != null) lp.setFullSpan(false);
            int[] section = locateSection(position);
            int offset = section[2]; // subtract headers
            bindItem(holder, section[0], section[1], offset);
            if (lp != null) holder.itemView.setLayoutParams(lp);
        }
    }

    @Deprecated
    @Override
    public final void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        // Routes payload binds to the two-argument overload, so all binding goes through it.
        super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * @return The number of sections.
     */
    public abstract int getSectionCount();

    /**
     * @param section The index of the section
     * @return The number of items in this section, the header is omitted.
     */
    public abstract int getSectionItemCount(int section);

    /**
     * Bind the header view to this element.
     *
     * @param holder  The {@link VH}
     * @param section The section index of this header.
     */
    public abstract void bindHeader(VH holder, int section);

    /**
     * Binds the item view for this position in the given section.
     *
     * @param holder        The holder for this element.
     * @param section       The section index of the element.
     * @param relPosition The position in the section, without offsetting for the header.
     * @param absPosition The position within the adapter, not counting headers.
     */
    public abstract void bindItem(VH holder, int section, int relPosition, int absPosition);

}
