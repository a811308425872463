/*
 * Adapts a list of filter items to views, showing each item's name as white, centred, padded text.
 * The list is held by reference, so changes to it appear on the next call.
 */
package com.brinedor.starcamera.camera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import unnamed.AppUtils;
import unnamed.FilterItem;

/**
 * The filter strip's items: each filter's name.
 */
public class FilterAdapter extends BaseAdapter {

    private final Context context;
    private final List<FilterItem> items;

    public FilterAdapter(Context context, List<FilterItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FilterItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the filter's own id, not its position in the list.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused only when it is already a TextView. Padding, gravity and colour
        // are set again either way, so reused and new views look alike.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = AppUtils.dpToPx(context, 12);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setText(getItem(position).name);
        return view;
    }
}
