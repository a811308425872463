/*
 * Builds one child view per adapter item in a LinearLayout inside the scroll view, without
 * recycling, and tracks a single selected index. Every path to a selection goes through select. It
 * stores the index, repaints the highlight on all children, scrolls the item to the left edge and
 * then notifies the listener. setAdapter must be called before any selection method, because those
 * methods read the adapter.
 */
package com.brinedor.starcamera.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.brinedor.starcamera.camera.adapter.FilterAdapter;

import unnamed.FilterItem;

/**
 * A horizontal strip of filters. A tap on an item, a swipe or a selection from code selects it
 * and calls the listener; the listener's last argument is true only for a tap on the item that
 * was already selected.
 */
public class FilterListView extends HorizontalScrollView {

    public interface OnFilterClickListener {
        void onFilterClicked(int position, FilterItem item, boolean isSelected);
    }

    private static final int SELECTED_COLOR = 0xCCFF8F00;

    private final LinearLayout row;
    private FilterAdapter adapter;
    private OnFilterClickListener listener;
    /**
     * -1 means nothing is selected; the index is kept when the adapter changes.
     */
    private int selectedIndex = -1;

    public FilterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(FilterAdapter adapter) {
        this.adapter = adapter;
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // A null convertView makes the adapter build a fresh view for every item.
            View item = adapter.getView(i, null, row);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The index is compared at click time, so a second tap on the already selected
                    // item reports true.
                    select(position, position == selectedIndex);
                }
            });
            row.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Reapplies the highlight to the new children at the old index.
        updateSelection();
    }

    public void setCommonListener(OnFilterClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedByIndex(int index) {
        select(index, false);
    }

    public void setItemSelectedById(int id) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // If no item has the id, nothing changes and the listener is not called.
            if (adapter.getItem(i).id == id) {
                select(i, false);
                return;
            }
        }
    }

    /** Selects the next item, or the previous one; past either end it wraps around. */
    public void nextOneSelected(boolean next) {
        int count = adapter.getCount();
        // Adding count keeps Java's negative remainder in range: with 7 items, going back from 0
        // gives (-1 % 7 + 7) % 7 = 6.
        select(((selectedIndex + (next ? 1 : -1)) % count + count) % count, false);
    }

    public void scrolltoCurrentItem() {
        if (selectedIndex >= 0) {
            // Scrolls so the selected item's left edge meets the strip's left edge.
            smoothScrollTo(row.getChildAt(selectedIndex).getLeft(), 0);
        }
    }

    private void select(int index, boolean wasSelected) {
        selectedIndex = index;
        updateSelection();
        scrolltoCurrentItem();
        if (listener != null) {
            // The listener is called last, so the highlight is already applied when it runs.
            listener.onFilterClicked(index, adapter.getItem(index), wasSelected);
        }
    }

    private void updateSelection() {
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setSelected(i == selectedIndex);
            // The background colour carries the highlight; 0 clears it to transparent.
            row.getChildAt(i).setBackgroundColor(i == selectedIndex ? SELECTED_COLOR : 0);
        }
    }
}
