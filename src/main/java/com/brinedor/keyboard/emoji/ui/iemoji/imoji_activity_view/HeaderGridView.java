/*
 * Places header views above a grid's items by wrapping whatever adapter is set in a HeaderAdapter
 * that puts header cells first. Each header owns a full row of columns() cells: the row's first
 * cell is a FrameLayout holding the header, measured at the grid's inner width, and the rest are
 * empty FrameLayouts. Positions past the header cells are shifted back by headerCells() and passed
 * to the wrapped adapter, whose change notifications are forwarded.
 */
package com.brinedor.keyboard.emoji.ui.iemoji.imoji_activity_view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A grid with header views above its items: each header takes a whole row (its first cell holds
 * the header at the grid's width, the rest of the row stays empty). The adapter set is wrapped,
 * so getAdapter().getItem(position) gives the header's data or the item at that grid position.
 */
public class HeaderGridView extends GridView {
    /**
     * Index i of this list and the two below describe the same header; addHeaderView appends to
     * all three together.
     */
    private final ArrayList<View> headers = new ArrayList<>();
    private final ArrayList<Object> headerData = new ArrayList<>();
    private final ArrayList<Boolean> headerSelectable = new ArrayList<>();

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view, Object data, boolean isSelectable) {
        headers.add(view);
        headerData.add(data);
        headerSelectable.add(isSelectable);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new HeaderAdapter(adapter));
    }

    private int columns() {
        // getNumColumns() can report AUTO_FIT (-1) before layout; the floor of 1 keeps the row
        // arithmetic from dividing by zero or a negative.
        return Math.max(1, getNumColumns());
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter items;

        HeaderAdapter(ListAdapter items) {
            this.items = items;
            items.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        private int headerCells() {
            // Two headers in a three-column grid take six cells, so item 0 of the wrapped adapter
            // sits at grid position 6.
            return headers.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + items.getCount();
        }

        @Override
        public Object getItem(int position) {
            if (position < headerCells()) {
                // With three columns, position 3 returns the second header's data and positions 4
                // and 5 return null.
                return position % columns() == 0 ? headerData.get(position / columns()) : null;
            }
            return items.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : items.getItemId(position - headerCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < headerCells()) {
                // Filler cells are never enabled, and a header's first cell is enabled only when
                // the header was added as selectable.
                return position % columns() == 0 && headerSelectable.get(position / columns());
            }
            return items.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return items.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // IGNORE_ITEM_VIEW_TYPE keeps header cells out of view recycling, so convertView is
            // never a header cell and each one is built anew below.
            return position < headerCells() ? IGNORE_ITEM_VIEW_TYPE : items.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return items.getView(position - headerCells(), convertView, parent);
            }
            FrameLayout cell = new FrameLayout(parent.getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                            - HeaderGridView.this.getPaddingRight();
                    // The width is clamped at 0 because the grid may not be measured yet.
                    super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightMeasureSpec);
                }
            };
            if (position % columns() == 0) {
                View header = headers.get(position / columns());
                // A view has one parent, so the header is taken out of the cell that held it
                // before it moves into this new one.
                if (header.getParent() != null) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                cell.addView(header);
            }
            return cell;
        }
    }
}
