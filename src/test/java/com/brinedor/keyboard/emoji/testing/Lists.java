package com.brinedor.keyboard.emoji.testing;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/** Finding the rows of a RecyclerView by the text they show, scrolling them into view. */
public final class Lists {
    private Lists() {
    }

    /** The row at the position, laid out. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Host.idle(50);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The first row with a TextView (of the given id) showing text, or null. */
    public static View rowShowing(RecyclerView list, int textId, CharSequence text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            TextView label = row == null ? null : (TextView) row.findViewById(textId);
            if (label != null && text.toString().contentEquals(label.getText())) {
                return row;
            }
        }
        return null;
    }
}
