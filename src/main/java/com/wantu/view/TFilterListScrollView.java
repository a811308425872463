/*
 * Items are appended one at a time by addFilterItem, each a vertical pair of thumbnail and name
 * inside a row LinearLayout. A tap clears every highlight, highlights the tapped item and reports
 * its position and name to the callback. placeFilterItem later swaps in a thumbnail at a given
 * position. setItemSelected and cancelSelected let callers drive the highlight from code.
 */
package com.wantu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontal strip of filter thumbnails with their names; a tap selects one.
 */
public class TFilterListScrollView extends HorizontalScrollView {

    public interface Callback {
        void onFilterSelected(int index, String name);
    }

    private static final int SELECTED_COLOR = 0xFFFF8F00;

    private final LinearLayout row;
    private Callback callback;

    public TFilterListScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void addFilterItem(Bitmap thumbnail, final String name) {
        final LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER);
        // 4 dp in pixels, truncated to an int.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(thumbnail);
        TextView textView = new TextView(getContext());
        textView.setText(name);
        textView.setTextColor(Color.WHITE);
        item.addView(imageView);
        item.addView(textView);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is looked up at tap time rather than captured, so it reflects the
                // item's place in the row when tapped.
                int index = row.indexOfChild(item);
                // Clearing first leaves exactly one item highlighted.
                cancelSelected();
                setItemSelected(index, true);
                if (callback != null) {
                    callback.onFilterSelected(index, name);
                }
            }
        });
        row.addView(item);
    }

    public void placeFilterItem(Bitmap thumbnail, int index) {
        // Indexes past the last item are ignored. Child 0 is the ImageView, because addFilterItem
        // adds it before the label.
        if (index < row.getChildCount()) {
            ((ImageView) ((LinearLayout) row.getChildAt(index)).getChildAt(0)).setImageBitmap(thumbnail);
        }
    }

    public void setItemSelected(int index, boolean selected) {
        View item = row.getChildAt(index);
        item.setSelected(selected);
        // The highlight consists only of the selected state and the background colour; 0 makes the
        // background transparent.
        item.setBackgroundColor(selected ? SELECTED_COLOR : 0);
    }

    public void cancelSelected() {
        for (int i = 0; i < row.getChildCount(); i++) {
            setItemSelected(i, false);
        }
    }
}
